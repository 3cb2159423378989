/*
 * Runs a seal change on a Bluetooth device and reports the outcome to the server. The
 * DeviceConnector's onBluetooth callback keeps the shared GlobalData.isConnect flag current and
 * watches for the device's change-stamp reply. The start button either connects or, once
 * connected, sends the change command through controlUtil. isChanging links the two: it is set
 * when the command goes out and cleared by a disconnect or by the first matching reply, which then
 * calls uploadChangeResult. Both upload callbacks close the screen. onActivityResult and onDestroy
 * are forwarded to the connector.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.ControlUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ParseBluetoothData;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 换章提示界面:显示换章步骤,连接设备(握手在BaseActivity中进行),握手完成后点击开始换章,
 * 设备返回换章结果后上报服务器
 */
public class SealChangeTipsActivity extends TitleBarActivity {

    /**
     * Taken from the "applyId" extra and sent as replaceSealApplyId in the result upload.
     */
    private String applyId;
    private TextView tvState, tvStart;
    /**
     * Replies carrying the change command byte are ignored unless this is true. The flag also
     * keeps the start button disabled in showConnectState.
     */
    private boolean isChanging;//已发送换章指令,等待设备返回
    private DeviceConnector connector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_change_tips);
        setTitleBarText("换章");
        applyId = getIntent().getStringExtra("applyId");
        connector = new DeviceConnector(this, mProcessDialog) {
            @Override
            protected void onBluetooth(String action, byte[] data) {
                if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//握手完成
                    // This global flag is also read in onCreate and clickToChange to decide
                    // between connecting and changing.
                    GlobalData.isConnect = true;
                    showConnectState(true);
                } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    // The progress dialog is closed. A pending change is dropped with a toast and
                    // nothing is uploaded for it.
                    mProcessDialog.dismiss();
                    if (isChanging) {
                        isChanging = false;
                        ShowToast.shortTime("蓝牙已断开，请重新连接后换章");
                    }
                    showConnectState(false);
                } else if (isChanging && data != null && data.length >= 5 && data[3] == ControlUtil.CMD_CHANGE_STAMP) {
                    // Cleared before uploading, so a repeated reply cannot start a second upload.
                    isChanging = false;
                    if (ParseBluetoothData.isChangeStamp(data))
                        uploadChangeResult(true, data.length >= 9 ? ParseBluetoothData.stampCode(data) : null);
                    else
                        uploadChangeResult(false, null);
                }
            }
        };

        tvState = findViewById(R.id.tv_seal_change_tips_state);
        tvStart = findViewById(R.id.tv_seal_change_tips_start);
        tvStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToChange();
            }
        });

        // The label and colour show the current global state. A connection is started
        // automatically only when none exists.
        showConnectState(GlobalData.isConnect);
        if (!GlobalData.isConnect)
            connector.connect();
    }

    /**
     * 点击开始换章,未连接时先连接设备
     */
    private void clickToChange() {
        // While disconnected, the button's "连接设备" label applies, so a tap only connects.
        if (!GlobalData.isConnect) {
            connector.connect();
            return;
        }
        isChanging = true;
        // Disabled until a result arrives. After a disconnect, showConnectState re-enables it
        // because isChanging is cleared first.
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
        // "1" means the device reported success and "0" means failure. stampCode is null on
        // failure or when the frame was too short.
        params.put("result", success ? "1" : "0");
        params.put("stampCode", stampCode);
        postJsonEnqueue(UrlConstants.SEAL_CHANGE_RESULT, params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(success ? "换章成功" : "换章失败");
                // After a successful upload the screen closes. The toast reflects the device
                // result, not the upload.
                finish();
            }

            @Override
            public void onFailed(String reason) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(reason);
                // A failed upload also closes the screen after showing the server's reason.
                finish();
            }
        });
    }

    private void showConnectState(boolean connected) {
        tvState.setText(connected ? "设备已连接" : "设备未连接");
        tvState.setTextColor(ContextCompat.getColor(mContext,
                connected ? R.color.device_connected : R.color.grey1));
        // Depends only on isChanging, so while a command is outstanding the button stays disabled
        // in either connection state.
        tvStart.setEnabled(!isChanging);
        tvStart.setText(connected ? "开始换章" : "连接设备");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request and result codes are passed on; the data Intent is not.
        connector.onActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The connector is torn down after the base class's own teardown.
        connector.destroy();
    }
}
