/*
 * Runs one time-limited sealing session with a Bluetooth seal. onCreate reads the application id,
 * device MAC, serial and time window from the launching intent, asks the server for the
 * application, and on success starts a scan if no link exists yet. A tap on the stamp image either
 * resends the stamp command directly (an alarm is pending and the window is not over) or asks the
 * device for its serial. The serial reply triggers a server authority request, and that request's
 * success sends the stamp command. Device replies arrive as broadcasts and update the shared
 * GlobalData flags and the stamp button, while the AMap listener keeps a location fix that each
 * request carries.
 */
package com.lorverex.smartSealForPhone.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.service.BluetoothLeService;
import com.lorverex.smartSealForPhone.utils.BlueToothScanUtil;
import com.lorverex.smartSealForPhone.utils.ControlUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ParseBluetoothData;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowDialog;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class StampTimeLimitActivity extends TitleBarActivity implements BlueToothScanUtil.StopSearchListener {

    /**
     * Request code for the system Bluetooth-enable prompt; onActivityResult closes the screen when
     * this request comes back cancelled.
     */
    private static final int OPEN_BLUE_DIALOG = 1000;
    private ImageView ivStamp;
    private BlueToothScanUtil blueToothScanUtil;
    private Button ivStopStamp;
    private String sealApplyId;


    /*广播接收器*/
    private BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        // Handles the three actions registered in initBroadCast. Data replies are tested in a
        // fixed order and only the first match runs, so a packet whose open byte is 0, 236, 235 or
        // 244 is never checked as a delete-alert, stamp-return or serial reply.
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {//自动连接成功并进行发现服务
                // The link is treated as ready only once services are discovered; this closes the
                // connecting dialog shown by both scan paths.
                mProcessDialog.dismiss();
                GlobalData.isConnect = true;
            } else if ("com.seal.le.ACTION_GATT_DISCONNECTED".equals(action)) {//断开连接
                ShowToast.shortTime("蓝牙已断开，请重新连接后完成用印");
                // Restores the tappable stamp image so the user can try again after reconnecting.
                enableStampOperation();
            } else if ("com.seal.le.ACTION_DATA_AVAILABLE".equals(action)) {

                byte[] data = intent.getByteArrayExtra("com.seal.le.EXTRA_DATA");
                if (ParseBluetoothData.parseOpenByte(data) == 0) {
                    ShowToast.shortTime("可以用印");
                } else if (ParseBluetoothData.parseOpenByte(data) == 236) {
                    ShowToast.shortTime("请先将信印复位");
                    enableStampOperation();
                } else if (ParseBluetoothData.parseOpenByte(data) == 235) {
                    // Marks an alarm as pending so that the next tap inside the time window goes
                    // straight to the stamp command, then reports the alarm interval carried in
                    // the packet to the server.
                    GlobalData.hasAlarm = true;
                    toUploadAlertTime(data);
                } else if (ParseBluetoothData.parseOpenByte(data) == 244) {
                    ShowToast.shortTime("开锁错误");
                    enableStampOperation();
                }

                else if (ParseBluetoothData.parseDeleteAlert(data)) {
                    // The device confirmed the alert was deleted, so the pending flag is cleared
                    // and the stamp command is sent again without a new authority request.
                    GlobalData.hasAlarm = false;
                    new ControlUtil().stamp();
                } else if (data[3] == (byte) 0x0F && data[4] != (byte) 0x00) {
                    ShowToast.shortTime("开锁失败");
                    enableStampOperation();
                } else if (ParseBluetoothData.isStampReturn(data)) {
                    // A result of 0 only re-enables the button and -1 shows a failure. Any other
                    // value is also stored locally as a warning with the application id, the
                    // result code and the last known location.
                    if (ParseBluetoothData.parseStampReturn(data) == 0) {
                        enableStampOperation();
                    } else if (ParseBluetoothData.parseStampReturn(data) == -1) {
                        ShowToast.shortTime("用印失败");
                        enableStampOperation();
                    } else {
                        ShowToast.shortTime("用印异常");
                        enableStampOperation();
                        DbControl.getInstance().insertWarningData("0", sealApplyId,
                                String.valueOf(ParseBluetoothData.parseStampReturn(data)),
                                String.valueOf(latitude), String.valueOf(longitude), locationName);
                    }
                }

                else if (ParseBluetoothData.isGetSN(data)) {
                    // The serial is the 15 bytes starting at offset 5 of the reply. It replaces
                    // the serial passed in the intent and is the one later sent with alarm
                    // uploads.
                    byte[] sn = new byte[15];
                    System.arraycopy(data, 5, sn, 0, 15);
                    StampTimeLimitActivity.this.sn = ParseBluetoothData.bytesToSn(sn);
                    //获取定位信息
                    if (longitude == null || latitude == null || locationName == null) {
                        ShowToast.shortTime("获取定位信息失败\n请重新操作或重启章务通");
                    } else {
                        // The button is disabled before the request so that repeated taps cannot
                        // start a second authority request; sendRequestToStamp re-enables it on
                        // failure.
                        disableStampOperation();
                        sendRequestToStamp();
                    }
                }
            }


        }
    };

    /**
     * 初始化广播
     */
    private void initBroadCast() {
        // Registered in onCreate and unregistered in onDestroy, so device replies are still
        // handled while the activity is in the background.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.seal.le.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.seal.le.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.seal.le.ACTION_DATA_AVAILABLE");
        registerReceiver(bluetoothReceiver, intentFilter);
    }

    private void enableStampOperation() {

        // enableStampOperation and disableStampOperation switch the icon and clickability
        // together, so the image always shows whether a tap is accepted.
        ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints));
        ivStamp.setClickable(true);

    }

    private void disableStampOperation() {
        ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints1));
        ivStamp.setClickable(false);
    }

    private void toUploadAlertTime(byte[] data) {

        // The packet holds two 7-byte timestamps, the start at offset 5 and the end at offset 12.
        // Each byte becomes two hex digits, giving the 14 digits that yyyyMMddHHmmss expects, so
        // the parse only succeeds when every byte stores two decimal digits. The parsed times are
        // sent as epoch milliseconds.
        byte[] starttime = new byte[7];
        System.arraycopy(data, 5, starttime, 0, starttime.length);
        byte[] endtime = new byte[7];
        System.arraycopy(data, 12, endtime, 0, endtime.length);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        try {
            Date alarmStart = sdf.parse(ControlUtil.bytesToHexString(starttime));
            Date alarmEnd = sdf.parse(ControlUtil.bytesToHexString(endtime));
            Map<String, String> map = new HashMap<>();
            map.put("processFlag", "0");
            map.put("ascSn", sn); //设备编号
            map.put("alarmTimeStart", String.valueOf(alarmStart.getTime())); //预警开始时间
            map.put("alarmTimeEnd", String.valueOf(alarmEnd.getTime())); //预警结束时间
            map.put("latitude", String.valueOf(latitude)); //纬度
            map.put("longitude", String.valueOf(longitude)); //经度
            map.put("alarmLocation", locationName); //定位地址
            map.put("companyCode", SmartSeal.getInstance().getIp());
            // On success the device is told to delete its alert, and the receiver resends the
            // stamp command once the deletion is confirmed. On failure the alert is deleted only
            // when the server message matches that exact text; otherwise it stays pending and the
            // button is re-enabled.
            postJsonEnqueue("/api/v1/equip/equipAlarmOvertime", map, new OkHttpUtil.NetCallBack() {
                @Override
                public void onSucceed(String result) {
                    new ControlUtil().deleteAlert();
                }

                @Override
                public void onFailed(String result) {
                    if ("没有找到用印记录".equals(result)) {
                        new ControlUtil().deleteAlert();
                    }
                    enableStampOperation();
                }
            });
        } catch (ParseException e) {
            // If either timestamp fails to parse, nothing is uploaded and the device is not told
            // to delete its alert.
            e.printStackTrace();
        }
    }

    /**
     * The application window from the intent, in the yyyy-MM-dd HH:mm form that compareDate
     * parses; endTime decides whether a pending alarm may be cleared by stamping again.
     */
    private String startTime = null;
    private String endTime = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come after super.onCreate, because TitleBarActivity creates the container that this
        // layout is added to there.
        setContentView(R.layout.fragment_stamp_count_limit);
        setTitleBarText("限时用印");
        ivStamp = findViewById(R.id.iv_stamp_times_stamp);
        ivStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToStamp();
            }
        });

        findViewById(R.id.tv_stamp_times_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StampTimeLimitActivity.this.finish();
            }
        });
        ivStopStamp = findViewById(R.id.iv_stamp_stop_stamp);
        ivStopStamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickToStopStamp();
            }
        });

        // May be overwritten later by the id returned from getAuthority.
        sealApplyId = getIntent().getStringExtra("sealApplyId");

        macAddress = getIntent().getStringExtra("macAddress");
        sn = getIntent().getStringExtra("equipSn");
        startTime = getIntent().getStringExtra("sealApplyStartTime");
        endTime = getIntent().getStringExtra("sealApplyEndTime");

        ((TextView) findViewById(R.id.tv_stamp_times_times))
                .setText("用印开始时间: " + startTime + "\n用印结束时间: " + endTime);
        // A failure closes the screen; a success starts connecting to macAddress when no link
        // exists.
        sendRequestToGetTimes(sealApplyId);

        initBroadCast();
        blueToothScanUtil = new BlueToothScanUtil(mContext);
    }

    /**
     * 当点击用印时
     */
    private void clickToStamp() {

        // Checks run in order: Bluetooth on, link up, device self-check status "0". Only when all
        // three pass does the tap choose between resending the stamp command and the serial,
        // authority, stamp path.
        if (!BlueToothScanUtil.isBlueToothOpened()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
            return;
        }

        if (GlobalData.isConnect) {

            if ("0".equals(GlobalData.selfCheckStatus)) {

                // A pending alarm inside the window is cleared by resending the stamp command
                // directly. compareDate returns false for an unparseable end time, so that case
                // also takes the direct path. Once the end time has passed, every tap goes through
                // getSN and a fresh authority request.
                if (!compareDate(endTime) && GlobalData.hasAlarm) {
                    disableStampOperation();
                    new ControlUtil().stamp();
                } else {
                    new ControlUtil().getSN();
                }

            } else {
                ShowToast.shortTime("设备异常，请联系管理员! ");
            }

        } else {

            // Confirming the dialog starts a scan for the stored MAC; onStopped closes the
            // progress dialog when the scan ends.
            ShowDialog.showSelectDialog(mContext, "重新连接蓝牙", "蓝牙未连接，请先连接蓝牙", "", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                    blueToothScanUtil.setMacAddress(macAddress);
                    blueToothScanUtil.startSearchBlueDevice();
                    blueToothScanUtil.setStopSearchListener(StampTimeLimitActivity.this);
                }
            });

        }

    }

    /**
     * Fetches the application by id. A success only serves as the gate for starting the
     * connection, and a failure shows the server message and closes the screen.
     */
    private void sendRequestToGetTimes(final String sealApplyId) {
        mProcessDialog.setTitle("正在获取用印信息").showNormal();
        getEnqueue(String.format(Locale.CHINA, "/api/v1/public/sealApply/authority/%s", sealApplyId), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                if (!GlobalData.isConnect) {
                    mProcessDialog.setTitle("正在连接蓝牙").showNormal();
                    blueToothScanUtil.setMacAddress(macAddress);
                    blueToothScanUtil.startSearchBlueDevice();
                    blueToothScanUtil.setStopSearchListener(StampTimeLimitActivity.this);
                }
            }

            @Override
            public void onFailed(String result) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(result);
                mActivity.finish();
            }
        });
    }

    /**
     * 发送请求获得限时用印权限
     */
    private void sendRequestToStamp() {

        // Reached only from the serial reply, after a location fix exists and the button has been
        // disabled.
        Map<String, String> params = new HashMap<>();
        params.put("sealApplyId", sealApplyId);
        params.put("longtitude", String.valueOf(longitude));
        params.put("latitude", String.valueOf(latitude));
        params.put("locationName", locationName);

        postJsonEnqueue("/api/v1/sealApply/getAuthority", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // The returned id replaces the current one, so later suspend requests and
                    // warning records use it.
                    sealApplyId = jsonObject.optString("sealApplyId");
                    new ControlUtil().stamp();
                    ivStopStamp.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    // A malformed response sends no stamp command and leaves the button disabled.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String result) {
                ShowToast.shortTime(result);

                // Has the same effect as enableStampOperation, and also hides the stop button
                // again.
                ivStamp.setImageDrawable(ContextCompat.getDrawable(mContext, R.mipmap.prints));
                ivStamp.setClickable(true);
                ivStopStamp.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 当点击提前结束用印按钮时
     */
    private void clickToStopStamp() {
        // Confirming posts a suspend request for the current application id; the screen closes
        // only when the server accepts it.
        ShowDialog.showSelectDialog(mContext, "警告", "确定将结束用印，剩余次数无法使用", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("sealApplyId", sealApplyId);
                postJsonEnqueue("/api/v1/seal/suspend", params, new OkHttpUtil.NetCallBack() {
                            @Override
                            public void onSucceed(String result) {
                                finish();
                            }

                            @Override
                            public void onFailed(String result) {
                                ShowToast.shortTime("提前结束用印失败，请重试");
                            }
                        }
                );
            }
        });
    }

    /**
     * 判断时间
     */
    private boolean compareDate(String date) {
        // Returns true only when the current time is later than the given minute. For example,
        // with an end time of 18:00 on the current day, a check at 17:59 returns false and a check
        // at 18:01 returns true. An unparseable string returns false.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date dateTime;
        try {
            dateTime = simpleDateFormat.parse(date);
            long currentMills = new Date().getTime();
            long dateTimeMills = dateTime.getTime();
            return currentMills > dateTimeMills;

        } catch (ParseException e) {

            e.printStackTrace();
        }

        return false;
    }
    //----------------------------------------------------------------------------------------------

    private Double longitude = null;
    /**
     * The last successful fix. All three stay null until the first success, which blocks authority
     * requests in the receiver, and they are kept after onStop, so the last fix is reused.
     */
    private Double latitude = null;
    private String locationName = null;
    private AMapLocationClient mLocationClient = null;
    private AMapLocationClientOption mLocationOption = null;

    //定位监听器
    private AMapLocationListener aMapLocationListener = new AMapLocationListener() {
        // A failed fix is only logged and leaves the previous values in place, so an older
        // location can still be sent.
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            if (null != amapLocation) {
                //可在其中解析amapLocation获取相应内容。
                if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                    longitude = amapLocation.getLongitude();
                    latitude = amapLocation.getLatitude();
                    locationName = amapLocation.getAddress();
                } else {
                    Log.e("AmapError", "location Error, ErrCode:"
                            + amapLocation.getErrorCode() + ", errInfo:"
                            + amapLocation.getErrorInfo());
                }
            }
        }
    };

    // 初始化定位
    private void initLocation() {
        // Called on every onStart, so the client from the previous start is destroyed before a new
        // one is built; the option object is shared across clients.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();//上次onStart建的客户端
        }
        mLocationClient = new AMapLocationClient(mContext);
        // 设置定位参数
        mLocationClient.setLocationOption(getAMapDefaultLocationOption());
        // 设置定位监听
        mLocationClient.setLocationListener(aMapLocationListener);
        // 启动定位
        mLocationClient.startLocation();
    }

    /**
     * Built once and cached. It uses high accuracy with address lookup, because the address
     * becomes locationName, and a 3000 ms interval so the fix keeps updating while the screen is
     * visible.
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


    //----------------------------------------------------------------------------------------------
    @Override
    public void onResume() {
        // The prompt is shown on every resume, so turning Bluetooth off while away prompts again
        // on return.
        super.onResume();

        if (!BlueToothScanUtil.isBlueToothOpened()) {
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), OPEN_BLUE_DIALOG);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Declining the prompt closes the screen; any other request code or result is ignored.
        if (requestCode == OPEN_BLUE_DIALOG && resultCode == RESULT_CANCELED) {
            mActivity.finish();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initLocation();
    }

    /**
     * Stops updates but keeps the client; the next onStart destroys and replaces it, and onDestroy
     * destroys the last one.
     */
    @Override
    public void onStop() {
        super.onStop();
        //停止定位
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
        unregisterReceiver(bluetoothReceiver);
        // The alarm flag is global, so it is cleared here to keep it out of the next session.
        GlobalData.hasAlarm = false;

        // Only common users drop the Bluetooth link on leaving; other user types keep it for the
        // next screen.
        if (TextUtils.equals("EQUIP_COMMON_USER", SPUtil.getString("user_type"))) {
            BluetoothLeService.disconnect();
        }

        UpWarnInfo.uploadWarnInfo();
    }

    /**
     * Callback from the scan helper when searching stops; only the noBlueTooth case shows a
     * failure message.
     */
    @Override
    public void onStopped(boolean noBlueTooth) {

        mProcessDialog.dismiss();

        if (noBlueTooth) {
            ShowToast.shortTime("连接设备失败");
        }
    }
}
