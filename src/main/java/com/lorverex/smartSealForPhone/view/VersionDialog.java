/*
 * Update prompt that fills the dialog_version layout with the current version, the new version
 * from VersionBean and its update notes. Cancel only dismisses. Update opens the bean's download
 * address with an ACTION_VIEW intent. It shows a toast instead when the address is empty or no app
 * can open it, and dismisses only after a successful launch.
 */
package com.lorverex.smartSealForPhone.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.VersionBean;
import com.lorverex.smartSealForPhone.utils.ShowToast;

/**
 * 应用版本更新提示:显示当前版本、新版本和更新内容,"立即更新"用浏览器打开下载地址
 */
public class VersionDialog extends BaseDialog {

    public VersionDialog(final Context context, final VersionBean versionBean, String curVersion) {
        super(context);
        View view = View.inflate(context, R.layout.dialog_version, null);
        setContentView(view);

        TextView tvCurrent = view.findViewById(R.id.tv_version_dialog_current);
        TextView tvNew = view.findViewById(R.id.tv_version_dialog_new);
        TextView tvContent = view.findViewById(R.id.tv_version_dialog_content);
        TextView tvCancel = view.findViewById(R.id.tv_version_dialog_cancel);
        TextView tvUpdate = view.findViewById(R.id.tv_version_dialog_update);

        tvCurrent.setText("当前版本：" + curVersion);
        // versionBean must be non-null, since its fields are read here in the constructor.
        tvNew.setText("最新版本：" + versionBean.getSoftwareVersion());
        tvContent.setText(versionBean.getUpdateContent());

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so it reflects the bean as it is when the button is pressed.
                String url = versionBean.getDownloadUrl();
                if (TextUtils.isEmpty(url)) {
                    ShowToast.shortTime("下载地址为空");
                    return;
                }
                //交给系统(浏览器)下载安装包
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Starting an activity from a context that is not an activity needs
                // FLAG_ACTIVITY_NEW_TASK, or the platform refuses the launch.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    ShowToast.shortTime("没有可以打开下载地址的应用");
                    // Returning here leaves the dialog open, so the user can still cancel.
                    return;
                }
                dismiss();
            }
        });
    }
}
