/*
 * Stands for the seal device: the smart seal that the phone drives over Bluetooth LE. It plays the
 * device behind Robolectric's Bluetooth shadows: it shows up in an LE scan under its MAC, accepts the
 * GATT link (the service and characteristics that BluetoothLeService looks for), reads each command
 * frame that ControlUtil writes, and answers with the reply frame that ParseBluetoothData expects,
 * computed from its own state (firmware version, keys, time, SN, pending alarm, stamp count, the
 * firmware image it was sent). The app is not changed for it: it sees only android.bluetooth calls.
 *
 * How it hooks in: the BluetoothDevice's connectGatt interceptor (ShadowBluetoothDevice) hands it each
 * new BluetoothGatt; it puts its own BluetoothGattCallback in front of the app's one (ShadowBluetoothGatt
 * .setGattCallback), so that every characteristic write reaches it, and it sends replies with
 * onCharacteristicChanged. All its answers are posted to the main looper with no delay, so
 * shadowOf(getMainLooper()).idle() (Host.idle / Host.waitUntil) runs them.
 */
package stubs.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lorverex.smartSealForPhone.service.BluetoothLeService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.CRC32;

public class SealDevice {
    /** The server stand-in's seed, relative to the project directory. */
    public static final String SEED_PATH = "stubs/server/seed.json";

    // ---- settings ----
    private final String mac;
    private byte[] sn;
    private byte[] firmwareVersion = {0x02, 0x00, 0x00, 0x01};
    private byte[][] masterKeyChecks;
    private byte[][] workKeyChecks;
    private Date alarmStart, alarmEnd;
    private int stampResult = 0;
    private int openStatus = 0;
    private final byte[] stampCode = {0x00, 0x00, 0x00, 0x01};
    private byte[] versionAfterUpdate;

    // ---- state ----
    private Date deviceTime;
    private boolean timeSyncedWithWorkKeys;
    private boolean unlocked;
    private int stampCount;
    private int updateSize = -1, updateBlocks, updateCrc, lastBlock;
    private ByteArrayOutputStream receiving;
    private byte[] receivedFirmware;
    private final List<byte[]> commands = Collections.synchronizedList(new ArrayList<byte[]>());

    // ---- link ----
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private BluetoothGattCallback appCallback;
    private BluetoothGattCharacteristic notifyCharacteristic;
    private boolean linked;
    private boolean notificationsOn;

    /**
     * A device with this Bluetooth MAC and SN (the 15 characters it answers to getSN), V2 firmware
     * 02000001, no keys (blank) until setKeys.
     */
    public SealDevice(String mac, String sn) {
        this.mac = mac.toUpperCase(Locale.US);
        setSn(sn);
    }

    /** The first device of the server stand-in's seed (stubs/server/seed.json). */
    public static SealDevice fromSeed() {
        return fromSeed(new File(SEED_PATH), null);
    }

    /** The seed's device with this MAC (null: the first device). */
    public static SealDevice fromSeed(String mac) {
        return fromSeed(new File(SEED_PATH), mac);
    }

