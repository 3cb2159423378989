/*
 * Verifies a mobile number with a 4-character SMS code. Both buttons send a JSON request to the
 * same phoneVerify endpoint. An empty verifyCode asks the server for a code and starts a 60-second
 * countdown on the send button. Confirm sends the entered code, and a verifyMatch of "1" returns
 * the number to the caller. Both paths first require a non-empty number that
 * PhoneNumCheck.isMobileNo accepts.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.fragment.PersonCenterFragment;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.PhoneNumCheck;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe    手机号码验证
 */

public class PhoneNumberCheckActivity extends TitleBarActivity implements View.OnClickListener {

    private TextView tvConfirm;
    private TextView tvGetCode;
    private EditText etPhoneNumber;
    private EditText etCheckCode;
    private String checkCode = "";
    private TimeCount time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_check);
        setTitleBarText("验证手机号码");
        initView();
        // Sixty seconds, ticking once per second; the timer is started only after a code request
        // is sent.
        time = new TimeCount(60000, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled so that no tick updates the button after the screen is gone.
        time.cancel();
    }

    private void initView() {
        tvConfirm = findViewById(R.id.tv_check_phone_confirm);
        tvGetCode = findViewById(R.id.tv_check_phone_getCode);
        etPhoneNumber = findViewById(R.id.et_check_phone_phoneNum);
        etCheckCode = findViewById(R.id.et_check_phone_checkCode);
        tvConfirm.setOnClickListener(this);
        tvGetCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_check_phone_confirm:
                // Input checks run in order and stop at the first failure: number present, number
                // valid, code present, code length.
                if (etPhoneNumber.getText().toString() == null || "".equals(etPhoneNumber.getText().toString())) {
                    ShowToast.shortTime("请输入手机号码");
                } else if (!PhoneNumCheck.isMobileNo(etPhoneNumber.getText().toString())) {
                    ShowToast.shortTime("请输入正确的手机号码");
                } else if(etCheckCode.getText().toString()==null || "".equals(etCheckCode.getText().toString())){
                    ShowToast.shortTime("请输入验证码");
                } else if(etCheckCode.getText().toString().length()!=4) {
                    ShowToast.shortTime("请输入四位长度的验证码");
                } else {
                    Map<String,String> map = new HashMap<>();
                    map.put("phone",etPhoneNumber.getText().toString());
                    map.put("userId", SPUtil.getString("user_id"));
                    map.put("verifyCode",etCheckCode.getText().toString());
                    putJsonEnqueue("/api/v1/user/phoneVerify", map, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Only the string "1" counts as a match; a response without
                                // verifyMatch throws JSONException and also shows the failure
                                // toast.
                                if ("1".equals(jsonObject.getString("verifyMatch"))) {
                                    ShowToast.shortTime("验证成功");
                                    Intent intent= new Intent();
                                    intent.putExtra("phoneNumber",etPhoneNumber.getText().toString());
                                    // The verified number goes back under "phoneNumber" with
                                    // PersonCenterFragment's result code, not RESULT_OK.
                                    setResult(PersonCenterFragment.RESULT_CODE_PHONE, intent);
                                    finish();
                                } else {
                                    ShowToast.shortTime("验证失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ShowToast.shortTime("验证失败");
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            ShowToast.shortTime(error);
                        }

                    });
                }
                break;
            case R.id.tv_check_phone_getCode:
                if (etPhoneNumber.getText().toString() == null || "".equals(etPhoneNumber.getText().toString())) {
                    ShowToast.shortTime("请输入手机号码");
                } else if (!PhoneNumCheck.isMobileNo(etPhoneNumber.getText().toString())) {
                    ShowToast.shortTime("请输入正确的手机号码");
                } else {
                    Map<String,String> map = new HashMap<>();
                    map.put("phone",etPhoneNumber.getText().toString());
                    map.put("userId",SPUtil.getString("user_id"));
                    // An empty code marks this request as a request to send a code, not to check
                    // one.
                    map.put("verifyCode","");
                    putJsonEnqueue("/api/v1/user/phoneVerify", map, new OkHttpUtil.NetCallBack() {
                        @Override
                        public void onSucceed(String response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // The server's verifyMessage is shown as it stands; a response
                                // without it shows nothing.
                                ShowToast.shortTime(jsonObject.getString("verifyMessage"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(String error) {
                            ShowToast.shortTime(error);
                        }

                    });
                    // The countdown starts as soon as the request is queued, whatever the server
                    // answers, so the button is locked even after a failed send.
                    time.start();
                }
                break;
        }

    }


    /**
     * Drives the send button during the wait: it stays disabled and gray with the remaining
     * seconds shown, then becomes enabled and blue again.
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvGetCode.setEnabled(false);
            // Integer division drops the fraction, so 45300 ms left shows "45秒".
            tvGetCode.setText((millisUntilFinished / 1000) + "秒");
            tvGetCode.setBackgroundResource(R.drawable.sl_bg_gray1_gray2_corner4);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the button is enabled again so a new code can be requested.
            tvGetCode.setText("重新发送");
            tvGetCode.setEnabled(true);
            tvGetCode.setBackgroundResource(R.drawable.sl_bg_blue1_blue2_corner4);

        }
    }

}
