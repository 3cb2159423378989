/*
 * Shows the device record fetched once from the server next to the live Bluetooth link state, and
 * starts a connection or the seal-change screen. The state label is set from two places:
 * GlobalData.isConnect on every resume, and the DeviceConnector callback while the fragment lives.
 * The fragment only reacts to the actions the connector reports, and releases the connector in
 * onDestroy.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.BaseActivity;
import com.lorverex.smartSealForPhone.activity.DeviceConnector;
import com.lorverex.smartSealForPhone.activity.SealChangeActivity;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理(设备类型不为"0"时显示):设备注册信息、蓝牙连接状态、连接设备、换章入口。
 * 连接后的握手在宿主MainTabsActivity(BaseActivity)中进行
 */
public class DeviceManageFragment extends TitleBarFragment implements View.OnClickListener {

    private TextView tvSealName, tvSn, tvEmbededSn, tvMac, tvOrgName, tvConnectState, tvConnect;
    /**
     * Created once per fragment instance, because the base class calls findViewInThisFunction only
     * when the root view is first built; released in onDestroy.
     */
    private DeviceConnector connector;

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_device_manage;
    }

    @Override
    public void findViewInThisFunction(View view) {
        setTitleBarText("设备管理");
        tvSealName = view.findViewById(R.id.tv_device_manage_seal_name);
        tvSn = view.findViewById(R.id.tv_device_manage_sn);
        tvEmbededSn = view.findViewById(R.id.tv_device_manage_embeded_sn);
        tvMac = view.findViewById(R.id.tv_device_manage_mac);
        tvOrgName = view.findViewById(R.id.tv_device_manage_org_name);
        tvConnectState = view.findViewById(R.id.tv_device_manage_connect_state);
        tvConnect = view.findViewById(R.id.tv_device_manage_connect);
        tvConnect.setOnClickListener(this);
        view.findViewById(R.id.ll_device_manage_seal_change).setOnClickListener(this);
        connector = new DeviceConnector((BaseActivity) mActivity, mProcessDialog) {
            @Override
            protected void onBluetooth(String action, byte[] data) {
                // Only these two actions change the label; any other action passing through
                // onBluetooth leaves it as it is. On disconnect the progress dialog is also
                // dismissed, since the connector was given this same dialog.
                if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//握手完成
                    showConnectState(true);
                } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                    mProcessDialog.dismiss();
                    showConnectState(false);
                }
            }
        };
        // Runs once per instance; coming back to the fragment reloads the connection state but not
        // the device record.
        sendRequestToGetDeviceInfo();
    }

    /**
     * 获取设备注册信息
     */
    private void sendRequestToGetDeviceInfo() {
        getEnqueue(UrlConstants.GET_DEVICE_INFO, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                try {
                    // optString yields an empty string for a missing key, so an absent field shows
                    // blank; only a reply that is not a JSON object reaches the catch, and then
                    // the labels keep their previous text.
                    JSONObject jsonObject = new JSONObject(result);
                    tvSealName.setText(jsonObject.optString("sealName"));
                    tvSn.setText(jsonObject.optString("sn"));
                    tvEmbededSn.setText(jsonObject.optString("embededSn"));
                    tvMac.setText(jsonObject.optString("blueToothMac"));
                    tvOrgName.setText(jsonObject.optString("orgName"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String desc) {
                ShowToast.shortTime(desc);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-read from the global flag so a link that opened or dropped while this fragment was
        // not shown is reflected.
        showConnectState(GlobalData.isConnect);
    }

    private void showConnectState(boolean connected) {
        tvConnectState.setText(connected ? "已连接" : "未连接");
        tvConnectState.setTextColor(ContextCompat.getColor(mContext,
                connected ? R.color.device_connected : R.color.grey1));
        // The connect button is usable only while disconnected.
        tvConnect.setEnabled(!connected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_device_manage_connect://连接设备
                // Already connected: the label may be stale, so it is just resynced instead of
                // starting a second connection.
                if (GlobalData.isConnect) {
                    showConnectState(true);
                    return;
                }
                connector.connect();
                break;
            case R.id.ll_device_manage_seal_change://换章
                startActivity(new Intent(mContext, SealChangeActivity.class));
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the view was never created, because the connector is made in
        // findViewInThisFunction.
        if (connector != null)
            connector.destroy();
    }
}
