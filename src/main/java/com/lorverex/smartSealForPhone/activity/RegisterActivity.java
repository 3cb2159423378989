/*
 * Device registration in two steps. checkSn checks that a tenant code, stored under ip_address,
 * and a serial number are present, then posts both to CHECK_SN. Only a successful check chains
 * into addEquip, which posts the same pair to ADD_EQUIP. The progress dialog stays open across
 * both requests and is only retitled. The result label and a toast show the final message or the
 * server's error.
 */
package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备注册:把设备序列号(SN)注册到当前租户,先检测该设备能否注册,可以注册再添加
 */
public class RegisterActivity extends TitleBarActivity implements View.OnClickListener {

    private EditText etSn;
    private TextView tvResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitleBarText("设备注册");
        initView();
    }

    private void initView() {
        TextView tvCompany = findViewById(R.id.tv_register_company);
        etSn = findViewById(R.id.et_register_sn);
        tvResult = findViewById(R.id.tv_register_result);
        findViewById(R.id.tv_register_sure).setOnClickListener(this);
        // The tenant code is read from the value saved under ip_address.
        tvCompany.setText("租户号：" + SPUtil.getString("ip_address"));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_register_sure) {
            checkSn();
        }
    }

    //检测设备能否注册
    private void checkSn() {
        final String sn = etSn.getText().toString().trim();
        final String companyCode = SPUtil.getString("ip_address");
        // The tenant code is checked before the serial, so with both missing only the tenant
        // prompt shows.
        if (TextUtils.isEmpty(companyCode)) {
            ShowToast.shortTime("请先设置租户号");
            return;
        }
        if (TextUtils.isEmpty(sn)) {
            ShowToast.shortTime("请输入设备序列号");
            return;
        }
        // Clears the previous outcome before a new attempt.
        tvResult.setText("");
        mProcessDialog.setTitle("正在检测设备").showNormal();
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        params.put("companyCode", companyCode);
        // On success the dialog is not dismissed, because addEquip reuses it for the second step.
        postJsonEnqueue(UrlConstants.CHECK_SN, params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String data) {
                //可以注册,添加设备
                addEquip(sn, companyCode);
            }

            @Override
            public void onFailed(String errorMsg) {
                // A failed check ends the flow here, and addEquip is not called.
                mProcessDialog.dismiss();
                tvResult.setText(errorMsg);
                ShowToast.shortTime(errorMsg);
            }
        });
    }

    //添加设备
    private void addEquip(String sn, String companyCode) {
        // Retitles the dialog that is already open from the check step.
        mProcessDialog.setTitle("正在注册设备").showNormal();
        Map<String, String> params = new HashMap<>();
        params.put("sn", sn);
        params.put("companyCode", companyCode);
        postJsonEnqueue(UrlConstants.ADD_EQUIP, params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String data) {
                mProcessDialog.dismiss();
                // The success text stays in the label until the next attempt clears it.
                tvResult.setText("设备注册成功");
                ShowToast.shortTime("设备注册成功");
            }

            @Override
            public void onFailed(String errorMsg) {
                mProcessDialog.dismiss();
                tvResult.setText(errorMsg);
                ShowToast.shortTime(errorMsg);
            }
        });
    }
}
