/*
 * Runs a count-limited sealing screen. It loads the remaining authorisation count for an apply id
 * from the server, connects to the Bluetooth device at the given MAC address, and on each press
 * asks the server for one authorisation before sending the stamp command. Device replies arrive as
 * broadcasts in bluetoothReceiver, which branches on the parsed reply to report alarm periods,
 * roll back a failed authorisation, or record and report a finished stamp. The usual order is
 * press, SN reply, getAuthority, stamp, stamp reply, result report. The sealRecordId and
 * rollbackKey from the latest authorisation are shared by the report and rollback requests, and
 * the AMap location fields must be filled before any authorisation is requested.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.StampActivity;
import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.utils.BlueToothScanUtil;
import com.lorverex.smartSealForPhone.utils.ControlUtil;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ParseBluetoothData;
import com.lorverex.smartSealForPhone.utils.ShowDialog;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the scan listener, so onStopped is called when a Bluetooth search it started
 * comes to an end.
 */
public class StampCountLimitFragment extends TitleBarFragment implements BlueToothScanUtil.StopSearchListener {

    private BlueToothScanUtil blueToothScanUtil;

    /**
     * Request code for the system enable-Bluetooth prompt, checked in onActivityResult.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    private String sealApplyId;
    private String macAddress;
    private ImageView ivStamp;
    private TextView tvTimes;
    private Button ivStopStamp;
    /**
     * Authorisations still available; set from every server reply that carries remainTimes and
     * shown in tvTimes.
     */
    private int remainTimes;
    /**
     * Record id from the latest getAuthority reply, used by the result report, the rollback and
     * recordIds.
     */
    private String sealRecordId;
    /**
     * Paired with sealRecordId in the rollback request; replaced on each new authorisation.
     */
    private String rollbackKey;

