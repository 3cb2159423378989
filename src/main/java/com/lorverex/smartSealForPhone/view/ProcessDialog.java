/*
 * Progress dialog built on BaseDialog with a text label. setTitle sets the label, and showNormal
 * or showWithCancel decide whether back may close it before showing. Showing is skipped when the
 * owning activity is finishing or destroyed, and does nothing while the dialog is already visible.
 */
package com.lorverex.smartSealForPhone.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;

/**
 * 加载中对话框:转圈加提示文字.
 * 用法 mProcessDialog.setTitle("正在...").showNormal(); 结束时 dismiss()
 */
public class ProcessDialog extends BaseDialog {
    private TextView tvTitle;

    public ProcessDialog(Context context) {
        super(context);
        setContentView(View.inflate(context, R.layout.dialog_process, null));
        tvTitle = findViewById(R.id.tv_process_dialog_title);
        // Taps outside never close it, even after showWithCancel makes it cancelable with the back
        // key.
        setCanceledOnTouchOutside(false);
    }

    /**
     * 设置提示文字
     */
    public ProcessDialog setTitle(String title) {
        // Returns this so the label can be set and shown in one chain.
        tvTitle.setText(title);
        return this;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog's own title so CharSequence calls also write the label instead of a
        // window title.
        tvTitle.setText(title);
    }

    /**
     * 显示,不可取消
     */
    public void showNormal() {
        setCancelable(false);
        showSafely();
    }

    /**
     * 显示,可按返回键取消
     */
    public void showWithCancel() {
        setCancelable(true);
        showSafely();
    }

    private void showSafely() {
        Activity activity = getActivity();
        // A context with no Activity in its chain gives null, and the dialog is then shown without
        // this check.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }
        if (!isShowing()) {
            show();
        }
    }

    private Activity getActivity() {
        Context context = getContext();
        // Walks wrapper layers to the first Activity, and stops if a wrapper returns itself as its
        // base.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        return null;
    }
}
