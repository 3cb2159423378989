/*
 * Builds the seal's command frames and sends each one through BluetoothLeService.write. Each
 * command method passes its command byte and payload through `frame`; payloads are put together by
 * `concat` from key check values, BCD time and little-endian integers. Firmware update keeps
 * state. `updateVersion` loads the file and announces its length, block count and CRC32. Then
 * `updateVersion2`, `updateVersion3` and `retrainUpdate` walk `currentBlock` through the blocks in
 * order and finish with the end command. These four methods are synchronized because they share
 * `firmware` and `currentBlock`. Until `updateVersion` has loaded a file, the block methods return
 * -1 or send nothing.
 */
package com.lorverex.smartSealForPhone.utils;

import com.lorverex.smartSealForPhone.service.BluetoothLeService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.zip.CRC32;

/**
 * 信印的命令。每条命令是一帧,与应答帧同样的格式:
 * 0x02(帧头),长度(帧的总字节数 - 1),0x00,命令字(应答中带回的同一个),数据。
 * 每帧不超过 20 个字节(BLE 默认一次可写的长度),由 BluetoothLeService 依次写出,应答通过广播返回。
 * <p>
 * 密钥不上传明文,只发每个密钥的校验值(密钥字符串 UTF-8 的 MD5 的前 3 个字节),设备用自己保存的密钥比对;
 * 时间用 7 个字节的 BCD 码 yyyyMMddHHmmss(与设备报警时间的格式相同)。
 * 第 1 版和第 2 版固件的命令格式相同,第 1 版固件不支持带工作密钥的同步时间(connect)和密钥初始化。
 */
public class ControlUtil {

    private static final byte HEAD = 0x02;
    public static final byte CMD_INIT = 0x01;
    public static final byte CMD_VERSION = 0x02;
    public static final byte CMD_SN = 0x04;
    public static final byte CMD_OPEN = 0x07;
    public static final byte CMD_CHANGE_STAMP = 0x0c;
    public static final byte CMD_TIME = 0x0e;
    public static final byte CMD_DELETE_ALERT = 0x0f;
    public static final byte CMD_UPDATE = 0x1f;

    public static final byte INIT_UNLOCK = 0x01;//用主密钥解锁
    public static final byte INIT_LOCK = 0x02;//写入新的主密钥和工作密钥并上锁

    public static final byte UPDATE_START = 0x01;//开始升级:文件长度、总包数、CRC32
    public static final byte UPDATE_DATA = 0x02;//一包固件数据:包号、数据
    public static final byte UPDATE_END = 0x03;//数据传完,设备校验并完成升级

    /**
     * 每包固件数据的字节数:帧头 4 字节 + 步骤 1 字节 + 包号 2 字节 + 13 字节数据 = 20 字节
     */
    public static final int BLOCK_SIZE = 13;
    /**
     * 密钥校验值的字节数
     */
    private static final int KEY_CHECK_LENGTH = 3;

    /**
     * 固件升级的总包数,包号从 1 到 sumDataBlock
     */
    public int sumDataBlock;
    /**
     * The whole firmware file is held in memory and sliced into blocks by `blockFrame`.
     */
    private byte[] firmware;
    private int currentBlock;//最后发出的包号

    public ControlUtil() {
    }

    /**
     * @param isV2 设备是否第 2 版固件;两版的命令格式相同,这里不需要区分
     */
    public ControlUtil(boolean isV2) {
    }

    /**
     * 查询版本和状态,应答命令 0x02
     */
    public void checkVersion() {
        // A command with no data is a 4-byte frame: 02 03 00 02.
        send(frame(CMD_VERSION));
    }

    /**
     * 读设备序列号,应答命令 0x04(15 个字符)
     */
    public void getSN() {
        send(frame(CMD_SN));
    }

    /**
     * 开锁用印,应答命令 0x07,盖章后设备再发 0x0b 结果
     */
    public void stamp() {
        send(frame(CMD_OPEN));
    }

    /**
     * 换章,应答命令 0x0c(状态 0 时带 4 个字节的印章编码)
     */
    public void changeStamp() {
        send(frame(CMD_CHANGE_STAMP));
    }

