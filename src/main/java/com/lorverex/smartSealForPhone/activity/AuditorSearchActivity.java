/*
 * Search form for auditors. It has three text fields, three spinners whose positions map to server
 * codes through parallel name/value arrays, and six date fields filled from a year-month-day
 * picker. Reset returns every field to empty and every spinner to "全部". Search opens
 * AuditorSearchResultActivity with isFirst "2" and adds only the conditions the user filled in.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 审核人员查询用印申请:填写条件后打开查询结果(AuditorSearchResultActivity),
 * 未填写的条件不传;日期格式 yyyy-MM-dd
 */
public class AuditorSearchActivity extends TitleBarActivity implements View.OnClickListener {

    //审核状态:0审核中1使用中2审核失败3未审核过期4审核成功后过期5用章完成6复审成功7复审失败8补拍完成驳回过期9驳回10驳回过期
    private static final String[] STATUS_NAMES = {"全部", "审核中", "使用中", "审核失败", "未审核过期", "审核成功后过期",
            "用章完成", "复审成功", "复审失败", "补拍完成驳回过期", "驳回", "驳回过期"};
    /**
     * Indexed in step with STATUS_NAMES; both arrays have 12 entries. Position 0, "全部", maps to
     * null, so no status is sent. Position 6, "用章完成", sends "5".
     */
    private static final String[] STATUS_VALUES = {null, "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    //数据状态:0正常1换章失效2解除注册失效
    private static final String[] VALID_NAMES = {"全部", "正常", "换章失效", "解除注册失效"};
    /**
     * Parallel to VALID_NAMES, with 4 entries each. Position 2, "换章失效", sends "1".
     */
    private static final String[] VALID_VALUES = {null, "0", "1", "2"};
    //申请类型:COUNT_LIMIT 限次 TIME_LIMIT 限时
    private static final String[] APPLY_TYPE_NAMES = {"全部", "限时", "限次"};
    /**
     * Follows the display order 限时, 限次, not the order in the comment above. Position 1 sends
     * "TIME_LIMIT" and position 2 sends "COUNT_LIMIT".
     */
    private static final String[] APPLY_TYPE_VALUES = {null, "TIME_LIMIT", "COUNT_LIMIT"};

    private EditText etApplicant;
    private EditText etSealName;
    private EditText etReasonType;
    private Spinner spStatus;
    private Spinner spValid;
    private Spinner spApplyType;
    private TextView tvApplyStart;
    private TextView tvApplyEnd;
    private TextView tvAuthStart;
    private TextView tvAuthEnd;
    private TextView tvReviewStart;
    private TextView tvReviewEnd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_search);
        setTitleBarText("查询");
        etApplicant = findViewById(R.id.et_auditor_search_applicant);
        etSealName = findViewById(R.id.et_auditor_search_seal_name);
        etReasonType = findViewById(R.id.et_auditor_search_reason_type);
        spStatus = findViewById(R.id.sp_auditor_search_status);
        spValid = findViewById(R.id.sp_auditor_search_valid);
        spApplyType = findViewById(R.id.sp_auditor_search_apply_type);
        tvApplyStart = findViewById(R.id.tv_auditor_search_apply_start);
        tvApplyEnd = findViewById(R.id.tv_auditor_search_apply_end);
        tvAuthStart = findViewById(R.id.tv_auditor_search_auth_start);
        tvAuthEnd = findViewById(R.id.tv_auditor_search_auth_end);
        tvReviewStart = findViewById(R.id.tv_auditor_search_review_start);
        tvReviewEnd = findViewById(R.id.tv_auditor_search_review_end);

        // The adapters must be set before search reads getSelectedItemPosition. Each spinner
        // starts at position 0, the null "全部" value.
        initSpinner(spStatus, STATUS_NAMES);
        initSpinner(spValid, VALID_NAMES);
        initSpinner(spApplyType, APPLY_TYPE_NAMES);

