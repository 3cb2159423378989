package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.DetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 审批历史：列出传入的审批记录（history_stamp_records）
 */
public class HistoryApprovalRecordsActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_approval_records);
        setTitleBarText("审批历史");

        List<DetailBean.SealApplyAuditRecordListEntity> records =
                getIntent().getParcelableArrayListExtra("history_stamp_records");
        List<String> lines = new ArrayList<>();
        if (records != null) {
            for (DetailBean.SealApplyAuditRecordListEntity record : records) {
                if (record == null) continue;
                StringBuilder builder = new StringBuilder();
                builder.append("审批人：").append(nullToEmpty(record.getAuditUserName()));
                builder.append("\n审批结果：").append(TextUtils.equals("1", record.getAuditResult()) ? "通过" : "不通过");
                builder.append("\n审批时间：").append(nullToEmpty(record.getAuditTime()));
                if (!TextUtils.isEmpty(record.getAuditFailReason())) {
                    builder.append("\n不通过原因：").append(record.getAuditFailReason());
                }
                lines.add(builder.toString());
            }
        }

        ListView listView = (ListView) findViewById(R.id.list_history_approval_records);
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_simple_text, R.id.tv_simple_text, lines));
        TextView tvEmpty = (TextView) findViewById(R.id.tv_history_approval_records_empty);
        tvEmpty.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
