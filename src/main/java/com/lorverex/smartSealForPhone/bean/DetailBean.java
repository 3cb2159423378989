/*
 * Gson bean for one seal application's detail. The scalar fields are Strings named exactly like
 * their JSON keys, and two nested lists hold audit records and stamping records. Both nested
 * classes implement Parcelable by hand. Each writes its fields in a fixed order, a protected
 * constructor reads them back in that same order, and a CREATOR rebuilds single items and arrays.
 * Separated strings such as sealPic, docPics, reshootRecordIds and pics are kept raw and split by
 * callers.
 */
package com.lorverex.smartSealForPhone.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 一个用印申请的详情 (/api/v1/sealApply/detail/{sealApplyId})，用印详情、历史详情、复审详情和补拍界面共用。
 * 审批记录和用印记录两个列表会作为 ParcelableArrayList 传给记录界面，所以它们的条目实现 Parcelable。
 */
public class DetailBean {

    /**
     * sealApplyId : 71  申请id
     * isValid : 0  0 正常 其他为换章失效
     * applicantUserName : user1  申请人
     * applicantUserAvatar : https://avatar.example/132  申请人头像
     * sealReg : 公章  印章
     * applyOperator : user2  公章保管人
     * applyType : COUNT_LIMIT  COUNT_LIMIT 次数限制 TIME_LIMIT 时间限制
     * applyDate : 2020-04-01  申请日期
     * applyTimes : 4  申请次数
     * remainTimes : 3  剩余次数
     * applyStartTimeReal : 2020-04-01 08:00:00  申请开始时间
     * applyEndTimeReal : 2020-04-08 08:00:00  申请结束时间
     * applyReasonType : 合同  申请原因类型
     * applyReason : 签合同  申请原因
     * applyCreatorTypeFlag : EQUIP_COMMON_USER  申请人的用户类型
     * embedEquipOutFlag : 1  1 允许新蓝牙印章外带
     * embenedSn : E0001  设备sn
     * sealEquipBlueToothMac : 00:11:22:33:44:55  蓝牙印章mac地址
     * sealPic : https://files.example/a.jpg,  公章印模完整扫描件，逗号分隔
     * docPics : https://files.example/b.jpg,https://files.example/c.jpg  资料附件，逗号分隔
     * status : 7  0审批中 1用印中 2审批失败 3未审批过期 4审批后过期 5用章完成 6复审成功 7复审失败 8补拍完成 9申请驳回 10驳回过期
     * authTimeReal : 2020-04-01 09:00:00  审批通过时间
     * authFailReason : 用章次数与申请不符  审批失败/驳回原因
     * expireTimeReal : 2020-04-08 08:00:00  过期时间
     * reviewcreatetimeReal : 2020-04-02 10:00:00  复判时间
     * reviewResultType : RESHOOT  RESHOOT 补拍 其他为非法用印
     * reviewFailReason : 照片不清晰  复判失败原因
     * latestReviewRecordId : 15  审核不通过的记录id
     * reshootRecordIds : 21,22  需要补拍照片的记录id，逗号分隔
     * pics : https://files.example/d.jpg|第1次用印,https://files.example/e.jpg|第2次用印  审核不通过的图片，图片地址|图片名称，逗号分隔
     * sealApplyAuditRecordList : [{"auditUserName":"user2","auditResult":"1","auditTime":"2020-04-01 09:00:00","auditFailReason":""}]  审批记录
     * operatorSealTimes : [{"operatorName":"user1","sealTime":"2020-04-01 10:00:00","location":"办公楼"}]  用印记录
     */

