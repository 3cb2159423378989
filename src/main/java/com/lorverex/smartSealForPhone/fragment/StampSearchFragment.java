/*
 * Reuses the parent stamp list screen for keyword search. It swaps in its own layout, points the
 * inherited list fields at that layout's views and overrides only the request. The keyword travels
 * in the fragment arguments and is posted as a JSON body, with the page number in the URL. Paging
 * state lives in the inherited pageIndex and stampList and changes only when a reply succeeds.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.os.Bundle;
import android.view.View;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.StampListBean;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.widget.AutoRecyclerView;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 已审批通过申请的搜索结果，按关键字分页查询，条目操作沿用用印列表
 */
public class StampSearchFragment extends StampListFragment {

    private String keyword;

    /**
     * Passed through arguments so the keyword is restored if the system recreates the fragment.
     */
    public static StampSearchFragment getInstance(String keyword) {
        StampSearchFragment fragment = new StampSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_stamp_search;
    }

    @Override
    public void findViewInThisFunction(View view) {
        // No arguments means an empty keyword, which is still sent.
        keyword = getArguments() != null ? getArguments().getString("keyword") : "";
        setTitleBarText("搜索结果");
        setTitleBarLeft(R.drawable.ic_action_back);
        setTitleBarLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        // The inherited fields point at this layout's views before the parent's initData is
        // called.
        ptrStampList = view.findViewById(R.id.ptr_stamp_search);
        rvStamp = view.findViewById(R.id.rv_stamp_search);
        initData();
    }

    /**
     * 按关键字搜索，body 为 {keyword}
     */
    @Override
    protected void sendRequestToGetStampList(final boolean isRefresh) {
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        // A refresh asks for page 0 but leaves pageIndex alone until the reply. Example: on page 3
        // a failed refresh keeps pageIndex 3 and the current rows.
        postJsonEnqueue(String.format(Locale.CHINA, UrlConstants.STAMP_SEARCH_LIST, isRefresh ? 0 : pageIndex), params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                ptrStampList.refreshComplete();
                List<StampListBean.RowsEntity> rows = new Gson().fromJson(json, StampListBean.class).getRows();
                if (isRefresh) {
                    pageIndex = 0;
                    stampList.clear();
                    rvStamp.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequestToGetStampList(false);
                        }
                    });
                    // The empty-result toast appears only for the first page; a later empty page
                    // just ends loading.
                    if (rows.isEmpty()) {
                        ShowToast.shortTime("没有找到相关申请");
                    }
                }
                stampList.addAll(rows);
                rvStamp.getAdapter().notifyDataSetChanged();
                // Fewer than 20 rows marks the end of the results.
                rvStamp.loadMoreComplete(rows.size() < 20);
                // Example: a refresh resets pageIndex to 0 and then advances it to 1, so the next
                // load-more posts page 1.
                pageIndex++;
            }

            @Override
            public void onFailed(String errMessage) {
                ShowToast.shortTime(errMessage);
                ptrStampList.refreshComplete();
                // pageIndex is unchanged and load-more stays enabled, so the same page is asked
                // for again next time.
                rvStamp.loadMoreComplete(false);
            }
        });
    }
}