    /**
     * Packs the three strings into the arguments bundle; findViewInThisFunction reads them back,
     * and the "equipSn" key fills the sn field.
     */
    public static StampCountLimitFragment getInstance(String sealApplyId, String macAddress, String sn) {
        StampCountLimitFragment instance = new StampCountLimitFragment();
        Bundle args = new Bundle();
        args.putString("sealApplyId", sealApplyId);
        args.putString("macAddress", macAddress);
        args.putString("equipSn", sn);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void findViewInThisFunction(View v) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            sealApplyId = arguments.getString("sealApplyId");
            macAddress = arguments.getString("macAddress");
            // Only a starting value, since every SN reply from the device overwrites sn.
            sn = arguments.getString("equipSn");
        }
        setTitleBarText("限次用印");
        // Registered here and unregistered in onDestroy, so device replies reach this fragment for
        // its whole view life.
        initBroadCast();
        initView(v);
        blueToothScanUtil = new BlueToothScanUtil(mContext);
    }

    private void initBroadCast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        mContext.registerReceiver(bluetoothReceiver, intentFilter);
    }

    /**
     * Restores the active icon and makes the stamp image clickable, then redraws the count from
     * remainTimes; most failure and finish paths end here.
     */
    private void enableStampOperation() {
        ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints));
        ivStamp.setClickable(true);
        tvTimes.setText(String.format(Locale.CHINA, "可申请授权: %d 次", remainTimes));
    }

    /**
     * Blocks further presses while a request or a device command is in progress.
     */
    private void disableStampOperation() {
        ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints1));
        ivStamp.setClickable(false);
    }

    private void initView(View v) {
        // Focus in touch mode lets the root view get key events, so the back key runs clickToBack
        // instead of the default back handling.
        v.setFocusable(true);
        v.setFocusableInTouchMode(true);
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        clickToBack();
                        return true;
                    }
                }
                return false;
            }
        });
        ivStamp = v.findViewById(R.id.iv_stamp_times_stamp);
        ivStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToStamp();
            }
        });
        tvTimes = v.findViewById(R.id.tv_stamp_times_times);
        ivStopStamp = v.findViewById(R.id.iv_stamp_stop_stamp);
        ivStopStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToStopStamp();
            }
        });
        TextView tvExit = v.findViewById(R.id.tv_stamp_times_exit);
        tvExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToBack();
            }
        });
        // Fetches the count as soon as the views exist; its success callback also starts the
        // Bluetooth connection when none is open.
        sendRequestToGetTimes(sealApplyId);
    }

    private void clickToStamp() {
        // Checks run in order: Bluetooth on, device connected, self-check status "0", then the
        // alarm flag picks the path.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
        } else if (GlobalData.isConnect) {
            if ("0".equals(GlobalData.selfCheckStatus)) {
                if (!GlobalData.hasAlarm) {
                    // Without a pending alarm the press only asks for the SN; the SN reply branch
                    // in bluetoothReceiver then requests the authorisation.
                    new ControlUtil().getSN();
                } else {
                    // With hasAlarm set, the stamp command is sent again at once without a new
                    // server authorisation.
                    disableStampOperation();
                    new ControlUtil().stamp();
                }
            } else {
                ShowToast.shortTime("设备异常，请联系管理员");
            }
        } else {
            // Confirming starts a search for the stored MAC; success shows up as the
            // services-discovered broadcast, and the end of the search as onStopped.
            ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                    blueToothScanUtil.setMacAddress(macAddress);
                    blueToothScanUtil.startSearchBlueDevice();
                    blueToothScanUtil.setStopSearchListener(StampCountLimitFragment.this);
                }
            });
        }
    }

    private void clickToStopStamp() {
        ShowDialog.showSelectDialog(mContext, "警告", "确定将结束用印，剩余次数无法使用", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("sealApplyId", sealApplyId);
                // Ends the apply on the server; the screen is left only on success, so the
                // remaining count is given up just when the server accepts.
                postJsonEnqueue("/api/v1/seal/suspend", params, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String result) {
                        clickToBack();
                    }

                    @Override
                    public void onFailed(String message) {
                        ShowToast.shortTime("提前结束用印失败，请重试");
                    }
                });
            }
        });
    }


    private void clickToBack() {
        // Clearing the shared flag makes the next stamp press go through the SN path again.
        GlobalData.hasAlarm = false;
        // hasAuthority becomes true once an authorisation is requested and, after a failed
        // request, stays true only if recordIds is non-empty; then the record ids go on to
        // StampImgFragment instead of closing the activity.
        if (!hasAuthority) {
            mActivity.finish();
        } else {
            Bundle args = new Bundle();
            args.putString("applyId", sealApplyId);
            args.putStringArrayList("recordIds", recordIds);
            ((StampActivity) mActivity).
                    changeFragment(StampImgFragment.getInstance(args), false, R.id.rl_stamp_base);
        }
    }

    /**
     * Handles the three GATT actions registered in initBroadCast; each data reply is tested
     * against the branches in order and only the first match runs.
     */
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                // Connection is treated as complete only when services are discovered, which also
                // closes any "connecting" progress dialog.
                mProcessDialog.dismiss();
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {
                ShowToast.shortTime("蓝牙已断开，请重新连接后完成用印");
                // A disconnect hands the button back so the press can be repeated after
                // reconnecting.
                enableStampOperation();
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {
                byte[] data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                // parseOpenByte is called again for each comparison; a zero result only shows a
                // toast and leaves the button as it is.
                if (ParseBluetoothData.parseOpenByte(data) == 0) {
                    ShowToast.shortTime("可以用印");
                } else if (ParseBluetoothData.parseOpenByte(data) == 0xEC) {
                    ShowToast.shortTime("请先将信印复位");
                    enableStampOperation();
                } else if (ParseBluetoothData.parseOpenByte(data) == 0xEB) {
                    // Setting the flag makes the next press skip the SN request; the alarm times
                    // are uploaded first and the device alert is then cleared.
                    GlobalData.hasAlarm = true;
                    toUploadAlertTime(data);
                } else if (ParseBluetoothData.parseOpenByte(data) == 0xF4) {
                    ShowToast.shortTime("开锁错误");
                    // An unlock error returns the authorisation just granted, using the current
                    // sealRecordId and rollbackKey.
                    sendRequestToRollbackStamp();
                } else if (ParseBluetoothData.parseDeleteAlert(data)) {
                    GlobalData.hasAlarm = false;
                    new ControlUtil().stamp();
                } else if (data[3] == ControlUtil.CMD_DELETE_ALERT && data[4] != 0x0) {
                    ShowToast.shortTime("开锁失败");
                    sendRequestToRollbackStamp();
                } else if (ParseBluetoothData.isStampReturn(data)) {
                    // Return values 0 and 4 both count as a completed stamp; 4 is also stored as a
                    // local warning row with the current location.
                    if (ParseBluetoothData.parseStampReturn(data) == 0 || ParseBluetoothData.parseStampReturn(data) == 4) {
                        // The null and contains checks keep recordIds free of duplicates when more
                        // than one reply arrives for the same authorisation.
                        if (!recordIds.contains(sealRecordId) && sealRecordId != null) {
                            recordIds.add(sealRecordId);
                        }
                        enableStampOperation();
                        if (ParseBluetoothData.parseStampReturn(data) == 4) {
                            DbControl.getInstance().insertWarningData("0", sealApplyId, String.valueOf(ParseBluetoothData.parseStampReturn(data)), String.valueOf(latitude), String.valueOf(longitude), locationName);
                        }
                        // With no count left there is nothing to forfeit, so the stop button is
                        // hidden.
                        if (remainTimes == 0) {
                            ivStopStamp.setVisibility(View.GONE);
                        }
                        sendRequestWithResultToStamp();
                    } else if (ParseBluetoothData.parseStampReturn(data) == -1) {
                        ShowToast.shortTime("用印失败");
                        enableStampOperation();
                    } else {
                        ShowToast.shortTime("用印异常");
                        enableStampOperation();
                        DbControl.getInstance().insertWarningData("0", sealApplyId, String.valueOf(ParseBluetoothData.parseStampReturn(data)), String.valueOf(latitude), String.valueOf(longitude), locationName);
                    }
                } else if (ParseBluetoothData.isGetSN(data)) {
                    byte[] bytes = new byte[15];
                    // The SN occupies bytes 5 to 19 of the reply, so a shorter array throws here.
                    System.arraycopy(data, 5, bytes, 0, 15);
                    sn = ParseBluetoothData.bytesToSn(bytes);
                    // For example, remainTimes 3 sends a request with authorityTimes "3", while 0
                    // only shows a toast and leaves the button enabled.
                    if (remainTimes > 0) {
                        // Location comes from the AMap callback; until the first successful fix
                        // all three fields are null and no authorisation is requested.
                        if (longitude == null || latitude == null || locationName == null) {
                            ShowToast.shortTime("获取定位信息失败\n请重新操作或重启章务通");
                            return;
                        }
                        // Set before the request so that leaving the screen leads to
                        // StampImgFragment; onFailed may clear it again.
                        hasAuthority = true;
                        disableStampOperation();
                        sendRequestToStamp();
                    } else {
                        ShowToast.shortTime("剩余次数为0，不能用印");
                    }
                }
            }
        }
    };

    /**
     * Alarm replies hold a 7-byte start time at offset 5 and a 7-byte end time at offset 12, so
     * data must be at least 19 bytes long.
     */
    private void toUploadAlertTime(byte[] data) {
        byte[] startTime = new byte[7];
        System.arraycopy(data, 5, startTime, 0, 7);
        byte[] endTime = new byte[7];
        System.arraycopy(data, 12, endTime, 0, 7);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        Date startDate = null;
        Date endDate = null;
        try {
            // Parsing works only when the hex text of each 7 bytes reads as the 14-digit
            // yyyyMMddHHmmss pattern; a ParseException skips the upload and leaves the button
            // disabled.
            startDate = simpleDateFormat.parse(ControlUtil.bytesToHexString(startTime));
            endDate = simpleDateFormat.parse(ControlUtil.bytesToHexString(endTime));
            Map<String, String> params = new HashMap<>(10);
            params.put("processFlag", "0");
            params.put("ascSn", sn);
            params.put("alarmTimeStart", String.valueOf(startDate.getTime()));
            params.put("alarmTimeEnd", String.valueOf(endDate.getTime()));
            params.put("latitude", String.valueOf(latitude));
            params.put("longitude", String.valueOf(longitude));
            params.put("alarmLocation", locationName);
            params.put("companyCode", SmartSeal.getInstance().getIp());
            postJsonEnqueue("/api/v1/equip/equipAlarmOvertime", params, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String result) {
                    // After the server accepts the alarm, the device alert is deleted; that reply
                    // comes back through the parseDeleteAlert branch, which sends the stamp.
                    new ControlUtil().deleteAlert();
                }

                @Override
                public void onFailed(String message) {
                    // This one server message also allows clearing the device alert, and any
                    // failure gives the button back.
                    if ("没有找到用印记录".equals(message)) {
                        new ControlUtil().deleteAlert();
                    }
                    enableStampOperation();
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Failure closes the activity, since the screen cannot work without a count.
     */
    private void sendRequestToGetTimes(String sealApplyId) {
        mProcessDialog.setTitle("正在获取用印次数").showNormal();
        getEnqueue(String.format(Locale.CHINA, "/api/v1/public/sealApply/authority/%s", sealApplyId), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    // For example a reply with "remainTimes":"5" sets remainTimes to 5 and shows
                    // "可申请授权: 5 次".
                    remainTimes = Integer.parseInt(json.optString("remainTimes"));
                    tvTimes.setText(String.format(Locale.CHINA, "可申请授权: %d 次", remainTimes));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Connection starts only after the count is known, and only when no device is
                // connected already.
                if (!GlobalData.isConnect) {
                    mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                    blueToothScanUtil.setMacAddress(macAddress);
                    blueToothScanUtil.startSearchBlueDevice();
                    blueToothScanUtil.setStopSearchListener(StampCountLimitFragment.this);
                }
            }

            @Override
            public void onFailed(String message) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(message);
                mActivity.finish();
            }
        });
    }

    /**
     * Decides in clickToBack whether stamp results go to StampImgFragment or the activity simply
     * finishes.
     */
    private boolean hasAuthority = false;

    /**
     * Posts the location and the current count; the reply hands out one authorisation, after which
     * the stamp command is sent.
     */
    private void sendRequestToStamp() {
        Map<String, String> params = new HashMap<>();
        params.put("sealApplyId", sealApplyId);
        params.put("longtitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("locationName", locationName);
        params.put("authorityTimes", String.valueOf(remainTimes));
        postJsonEnqueue("/api/v1/sealApply/getAuthority", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // Any parse failure, including a missing or non-numeric remainTimes, skips the
                    // stamp command and the text update, and the button stays disabled.
                    remainTimes = Integer.parseInt(json.optString("remainTimes"));
                    // The reply may also replace sealApplyId, so later suspend, warning and result
                    // requests use the returned value.
                    sealApplyId = json.optString("sealApplyId");
                    sealRecordId = json.optString("sealRecordId");
                    rollbackKey = json.optString("rollbackKey");
                    new ControlUtil().stamp();
                    tvTimes.setText(String.format(Locale.CHINA, "一次授权已下发\n可申请授权: %d 次", remainTimes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String message) {
                ShowToast.shortTime(message);
                // Keeps the StampImgFragment route only when stamps have already been recorded.
                hasAuthority = !recordIds.isEmpty();
                ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints));
                ivStamp.setClickable(true);
            }
        });
    }

    /**
     * Reports the latest sealRecordId after a completed stamp reply; the outcome is only shown as
     * a toast and recordIds is unaffected.
     */
    private void sendRequestWithResultToStamp() {
        Map<String, String> params = new HashMap<>();
        params.put("sealRecordId", sealRecordId);
        LogUtil.d("---------sealRecordId" + sealRecordId);
        postJsonEnqueue("/api/v1/sealApply/authority/result/report", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                ShowToast.shortTime("盖章结果已上报");
            }

            @Override
            public void onFailed(String message) {
                ShowToast.shortTime(message);
            }
        });
    }

    /**
     * 上报用印异常信息
     *
     * @param errorCode
     */
    private void sendRequestWithResultToAlert(byte errorCode) {
        Map<String, String> params = new HashMap<>();
        params.put("processId", sealApplyId);
        params.put("processFlag", "0");
        // %x on a byte prints its unsigned hex form, so (byte) 0xEB gives "非法用印 eb".
        params.put("alarmMsg", String.format(Locale.CHINA, "非法用印 %x", errorCode));
        postJsonEnqueue("/api/v1/equip/equipAlarm", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {

            }

            @Override
            public void onFailed(String message) {
            }
        });
    }

    /**
     * Returns the latest authorisation using sealRecordId and rollbackKey; success reloads
     * remainTimes from the reply before re-enabling the button.
     */
    private void sendRequestToRollbackStamp() {
        mProcessDialog.setTitle("正在回滚授权").showNormal();
        Map<String, String> params = new HashMap<>();
        params.put("sealRecordId", sealRecordId);
        params.put("rollbackKey", rollbackKey);
        postJsonEnqueue("/api/v1/sealRecord/rollback", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                try {
                    JSONObject json = new JSONObject(result);
                    remainTimes = Integer.parseInt(json.optString("remainTimes"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                enableStampOperation();
            }

            @Override
            public void onFailed(String message) {
                mProcessDialog.dismiss();
                // The first button retries the same rollback; the second only frees the button and
                // keeps the authorisation as used.
                ShowDialog.showSelectDialog(mContext, "回滚失败", "回滚失败，是否重试", "取消回滚将视为放弃本次用印", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendRequestToRollbackStamp();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        enableStampOperation();
                    }
                });
            }
        });
    }

    /**
     * Ids of completed stamps in the order they finished, handed to StampImgFragment when leaving.
     */
    private ArrayList<String> recordIds = new ArrayList<>();
    /**
     * Sent as ascSn in the alarm upload, so it reflects the most recent SN reply.
     */
    private String sn = null;

    /**
     * Boxed so null can mean no fix yet; the SN branch checks this before requesting an
     * authorisation.
     */
    private Double longitude = null;
    private Double latitude = null;
    private String locationName = null;
    /**
     * Rebuilt in each onStart and stopped in onStop; onDestroy releases the last one.
     */
    private AMapLocationClient mLocationClient = null;

    private AMapLocationClientOption mLocationOption = null;

    /**
     * Called from onStart, so the client from an earlier start is destroyed before a new one
     * begins locating.
     */
    private void initLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();//上次onStart建的客户端
        }
        mLocationClient = new AMapLocationClient(mContext);
        //设置定位参数
        mLocationClient.setLocationOption(getAMapDefaultLocationOption());
        // 设置定位监听
        mLocationClient.setLocationListener(aMapLocationListener);
        // 启动定位
        mLocationClient.startLocation();
    }

    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation location) {
            // Failed fixes are only logged and keep the previous location, so a stale but non-null
            // position can be sent.
            if (location != null) {
                if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude=location.getLongitude();
                    latitude=location.getLatitude();
                    locationName=location.getAddress();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + location.getErrorCode() + ", errInfo:"
                            + location.getErrorInfo());
                }
            }
        }
    };

    /**
     * Built once and reused: high-accuracy mode, address lookup so getAddress fills locationName,
     * and a new fix every 3000 ms.
     */
    public AMapLocationClientOption getAMapDefaultLocationOption() {
        if (mLocationOption == null) {
            mLocationOption = new AMapLocationClientOption();
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mLocationOption.setNeedAddress(true);
            mLocationOption.setInterval(3000);
            mLocationOption.setKillProcess(true);
        }
        return mLocationOption;
    }


    @Override
    public int setLayoutResource() {
        return R.layout.fragment_stamp_count_limit;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the enable prompt comes back each time Bluetooth is found off.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == OPEN_BLUE_DIALOG) {
            // Declining to enable Bluetooth closes the activity, since stamping needs the device.
            if (resultCode == Activity.RESULT_CANCELED) {
                mActivity.finish();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Location starts in onStart so a position is usually ready before the first SN reply.
        initLocation();
    }

    @Override
    public void onStop() {
        super.onStop();
        mLocationClient.unRegisterLocationListener(aMapLocationListener);
        if (null != mLocationClient) {
            if (mLocationClient.isStarted()) {
                mLocationClient.stopLocation();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLocationClient.onDestroy();
        // Pairs with the registration in initBroadCast.
        mContext.unregisterReceiver(bluetoothReceiver);
    }

    @Override
    public void onStopped(boolean notFound) {
        mProcessDialog.dismiss();
        if (notFound) {
            ShowToast.shortTime("连接设备失败");
        }
    }
}
