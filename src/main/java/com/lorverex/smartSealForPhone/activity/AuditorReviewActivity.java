/*
 * Lets an auditor re-review one seal application: it pages through the application's seal records,
 * takes a pass-or-fail decision with a failure subtype and a reason, and posts the result.
 * onCreate wires the views, then posts an automatic pull-to-refresh, which calls
 * sendListRequest(true) to fetch page 0. Later pages are fetched by sendListRequest(false) from
 * the load-more listener, which is installed only after a refresh succeeds. The two radio groups
 * keep the fields status and reviewResultType in step with the adapter's review-lose mode.
 * sendRefuseRequest reads those fields together with the rows the user checked.
 */
package com.lorverex.smartSealForPhone.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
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
import com.lorverex.smartSealForPhone.adapter.AuditorReviewAdapter;
import com.lorverex.smartSealForPhone.bean.AuditorSealRecordsBean;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.utils.TextLengthWatch;
import com.lorverex.smartSealForPhone.widget.AutoRecyclerView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditorReviewActivity extends TitleBarActivity {
    private LinearLayout loseLinearLayout;
    private AutoRecyclerView reviewRv;
    private AuditorReviewAdapter auditorReviewAdapter;
    private RadioGroup reviewType;
    private TextView reviewOk;
    private TextView reViewCancel;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private GridLayoutManager manager;
    private TextView tips;
    /**
     * Next page to request. It is reset to 0 when a refresh's first page arrives and advanced only
     * after a page has parsed.
     */
    private int pageNo = 0;
    private RadioGroup reviewLoseType;
    private List<AuditorSealRecordsBean> auditorSealRecordsBeanList = new ArrayList<>();
    /**
     * Seal application id taken from the "sealApplyId" extra; it is used both in the records URL
     * and in the submitted parameters.
     */
    private String id = "";
    private EditText reason;
    private RadioButton invalid;
    private RadioButton success;
    private RadioButton rePic;
    /**
     * "6" while the pass button is chosen and "7" otherwise; it is sent as the "status" parameter.
     */
    private String status = "6";
    private TextView limitWords;
    /**
     * Failure subtype, "RESHOOT" or "ILLEGAL"; it starts as "RESHOOT" to match the re-shoot button
     * that a fail choice checks, and it is submitted even when status is "6".
     */
    private String reviewResultType = "RESHOOT";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_review);
        id = getIntent().getStringExtra("sealApplyId");
        // Must run before the next two lines, because initView creates manager and
        // auditorReviewAdapter.
        initView();
        reviewRv.setLayoutManager(manager);
        reviewRv.setAdapter(auditorReviewAdapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendListRequest(true);
            }
        });

        reviewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendRefuseRequest();
            }
        });
        reViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Switching between pass and fail shows or hides the failure options and tips, flips the
        // adapter's review-lose mode and sets status; notifyDataSetChanged then redraws every row
        // in the new mode.
        reviewType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_auditor_review_success) {
                    loseLinearLayout.setVisibility(View.GONE);
                    auditorReviewAdapter.setReviewLose(false);
                    tips.setVisibility(View.GONE);
                    status = "6";
                } else {
                    // Choosing fail always starts on the re-shoot subtype; if this changes the
                    // sub-group's selection, its listener below also sets reviewResultType to
                    // "RESHOOT".
                    rePic.setChecked(true);
                    loseLinearLayout.setVisibility(View.VISIBLE);
                    auditorReviewAdapter.setReviewLose(true);
                    tips.setVisibility(View.VISIBLE);
                    status = "7";
                }
                reviewRv.getAdapter().notifyDataSetChanged();
            }
        });

        // Within a failure, invalid turns the adapter's review-lose mode off and hides the tips,
        // while re-shoot turns both on.
        reviewLoseType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_auditor_review_invalid)//作废
                {
                    auditorReviewAdapter.setReviewLose(false);
                    reviewResultType = "ILLEGAL";
                    tips.setVisibility(View.GONE);
                } else//补拍
                {
                    auditorReviewAdapter.setReviewLose(true);
                    tips.setVisibility(View.VISIBLE);
                    reviewResultType = "RESHOOT";
                }
                reviewRv.getAdapter().notifyDataSetChanged();
            }
        });
        // Posted to the list view so the first refresh starts from the message queue after
        // onCreate returns, not while the layout is still being built.
        reviewRv.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });
    }

    private void initView() {
        reviewRv = findViewById(R.id.rv_auditor_operator_review);
        ptrClassicFrameLayout = findViewById(R.id.ptr_auditor_operator_review);
        loseLinearLayout = findViewById(R.id.ll_auditor_review_lose);
        reviewType = findViewById(R.id.rg_auditor_review_type);
        reviewLoseType = findViewById(R.id.rg_auditor_review_lose_type);
        LinearLayout buttonLayout = findViewById(R.id.ll_auditor_review_button);
        auditorReviewAdapter = new AuditorReviewAdapter(mContext, auditorSealRecordsBeanList);
        manager = new GridLayoutManager(mContext, 1);
        reviewOk = findViewById(R.id.tv_auditor_review_ok);
        reViewCancel = findViewById(R.id.tv_auditor_review_cancel);
        tips = findViewById(R.id.tv_auditor_review_tips);
        reason = findViewById(R.id.et_auditor_review_reason);
        invalid = findViewById(R.id.rb_auditor_review_invalid);
        success = findViewById(R.id.rb_auditor_review_success);
        rePic = findViewById(R.id.rb_auditor_review_repic);
        limitWords = findViewById(R.id.tv_avditor_reviewe_words_limnit);
        // Defaults to true; false hides the submit and cancel buttons and uses the seal-record
        // title instead of the re-review title, so the screen only lists records.
        boolean isButton = getIntent().getBooleanExtra("isButton", true);
        if (isButton) {
            buttonLayout.setVisibility(View.VISIBLE);
            setTitleBarText("用印复审");
        } else {
            buttonLayout.setVisibility(View.GONE);
            setTitleBarText("盖章记录");
        }
        // The length filter stops input beyond 100 characters, so the counter below can reach but
        // never pass 100.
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
                // Shows the current length through the number_limit_100 format string; for
                // example, 100 typed characters turn the counter red, and deleting one turns it
                // black again.
                limitWords.setText(String.format(getString(R.string.number_limit_100), s.toString().length()));
                if (s.toString().length() == 100) {
                    limitWords.setTextColor(Color.RED);
                } else {
                    limitWords.setTextColor(Color.BLACK);
                }

            }
        });
    }

    /**
     * Collects the checked rows, checks the input, then posts the review and closes the screen on
     * success.
     */
    private void sendRefuseRequest() {
        StringBuilder appendString = new StringBuilder();
        // Joins the ids of checked rows with commas in list order; for example, if the rows with
        // ids 12 and 15 are checked, the result is "12,15", and it is "" when none are checked.
        for (int i = 0; i < auditorSealRecordsBeanList.size(); i++) {
            LogUtil.e(auditorSealRecordsBeanList.size());
            if (auditorSealRecordsBeanList.get(i).isChecked()) {
                if (appendString.length() > 0) {
                    appendString.append(",");
                }
                appendString.append(auditorSealRecordsBeanList.get(i).getSealRecordId());
            }
        }
        // A re-shoot failure needs at least one checked record; for invalid or pass this check is
        // skipped.
        if (rePic.isChecked()) {
            if (auditorReviewAdapter.getCheckedCount() == 0 && TextUtils.equals(status, "7")) {
                ShowToast.shortTime("从用印记录中至少选择一张需要补拍的图片");
                return;
            }
        }
        // Any choice other than pass needs a non-empty reason.
        if (!success.isChecked()) {
            if (TextUtils.isEmpty(reason.getText().toString())) {
                ShowToast.shortTime("请输入审核失败原因");
                return;
            }
        }
        // The dialog is dismissed in both callbacks, so a failed submit leaves the screen open for
        // another try.
        mProcessDialog.setTitle("复审结果提交中").showNormal();
        Map<String, String> params = new HashMap<>(10);
        params.put("sealApplyId", id);
        params.put("sealRecordIds", appendString.toString());
        // The count comes from the adapter's own tally, not from the number of ids joined above.
        params.put("count", auditorReviewAdapter.getCheckedCount() + "");
        params.put("status", status);
        params.put("reviewResultType", reviewResultType);
        params.put("reviewFailReason", reason.getText().toString());
        postJsonEnqueue("/api/v1/sealCheck/reviewCheck", params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                ShowToast.shortTime("复审成功");
                finish();
            }

            @Override
            public void onFailed(String desc) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(desc);
            }
        });
    }

    private void sendListRequest(final boolean isRefresh) {
        // A refresh always asks for page 0, while load-more asks for pageNo, which is the number
        // of pages already parsed.
        getEnqueue("/api/v1/sealCheck/sealRecords/" + id + "?page=" + (isRefresh ? 0 : pageNo), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                // Old rows and the page number are reset only when the new first page arrives, so
                // a failed refresh keeps them.
                if (isRefresh) {
                    pageNo = 0;
                    auditorSealRecordsBeanList.clear();
                    // Load-more is enabled only here, after the first successful refresh, so no
                    // later page can be requested before page 0 has arrived.
                    reviewRv.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendListRequest(false);
                        }
                    });

                }
                // Stops the pull-to-refresh indicator before parsing, so it also stops when the
                // reply cannot be parsed.
                ptrClassicFrameLayout.refreshComplete();
                JSONArray array;
                try {
                    array = new JSONObject(result).getJSONArray("rows");
                    List<AuditorSealRecordsBean> data = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<AuditorSealRecordsBean>>() {
                    }.getType());
                    auditorSealRecordsBeanList.addAll(data);
                    reviewRv.getAdapter().notifyDataSetChanged();
                    // Counted only after the rows are added; for example, after pages 0 and 1 have
                    // parsed, pageNo is 2 and the next load-more asks for page=2.
                    pageNo++;
                    // Pages hold 20 rows. A short page, such as 5 rows after 40, marks the end of
                    // the list. A full page keeps load-more active, so 40 rows in total take one
                    // more request that returns 0 rows before the end shows.
                    if (data.size() < 20) {
                        // 如果不够一页,显示没有更多数据布局
                        reviewRv.loadMoreComplete(true);
                    } else {
                        reviewRv.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String desc) {
                // Both indicators are reset so the user can pull or scroll to try again; the rows
                // already shown stay.
                ShowToast.shortTime(desc);
                ptrClassicFrameLayout.refreshComplete();
                reviewRv.loadMoreComplete(false);
            }
        });
    }
}
