/*
 * Lists seal-usage records for an auditor, showing operator, a status label, location with a map
 * link, the record's photo, and a checkbox row for picking records. The checked state lives on
 * each bean rather than on the view, so it survives row recycling and getCheckedCount can total it
 * over the whole list, including rows not on screen. setReviewLose switches the checkbox rows on
 * or off, but it changes only rows bound after the call, so the caller must refresh the list for
 * it to show everywhere. Map taps open an external map app by URI when its package is installed,
 * and show a toast otherwise.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.AuditorSealRecordsBean;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.example.localalbum.ui.UrlImageScrollView;

import java.util.ArrayList;
import java.util.List;

public class AuditorReviewAdapter extends RecyclerView.Adapter<AuditorReviewAdapter.AuditorReviewViewHolder> {

    /**
     * One scratch list shared by every bind; it is cleared and refilled with a single path each
     * time a row has a photo.
     */
    private ArrayList<String> files = new ArrayList<>();

    private Context context;

    /**
     * When true, each bound row shows its selection row (llLose); when false, that row is hidden.
     */
    private boolean isReviewLose;

    private List<AuditorSealRecordsBean> auditorSealRecordsBeanList;

    public AuditorReviewAdapter(Context context, List<AuditorSealRecordsBean> auditorSealRecordsBeanList) {
        this.context = context;
        this.auditorSealRecordsBeanList = auditorSealRecordsBeanList;
    }

    /**
     * 获得被选中的数量
     */
    public int getCheckedCount() {
        int count = 0;
        for (AuditorSealRecordsBean auditorSealRecordsBean : auditorSealRecordsBeanList) {
            if (auditorSealRecordsBean.isChecked()) {
                count++;
            }
        }
        return count;
    }

    //    根据包名查看app是否安装
    private boolean isAppInstalled(String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void setReviewLose(boolean reviewLose) {
        isReviewLose = reviewLose;
    }

    @Override
    public AuditorReviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AuditorReviewViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_review, parent, false));
    }

    @Override
    public void onBindViewHolder(final AuditorReviewViewHolder holder, final int position) {
        if (isReviewLose) {
            holder.llLose.setVisibility(View.VISIBLE);
        } else {
            holder.llLose.setVisibility(View.GONE);
        }
        // The holder may have shown another record before, so the box is always reset from the
        // bean.
        holder.checkBox.setChecked(auditorSealRecordsBeanList.get(position).isChecked());//根据itemlist中的数据绑定CheckBox的状态
        // Taps on the box itself are ignored; selection changes only through the llLose click
        // handler below.
        holder.checkBox.setClickable(false);//让checkbox变为不可点击
        holder.reviewName.setText(auditorSealRecordsBeanList.get(position).getOperator());
        // Status codes "0" to "5" each map to a label; any other code sets no text.
        switch (auditorSealRecordsBeanList.get(position).getStatus()) {
            case "0":
                holder.reviewStatus.setText("授权");
                break;
            case "1":
                holder.reviewStatus.setText("已盖章");
                break;
            case "2":
                holder.reviewStatus.setText("图片上传完成");
                break;
            case "3":
                holder.reviewStatus.setText("复核失败");
                break;
            case "4":
                holder.reviewStatus.setText("图片补拍");
                break;
            case "5":
                holder.reviewStatus.setText("补拍图片上传");
                break;
            default:
                break;
        }
        // A latitude of -200, outside the valid range of -90 to 90, marks a record with no
        // uploaded location; the map link is hidden and a notice replaces the place name.
        if (auditorSealRecordsBeanList.get(position).getLatitude() == -200) {
            holder.map.setVisibility(View.GONE);
            holder.location.setText("章盾用印地址未上传");
        } else {
            holder.map.setVisibility(View.VISIBLE);
            holder.location.setText(auditorSealRecordsBeanList.get(position).getLocationName());
        }
        // The listener reads the position captured at bind time, so it opens the coordinates of
        // the record this row was bound to.
        holder.map.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast names the app this package check is for; without it no intent is sent.
                if (isAppInstalled("com.autonavi.minimap")){
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The coordinates go in as plain numbers; for example, latitude 31.2 and
                    // longitude 121.5 give "...&lat=31.2&lon=121.5&dev=0".
                    intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=智能盖章&poiname=用印位置&lat=" + auditorSealRecordsBeanList.get(position).getLatitude() + "&lon=" + auditorSealRecordsBeanList.get(position).getLongtitude() + "&dev=0"));
                    context.startActivity(intent);
                }else {
                    ShowToast.shortTime("您的手机没有安装高德地图");
                }
            }
        });
        // An empty or null picture path shows the placeholder image and hides the picture strip.
        if (TextUtils.isEmpty(auditorSealRecordsBeanList.get(position).getSealRecordsPicPath())) {
            holder.noPic.setVisibility(View.VISIBLE);
            holder.reviewPic.setVisibility(View.GONE);
        } else {
            holder.noPic.setVisibility(View.GONE);
            holder.reviewPic.setVisibility(View.VISIBLE);
            files.clear();
            files.add(auditorSealRecordsBeanList.get(position).getSealRecordsPicPath());
            // The holder's own file list is cleared first, so a recycled row shows only this
            // record's picture and not the previous one's.
            holder.reviewPic.getFiles().clear();
            holder.reviewPic.addFiles(files);

        }

        // The whole selection row acts as the toggle, since the checkbox itself was made
        // unclickable.
        holder.llLose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view and the bean are both flipped from the bean's current value. This keeps
                // them in step, and getCheckedCount sees the change.
                holder.checkBox.setChecked(!auditorSealRecordsBeanList.get(position).isChecked());//让CheckBox按现在的状态取反
                auditorSealRecordsBeanList.get(position).setChecked(!auditorSealRecordsBeanList.get(position).isChecked());//并将取反之后的CheckBox状态放回itemlist中
            }
        });
    }

    @Override
    public int getItemCount() {
        return auditorSealRecordsBeanList.size();
    }

    //自定义ViewHolder，首先继承RecyclerView.ViewHolder，必须有的构造函数
    class AuditorReviewViewHolder extends RecyclerView.ViewHolder {

        //        构造函数中的view参数是RecyclerView子项的最外层布局
        CheckBox checkBox;
        TextView reviewName;

        TextView reviewStatus;

        UrlImageScrollView reviewPic;

        ImageView noPic;

        TextView reviewTime;

        TextView location;

        TextView reviewOperator;

        TextView map;

        LinearLayout llLose;

        /**
         * All lookups happen once per holder, so later binds only set values on these views.
         */
        AuditorReviewViewHolder(View view) {
            super(view);
            reviewPic = view.findViewById(R.id.iv_apply_review_add_file_pic);
            noPic = view.findViewById(R.id.iv_apply_review_no_pic);
            reviewName = view.findViewById(R.id.tv_auditor_review_operator_name);
            reviewStatus = view.findViewById(R.id.tv_auditor_review_status);
            location = view.findViewById(R.id.tv_auditor_review_location);
            map = view.findViewById(R.id.tv_auditor_review_map);
            reviewTime = view.findViewById(R.id.tv_auditor_review_time);
            reviewOperator = view.findViewById(R.id.tv_auditor_operator_review);
            checkBox = view.findViewById(R.id.ck_auditor_review_check);
            llLose = view.findViewById(R.id.ll_review_lose_check);
        }
    }
}
