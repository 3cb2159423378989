/*
 * Maps one page of the application history response: a total count plus the rows on that page,
 * each row describing one seal application with its applicant, limits, time window and status
 * codes. The outer getters and setters only store and return the reference, so the list passed to
 * setRows is the same object getRows hands back later.
 */
package com.lorverex.smartSealForPhone.bean;

import java.util.List;

/**
 * 申请历史列表的一页 (/api/v1/sealApply/history?page=N)。
 */
public class HistoryListBean {

    /**
     * total : 25  记录总数
     * rows : [...]  本页记录，每页 20 条
     */

    private int total;
    /**
     * total counts records across all pages, not the size of rows. With total 25 and 20 rows per
     * page, page 1 holds 20 rows and page 2 the remaining 5. The length of one page alone
     * therefore cannot tell whether more pages exist.
     */
    private List<RowsBean> rows;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<RowsBean> getRows() {
        return rows;
    }

    public void setRows(List<RowsBean> rows) {
        this.rows = rows;
    }

    /**
     * Each field name matches a key in the sample above, so a field should keep that exact
     * spelling.
     */
    public static class RowsBean {
        /**
         * sealApplyId : 71  申请id
         * applicantUserName : user1  申请人
         * applicantUserAvatar : https://avatar.example/132  申请人头像
         * createdDate : 1585706400000  申请时间，毫秒时间戳
         * applyType : COUNT_LIMIT  COUNT_LIMIT 次数限制 TIME_LIMIT 时间限制
         * applyTimes : 5  申请次数
         * remainTimes : 3  剩余次数
         * applyStartTimeReal : 2020-04-01 08:00:00  申请开始时间
         * applyEndTimeReal : 2020-04-08 08:00:00  申请结束时间
         * applyReasonType : 合同  申请原因类型
         * status : 9  0审批中 1用印中 2审批失败 3未审批过期 4审批后过期 5用章完成 6复审成功 7复审失败 8补拍完成 9申请驳回 10驳回过期
         * rejectEditable : 1  被驳回后能否编辑再提交 0 不可编辑
         * reviewResultType : RESHOOT  复审失败的结果，RESHOOT 为补拍
         */

        private String sealApplyId;
        private String applicantUserName;
        private String applicantUserAvatar;
        /**
         * Kept as long because millisecond timestamps overflow int: 1585706400000 is far above the
         * int maximum of 2147483647.
         */
        private long createdDate;
        private String applyType;
        /**
         * 数字，列表里按 %d 显示
         */
        private int applyTimes;
        /**
         * Both counts are int, so a count that is never set reads as 0, the same as a real zero.
         */
        private int remainTimes;
        private String applyStartTimeReal;
        private String applyEndTimeReal;
        private String applyReasonType;
        /**
         * status holds the numeric codes above as text. Callers must compare strings such as "9",
         * not the number 9. An unknown code is just another string here, and nothing restricts it
         * to the listed range.
         */
        private String status;
        /**
         * Also text, so the not-editable case is the string "0". Compare it with equals, not as a
         * number.
         */
        private String rejectEditable;
        private String reviewResultType;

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

        public long getCreatedDate() {
            return createdDate;
        }

        public void setCreatedDate(long createdDate) {
            this.createdDate = createdDate;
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

        public String getApplyReasonType() {
            return applyReasonType;
        }

        public void setApplyReasonType(String applyReasonType) {
            this.applyReasonType = applyReasonType;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getRejectEditable() {
            return rejectEditable;
        }

        public void setRejectEditable(String rejectEditable) {
            this.rejectEditable = rejectEditable;
        }

        public String getReviewResultType() {
            return reviewResultType;
        }
    }
}
