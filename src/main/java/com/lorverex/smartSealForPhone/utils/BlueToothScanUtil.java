/*
 * Finds the seal by MAC address with a BLE scan and hands the device to BluetoothLeService to
 * connect, acting as a small state machine on the main thread. `searching` covers the scan phase
 * and `connecting` the wait for the link, and one `timeoutRunnable` guards whichever phase is
 * active. `startSearchBlueDevice` resets everything, then either goes straight to connecting for
 * an already linked device or starts a scan. `onFound` switches from scanning to connecting. Every
 * failure path ends in `stopSearch(true)`, which clears both flags, stops any scan and informs the
 * listener. `leScanCallback` marks the current scan, so results from a stopped one are ignored.
 */
package com.lorverex.smartSealForPhone.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.lorverex.smartSealForPhone.service.BluetoothLeService;

import java.util.List;

/**
 * 查找并连接信印:按 MAC 地址做 BLE 扫描,找到后由 BluetoothLeService 建立连接。
 * 构造时不碰蓝牙,没有蓝牙的手机上也可以创建。
 * 找不到设备、地址不对、蓝牙没开或连接失败时,StopSearchListener 收到 true;
 * 连接成功后的消息由 BluetoothLeService 的广播通知。
 */
public class BlueToothScanUtil {

    /**
     * 扫描查找设备的最长时间
     */
    private static final long SCAN_TIMEOUT = 15000;
    /**
     * 找到设备后等待连接打开的最长时间
     */
    private static final long CONNECT_TIMEOUT = 15000;

    public interface StopSearchListener {
        /**
         * @param notFound true 表示没有找到设备或连接失败
         */
        void onStopped(boolean notFound);
    }

    private final Context mContext;
    private String macAddress;
    private StopSearchListener stopSearchListener;
    /**
     * Created lazily on the main looper by `getHandler`; `stopSearch` checks it for null because
     * no timeout can be pending before it exists.
     */
    private Handler handler;
    private boolean searching;//正在扫描
    private boolean connecting;//已找到设备,正在连接
    private Object leScanCallback;//ScanCallback(5.0 及以上) 或 BluetoothAdapter.LeScanCallback

