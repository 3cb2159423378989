/*
 * TextView subclass that changes nothing in measuring or drawing; setAlignText is a String-typed
 * alias for setText.
 */
package com.lorverex.smartSealForPhone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 标题文字(如"审批时间:""过期时间:")的TextView,setAlignText 只是设置文字,宽度和对齐由布局的样式决定
 */
public class AlignTextView extends TextView {

    public AlignTextView(Context context) {
        super(context);
    }

    public AlignTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlignTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 设置标题文字
     */
    public void setAlignText(String text) {
        // Same effect as calling setText directly.
        setText(text);
    }
}
