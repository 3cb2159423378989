/*
 * Base for the record-list screens. A subclass calls initList from onCreate after super. initList
 * turns each Parcelable in the history_stamp_records extra into one string through lineOf, shows
 * the strings in a ListView, and shows the empty message only when there are no lines.
 */
package com.lorverex.smartSealForPhone.activity;

import android.annotation.SuppressLint;
import android.os.Parcelable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录界面（审批历史、用印记录）：把传入的 history_stamp_records 每条列为一行
 */
@SuppressLint("Registered")
public abstract class HistoryRecordsActivity<T extends Parcelable> extends TitleBarActivity {

    protected void initList(String title, String empty) {
        setContentView(R.layout.activity_history_records);
        setTitleBarText(title);
        List<String> lines = new ArrayList<>();
        // The history_stamp_records extra is required; it is iterated without a null check.
        for (T record : getIntent().<T>getParcelableArrayListExtra("history_stamp_records")) {
            lines.add(lineOf(record));
        }
        ListView listView = findViewById(R.id.list_history_records);
        listView.setAdapter(new ArrayAdapter<>(mContext, R.layout.item_simple_text, R.id.tv_simple_text, lines));
        TextView tvEmpty = findViewById(R.id.tv_history_records_empty);
        tvEmpty.setText(empty);
        // The empty text is visible only when the list has no lines, and hidden otherwise.
        tvEmpty.setVisibility(lines.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /** 一条记录显示的文字 */
    protected abstract String lineOf(T record);

    /**
     * Lets subclasses append missing fields as blank rather than as the text "null".
     */
    protected static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }
}
