/*
 * Lets the signed-in user change their own password. The three input fields are checked locally,
 * and then MD5 digests of the old and new passwords are sent with the stored user id in a JSON
 * request to the password endpoint. When the screen was opened from login, the plain new password
 * is returned to the caller as the result. Otherwise all preferences except the server address are
 * cleared, every activity is closed and the login screen is opened.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.utils.MD5Util;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改本人密码
 */
public class ModifySelfPassActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText oldPass;
    private EditText newPass;
    private EditText newPassRepeat;
    private String oldPwd;
    private String newPwd;
    private String newPwdRepeat;
    private String userId;

    private TextView sure;
    private TextView cancel;


    /**
     * True when opened from the first-login flow; it picks both the title style in onCreate and
     * the exit path after a successful change.
     */
    private boolean fromLogin = false;
    private TextView mTvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_self_pass);
        initView();
        fromLogin = getIntent().getBooleanExtra("fromLogin", false);

        // The user id saved in preferences at login identifies the account in the request.
        userId = SPUtil.getString("user_id");
        if (fromLogin) {
            setTitleBarVisibility(View.GONE);
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText("初次登陆,请修改密码");
            mTvTitle.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
        } else {
            setTitleBarVisibility(View.VISIBLE);
            setTitleBarText("修改密码");
            mTvTitle.setVisibility(View.GONE);
        }
    }

    public void initView() {
        oldPass = findViewById(R.id.set_pass_old);
        newPass = findViewById(R.id.set_pass_new);
        newPassRepeat = findViewById(R.id.set_pass_repeat);
        sure = findViewById(R.id.set_pass_sure);
        cancel = findViewById(R.id.set_pass_cancel);
        mTvTitle = findViewById(R.id.self_pass_tv_title);
        sure.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any button is handled, so toasts and the progress
        // dialog are not covered.
        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        switch (v.getId()) {
            case R.id.set_pass_sure:
                // checkPasswordReasonable also fills oldPwd and newPwd, which are read here and
                // again in onSucceed.
                if (checkPasswordReasonable()) {
                    mProcessDialog.setTitle("正在修改密码").showNormal();
                    Map<String, String> map = new HashMap<>();
                    map.put("userId", userId);
                    map.put("oldPassword", MD5Util.MD5(oldPwd));
                    // The request key is sent exactly as spelled here; the server reads the new
                    // password under this name.
                    map.put("nnewPassword", MD5Util.MD5(newPwd));
                    putJsonEnqueue("/api/v1/user/password", map, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String response) {
                            mProcessDialog.dismiss();
                            ShowToast.shortTime("修改密码成功");
                            // From the login flow the caller receives the unhashed new password in
                            // the "newpsw" extra together with RESULT_OK.
                            if (fromLogin) {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("newpsw", newPwd);
                                setResult(RESULT_OK, resultIntent);
                                finish();
                            } else {
                                AtyManager.INSTANCE.finishAllActivities();
                                // The server address is read before clearAll and then written
                                // back, so the login screen still knows which server to use.
                                String address = SPUtil.getString("ip_address");
                                SPUtil.clearAll();
                                SPUtil.setString("ip_address", address);
                                Intent intent = new Intent(ModifySelfPassActivity.this, LoginActivity.class);
                                intent.putExtra("pass_flag", 1);
                                startActivity(intent);
                                finish();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            mProcessDialog.dismiss();
                            ShowToast.shortTime(error);
                        }
                    });
                }
                break;

            case R.id.set_pass_cancel:
                finish();
                break;
        }
    }

    /**
     * 检查合理性
     *
     * @return 返回合理性 true 合理, false 不合理
     */
    public boolean checkPasswordReasonable() {
        // Checks run in a fixed order and the first failure shows its own toast: empty fields,
        // then mismatch, then length. Example: new "abc12" entered twice passes the match check
        // but fails the 6-character minimum.
        oldPwd = oldPass.getText().toString();
        newPwd = newPass.getText().toString();
        newPwdRepeat = newPassRepeat.getText().toString();
        if (oldPwd == null || "".equals(oldPwd)) {
            ShowToast.shortTime("原密码不能为空");
            return false;
        }
        if (newPwd == null || "".equals(newPwd)) {
            ShowToast.shortTime("新密码不能为空");
            return false;
        }
        if (newPwdRepeat == null || "".equals(newPwdRepeat)) {
            ShowToast.shortTime("请再次输入新密码");
            return false;
        }
        if (!(newPwd.equals(newPwdRepeat))) {
            ShowToast.shortTime("两次输入的密码不一致");
            return false;
        }
        if (oldPwd.length() < 6) {
            ShowToast.shortTime("原密码小于6位");
            return false;
        }
        if (newPwd.length() < 6) {
            ShowToast.shortTime("新密码小于6位");
            return false;
        }
        if (newPwdRepeat.length() < 6) {
            ShowToast.shortTime("新密码小于6位");
            return false;
        }
        return true;
    }

}
