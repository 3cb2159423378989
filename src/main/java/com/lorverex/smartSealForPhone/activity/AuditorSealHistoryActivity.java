/*
 * Shows the auditor's history of seal checks as a paged list with pull-to-refresh and load-more,
 * and a title-bar search button that opens AuditorSearchActivity. onResume posts autoRefresh, so
 * page 0 is reloaded each time the screen comes back to the front, for example after returning
 * from the search screen. sendRequest(true) and sendRequest(false) share pageNo and the backing
 * list, and the adapter reads that list directly.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditorSealHistoryActivity extends TitleBarActivity {
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private AutoRecyclerView auditorRecyclerView;
    /**
     * Number of pages parsed since the last successful refresh, which is also the next page that
     * load-more requests.
     */
    private int pageNo = 0;
    /**
     * Shared with the adapter, so it is changed only in place and each change is followed by
     * notifyDataSetChanged.
     */
    private List<AuditorSealBean> auditorSealListBean = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_seal_manager);
        setTitleBarText("历史记录");
        ptrClassicFrameLayout = findViewById(R.id.ptr_auditor_seal);
        auditorRecyclerView = findViewById(R.id.rv_auditor_seal);
        setTitleBarRight(R.drawable.ic_history_search);
        setTitleBarRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, AuditorSearchActivity.class));
            }
        });
        AuditorSealManagerAdapter auditorSealManagerAdapter = new AuditorSealManagerAdapter(mContext, auditorSealListBean);
        auditorRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        auditorRecyclerView.setAdapter(auditorSealManagerAdapter);
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        // Load-more is live from the start here, unlike the review screen, so a scroll can ask for
        // the next page before the first refresh has finished.
        auditorRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequest(false);
            }
        });

    }

    /**
     * Page size is 20. A refresh asks for page 0 but keeps the old rows and page number until the
     * reply arrives.
     */
    private void sendRequest(final boolean isRefresh) {
        // Paging is carried only in the query string; this endpoint receives no filters.
        getEnqueue("/api/v1/sealCheck/sealCheckList?page=" + (isRefresh ? 0 : pageNo), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                // The list is cleared only once the refreshed first page is in and parsed, so a
                // failed refresh keeps the old rows.
                if (isRefresh) {
                    // Installs the load-more listener again after each refresh reply, before the
                    // reply is parsed.
                    auditorRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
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
                    // The reset happens after a successful parse. For example, if three pages had
                    // loaded and a refresh fails to parse, the old 60 rows and pageNo 3 stay in
                    // place.
                    if (isRefresh) {
                        pageNo = 0;
                        auditorSealListBean.clear();
                    }
                    auditorSealListBean.addAll(data);
                    auditorRecyclerView.getAdapter().notifyDataSetChanged();
                    ptrClassicFrameLayout.refreshComplete();
                    pageNo++;
                    // A page of fewer than 20 rows ends the list; a full page keeps load-more
                    // active.
                    if (data.size() < 20) {
                        // 如果不够一页,显示没有更多数据布局
                        auditorRecyclerView.loadMoreComplete(true);
                    } else {
                        auditorRecyclerView.loadMoreComplete(false);
                    }

                } catch (JSONException e) {
                    // A reply without a parsable "rows" array still stops both indicators, so the
                    // list does not stay stuck in loading.
                    e.printStackTrace();
                    ptrClassicFrameLayout.refreshComplete();
                    auditorRecyclerView.loadMoreComplete(false);
                }
            }

            @Override
            public void onFailed(String desc) {
                ptrClassicFrameLayout.refreshComplete();
                auditorRecyclerView.loadMoreComplete(false);
                ShowToast.shortTime(desc);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        auditorRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });
    }
}
