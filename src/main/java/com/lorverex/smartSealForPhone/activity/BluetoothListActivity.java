package com.lorverex.smartSealForPhone.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;
import com.lorverex.smartSealForPhone.utils.BlueToothScanUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ParseBluetoothData;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备绑定界面:设备状态为-1时登录后进入。
 * 扫描并连接登录信息中的蓝牙设备,握手在BaseActivity中进行(V2读取设备序列号,V1同步时间后提示不支持),
 * 读到序列号后上传蓝牙地址和序列号,成功后进入主界面
 */
public class BluetoothListActivity extends TitleBarActivity implements BlueToothScanUtil.StopSearchListener {

    private static final int OPEN_BLUE_DIALOG = 1000;
    private LoginBean loginBean;
    private TextView tvState, tvRetry;
    private boolean isUploading;//正在上传,防止重复上传

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED".equals(action)) {
                showState("已连接，正在读取设备信息", R.color.device_connected);
            } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                if (isUploading)
                    return;
                mProcessDialog.dismiss();
                showState("连接已断开，请重新连接", R.color.device_disconnected);
                tvRetry.setEnabled(true);
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                if (data != null && data.length >= 20 && ParseBluetoothData.isGetSN(data) && !isUploading) {
                    byte[] snBytes = new byte[15];
                    System.arraycopy(data, 5, snBytes, 0, 15);
                    uploadMacAddress(ParseBluetoothData.bytesToSn(snBytes));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        setTitleBarText("绑定设备");
        loginBean = getIntent().getParcelableExtra("loginbean");
        if (loginBean == null)
            loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        LoginBean.EquipRegisterInfo equipInfo = loginBean.getEquipRegisterInfo();
        //握手使用的蓝牙地址和设备编号
        macAddress = equipInfo.getBlueToothMac();
        sn = SPUtil.getString("coreSn");
        if (TextUtils.isEmpty(sn))
            sn = TextUtils.isEmpty(equipInfo.getEmbededSn()) ? equipInfo.getSn() : equipInfo.getEmbededSn();

        ((TextView) findViewById(R.id.tv_bluetooth_list_name)).setText(TextUtils.isEmpty(equipInfo.getSealName()) ?
                "印章设备" : equipInfo.getSealName());
        ((TextView) findViewById(R.id.tv_bluetooth_list_mac)).setText(macAddress);
        tvState = (TextView) findViewById(R.id.tv_bluetooth_list_state);
        tvRetry = (TextView) findViewById(R.id.tv_bluetooth_list_retry);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerReceiver(bluetoothReceiver, intentFilter);

        connectDevice();
    }

    /**
     * 连接设备,已连接时直接重新握手
     */
    private void connectDevice() {
        if (TextUtils.isEmpty(macAddress)) {
            showState("设备蓝牙地址为空，请联系管理员", R.color.device_disconnected);
            return;
        }
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
            return;
        }
        tvRetry.setEnabled(false);
        mProcessDialog.setTitle("正在连接设备").showNormal();
        if (GlobalData.isConnect) {
            showState("已连接，正在读取设备信息", R.color.device_connected);
            controlUtil.checkVersion();
        } else {
            showState("正在搜索设备", R.color.device_disconnected);
            blueToothScanUtil.setMacAddress(macAddress);
            blueToothScanUtil.startSearchBlueDevice();
            blueToothScanUtil.setStopSearchListener(this);
        }
    }

    /**
     * 上传设备的蓝牙地址和序列号,完成绑定后进入主界面
     *
     * @param equipSn 设备返回的序列号
     */
    private void uploadMacAddress(final String equipSn) {
        isUploading = true;
        mProcessDialog.setTitle("正在绑定设备").showNormal();
        Map<String, String> params = new HashMap<>();
        params.put("equipSn", equipSn);
        params.put("blueToothMac", macAddress);
        postJsonEnqueue(UrlConstants.UPLOAD_MAC_ADDRESS, params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("设备绑定成功");
                SPUtil.setString("coreSn", equipSn);
                //断开本次连接,由主界面重新连接并完成握手(同步时间)
                BluetoothLeService.disconnect();
                Intent intent = new Intent(mContext, MainTabsActivity.class);
                intent.putExtra("fromLogin", true);
                intent.putExtra("loginbean", loginBean);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String reason) {
                isUploading = false;
                mProcessDialog.dismiss();
                ShowToast.shortTime(reason);
                showState("设备绑定失败，请重试", R.color.device_disconnected);
                tvRetry.setEnabled(true);
            }
        });
    }

    private void showState(String text, int color) {
        tvState.setText(text);
        tvState.setTextColor(ContextCompat.getColor(mContext, color));
    }

    @Override
    public void onStopped(boolean notFound) {
        if (isDestroy)
            return;
        if (notFound) {
            mProcessDialog.dismiss();
            ShowToast.shortTime("连接设备失败");
            showState("未找到设备，请打开设备后重试", R.color.device_disconnected);
            tvRetry.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_BLUE_DIALOG) {
            if (resultCode == RESULT_OK)
                connectDevice();
            else
                ShowToast.shortTime("请打开蓝牙后连接设备");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        blueToothScanUtil.stopSearch(false);
    }
}
