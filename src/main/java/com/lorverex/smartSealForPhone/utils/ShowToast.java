/*
 * Shows short messages in a custom toast layout, reusing one Toast and one TextView across calls.
 * The first call inflates the layout and places the toast at the bottom, raised by 120dp; later
 * calls only change the text and show it again. Calls with no application instance or with empty
 * text do nothing.
 */
package com.lorverex.smartSealForPhone.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.application.SmartSeal;

public class ShowToast {

    private static TextView tvText;
    private static Toast toast;

    @SuppressLint("ShowToast")
    public static void shortTime(String text) {
        if (SmartSeal.getInstance() == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (toast == null) {
            @SuppressLint("InflateParams") View view = View.inflate(SmartSeal.getInstance(), R.layout.layout_toast_body, null);
            tvText = view.findViewById(R.id.tv_toast);
            tvText.setText(text);
            toast = Toast.makeText(SmartSeal.getInstance(), text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, DisplayUtil.dp2px(120.0F));
            // The custom view replaces the default one, so what appears is tvText rather than the
            // text given to makeText.
            toast.setView(view);
        } else {
            tvText.setText(text);
        }
        toast.show();
    }

}
