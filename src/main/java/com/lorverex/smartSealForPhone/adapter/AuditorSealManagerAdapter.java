/*
 * Turns AuditorSealBean rows into item_auditor_seal cards and opens AuditorSealDetailActivity with
 * the row's sealApplyId when a card is tapped. onBindViewHolder fills the common fields first. It
 * then shows one of two blocks by applyType: counts for count-limited rows, start and end times
 * for all others. Status and validity are shown as the text the bean supplies, not mapped from
 * codes here.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.AuditorSealDetailActivity;
import com.lorverex.smartSealForPhone.bean.AuditorSealBean;
import com.lorverex.smartSealForPhone.utils.ImageUtil;

import java.util.List;

/**
 * 审核人员的用印申请列表(历史记录、审批、复审、查询结果),点击进入用印详情。
 * 列表按引用持有,调用方改动后 notify 即可刷新
 */
public class AuditorSealManagerAdapter extends RecyclerView.Adapter<AuditorSealManagerAdapter.AuditorSealViewHolder> {

    /**
     * Used both to inflate rows and to start the detail screen. It should be an Activity context,
     * because startActivity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK fails.
     */
    private Context context;
    /**
     * Read on every bind and every getItemCount, so it must not be null; an empty list shows no
     * rows.
     */
    private List<AuditorSealBean> auditorSealBeanList;

    public AuditorSealManagerAdapter(Context context, List<AuditorSealBean> auditorSealBeanList) {
        this.context = context;
        this.auditorSealBeanList = auditorSealBeanList;
    }

    @Override
    public AuditorSealViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself. parent is passed
        // only so the layout params are applied.
        return new AuditorSealViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_seal, parent, false));
    }

    @Override
    public void onBindViewHolder(AuditorSealViewHolder holder, int position) {
        // final so the click listener below can capture it. The listener is rebuilt on each bind,
        // so a recycled card always opens its current row.
        final AuditorSealBean bean = auditorSealBeanList.get(position);
        ImageUtil.loadAvatarImage(bean.getApplicantUserAvatar(), holder.avatar, R.drawable.iv_avatar_default);
        holder.name.setText(bean.getApplicantUserName());
        holder.applyDate.setText(bean.getApplyDate());
        //状态与数据状态按服务器给的文字显示
        holder.status.setText(bean.getStatusInfo());
        holder.valid.setText(bean.getIsValidInfo());
        holder.sealName.setText(bean.getSealName());
        //COUNT_LIMIT 限次,显示申请次数和剩余次数;其余按限时,显示起止时间
        if ("COUNT_LIMIT".equals(bean.getApplyType())) {
            holder.applyType.setText("限次");
            holder.llTime.setVisibility(View.GONE);
            holder.llTimes.setVisibility(View.VISIBLE);
            holder.applyTimes.setText(bean.getApplyTimes());
            holder.remainTimes.setText(bean.getRemainTimes());
        } else {
            holder.applyType.setText("限时");
            holder.llTime.setVisibility(View.VISIBLE);
            holder.llTimes.setVisibility(View.GONE);
            holder.startTime.setText(bean.getApplyStartTime());
            holder.endTime.setText(bean.getApplyEndTime());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AuditorSealDetailActivity.class);
                // Only the id travels in the extra, not the bean.
                intent.putExtra("sealApplyId", bean.getSealApplyId());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return auditorSealBeanList.size();
    }

    /**
     * Looks up each card's views once when it is inflated, so binding only sets values.
     */
    class AuditorSealViewHolder extends RecyclerView.ViewHolder {
        ImageView avatar;
        TextView name;
        TextView applyDate;
        TextView status;
        TextView valid;
        TextView applyType;
        TextView sealName;
        LinearLayout llTime;
        TextView startTime;
        TextView endTime;
        LinearLayout llTimes;
        TextView applyTimes;
        TextView remainTimes;

        AuditorSealViewHolder(View view) {
            super(view);
            avatar = view.findViewById(R.id.iv_auditor_seal_avatar);
            name = view.findViewById(R.id.tv_auditor_seal_name);
            applyDate = view.findViewById(R.id.tv_auditor_seal_apply_date);
            status = view.findViewById(R.id.tv_auditor_seal_status);
            valid = view.findViewById(R.id.tv_auditor_seal_valid);
            applyType = view.findViewById(R.id.tv_auditor_seal_apply_type);
            sealName = view.findViewById(R.id.tv_auditor_seal_seal_name);
            llTime = view.findViewById(R.id.ll_auditor_seal_time);
            startTime = view.findViewById(R.id.tv_auditor_seal_apply_start);
            endTime = view.findViewById(R.id.tv_auditor_seal_apply_end);
            llTimes = view.findViewById(R.id.ll_auditor_seal_times);
            applyTimes = view.findViewById(R.id.tv_auditor_seal_apply_times);
            remainTimes = view.findViewById(R.id.tv_auditor_seal_remain_times);
        }
    }
}
