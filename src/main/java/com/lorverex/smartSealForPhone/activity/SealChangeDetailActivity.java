/*
 * Shows one seal-change request read-only. onCreate parses the JSON from the "changeSeal" extra
 * with Gson and closes the screen if nothing was parsed. It then fills the avatar and text views
 * from the bean. Creation and audit timestamps go through formatDate, and the status label comes
 * from ChangeSealListAdapter.showStatus, the same static helper the list uses.
 */
package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.adapter.ChangeSealListAdapter;
import com.lorverex.smartSealForPhone.bean.ChangeSeal;
import com.lorverex.smartSealForPhone.utils.ImageUtil;
import com.lorverex.smartSealForPhone.view.CircleImageView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 换章详情:只读显示一条换章申请,extra changeSeal 为 ChangeSeal 的 JSON
 */
public class SealChangeDetailActivity extends TitleBarActivity {

    /**
     * One shared formatter is enough because formatDate is only called from onCreate on the UI
     * thread.
     */
    private SimpleDateFormat simpleData = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_change_detail);
        setTitleBarText("换章详情");
        ChangeSeal changeSeal = new Gson().fromJson(getIntent().getStringExtra("changeSeal"), ChangeSeal.class);
        // Gson returns null for a missing extra, so the screen finishes before any getter is
        // called on a null bean.
        if (changeSeal == null) {
            finish();
            return;
        }
        ImageUtil.loadAvatarImage(changeSeal.getApplicantUserAvatar(),
                (CircleImageView) findViewById(R.id.civ_seal_change_detail_head), R.drawable.iv_avatar_default);
        ((TextView) findViewById(R.id.tv_seal_change_detail_name)).setText(changeSeal.getApplicantUserName());
        ((TextView) findViewById(R.id.tv_seal_change_detail_time)).setText(formatDate(changeSeal.getCreatedDate()));
        ((TextView) findViewById(R.id.tv_seal_change_detail_old_name)).setText(changeSeal.getOldSealName());
        ((TextView) findViewById(R.id.tv_seal_change_detail_new_name)).setText(changeSeal.getNewSealName());
        ((TextView) findViewById(R.id.tv_seal_change_detail_reason)).setText(changeSeal.getReason());
        ((TextView) findViewById(R.id.tv_seal_change_detail_audit_time)).setText(formatDate(changeSeal.getAuditDate()));
        ((TextView) findViewById(R.id.tv_seal_change_detail_audit_reason)).setText(changeSeal.getAuditReason());
        ChangeSealListAdapter.showStatus((TextView) findViewById(R.id.tv_seal_change_detail_status), changeSeal);
    }

    /**
     * 毫秒时间戳转为"yyyy-MM-dd HH:mm",为空时返回空串,不是数字时原样返回
     */
    private String formatDate(String millis) {
        // Null or "" gives a blank field instead of a parse error.
        if (TextUtils.isEmpty(millis))
            return "";
        try {
            // Long.valueOf boxes the number, and format(Object) takes a Number as milliseconds
            // since the epoch, rendered in the default time zone. Text such as "abc" throws
            // NumberFormatException and is shown unchanged.
            return simpleData.format(Long.valueOf(millis));
        } catch (NumberFormatException e) {
            return millis;
        }
    }
}
