/*
 * Lists the reasons for a seal application and returns the tapped reason's id and name.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorverex.smartSealForPhone.constants.UrlConstants;

import org.json.JSONObject;

import java.util.Locale;

/**
 * 选择用印理由：返回 which_apply_seal_reason_id / _name
 */
public class ApplySealReasonActivity extends ApplySealChooseActivity {

    //理由类型路径里的整数，0 为用印申请的理由
    private static final int REASON_TYPE_APPLY_SEAL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The reason type 0 is formatted into the request path to select the apply-seal reason
        // list.
        initList("选择用印理由", "暂无用印理由", "正在获取用印理由",
                String.format(Locale.CHINA, UrlConstants.FETCH_APPLY_SEAL_REASON, REASON_TYPE_APPLY_SEAL));
    }

    @Override
    protected String nameOf(JSONObject row) {
        return row.optString("applyReasonTypeName");
    }

    @Override
    protected void putResult(Intent data, JSONObject row) {
        // The id and name come from applyReasonTypeId and applyReasonTypeName, the same field the
        // list displays.
        data.putExtra("which_apply_seal_reason_id", row.optString("applyReasonTypeId"));
        data.putExtra("which_apply_seal_reason_name", row.optString("applyReasonTypeName"));
    }
}
