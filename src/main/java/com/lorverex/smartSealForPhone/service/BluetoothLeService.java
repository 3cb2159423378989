/*
 * A link goes through fixed stages, each driven by a GATT callback posted to the main thread:
 * connectGatt, then onStateChanged starting service discovery, then onDiscovered finding both
 * characteristics and writing the notification descriptor, then onDescriptorWritten setting ready.
 * Outgoing frames wait in writeQueue with at most one in flight, and each write confirmation moves
 * the queue on. Incoming notification chunks gather in receiveBuffer until whole frames can be cut
 * out. Every failure path ends in closeLink, and each handler compares its gatt with bluetoothGatt
 * so that late callbacks from a closed link are ignored.
 */
package com.lorverex.smartSealForPhone.service;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.utils.ControlUtil;
import com.lorverex.smartSealForPhone.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * 与信印的蓝牙(BLE)连接。
 * <p>
 * 连接是进程内唯一的一条,状态都放在静态字段里,由 BlueToothScanUtil 找到设备后调用 connect 建立,
 * ControlUtil 通过 write 一帧一帧地发送命令。所有 GATT 操作和状态改动都在主线程上进行,
 * 其它线程(包括 GATT 回调线程、固件下载线程)的调用都会转到主线程。
 * <p>
 * 发出的广播(全局 sendBroadcast):
 * ACTION_GATT_HARDWARE_CONNECTED 通知打开后,可以开始握手;
 * ACTION_DATA_AVAILABLE 设备每回一帧完整应答发一次,帧在 EXTRA_DATA 中(byte[],不为 null);
 * ACTION_GATT_DISCONNECTED 连接断开(同时 GlobalData.isConnect=false);
 * ACTION_DEVICE_UPLEVEL_FAILED 固件升级的命令写不出去或升级中连接断开。
 * ACTION_GATT_SERVICES_DISCOVERED 不在这里发,由 BaseActivity 在握手完成时发出。
 */
public class BluetoothLeService extends Service {

    public static final String ACTION_GATT_HARDWARE_CONNECTED = "com.seal.le.ACTION_GATT_HARDWARE_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.seal.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.seal.le.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DEVICE_UPLEVEL_FAILED = "com.seal.le.ACTION_DEVICE_UPLEVEL_FAILED";
    public static final String EXTRA_DATA = "com.seal.le.EXTRA_DATA";

    /**
     * 信印的数据服务,其下一个写特征(手机 -> 信印的命令帧)和一个通知特征(信印 -> 手机的应答帧)
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * 客户端特征配置描述符(CCCD),写入 ENABLE_NOTIFICATION_VALUE 打开通知
     */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * 帧头,第 2 个字节是帧长(帧的总字节数 - 1)
     */
    private static final byte FRAME_HEAD = 0x02;
    /**
     * 最短的应答帧: 头、长度、0x00、命令、状态
     */
    private static final int MIN_FRAME_LENGTH = 5;

    /**
     * 建立连接的结果,只报告到通知打开(或失败)为止
     */
    public interface ConnectCallback {
        void onConnected();

        void onFailed();
    }

    /**
     * Created lazily in mainHandler under the class lock, because write or disconnect may be the
     * first call and may come from any thread.
     */
    private static Handler handler;
    /**
     * Application context, so this static field does not keep an activity alive; null until the
     * first connect, and broadcasts before then are dropped.
     */
    private static Context appContext;
    private static BluetoothGatt bluetoothGatt;
    /**
     * Set as soon as connect starts, before the link is up, so isLinkedTo is already true while
     * connecting.
     */
    private static String connectedAddress;
    private static BluetoothGattCharacteristic writeCharacteristic;
    /**
     * 通知已打开,连接可以收发命令
     */
    private static boolean ready;
    /**
     * Pending only until the link becomes ready or fails; it is cleared before being called, so
     * each callback hears at most one result.
     */
    private static ConnectCallback connectCallback;
    /**
     * Touched only on the main thread, which is why it needs no locking.
     */
    private static final LinkedList<byte[]> writeQueue = new LinkedList<>();
    /**
     * Non-null while a write waits for onCharacteristicWrite; writeNext starts nothing else until
     * it is cleared.
     */
    private static byte[] writingFrame;
    /**
     * Keeps the bytes of an unfinished frame from one notification to the next.
     */
    private static final ByteArrayOutputStream receiveBuffer = new ByteArrayOutputStream();
    /**
     * 固件升级进行中(已发出升级开始命令,还没有收到最后结果)
     */
    private static boolean updating;

    @Override
    public IBinder onBind(Intent intent) {
        // Not bindable: all state is static, so the service instance only keeps the process
        // running and closes the link in onDestroy.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The system does not recreate the service after killing it, so a lost link is not
        // restored by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disconnect();
    }

