/*
 * Shows a paged list of checked seal applications fetched from the server, with pull-to-refresh,
 * load-more and a keyword search that swaps in a search fragment. Each resume triggers
 * autoRefresh, which reaches sendRequestToGetStampList(true) through the refresh handler.
 * Load-more calls the same method with false and uses pageIndex. Row buttons either check the
 * device status and then open the count-limited or time-limited stamping screen, or confirm and
 * post an early stop followed by a refresh. stampList is the adapter's data and is cleared and
 * filled in place by the list request.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.StampActivity;
import com.lorverex.smartSealForPhone.activity.StampDetailActivity;
import com.lorverex.smartSealForPhone.activity.StampListActivity;
import com.lorverex.smartSealForPhone.activity.StampTimeLimitActivity;
import com.lorverex.smartSealForPhone.adapter.RvStampListAdapter;
import com.lorverex.smartSealForPhone.bean.DeviceTypeBean;
import com.lorverex.smartSealForPhone.bean.StampListBean;
import com.lorverex.smartSealForPhone.constants.GlobalData;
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

public class StampListFragment extends TitleBarFragment {

    protected PtrClassicFrameLayout ptrStampList;
    protected AutoRecyclerView rvStamp;
    /**
     * The adapter is built over this list in initData and notified after each change, so rows are
     * only added or cleared here, never replaced by a new list.
     */
    protected List<StampListBean.RowsEntity> stampList = new ArrayList<>();
    /**
     * Next page for load-more. A refresh resets it to 0 and then increments it to 1. Each later
     * load-more requests the current value and then increments it, giving 1, then 2, and so on.
     */
    protected int pageIndex = 0;
    private EditText etInfo;
    private StampListBean stampListBean;
    private DeviceTypeBean deviceTypeBean;

    public static StampListFragment getInstance() {
        return new StampListFragment();
    }

    @Override
    public void findViewInThisFunction(View view) {
        setTitleBarText("用印");
        setTitleBarLeft(R.drawable.ic_action_back);
        setTitleBarLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });

        initView(view);
        initData();
    }

    private void initView(View view) {
        etInfo = view.findViewById(R.id.et_stamp_list_search_info);
        TextView tvSearch = view.findViewById(R.id.tv_stamp_list_search);
        ptrStampList = view.findViewById(R.id.ptr_stamp_list);
        rvStamp = view.findViewById(R.id.rv_stamp_list);

        tvSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty box only shows a toast. Otherwise the keyboard is hidden and the search
                // fragment replaces this one in ll_stamp_list. The host must be a
                // StampListActivity because of the cast.
                if (TextUtils.isEmpty(etInfo.getText())) {
                    ShowToast.shortTime("请输入搜索的关键字！");
                } else {
                    //跳转到此fragment
                    //强制隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService
                            (Context
                                    .INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mActivity.getWindow().getDecorView().getWindowToken(), InputMethodManager
                            .HIDE_NOT_ALWAYS);
                    //添加
                    ((StampListActivity) mContext).changeFragment(StampSearchFragment.getInstance(etInfo.getText()
                                    .toString()),
                            false, R.id.ll_stamp_list);
                }
            }
        });
    }

    protected void initData() {
        //设置recyclerView的adapter以及recyclerView的布局方式
        rvStamp.setLayoutManager(new GridLayoutManager(mContext, 1));
        final RvStampListAdapter adapter = new RvStampListAdapter(mContext, stampList);
        rvStamp.setAdapter(adapter);

        adapter.setOnItemClickListener(new RvStampListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //条目的点击事件（即整布条目）

                //跳转到详情
                startActivity(new Intent(mContext, StampDetailActivity.class)
                        .putExtra("sealApplyId", stampList.get(position).getSealApplyId()));
            }
        });

        adapter.setOnButtonClickListener(new RvStampListAdapter.OnButtonClickListener() {
            @Override
            public void onButtonClick(View v, int position, int id) {
                // Button id 0 starts the stamping flow through the device check, and id 1 ends the
                // application early. Any other id is ignored.
                switch (id) {
                    case 0:
                        sendRequestToCheckIsUse(stampList.get(position));
                        break;
                    case 1:
                        //提前结束
                        clickToStopStamp(stampList.get(position).getSealApplyId());
                        break;
                }
            }
        });

        //设置PtrFrameLayout的刷新处理
        ptrStampList.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequestToGetStampList(true);
            }
        });

        rvStamp.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequestToGetStampList(false);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // autoRefresh is posted to the layout's queue rather than called directly, and each return
        // to this screen reloads from page 0.
        ptrStampList.post(new Runnable() {
            @Override
            public void run() {
                ptrStampList.autoRefresh();
            }
        });
    }

    protected void sendRequestToGetStampList(final boolean isRefresh) {
        // A refresh asks for page 0. The old rows and the page index are reset only when its
        // response arrives, so a failed refresh leaves the current list and paging in place.
        getEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/checkedList?size=20&page=%d",
                isRefresh ? 0 : pageIndex), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                if (isRefresh) {
                    pageIndex = 0;
                    stampList.clear();
                    rvStamp.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequestToGetStampList(false);
                        }
                    });
                }
                stampListBean = new Gson().fromJson(json, StampListBean.class);

                stampList.addAll(stampListBean.getRows());
                rvStamp.getAdapter().notifyDataSetChanged();

                // 20 matches size=20 in the request. A short page such as 7 rows passes true to
                // mark the end of the data, while a full page of 20 passes false so more can load.
                if (stampListBean != null && stampListBean.getRows().size() < 20) {
                    rvStamp.loadMoreComplete(true);
                } else {
                    rvStamp.loadMoreComplete(false);
                }
                ptrStampList.refreshComplete();

                // Incremented only on success, so a failed load-more retries the same page.
                pageIndex++;
            }

            @Override
            public void onFailed(String errMessage) {
                // The list and pageIndex are left untouched. Both the refresh and load-more
                // indicators are stopped, since either request may have failed.
                ShowToast.shortTime(errMessage);
                ptrStampList.refreshComplete();
                rvStamp.loadMoreComplete(false);
            }
        });
    }

    /**
     * Used for applications that are not count-limited. The response body is not read: success
     * only gates opening the time-limited screen, which gets its start and end times from the row
     * itself.
     */
    private void sendRequestToGetTimes(final StampListBean.RowsEntity rowsEntity) {
        mProcessDialog.setTitle("正在获取用印信息").showNormal();
        getEnqueue(String.format(Locale.CHINA, "/api/v1/public/sealApply/authority/%s",
                rowsEntity.getSealApplyId()), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                mProcessDialog.dismiss();

                //跳转到时间限制用印界面
                Intent intent = new Intent(mContext, StampTimeLimitActivity.class);
                intent.putExtra("sealApplyId", rowsEntity.getSealApplyId());
                intent.putExtra("macAddress", rowsEntity.getSealEquipBlueToothMac());
                intent.putExtra("equipSn", rowsEntity.getEmbenedSn());
                intent.putExtra("sealApplyStartTime", rowsEntity.getApplyStartTimeReal());
                intent.putExtra("sealApplyEndTime", rowsEntity.getApplyEndTimeReal());
                mContext.startActivity(intent);
            }

            @Override
            public void onFailed(String errMessage) {
                mProcessDialog.dismiss();

                ShowToast.shortTime(errMessage);
            }
        });
    }

    /**
     * Asks the server for the status of the row's device under GlobalData.USESEAL. Stamping
     * continues only when isAllowed() is true; otherwise the server's message is shown. A parse or
     * network failure shows a toast and goes no further.
     */
    private void sendRequestToCheckIsUse(final StampListBean.RowsEntity rowsEntity) {
        getEnqueue(String.format(Locale.CHINA, "/api/v1/equip/status/%s?embenedSn=%s",
                GlobalData.USESEAL, rowsEntity.getEmbenedSn()), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String s) {
                deviceTypeBean = new Gson().fromJson(s, DeviceTypeBean.class);
                if (deviceTypeBean.isAllowed()) {
                    clickToStamp(rowsEntity);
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
     * 访问申请信息来判断数量限制还是时间限制
     *
     * @param rowsEntity 所点的申请
     */
    private void clickToStamp(StampListBean.RowsEntity rowsEntity) {
        // Only an applyType of exactly "COUNT_LIMIT" opens StampActivity directly. Any other
        // value, including null, takes the time-limited path and its extra request.
        if (TextUtils.equals(rowsEntity.getApplyType(), "COUNT_LIMIT")) {
            //次数限制
            Intent intent = new Intent(mContext, StampActivity.class);
            intent.putExtra("sealApplyId", rowsEntity.getSealApplyId());
            intent.putExtra("macAddress", rowsEntity.getSealEquipBlueToothMac());
            intent.putExtra("equipSn", rowsEntity.getEmbenedSn());
            mContext.startActivity(intent);
        } else {
            //时间限制
            sendRequestToGetTimes(rowsEntity);
        }
    }

    /**
     * After confirmation, the id is posted to the suspend endpoint. Success reloads page 0 so the
     * row shows its new state, and failure shows a fixed retry toast.
     */
    private void clickToStopStamp(final String sealApplyId) {
        ShowDialog.showSelectDialog(mContext, "警告", "确定将结束用印，剩余次数无法使用", "", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> params = new HashMap<>();
                params.put("sealApplyId", sealApplyId);

                postJsonEnqueue("/api/v1/seal/suspend", params, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String json) {
                        //刷新数据
                        sendRequestToGetStampList(true);
                    }

                    @Override
                    public void onFailed(String errMessage) {
                        ShowToast.shortTime("提前结束用印失败，请重试");
                    }
                });
            }
        });
    }

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_stamp_list;
    }
}
