/*
 * Row data for one seal application in an auditor's list: applicant, status code with its display
 * text, validity, button visibility, current taster, and the seal's requested period and counts.
 * Every field is a private property with a plain getter and setter. Codes and counts are Strings,
 * and curUserIsCurTaster is the only boolean.
 */
package com.lorverex.smartSealForPhone.bean;

public class AuditorSealBean {

    /**
     * sealApplyId : 71  申请履历id
     * applicantUserName : user1   申请人
     * applicantUserAvatar : https://avatar.example/132 申请人头像
     * applyDate : 星期二  申请日期
     * status : 0   申请状态码 0申请中 1申请失败 2申请成功 3耗材上传 4品尝员审批 5授权领导审批 6待审核（仅此项放到最后） 7完成
     * statusInfo : 待审批  申请状态信息 0申请中 1申请失败 2申请成功 3耗材上传 4品尝员审批 5授材料 (待审核) 7完成
     * applyType : 0    申请类型 , 1 轻量级申请 , 0普通申请
     * isValid : 1    0 已作废 1 使用中
     * isValidInfo : 使用中
     * isButtonShow : 0 给授权领导按钮展示 0 不展示 1 展示
     * curTaster : 0
     * curUserIsCurTaster : false
     * sealName :             印章名称
     * applyStartTime : 04月01日          申请开始时间
     * applyEndTime : 04月08日             申请结束时间
     * applyTimes : 2次                   申请次数
     * remainTimes : 0次               剩余次数
     */

    private String sealApplyId;
    private String applicantUserName;
    private String applicantUserAvatar;
    private String applyDate;
    /**
     * status carries the code and statusInfo carries its text. Each is set on its own, so nothing
     * keeps the two in agreement.
     */
    private String status;
    private String statusInfo;
    private String applyType;
    private String isValid;
    private String isValidInfo;
    /**
     * Test it with "1".equals(isButtonShow), so that a null value counts as not shown.
     */
    private String isButtonShow;
    private String curTaster;
    /**
     * A primitive boolean, so it reads false when never set.
     */
    private boolean curUserIsCurTaster;
    private String sealName;
    private String applyStartTime;
    private String applyEndTime;
    /**
     * applyTimes and remainTimes are display text with a unit, for example "2次" and "0次", whereas
     * AuditorReviewDetailBean holds the same counts as ints.
     */
    private String applyTimes;
    private String remainTimes;

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    /**
     * The getters and setters for the period are not placed next to each other, but each one reads
     * or writes only its own field.
     */
    public String getApplyStartTime() {
        return applyStartTime;
    }

    public String getApplyEndTime() {
        return applyEndTime;
    }

    public String getRemainTimes() {
        return remainTimes;
    }

    public void setRemainTimes(String remainTimes) {
        this.remainTimes = remainTimes;
    }

    public String getApplyTimes() {
        return applyTimes;
    }

    public void setApplyTimes(String applyTimes) {
        this.applyTimes = applyTimes;
    }

    public void setApplyEndTime(String applyEndTime) {
        this.applyEndTime = applyEndTime;
    }

    public void setApplyStartTime(String applyStartTime) {
        this.applyStartTime = applyStartTime;
    }

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }

    public String getApplicantUserName() {
        return applicantUserName;
    }

    public void setApplicantUserName(String applicantUserName) {
        this.applicantUserName = applicantUserName;
    }

    public String getApplicantUserAvatar() {
        return applicantUserAvatar;
    }

    public void setApplicantUserAvatar(String applicantUserAvatar) {
        this.applicantUserAvatar = applicantUserAvatar;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    public void setStatusInfo(String statusInfo) {
        this.statusInfo = statusInfo;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getIsValidInfo() {
        return isValidInfo;
    }

    public void setIsValidInfo(String isValidInfo) {
        this.isValidInfo = isValidInfo;
    }

    public String getIsButtonShow() {
        return isButtonShow;
    }

    public void setIsButtonShow(String isButtonShow) {
        this.isButtonShow = isButtonShow;
    }

    public String getCurTaster() {
        return curTaster;
    }

    public void setCurTaster(String curTaster) {
        this.curTaster = curTaster;
    }

    /**
     * With the is prefix on a boolean field, bean tools see this accessor as a property named
     * curUserIsCurTaster.
     */
    public boolean isCurUserIsCurTaster() {
        return curUserIsCurTaster;
    }

    public void setCurUserIsCurTaster(boolean curUserIsCurTaster) {
        this.curUserIsCurTaster = curUserIsCurTaster;
    }
}
