/*
 * Holds the fields decoded from a seal's answer to the version query: firmware version and initial
 * status as hex text, plus three on/off flags for charging, reset and lock.
 */
package com.lorverex.smartSealForPhone.bean;

/**
 * 蓝牙印章对查询版本命令 (0x02) 的应答，由 ParseBluetoothData.parseVersion 填充。
 */
public class VersionStateData {
    /**
     * 固件版本，4 个字节的 16 进制字符串，如 "0102000a"，以 "02" 开头表示第 2 版硬件
     */
    private String firmwareVersion;
    /**
     * 初始化状态，1 个字节的 16 进制字符串，如 "00"
     */
    private String initialStatus;
    /**
     * 是否在充电
     */
    private boolean charging;
    /**
     * 是否已复位
     */
    private boolean reset;
    /**
     * 锁状态
     */
    private boolean lockStatus;

    /**
     * Four firmware bytes give 8 hex characters, two per byte, and the one status byte gives 2.
     * Until they are set, both strings are null and all three booleans are false.
     */
    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getInitialStatus() {
        return initialStatus;
    }

    public void setInitialStatus(String initialStatus) {
        this.initialStatus = initialStatus;
    }

    public boolean isCharging() {
        return charging;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public boolean isReset() {
        return reset;
    }

    public void setReset(boolean reset) {
        this.reset = reset;
    }

    public boolean isLockStatus() {
        return lockStatus;
    }

    public void setLockStatus(boolean lockStatus) {
        this.lockStatus = lockStatus;
    }
}
