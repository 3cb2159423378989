/*
 * Records the first review of one seal application. The auditor picks pass or fail, a fail needs a
 * reason of up to 100 characters, and the result is posted as JSON. The radio group sets both the
 * status sent and whether the reason block is shown, while sendRequest checks the pass button
 * directly to decide whether a reason is required and sent. A successful post closes the screen; a
 * failure keeps it open for another try.
 */
package com.lorverex.smartSealForPhone.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.utils.TextLengthWatch;

import java.util.HashMap;
import java.util.Map;

/**
 * 用印初审:通过,或失败并填写原因(最多100字)。
 * 提交 {sealApplyId, status, authFailReason},status "1" 审核通过(使用中),"2" 审核失败
 */
public class AuditorFirstInstanceActivity extends TitleBarActivity {
    /**
     * Replaced in onCreate by the sealApplyId extra, which is null if the caller did not put it.
     */
    private String id = "";
    private RadioButton success;
    private LinearLayout loseLinearLayout;
    private EditText reason;
    private TextView limitWords;
    /**
     * Changed only by the radio group listener; it starts as the pass value and keeps it until the
     * selection changes.
     */
    private String status = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_first_instance);
        setTitleBarText("用印初审");
        id = getIntent().getStringExtra("sealApplyId");

        RadioGroup type = findViewById(R.id.rg_auditor_first_instance_type);
        success = findViewById(R.id.rb_auditor_first_instance_success);
        loseLinearLayout = findViewById(R.id.ll_auditor_first_instance_lose);
        reason = findViewById(R.id.et_auditor_first_instance_reason);
        limitWords = findViewById(R.id.tv_auditor_first_instance_words_limit);

        type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_auditor_first_instance_success) {
                    loseLinearLayout.setVisibility(View.GONE);
                    status = "1";
                } else {
                    loseLinearLayout.setVisibility(View.VISIBLE);
                    status = "2";
                }
            }
        });

        // The filter stops input beyond 100 characters, so the counter below never goes past 100.
        reason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        reason.addTextChangedListener(new TextLengthWatch(100));
        reason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter shows the current length through the number_limit_100 format string
                // and turns red exactly at the limit, black otherwise.
                limitWords.setText(String.format(getString(R.string.number_limit_100), s.toString().length()));
                if (s.toString().length() == 100) {
                    limitWords.setTextColor(Color.RED);
                } else {
                    limitWords.setTextColor(Color.BLACK);
                }
            }
        });

        findViewById(R.id.tv_auditor_first_instance_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRequest();
            }
        });
        findViewById(R.id.tv_auditor_first_instance_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Blocks a fail without a reason before any dialog opens; a reason made only of spaces counts
     * as missing, while an accepted reason is sent as typed, spaces included.
     */
    private void sendRequest() {
        //审核失败必须填写原因
        if (!success.isChecked() && TextUtils.isEmpty(reason.getText().toString().trim())) {
            ShowToast.shortTime("请输入审核失败原因");
            return;
        }
        // The dialog is shown only after validation and is dismissed in both callbacks.
        mProcessDialog.setTitle("初审结果提交中").showNormal();
        Map<String, String> params = new HashMap<>();
        params.put("sealApplyId", id);
        params.put("status", status);
        //通过时不传失败原因
        if (!success.isChecked()) {
            params.put("authFailReason", reason.getText().toString());
        }
        postJsonEnqueue(UrlConstants.FIRST_CHECK, params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("初审成功");
                // The screen closes only after the server accepts the result; on failure it stays
                // open with the input intact for a retry.
                finish();
            }

            @Override
            public void onFailed(String desc) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(desc);
            }
        });
    }
}
