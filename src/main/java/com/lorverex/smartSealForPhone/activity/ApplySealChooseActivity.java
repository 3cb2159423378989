/*
 * Base for the apply-seal pickers: a subclass calls initList from onCreate, which sets the layout,
 * shows a loading dialog and starts the request. The server's rows array is kept as JSON objects,
 * with a parallel list of display names taken from nameOf. Tapping an entry hands the matching row
 * to putResult and finishes with RESULT_OK.
 */
package com.lorverex.smartSealForPhone.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请用印的选择界面（印章、用印理由、审核人）：从服务器取列表，点击一行后把所选项返回给申请界面
 */
@SuppressLint("Registered")
public abstract class ApplySealChooseActivity extends TitleBarActivity {

    private final List<JSONObject> rows = new ArrayList<>();
    /**
     * Kept index-aligned with rows, so a list position picks the row it came from.
     */
    private final List<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private TextView tvEmpty;

    /**
     * @param loading 加载时的提示
     * @param path    列表路径,返回 rows
     */
    protected void initList(String title, String empty, String loading, String path) {
        // Sets the content view here, so a subclass needs no layout of its own.
        setContentView(R.layout.activity_apply_seal_choose);
        setTitleBarText(title);
        ListView listView = findViewById(R.id.list_apply_seal_choose);
        tvEmpty = findViewById(R.id.tv_apply_seal_choose_empty);
        tvEmpty.setText(empty);
        adapter = new ArrayAdapter<>(mContext, R.layout.item_simple_text, R.id.tv_simple_text, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                putResult(data, rows.get(position));
                setResult(RESULT_OK, data);
                finish();
            }
        });

        mProcessDialog.setTitle(loading).showNormal();
        getEnqueue(path, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                // Both lists are cleared together before refilling so they stay aligned.
                rows.clear();
                names.clear();
                try {
                    JSONArray array = new JSONObject(result).optJSONArray("rows");
                    // A missing rows array gives an empty list; a malformed element stops the loop
                    // and keeps the rows read so far.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        rows.add(array.getJSONObject(i));
                        names.add(nameOf(array.getJSONObject(i)));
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
                // On failure the previous list, if any, stays on screen, and the empty hint
                // appears only when nothing was loaded.
                tvEmpty.setVisibility(names.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** 列表中显示的名称 */
    protected abstract String nameOf(JSONObject row);

    /** 把所选行放入返回给申请界面的数据 */
    protected abstract void putResult(Intent data, JSONObject row);
}
