package com.lorverex.smartSealForPhone.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 选择用印理由：返回 which_apply_seal_reason_id / _name
 */
public class ApplySealReasonActivity extends TitleBarActivity {

    //理由类型路径里的整数，0 为用印申请的理由
    private static final int REASON_TYPE_APPLY_SEAL = 0;

    private final List<String> ids = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_seal_reason);
        setTitleBarText("选择用印理由");

        ListView listView = (ListView) findViewById(R.id.list_apply_seal_reason);
        tvEmpty = (TextView) findViewById(R.id.tv_apply_seal_reason_empty);
        adapter = new ArrayAdapter<>(mContext, R.layout.item_simple_text, R.id.tv_simple_text, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("which_apply_seal_reason_id", ids.get(position));
                data.putExtra("which_apply_seal_reason_name", names.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        sendRequest();
    }

    private void sendRequest() {
        mProcessDialog.setTitle("正在获取用印理由").showNormal();
        getEnqueue(String.format(Locale.CHINA, UrlConstants.FETCH_APPLY_SEAL_REASON, REASON_TYPE_APPLY_SEAL), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                ids.clear();
                names.clear();
                try {
                    JSONArray rows = new JSONObject(result).optJSONArray("rows");
                    for (int i = 0; rows != null && i < rows.length(); i++) {
                        JSONObject row = rows.getJSONObject(i);
                        ids.add(row.optString("applyReasonTypeId"));
                        names.add(row.optString("applyReasonTypeName"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                tvEmpty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onFailed(String errInfo) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(errInfo);
                tvEmpty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }
}
