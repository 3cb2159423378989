package com.lorverex.smartSealForPhone.bean;

/**
 * 设备状态检查的返回 (/api/v1/equip/status/useSeal?embenedSn=... 用印前、/api/v1/equip/status/replaceSeal 换章前)。
 * allowed 为 false 时把 message 提示给用户。
 */
public class DeviceTypeBean {

    /**
     * allowed : false                  是否允许本次操作
     * message : 设备正在使用中          不允许时的提示信息
     */

    private boolean allowed;
    private String message;

    public boolean isAllowed() {
        return allowed;
    }

    public void setAllowed(boolean allowed) {
        this.allowed = allowed;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
