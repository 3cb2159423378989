/*
 * Runs an auditor's search and shows the matches as a paged list with pull-to-refresh and
 * load-more, using the same layout and adapter as the history list. The filters come from the
 * extras of the launching intent, which are read again for every request, so every page uses the
 * same criteria. onResume posts autoRefresh to load page 0. Load-more then posts the same body
 * with the next page number.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.adapter.AuditorSealManagerAdapter;
import com.lorverex.smartSealForPhone.bean.AuditorSealBean;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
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

public class AuditorSearchResultActivity extends TitleBarActivity {
    private int pageNo = 0;
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private AutoRecyclerView searchRecyclerView;
    private List<AuditorSealBean> auditorSealSearchListBean = new ArrayList<>();
    /**
     * Kept so that each request can copy the search filters from the same extras that launched the
     * screen.
     */
    private Intent searchIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchIntent = getIntent();
        // The title depends on the "isFirst" extra: "0" gives the approval title, "1" gives the
        // re-review title, and any other string gives the search-result title.
        switch (searchIntent.getStringExtra("isFirst")) {
            case "0":
                setTitleBarText("审批");
                break;
            case "1":
                setTitleBarText("复审");
                break;
            default:
                setTitleBarText("查询结果");
                break;
        }
        setContentView(R.layout.activity_auditor_seal_manager);
        initView();
    }

    private void initView() {
        searchRecyclerView = findViewById(R.id.rv_auditor_seal);
        ptrClassicFrameLayout = findViewById(R.id.ptr_auditor_seal);
        AuditorSealManagerAdapter auditorSealManagerAdapter = new AuditorSealManagerAdapter(mContext, auditorSealSearchListBean);
        searchRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        searchRecyclerView.setAdapter(auditorSealManagerAdapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        searchRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequest(false);
            }
        });
    }

    /**
     * Sends twelve filter fields taken from the intent extras as the JSON body and puts the page
     * in the query string.
     */
    private void sendRequest(final boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        params.put("applicantUserName", searchIntent.getStringExtra("applicantUserName"));
        params.put("sealName", searchIntent.getStringExtra("sealName"));
        params.put("status", searchIntent.getStringExtra("status"));
        params.put("isValid", searchIntent.getStringExtra("isValid"));
        params.put("applyReasonType", searchIntent.getStringExtra("applyReasonType"));
        params.put("applyType", searchIntent.getStringExtra("applyType"));
        params.put("applyTimeStart", searchIntent.getStringExtra("applyTimeStart"));
        params.put("applyTimeEnd", searchIntent.getStringExtra("applyTimeEnd"));
        params.put("authTimeStart", searchIntent.getStringExtra("authTimeStart"));
        params.put("authTimeEnd", searchIntent.getStringExtra("authTimeEnd"));
        params.put("reviewTimeStart", searchIntent.getStringExtra("reviewTimeStart"));
        params.put("reviewTimeEnd", searchIntent.getStringExtra("reviewTimeEnd"));
        postJsonEnqueue("/api/v1/sealCheck/searchCheck?page=" + (isRefresh ? 0 : pageNo), params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                // Unlike the history list, a refresh reply clears the old rows and stops the
                // refresh indicator before it is parsed. A reply that cannot be parsed therefore
                // leaves the list empty.
                if (isRefresh) {
                    pageNo = 0;
                    auditorSealSearchListBean.clear();
                    ptrClassicFrameLayout.refreshComplete();
                    // Installs the load-more listener again after each refresh reply, so load-more
                    // keeps calling sendRequest(false) after the list has been reset.
                    searchRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequest(false);
                        }
                    });
                }

                JSONArray array;
                try {
                    array = new JSONObject(result).getJSONArray("rows");
                    List<AuditorSealBean> data = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<AuditorSealBean>>() {
                    }.getType());
                    auditorSealSearchListBean.addAll(data);
                    // Advanced only after a page has parsed; for example, once pages 0 and 1 are
                    // in, pageNo is 2 and the next load-more posts page=2.
                    pageNo++;
                    searchRecyclerView.getAdapter().notifyDataSetChanged();
                    // Pages hold 20 rows; a shorter page, even an empty one, shows that there is
                    // no more data.
                    if (data.size() < 20) {
                        // 如果不够一页,显示没有更多数据布局
                        searchRecyclerView.loadMoreComplete(true);
                    } else {
                        searchRecyclerView.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    // A reply that cannot be parsed resets only the load-more state; on a refresh
                    // the indicator was already stopped above.
                    e.printStackTrace();
                    searchRecyclerView.loadMoreComplete(false);
                }
            }

            @Override
            public void onFailed(String desc) {
                // A failed request resets both indicators and keeps whatever rows are already
                // shown.
                searchRecyclerView.loadMoreComplete(false);
                ptrClassicFrameLayout.refreshComplete();
                ShowToast.shortTime(desc);
            }
        });
    }

    @Override
    protected void onResume() {
        // The search runs again each time the screen returns to the front, posted so it starts
        // after onResume returns.
        super.onResume();
        searchRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });
    }
}
