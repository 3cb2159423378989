/*
 * Lets a user type a new password twice and, once both entries pass local checks, sends its MD5
 * digest to the server for the user whose id came in the launching Intent. onCreate sets the
 * layout and title and then calls initView to wire the two buttons, while the progress dialog and
 * the PUT helper come from the TitleBarActivity base.
 */
package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.utils.MD5Util;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述： 重置密码的Activity
 */

public class ResetUserPasswordActivity extends TitleBarActivity {
    private EditText pass;
    private EditText passR;
    private TextView sure;
    private TextView cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_user_password);
        setTitleBarText("重置密码");
        initView();
    }

    /**
     * 初始化View以及View的监听
     */
    public void initView(){
        pass = findViewById(R.id.reset_user_pass);
        passR = findViewById(R.id.reset_user_passR);
        sure = findViewById(R.id.reset_user_sure);
        cancel = findViewById(R.id.reset_user_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The checks run in this order and stop at the first failure with a toast: both fields
        // non-empty, then the first at least 6 characters, then the two equal. Only the first
        // field's length is tested, because the equality check covers the second.
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(pass.getText().toString())) {
                    ShowToast.shortTime("请输入密码");
                    return;
                }
                if (TextUtils.isEmpty(passR.getText().toString())) {
                    ShowToast.shortTime("请输入密码");
                    return;
                }
                if (pass.getText().toString().length()<6) {
                    ShowToast.shortTime("请输入6~20位密码");
                    return;
                }
                if (!pass.getText().toString().equals(passR.getText().toString())) {
                    ShowToast.shortTime("两次密码输入不一致");
                    return;
                }
                String password = pass.getText().toString();
                mProcessDialog.setTitle("正在重置密码").showNormal();
                Map<String, String> map = new HashMap<>();
                // The digest, not the plain text, goes into the body under the key "nnewPassword".
                map.put("nnewPassword", MD5Util.MD5(password));
                // The id is appended to the path and is read from the "user_id" extra set by
                // whoever started this screen.
                String id = getIntent().getStringExtra("user_id");
                putJsonEnqueue("/api/v1/user/userManage/passwordReset/"+id, map, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String json) {
                        ShowToast.shortTime("重置密码成功");
                        mProcessDialog.dismiss();
                        finish();
                    }

                    @Override
                    public void onFailed(String errorInfo) {
                        mProcessDialog.dismiss();
                        ShowToast.shortTime(errorInfo);
                    }
                });
            }
        });
    }
}
