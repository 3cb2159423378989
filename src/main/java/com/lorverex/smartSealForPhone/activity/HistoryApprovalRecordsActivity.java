/*
 * Approval-history screen: each audit record becomes a text line with auditor, result, time and,
 * when present, the failure reason.
 */
package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.lorverex.smartSealForPhone.bean.DetailBean;

/**
 * 审批历史：列出传入的审批记录（history_stamp_records）
 */
public class HistoryApprovalRecordsActivity extends HistoryRecordsActivity<DetailBean.SealApplyAuditRecordListEntity> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList("审批历史", "没有审阅记录");
    }

    @Override
    protected String lineOf(DetailBean.SealApplyAuditRecordListEntity record) {
        StringBuilder builder = new StringBuilder();
        builder.append("审批人：").append(nullToEmpty(record.getAuditUserName()));
        // Only auditResult "1" shows 通过. Any other value, null included, shows 不通过.
        builder.append("\n审批结果：").append(TextUtils.equals("1", record.getAuditResult()) ? "通过" : "不通过");
        builder.append("\n审批时间：").append(nullToEmpty(record.getAuditTime()));
        // The reason line is added only when the reason is not empty.
        if (!TextUtils.isEmpty(record.getAuditFailReason())) {
            builder.append("\n不通过原因：").append(record.getAuditFailReason());
        }
        return builder.toString();
    }
}