    private String sealApplyId;
    /**
     * Text code, so compare it with "0" as a string rather than parsing it.
     */
    private String isValid;
    private String applicantUserName;
    private String applicantUserAvatar;
    private String sealReg;
    private String applyOperator;
    /**
     * Screens test it with an exact match on "COUNT_LIMIT". Any other value, null included, is
     * treated as time-limited.
     */
    private String applyType;
    private String applyDate;
    /**
     * A number held as text. Callers must parse it, and parsing fails if the server sends an empty
     * string.
     */
    private String applyTimes;
    private String remainTimes;
    private String applyStartTimeReal;
    private String applyEndTimeReal;
    private String applyReasonType;
    private String applyReason;
    private String applyCreatorTypeFlag;
    /**
     * Compared as text against "1". Any other value, null included, means not allowed.
     */
    private String embedEquipOutFlag;
    /**
     * The spelling must match the JSON key. Gson maps by field name, so correcting it would leave
     * the value null.
     */
    private String embenedSn;
    private String sealEquipBlueToothMac;
    /**
     * May end with a comma. String.split drops trailing empty strings, so "a.jpg," splits into one
     * element, "a.jpg".
     */
    private String sealPic;
    private String docPics;
    /**
     * Numeric code held as text, in the range "0" to "10" listed above.
     */
    private String status;
    private String authTimeReal;
    private String authFailReason;
    private String expireTimeReal;
    /**
     * Lower-case as in the JSON key, for the same Gson name-matching reason.
     */
    private String reviewcreatetimeReal;
    private String reviewResultType;
    private String reviewFailReason;
    private String latestReviewRecordId;
    /**
     * Splitting "21,22" on "," gives two ids. An empty string gives a single "" element, not an
     * empty array.
     */
    private String reshootRecordIds;
    /**
     * Each entry is "url|name". split takes a regex, so the second split needs "\\|". A bare "|"
     * would split between every character.
     */
    private String pics;
    /**
     * Gson leaves this null when the key is absent, so check it before use.
     */
    private List<SealApplyAuditRecordListEntity> sealApplyAuditRecordList;
    /**
     * Same as the audit list: null when the key is missing, and never an empty list created here.
     */
    private List<OperatorSealTimesEntity> operatorSealTimes;

    public String getSealApplyId() {
        return sealApplyId;
    }

    public void setSealApplyId(String sealApplyId) {
        this.sealApplyId = sealApplyId;
    }

    public String getIsValid() {
        return isValid;
    }