    public BlueToothScanUtil(Context context) {
        // Prefers the application context; it is used to start and connect BluetoothLeService.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 手机是否有蓝牙
     */
    public static boolean checkBTAvailable() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /**
     * 蓝牙是否已打开
     */
    public static boolean isBlueToothOpened() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * 设置要连接的设备地址,登录信息中的格式:大写、冒号分隔(如 5C:F8:21:00:00:01)
     */
    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setStopSearchListener(StopSearchListener stopSearchListener) {
        this.stopSearchListener = stopSearchListener;
    }

    private Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    /**
     * 开始查找设备,找到后连接。结果异步返回,所以可以在调用之后再设置监听。
     */
    public void startSearchBlueDevice() {
        // A new search first cancels any pending timeout and running scan from a previous one and
        // clears both flags, so stale callbacks from that search are ignored.
        getHandler().removeCallbacks(timeoutRunnable);
        stopScan();
        searching = false;
        connecting = false;
        // Read once into a local, so the address checked here is the one logged and tested for an
        // existing link.
        final String mac = macAddress;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mac == null || !BluetoothAdapter.checkBluetoothAddress(mac) || !isBlueToothOpened()) {
            LogUtil.e("search device failed, mac: " + mac + " bluetooth opened: " + isBlueToothOpened());
            // Reported through a posted runnable, so a listener set right after this call still
            // receives the failure.
            postFailed();
            return;
        }
        // No scan is needed: the connect timeout is armed, and the service reports through
        // `connectCallback`.
        if (BluetoothLeService.isLinkedTo(mac)) {//已连接或正在连接该设备
            connecting = true;
            getHandler().postDelayed(timeoutRunnable, CONNECT_TIMEOUT);
            BluetoothLeService.announceConnected(connectCallback);
            return;
        }
        try {
            // The service is started before scanning; a failure is only logged and the scan still
            // goes ahead.
            mContext.startService(new Intent(mContext, BluetoothLeService.class));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        searching = true;
        getHandler().postDelayed(timeoutRunnable, SCAN_TIMEOUT);
        LogUtil.d("search device " + mac);
        boolean started;
        try {
            started = startScan(adapter);
        } catch (Exception e) {
            LogUtil.e(e);
            started = false;
        }
        // `searching` is checked so that a failure already reported by `onScanFailed` during
        // `startScan` is not reported a second time.
        if (!started && searching) {
            searching = false;
            getHandler().removeCallbacks(timeoutRunnable);
            postFailed();
        }
    }

    @SuppressWarnings("deprecation")
    private boolean startScan(BluetoothAdapter adapter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
            // With Bluetooth off the scanner is null, which counts as a scan that did not start.
            if (scanner == null)
                return false;
            ScanCallback callback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    onFound(this, result.getDevice());
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    for (ScanResult result : results)
                        onFound(this, result.getDevice());
                }

                @Override
                public void onScanFailed(int errorCode) {
                    LogUtil.e("scan failed " + errorCode);
                    // Only the current scan may end the search; a failure from a scan already
                    // replaced or stopped is ignored.
                    if (leScanCallback == this) {
                        leScanCallback = null;
                        searching = false;
                        getHandler().removeCallbacks(timeoutRunnable);
                        postFailed();
                    }
                }
            };
            // Stored before the scan starts, so results arriving at once already pass the identity
            // check in `onFound`.
            leScanCallback = callback;
            ScanSettings settings = new ScanSettings.Builder()
                    .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            // No filter is set, so every nearby device is reported and `onFound` does the matching
            // on the address.
            scanner.startScan(null, settings, callback);
            return true;
        } else {
            BluetoothAdapter.LeScanCallback callback = new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    onFound(this, device);
                }
            };
            leScanCallback = callback;
            return adapter.startLeScan(callback);
        }
    }

    @SuppressWarnings("deprecation")
    private void stopScan() {
        Object callback = leScanCallback;
        // Cleared before stopping, so any result still in flight from this scan fails the identity
        // check.
        leScanCallback = null;
        if (callback == null)
            return;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null)
            return;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
                if (scanner != null)
                    scanner.stopScan((ScanCallback) callback);
            } else {
                adapter.stopLeScan((BluetoothAdapter.LeScanCallback) callback);
            }
        } catch (Exception e) {//蓝牙已关闭时停止扫描会抛异常
            LogUtil.e(e);
        }
    }

    /**
     * 扫描到设备(扫描回调可能在其它线程)
     */
    private void onFound(final Object callback, final BluetoothDevice device) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Results are dropped unless the scan is still running, came from the current
                // callback and match the target address ignoring case; after the first match
                // `searching` is false, so further results of the same device are ignored.
                if (!searching || callback != leScanCallback || device == null
                        || macAddress == null || !macAddress.equalsIgnoreCase(device.getAddress()))
                    return;
                LogUtil.d("device found " + device.getAddress());
                searching = false;
                stopScan();
                connecting = true;
                getHandler().removeCallbacks(timeoutRunnable);
                // The scan timeout is swapped for the connect timeout, so the connection gets its
                // own 15 s.
                getHandler().postDelayed(timeoutRunnable, CONNECT_TIMEOUT);
                BluetoothLeService.connect(mContext, device, connectCallback);
            }
        });
    }

    private final BluetoothLeService.ConnectCallback connectCallback = new BluetoothLeService.ConnectCallback() {
        @Override
        public void onConnected() {
            // Callbacks after a timeout or `stopSearch` are ignored, since `connecting` is already
            // false.
            if (!connecting)
                return;
            connecting = false;
            // Success only cancels the timeout; the listener is not called, as success is
            // announced by the service's broadcast.
            getHandler().removeCallbacks(timeoutRunnable);
        }

        @Override
        public void onFailed() {
            if (!connecting)
                return;
            connecting = false;
            stopSearch(true);
        }
    };

    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.e("search device timeout, connecting: " + connecting);
            // A connection still pending when time runs out is dropped before failure is reported.
            if (connecting) {
                connecting = false;
                BluetoothLeService.disconnect();
            }
            stopSearch(true);
        }
    };

    private void postFailed() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                stopSearch(true);
            }
        });
    }

    /**
     * 停止查找
     *
     * @param notFound true 表示没有找到设备或连接失败,会传给 StopSearchListener
     */
    public void stopSearch(boolean notFound) {
        // Both flags are cleared, so a late connect or scan callback after this cannot report a
        // second time.
        if (handler != null)
            handler.removeCallbacks(timeoutRunnable);
        searching = false;
        connecting = false;
        stopScan();
        if (stopSearchListener != null)
            stopSearchListener.onStopped(notFound);
    }
}
