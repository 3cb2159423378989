package com.lorverex.smartSealForPhone.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.StampActivity;
import com.lorverex.smartSealForPhone.activity.StampDetailActivity;
import com.lorverex.smartSealForPhone.activity.StampTimeLimitActivity;
import com.lorverex.smartSealForPhone.adapter.RvStampListAdapter;
import com.lorverex.smartSealForPhone.bean.DeviceTypeBean;
import com.lorverex.smartSealForPhone.bean.StampListBean;
import com.lorverex.smartSealForPhone.constants.GlobalData;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowDialog;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.widget.AutoRecyclerView;
import com.google.gson.Gson;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 已审批通过申请的搜索结果，按关键字分页查询，条目操作与用印列表相同
 */
public class StampSearchFragment extends TitleBarFragment {

    private PtrClassicFrameLayout ptrStampSearch;
    private AutoRecyclerView rvStampSearch;
    private List<StampListBean.RowsEntity> stampList = new ArrayList<>();
    private int pageIndex = 0;
    private String keyword;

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
        keyword = getArguments() != null ? getArguments().getString("keyword") : "";
        setTitleBarText("搜索结果");
        setTitleBarLeft(R.drawable.ic_action_back);
        setTitleBarLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        ptrStampSearch = (PtrClassicFrameLayout) view.findViewById(R.id.ptr_stamp_search);
        rvStampSearch = (AutoRecyclerView) view.findViewById(R.id.rv_stamp_search);
        rvStampSearch.setLayoutManager(new GridLayoutManager(mContext, 1));
        RvStampListAdapter adapter = new RvStampListAdapter(mContext, stampList);
        rvStampSearch.setAdapter(adapter);

        adapter.setOnItemClickListener(new RvStampListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                startActivity(new Intent(mContext, StampDetailActivity.class)
                        .putExtra("sealApplyId", stampList.get(position).getSealApplyId()));
            }
        });
        adapter.setOnButtonClickListener(new RvStampListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int position, int id) {
                switch (id) {
                    case 0:
                        sendRequestToCheckIsUse(stampList.get(position), position);
                        break;
                    case 1:
                        clickToStopStamp(stampList.get(position).getSealApplyId());
                        break;
                }
            }
        });

        ptrStampSearch.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequestToSearch(true);
            }
        });
        rvStampSearch.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequestToSearch(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // 每次回到本界面都重新搜索，用印或提前结束后列表随之更新
        ptrStampSearch.post(new Runnable() {
            @Override
            public void run() {
                ptrStampSearch.autoRefresh();
            }
        });
    }

    /**
     * 按关键字搜索，body 为 {keyword}
     */
    private void sendRequestToSearch(final boolean isRefresh) {
        if (isRefresh) {
            pageIndex = 0;
        }
        Map<String, String> params = new HashMap<>();
        params.put("keyword", keyword);
        postJsonEnqueue(String.format(Locale.CHINA, UrlConstants.STAMP_SEARCH_LIST, pageIndex), params, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                ptrStampSearch.refreshComplete();
                StampListBean stampListBean = new Gson().fromJson(json, StampListBean.class);
                List<StampListBean.RowsEntity> rows = stampListBean == null || stampListBean.getRows() == null
                        ? new ArrayList<StampListBean.RowsEntity>() : stampListBean.getRows();
                if (isRefresh) {
                    stampList.clear();
                    rvStampSearch.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequestToSearch(false);
                        }
                    });
                    if (rows.isEmpty()) {
                        ShowToast.shortTime("没有找到相关申请");
                    }
                }
                stampList.addAll(rows);
                rvStampSearch.getAdapter().notifyDataSetChanged();
                rvStampSearch.loadMoreComplete(rows.size() < 20);
                pageIndex++;
            }

            @Override
            public void onFailed(String errMessage) {
                ShowToast.shortTime(errMessage);
                ptrStampSearch.refreshComplete();
                rvStampSearch.loadMoreComplete(false);
            }
        });
    }

    private void sendRequestToCheckIsUse(final StampListBean.RowsEntity rowsEntity, final int pos) {
        getEnqueue(String.format(Locale.CHINA, "/api/v1/equip/status/%s?embenedSn=%s",
                GlobalData.USESEAL, rowsEntity.getEmbenedSn()), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String s) {
                DeviceTypeBean deviceTypeBean = new Gson().fromJson(s, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    clickToStamp(pos);
                } else {
                    ShowToast.shortTime(deviceTypeBean.getMessage());
                }
            }

            @Override
            public void onFailed(String errMessage) {
                ShowToast.shortTime(errMessage);
            }
        });
    }

    /**
     * 次数限制直接进入用印界面，时间限制先获取授权
     */
    private void clickToStamp(int position) {
        if (TextUtils.equals(stampList.get(position).getApplyType(), "COUNT_LIMIT")) {
            Intent intent = new Intent(mContext, StampActivity.class);
            intent.putExtra("sealApplyId", stampList.get(position).getSealApplyId());
            intent.putExtra("macAddress", stampList.get(position).getSealEquipBlueToothMac());
            intent.putExtra("equipSn", stampList.get(position).getEmbenedSn());
            mContext.startActivity(intent);
        } else {
            sendRequestToGetTimes(position);
        }
    }

    private void sendRequestToGetTimes(final int pos) {
        mProcessDialog.setTitle("正在获取用印信息").showNormal();
        getEnqueue(String.format(Locale.CHINA, "/api/v1/public/sealApply/authority/%s",
                stampList.get(pos).getSealApplyId()), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                mProcessDialog.dismiss();
                Intent intent = new Intent(mContext, StampTimeLimitActivity.class);
                intent.putExtra("sealApplyId", stampList.get(pos).getSealApplyId());
                intent.putExtra("macAddress", stampList.get(pos).getSealEquipBlueToothMac());
                intent.putExtra("equipSn", stampList.get(pos).getEmbenedSn());
                intent.putExtra("sealApplyStartTime", stampList.get(pos).getApplyStartTimeReal());
                intent.putExtra("sealApplyEndTime", stampList.get(pos).getApplyEndTimeReal());
                mContext.startActivity(intent);
            }

            @Override
            public void onFailed(String errMessage) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(errMessage);
            }
        });
    }

    private void clickToStopStamp(final String sealApplyId) {
        ShowDialog.showSelectDialog(mContext, "警告", "确定将结束用印，剩余次数无法使用", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("sealApplyId", sealApplyId);
                postJsonEnqueue("/api/v1/seal/suspend", params, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String json) {
                        sendRequestToSearch(true);
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        ShowToast.shortTime("提前结束用印失败，请重试");
                    }
                });
            }
        });
    }
}
