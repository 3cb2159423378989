/*
 * Runs the login screen. On start it wipes stored preferences, keeping only the server address,
 * the upload-quality flag and any remembered credentials. It then asks for runtime permissions,
 * and only once they are granted does it fill the form and check the company code. A valid code
 * loads branding into GlobalData and triggers an app version check. A successful login stores the
 * session in SPUtil and sets loginBean, which toForward later reads to pick the next screen; the
 * change-password and code-setup screens return through onActivityResult.
 */
package com.lorverex.smartSealForPhone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.bean.VersionBean;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.receiver.TagAliasOperatorHelper;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;
import com.lorverex.smartSealForPhone.utils.GlideApp;
import com.lorverex.smartSealForPhone.utils.MD5Util;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.view.VersionDialog;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**登录页面*/
public class LoginActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Request code for SetServerIpActivity; its OK result must carry the new code in the "ip"
     * extra, which is then checked again.
     */
    public static final int REQUEST_CODE_SET_IP = 1001;
    /**
     * Request code for ModifySelfPassActivity; on an OK result the new password arrives in the
     * "newpsw" extra.
     */
    private static final int REQUEST_CODE_PSW = 1003;
    private TextView register;

    private TextView mTvTitle;
    private TextView mTvEditIP;
    private EditText mEtUsername;
    private EditText mEtPsw;
    private ImageView mIvHelp;
    private ImageView mIvRemember;
    private TextView btnLogin;
    private ImageView ivLogo;

    /**
     * Set in login() before the request is sent, so the success callback saves exactly the values
     * that were submitted.
     */
    private String userName;
    private String psw;
    /**
     * Null until a login succeeds; toForward dereferences it, so it may only run after onSucceed
     * in login has assigned it.
     */
    private LoginBean loginBean;

    /**
     * Permission denial finishes the activity, so initData and every network step behind it run
     * only once all six permissions are granted.
     */
    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        //登录之前清空所有数据，如果用户选择了记住登录账户则保留用户名和密码
        String ipAddress = SPUtil.getString("ip_address");
        // Both values are read before clearAll, because the wipe would otherwise discard them;
        // highQualityUpload falls back to true when it was never stored.
        boolean highQualityUpload = SPUtil.getBoolean("highQualityUpload", true);
        // With remember on, the three credential keys are read, the store is wiped and they are
        // written back, so a remembered login survives while the previous session data does not.
        if (SPUtil.getBoolean("remember_user", false)) {
            String username = SPUtil.getString("user_name");
            String psw = SPUtil.getString("user_psw");
            boolean remember = SPUtil.getBoolean("remember_user");
            SPUtil.clearAll();
            SPUtil.setString("user_name", username);
            SPUtil.setString("user_psw", psw);
            SPUtil.setBoolean("remember_user", remember);
        } else {
            SPUtil.clearAll();
        }
        //保存ip地址
        SPUtil.setString("ip_address", ipAddress);
        SPUtil.setBoolean("highQualityUpload", highQualityUpload);

        initView();
        setListener();

        //检查权限
        RxPermissions rxPermission = new RxPermissions(LoginActivity.this);
        rxPermission
                .request(Manifest.permission.CAMERA
                        ,Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ,Manifest.permission.READ_PHONE_STATE
                        ,Manifest.permission.CALL_PHONE
                        ,Manifest.permission.ACCESS_COARSE_LOCATION
                        ,Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) {
                        if (granted){
                            initData();
                        }else{
                            ShowToast.shortTime("请授予必要的权限");
                            finish();
                        }

                    }
                });
    }

    /**
     * Binds the views and makes any edit to the username empty the password field, so a password
     * is never left paired with a different name.
     */
    private void initView() {

        register = findViewById(R.id.regist_textview);

        mTvTitle = findViewById(R.id.login_tv_title);
        mTvEditIP = findViewById(R.id.login_tv_editip);
        mEtUsername = findViewById(R.id.login_et_username);
        mEtPsw = findViewById(R.id.login_et_psw);
        mIvHelp = findViewById(R.id.iv_use_helper);
        mIvRemember = findViewById(R.id.login_iv_remember);
        btnLogin = findViewById(R.id.btn_login);
        ivLogo = findViewById(R.id.iv_login_logo);

        mEtUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                mEtPsw.setText("");
            }
        });
    }


    //设置控件监听
    private void setListener() {

        mTvEditIP.setOnClickListener(this);
        register.setOnClickListener(this);
        mIvHelp.setOnClickListener(this);
        mIvRemember.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
    }

    //初始化数据
    private void initData() {
        //如果是已经选择记住密码的选择初始化用户名和密码
        if (SPUtil.getBoolean("remember_user")) {
            // Username is set before password on purpose: setting the username fires the watcher
            // that clears the password, so the reverse order would leave the password field blank.
            mEtUsername.setText(SPUtil.getString("user_name"));
            mEtPsw.setText(SPUtil.getSecretString("user_psw"));
            mIvRemember.setSelected(true);
        }
        //检查ip
        if (TextUtils.isEmpty(SmartSeal.getInstance().getIp())) {
            startActivityForResult(new Intent(mContext, SetServerIpActivity.class),REQUEST_CODE_SET_IP);
        } else {
            checkIP(SmartSeal.getInstance().getIp());
        }
    }


    //检查企业号
    private void checkIP(String companyCode) {
        // Clears the token before the public base-data request, the same way login() does.
        SPUtil.setString("token","");
        mProcessDialog.setTitle("正在设置租户号").showNormal();
        Map<String, String> params = new HashMap<>();
        params.put("companyCode", companyCode);
        postJsonEnqueue("/api/v1/public/cloud/system/baseData", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                mProcessDialog.dismiss();
                //保存ip地址
                SmartSeal.getInstance().changeIp(companyCode);
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // If the response fails to parse, GlobalData keeps its earlier values, and the
                // title and logo below are still set from them.
                if (jsonObject != null) {
                    GlobalData.title = jsonObject.optString("systemName");
                    GlobalData.adminName = jsonObject.optString("systemAdmin");
                    GlobalData.tel = jsonObject.optString("phone");
                    GlobalData.appImageLogin = jsonObject.optString("appImageLogin");
                    GlobalData.appImageMain = jsonObject.optString("appImageMain");
                    GlobalData.appImageEquip = jsonObject.optString("appImageEquip");
                    GlobalData.appImageMainAdmin = jsonObject.optString("appImageMainAdmin");
                }
                mTvTitle.setText(GlobalData.title);
                // The bundled logo is used as placeholder while the company image loads, and it
                // stays in place if the URL is empty.
                GlideApp
                        .with(mContext)
                        .load(GlobalData.appImageLogin)
                        .placeholder(R.drawable.iv_logo)
                        .into(ivLogo);
                //检查版本号
                checkSoftwareVersion();
            }

            @Override
            public void onFailed(String reason) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(reason);
                // A failed check reopens the setup screen, and its OK result calls checkIP again,
                // so this repeats until a code is accepted or the user leaves.
                startActivityForResult(new Intent(mContext, SetServerIpActivity.class),REQUEST_CODE_SET_IP);
            }
        });
    }

    //检查版本号
    private void checkSoftwareVersion() {
        try {
            // The installed versionName is sent to the maintenance server, whose full URL comes
            // from UrlConstants instead of the company base URL.
            final String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            Map<String, String> params = new HashMap<>();
            params.put("softwareVersion", version);
            params.put("flag", "0");
            postJsonEnqueueWithoutBaseUrl(UrlConstants.CLOUD_MAINTAIN_URL + "/api/v1/public/equip/app/newVersion", params, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String response) {
                    VersionBean bean = new Gson().fromJson(response, VersionBean.class);
                    //如果更新，弹出dialog，如果不更新，不做任何操作
                    if (TextUtils.equals(bean.getHasNewVersion(), "1")) {
                        new VersionDialog(mContext, bean, version).show();
                    }
                }

                @Override
                public void onFailed(String reason) {
                    ShowToast.shortTime(reason);
                }
            });
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, no request is sent and the screen simply stays as it
            // is.
            e.printStackTrace();
        }
    }

    //登录
    private void login() {
        SPUtil.setString("token","");
        userName = mEtUsername.getText().toString().trim();
        psw = mEtPsw.getText().toString().trim();
        // Both fields are trimmed before checking, so a value made only of spaces counts as empty
        // and stops the login with a toast.
        if (TextUtils.isEmpty(userName)) {
            Toast.makeText(mContext, "请输入用户名", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(psw)) {
            Toast.makeText(mContext, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        mProcessDialog.setTitle("正在登录").showNormal();
        Map<String, String> map = new HashMap<>();
        map.put("username", userName);
        // Only the MD5Util digest of the password is sent, together with the stored company code.
        map.put("password", MD5Util.MD5(psw));
        map.put("companyCode", SmartSeal.getInstance().getIp());
        //便携设备登录接口
        postJsonEnqueue("/api/v1/public/cloud/login/portable", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                mProcessDialog.dismiss();
                //如果记住密码，则保存用户名和加密后的密码
                if (mIvRemember.isSelected()) {
                    SPUtil.setString("user_name", userName);
                    SPUtil.setSecretString("user_psw", psw);
                }
                SPUtil.setString("login_json",response);
                loginBean = new Gson().fromJson(response, LoginBean.class);
                //保存sn和token等信息
                SPUtil.setString("equipSN", loginBean.getEquipRegisterInfo().getSn());
                // coreSn falls back to the plain sn: an empty or null embededSn stores sn,
                // otherwise embededSn wins.
                SPUtil.setString("coreSn", TextUtils.isEmpty(loginBean.getEquipRegisterInfo().getEmbededSn()) ?
                        loginBean.getEquipRegisterInfo().getSn() : loginBean.getEquipRegisterInfo().getEmbededSn());
                SPUtil.setString("token", loginBean.getToken());
                SPUtil.setString("user_id", loginBean.getUserLogin().getId());
                SPUtil.setString("user_type", loginBean.getUserLogin().getUserType());
                SPUtil.setString("user_avatar", loginBean.getUserLogin().getAvatar());
                SPUtil.setString("real_name", loginBean.getUserLogin().getRealName());
                SPUtil.setString("department", loginBean.getUserLogin().getDepartment());
                // This overwrites the typed name saved above with the username the server returns.
                SPUtil.setString("user_name", loginBean.getUserLogin().getUsername());
                SPUtil.setString("PHONE", loginBean.getUserLogin().getPhone());
                SPUtil.setString("role_name", loginBean.getUserLogin().getRoleName());
                SPUtil.setString("receive_message", loginBean.getUserLogin().getReceiveMsg());
                SPUtil.putStrListValue(mContext, "user_authority", loginBean.getUserLogin().getAuthority());
                // Every fresh login starts with fix mode turned off.
                GlobalData.isInFixMode = false;

                // A passwordStatus of "0" forces a password change before routing; toForward then
                // runs from onActivityResult. Any other value, or null, routes at once.
                if (loginBean.getUserLogin().getPasswordStatus() != null && "0".equals(loginBean.getUserLogin().getPasswordStatus())) {
                    //passwordStatus 0 需要改密码
                    Intent intent = new Intent(mContext, ModifySelfPassActivity.class);
                    intent.putExtra("fromLogin", true);
                    startActivityForResult(intent,REQUEST_CODE_PSW);
                } else {
                    toForward();
                }
            }

            @Override
            public void onFailed(String reason) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(reason);
            }
        });
    }

    /**
     * Gives the push library a tag set holding only the company code, then opens the screen for
     * the user type and finishes this activity, so back does not return to login.
     */
    private void toForward() {
        //接收公司订阅的消息
        Set<String> set = new HashSet<>();
        set.add(SmartSeal.getInstance().getIp());
        JPushInterface.setTags(SmartSeal.getInstance(), TagAliasOperatorHelper.sequence, set);
        //根据角色不同，跳到不同页面
        switch (loginBean.getUserLogin().getUserType()) {
            // Common users always go straight to MainTabsActivity with fromLogin set.
            case "EQUIP_COMMON_USER"://普通用户
                Intent commonUserIntent = new Intent(mContext, MainTabsActivity.class);
                commonUserIntent.putExtra("fromLogin", true);
                commonUserIntent.putExtra("loginbean", loginBean);
                startActivity(commonUserIntent);
                finish();
                break;
            case "EQUIP_OPERATOR"://操作员
            case "EQUIP_ADMIN"://管理员
                //设备状态为-1时进入连接界面，否则直接进入MainTabActivity
                if (TextUtils.equals(loginBean.getEquipRegisterInfo().getEquipStatus(), "-1")) {
                    Intent intent = new Intent(mContext, BluetoothListActivity.class);
                    intent.putExtra("loginbean", loginBean);
                    startActivity(intent);
                    finish();

                } else {
                    Intent intent = new Intent(mContext, MainTabsActivity.class);
                    intent.putExtra("fromLogin", true);
                    intent.putExtra("loginbean", loginBean);
                    startActivity(intent);
                    finish();
                }
                break;
            // Any other user type, including unknown ones, lands on AuditorMainActivity.
            default://其他角色
                Intent auditorIntent = new Intent(mContext, AuditorMainActivity.class);
                auditorIntent.putExtra("fromLogin", true);
                auditorIntent.putExtra("loginbean", loginBean);
                startActivity(auditorIntent);
                finish();
                break;
        }
    }

    //退出程序，关闭蓝牙服务
    @Override
    public void onBackPressed() {
        // Back first lets the base class finish the screen and then stops BluetoothLeService, so
        // leaving from login also ends the Bluetooth service.
        super.onBackPressed();
        Intent serviceIntent = new Intent(mContext, BluetoothLeService.class);
        stopService(serviceIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than OK, such as a cancelled setup screen, fall through and do nothing,
        // leaving the user on this screen.
        if (requestCode == REQUEST_CODE_SET_IP && resultCode == RESULT_OK) {
            checkIP(data.getStringExtra("ip"));
        } else if (requestCode == REQUEST_CODE_PSW && resultCode == RESULT_OK) {
            // The remembered password is replaced only when remember is selected, so the saved
            // credentials match the changed password.
            if (mIvRemember.isSelected()) {
                SPUtil.setSecretString("user_psw", data.getStringExtra("newpsw"));
            }
            toForward();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login://登录
                login();
                break;
            case R.id.login_tv_editip://设置ip
                startActivityForResult(new Intent(mContext, SetServerIpActivity.class),REQUEST_CODE_SET_IP);
                break;
            case R.id.iv_use_helper://帮助
                startActivity(new Intent(mContext, InstructionActivity.class));
                break;
            case R.id.login_iv_remember://记住密码
                // The toggle reads the stored flag rather than the icon state; initData and this
                // branch keep the two in step, so each tap flips both together.
                if (SPUtil.getBoolean("remember_user")) {
                    mIvRemember.setSelected(false);
                    SPUtil.setBoolean("remember_user", false);
                } else {
                    mIvRemember.setSelected(true);
                    SPUtil.setBoolean("remember_user", true);
                }
                break;
            case R.id.regist_textview://注册
                startActivity(new Intent(mContext,RegisterActivity.class));
                break;
        }
    }
}
