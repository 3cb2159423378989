/*
 * Lists the approvers for the seal chosen earlier and returns the tapped approver's id and real
 * name to the caller.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorverex.smartSealForPhone.constants.UrlConstants;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 选择审核人：按所选印章（which_apply_seal_type_id）获取审核人，返回 which_apply_seal_approval_id / _name
 */
public class ApplySealApprovalActivity extends ApplySealChooseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sealId = getIntent().getStringExtra("which_apply_seal_type_id");
        // A missing seal id is replaced by an empty string before it is formatted into the request
        // path.
        initList("选择审核人", "暂无审核人", "正在获取审核人",
                String.format(Locale.CHINA, UrlConstants.FETCH_APPLY_SEAL_APPROVAL, sealId == null ? "" : sealId));
    }

    @Override
    protected String nameOf(JSONObject row) {
        // The list shows realName, which is also returned as the name.
        return row.optString("realName");
    }

    @Override
    protected void putResult(Intent data, JSONObject row) {
        data.putExtra("which_apply_seal_approval_id", row.optString("id"));
        data.putExtra("which_apply_seal_approval_name", row.optString("realName"));
    }
}
