/*
 * Builds and shows an alert from the dialog_alert layout inside a BaseDialog. Each public method
 * routes into show, and they differ only in whether the cancel button is visible and which
 * listeners run. Nothing is shown for a null context or a finishing activity. An optional
 * sub-message is added on its own line in smaller grey text. Each button runs its listener, if
 * there is one, and then dismisses, so the listener runs while the dialog is still open.
 */
package com.lorverex.smartSealForPhone.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.view.BaseDialog;

/**
 * 通用提示框:确认框只有确定按钮,选择框有确定和取消按钮.
 * 按钮先执行各自的监听,再关闭对话框
 */
public class ShowDialog {

    /**
     * 确认框
     *
     * @param okListener 点击确定时执行,可为null
     */
    public static void showConfirmDialog(Context context, String title, String msg, View.OnClickListener okListener) {
        // Confirm mode passes no sub-message and showCancel false, so the cancel view is hidden.
        show(context, title, msg, null, okListener, null, false);
    }

    /**
     * 选择框
     *
     * @param subMsg 附加提示,为空则不显示
     */
    public static void showSelectDialog(Context context, String title, String msg, String subMsg, View.OnClickListener okListener) {
        // No cancel listener is passed, so cancel here only dismisses.
        show(context, title, msg, subMsg, okListener, null, true);
    }

    /**
     * 选择框,取消时执行cancelListener
     */
    public static void showSelectDialog(Context context, String title, String msg, String subMsg,
                                        View.OnClickListener okListener, View.OnClickListener cancelListener) {
        show(context, title, msg, subMsg, okListener, cancelListener, true);
    }

    private static void show(Context context, String title, String msg, String subMsg,
                             final View.OnClickListener okListener, final View.OnClickListener cancelListener,
                             boolean showCancel) {
        if (context == null) {
            return;
        }
        // The dialog is skipped when its activity is already closing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final BaseDialog dialog = new BaseDialog(context);
        dialog.setContentView(View.inflate(context, R.layout.dialog_alert, null));
        // The back key and taps outside do not close it, so only a button ends the dialog.
        dialog.setCancelable(false);
        TextView tvTitle = dialog.findViewById(R.id.tv_edit_dialog_title);
        TextView tvMsg = dialog.findViewById(R.id.tv_select_dialog_msg);
        TextView tvOk = dialog.findViewById(R.id.tv_select_dialog_ok);
        TextView tvCancel = dialog.findViewById(R.id.tv_select_dialog_cancel);
        tvTitle.setText(title);
        if (TextUtils.isEmpty(subMsg)) {
            tvMsg.setText(msg);
        } else {
            //附加提示另起一行,字体稍小,灰色
            SpannableStringBuilder builder = new SpannableStringBuilder(msg == null ? "" : msg);
            builder.append("\n");
            // start marks the first sub-message character: msg "Delete?" (7 chars) plus the
            // newline gives start 8, so both spans cover only the sub-message.
            int start = builder.length();
            builder.append(subMsg);
            builder.setSpan(new RelativeSizeSpan(0.85f), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.grey1)),
                    start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvMsg.setText(builder);
        }
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(v);
                }
                // Dismissing comes after the listener, so the listener runs before the window goes
                // away.
                dialog.dismiss();
            }
        });
        if (showCancel) {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelListener != null) {
                        cancelListener.onClick(v);
                    }
                    dialog.dismiss();
                }
            });
        } else {
            // GONE takes the cancel view out of layout rather than only hiding it.
            tvCancel.setVisibility(View.GONE);
        }
        dialog.show();
    }
}