    private static Handler mainHandler() {
        synchronized (BluetoothLeService.class) {
            if (handler == null || handler.getLooper() != Looper.getMainLooper())
                handler = new Handler(Looper.getMainLooper());
            return handler;
        }
    }

    private static void runOnMain(Runnable runnable) {
        // Runs inline when already on the main thread, keeping order with the caller; from any
        // other thread it is posted and runs later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper())
            runnable.run();
        else
            mainHandler().post(runnable);
    }

    /**
     * 连接到信印,已有的连接会先断开。结果通过 callback 返回,之后的状态通过广播通知。
     */
    public static void connect(final Context context, final BluetoothDevice device, final ConnectCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Without this, the closeLink below would call onFailed on the previous attempt's
                // callback when that attempt had not reached ready.
                connectCallback = null;//上一次连接的回调不再需要结果
                closeLink();
                appContext = context.getApplicationContext();
                connectCallback = callback;
                connectedAddress = device.getAddress();
                LogUtil.d("BLE connect " + connectedAddress);
                BluetoothGatt gatt;
                // API 23 and later accept a transport, and TRANSPORT_LE forces Bluetooth LE on
                // dual-mode devices; autoConnect false makes one direct attempt.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    gatt = device.connectGatt(appContext, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
                else
                    gatt = device.connectGatt(appContext, false, gattCallback);
                // closeLink could not report here because bluetoothGatt was never set, so the
                // callback is told directly through connectFailed.
                if (gatt == null) {
                    connectedAddress = null;
                    connectFailed();
                    return;
                }
                // From here on, callbacks that carry this gatt pass the stale-link checks.
                bluetoothGatt = gatt;
            }
        });
    }

    /**
     * 是否正在连接或已连接到该地址
     */
    public static boolean isLinkedTo(String address) {
        // Compares case-insensitively; true from connect onward, not only once ready.
        return bluetoothGatt != null && address != null && address.equalsIgnoreCase(connectedAddress);
    }

    /**
     * 连接已在时(例如连接打开时握手的界面不在前台),换一个回调,重新通知连接已打开,让当前界面做握手
     */
    public static void announceConnected(final ConnectCallback callback) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (bluetoothGatt == null) {//连接已断开
                    if (callback != null)
                        callback.onFailed();
                    return;
                }
                // Already ready: the new callback is told at once and the connected broadcast is
                // sent again, so receivers on the current screen can start. Still opening: the
                // pending callback is swapped, and onDescriptorWritten reports to this one while
                // the old one never hears.
                if (ready) {
                    if (callback != null)
                        callback.onConnected();
                    broadcast(ACTION_GATT_HARDWARE_CONNECTED);
                } else {
                    connectCallback = callback;
                }
            }
        });
    }

    /**
     * 断开与信印的连接。没有连接时什么也不做,可以在任何线程调用。
     */
    public static void disconnect() {
        // The flag is cleared at once on the calling thread, before the posted close runs.
        GlobalData.isConnect = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                closeLink();
            }
        });
    }

    /**
     * 发送一帧命令。帧按顺序排队,前一帧写完(onCharacteristicWrite)才写下一帧。
     */
    public static void write(byte[] frame) {
        if (frame == null)
            return;
        // Copied because the frame is queued and written later; the caller may reuse its array
        // after this returns.
        final byte[] copy = Arrays.copyOf(frame, frame.length);
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Without a ready link the frame is only logged and dropped; only an update frame
                // is also reported as an upgrade failure.
                if (bluetoothGatt == null || !ready || writeCharacteristic == null) {
                    LogUtil.e("BLE not connected, frame dropped: " + ControlUtil.bytesToHexString(copy));
                    if (isUpdateFrame(copy))
                        updateFailed();
                    return;
                }
                // Byte 3 equal to CMD_UPDATE and byte 4 equal to UPDATE_START mark the upgrade as
                // running, so a close before its end broadcasts an upgrade failure.
                if (isUpdateFrame(copy) && copy[4] == ControlUtil.UPDATE_START)
                    updating = true;
                writeQueue.add(copy);
                writeNext();
            }
        });
    }

    /**
     * 固件升级时读文件失败等不经过蓝牙的失败,也按升级失败通知
     */
    public static void notifyUpdateFailed() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                updateFailed();
            }
        });
    }

    private static boolean isUpdateFrame(byte[] frame) {
        // Length above 4 guarantees that bytes 3 and 4 exist for the callers that read them.
        return frame.length > 4 && frame[3] == ControlUtil.CMD_UPDATE;
    }

    private static void updateFailed() {
        updating = false;
        broadcast(ACTION_DEVICE_UPLEVEL_FAILED);
    }

    @SuppressWarnings("deprecation")
    private static void writeNext() {
        // At most one write in flight; the rest wait until onWritten clears writingFrame.
        if (writingFrame != null || writeQueue.isEmpty() || bluetoothGatt == null)
            return;
        byte[] frame = writeQueue.poll();
        writingFrame = frame;
        writeCharacteristic.setValue(frame);
        // Default type means write with response, so onCharacteristicWrite arrives, and that
        // callback drives the queue.
        writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        boolean started = bluetoothGatt.writeCharacteristic(writeCharacteristic);
        LogUtil.d("BLE write " + ControlUtil.bytesToHexString(frame) + " " + started);
        // A refused write is discarded and the next frame is tried at once, so one refusal does
        // not stall the queue; this recursion ends when a write starts or the queue is empty.
        if (!started && writingFrame == frame) {
            writingFrame = null;
            if (isUpdateFrame(frame))
                updateFailed();
            writeNext();
        }
    }

    private static void onWritten(BluetoothGatt gatt, int status) {
        // Ignores callbacks from an old gatt, and confirmations that arrive after closeLink has
        // cleared writingFrame.
        if (gatt != bluetoothGatt || writingFrame == null)
            return;
        byte[] frame = writingFrame;
        writingFrame = null;
        // A failed frame is not retried; the queue simply moves on.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            LogUtil.e("BLE write failed " + status + ": " + ControlUtil.bytesToHexString(frame));
            if (isUpdateFrame(frame))
                updateFailed();
        }
        writeNext();
    }

    /**
     * 通知可能把一帧分成几段,按帧头和长度拼成完整的帧后逐帧广播
     */
    private static void onReceived(BluetoothGatt gatt, byte[] value) {
        if (gatt != bluetoothGatt || value == null)
            return;
        // Appends the new chunk to leftover bytes, then scans the whole buffer from its start for
        // complete frames.
        receiveBuffer.write(value, 0, value.length);
        byte[] buffer = receiveBuffer.toByteArray();
        int start = 0;
        while (start < buffer.length) {
            // Bytes before a frame head are skipped and are lost when the buffer is rebuilt below.
            if (buffer[start] != FRAME_HEAD) {
                start++;
                continue;
            }
            // A head needs its length byte before the frame size is known.
            if (buffer.length - start < 2)
                break;
            // Example: length byte 0x04 gives 5 bytes, exactly MIN_FRAME_LENGTH; a length byte of
            // 0x03 gives 4, so that head is treated as noise and scanning resumes one byte later.
            int length = (buffer[start + 1] & 0xff) + 1;
            if (length < MIN_FRAME_LENGTH) {
                start++;
                continue;
            }
            // Incomplete frame: scanning stops and the bytes from this head onward are kept.
            // Example: chunks of 3 and then 2 bytes of a 5-byte frame are broadcast together once
            // the second arrives.
            if (buffer.length - start < length)
                break;
            byte[] frame = Arrays.copyOfRange(buffer, start, start + length);
            start += length;
            LogUtil.d("BLE data " + ControlUtil.bytesToHexString(frame));
            // An update reply whose byte 5 is UPDATE_END, or is UPDATE_START with a non-zero byte
            // 4, ends the upgrade state, so a later close no longer reports upgrade failure.
            if (isUpdateFrame(frame) && frame.length > 5
                    && (frame[5] == ControlUtil.UPDATE_END || (frame[5] == ControlUtil.UPDATE_START && frame[4] != 0x00)))
                updating = false;
            if (appContext != null)
                appContext.sendBroadcast(new Intent(ACTION_DATA_AVAILABLE).putExtra(EXTRA_DATA, frame));
        }
        // Only the unconsumed tail from start onward is kept for the next notification.
        receiveBuffer.reset();
        receiveBuffer.write(buffer, start, buffer.length - start);
    }

    @SuppressWarnings("deprecation")
    private static void onDiscovered(BluetoothGatt gatt, int status) {
        if (gatt != bluetoothGatt)
            return;
        // Each lookup depends on the one before; a failed discovery or a missing service,
        // characteristic or descriptor leaves a null.
        BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? gatt.getService(SERVICE_UUID) : null;
        BluetoothGattCharacteristic notify = service == null ? null : service.getCharacteristic(NOTIFY_CHARACTERISTIC_UUID);
        writeCharacteristic = service == null ? null : service.getCharacteristic(WRITE_CHARACTERISTIC_UUID);
        BluetoothGattDescriptor descriptor = notify == null ? null : notify.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // The link is not ready yet, so closeLink reports this as onFailed rather than a
        // disconnect.
        if (writeCharacteristic == null || descriptor == null) {
            LogUtil.e("BLE seal service not found " + status);
            closeLink();
            return;
        }
        // Both steps are needed: the local call routes notifications to gattCallback, and the
        // descriptor write asks the device to send them.
        if (!gatt.setCharacteristicNotification(notify, true)) {
            LogUtil.e("BLE notification not set");
            closeLink();
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        if (!gatt.writeDescriptor(descriptor)) {
            LogUtil.e("BLE descriptor not written");
            closeLink();
        }
    }

    private static void onDescriptorWritten(BluetoothGatt gatt, UUID uuid, int status) {
        // Only the first successful CCCD write on the current link counts; writes to other
        // descriptors and repeats after ready are ignored.
        if (gatt != bluetoothGatt || ready || !CLIENT_CHARACTERISTIC_CONFIG.equals(uuid))
            return;
        if (status != BluetoothGatt.GATT_SUCCESS) {
            LogUtil.e("BLE notification not enabled " + status);
            closeLink();
            return;
        }
        // The only place ready becomes true; write accepts frames from here on.
        ready = true;
        LogUtil.d("BLE ready " + connectedAddress);
        ConnectCallback callback = connectCallback;
        connectCallback = null;
        if (callback != null)
            callback.onConnected();
        broadcast(ACTION_GATT_HARDWARE_CONNECTED);
    }

    private static void onStateChanged(BluetoothGatt gatt, int status, int newState) {
        // A callback from a gatt that is no longer current is closed to release that client.
        if (gatt != bluetoothGatt) {
            gatt.close();
            return;
        }
        LogUtil.d("BLE state " + status + " " + newState);
        // Only a successful connect moves on, to service discovery; a refusal to start it closes
        // the link.
        if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            if (!gatt.discoverServices()) {
                LogUtil.e("BLE discoverServices not started");
                closeLink();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            // Any disconnect or error status ends the link, whether or not it had reached ready.
            closeLink();
        }
    }

    /**
     * 关闭连接并清空状态。连接打开过则发断开广播,正在连接则报告连接失败。
     */
    private static void closeLink() {
        GlobalData.isConnect = false;
        BluetoothGatt gatt = bluetoothGatt;
        boolean wasReady = ready;
        boolean wasUpdating = updating;
        ConnectCallback callback = connectCallback;
        // All state is cleared before any reporting, so a callback that reacts by calling connect
        // starts from a clean slate.
        bluetoothGatt = null;
        connectedAddress = null;
        writeCharacteristic = null;
        ready = false;
        updating = false;
        connectCallback = null;
        writingFrame = null;
        writeQueue.clear();
        receiveBuffer.reset();
        // With nothing open there is nothing to report, which is why connect calls connectFailed
        // itself when connectGatt returns null.
        if (gatt == null)
            return;
        LogUtil.d("BLE close");
        gatt.disconnect();
        gatt.close();
        // The upgrade failure is broadcast before the disconnect.
        if (wasUpdating)
            broadcast(ACTION_DEVICE_UPLEVEL_FAILED);
        // Exactly one of these is reported: the disconnect broadcast if the link had reached
        // ready, otherwise onFailed on the pending callback.
        if (wasReady)
            broadcast(ACTION_GATT_DISCONNECTED);
        else if (callback != null)
            callback.onFailed();
    }

    private static void connectFailed() {
        // Used only when connectGatt returns null, where closeLink would have no gatt to close.
        ConnectCallback callback = connectCallback;
        connectCallback = null;
        if (callback != null)
            callback.onFailed();
    }

    private static void broadcast(String action) {
        if (appContext != null)
            appContext.sendBroadcast(new Intent(action));
    }

    /**
     * GATT 回调在系统的蓝牙线程上到达,先取出数据再转到主线程处理
     */
    private static final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt, final int status, final int newState) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onStateChanged(gatt, status, newState);
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt gatt, final int status) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDiscovered(gatt, status);
                }
            });
        }

        @Override
        public void onDescriptorWrite(final BluetoothGatt gatt, BluetoothGattDescriptor descriptor, final int status) {
            // The UUID is read on the Bluetooth thread, so only plain values cross to the main
            // thread.
            final UUID uuid = descriptor.getUuid();
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onDescriptorWritten(gatt, uuid, status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, final int status) {
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onWritten(gatt, status);
                }
            });
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Notifications from any other characteristic are ignored.
            if (!NOTIFY_CHARACTERISTIC_UUID.equals(characteristic.getUuid()))
                return;
            byte[] value = characteristic.getValue();
            // The characteristic object is shared and the next notification may overwrite its
            // value before the posted task runs, so the bytes are copied first.
            final byte[] copy = value == null ? null : Arrays.copyOf(value, value.length);
            mainHandler().post(new Runnable() {
                @Override
                public void run() {
                    onReceived(gatt, copy);
                }
            });
        }
    };
}