    /**
     * 清除设备的超时报警,应答命令 0x0f
     */
    public void deleteAlert() {
        send(frame(CMD_DELETE_ALERT));
    }

    /**
     * 用服务器时间同步设备时间(第 1 版方式),应答命令 0x0e
     *
     * @param sysTime 服务器时间 yyyy-MM-dd HH:mm:ss,无法解析时用手机时间
     */
    public void sysServerTime(String sysTime) {
        try {
            // The server time is parsed in the phone's default time zone; if it cannot be parsed,
            // `sycTime` sends the phone's own time instead.
            send(frame(CMD_TIME, timeToBcd(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(sysTime))));
        } catch (ParseException e) {
            LogUtil.e(e);
            sycTime();
        }
    }

    /**
     * 用手机时间同步设备时间,应答命令 0x0e
     */
    public void sycTime() {
        send(frame(CMD_TIME, timeToBcd(new Date())));
    }

    /**
     * 密钥初始化第 1 步:用主密钥解锁,应答命令 0x01(解锁成功 02 05 00 01 00 01,空白设备 02 04 00 01 00)
     */
    public void init1(String firstMKey, String secondMKey, String sn) {
        LogUtil.d("init1 " + sn);
        // The payload is the step byte plus two 3-byte check values, 7 bytes in all, which makes
        // an 11-byte frame.
        send(frame(CMD_INIT, concat(new byte[]{INIT_UNLOCK}, keyCheck(firstMKey), keyCheck(secondMKey))));
    }

    /**
     * 密钥初始化第 2 步:写入新的两个主密钥和两个工作密钥,应答命令 0x01(成功 02 05 00 01 00 02)
     */
    public void init2(String firstMKey, String secondMKey, String firstWKey, String secondWKey, String sn) {
        LogUtil.d("init2 " + sn);
        // 1 step byte + 4 × 3 check bytes = 13 data bytes, a 17-byte frame, within the 20-byte
        // limit.
        send(frame(CMD_INIT, concat(new byte[]{INIT_LOCK}, keyCheck(firstMKey), keyCheck(secondMKey),
                keyCheck(firstWKey), keyCheck(secondWKey))));
    }

    /**
     * 第 2 版的连接认证和同步时间:服务器时间(毫秒时间戳)和两个工作密钥的校验值,密钥不符时设备应答非 0 状态,应答命令 0x0e
     */
    public void connect(String firstWKey, String secondWKey, String sn, String timeStamp) {
        LogUtil.d("connect " + sn);
        // The millisecond timestamp becomes local time as 7 BCD bytes, followed by 6 key check
        // bytes, giving a 17-byte frame.
        send(frame(CMD_TIME, concat(timeToBcd(new Date(Long.parseLong(timeStamp))), keyCheck(firstWKey), keyCheck(secondWKey))));
    }

    /**
     * 固件升级第 1 步(在下载线程上调用):读入固件文件,算出总包数,发送开始升级命令
     * (文件长度 4 字节、总包数 2 字节、CRC32 4 字节,都是低字节在前),应答 1f 00 01
     */
    public synchronized void updateVersion(File file) {
        byte[] data;
        try {
            data = readFile(file);
        } catch (IOException e) {
            LogUtil.e(e);
            BluetoothLeService.notifyUpdateFailed();
            return;
        }
        firmware = data;
        currentBlock = 0;
        // Rounds up, e.g. a 27-byte file gives (27+12)/13 = 3 blocks, the last one holding 1 byte.
        sumDataBlock = (data.length + BLOCK_SIZE - 1) / BLOCK_SIZE;
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        LogUtil.d("update firmware " + data.length + " bytes, " + sumDataBlock + " blocks");
        // The `(int)` cast keeps the 32 bits of the CRC value, all of which are written
        // little-endian. The payload is 11 bytes, so the frame is 15 bytes.
        send(frame(CMD_UPDATE, concat(new byte[]{UPDATE_START}, littleEndian(data.length, 4),
                littleEndian(sumDataBlock, 2), littleEndian((int) crc32.getValue(), 4))));
    }

