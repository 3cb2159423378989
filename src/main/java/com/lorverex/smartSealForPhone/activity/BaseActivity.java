/*
 * Base activity for the app's screens. It locks portrait orientation, registers each instance with
 * AtyManager, builds a per-login request identifier that is appended to POST URLs, and tags each
 * request made through the enqueue helpers with the activity's hash so they can be cancelled in
 * onDestroy. For eight listed screen types it also sets up a partial wake lock and a firmware
 * dialog, and registers updateReceiver. That receiver drives the seal connection: version check,
 * server lookup, key initialisation or time sync, then firmware download, MD5 check and
 * packet-by-packet upload through controlUtil. The chained network callbacks share the key fields,
 * initialStatus, hasNewVersion, url, md5CodeFromServer and packageNo, plus static flags in
 * GlobalData.
 */
package com.lorverex.smartSealForPhone.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.VersionStateData;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;
import com.lorverex.smartSealForPhone.utils.BlueToothScanUtil;
import com.lorverex.smartSealForPhone.utils.ControlUtil;
import com.lorverex.smartSealForPhone.utils.FileMD5Util;
import com.lorverex.smartSealForPhone.utils.FileUtil;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ParseBluetoothData;
import com.lorverex.smartSealForPhone.utils.ShowDialog;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.view.BaseDialog;
import com.lorverex.smartSealForPhone.view.ProcessDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences lint's manifest-registration check for this base class.
 */
