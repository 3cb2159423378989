package com.lorverex.smartSealForPhone.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.SealChangeActivity;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.BlueToothScanUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理(设备类型不为"0"时显示):设备注册信息、蓝牙连接状态、连接设备、换章入口。
 * 连接后的握手在宿主MainTabsActivity(BaseActivity)中进行
 */
public class DeviceManageFragment extends TitleBarFragment implements View.OnClickListener,
        BlueToothScanUtil.StopSearchListener {

    private TextView tvSealName, tvSn, tvEmbededSn, tvMac, tvOrgName, tvConnectState, tvConnect;
    private BlueToothScanUtil blueToothScanUtil;
    private String macAddress;

    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//握手完成
                mProcessDialog.dismiss();
                showConnectState(true);
            } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                mProcessDialog.dismiss();
                showConnectState(false);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        mContext.registerReceiver(bluetoothReceiver, intentFilter);
    }

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_device_manage;
    }

    @Override
    public void findViewInThisFunction(View view) {
        setTitleBarText("设备管理");
        tvSealName = (TextView) view.findViewById(R.id.tv_device_manage_seal_name);
        tvSn = (TextView) view.findViewById(R.id.tv_device_manage_sn);
        tvEmbededSn = (TextView) view.findViewById(R.id.tv_device_manage_embeded_sn);
        tvMac = (TextView) view.findViewById(R.id.tv_device_manage_mac);
        tvOrgName = (TextView) view.findViewById(R.id.tv_device_manage_org_name);
        tvConnectState = (TextView) view.findViewById(R.id.tv_device_manage_connect_state);
        tvConnect = (TextView) view.findViewById(R.id.tv_device_manage_connect);
        tvConnect.setOnClickListener(this);
        view.findViewById(R.id.ll_device_manage_seal_change).setOnClickListener(this);

        //连接使用登录信息中的蓝牙地址
        LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
        if (loginBean != null && loginBean.getEquipRegisterInfo() != null)
            macAddress = loginBean.getEquipRegisterInfo().getBlueToothMac();
        blueToothScanUtil = new BlueToothScanUtil(mContext);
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
        showConnectState(GlobalData.isConnect);
    }

    private void showConnectState(boolean connected) {
        tvConnectState.setText(connected ? "已连接" : "未连接");
        tvConnectState.setTextColor(ContextCompat.getColor(mContext,
                connected ? R.color.device_connected : R.color.device_disconnected));
        tvConnect.setEnabled(!connected);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_device_manage_connect://连接设备
                if (GlobalData.isConnect) {
                    showConnectState(true);
                    return;
                }
                if (!BlueToothScanUtil.isBlueToothOpened()) {
                    ShowToast.shortTime("请先打开蓝牙");
                    return;
                }
                mProcessDialog.setTitle("正在连接设备").showNormal();
                blueToothScanUtil.setMacAddress(macAddress);
                blueToothScanUtil.startSearchBlueDevice();
                blueToothScanUtil.setStopSearchListener(this);
                break;
            case R.id.ll_device_manage_seal_change://换章
                startActivity(new Intent(mContext, SealChangeActivity.class));
                break;
        }
    }

    @Override
    public void onStopped(boolean notFound) {
        if (!isAdded())
            return;
        if (notFound) {
            mProcessDialog.dismiss();
            ShowToast.shortTime("连接设备失败");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mContext.unregisterReceiver(bluetoothReceiver);
        if (blueToothScanUtil != null)
            blueToothScanUtil.stopSearch(false);
    }
}
