/*
 * Base for the app's dialogs. It gives a window with no title and a transparent background, so the
 * content layout draws its own shape. Each time it starts, the window is sized to 80% of screen
 * width and wraps its content's height.
 */
package com.lorverex.smartSealForPhone.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 对话框基类:无标题栏,窗口背景透明,内容由布局自己决定,宽度为屏幕的80%
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set, and subclasses set their
        // content only after this constructor returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // For example, a screen 1080 pixels wide gives a dialog 864 pixels wide.
            int width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f);
            window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