@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {
    /**
     * Points to this activity, so anonymous callbacks and dialogs can reach it without qualifying
     * BaseActivity.this.
     */
    public Context mContext;//上下文环境
    protected Activity mActivity;
    /**
     * Set true in onStart and onRestart and false in onStop. updateReceiver ignores every
     * broadcast while it is false, so activities lower in the stack do not react to seal data.
     */
    protected boolean isVisible;//界面是否可见,默认是不可见
    protected boolean isDestroy;//界面是否destroy,默认是false
    /**
     * Stays empty until READ_PHONE_STATE is granted. While empty, POST URLs still get the suffix
     * "reqIdentifer=" with no value.
     */
    private String globalCode = "";//用户本次登录使用的code码
    /**
     * Replaced in checkFirmWareUpdate by an instance built for the detected firmware version. The
     * upload steps (updateVersion, updateVersion2, updateVersion3, retrainUpdate, sumDataBlock)
     * all use this one instance, so its packet count stays consistent, while key and time commands
     * create fresh instances.
     */
    public ControlUtil controlUtil = new ControlUtil();//控制端
    /**
     * Evaluated once when the class loads. updateFirmware writes the fixed file name "seal_firm"
     * under this directory.
     */
    public static final String DOWNLOAD_FIRM_PATH = Environment.getExternalStorageDirectory().getPath() +
            "/com.lorverex.seal.phone/download/firmware/";//固件下载路径


    /**
     * Null unless dealWithUpdate ran and PowerManager was available, so every use checks for null
     * first.
     */
    protected PowerManager.WakeLock wakeLock;

    /**
     * Cleared in fetchMKeyForInit. The M pair is then filled from acquireMkey, all four keys from
     * acquireKey and the W pair from workKey, and they are posted back to verifyMkey.
     */
    private String firstMKey, secondMKey, firstWKey, secondWKey;//从服务器获取的4个密钥
    /**
     * initialStatus comes from the device's version reply; md5CodeFromServer comes from the
     * newVersion response and is compared with the downloaded file's hash.
     */
    private String initialStatus, md5CodeFromServer;
    /**
     * Public and not assigned here. sn goes into every version, key and time request, and
     * macAddress is used to rescan when the link is down.
     */
    public String macAddress, sn;

    public ProcessDialog mProcessDialog;
    public BlueToothScanUtil blueToothScanUtil;

    /**
     * Order matters. The receiver registered in dealWithUpdate can fire only after onCreate
     * returns, by which point blueToothScanUtil, which checkVersion needs, already exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置屏幕竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mContext = this;
        mActivity = this;
        isDestroy = false;
        mProcessDialog = new ProcessDialog(this);
        // 将当前Activity添加到管理中
        AtyManager.INSTANCE.addActivity(this);
        // This type list must stay identical to the one in onDestroy. unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered.
        if (this instanceof MainTabsActivity || this instanceof BluetoothListActivity
                || this instanceof StampActivity || this instanceof StampTimeLimitActivity
                || this instanceof SealChangeTipsActivity || this instanceof BossModeActivity
                || this instanceof BossModeDetailActivity || this instanceof BugReportActivity)
            dealWithUpdate();
        //生成当前用户本次登录唯一标识,设备标识+时间戳
        fetchGlobalCode();
        blueToothScanUtil = new BlueToothScanUtil(mContext);
    }

    /**
     * 生成当前用户本次登录唯一标识,必须有android.permission.READ_PHONE_STATE权限
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    private void fetchGlobalCode() {
        // Returns without touching globalCode when the permission is missing, so onStart can retry
        // later.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) !=
                PackageManager.PERMISSION_GRANTED)
            return;
        final TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId can return null, and the service itself may be null on devices without
        // telephony.
        String deviceId = (telephonyManager != null) ? telephonyManager.getDeviceId() : null;
        if (deviceId == null) {//一般无此情况
            Random random = new Random();
            deviceId = random.toString();
        }
        // The identifier is the device id followed by the current millis; for example, id "A1" at
        // millis 1234 gives "A11234".
        globalCode = deviceId + System.currentTimeMillis();
    }

    @Override
    protected void onStart() {
        super.onStart();
        isVisible = true;
        // Retries each time the screen becomes visible, which picks up a permission granted after
        // onCreate.
        if (TextUtils.isEmpty(globalCode))
            fetchGlobalCode();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // From here on updateReceiver drops broadcasts until the next onStart.
        isVisible = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isDestroy = true;
        // Unregisters only for the same types that registered in onCreate via dealWithUpdate.
        if (this instanceof MainTabsActivity || this instanceof BluetoothListActivity
                || this instanceof StampActivity || this instanceof StampTimeLimitActivity
                || this instanceof SealChangeTipsActivity || this instanceof BossModeActivity
                || this instanceof BossModeDetailActivity || this instanceof BugReportActivity) {
            unregisterReceiver(updateReceiver);
        }
        // 从管理中移除当前Activity
        AtyManager.INSTANCE.removeActivity(this);
        // Cancels requests queued through the helpers below, which all use this tag, so their
        // responses no longer reach a destroyed screen.
        OkHttpUtil.cancelCallWithTag("OkHttpCall_" + this.hashCode());
    }

    /**
     * When ifNotStack is true the replacement is not added to the back stack, so Back finishes the
     * activity instead of restoring the previous fragment. commitAllowingStateLoss lets this run
     * after state is saved, but the change can be lost on restore.
     */
    public void changeFragment(Fragment targetFragment, boolean ifNotStack, int layoutId) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        if (!ifNotStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.replace(layoutId, targetFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Back pops one fragment entry first and finishes the activity only when the back stack is
        // empty.
        if (fragmentManager != null && fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStackImmediate();
        else
            finish();
    }

    /**
     * Unlike the POST helpers, GET, PUT and DELETE do not append reqIdentifer.
     */
    protected void getEnqueue(String path, OkHttpUtil.NetCallBack netCallBack) {
        OkHttpUtil.getEnqueue(path, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    protected void postJsonEnqueue(String path, Map<String, String> params, OkHttpUtil.NetCallBack netCallBack) {
        // Picks the separator from the existing query. With globalCode "X", "/a" becomes
        // "/a?reqIdentifer=X" and "/a?b=1" becomes "/a?b=1&reqIdentifer=X".
        String url = path.contains("?") ? path + "&reqIdentifer=" + globalCode : path + "?reqIdentifer=" + globalCode;
        OkHttpUtil.postJsonEnqueue(url, params, netCallBack,
                "OkHttpCall_" + this.hashCode());
    }

    /**
     * Adds the same suffix as postJsonEnqueue but passes the URL to OkHttpUtil's WithoutBaseUrl
     * variant.
     */
    protected void postJsonEnqueueWithoutBaseUrl(String path, Map<String, String> params, OkHttpUtil.NetCallBack netCallBack) {
        String url = path.contains("?") ? path + "&reqIdentifer=" + globalCode : path + "?reqIdentifer=" + globalCode;
        OkHttpUtil.postJsonEnqueueWithoutBaseUrl(url, params, netCallBack,
                "OkHttpCall_" + this.hashCode());
    }

    protected void putJsonEnqueue(String path, Map<String, String> params, OkHttpUtil.NetCallBack netCallBack) {
        OkHttpUtil.putJsonEnqueue(path, params, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    protected void deleteJsonEnqueue(String path, Map<String, String> params, OkHttpUtil.NetCallBack netCallBack) {
        OkHttpUtil.deleteJsonEnqueue(path, params, netCallBack, "OkHttpCall_" + this.hashCode());
    }

    //蓝牙回调handler处理
    @SuppressLint("HandlerLeak")
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Code 1 (download started) hides both buttons so the user cannot cancel or
                    // restart mid-download.
                    beginUpdate.setVisibility(View.GONE);
                    cancelUpdate.setVisibility(View.GONE);
                    tvUpdateHint.setText("下载固件文件中...");
                    break;
                case 2:
                    tvUpdateHint.setText("固件升级中...");
                    break;
                case 3:
                    tvUpdateHint.setText("固件升级失败，请关闭重新连接设备");
                    tvUpdateTitle.setText("升级失败");
                    // Codes 3 to 6 reuse the OK button to close the dialog, replacing the
                    // start-upgrade listener set in chooseUpdateMethod.
                    beginUpdate.setVisibility(View.VISIBLE);
                    beginUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            versionDialog.dismiss();
                        }
                    });
                    break;
                case 4:
                    tvUpdateHint.setText("固件升级成功，点击确认返回主页");
                    tvUpdateTitle.setText("升级成功");
                    beginUpdate.setVisibility(View.VISIBLE);
                    beginUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            versionDialog.dismiss();
                        }
                    });
                    break;
                case 5:
                    tvUpdateHint.setText("固件下载失败，请联系管理员");
                    tvUpdateTitle.setText("升级失败");
                    beginUpdate.setVisibility(View.VISIBLE);
                    beginUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            versionDialog.dismiss();
                        }
                    });
                    break;
                case 6:
                    tvUpdateHint.setText("文件校验失败，请重试");
                    tvUpdateTitle.setText("升级失败");
                    beginUpdate.setVisibility(View.VISIBLE);
                    beginUpdate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            versionDialog.dismiss();
                            // Only the MD5 mismatch (code 6) also disconnects the seal and sends
                            // the user back to LoginActivity, finishing this screen.
                            BluetoothLeService.disconnect();
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    break;
            }
        }
    };


    //固件升级当前包号
    protected int packageNo;

    /**
     * 接收蓝牙传过来的数据
     */
    protected BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (!isVisible)
                return;
            // A hardware connection sets the global flag and asks the device for its version. The
            // reply comes back as ACTION_DATA_AVAILABLE and lands in the isCheckVersion branch.
            if ("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED".equals(action)) { //可以进行初始化操作+固件升级或同步时间
                GlobalData.isConnect = true;
                checkVersion();
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {//接收固件升级过程的结果通知和检测到的蓝牙数据
                byte[] bluetoothData = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                if (ParseBluetoothData.isCheckVersion(bluetoothData)) {
                    LogUtil.d("Bluetooth Firm Update Visible:" + isVisible);
                    if (isVisible) {
                        VersionStateData versionStateData = ParseBluetoothData.parseVersion(bluetoothData);
                        if (versionStateData != null) {
                            String firmwareVersion = versionStateData.getFirmwareVersion();
                            initialStatus = versionStateData.getInitialStatus();
                            // The "02" prefix selects the V2 flow. This decides which ControlUtil
                            // mode checkFirmWareUpdate builds and which time-sync and key path
                            // follows.
                            GlobalData.versionV2 = firmwareVersion.startsWith("02");//"02"代表版本2
                            GlobalData.selfCheckStatus = "0";//默认自检状态为0
                            checkFirmWareUpdate(firmwareVersion);
                        }
                    }
                } else if (ParseBluetoothData.updateVersion(bluetoothData) == 0) {
                    packageNo = controlUtil.updateVersion2();//发送版本升级命令
                } else if (ParseBluetoothData.updateVersion(bluetoothData) == 1) {
                    updateHandler.sendEmptyMessage(3);
                } else if (ParseBluetoothData.updateVersion2(bluetoothData, packageNo)) {
                    if (wakeLock != null && !wakeLock.isHeld()) {
                        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);//启动持续唤醒程序的设备锁，防止手机熄屏
                    }
                    packageNo = controlUtil.updateVersion3();
                    LogUtil.e("Update Firmware:" + controlUtil.sumDataBlock + "<-" + packageNo);
                    if (controlUtil.sumDataBlock == packageNo) {
                        updateHandler.sendEmptyMessage(4);//数据传送完成
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    }
                } else if (ParseBluetoothData.updateVersion3(bluetoothData)) {
                    if (wakeLock != null && wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    //升级中第二阶段失败可以重试
                } else if (ParseBluetoothData.updateVersion2Fail(bluetoothData)) {
                    controlUtil.retrainUpdate();//重发当前包数据
                    //升级中第三阶段才是标志升级失败的时候
                } else if (ParseBluetoothData.updateVersion3Fail(bluetoothData)) {
                    updateHandler.sendEmptyMessage(3);
                } else if (ParseBluetoothData.isSycTime(bluetoothData)) {
                    if (ParseBluetoothData.parseSyncTime(bluetoothData)) {
                        GlobalData.selfCheckStatus = "0";//重置自检状态
                        if (GlobalData.versionV2)
                            feedbackToServerAndChooseUpdateMethod();//反馈服务器
                        else {
                            chooseUpdateMethod();
                        }
                    } else {
                        LogUtil.e("sync tim failed");
                        BluetoothLeService.disconnect();//同步时间失败
                    }
                } else if (!(BaseActivity.this instanceof BluetoothListActivity) && ParseBluetoothData.isInit(bluetoothData)) {
                    int errorCode = ParseBluetoothData.parseInit(bluetoothData);
                    if (errorCode == 0)
                        syncTimeV1();
                    else if (errorCode == 1)
                        feedbackToServerAndFetchFourKey();//反馈服务器并获取4个密钥
                    else if (errorCode == 2)
                        feedbackToServerAndSyncTime();
                    else
                        ShowToast.shortTime("重置key失败");
                }
            } else if ("com.seal.le.ACTION_DEVICE_UPLEVEL_FAILED".equals(action)) {//升级当中的错误处理
                // An upgrade failure reported by the service shows the same failure state as code
                // 3.
                updateHandler.sendEmptyMessage(3);
            }
        }
    };

    //升级固件有关
    private TextView tvUpdateHint, beginUpdate, cancelUpdate;
    private TextView tvUpdateTitle;
    private BaseDialog versionDialog;
    /**
     * Set by the newVersion response. chooseUpdateMethod switches on hasNewVersion, and a switch
     * on a null String throws NullPointerException, so it must run only after that response
     * arrives.
     */
    private String hasNewVersion, url;

    /**
     * When the link is down, this rescans for macAddress instead of sending a command. Once
     * connected, the device's answer arrives through updateReceiver.
     */
    public void checkVersion() {
        if (!GlobalData.isConnect) {//蓝牙断开,重新连接
            blueToothScanUtil.setMacAddress(macAddress);
            blueToothScanUtil.startSearchBlueDevice();
        } else
            controlUtil.checkVersion();//检测版本,获取当前章状态通过回调
    }

    /**
     * The dialog is not cancellable, so only its buttons or handler codes close it. The receiver
     * is registered last, after the dialog views it updates exist.
     */
    private void dealWithUpdate() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (powerManager != null) {
            // A partial wake lock keeps the CPU running with the screen off. It is acquired and
            // released only in updateReceiver during packet transfer.
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakelock");
        }
        versionDialog = new BaseDialog(this);
        versionDialog.setContentView(View.inflate(mContext, R.layout.dialog_alert, null));
        versionDialog.setCancelable(false);

        beginUpdate = versionDialog.findViewById(R.id.tv_select_dialog_ok);
        cancelUpdate = versionDialog.findViewById(R.id.tv_select_dialog_cancel);
        tvUpdateHint = versionDialog.findViewById(R.id.tv_select_dialog_msg);
        tvUpdateTitle = versionDialog.findViewById(R.id.tv_edit_dialog_title);
        tvUpdateTitle.setText("固件升级");
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.seal.le.ACTION_DEVICE_UPLEVEL_FAILED");
        registerReceiver(updateReceiver, intentFilter);
    }

    /**
     * 1.检测固件有没有升级
     */
    public void checkFirmWareUpdate(final String firmwareVersion) {
        controlUtil = new ControlUtil(GlobalData.versionV2);
        LogUtil.d("Bluetooth Firm Update Check");
        Map<String, String> map = new HashMap<>();
        map.put("flag", "0");
        map.put("firmwareVersion", firmwareVersion);
        map.put("equipSn", sn);
        postJsonEnqueue("/api/v1/equip/embedAndFirmware/newVersion", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    String newVersion = jsonObject.optString("firmwareVersion");
                    // The dialog text is prepared here but shown only when chooseUpdateMethod
                    // takes case "1".
                    tvUpdateTitle.setText("固件升级");
                    tvUpdateHint.setText(String.format(Locale.CHINA,
                            "检测到新固件，为保证设备正常使用，需立即升级，点击确定开始升级\n旧版本:%s\n新版本:%s",
                            firmwareVersion, newVersion));
                    hasNewVersion = jsonObject.optString("firmhasNewVersion");
                    url = jsonObject.optString("firmdownloadUrl");//下载地址
                    md5CodeFromServer = jsonObject.optString("fileMD5");
                    // BluetoothListActivity skips key handling: V2 asks the device for its SN and
                    // V1 syncs time.
                    if (BaseActivity.this instanceof BluetoothListActivity) {
                        if (GlobalData.versionV2)
                            controlUtil.getSN();
                        else
                            syncTimeV1();
                    } else {
                        // For V2, resetRepairKey "1" with equipType "0" cannot be recovered over
                        // Bluetooth, so the user is told to use another tool and the link drops
                        // when they confirm. Other repair cases, and resetKey "1", re-initialise
                        // keys, and everything else goes to V2 time sync.
                        if (GlobalData.versionV2) {
                            String resetRepairKey = jsonObject.optString("resetRepairKey");
                            String resetKey = jsonObject.optString("resetKey");
                            final String equipType = jsonObject.optString("equipType");
                            if (TextUtils.equals("1", resetRepairKey)) {//需要恢复
                                if (TextUtils.equals("0", equipType)) {
                                    ShowDialog.showConfirmDialog(mContext, "恢复工作模式", "检测到固件当前处于维修模式\n" +
                                            "但设备无法通过蓝牙恢复\n请使用章盾进行恢复", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            BluetoothLeService.disconnect();
                                        }
                                    });
                                } else {
                                    fetchMKeyForInit();
                                }
                            } else if (TextUtils.equals("1", resetKey)) {//需要重置key重新初始化
                                fetchMKeyForInit();
                            } else
                                syncTimeV2();//同步v2时间
                        } else
                            syncTimeV1();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                // A failed version lookup disconnects the seal.
                ShowToast.shortTime(msg);
                BluetoothLeService.disconnect();
            }
        });
    }



    /**
     * If the server time cannot be fetched, the phone's local time is sent instead. Both paths use
     * a fresh V1 ControlUtil, and the device's reply is handled by the isSycTime branch.
     */
    public void syncTimeV1() {
        getEnqueue("/api/v1/public/sysDatetime", new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObjec = new JSONObject(response);
                    String sysTime = jsonObjec.getString("sysDatime");
                    new ControlUtil(false).sysServerTime(sysTime);//获取服务器时间后同步时间
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                ShowToast.shortTime("获取服务器时间失败");
                new ControlUtil(false).sycTime();//失败同步本地时间
            }
        });
    }

    /**
     * Clears all four keys first, so the verifyMkey posts that follow send only keys fetched in
     * this round. init1 sends the M pair, and the device's reply goes to the isInit branch.
     */
    protected void fetchMKeyForInit() {
        firstMKey = "";
        secondMKey = "";
        firstWKey = "";
        secondWKey = "";
        HashMap<String, String> params = new HashMap<>();
        params.put("equipActualSn", sn);
        postJsonEnqueue("/api/v1/public/equip/secretKeyManage/acquireMkey", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    firstMKey = jsonObject.getString("firstMkey");
                    secondMKey = jsonObject.getString("secondMkey");
                    String secondKey;
                    if (TextUtils.equals("02", initialStatus))
                        secondKey = secondMKey;
                    else
                        secondKey = secondMKey;
                    new ControlUtil().init1(firstMKey, secondKey, sn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                ShowToast.shortTime(msg);
            }
        });
    }

    /**
     * Posts the current keys for verification. The W pair is still empty if only acquireMkey ran
     * since fetchMKeyForInit cleared them. Success moves on to fetching the full key set.
     */
    protected void feedbackToServerAndFetchFourKey() {
        HashMap<String, String> params = new HashMap<>();
        params.put("equipActualSn", sn);
        params.put("firstMKey", firstMKey);
        params.put("secondMKey", secondMKey);
        params.put("firstWKey", firstWKey);
        params.put("secondWKey", secondWKey);
        postJsonEnqueue("/api/v1/public/equip/secretKeyManage/verifyMkey", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                fetchFourKeyForInit();
            }

            @Override
            public void onFailed(String msg) {
                ShowToast.shortTime(msg);
            }
        });
    }

    /**
     * init2 writes all four keys to the device. Its reply comes back to the isInit branch, where
     * code 2 leads on to feedbackToServerAndSyncTime.
     */
    protected void fetchFourKeyForInit() {
        getEnqueue(String.format(Locale.CHINA, "/api/v1/acquireKey/%s", sn), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    firstMKey = jsonObject.getString("firstMKey");
                    secondMKey = jsonObject.getString("secondMKey");
                    firstWKey = jsonObject.getString("firstWKey");
                    secondWKey = jsonObject.getString("secondWKey");
                    new ControlUtil().init2(firstMKey, secondMKey, firstWKey, secondWKey, sn);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                ShowToast.shortTime(msg);
            }
        });
    }

    /**
     * Same verification as feedbackToServerAndFetchFourKey, but success continues with V2 time
     * sync.
     */
    protected void feedbackToServerAndSyncTime() {
        HashMap<String, String> params = new HashMap<>();
        params.put("equipActualSn", sn);
        params.put("firstMKey", firstMKey);
        params.put("secondMKey", secondMKey);
        params.put("firstWKey", firstWKey);
        params.put("secondWKey", secondWKey);
        postJsonEnqueue("/api/v1/public/equip/secretKeyManage/verifyMkey", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                syncTimeV2();
            }

            @Override
            public void onFailed(String msg) {
                ShowToast.shortTime(msg);
            }
        });
    }

    /**
     * Stores the work-key pair and the server timestamp and passes them to connect. Unlike
     * syncTimeV1, failure has no local-time fallback and disconnects instead.
     */
    public void syncTimeV2() {
        getEnqueue(String.format(Locale.CHINA, "/api/v1/workKey/%s", sn), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                try {
                    JSONObject jsonObjec = new JSONObject(response);
                    firstWKey = jsonObjec.getString("firstWKey");
                    secondWKey = jsonObjec.getString("secondWKey");
                    String serverTime = jsonObjec.getString("timeStamp");//服务器时间戳
                    new ControlUtil().connect(firstWKey, secondWKey, sn, serverTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String msg) {
                ShowToast.shortTime("获取服务器时间失败");
                BluetoothLeService.disconnect();
            }
        });
    }

    /**
     * Reached only from a successful V2 time sync. It posts just the W pair, and success continues
     * to the upgrade decision.
     */
    private void feedbackToServerAndChooseUpdateMethod() {
        HashMap<String, String> params = new HashMap<>();
        params.put("equipActualSn", sn);
        params.put("firstWKey", firstWKey);
        params.put("secondWKey", secondWKey);
        postJsonEnqueue("/api/v1/public/equip/secretKeyManage/verifyMkey", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
                chooseUpdateMethod();
            }

            @Override
            public void onFailed(String msg) {
                ShowToast.shortTime(msg);
            }
        });
    }

    //恢复模式下应向服务器反馈
    private void feedbackToServerForRepair() {
        getEnqueue(String.format(Locale.CHINA, "/api/v1/affirmResetRepairStatus/%s", sn), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String response) {
            }

            @Override
            public void onFailed(String msg) {

            }
        });
    }

    /**
     * Case "1" offers an in-app upgrade, and case "2" means a newer version exists that cannot be
     * loaded over Bluetooth. Any other value means no upgrade: V2 broadcasts services-discovered
     * so normal connection handling continues, while V1 is rejected and disconnected.
     */
    private void chooseUpdateMethod() {
        switch (hasNewVersion) {
            case "1":
                versionDialog.show();
                // 开始升级
                beginUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Download and hashing run off the main thread, where network access would
                        // throw NetworkOnMainThreadException, and report back only through
                        // updateHandler.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                File file = updateFirmware(url);//下载最新固件程序
                                // A null file means updateFirmware has already posted code 5 and
                                // disconnected.
                                if (file != null) {//下载成功
                                    //比对md5是否一致
                                    LogUtil.d("------------------server MD5 " + md5CodeFromServer);
                                    // TextUtils.equals is case-sensitive, so the server's hash
                                    // must use the same letter case as FileMD5Util's output.
                                    if (TextUtils.equals(md5CodeFromServer, FileMD5Util.getFileMD5(file))) {
                                        LogUtil.d("------------------local MD5 " + FileMD5Util.getFileMD5(file));
                                        updateHandler.sendEmptyMessage(2);
                                        // Starts the upload from the worker thread. Later steps
                                        // are driven by the device's replies in updateReceiver.
                                        controlUtil.updateVersion(file);//信息校验通过开始升级
                                    } else {
                                        LogUtil.d("------------------local MD5 " + FileMD5Util.getFileMD5(file));
                                        updateHandler.sendEmptyMessage(6);
                                    }
                                }

                            }
                        }).start();
                    }
                });
                // 取消升级
                cancelUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Declining the upgrade also drops the connection.
                        versionDialog.dismiss();
                        BluetoothLeService.disconnect();
                    }
                });
                break;
            case "2":
                ShowDialog.showConfirmDialog(mContext, "固件升级", "检测到固件有新版本\n" +
                        "但设备无法通过蓝牙升级\n请使用章盾进行升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        BluetoothLeService.disconnect();
                    }
                });
                break;
            default:
                if (GlobalData.versionV2)
                    sendBroadcast(new Intent("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED"));
                else {
                    ShowToast.shortTime("新版本不支持该固件,请联系管理员发布新固件");
                    BluetoothLeService.disconnect();
                }
                break;
        }
    }

    /**
     * Called on a worker thread. Returns the file only when the bytes read equal Content-Length: a
     * header of 20480 with 20480 bytes read returns the file, while a missing header (-1) or a
     * short read posts code 5, disconnects and returns null.
     */
    private File updateFirmware(String urlStr) {
        updateHandler.sendEmptyMessage(1);
        URL url;
        InputStream is = null;
        FileOutputStream fos = null;
        HttpURLConnection conn = null;
        final File firmwareFile;//下载文件
        try {
            String BASE_URL = TextUtils.equals("publicCloud", "privateCloud") ? UrlConstants.ROOTURL : "";
            String fullUrl = BASE_URL + urlStr;
            url = new URL(fullUrl);//下载路径
            // HTTPS connections get OkHttpUtil's socket factory; plain URLs use a normal
            // connection.
            if (!fullUrl.startsWith("https"))
                conn = (HttpURLConnection) url.openConnection();
            else {
                // 加载CA证书
                conn = (HttpsURLConnection) url.openConnection();
                ((HttpsURLConnection) conn).setSSLSocketFactory(OkHttpUtil.createSSLSocketFactory());
            }
            // Allows 10 s to connect and 20 s for each read.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.connect();//连接
            // 判断文件夹是否存在
            firmwareFile = new File(FileUtil.createDirFile(mContext, DOWNLOAD_FIRM_PATH), "seal_firm");//创建文件
            // Removes the previous download so only this transfer is written to the fixed file
            // name.
            if (firmwareFile.exists()) {//存在则删除
                LogUtil.d("已存在固件删除:" + firmwareFile.delete());
            }
            fos = new FileOutputStream(firmwareFile);
            is = conn.getInputStream();
            int fileLength = conn.getContentLength();
            // Copies in 1 KB chunks while counting bytes for the completeness check.
            byte[] buff = new byte[1024];//每次读取1K
            int length;
            int readSum = 0;//总读数
            while ((length = is.read(buff)) != -1) {
                readSum += length;
                fos.write(buff, 0, length);
            }
            LogUtil.d("固件下载长度:" + readSum + ":" + fileLength);
            if (readSum == fileLength) {//文件完整的下载了下来
                return firmwareFile;
            } else {
                // A truncated download is treated like a network failure.
                updateHandler.sendEmptyMessage(5);
                BluetoothLeService.disconnect();
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            updateHandler.sendEmptyMessage(5);
            BluetoothLeService.disconnect();
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