    /**
     * 固件升级第 2 步:发送第 1 包,返回包号。设备收到后应答 1f 00 02 + 包号(4 字节,低字节在前)
     */
    public synchronized int updateVersion2() {
        // Restarting from 0 means block 1 is sent, even if an earlier run stopped midway.
        currentBlock = 0;
        return sendNextBlock();
    }

    /**
     * 上一包已确认,发送下一包并返回其包号;所有包都确认后发送结束命令(应答 1f 00 03),返回总包数
     */
    public synchronized int updateVersion3() {
        return sendNextBlock();
    }

    /**
     * 设备没收好当前包(应答 1f f3),重发当前包
     */
    public synchronized void retrainUpdate() {
        // Only a block already sent, numbered 1 to `sumDataBlock`, can be resent.
        if (firmware != null && currentBlock > 0 && currentBlock <= sumDataBlock)
            send(blockFrame(currentBlock));
    }

    private int sendNextBlock() {
        if (firmware == null)
            return -1;
        // After the last block has been sent, the next call sends the end command instead and
        // returns `sumDataBlock`; each further call sends the end command again.
        if (currentBlock < sumDataBlock) {
            currentBlock++;
            send(blockFrame(currentBlock));
        } else {
            send(frame(CMD_UPDATE, UPDATE_END));
        }
        return currentBlock;
    }

    private byte[] blockFrame(int blockNo) {
        int from = (blockNo - 1) * BLOCK_SIZE;
        // The last block can be shorter than 13 bytes; `min` keeps the copy inside the file.
        byte[] data = Arrays.copyOfRange(firmware, from, Math.min(from + BLOCK_SIZE, firmware.length));
        return frame(CMD_UPDATE, concat(new byte[]{UPDATE_DATA}, littleEndian(blockNo, 2), data));
    }

    /**
     * 每个字节两位小写 16 进制,如 {0x20, 0x24, 0x0a} 为 "20240a";null 或空数组返回 null
     */
    public static String bytesToHexString(byte[] src) {
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (byte aSrc : src) {
            // `& 0xFF` stops negative bytes from sign-extending, so 0xF0 gives "f0" rather than a
            // long negative hex string.
            String hv = Integer.toHexString(aSrc & 0xFF);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    private static void send(byte[] frame) {
        BluetoothLeService.write(frame);
    }

    private static byte[] frame(byte cmd, byte... data) {
        byte[] frame = new byte[4 + data.length];
        frame[0] = HEAD;
        // The length byte counts every byte after the head, e.g. a full 20-byte block frame
        // carries 19.
        frame[1] = (byte) (frame.length - 1);
        frame[2] = 0x00;
        frame[3] = cmd;
        System.arraycopy(data, 0, frame, 4, data.length);
        return frame;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts)
            out.write(part, 0, part.length);
        return out.toByteArray();
    }

    private static byte[] littleEndian(int value, int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++)
            bytes[i] = (byte) (value >>> (8 * i));
        return bytes;
    }

    /**
     * 密钥校验值:密钥字符串(UTF-8)的 MD5 的前 3 个字节
     */
    private static byte[] keyCheck(String key) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // A null key is hashed as the empty string, so it still yields 3 bytes.
            byte[] digest = md5.digest((key == null ? "" : key).getBytes(Charset.forName("UTF-8")));
            return Arrays.copyOf(digest, KEY_CHECK_LENGTH);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 时间转为 7 个字节的 BCD 码 yyyyMMddHHmmss
     */
    private static byte[] timeToBcd(Date date) {
        String text = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(date);
        byte[] bcd = new byte[7];
        for (int i = 0; i < 7; i++)
            bcd[i] = (byte) (((text.charAt(2 * i) - '0') << 4) | (text.charAt(2 * i + 1) - '0'));
        return bcd;
    }

    private static byte[] readFile(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) != -1)
                out.write(buffer, 0, length);
            return out.toByteArray();
        } finally {
            // The stream is closed even when a read throws.
            in.close();
        }
    }
}
