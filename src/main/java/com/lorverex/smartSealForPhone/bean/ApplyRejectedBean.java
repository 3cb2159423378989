/*
 * Data holder for one rejected seal application. Each field is a private property with a plain
 * getter and setter, and no method checks or converts values. Almost every value, including ids,
 * counts and times, is a String, and the sample above shows text already formatted for display
 * such as "2次" or "04月01日". Callers must therefore parse any value they need as a number or a
 * date. Attached document pictures are held in a list of a nested type that carries an id and a
 * path.
 */
package com.lorverex.smartSealForPhone.bean;

import java.util.List;

public class ApplyRejectedBean {

    /**
     * sealApplyId : 1
     * sealRegId : 1
     * sealName : 应用
     * embedEquipOutFlag : 0
     * applyType : 0
     * applyDate : 星期四
     * applyTimes : 2次
     * applyStartTime : 04月01日
     * applyEndTime : 04月08日
     * phone : 123
     * applyReason :
     * applyReasonTypeId : 5
     * applyReasonTypeName : 其他
     * authOperator : user*
     * authTimeReal : 2020-04-10
     * authFailReason : 用章类型 (公章/私章)与申请不符;用章次数与申请不符;
     * editDeadline : 21:19
     * applicantUserAvatar : https://avatar.example/132
     * applicantUserName : user*
     */

    private String sealApplyId;
    /**
     * Ids are kept as text, so compare them with equals rather than as numbers; this keeps leading
     * zeros and avoids parse errors.
     */
    private String sealRegId;
    private String sealName;
    /**
     * Flags such as this one are strings, for example "0" in the sample, so test them with
     * "0".equals(value), which also treats null as not matching.
     */
    private String embedEquipOutFlag;
    private String applyType;
    private String applyDate;
    /**
     * Holds display text that includes a unit, for example "2次", not a bare count; passing it to
     * Integer.parseInt would throw NumberFormatException.
     */
    private String applyTimes;
    /**
     * Start and end are month-and-day strings with no year, for example "04月01日" to "04月08日", so
     * ordering them across a year boundary needs information this bean does not hold.
     */
    private String applyStartTime;
    private String applyEndTime;
    private String phone;
    private String applyReason;
    private String applyReasonTypeId;
    private String applyReasonTypeName;
    private String authOperator;
    private String authTimeReal;
    /**
     * Can join several reasons, each ending in a semicolon, as the sample shows. Splitting "a;b;"
     * on ";" yields two reasons, because String.split drops trailing empty strings.
     */
    private String authFailReason;
    /**
     * Holds a time of day only, for example "21:19", with no day attached.
     */
    private String editDeadline;
    private String applicantUserAvatar;
    private String applicantUserName;
    /**
     * Does not appear in the sample above, and it stays null unless its setter is called.
     */
    private String applyCreatorTypeFlag;
    /**
     * Stays null until setApplyDocPicList is called, because no empty list is created by default,
     * so callers must check for null before iterating.
     */
    private List<ApplyDocPicListEntity> applyDocPicList;

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }

    public String getSealRegId() {
        return sealRegId;
    }

    public void setSealRegId(String sealRegId) {
        this.sealRegId = sealRegId;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getEmbedEquipOutFlag() {
        return embedEquipOutFlag;
    }

    public void setEmbedEquipOutFlag(String embedEquipOutFlag) {
        this.embedEquipOutFlag = embedEquipOutFlag;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getApplyTimes() {
        return applyTimes;
    }

    public void setApplyTimes(String applyTimes) {
        this.applyTimes = applyTimes;
    }

    public String getApplyStartTime() {
        return applyStartTime;
    }

    public void setApplyStartTime(String applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public String getApplyEndTime() {
        return applyEndTime;
    }

    public void setApplyEndTime(String applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getApplyReasonTypeId() {
        return applyReasonTypeId;
    }

    public void setApplyReasonTypeId(String applyReasonTypeId) {
        this.applyReasonTypeId = applyReasonTypeId;
    }

    public String getApplyReasonTypeName() {
        return applyReasonTypeName;
    }

    public void setApplyReasonTypeName(String applyReasonTypeName) {
        this.applyReasonTypeName = applyReasonTypeName;
    }

    public String getAuthOperator() {
        return authOperator;
    }

    public void setAuthOperator(String authOperator) {
        this.authOperator = authOperator;
    }

    public String getAuthTimeReal() {
        return authTimeReal;
    }

    public void setAuthTimeReal(String authTimeReal) {
        this.authTimeReal = authTimeReal;
    }

    public String getAuthFailReason() {
        return authFailReason;
    }

    public void setAuthFailReason(String authFailReason) {
        this.authFailReason = authFailReason;
    }

    public String getEditDeadline() {
        return editDeadline;
    }

    public void setEditDeadline(String editDeadline) {
        this.editDeadline = editDeadline;
    }

    public String getApplicantUserAvatar() {
        return applicantUserAvatar;
    }

    public void setApplicantUserAvatar(String applicantUserAvatar) {
        this.applicantUserAvatar = applicantUserAvatar;
    }

    public String getApplicantUserName() {
        return applicantUserName;
    }

    public void setApplicantUserName(String applicantUserName) {
        this.applicantUserName = applicantUserName;
    }

    public String getApplyCreatorTypeFlag() {
        return applyCreatorTypeFlag;
    }

    public void setApplyCreatorTypeFlag(String applyCreatorTypeFlag) {
        this.applyCreatorTypeFlag = applyCreatorTypeFlag;
    }

    /**
     * Returns the stored list itself, not a copy, so adding or removing items through it changes
     * this bean.
     */
    public List<ApplyDocPicListEntity> getApplyDocPicList() {
        return applyDocPicList;
    }

    public void setApplyDocPicList(List<ApplyDocPicListEntity> applyDocPicList) {
        this.applyDocPicList = applyDocPicList;
    }

    /**
     * Static nested class, so it can be created without an enclosing ApplyRejectedBean; each
     * instance describes one attached picture.
     */
    public static class ApplyDocPicListEntity {
        /**
         * applyDocPicId : 2
         * path : https://files.example/upload/img/sample.jpeg
         */

        private String applyDocPicId;
        private String path;

        public String getApplyDocPicId() {
            return applyDocPicId;
        }

        public void setApplyDocPicId(String applyDocPicId) {
            this.applyDocPicId = applyDocPicId;
        }

        /**
         * Returns the path string exactly as it was stored; nothing here resolves it or checks
         * that it exists.
         */
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
