/*
 * Collects a new seal name and a reason and posts them as a seal replacement request. The name
 * field is prefilled with the current seal name from the login JSON saved in SPUtil, so onCreate
 * must parse that JSON before calling initView. The reason field is capped at 100 characters, and
 * a counter below it is kept in step with each edit.
 */
package com.lorverex.smartSealForPhone.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.utils.TextLengthWatch;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述： 换章申领
 */

public class SealChangeApplyActivity extends TitleBarActivity implements View.OnClickListener {
    private EditText etNewName;
    private EditText etReason;
    private TextView wordsLimit;
    private TextView btnSure;
    private String loginJson;
    private LoginBean loginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_change_apply);
        setTitleBarText("换章申请");
        loginJson = SPUtil.getString("login_json");
        Gson gson = new Gson();
        loginInfo = gson.fromJson(loginJson, LoginBean.class);
        initView();
    }

    public void initView() {
        etNewName = findViewById(R.id.seal_change_apply_new);
        etReason = findViewById(R.id.seal_change_apply_reason);
        btnSure = findViewById(R.id.seal_change_apply_sure);
        wordsLimit = findViewById(R.id.tv_seal_change_apply_words_limit);
        etNewName.setText(loginInfo.getEquipRegisterInfo().getSealName());
        btnSure.setOnClickListener(this);
        // The LengthFilter stops input past 100 characters; TextLengthWatch(100) is added next to
        // the counter listener below.
        etReason.setFilters(new InputFilter[]{new InputFilter.LengthFilter
                (100)});
        etReason.addTextChangedListener(new TextLengthWatch(100));
        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter text is formatted from the number_limit_100 string with the current
                // length, and it turns red exactly at the 100-character limit.
                wordsLimit.setText(String.format(getString(R.string.number_limit_100,
                        s.toString().length())));
                if (s.toString().length() == 100) {
                    wordsLimit.setTextColor(Color.RED);
                } else {
                    wordsLimit.setTextColor(Color.BLACK);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        String newName = etNewName.getText().toString();
        String reason = etReason.getText().toString();
        // Both fields must be non-empty, and the name is checked first; text made only of spaces
        // still passes.
        if (newName == null || "".equals(newName)) {
            ShowToast.shortTime("新印章名不能为空");
            return;
        }
        if (reason == null || "".equals(reason)) {
            ShowToast.shortTime("换章原因不能为空");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("newSealName", newName);
        map.put("reason", reason);
        // On success the screen closes, and SealChangeActivity, which starts this screen, reloads
        // its list in onResume; on failure only a toast is shown and the typed text stays.
        postJsonEnqueue("/api/v1/equip/replace/seal", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                ShowToast.shortTime("提交申请成功,等待审核");
                finish();
            }

            @Override
            public void onFailed(String errorInfo) {
                ShowToast.shortTime(errorInfo);
            }
        });
    }
}