    public void setIsValid(String isValid) {
        this.isValid = isValid;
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

    public String getSealReg() {
        return sealReg;
    }

    public void setSealReg(String sealReg) {
        this.sealReg = sealReg;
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

    public String getRemainTimes() {
        return remainTimes;
    }

    public void setRemainTimes(String remainTimes) {
        this.remainTimes = remainTimes;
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

    public String getApplyReasonType() {
        return applyReasonType;
    }

    public void setApplyReasonType(String applyReasonType) {
        this.applyReasonType = applyReasonType;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public String getApplyCreatorTypeFlag() {
        return applyCreatorTypeFlag;
    }

    public void setApplyCreatorTypeFlag(String applyCreatorTypeFlag) {
        this.applyCreatorTypeFlag = applyCreatorTypeFlag;
    }

    public String getEmbedEquipOutFlag() {
        return embedEquipOutFlag;
    }

    public void setEmbedEquipOutFlag(String embedEquipOutFlag) {
        this.embedEquipOutFlag = embedEquipOutFlag;
    }

    public String getEmbenedSn() {
        return embenedSn;
    }

    public void setEmbenedSn(String embenedSn) {
        this.embenedSn = embenedSn;
    }

    public String getSealEquipBlueToothMac() {
        return sealEquipBlueToothMac;
    }

    public void setSealEquipBlueToothMac(String sealEquipBlueToothMac) {
        this.sealEquipBlueToothMac = sealEquipBlueToothMac;
    }

    public String getSealPic() {
        return sealPic;
    }

    public void setSealPic(String sealPic) {
        this.sealPic = sealPic;
    }

    public String getDocPics() {
        return docPics;
    }

    public void setDocPics(String docPics) {
        this.docPics = docPics;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    public String getExpireTimeReal() {
        return expireTimeReal;
    }

    public void setExpireTimeReal(String expireTimeReal) {
        this.expireTimeReal = expireTimeReal;
    }

    public String getReviewcreatetimeReal() {
        return reviewcreatetimeReal;
    }

    public void setReviewcreatetimeReal(String reviewcreatetimeReal) {
        this.reviewcreatetimeReal = reviewcreatetimeReal;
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

    public String getLatestReviewRecordId() {
        return latestReviewRecordId;
    }

    public void setLatestReviewRecordId(String latestReviewRecordId) {
        this.latestReviewRecordId = latestReviewRecordId;
    }

    public String getReshootRecordIds() {
        return reshootRecordIds;
    }

    public void setReshootRecordIds(String reshootRecordIds) {
        this.reshootRecordIds = reshootRecordIds;
    }

    public String getPics() {
        return pics;
    }

    public void setPics(String pics) {
        this.pics = pics;
    }

    public List<SealApplyAuditRecordListEntity> getSealApplyAuditRecordList() {
        // Returns the live list, not a copy.
        return sealApplyAuditRecordList;
    }

    public void setSealApplyAuditRecordList(List<SealApplyAuditRecordListEntity> sealApplyAuditRecordList) {
        this.sealApplyAuditRecordList = sealApplyAuditRecordList;
    }

    public List<OperatorSealTimesEntity> getOperatorSealTimes() {
        return operatorSealTimes;
    }

    public void setOperatorSealTimes(List<OperatorSealTimesEntity> operatorSealTimes) {
        this.operatorSealTimes = operatorSealTimes;
    }

    /**
     * 一条审批记录
     */
    public static class SealApplyAuditRecordListEntity implements Parcelable {
        /**
         * auditUserName : user2  审批人
         * auditResult : 1  审批结果 1 通过 0 不通过
         * auditTime : 2020-04-01 09:00:00  审批时间
         * auditFailReason : 用章次数与申请不符  不通过的原因，通过时为空
         */

        private String auditUserName;
        /**
         * "1" means passed and "0" means failed, both as text.
         */
        private String auditResult;
        private String auditTime;
        /**
         * Empty when the audit passed.
         */
        private String auditFailReason;

        public String getAuditUserName() {
            return auditUserName;
        }

        public void setAuditUserName(String auditUserName) {
            this.auditUserName = auditUserName;
        }

        public String getAuditResult() {
            return auditResult;
        }

        public void setAuditResult(String auditResult) {
            this.auditResult = auditResult;
        }

        public String getAuditTime() {
            return auditTime;
        }

        public void setAuditTime(String auditTime) {
            this.auditTime = auditTime;
        }

        public String getAuditFailReason() {
            return auditFailReason;
        }

        public void setAuditFailReason(String auditFailReason) {
            this.auditFailReason = auditFailReason;
        }

        /**
         * Declaring the Parcel constructor removes the implicit default one, so this keeps a
         * no-arg constructor for Gson and for manual creation.
         */
        public SealApplyAuditRecordListEntity() {
        }

        /**
         * The read order must mirror writeToParcel exactly: user name, result, time, reason.
         * Reordering one side without the other shifts every value into the wrong field.
         */
        protected SealApplyAuditRecordListEntity(Parcel in) {
            auditUserName = in.readString();
            auditResult = in.readString();
            auditTime = in.readString();
            auditFailReason = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeString accepts null and readString returns it as null, so missing fields
            // survive the round trip.
            dest.writeString(auditUserName);
            dest.writeString(auditResult);
            dest.writeString(auditTime);
            dest.writeString(auditFailReason);
        }

        @Override
        public int describeContents() {
            // 0 because the object holds no file descriptors.
            return 0;
        }

        /**
         * Must be a public static final field named CREATOR. Android finds it by that name when
         * unparcelling, for example from getParcelableArrayList.
         */
        public static final Creator<SealApplyAuditRecordListEntity> CREATOR = new Creator<SealApplyAuditRecordListEntity>() {
            @Override
            public SealApplyAuditRecordListEntity createFromParcel(Parcel in) {
                return new SealApplyAuditRecordListEntity(in);
            }

            @Override
            public SealApplyAuditRecordListEntity[] newArray(int size) {
                // Creates an array of the given size filled with nulls for the framework to
                // populate.
                return new SealApplyAuditRecordListEntity[size];
            }
        };
    }

    /**
     * 一条用印记录
     */
    public static class OperatorSealTimesEntity implements Parcelable {
        /**
         * operatorName : user1  用印人
         * sealTime : 2020-04-01 10:00:00  用印时间
         * location : 办公楼  用印地点
         */

        private String operatorName;
        private String sealTime;
        private String location;

        public String getOperatorName() {
            return operatorName;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }

        public String getSealTime() {
            return sealTime;
        }

        public void setSealTime(String sealTime) {
            this.sealTime = sealTime;
        }

        public String getLocation() {
            return location;
        }

        public void setLocation(String location) {
            this.location = location;
        }

        /**
         * Kept for Gson and manual creation, since the Parcel constructor removes the implicit
         * one.
         */
        public OperatorSealTimesEntity() {
        }

        /**
         * Reads in the same order writeToParcel writes: operator, time, location.
         */
        protected OperatorSealTimesEntity(Parcel in) {
            operatorName = in.readString();
            sealTime = in.readString();
            location = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Any field added to this class must be added here and to the Parcel constructor at
            // the same position.
            dest.writeString(operatorName);
            dest.writeString(sealTime);
            dest.writeString(location);
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so this is 0.
            return 0;
        }

        /**
         * Looked up by this exact name when a list of these records is rebuilt from a Bundle or
         * Intent.
         */
        public static final Creator<OperatorSealTimesEntity> CREATOR = new Creator<OperatorSealTimesEntity>() {
            @Override
            public OperatorSealTimesEntity createFromParcel(Parcel in) {
                return new OperatorSealTimesEntity(in);
            }

            @Override
            public OperatorSealTimesEntity[] newArray(int size) {
                return new OperatorSealTimesEntity[size];
            }
        };
    }
}
