/*
 * Holds the full detail of one seal application for an auditor: applicant, seal, requested period,
 * usage counts, the authorization and review outcomes, picture lists and an audit trail. Counts
 * are ints, while codes, flags and timestamps are Strings. The audit trail reuses the nested
 * record type from DetailBean. Every member is a private field with a plain getter and setter, so
 * nothing here checks that counts agree with the lists or that the start comes before the end.
 */
package com.lorverex.smartSealForPhone.bean;

import java.util.List;

public class AuditorReviewDetailBean {

    /**
     * sealApplyId : 64
     * applicantUserName : user1
     * applicantUserAvatar : dd
     * docPicsCount : 1
     * applyDate : 星期一
     * phone : 10000000000
     * applyOperator : user1
     * applyType : 1
     * embedEquipOutFlag : 0
     * sealName : NameS
     * sealOrg : 所属机构 - OrgNameS
     * applyStartTimeReal : 2019-12-30 08:00:00
     * applyEndTimeReal : 2019-10-30 08:00:00
     * remainTimes : 3
     * applyTimes : 4
     * sealRecordCount : 2
     * status : 6
     * isValid : 2
     * applyReason : APPLYREASON
     * applyReasonType : APPLYREASONTYPE
     * authOperator : user2
     * authTimeReal : 2019-04-20 11:15:53
     * authFailReason : 用章次数与申请不符;用章时间与申请不符
     * reviewOperator : user2
     * reviewResultType : 1
     * reviewFailReason : 无
     * reviewcreatetimeReal : 2019-04-20 11:15:53
     * picCount : 1
     * reviewFailedResultHasReadFlag : 1
     * reviewFailPics : ["dd","sd","ss"]
     * reviewFailPicsPath : ["dd","sd","ss"]
     * docPicList : ["ww","wwe","23","we"]
     * remark :
     */

    private String sealApplyId;
    private String applicantUserName;
    private String applicantUserAvatar;
    /**
     * docPicsCount and picCount are ints kept apart from the lists. Nothing here ties docPicsCount
     * to docPicList.size(), so use the list size when looping over pictures.
     */
    private int docPicsCount;
    private String applyDate;
    private String phone;
    private String applyOperator;
    private String applyType;
    private String embedEquipOutFlag;
    private String sealName;
    private String sealOrg;
    /**
     * Full date-time text in the pattern yyyy-MM-dd HH:mm:ss. Unlike the short month-day forms in
     * other beans, it can be parsed directly with that pattern.
     */
    private String applyStartTimeReal;
    private String applyEndTimeReal;
    /**
     * These three counts are primitive ints that read 0 when never set, so a zero cannot tell a
     * missing value from a real zero.
     */
    private int remainTimes;
    private int applyTimes;
    private int sealRecordCount;
    /**
     * status and isValid are codes kept as Strings, so compare them with equals against a literal
     * and not with ==.
     */
    private String status;
    private String isValid;
    private String applyReason;
    private String applyReasonType;
    private String authOperator;
    private String authTimeReal;
    /**
     * Can hold several reasons separated by semicolons, as the sample shows; splitting on ";"
     * lists them one by one.
     */
    private String authFailReason;
    private String reviewOperator;
    /**
     * The review outcome code is a String, separate from reviewFailReason; both are set on their
     * own, so one may be present without the other.
     */
    private String reviewResultType;
    private String reviewFailReason;
    private String reviewcreatetimeReal;
    private int picCount;
    /**
     * Read flag kept as text, for example "1" in the sample; compare it with equals.
     */
    private String reviewFailedResultHasReadFlag;
    private String remark;
    /**
     * reviewFailPics and reviewFailPicsPath are two independent lists, and nothing here keeps them
     * the same length or in the same order.
     */
    private List<String> reviewFailPics;
    private List<String> reviewFailPicsPath;
    /**
     * Holds plain strings, not entity objects, unlike the picture list in ApplyRejectedBean.
     */
    private List<String> docPicList;

    private String isButtonShow;  // 给授权领导按钮展示 0 不展示 1 展示
    private String curTaster;  //当前品尝员userid
    private String curTasterName;  //当前品尝员真实姓名
    /**
     * The element type is DetailBean's nested SealApplyAuditRecordListEntity, so changes to that
     * class change what this list holds.
     */
    private List<DetailBean.SealApplyAuditRecordListEntity> sealApplyAuditRecordList;

    public String getApplyReasonType() {
        return applyReasonType;
    }

    public void setApplyReasonType(String applyReasonType) {
        this.applyReasonType = applyReasonType;
    }

    public String getIsButtonShow() {
        return isButtonShow;
    }

