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
 * 用印记录：列出传入的用印人和用印时间（history_stamp_records）
 */
public class HistoryStampRecordsActivity extends TitleBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_stamp_records);
        setTitleBarText("用印记录");

        List<DetailBean.OperatorSealTimesEntity> records =
                getIntent().getParcelableArrayListExtra("history_stamp_records");
        List<String> lines = new ArrayList<>();
        if (records != null) {
            for (DetailBean.OperatorSealTimesEntity record : records) {
                if (record == null) continue;
                StringBuilder builder = new StringBuilder();
                builder.append("用印人：").append(nullToEmpty(record.getOperatorName()));
                builder.append("\n用印时间：").append(nullToEmpty(record.getSealTime()));
                if (!TextUtils.isEmpty(record.getLocation())) {
                    builder.append("\n用印地点：").append(record.getLocation());
                }
                lines.add(builder.toString());
            }
        }

        ListView listView = (ListView) findViewById(R.id.list_history_stamp_records);
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_simple_text, R.id.tv_simple_text, lines));
        TextView tvEmpty = (TextView) findViewById(R.id.tv_history_stamp_records_empty);
        tvEmpty.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
