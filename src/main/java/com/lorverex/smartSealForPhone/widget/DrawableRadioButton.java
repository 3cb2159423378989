/*
 * RadioButton subclass with no added behavior; all three constructors pass straight to
 * RadioButton, so icons and checked states work as on the base class.
 */
package com.lorverex.smartSealForPhone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 底部导航标签(图标用drawableTop设置)
 */
public class DrawableRadioButton extends RadioButton {

    public DrawableRadioButton(Context context) {
        super(context);
    }

    public DrawableRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DrawableRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
