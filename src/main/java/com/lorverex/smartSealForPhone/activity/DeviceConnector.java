/*
 * Abstract receiver shared by the screens that connect to the logged-in device. The constructor
 * copies the MAC from the saved login JSON and the saved coreSn into the host activity. It also
 * becomes the scan's stop listener and registers for four GATT broadcasts. connect either asks the
 * user to turn on Bluetooth, with the answer routed back through onActivityResult, or shows a
 * dialog and scans for the MAC. Each broadcast may close the dialog and is then passed to
 * onBluetooth. destroy must be called once when the host is destroyed, because the receiver is
 * registered in the constructor.
 */
package com.lorverex.smartSealForPhone.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.utils.BlueToothScanUtil;
import com.lorverex.smartSealForPhone.utils.ParseBluetoothData;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.view.ProcessDialog;
import com.google.gson.Gson;

/**
 * 连接登录信息中的设备,绑定、换章提示和设备管理界面共用:把登录信息中的蓝牙地址和序列号交给宿主BaseActivity
 * 握手,蓝牙未打开时请求打开,扫描连接时显示"正在连接设备",没找到设备时提示,
 * 握手完成或转入固件升级时关闭。蓝牙广播交给onBluetooth
 */
public abstract class DeviceConnector extends BroadcastReceiver implements BlueToothScanUtil.StopSearchListener {

    /**
     * Request code for the Bluetooth-enable prompt. onActivityResult ignores any other code.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    private final BaseActivity activity;
    private final ProcessDialog processDialog;
    private final BlueToothScanUtil blueToothScanUtil;

    public DeviceConnector(BaseActivity activity, ProcessDialog processDialog) {
        this.activity = activity;
        this.processDialog = processDialog;
        // This requires a saved login_json with equipment info. The MAC comes from there, not from
        // the host's intent.
        activity.macAddress = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class)
                .getEquipRegisterInfo().getBlueToothMac();
        activity.sn = SPUtil.getString("coreSn");
        blueToothScanUtil = new BlueToothScanUtil(activity);
        blueToothScanUtil.setStopSearchListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        // Registering in the constructor means each instance stays registered until destroy runs.
        activity.registerReceiver(this, intentFilter);
    }

    /**
     * 扫描并连接设备,已连接时重新握手
     *
     * @return false 表示蓝牙未打开,已请求打开,结果交给onActivityResult
     */
    public boolean connect() {
        // When Bluetooth is off, no dialog is shown and no scan starts. The method just asks for
        // Bluetooth and returns false.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
            return false;
        }
        processDialog.setTitle("正在连接设备").showNormal();
        // The MAC is set on every connect, so a change to the host's macAddress is used on the
        // next attempt.
        blueToothScanUtil.setMacAddress(activity.macAddress);
        blueToothScanUtil.startSearchBlueDevice();
        return true;
    }

    public void onActivityResult(int requestCode, int resultCode) {
        if (requestCode != OPEN_BLUE_DIALOG)
            return;
        // If the user allows it, connect runs again. A refusal only shows a toast, and a later
        // connect asks again.
        if (resultCode == Activity.RESULT_OK)
            connect();
        else
            ShowToast.shortTime("请打开蓝牙后连接设备");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Because && binds tighter than ||, the dialog closes on services-discovered, or on any
        // non-null data for which updateVersion is not 2.
        String action = intent.getAction();
        byte[] data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
        //握手完成,或设备应答开始升级固件
        if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)
                || data != null && ParseBluetoothData.updateVersion(data) != 2)
            processDialog.dismiss();
        // The dismissal happens before the callback, so a dialog that onBluetooth opens for the
        // same broadcast is not closed right after.
        onBluetooth(action, data);
    }

    /**
     * @param data ACTION_DATA_AVAILABLE 时为设备数据
     */
    protected abstract void onBluetooth(String action, byte[] data);

    @Override
    public void onStopped(boolean notFound) {
        // A scan that stops with notFound false does nothing here.
        if (notFound) {
            processDialog.dismiss();
            ShowToast.shortTime("连接设备失败");
            onNotFound();
        }
    }

    /**
     * Empty by default. Subclasses override it to update their own UI after the dialog has closed
     * and the toast has shown.
     */
    protected void onNotFound() {
    }

    /**
     * 界面销毁时调用,之后不再回调
     */
    public void destroy() {
        activity.unregisterReceiver(this);
        // The listener is cleared before the scan is stopped, so stopping cannot reach onStopped.
        blueToothScanUtil.setStopSearchListener(null);
        blueToothScanUtil.stopSearch(false);
    }
}
