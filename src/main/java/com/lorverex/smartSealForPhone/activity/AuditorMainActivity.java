/*
 * Home screen for an auditor. On create it shows the user's name and role from the login data,
 * wires each section to its screen, and lists the saved authority strings. Every onResume asks the
 * server for the pending-approval and pending-recheck counts and writes them into the two
 * counters. The approval and recheck entries open the same result screen and differ only in their
 * isFirst and status extras. Logout closes every activity through AtyManager before opening login,
 * and the app exits only on a second back press within 2 seconds.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.adapter.AuditorInfoAuthorityAdapter;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 审核人员首页:待审批/待复审数量(进入各自列表)、历史记录、管理设备、我的权限、修改密码、退出登录
 */
public class AuditorMainActivity extends TitleBarActivity implements View.OnClickListener {

    private TextView tvFirstCount;
    private TextView tvReviewCount;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long exitTime;
    /**
     * Filled once in onCreate. The authority adapter is built on this same list.
     */
    private List<String> authorityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_main);
        setTitleBarText("首页");
        //首页没有返回
        setTitleBarLeftVisibility(View.GONE);

        // The login data comes from the loginbean extra. If the extra is missing, the JSON saved
        // under login_json is parsed instead.
        LoginBean loginBean = getIntent().getParcelableExtra("loginbean");
        if (loginBean == null)
            loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);

        TextView tvName = findViewById(R.id.tv_auditor_main_name);
        TextView tvRole = findViewById(R.id.tv_auditor_main_role);
        // If neither source yields a user, the name and role labels keep their layout text.
        if (loginBean != null && loginBean.getUserLogin() != null) {
            // The real name is shown when it is not empty; otherwise the username is used.
            tvName.setText(TextUtils.isEmpty(loginBean.getUserLogin().getRealName()) ?
                    loginBean.getUserLogin().getUsername() : loginBean.getUserLogin().getRealName());
            tvRole.setText(loginBean.getUserLogin().getRoleName());
        }

        tvFirstCount = findViewById(R.id.tv_auditor_main_first_count);
        tvReviewCount = findViewById(R.id.tv_auditor_main_review_count);
        findViewById(R.id.ll_auditor_main_first).setOnClickListener(this);
        findViewById(R.id.ll_auditor_main_review).setOnClickListener(this);
        findViewById(R.id.ll_auditor_main_history).setOnClickListener(this);
        findViewById(R.id.ll_auditor_main_device).setOnClickListener(this);
        findViewById(R.id.ll_auditor_main_modify_pass).setOnClickListener(this);
        findViewById(R.id.tv_auditor_main_logout).setOnClickListener(this);

        //登录时保存的权限列表
        authorityList.addAll(SPUtil.getStrListValue(mContext, "user_authority"));
        RecyclerView rvAuthority = findViewById(R.id.rv_auditor_main_authority);
        // A GridLayoutManager with span count 1 lays the authorities out as a single column.
        // Nested scrolling is turned off so the list does not handle scrolling on its own.
        rvAuthority.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvAuthority.setNestedScrollingEnabled(false);
        rvAuthority.setAdapter(new AuditorInfoAuthorityAdapter(mContext, authorityList));
    }

    /**
     * 每次回到首页刷新待审批、待复审数量
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The request runs on every resume, so the counts are fresh after returning from a list
        // screen where items may have been processed.
        getEnqueue(UrlConstants.GET_AUDITOR_SEAL_TIME, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                try {
                    JSONObject object = new JSONObject(json);
                    // optInt returns 0 when a key is missing or not numeric, so a partial reply
                    // shows 0 rather than failing. Only a reply that is not a JSON object reaches
                    // the catch.
                    tvFirstCount.setText(String.valueOf(object.optInt("checkCount")));
                    tvReviewCount.setText(String.valueOf(object.optInt("recheckCount")));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String error) {
                ShowToast.shortTime(error);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_auditor_main_first://待审批
                // isFirst "0" with status "0" lists applications still under review.
                startActivity(new Intent(mContext, AuditorSearchResultActivity.class)
                        .putExtra("isFirst", "0").putExtra("status", "0"));
                break;
            case R.id.ll_auditor_main_review://待复审:用章完成、补拍完成
                // Status carries two codes joined by a comma: "5" (seal use finished) and "8"
                // (retake finished).
                startActivity(new Intent(mContext, AuditorSearchResultActivity.class)
                        .putExtra("isFirst", "1").putExtra("status", "5,8"));
                break;
            case R.id.ll_auditor_main_history://历史记录
                startActivity(new Intent(mContext, AuditorSealHistoryActivity.class));
                break;
            case R.id.ll_auditor_main_device://管理设备
                startActivity(new Intent(mContext, AuditorDeviceActivity.class));
                break;
            case R.id.ll_auditor_main_modify_pass://修改密码
                startActivity(new Intent(mContext, ModifySelfPassActivity.class));
                break;
            case R.id.tv_auditor_main_logout://退出登录
                // All activities are finished first, so the back key on the login screen has
                // nothing to return to.
                AtyManager.INSTANCE.finishAllActivities();
                startActivity(new Intent(mContext, LoginActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: exitTime is 0 and the first press comes at 10000 ms. 10000 > 2000, so the toast
        // shows and exitTime becomes 10000. A press at 11500 gives 1500, so the app exits. A press
        // at 12500 instead gives 2500, so the toast shows again and the window restarts.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ShowToast.shortTime("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            // After this activity finishes, any others left on the stack are closed too.
            AtyManager.INSTANCE.finishAllActivities();
        }
    }
}