        tvApplyStart.setOnClickListener(this);
        tvApplyEnd.setOnClickListener(this);
        tvAuthStart.setOnClickListener(this);
        tvAuthEnd.setOnClickListener(this);
        tvReviewStart.setOnClickListener(this);
        tvReviewEnd.setOnClickListener(this);
        findViewById(R.id.tv_auditor_search_reset).setOnClickListener(this);
        findViewById(R.id.tv_auditor_search_sure).setOnClickListener(this);
    }

    private void initSpinner(Spinner spinner, String[] names) {
        // A spinner's position is an index into both the names array and its values array, so
        // adding an option means adding it to both arrays at the same index.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mContext, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_auditor_search_apply_start:
                // Each date field opens the picker with its own title, and the chosen date is
                // written back into that same field.
                showDataPickerDialog(tvApplyStart, "请选择申请开始日期");
                break;
            case R.id.tv_auditor_search_apply_end:
                showDataPickerDialog(tvApplyEnd, "请选择申请结束日期");
                break;
            case R.id.tv_auditor_search_auth_start:
                showDataPickerDialog(tvAuthStart, "请选择审批开始日期");
                break;
            case R.id.tv_auditor_search_auth_end:
                showDataPickerDialog(tvAuthEnd, "请选择审批结束日期");
                break;
            case R.id.tv_auditor_search_review_start:
                showDataPickerDialog(tvReviewStart, "请选择复审开始日期");
                break;
            case R.id.tv_auditor_search_review_end:
                showDataPickerDialog(tvReviewEnd, "请选择复审结束日期");
                break;
            case R.id.tv_auditor_search_reset://重置
                etApplicant.setText("");
                etSealName.setText("");
                etReasonType.setText("");
                // Setting position 0 makes the next search send null for status, validity and
                // apply type.
                spStatus.setSelection(0);
                spValid.setSelection(0);
                spApplyType.setSelection(0);
                // An empty date field is skipped by putText, so clearing a date removes that
                // condition.
                tvApplyStart.setText("");
                tvApplyEnd.setText("");
                tvAuthStart.setText("");
                tvAuthEnd.setText("");
                tvReviewStart.setText("");
                tvReviewEnd.setText("");
                break;
            case R.id.tv_auditor_search_sure://查询
                search();
                break;
        }
    }

    private void search() {
        Intent intent = new Intent(mContext, AuditorSearchResultActivity.class);
        //isFirst 不是"0"/"1"时结果页标题为"查询结果"
        intent.putExtra("isFirst", "2");
        putText(intent, "applicantUserName", etApplicant);
        putText(intent, "sealName", etSealName);
        putText(intent, "applyReasonType", etReasonType);
        // A null value is stored under the key. The result screen's getStringExtra then returns
        // null, the same as if the key were absent.
        intent.putExtra("status", STATUS_VALUES[spStatus.getSelectedItemPosition()]);
        intent.putExtra("isValid", VALID_VALUES[spValid.getSelectedItemPosition()]);
        intent.putExtra("applyType", APPLY_TYPE_VALUES[spApplyType.getSelectedItemPosition()]);
        // Each date bound is sent on its own as a yyyy-MM-dd string, so a start date may be given
        // without an end date and the other way round.
        putText(intent, "applyTimeStart", tvApplyStart);
        putText(intent, "applyTimeEnd", tvApplyEnd);
        putText(intent, "authTimeStart", tvAuthStart);
        putText(intent, "authTimeEnd", tvAuthEnd);
        putText(intent, "reviewTimeStart", tvReviewStart);
        putText(intent, "reviewTimeEnd", tvReviewEnd);
        startActivity(intent);
    }

    /**
     * 空的条件不传,结果页读到 null 后不会发给服务器
     */
    private void putText(Intent intent, String key, TextView textView) {
        // Trimming makes input of only spaces count as empty, so that condition is not sent.
        String text = textView.getText().toString().trim();
        if (!TextUtils.isEmpty(text)) {
            intent.putExtra(key, text);
        }
    }

    private void showDataPickerDialog(final TextView target, String title) {
        // Type YEAR_MONTH_DAY shows only year, month and day wheels, so the hour and minute labels
        // set here are not used. The picker opens at the current time and its wheels do not wrap
        // around.
        new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        // Formats the picked moment in the device's default time zone and drops
                        // the time of day.
                        String text = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millseconds));
                        target.setText(text);
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId(title)
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setWheelItemTextSize(18)
                .build()
                .show(getSupportFragmentManager(), "year_month_day");
    }
}
