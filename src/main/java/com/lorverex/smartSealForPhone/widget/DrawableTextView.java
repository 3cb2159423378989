/*
 * TextView subclass with no added behavior; its constructors pass straight to TextView, so
 * compound drawables and all other attributes work as on the base class.
 */
package com.lorverex.smartSealForPhone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带图标的文字(图标用drawableLeft/Right等设置)
 */
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context) {
        super(context);
    }

    public DrawableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
