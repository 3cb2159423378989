/*
 * Gson bean for one seal-change request. Every field is a String, including ids, status codes and
 * millisecond timestamps, so callers convert them themselves. Gson maps fields by their exact
 * names because there are no annotations, so renaming a field silently leaves it null.
 * SealChangeDetailActivity rebuilds it from the "changeSeal" extra and formats createdDate and
 * auditDate.
 */
package com.lorverex.smartSealForPhone.bean;

/**
 * 换章申请记录中的一条 (/api/v1/equip/replace/seal/history?page=N 的 rows)。点击条目时整条转成 JSON
 * 放进 extra "changeSeal" 打开换章详情。
 */
public class ChangeSeal {

    /**
     * replaceSealApplyId : 8  换章申请id
     * applicantUserName : user1  申请人
     * applicantUserAvatar : https://avatar.example/132  申请人头像
     * createdDate : 1585706400000  申请时间，毫秒时间戳
     * oldSealName : 公章  原印章名称
     * newSealName : 新公章  新印章名称
     * reason : 印章磨损  换章原因
     * isValid : 0  0 有效 其他为换章失效
     * status : 1  -2授权过期 -1审核过期 0审核中 1审核通过可换章 2审核失败 3换章结束 4放弃执行
     * auditDate : 1585710000000  审核时间，毫秒时间戳，未审核时为空
     * auditReason : 同意  审核意见
     */

    private String replaceSealApplyId;
    /**
     * Displayed as-is on the detail screen next to the avatar loaded from applicantUserAvatar.
     */
    private String applicantUserName;
    private String applicantUserAvatar;
    /**
     * 毫秒时间戳，列表里用 Long.valueOf 转换后格式化
     */
    private String createdDate;
    private String oldSealName;
    private String newSealName;
    private String reason;
    /**
     * Text, not a number, so compare it with string literals such as "0".
     */
    private String isValid;
    /**
     * Also text. showStatus reads it to draw the status label, so its codes must stay strings.
     */
    private String status;
    /**
     * Null or empty before auditing. The detail screen then shows a blank audit time instead of
     * failing.
     */
    private String auditDate;
    /**
     * Shown verbatim and may be empty while the request is still pending.
     */
    private String auditReason;

    public String getReplaceSealApplyId() {
        return replaceSealApplyId;
    }

    public void setReplaceSealApplyId(String replaceSealApplyId) {
        this.replaceSealApplyId = replaceSealApplyId;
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

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getOldSealName() {
        return oldSealName;
    }

    public void setOldSealName(String oldSealName) {
        this.oldSealName = oldSealName;
    }

    public String getNewSealName() {
        return newSealName;
    }

    public void setNewSealName(String newSealName) {
        this.newSealName = newSealName;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAuditDate() {
        return auditDate;
    }

    public void setAuditDate(String auditDate) {
        this.auditDate = auditDate;
    }

    public String getAuditReason() {
        return auditReason;
    }

    public void setAuditReason(String auditReason) {
        this.auditReason = auditReason;
    }
}
