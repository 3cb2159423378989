/*
 * Subclass of RoundImgView with no added behavior, so it clips to a circle and defaults to center
 * crop in the same way.
 */
package com.lorverex.smartSealForPhone.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形图片(列表中的头像),与RoundImgView相同
 */
public class CircleImageView extends RoundImgView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