    public void setIsButtonShow(String isButtonShow) {
        this.isButtonShow = isButtonShow;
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

    public int getDocPicsCount() {
        return docPicsCount;
    }

    public void setDocPicsCount(int docPicsCount) {
        this.docPicsCount = docPicsCount;
    }

    public String getApplyDate() {
        return applyDate;
    }

    public void setApplyDate(String applyDate) {
        this.applyDate = applyDate;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getApplyOperator() {
        return applyOperator;
    }

    public void setApplyOperator(String applyOperator) {
        this.applyOperator = applyOperator;
    }

    public String getApplyType() {
        return applyType;
    }

    public void setApplyType(String applyType) {
        this.applyType = applyType;
    }

    public String getEmbedEquipOutFlag() {
        return embedEquipOutFlag;
    }

    public void setEmbedEquipOutFlag(String embedEquipOutFlag) {
        this.embedEquipOutFlag = embedEquipOutFlag;
    }

    public String getSealName() {
        return sealName;
    }

    public void setSealName(String sealName) {
        this.sealName = sealName;
    }

    public String getSealOrg() {
        return sealOrg;
    }

    public void setSealOrg(String sealOrg) {
        this.sealOrg = sealOrg;
    }

    public String getApplyStartTimeReal() {
        return applyStartTimeReal;
    }

    public void setApplyStartTimeReal(String applyStartTimeReal) {
        this.applyStartTimeReal = applyStartTimeReal;
    }

    public String getApplyEndTimeReal() {
        return applyEndTimeReal;
    }

    public void setApplyEndTimeReal(String applyEndTimeReal) {
        this.applyEndTimeReal = applyEndTimeReal;
    }

    public int getRemainTimes() {
        return remainTimes;
    }

    public void setRemainTimes(int remainTimes) {
        this.remainTimes = remainTimes;
    }

    public int getApplyTimes() {
        return applyTimes;
    }

    public void setApplyTimes(int applyTimes) {
        this.applyTimes = applyTimes;
    }

    public int getSealRecordCount() {
        return sealRecordCount;
    }

    public void setSealRecordCount(int sealRecordCount) {
        this.sealRecordCount = sealRecordCount;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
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

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getReviewOperator() {
        return reviewOperator;
    }

    public void setReviewOperator(String reviewOperator) {
        this.reviewOperator = reviewOperator;
    }

    public String getReviewResultType() {
        return reviewResultType;
    }

    public void setReviewResultType(String reviewResultType) {
        this.reviewResultType = reviewResultType;
    }

    public String getReviewFailReason() {
        return reviewFailReason;
    }

    public void setReviewFailReason(String reviewFailReason) {
        this.reviewFailReason = reviewFailReason;
    }

    public String getReviewcreatetimeReal() {
        return reviewcreatetimeReal;
    }

    public void setReviewcreatetimeReal(String reviewcreatetimeReal) {
        this.reviewcreatetimeReal = reviewcreatetimeReal;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    /**
     * Like the other list getters, this returns the stored reference and not a copy, so changes
     * made by a caller show up in this bean.
     */
    public List<String> getReviewFailPics() {
        return reviewFailPics;
    }

    public void setReviewFailPics(List<String> reviewFailPics) {
        this.reviewFailPics = reviewFailPics;
    }

    public List<String> getReviewFailPicsPath() {
        return reviewFailPicsPath;
    }

    public void setReviewFailPicsPath(List<String> reviewFailPicsPath) {
        this.reviewFailPicsPath = reviewFailPicsPath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReviewFailedResultHasReadFlag() {
        return reviewFailedResultHasReadFlag;
    }

    public void setReviewFailedResultHasReadFlag(String reviewFailedResultHasReadFlag) {
        this.reviewFailedResultHasReadFlag = reviewFailedResultHasReadFlag;
    }

    public List<String> getDocPicList() {
        return docPicList;
    }

    public void setDocPicList(List<String> docPicList) {
        this.docPicList = docPicList;
    }

    public List<DetailBean.SealApplyAuditRecordListEntity> getSealApplyAuditRecordList() {
        return sealApplyAuditRecordList;
    }

    public void setSealApplyAuditRecordList(List<DetailBean.SealApplyAuditRecordListEntity> sealApplyAuditRecordList) {
        this.sealApplyAuditRecordList = sealApplyAuditRecordList;
    }

    /**
     * curTaster holds a user id and curTasterName holds the display name. They have separate
     * setters, so the two can fall out of step if only one is updated.
     */
    public String getCurTaster() {
        return curTaster;
    }

    public void setCurTaster(String curTaster) {
        this.curTaster = curTaster;
    }

    public String getCurTasterName() {
        return curTasterName;
    }

    public void setCurTasterName(String curTasterName) {
        this.curTasterName = curTasterName;
    }
}
