/*
 * Lists the seals that can be applied for and returns the tapped seal's id, name and
 * embedEquipOutFlag.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;

import com.lorverex.smartSealForPhone.constants.UrlConstants;

import org.json.JSONObject;

/**
 * 选择所用印章：返回 which_apply_seal_type_id / _name / _need（印章的外带标志，"0" 时申请界面显示外带开关）
 */
public class ApplySealTypeActivity extends ApplySealChooseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other pickers, this path takes no parameter.
        initList("选择印章", "暂无可选印章", "正在获取印章列表", UrlConstants.FETCH_APPLY_SEAL_TYPE);
    }

    @Override
    protected String nameOf(JSONObject row) {
        return row.optString("sealName");
    }

    @Override
    protected void putResult(Intent data, JSONObject row) {
        data.putExtra("which_apply_seal_type_id", row.optString("sealRegId"));
        data.putExtra("which_apply_seal_type_name", row.optString("sealName"));
        // The flag is returned as the string optString gives; an absent field yields an empty
        // string.
        data.putExtra("which_apply_seal_type_need", row.optString("embedEquipOutFlag"));
    }
}
