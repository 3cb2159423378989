/*
 * Shows one managed user, passed in as JSON under the "user_info" extra, and lets the viewer
 * delete that user after a confirmation dialog or open the password-reset screen for them.
 * onCreate binds the views first and then fills them, and the parsed user field is what both click
 * actions later read. A delete button is hidden for the logged-in user's own record and for common
 * users. Deletion sends the user id in the request path; on success the screen closes, and on
 * failure the server's message is shown and the screen stays open.
 */
package com.lorverex.smartSealForPhone.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.ManagedUser;
import com.lorverex.smartSealForPhone.utils.GlideApp;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.view.RoundImgView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class UserDetailActivity extends TitleBarActivity implements View.OnClickListener {

    private RoundImgView avatar;

    private TextView username;

    private TextView realName;

    private TextView phone;

    private TextView delete;

    private TextView resetPwd;

    private TextView department;

    /**
     * Parsed from the intent in setData; the click handlers use it for the user id.
     */
    private ManagedUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_detail);
        setTitleBarText("用户信息");
        initView();
        // Must follow initView, because setData writes into the view fields that initView assigns.
        setData();
    }

//    初始化view及按钮添加监听
    public void initView() {
        avatar = findViewById(R.id.user_info_avatar);
        username = findViewById(R.id.user_info_username);
        realName = findViewById(R.id.user_info_realname);
        phone = findViewById(R.id.user_info_phone);
        delete = findViewById(R.id.user_info_delete);
        resetPwd = findViewById(R.id.user_info_reset);
        department = findViewById(R.id.user_info_department);
        resetPwd.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

//    获取传递过来的数据并为view设置数据
    public void setData() {
        String userInfo = getIntent().getStringExtra("user_info");
        // The whole screen depends on the caller putting the user's JSON under "user_info"; every
        // field shown below comes from this object.
        user = new Gson().fromJson(userInfo, ManagedUser.class);
        LogUtil.d(user.toString());
        GlideApp.with(this).load(user.getAvatar()).placeholder(R.drawable.iv_avatar_default).into(avatar);
        //当前登录用户本人或普通用户不能删除
        if (user.getuserId().equals(SPUtil.getString("user_id")) || user.getUserType().equals("EQUIP_COMMON_USER")) {
            delete.setVisibility(View.GONE);
        }
        username.setText(user.getUserName());
        realName.setText(user.getRealName());
        phone.setText(user.getPhone());
        department.setText(user.getDepartment());
    }

    //    按钮监听
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_info_delete:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("确定删除该用户吗");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        // Sent empty; the user to delete is named only by the id appended to the
                        // path.
                        Map<String, String> params = new HashMap<>(5);
                        deleteJsonEnqueue("/api/v1/user/userManage/delete/" + user.getuserId(), params, new OkHttpUtil.NetCallBack() {
                            @Override
                            public void onSucceed(String data) {
                                // The dialog is dismissed before finish() so the closing activity
                                // does not leave it showing.
                                dialog.dismiss();
                                ShowToast.shortTime("删除用户成功");
                                finish();
                            }

                            @Override
                            public void onFailed(String data) {
                                // The dialog closes but the activity stays, and the failure text
                                // from the callback is shown as it is.
                                dialog.dismiss();
                                ShowToast.shortTime(data);
                            }
                        });
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            case R.id.user_info_reset:
                Intent intent = new Intent(this, ResetUserPasswordActivity.class);
                // The reset screen receives only the id, under the "user_id" key.
                intent.putExtra("user_id", user.getuserId());
                startActivity(intent);
                break;
        }
    }
}
