/*
 * Device-binding screen. It builds a DeviceConnector that fills this activity's macAddress and sn
 * and passes Bluetooth broadcasts to onBluetooth. It then connects right away, and again on each
 * tap of retry. When a data packet is a serial-number reply, the 15 serial bytes are uploaded
 * together with the MAC. On success the serial is stored as coreSn, the link is dropped, and
 * MainTabsActivity opens. isUploading keeps a second upload from starting and keeps a disconnect
 * during upload from resetting the screen.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ParseBluetoothData;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备绑定界面:设备状态为-1时登录后进入。
 * 扫描并连接登录信息中的蓝牙设备,握手在BaseActivity中进行(V2读取设备序列号,V1同步时间后提示不支持),
 * 读到序列号后上传蓝牙地址和序列号,成功后进入主界面
 */
public class BluetoothListActivity extends TitleBarActivity {

    private LoginBean loginBean;
    private TextView tvState, tvRetry;
    /**
     * Set when an upload starts and cleared only when it fails. After success it stays true
     * because the activity finishes.
     */
    private boolean isUploading;//正在上传,防止重复上传
    private DeviceConnector connector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_list);
        setTitleBarText("绑定设备");
        // This screen needs the loginbean extra with equipment info, since its seal name is read
        // without a null check.
        loginBean = getIntent().getParcelableExtra("loginbean");
        LoginBean.EquipRegisterInfo equipInfo = loginBean.getEquipRegisterInfo();
        // Created before the MAC label is filled, because the constructor assigns macAddress. That
        // value comes from the saved login_json, not from this intent's loginBean.
        connector = new DeviceConnector(this, mProcessDialog) {
            @Override
            protected void onBluetooth(String action, byte[] data) {
                if ("com.seal.le.ACTION_GATT_HARDWARE_CONNECTED".equals(action)) {
                    showState("已连接，正在读取设备信息", R.color.device_connected);
                } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    // While the bind request is in flight, a disconnect is ignored so the binding
                    // dialog stays open. The success path then disconnects on purpose.
                    if (isUploading)
                        return;
                    mProcessDialog.dismiss();
                    showState("连接已断开，请重新连接", R.color.grey1);
                    tvRetry.setEnabled(true);
                } else if (data != null && data.length >= 20 && ParseBluetoothData.isGetSN(data) && !isUploading) {
                    byte[] snBytes = new byte[15];
                    System.arraycopy(data, 5, snBytes, 0, 15);
                    uploadMacAddress(ParseBluetoothData.bytesToSn(snBytes));
                }
            }

            @Override
            protected void onNotFound() {
                // By this point the connector has already closed the dialog and shown its own
                // toast.
                showState("未找到设备，请打开设备后重试", R.color.grey1);
                tvRetry.setEnabled(true);
            }
        };

        ((TextView) findViewById(R.id.tv_bluetooth_list_name)).setText(TextUtils.isEmpty(equipInfo.getSealName()) ?
                "印章设备" : equipInfo.getSealName());
        ((TextView) findViewById(R.id.tv_bluetooth_list_mac)).setText(macAddress);
        tvState = findViewById(R.id.tv_bluetooth_list_state);
        tvRetry = findViewById(R.id.tv_bluetooth_list_retry);
        tvRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });
        connectDevice();
    }

    /**
     * 连接设备,已连接时直接重新握手
     */
    private void connectDevice() {
        // Without a MAC no scan starts, and only the state text changes.
        if (TextUtils.isEmpty(macAddress)) {
            showState("设备蓝牙地址为空，请联系管理员", R.color.grey1);
            return;
        }
        // When Bluetooth is off, connect returns false. The retry after the user enables Bluetooth
        // then comes from the connector's onActivityResult, which calls connect directly rather
        // than this method.
        if (connector.connect()) {
            tvRetry.setEnabled(false);
            showState("正在搜索设备", R.color.grey1);
        }
    }

    /**
     * 上传设备的蓝牙地址和序列号,完成绑定后进入主界面
     *
     * @param equipSn 设备返回的序列号
     */
    private void uploadMacAddress(final String equipSn) {
        // Set before the request, so a serial reply or disconnect that arrives during the request
        // is ignored.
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
                // Stored as coreSn. DeviceConnector copies that value into the host's sn field
                // when it is created.
                SPUtil.setString("coreSn", equipSn);
                //断开本次连接,由主界面重新连接并完成握手(同步时间)
                BluetoothLeService.disconnect();
                // fromLogin and the login data are passed on, and finish removes the binding
                // screen from the stack.
                Intent intent = new Intent(mContext, MainTabsActivity.class);
                intent.putExtra("fromLogin", true);
                intent.putExtra("loginbean", loginBean);
                startActivity(intent);
                finish();
            }

            @Override
            public void onFailed(String reason) {
                // Cleared so that after a retry the next serial reply can start a new upload.
                isUploading = false;
                mProcessDialog.dismiss();
                ShowToast.shortTime(reason);
                showState("设备绑定失败，请重试", R.color.grey1);
                tvRetry.setEnabled(true);
            }
        });
    }

    private void showState(String text, int color) {
        tvState.setText(text);
        tvState.setTextColor(ContextCompat.getColor(mContext, color));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the connector retry after the Bluetooth-enable request returns.
        connector.onActivityResult(requestCode, resultCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver and stops scanning. After this, onBluetooth and onNotFound are
        // no longer called.
        connector.destroy();
    }
}
