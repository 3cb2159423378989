/*
 * Stamp-record screen: each entry becomes a line with operator and seal time, plus the location
 * when one is given.
 */
package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.lorverex.smartSealForPhone.bean.DetailBean;

/**
 * 用印记录：列出传入的用印人和用印时间（history_stamp_records）
 */
public class HistoryStampRecordsActivity extends HistoryRecordsActivity<DetailBean.OperatorSealTimesEntity> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initList("用印记录", "没有用印记录");
    }

    @Override
    protected String lineOf(DetailBean.OperatorSealTimesEntity record) {
        StringBuilder builder = new StringBuilder();
        builder.append("用印人：").append(nullToEmpty(record.getOperatorName()));
        builder.append("\n用印时间：").append(nullToEmpty(record.getSealTime()));
        // The location line is left out when the location is empty or null.
        if (!TextUtils.isEmpty(record.getLocation())) {
            builder.append("\n用印地点：").append(record.getLocation());
        }
        return builder.toString();
    }
}
