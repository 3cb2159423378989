/*
 * Pages through the users returned by the server into a list with pull-to-refresh and automatic
 * load-more, and refreshes on every resume. Replies are parsed by taking the rows array and
 * mapping it to ManagedUser objects with Gson. Tapping a row serializes that whole user with Gson
 * and hands it to the detail screen.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.UserDetailActivity;
import com.lorverex.smartSealForPhone.adapter.UserManageAdapter;
import com.lorverex.smartSealForPhone.bean.ManagedUser;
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
 * 用户管理(管理员):分页显示本租户的用户,下拉刷新、上拉加载,点击进入用户详情
 */
public class UserManageFragment extends TitleBarFragment {

    private PtrClassicFrameLayout ptrUserManage;
    private AutoRecyclerView rvUserManage;
    /**
     * Next page for load-more; advanced after each successful reply.
     */
    private int pageNo = 0;
    /**
     * Backs the adapter directly, so every change is followed by notifyDataSetChanged.
     */
    private List<ManagedUser> userList = new ArrayList<>();

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_user_manage;
    }

    @Override
    public void findViewInThisFunction(View view) {
        setTitleBarText("用户管理");
        ptrUserManage = view.findViewById(R.id.ptr_user_manage);
        rvUserManage = view.findViewById(R.id.rv_user_manage);

        UserManageAdapter adapter = new UserManageAdapter(mContext, userList);
        rvUserManage.setLayoutManager(new GridLayoutManager(mContext, 1));
        rvUserManage.setAdapter(adapter);
        adapter.setOnClickListener(new UserManageAdapter.OnClickListener() {
            @Override
            public void onClick(View view, int position) {
                //用户详情,可重置密码、删除用户
                Intent intent = new Intent(mContext, UserDetailActivity.class);
                // The user is sent as a JSON string extra, so the detail screen works on its own
                // copy, not on this list's object.
                intent.putExtra("user_info", new Gson().toJson(userList.get(position)));
                startActivity(intent);
            }
        });
        ptrUserManage.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                sendRequest(true);
            }
        });
        rvUserManage.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
            @Override
            public void onLoadMore() {
                sendRequest(false);
            }
        });
    }

    /**
     * 每页20条,刷新时请求第0页,数据返回后才清空旧数据、重置页码
     */
    private void sendRequest(final boolean isRefresh) {
        // The page number is appended to the URL text. Example: after two pages pageNo is 2 and
        // load-more asks for page 2; a refresh asks for page 0 without touching pageNo.
        getEnqueue(UrlConstants.GET_USERS + (isRefresh ? 0 : pageNo), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                if (isRefresh) {
                    pageNo = 0;
                    userList.clear();
                    rvUserManage.setLoadDataListener(new AutoRecyclerView.LoadDataListener() {
                        @Override
                        public void onLoadMore() {
                            sendRequest(false);
                        }
                    });
                }
                try {
                    // Only the rows array is read; a reply without it throws JSONException.
                    JSONArray array = new JSONObject(result).getJSONArray("rows");
                    // The TypeToken carries the generic list type, which a plain class literal
                    // cannot express.
                    List<ManagedUser> data = new Gson().fromJson(array.toString(), new TypeToken<ArrayList<ManagedUser>>() {
                    }.getType());
                    userList.addAll(data);
                    rvUserManage.getAdapter().notifyDataSetChanged();
                    ptrUserManage.refreshComplete();
                    // Example: a refresh sets pageNo to 0 and then advances it to 1, so the next
                    // load-more asks for page 1.
                    pageNo++;
                    // 不够一页,显示没有更多数据
                    if (data.size() < 20) {
                        rvUserManage.loadMoreComplete(true);
                    } else {
                        rvUserManage.loadMoreComplete(false);
                    }
                } catch (JSONException e) {
                    // A malformed reply still stops both indicators; pageNo is not advanced, so
                    // the same page is asked for again.
                    e.printStackTrace();
                    ptrUserManage.refreshComplete();
                    rvUserManage.loadMoreComplete(false);
                }
            }

            @Override
            public void onFailed(String desc) {
                ptrUserManage.refreshComplete();
                // A failure leaves the list and pageNo unchanged and keeps load-more enabled.
                rvUserManage.loadMoreComplete(false);
                ShowToast.shortTime(desc);
            }
        });
    }

    /**
     * 每次显示时刷新,用户详情里删除用户后返回即可看到最新列表
     */
    @Override
    public void onResume() {
        super.onResume();
        // Posted so autoRefresh runs after the current layout pass.
        ptrUserManage.post(new Runnable() {
            @Override
            public void run() {
                ptrUserManage.autoRefresh();
            }
        });
    }
}
