/*
 * Maps one page of approved applications that are ready to be stamped: a total count and the rows
 * on that page. Unlike the history rows, each row here also carries the seal device's serial and
 * Bluetooth address, so every approval names the seal it is for. Its application date is
 * preformatted text rather than a millisecond timestamp.
 */
package com.lorverex.smartSealForPhone.bean;

import java.util.List;

/**
 * 已审批通过、可以用印的申请列表的一页 (/api/v1/sealApply/checkedList?size=20&page=N)。
 */
public class StampListBean {

    /**
     * total : 25  记录总数
     * rows : [...]  本页记录
     */

    private int total;
    /**
     * rows is the current page only. With total 25 and size=20, page 1 returns 20 entries and page
     * 2 returns 5, so comparing the number of rows loaded so far with total tells whether another
     * page remains.
     */
    private List<RowsEntity> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RowsEntity> getRows() {
        return rows;
    }

    public void setRows(List<RowsEntity> rows) {
        this.rows = rows;
    }

    public static class RowsEntity {
        /**
         * sealApplyId : 71  申请id
         * applicantUserName : user1  申请人
         * applicantUserAvatar : https://avatar.example/132  申请人头像
         * applyDate : 2020-04-01 08:00  申请时间
         * applyReasonType : 合同  申请原因类型
         * applyReason : 签合同  申请原因
         * applyType : COUNT_LIMIT  COUNT_LIMIT 次数限制 TIME_LIMIT 时间限制
         * applyTimes : 5  申请次数
         * remainTimes : 3  剩余次数
         * applyStartTimeReal : 2020-04-01 08:00:00  申请开始时间
         * applyEndTimeReal : 2020-04-08 08:00:00  申请结束时间
         * embenedSn : E0001  设备sn
         * sealEquipBlueToothMac : 00:11:22:33:44:55  蓝牙印章mac地址
         */

        private String sealApplyId;
        private String applicantUserName;
        private String applicantUserAvatar;
        /**
         * Already display text such as 2020-04-01 08:00 and can be shown as is. It carries no
         * seconds, unlike the start and end time strings.
         */
        private String applyDate;
        private String applyReasonType;
        private String applyReason;
        private String applyType;
        /**
         * Both counts are int, so a count that is never set reads as 0 and looks the same as a
         * real zero.
         */
        private int applyTimes;
        private int remainTimes;
        private String applyStartTimeReal;
        private String applyEndTimeReal;
        /**
         * Spelled embenedSn to match this response's key. LoginBean's device info uses embededSn
         * instead, so copying between them has to go through the getters, not a shared name.
         */
        private String embenedSn;
        /**
         * A colon-separated MAC string with six hex pairs, as in the sample. It is stored without
         * any format check.
         */
        private String sealEquipBlueToothMac;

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

        public String getApplyType() {
            return applyType;
        }

        public void setApplyType(String applyType) {
            this.applyType = applyType;
        }

        public int getApplyTimes() {
            return applyTimes;
        }

        public void setApplyTimes(int applyTimes) {
            this.applyTimes = applyTimes;
        }

        public int getRemainTimes() {
            return remainTimes;
        }

        public void setRemainTimes(int remainTimes) {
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
    }
}
