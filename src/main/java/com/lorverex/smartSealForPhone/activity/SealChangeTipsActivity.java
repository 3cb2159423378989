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
import com.lorverex.smartSealForPhone.utils.BlueToothScanUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ParseBluetoothData;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 换章提示界面:显示换章步骤,连接设备(握手在BaseActivity中进行),握手完成后点击开始换章,
 * 设备返回换章结果后上报服务器
 */
public class SealChangeTipsActivity extends TitleBarActivity implements BlueToothScanUtil.StopSearchListener {

    private static final int OPEN_BLUE_DIALOG = 1000;
    private String applyId;
    private TextView tvState, tvStart;
    private boolean isChanging;//已发送换章指令,等待设备返回

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//握手完成
                mProcessDialog.dismiss();
                GlobalData.isConnect = true;
                showConnectState(true);
            } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mProcessDialog.dismiss();
                if (isChanging) {
                    isChanging = false;
                    ShowToast.shortTime("蓝牙已断开，请重新连接后换章");
                }
                showConnectState(false);
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                if (!isChanging || data == null || data.length < 5 || data[3] != 0x0c)
                    return;
                isChanging = false;
                if (ParseBluetoothData.isChangeStamp(data))
                    uploadChangeResult(true, data.length >= 9 ? ParseBluetoothData.stampCode(data) : null);
                else
                    uploadChangeResult(false, null);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_change_tips);
        setTitleBarText("换章");
        applyId = getIntent().getStringExtra("applyId");
        //握手使用的蓝牙地址和设备编号,来自登录信息
        LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        LoginBean.EquipRegisterInfo equipInfo = loginBean.getEquipRegisterInfo();
        macAddress = equipInfo.getBlueToothMac();
        sn = SPUtil.getString("coreSn");
        if (TextUtils.isEmpty(sn))
            sn = TextUtils.isEmpty(equipInfo.getEmbededSn()) ? equipInfo.getSn() : equipInfo.getEmbededSn();

        tvState = (TextView) findViewById(R.id.tv_seal_change_tips_state);
        tvStart = (TextView) findViewById(R.id.tv_seal_change_tips_start);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToChange();
            }
        });

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerReceiver(bluetoothReceiver, intentFilter);

        showConnectState(GlobalData.isConnect);
        if (!GlobalData.isConnect)
            connectDevice();
    }

    private void connectDevice() {
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
            return;
        }
        mProcessDialog.setTitle("正在连接设备").showNormal();
        blueToothScanUtil.setMacAddress(macAddress);
        blueToothScanUtil.startSearchBlueDevice();
        blueToothScanUtil.setStopSearchListener(this);
    }

    /**
     * 点击开始换章,未连接时先连接设备
     */
    private void clickToChange() {
        if (!GlobalData.isConnect) {
            connectDevice();
            return;
        }
        isChanging = true;
        tvStart.setEnabled(false);
        mProcessDialog.setTitle("正在换章").showNormal();
        controlUtil.changeStamp();
    }

    /**
     * 上报换章结果
     *
     * @param success   设备是否换章成功
     * @param stampCode 设备返回的印章编码,失败时为空
     */
    private void uploadChangeResult(final boolean success, String stampCode) {
        mProcessDialog.setTitle("正在上传换章结果").showNormal();
        Map<String, String> params = new HashMap<>();
        params.put("replaceSealApplyId", applyId);
        params.put("result", success ? "1" : "0");
        params.put("stampCode", stampCode);
        postJsonEnqueue(UrlConstants.SEAL_CHANGE_RESULT, params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(success ? "换章成功" : "换章失败");
                finish();
            }

            @Override
            public void onFailed(String reason) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(reason);
                finish();
            }
        });
    }

    private void showConnectState(boolean connected) {
        tvState.setText(connected ? "设备已连接" : "设备未连接");
        tvState.setTextColor(ContextCompat.getColor(mContext,
                connected ? R.color.device_connected : R.color.device_disconnected));
        tvStart.setEnabled(!isChanging);
        tvStart.setText(connected ? "开始换章" : "连接设备");
    }

    @Override
    public void onStopped(boolean notFound) {
        if (isDestroy)
            return;
        if (notFound) {
            mProcessDialog.dismiss();
            ShowToast.shortTime("连接设备失败");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_BLUE_DIALOG && resultCode == RESULT_OK)
            connectDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(bluetoothReceiver);
        blueToothScanUtil.stopSearch(false);
    }
}
