/*
 * Lists the user's own seal applications in one of two modes, with pull-to-refresh and automatic
 * load-more, plus entries to apply for and to use seals. Both modes share one list, one adapter
 * and one page counter. Switching mode clears the list and starts a refresh, and each request
 * remembers the mode it was sent for, so replies that arrive after a switch are dropped. Every
 * resume triggers an automatic refresh, and tapping a row opens a detail screen chosen by the
 * current mode.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.ApplySealActivity;
import com.lorverex.smartSealForPhone.activity.HistoryDetailsActivity;
import com.lorverex.smartSealForPhone.activity.ReviewDetailsActivity;
import com.lorverex.smartSealForPhone.activity.StampListActivity;
import com.lorverex.smartSealForPhone.adapter.HistoryListAdapter;
import com.lorverex.smartSealForPhone.bean.HistoryListBean;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.widget.AutoRecyclerView;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 印章管理（首页第一个tab）：申请用印、去用印两个入口，下方分页列出自己的申请记录或复审失败的申请
 */
public class SealManageFragment extends TitleBarFragment implements View.OnClickListener {

    private static final int MODE_HISTORY = 0;//申请记录
    private static final int MODE_REVIEW_FAILED = 1;//复审失败
    /**
     * Selects both the request URL and the detail screen that a row tap opens.
     */
    private int mode = MODE_HISTORY;

    private PtrClassicFrameLayout ptrSealManage;
    private AutoRecyclerView rvSealManage;
    private TextView tvHistory;
    private TextView tvReviewFailed;
    /**
     * Shared by both modes and by the adapter, which reads it directly; changeMode clears it
     * whenever the mode changes.
     */
    private final List<HistoryListBean.RowsBean> list = new ArrayList<>();
    /**
     * Next page to request; reset to 0 when a refresh is sent and advanced only by a successful
     * reply.
     */
    private int pageNo = 0;

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_seal_manage;
    }

    @Override
    public void findViewInThisFunction(View view) {
        setTitleBarText("印章管理");

        view.findViewById(R.id.tv_seal_manage_apply).setOnClickListener(this);
        view.findViewById(R.id.tv_seal_manage_stamp_list).setOnClickListener(this);
        tvHistory = view.findViewById(R.id.tv_seal_manage_history);
        tvReviewFailed = view.findViewById(R.id.tv_seal_manage_review_failed);
        tvHistory.setOnClickListener(this);
        tvReviewFailed.setOnClickListener(this);
        showMode();

        ptrSealManage = view.findViewById(R.id.ptr_seal_manage);
        rvSealManage = view.findViewById(R.id.rv_seal_manage);
        HistoryListAdapter adapter = new HistoryListAdapter(mContext, list);
        rvSealManage.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvSealManage.setAdapter(adapter);
        adapter.setOnClickListener(new HistoryListAdapter.OnClickListener() {
            @Override
            public void onClick(View v, int position) {
                // position comes from the adapter backed by this same list, so it indexes the
                // current mode's rows.
                HistoryListBean.RowsBean row = list.get(position);
                if (mode == MODE_HISTORY) {
                    startActivity(new Intent(mContext, HistoryDetailsActivity.class).putExtra("sealApplyId", row.getSealApplyId()));
                } else {
                    // 复审失败且结果为补拍的申请还可以补拍，state 为 false 时复审详情显示"开始上传"
                    boolean canReshoot = TextUtils.equals("7", row.getStatus())
                            && TextUtils.equals("RESHOOT", row.getReviewResultType());
                    startActivity(new Intent(mContext, ReviewDetailsActivity.class)
                            .putExtra("sealApplyId", row.getSealApplyId())
                            .putExtra("state", !canReshoot));
                }
            }
        });

        ptrSealManage.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        rvSealManage.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequest(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted so autoRefresh runs after the current layout pass; every return to this tab,
        // including from a detail screen, reloads page 0.
        ptrSealManage.post(new Runnable() {
            @Override
            public void run() {
                ptrSealManage.autoRefresh();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_seal_manage_apply:
                startActivity(new Intent(mContext, ApplySealActivity.class));
                break;
            case R.id.tv_seal_manage_stamp_list:
                startActivity(new Intent(mContext, StampListActivity.class));
                break;
            case R.id.tv_seal_manage_history:
                changeMode(MODE_HISTORY);
                break;
            case R.id.tv_seal_manage_review_failed:
                changeMode(MODE_REVIEW_FAILED);
                break;
        }
    }

    private void changeMode(int newMode) {
        // Tapping the tab that is already selected does nothing, so no duplicate request is sent.
        if (mode == newMode) return;
        mode = newMode;
        showMode();
        // Old rows are removed at once so the other mode's items are not shown or tapped while the
        // new page loads.
        list.clear();
        rvSealManage.getAdapter().notifyDataSetChanged();
        sendRequest(true);
    }

    private void showMode() {
        tvHistory.setSelected(mode == MODE_HISTORY);
        tvReviewFailed.setSelected(mode == MODE_REVIEW_FAILED);
        tvHistory.setTextColor(ContextCompat.getColor(mContext, mode == MODE_HISTORY ? R.color.blue1 : R.color.grey1));
        tvReviewFailed.setTextColor(ContextCompat.getColor(mContext, mode == MODE_REVIEW_FAILED ? R.color.blue1 : R.color.grey1));
    }

    /**
     * 每页20条，刷新从第0页开始
     */
    private void sendRequest(final boolean isRefresh) {
        if (isRefresh) {
            // Reset before sending, unlike a load-more, which asks for the current pageNo.
            pageNo = 0;
        }
        // Snapshot of the mode at send time. Example: a history request is pending when the user
        // switches to review failed; its reply arrives with requestMode 0 while mode is 1, so it
        // is ignored and pageNo stays as the new refresh left it.
        final int requestMode = mode;
        // pageNo is passed as the format argument of the chosen URL constant.
        String url = String.format(Locale.CHINA,
                requestMode == MODE_HISTORY ? UrlConstants.HISTORY_LIST_NEW : UrlConstants.REVIEW_LIST_NEW, pageNo);
        getEnqueue(url, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                // 切换列表后旧列表的结果丢弃
                if (requestMode != mode) return;
                ptrSealManage.refreshComplete();
                List<HistoryListBean.RowsBean> data = new Gson().fromJson(result, HistoryListBean.class).getRows();
                // On a refresh the old rows are dropped only here, so a failed refresh keeps what
                // was shown.
                if (isRefresh) {
                    list.clear();
                    rvSealManage.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequest(false);
                        }
                    });
                }
                list.addAll(data);
                rvSealManage.getAdapter().notifyDataSetChanged();
                // Example: a refresh asks for page 0 and leaves pageNo at 1; the next load-more
                // asks for page 1 and leaves it at 2.
                pageNo++;
                // A page shorter than 20 rows, an empty one included, tells the list there is
                // nothing more to load.
                rvSealManage.loadMoreComplete(data.size() < 20);
            }

            @Override
            public void onFailed(String errInfo) {
                if (requestMode != mode) return;
                ptrSealManage.refreshComplete();
                // pageNo is unchanged and load-more stays enabled, so the next load-more asks for
                // the same page again.
                rvSealManage.loadMoreComplete(false);
                ShowToast.shortTime(errInfo);
            }
        });
    }
}
