/*
 * Shows the devices managed by the auditor as a paged list, 20 per page. Pull-to-refresh and
 * load-more both go through sendRequest. pageNo counts the pages already loaded, and a refresh
 * replaces the list only once page 0 has arrived, so a failed refresh keeps the old devices on
 * screen. The first refresh starts automatically after layout.
 */
package com.lorverex.smartSealForPhone.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.adapter.AuditorDeviceAdapter;
import com.lorverex.smartSealForPhone.bean.AuditorEquipInfoBean;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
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

/**
 * 审核人员管理的设备:分页显示,下拉刷新、上拉加载
 */
public class AuditorDeviceActivity extends TitleBarActivity {
    private PtrClassicFrameLayout ptrClassicFrameLayout;
    private AutoRecyclerView deviceRecyclerView;
    /**
     * The next page to request on load-more; a successful refresh resets it to 0 and then
     * increments it to 1.
     */
    private int pageNo = 0;
    /**
     * Shared by reference with the adapter, so it is changed in place and never reassigned.
     */
    private List<AuditorEquipInfoBean> deviceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auditor_device);
        setTitleBarText("管理设备");
        ptrClassicFrameLayout = findViewById(R.id.ptr_auditor_device);
        deviceRecyclerView = findViewById(R.id.rv_auditor_device);
        deviceRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 1));
        deviceRecyclerView.setAdapter(new AuditorDeviceAdapter(mContext, deviceList));
        ptrClassicFrameLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        deviceRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequest(false);
            }
        });
        // Posted so the automatic refresh runs after the views are laid out.
        deviceRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                ptrClassicFrameLayout.autoRefresh();
            }
        });
    }

    /**
     * 每页20条,刷新时请求第0页,数据返回后才清空旧数据、重置页码
     */
    private void sendRequest(final boolean isRefresh) {
        // The page number is appended directly to the path; a refresh always asks for 0 regardless
        // of pageNo.
        getEnqueue(UrlConstants.MANAGER_EQUIP_INFO + (isRefresh ? 0 : pageNo), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                if (isRefresh) {
                    pageNo = 0;
                    deviceList.clear();
                    deviceRecyclerView.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequest(false);
                        }
                    });
                }
                try {
                    JSONArray array = new JSONObject(result).getJSONArray("rows");
                    List<AuditorEquipInfoBean> data = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<AuditorEquipInfoBean>>() {
                    }.getType());
                    deviceList.addAll(data);
                    deviceRecyclerView.getAdapter().notifyDataSetChanged();
                    ptrClassicFrameLayout.refreshComplete();
                    // Counted only after a page parses: after a refresh pageNo is 1, so the next
                    // load-more requests page 1; a parse failure leaves it unchanged, and the same
                    // page is requested again.
                    pageNo++;
                    // 不够一页,显示没有更多数据
                    if (data.size() < 20) {
                        // For example, a page of 12 marks the end, while a full page of exactly 20
                        // keeps load-more on even if the next page turns out empty.
                        deviceRecyclerView.loadMoreComplete(true);
                    } else {
                        deviceRecyclerView.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ptrClassicFrameLayout.refreshComplete();
                    deviceRecyclerView.loadMoreComplete(false);
                }
            }

            @Override
            public void onFailed(String desc) {
                // Both indicators are stopped because this callback serves refresh and load-more
                // alike; the list and pageNo are untouched.
                ptrClassicFrameLayout.refreshComplete();
                deviceRecyclerView.loadMoreComplete(false);
                ShowToast.shortTime(desc);
            }
        });
    }
}
