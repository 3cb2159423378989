/*
 * Shows the user's seal replacement history as a paged, pull-to-refresh list and lets them start a
 * new replacement request or continue one from the list. Every onResume triggers a refresh, which
 * requests page 0 and replaces the list, while scrolling to the end requests pageIndex and appends
 * to it. Tapping an item's change action first asks the server whether the device allows a seal
 * replacement, and only then opens the tips screen.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.adapter.ChangeSealListAdapter;
import com.lorverex.smartSealForPhone.bean.ChangeSeal;
import com.lorverex.smartSealForPhone.bean.DeviceTypeBean;
import com.lorverex.smartSealForPhone.constants.GlobalData;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类的描述：更换印章页面
 */
public class SealChangeActivity extends TitleBarActivity {
    private PtrClassicFrameLayout ptrChangeList;
    private AutoRecyclerView rvChange;
    private int pageIndex;
    private DeviceTypeBean deviceTypeBean;
    /**
     * The adapter is built on this same list instance, so changes made here appear after
     * notifyDataSetChanged.
     */
    private List<ChangeSeal> list = new ArrayList<>();

    @Override
    public void onResume() {
        super.onResume();
        // The refresh is posted to the view's queue so it runs after layout; because this is
        // onResume, the list reloads each time the screen comes back to the foreground, for
        // example after the apply screen closes.
        rvChange.post(new Runnable() {
            @Override
            public void run() {
                ptrChangeList.autoRefresh();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seal_change);
        setTitleBarText("换章");
        setTitleBarRight(R.drawable.iv_add_plus);
        setTitleBarRightClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SealChangeApplyActivity.class);
                startActivity(intent);
            }
        });
        initView();
    }

    /**
     * 初始化View以及View的监听
     */
    public void initView() {
        ptrChangeList = findViewById(R.id.ptr_seal_change_list);
        rvChange = findViewById(R.id.rv_seal_change_list);
        rvChange.setLayoutManager(new GridLayoutManager(this, 1));
        ChangeSealListAdapter adapter = new ChangeSealListAdapter(mContext, list);
        rvChange.setAdapter(adapter);
        ptrChangeList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequestToGetSealChangeList(true);
            }
        });
        rvChange.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequestToGetSealChangeList(false);
            }
        });
        adapter.setOnSealChangeListener(new ChangeSealListAdapter.OnSealChangeListener() {
            @Override
            public void onClick(final ChangeSeal item) {
                sendRequestToCheckIsChange(item);
            }
        });

        adapter.setOnDetailListener(new ChangeSealListAdapter.OnDetailListener() {
            @Override
            public void onDetailClick(View view, int postion) {
                Intent intent = new Intent(mContext, SealChangeDetailActivity.class);
                // The tapped item goes to the detail screen as JSON under the "changeSeal" extra.
                intent.putExtra("changeSeal", new Gson().toJson(list.get(postion)));
                startActivity(intent);
            }
        });
    }

    private void sendRequestToGetSealChangeList(final boolean isRefresh) {
        // A refresh always asks for page 0, and load-more asks for pageIndex, the next page not
        // yet loaded.
        String url = "/api/v1/equip/replace/seal/history?page=" + (isRefresh ? 0 : pageIndex);
        getEnqueue(url, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(json);
                    // On refresh the counter and the list are reset only when the reply arrives,
                    // and the load-more listener is set again.
                    if (isRefresh) {
                        pageIndex = 0;
                        list.clear();
                        rvChange.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                            @Override
                            public void onLoadMore() {
                                sendRequestToGetSealChangeList(false);
                            }
                        });
                    }
                    Gson gson = new Gson();
                    List<ChangeSeal> records = gson.fromJson(jsonObject
                            .getJSONArray("rows").toString(), new TypeToken<List<ChangeSeal>>() {
                    }.getType());
                    list.addAll(records);
                    rvChange.getAdapter().notifyDataSetChanged();
                    ptrChangeList.refreshComplete();
                    // A page with fewer than 20 rows passes true to loadMoreComplete and a full
                    // page passes false. Example: a refresh that returns 20 rows leaves pageIndex
                    // at 1, so the next load-more requests page=1.
                    if (records.size() < 20) {
                        rvChange.loadMoreComplete(true);
                    } else {
                        rvChange.loadMoreComplete(false);
                    }
                    pageIndex++;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailed(String errorInfo) {
                ShowToast.shortTime(errorInfo);
                ptrChangeList.refreshComplete();
                rvChange.loadMoreComplete(false);
            }
        });
    }

    /**
     * 发送网络请求验证是否可以换章
     */
    private void sendRequestToCheckIsChange(final ChangeSeal item) {
        getEnqueue("/api/v1/equip/status/" + GlobalData.REPLACESEAL, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                Gson gson = new Gson();
                deviceTypeBean = gson.fromJson(json, DeviceTypeBean.class);
                // Only when the server allows it does the tips screen open with the item's replace
                // application id, and this list then closes; otherwise the server's message is
                // shown.
                if (deviceTypeBean.isAllowed()) {
                    Intent intent = new Intent(mContext, SealChangeTipsActivity.class);
                    intent.putExtra("applyId", item.getReplaceSealApplyId());
                    startActivity(intent);
                    finish();
                } else {
                    ShowToast.shortTime(deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String errorInfo) {
                ShowToast.shortTime(errorInfo);
            }
        });
    }
}