    /**
     * A device from a seed file: devices[] entries with blueToothMac, embeddedSn (the SN the device
     * reports), firstMKey, secondMKey, firstWKey, secondWKey and firmwareVersion (8 hex digits).
     */
    public static SealDevice fromSeed(File seed, String mac) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            JSONArray devices = root.getJSONArray("devices");
            for (int i = 0; i < devices.length(); i++) {
                JSONObject d = devices.getJSONObject(i);
                if (mac != null && !mac.equalsIgnoreCase(d.optString("blueToothMac")))
                    continue;
                String sn = d.optString("embeddedSn", d.optString("embededSn", d.optString("sn")));
                SealDevice device = new SealDevice(d.getString("blueToothMac"), sn);
                if (d.has("firmwareVersion"))
                    device.setFirmwareVersion(d.getString("firmwareVersion"));
                if (d.has("firstMKey"))
                    device.setKeys(d.getString("firstMKey"), d.getString("secondMKey"),
                            d.getString("firstWKey"), d.getString("secondWKey"));
                return device;
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read device seed " + seed, e);
        }
        throw new IllegalStateException("no device " + mac + " in " + seed);
    }

    // ---------------------------------------------------------------- settings

    /** The SN the device reports (0x04): 15 ASCII characters, padded with spaces or cut. */
    public SealDevice setSn(String sn) {
        byte[] bytes = new byte[15];
        Arrays.fill(bytes, (byte) ' ');
        byte[] ascii = sn.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(ascii, 0, bytes, 0, Math.min(15, ascii.length));
        this.sn = bytes;
        return this;
    }

    public String getSn() {
        return new String(sn, StandardCharsets.US_ASCII);
    }

    /** Firmware version as 8 hex digits, e.g. "02000001" (V2: first byte 02) or "01000005" (V1). */
    public SealDevice setFirmwareVersion(String hex8) {
        this.firmwareVersion = hex(hex8, 4);
        return this;
    }

    public String getFirmwareVersion() {
        return toHex(firmwareVersion);
    }

    /** The version the device reports after a firmware image was taken (default: unchanged). */
    public SealDevice setVersionAfterUpdate(String hex8) {
        this.versionAfterUpdate = hex(hex8, 4);
        return this;
    }

    /** The keys the device holds (as init2 would leave them). */
    public SealDevice setKeys(String firstMKey, String secondMKey, String firstWKey, String secondWKey) {
        masterKeyChecks = new byte[][]{keyCheck(firstMKey), keyCheck(secondMKey)};
        workKeyChecks = new byte[][]{keyCheck(firstWKey), keyCheck(secondWKey)};
        return this;
    }

    /** Whether the device now holds exactly these four keys. */
    public boolean hasKeys(String firstMKey, String secondMKey, String firstWKey, String secondWKey) {
        return masterKeyChecks != null && workKeyChecks != null
                && Arrays.equals(masterKeyChecks[0], keyCheck(firstMKey))
                && Arrays.equals(masterKeyChecks[1], keyCheck(secondMKey))
                && Arrays.equals(workKeyChecks[0], keyCheck(firstWKey))
                && Arrays.equals(workKeyChecks[1], keyCheck(secondWKey));
    }

    /** A pending overtime alarm: the stamp command answers 0x07/0xeb with these two times until deleteAlert. */
    public SealDevice setAlarm(Date start, Date end) {
        this.alarmStart = start;
        this.alarmEnd = end;
        return this;
    }

    public boolean hasAlarm() {
        return alarmStart != null;
    }

    /** The result byte of the 0x0b frame after a press: 0 ok (default), 4 ok with a warning, others anomalies. */
    public SealDevice setStampResult(int result) {
        this.stampResult = result;
        return this;
    }

    /** The status of the open (0x07) reply when no alarm is pending: 0 opens (default), others are unlock errors. */
    public SealDevice setOpenStatus(int status) {
        this.openStatus = status;
        return this;
    }

    // ---------------------------------------------------------------- hooking in

    /**
     * Turns the phone's Bluetooth on, makes the device show up in every LE scan and take GATT links.
     * Call in each test (Robolectric resets the Bluetooth shadows between tests), before the app scans.
     */
    public SealDevice install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName("Seal-" + getSn().trim());
        shadowDevice.setType(BluetoothDevice.DEVICE_TYPE_LE);
        shadowDevice.setGattConnectionInterceptor(this::onNewGatt);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
        shadowScanner.addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
        return this;
    }

    /** The device drops the link (as when it is switched off or goes out of reach). */
    public void dropLink() {
        handler.post(() -> {
            if (gatt != null && linked) {
                ShadowBluetoothGatt shadowGatt = Shadow.extract(gatt);
                shadowGatt.notifyDisconnection(mac);
                linked = false;
            }
        });
    }

    public boolean isLinked() {
        return linked;
    }

    private void onNewGatt(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = Shadow.extract(newGatt);
        BluetoothGattCallback app = shadowGatt.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(BluetoothLeService.SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(BluetoothLeService.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(BluetoothLeService.NOTIFY_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        shadowGatt.setGattCallback(new Relay(newGatt, app));
        gatt = newGatt;
        appCallback = app;
        notifyCharacteristic = notify;
        linked = false;
        notificationsOn = false;
        unlocked = false;
        handler.post(() -> {
            if (gatt == newGatt)
                shadowGatt.notifyConnection(mac);
        });
    }

    /** Stands between the shadow GATT and the app's callback: sees every write, passes everything on. */
    private class Relay extends BluetoothGattCallback {
        private final BluetoothGatt own;
        private final BluetoothGattCallback app;

        Relay(BluetoothGatt own, BluetoothGattCallback app) {
            this.own = own;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (gatt == own)
                linked = status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED;
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            if (gatt == own && BluetoothLeService.CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid()))
                notificationsOn = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            byte[] frame = value == null ? new byte[0] : Arrays.copyOf(value, value.length);
            app.onCharacteristicWrite(g, characteristic, status);
            if (gatt == own && BluetoothLeService.WRITE_CHARACTERISTIC_UUID.equals(characteristic.getUuid()))
                handler.post(() -> onCommand(frame));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(g, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            app.onMtuChanged(g, mtu, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            app.onReadRemoteRssi(g, rssi, status);
        }
    }

    /** Sends one reply frame as a notification. */
    @SuppressWarnings("deprecation")
    private void reply(byte[] frame) {
        if (gatt == null || !linked || !notificationsOn)
            return;
        notifyCharacteristic.setValue(frame);
        if (Build.VERSION.SDK_INT >= 33)
            appCallback.onCharacteristicChanged(gatt, notifyCharacteristic, frame);
        else
            appCallback.onCharacteristicChanged(gatt, notifyCharacteristic);
    }

    // ---------------------------------------------------------------- the protocol

    private void onCommand(byte[] f) {
        commands.add(f);
        if (f.length < 4 || f[0] != 0x02)
            return;
        byte cmd = f[3];
        byte[] data = Arrays.copyOfRange(f, 4, f.length);
        switch (cmd) {
            case 0x02:
                reply(versionFrame());
                break;
            case 0x04:
                reply(frame(cmd, 0, sn));
                break;
            case 0x07:
                open();
                break;
            case 0x0f:
                alarmStart = null;
                alarmEnd = null;
                reply(frame(cmd, 0));
                break;
            case 0x0e:
                syncTime(data);
                break;
            case 0x01:
                init(data);
                break;
            case 0x1f:
                update(data);
                break;
            case 0x0c:
                reply(frame(cmd, 0, stampCode));
                break;
            default:
                reply(frame(cmd, 0xff));
        }
    }

    private byte[] versionFrame() {
        int status = masterKeyChecks != null ? 0x02 : 0x00;
        byte[] data = new byte[13];
        System.arraycopy(firmwareVersion, 0, data, 0, 4);
        data[4] = (byte) status;//[9] initial status
        // [11] charging, [13] reset, [17] lock: all 0
        return frame((byte) 0x02, 0, data);
    }

    private boolean isV2() {
        return firmwareVersion[0] == 0x02;
    }

    private void open() {
        if (alarmStart != null) {
            reply(frame((byte) 0x07, 0xeb, bcd(alarmStart), bcd(alarmEnd)));
            return;
        }
        reply(frame((byte) 0x07, openStatus));
        if (openStatus == 0)
            handler.post(this::press);
    }

    /** The seal is pressed: sends the 0x0b result frame 02 07 00 0b 00 <count LE16> <result>. */
    private void press() {
        stampCount++;
        reply(frame((byte) 0x0b, 0, le(stampCount, 2), new byte[]{(byte) stampResult}));
    }

    private void syncTime(byte[] data) {
        if (data.length == 7) {//time only (V1 way)
            deviceTime = fromBcd(data, 0);
            timeSyncedWithWorkKeys = false;
            reply(frame((byte) 0x0e, 0));
        } else if (data.length == 13 && isV2() && workKeyChecks != null
                && Arrays.equals(Arrays.copyOfRange(data, 7, 10), workKeyChecks[0])
                && Arrays.equals(Arrays.copyOfRange(data, 10, 13), workKeyChecks[1])) {
            deviceTime = fromBcd(data, 0);
            timeSyncedWithWorkKeys = true;
            reply(frame((byte) 0x0e, 0));
        } else {
            reply(frame((byte) 0x0e, 0x01));//work keys don't match (or V1 / blank)
        }
    }

    private void init(byte[] data) {
        int step = data.length > 0 ? data[0] : 0;
        if (!isV2() || (step != 1 && step != 2)) {
            reply(frame((byte) 0x01, 0xff));
            return;
        }
        if (step == 1) {
            if (masterKeyChecks == null) {//blank device
                unlocked = true;
                reply(frame((byte) 0x01, 0));
            } else if (data.length == 7 && Arrays.equals(Arrays.copyOfRange(data, 1, 4), masterKeyChecks[0])
                    && Arrays.equals(Arrays.copyOfRange(data, 4, 7), masterKeyChecks[1])) {
                unlocked = true;
                reply(frame((byte) 0x01, 0, new byte[]{0x01}));
            } else {
                unlocked = false;
                reply(frame((byte) 0x01, 0x01, new byte[]{0x01}));
            }
        } else {
            if (unlocked && data.length == 13) {
                masterKeyChecks = new byte[][]{Arrays.copyOfRange(data, 1, 4), Arrays.copyOfRange(data, 4, 7)};
                workKeyChecks = new byte[][]{Arrays.copyOfRange(data, 7, 10), Arrays.copyOfRange(data, 10, 13)};
                unlocked = false;
                reply(frame((byte) 0x01, 0, new byte[]{0x02}));
            } else {
                reply(frame((byte) 0x01, 0x01, new byte[]{0x02}));
            }
        }
    }

    private void update(byte[] data) {
        int step = data.length > 0 ? data[0] : 0;
        if (step == 1) {
            if (data.length < 11) {
                reply(frame((byte) 0x1f, 0x01, new byte[]{0x01}));
                return;
            }
            updateSize = readLe(data, 1, 4);
            updateBlocks = readLe(data, 5, 2);
            updateCrc = readLe(data, 7, 4);
            lastBlock = 0;
            receiving = new ByteArrayOutputStream();
            reply(frame((byte) 0x1f, 0, new byte[]{0x01}));
        } else if (step == 2) {
            int blockNo = data.length >= 3 ? readLe(data, 1, 2) : -1;
            if (receiving == null || blockNo < 1) {
                reply(frame((byte) 0x1f, 0x01, new byte[]{0x02}, le(blockNo, 4)));
            } else if (blockNo == lastBlock + 1) {
                receiving.write(data, 3, data.length - 3);
                lastBlock = blockNo;
                reply(frame((byte) 0x1f, 0, new byte[]{0x02}, le(blockNo, 4)));
            } else if (blockNo == lastBlock) {//the same block again
                reply(frame((byte) 0x1f, 0, new byte[]{0x02}, le(blockNo, 4)));
            } else {
                reply(frame((byte) 0x1f, 0x01, new byte[]{0x02}, le(blockNo, 4)));
            }
        } else if (step == 3) {
            byte[] image = receiving == null ? null : receiving.toByteArray();
            CRC32 crc32 = new CRC32();
            if (image != null)
                crc32.update(image);
            if (image != null && image.length == updateSize && lastBlock == updateBlocks
                    && (int) crc32.getValue() == updateCrc) {
                receivedFirmware = image;
                if (versionAfterUpdate != null)
                    firmwareVersion = versionAfterUpdate.clone();
                reply(frame((byte) 0x1f, 0, new byte[]{0x03}));
            } else {
                reply(frame((byte) 0x1f, 0xf1, new byte[]{0x03}));
            }
            receiving = null;
        } else {
            reply(frame((byte) 0x1f, 0xff, new byte[]{(byte) step}));
        }
    }

    // ---------------------------------------------------------------- what a test can look at

    /** The firmware image the device took (after a complete, CRC-checked update), or null. */
    public byte[] getReceivedFirmware() {
        return receivedFirmware;
    }

    /** The time the device was last set to, or null. */
    public Date getDeviceTime() {
        return deviceTime;
    }

    /** Whether the last time sync came with matching work keys (V2 connect). */
    public boolean isTimeSyncedWithWorkKeys() {
        return timeSyncedWithWorkKeys;
    }

    public int getStampCount() {
        return stampCount;
    }

    /** Every command frame the app wrote, in order. */
    public List<byte[]> getCommands() {
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** The command bytes (frame byte 3) written, in order. */
    public List<Integer> getCommandCodes() {
        List<Integer> codes = new ArrayList<>();
        for (byte[] f : getCommands())
            codes.add(f.length > 3 ? f[3] & 0xff : -1);
        return codes;
    }

    // ---------------------------------------------------------------- frames and encodings

    /** A reply frame: 02, length (bytes - 1), 00, command, status, data... */
    static byte[] frame(byte cmd, int status, byte[]... data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x02);
        out.write(0);
        out.write(0x00);
        out.write(cmd);
        out.write(status);
        for (byte[] part : data)
            out.write(part, 0, part.length);
        byte[] frame = out.toByteArray();
        frame[1] = (byte) (frame.length - 1);
        return frame;
    }

    /** The check value the app sends for a key: the first 3 bytes of MD5 of the key string (UTF-8). */
    static byte[] keyCheck(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            return Arrays.copyOf(digest, 3);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] bcd(Date date) {
        String text = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
        byte[] bcd = new byte[7];
        for (int i = 0; i < 7; i++)
            bcd[i] = (byte) (((text.charAt(2 * i) - '0') << 4) | (text.charAt(2 * i + 1) - '0'));
        return bcd;
    }

    static Date fromBcd(byte[] data, int offset) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA)
                    .parse(toHex(Arrays.copyOfRange(data, offset, offset + 7)));
        } catch (ParseException e) {
            return null;
        }
    }

    static byte[] le(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (value >>> (8 * i));
        return bytes;
    }

    static int readLe(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = length - 1; i >= 0; i--)
            value = (value << 8) | (data[offset + i] & 0xff);
        return value;
    }

    static byte[] hex(String hex, int length) {
        if (hex == null || hex.length() != 2 * length)
            throw new IllegalArgumentException("need " + 2 * length + " hex digits: " + hex);
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        return bytes;
    }

    static String toHex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes)
            out.append(String.format("%02x", b & 0xff));
        return out.toString();
    }
}
