/*
 * Plain holder for one device as an auditor sees it: serial numbers, status, seal and organization
 * names, device type and a delete flag. Every field is a String with a plain getter and setter,
 * and none of them contains any logic.
 */
package com.lorverex.smartSealForPhone.bean;

public class AuditorEquipInfoBean {


    /**
     * sn : 121212
     * embedSn : 5253
     * equipStatus : 1
     * sealName : 42324
     * orgName : 组织结构 - 示例有限公司
     */

    private String embedSn;
    private String equipStatus;
    private String sealName;
    private String orgName;
    /**
     * Does not appear in the sample above, and it stays null unless setDeleteFlag is called.
     */
    private String deleteFlag;

    public String getDeleteFlag() {
        return deleteFlag;
    }

    public void setDeleteFlag(String deleteFlag) {
        this.deleteFlag = deleteFlag;
    }

    /**
     * sn, ascSn and equipType are stored as text, so serials keep any leading zeros and must be
     * compared with equals; only sn of these three appears in the sample.
     */
    private String sn;
    private String ascSn;
    private String equipType;

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAscSn() {
        return ascSn;
    }

    public void setAscSn(String ascSn) {
        this.ascSn = ascSn;
    }

    public String getEquipType() {
        return equipType;
    }

    public void setEquipType(String equipType) {
        this.equipType = equipType;
    }

    public String getEmbedSn() {
        return embedSn;
    }

    public void setEmbedSn(String embedSn) {
        this.embedSn = embedSn;
    }

    public String getEquipStatus() {
        return equipStatus;
    }

    public void setEquipStatus(String equipStatus) {
        this.equipStatus = equipStatus;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getOrgName() {
        return orgName;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }
}
