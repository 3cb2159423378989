/*
 * Main tab screen shown after login: it builds a bottom tab bar whose visible buttons, and their
 * pager pages, depend on the stored equipment type and user role. It also starts the image upload
 * service according to the active network type and starts a Bluetooth search for the bound
 * device's MAC address. A broadcast receiver sets GlobalData.isConnect when GATT services are
 * discovered. On each resume the unread notice count is fetched and posted as two EventBus events;
 * receiveNewMsg turns the first into a red dot on the last tab. A tab's index in radioButtonList
 * is its pager page, and rb4 always opens the page just past the list's end.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import cn.jpush.android.api.JPushInterface;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.adapter.MainTabAdapter;
import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.event.ReceiveNotificationEvent;
import com.lorverex.smartSealForPhone.event.ReceiveUnreadMsgCountEvent;
import com.lorverex.smartSealForPhone.receiver.TagAliasOperatorHelper;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;
import com.lorverex.smartSealForPhone.service.UploadImageService;
import com.lorverex.smartSealForPhone.utils.BlueToothScanUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowDialog;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.view.MainTabsViewPager;
import com.lorverex.smartSealForPhone.widget.DrawableRadioButton;
import com.lorverex.smartSealForPhone.widget.badgeview.BGABadgeLinearLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainTabsActivity extends BaseActivity{

    private RadioGroup rgTabGroup;


    private MainTabsViewPager vpMain;// 主页面中部容器

    /**
     * Ordered tabs whose list index equals their pager page; each button's index is stored as its
     * tag in initRadioButtonOnCheckedChangeListener. rb4 is never added here.
     */
    private List<DrawableRadioButton> radioButtonList = new ArrayList<>();

    /**
     * Time of the last back press that showed the exit hint, in milliseconds; it starts at 0, so
     * the first press always shows the hint.
     */
    private long exitTime;

    /**
     * Request code for the system Bluetooth enable dialog, matched in onActivityResult.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;

    private DrawableRadioButton rb4;//最后一个tab

    /**
     * Badge container around the last tab; receiveNewMsg shows or hides its dot, and selecting rb4
     * hides it.
     */
    private BGABadgeLinearLayout blTabsGuide4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        // The receiver is registered before the Bluetooth support check, so the early finish()
        // path still matches the unregister in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerReceiver(bluetoothReceiver, intentFilter);
        if (!BlueToothScanUtil.checkBTAvailable()) {
              ShowToast.shortTime("您的手机不支持蓝牙");
            finish();
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) SmartSeal.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // With no active network nothing is started; on Wi-Fi the upload service starts at once,
        // and on mobile data it starts only when the user confirms the warning dialog.
        if (activeNetInfo != null) {
            // 开启上传图片的服务
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                startService(new Intent(mContext, UploadImageService.class));
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ShowDialog.showSelectDialog(mContext, "警告", "您当前正在使用移动网络，将会产生大量流量", "推荐在WIFI下上传", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startService(new Intent(mContext, UploadImageService.class));
                    }
                });
            }
        }

        rgTabGroup = findViewById(R.id.tabs_bottom);
        DrawableRadioButton rb0 = findViewById(R.id.tabs_guide0);
        DrawableRadioButton rb1 = findViewById(R.id.tabs_guide1);
        DrawableRadioButton rb2 = findViewById(R.id.tabs_guide2);
        DrawableRadioButton rb3 = findViewById(R.id.tabs_guide3);
        rb4 = findViewById(R.id.tabs_guide4);
        blTabsGuide4 = findViewById(R.id.bl_tabs_guide4);

        radioButtonList.add(rb0);
        radioButtonList.add(rb1);
        radioButtonList.add(rb2);

        // Falls back to the login JSON saved in preferences when the starting intent carries no
        // LoginBean.
        LoginBean loginBean = getIntent().getParcelableExtra("loginbean");
        if (loginBean == null)
            loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        String role = SPUtil.getString("user_type");
        String equipType = loginBean.getEquipRegisterInfo().getEquipType();
        // Example: equipType "0" with role EQUIP_ADMIN turns the list rb0, rb1, rb2 into rb0, rb2,
        // then rb0, rb2, rb3, so those tabs get pages 0 to 2 and rb4 gets page 3. Any other role
        // removes rb1 and hides rb3, leaving rb0, rb2 and rb4 on page 2; removing rb1 twice is
        // harmless.
        if (TextUtils.equals(equipType, "0")) {
            rb1.setVisibility(View.GONE);
            radioButtonList.remove(rb1);
        }
        if (TextUtils.equals(role, "EQUIP_ADMIN")) {
            radioButtonList.add(rb3);
        } else if (TextUtils.equals(role, "EQUIP_OPERATOR")) {
            rb3.setVisibility(View.GONE);
        } else {
            radioButtonList.remove(rb1);
            rb1.setVisibility(View.GONE);
            rb3.setVisibility(View.GONE);
        }

        initRadioButtonOnCheckedChangeListener();
        vpMain = findViewById(R.id.vp_main_container);
        vpMain.setAdapter(new MainTabAdapter(getSupportFragmentManager(), role, equipType));
        // Up to four pages on each side of the current one are kept alive rather than rebuilt when
        // tabs switch.
        vpMain.setOffscreenPageLimit(4);
        boolean isFromLogin = getIntent().getBooleanExtra("fromLogin", false);
        macAddress = loginBean.getEquipRegisterInfo().getBlueToothMac();
        sn = SPUtil.getString("coreSn");
        // The automatic search runs only right after login, when no device is connected yet and
        // Bluetooth is already on, and only for the two equipment roles.
        if (isFromLogin && !GlobalData.isConnect && BlueToothScanUtil.isBlueToothOpened()) {
            if (TextUtils.equals(role, "EQUIP_ADMIN") || TextUtils.equals(role, "EQUIP_OPERATOR")) {
                blueToothScanUtil.setMacAddress(macAddress);
                blueToothScanUtil.startSearchBlueDevice();
            }
        }
        if (TextUtils.equals("publicCloud_false", "publicCloud") && !SPUtil.getBoolean("is_set_tag")) {
            JPushInterface.setAlias(SmartSeal.getInstance(), TagAliasOperatorHelper.sequence, loginBean.getUserLogin().getId());
        }
    }


    //初始化单选框点击事件
    private void initRadioButtonOnCheckedChangeListener() {
        // Tab 0 is checked before any listener is attached and before vpMain is assigned, so this
        // check changes no page.
        rgTabGroup.check(R.id.tabs_guide0);
        for (int i = 0; i < radioButtonList.size(); i++) {
            DrawableRadioButton radioButton = radioButtonList.get(i);
            radioButton.setTag(i);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The group does not clear rb4, so each group tab unchecks it here, and rb4's
                    // listener clears the group in turn; this keeps exactly one tab selected.
                    if (isChecked) {
                        rb4.setChecked(false);
                        vpMain.setCurrentItem((Integer) buttonView.getTag(), false);
                    }
                }
            });
        }
        rb4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rgTabGroup.clearCheck();
                    // rb4 opens the page after the last listed tab; with three tabs in the list
                    // this is page 3.
                    vpMain.setCurrentItem(radioButtonList.size(), false);
                    blTabsGuide4.hiddenBadge();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the user to enable Bluetooth on every resume while it is off; the answer arrives in
        // onActivityResult.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            startActivityForResult(new Intent(android.bluetooth.BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
        }

        tryToFetchUnreadMsgCount();
    }

    /**
     * 获取未读信息数量
     */
    private void tryToFetchUnreadMsgCount() {
        getEnqueue("/api/v1/public/notice/getUnreadCount", new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                // The count stays 0 when the JSON cannot be parsed, and optInt also yields 0 when
                // the key is missing, so the badge is hidden in both cases.
                int unreadCount = 0;
                try {
                    JSONObject object = new JSONObject(json);
                    unreadCount = object.optInt("unreadCount");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The first event drives the red dot in receiveNewMsg; the second carries the
                // exact count to other subscribers.
                EventBus.getDefault().post(new ReceiveNotificationEvent(unreadCount > 0));
                EventBus.getDefault().post(new ReceiveUnreadMsgCountEvent(unreadCount));
            }

            // On failure no events are posted, so the badge keeps its previous state.
            @Override
            public void onFailed(String error) {

            }

        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        blueToothScanUtil.stopSearch(false);
        EventBus.getDefault().unregister(this);
    }

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Marks the device as connected; onCreate reads this flag to skip the automatic
            // search.
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE"
                    .equals(action)) {
                intent.getByteArrayExtra(
                        "com.seal.le.EXTRA_DATA");
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_BLUE_DIALOG && resultCode == RESULT_OK) {
            // A fresh scanner is created only when the user accepted the enable request, and it
            // searches for the MAC address read from the login data.
            blueToothScanUtil = new BlueToothScanUtil(mContext);
            blueToothScanUtil.setMacAddress(macAddress);
            blueToothScanUtil.startSearchBlueDevice();
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at t shows the hint and stores t; a second press before t+2000 ms
        // exits, while a press after that window shows the hint again.
        if (System.currentTimeMillis() - exitTime > 2000) {
            ShowToast.shortTime("再按一次退出程序");
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
            // Exiting also closes every other activity and stops the Bluetooth service.
            AtyManager.INSTANCE.finishAllActivities();
            stopService(new Intent(mContext, BluetoothLeService.class));
        }
    }

    /**
     * 接收通知的消息
     *
     * @param notificationEvent 是否需要显示红点提示
     */
    @Subscribe
    public void receiveNewMsg(ReceiveNotificationEvent notificationEvent) {
        if (notificationEvent.isNewMsg) {
            blTabsGuide4.showCirclePointBadge();
        } else {
            blTabsGuide4.hiddenBadge();
        }
    }
}
