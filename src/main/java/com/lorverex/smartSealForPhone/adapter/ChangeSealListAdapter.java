/*
 * Binds seal-change requests to RecyclerView rows. Each row shows the applicant's avatar, name,
 * creation time and reason, plus one status cell. That cell is either an active 换章 button or a
 * coloured label drawn by showStatus. The button appears only for requests that are still valid
 * and approved, and it hands the item to the OnSealChangeListener. A tap on the row itself goes to
 * the OnDetailListener with the row position. Both listeners are set through setters after
 * construction, and the list is kept by reference, so counting and binding read whatever it holds
 * at that moment.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.SealChangeDetailActivity;
import com.lorverex.smartSealForPhone.bean.ChangeSeal;
import com.lorverex.smartSealForPhone.utils.ImageUtil;
import com.lorverex.smartSealForPhone.view.CircleImageView;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class ChangeSealListAdapter extends RecyclerView.Adapter<ChangeSealListAdapter.SealChangeViewHolder> {
    private Context mContext;
    private List<ChangeSeal> mList;
    private OnSealChangeListener listener;
    private OnDetailListener onDetailListener;//自定义需要实现的接口
    /**
     * One formatter is shared by every bind of this adapter; it gives minute precision in the
     * device's default time zone.
     */
    private SimpleDateFormat simpleData = new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.CHINA);

    public ChangeSealListAdapter(Context mContext, List<ChangeSeal> mList) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public SealChangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SealChangeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.rv_stamp_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(SealChangeViewHolder holder, final int position) {
        ChangeSeal changeSeal=mList.get(position);
        ImageUtil.loadAvatarImage(changeSeal.getApplicantUserAvatar(),holder.civHead,R.drawable.iv_avatar_default);
        holder.tvName.setText(changeSeal.getApplicantUserName());
        // createdDate is a string of epoch milliseconds: Long.valueOf parses it, and
        // DateFormat.format accepts the resulting Number as a millisecond instant. Text that is
        // not a decimal integer throws NumberFormatException here.
        holder. tvTime.setText(simpleData.format(Long.valueOf(changeSeal.getCreatedDate())));
        holder. tvTitle.setText("换章原因");
        holder.tvReason.setText(changeSeal.getReason());
        // Only a request with isValid "0" and status "1" gets the blue, bordered 换章 button; for
        // example isValid "0" with status "0" falls to the else branch and shows 审核中.
        if ("0".equals(changeSeal.getIsValid()) && "1".equals(changeSeal.getStatus())){
            holder.tvStamp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time, and the item is read again when the
                    // tap happens. setOnSealChangeListener must have been called before any tap,
                    // since the field is used without a null check.
                    listener.onClick(mList.get(position));
                }
            });
            holder.tvStamp.setText("换章");
            holder.tvStamp.setTextColor(ContextCompat.getColor(mContext,R.color.blue1));
            holder.tvStamp.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
        }else{
            showStatus(holder.tvStamp, changeSeal);
            // Holders are recycled, and setOnClickListener for status "1" makes the view
            // clickable. Every other state must turn clickability off again, or an old 换章
            // listener would still fire.
            holder.tvStamp.setClickable(false);
            holder.tvStamp.setBackground(null);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, SealChangeDetailActivity.class);
                Gson gson = new Gson();
                intent.putExtra("changeSeal", gson.toJson(mList.get(position)));
                mContext.startActivity(intent);
            }
        });
        // Row taps go to the listener given to setOnDetailListener, with the bind-time position;
        // that listener must be set before the first tap, as it is called without a null check.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDetailListener.onDetailClick(view,position);

            }
        });
        // The stop view in this row layout is never shown in this list.
        holder.tvStop.setVisibility(View.GONE);

    }

    /**
     * 换章状态的文字和颜色,列表和换章详情共用:isValid 不为"0"时为换章失效,否则按 status 显示
     */
    public static void showStatus(TextView tvStatus, ChangeSeal changeSeal) {
        String text;
        int color;
        // Validity is checked before status: any isValid other than "0", null included, yields
        // 换章失效 whatever the status is; for example isValid "1" with status "1" still shows 换章失效.
        if ("0".equals(changeSeal.getIsValid())) {
            // Status must not be null when isValid is "0", because a switch on a String calls
            // hashCode on it; codes not listed fall to the default 失效.
            switch (changeSeal.getStatus()) {
                case "-1":
                    text = "审核过期";
                    color = R.color.change_seal_status_audit_fail;
                    break;
                case "-2":
                    text = "授权过期";
                    color = R.color.change_seal_status_audit_fail;
                    break;
                case "0":
                    text = "审核中";
                    color = R.color.change_seal_status_auditing;
                    break;
                case "1":
                    // 列表在这一状态显示换章按钮,只有详情显示这里
                    text = "审核通过";
                    color = R.color.blue1;
                    break;
                case "2":
                    text = "审核失败";
                    color = R.color.change_seal_status_audit_fail;
                    break;
                case "3":
                    text = "换章结束";
                    color = R.color.change_seal_status_success;
                    break;
                case "4":
                    text = "放弃执行";
                    color = R.color.change_seal_status_drop;
                    break;
                default:
                    text = "失效";
                    color = R.color.change_seal_status_invalid;
                    break;
            }
        } else {
            text = "换章失效";
            color = R.color.change_seal_status_invalid;
        }
        tvStatus.setText(text);
        // color holds a colour resource id, not a colour value, so it is resolved against the
        // TextView's own context; that lets this static method run without an adapter instance.
        tvStatus.setTextColor(ContextCompat.getColor(tvStatus.getContext(), color));
    }

    @Override
    public int getItemCount() {
        // Counts what mList holds now, so the adapter must be notified after the caller changes
        // that list for rows to update.
        return mList.size();
    }

    public void setOnSealChangeListener(OnSealChangeListener listener) {
        this.listener = listener;
    }

    public void setOnDetailListener(OnDetailListener onDetailListener) {
        this.onDetailListener = onDetailListener;
    }

    /**
     * Looks up each row view once when the holder is created, so binding does not search the view
     * tree again.
     */
    class SealChangeViewHolder extends RecyclerView.ViewHolder {
        CircleImageView civHead;
        TextView tvName, tvTime, tvTitle, tvReason, tvStamp,tvStop;

        SealChangeViewHolder(View itemView) {
            super(itemView);
            civHead = itemView.findViewById(R.id.civ_stamp_list_preview);
            tvName = itemView.findViewById(R.id.tv_stamp_list_name);
            tvReason = itemView.findViewById(R.id.tv_stamp_list_reason);
            tvTime = itemView.findViewById(R.id.tv_stamp_list_time);
            tvTitle = itemView.findViewById(R.id.tv_stamp_list_reason_title);
            tvStamp = itemView.findViewById(R.id.tv_stamp_list_stamp);
            tvStop = itemView.findViewById(R.id.tv_stamp_list_stop);
        }
    }

    /**
     * Receives the item whose 换章 button was tapped; only rows bound with isValid "0" and status
     * "1" carry that click handler.
     */
    public interface OnSealChangeListener {
        /**
         * 换章
         *
         * @param changeSeal
         */
        void onClick(ChangeSeal changeSeal);
    }

    /**
     * Receives the tapped row view and its bind-time position, not the item, so the implementer
     * must map the position back to the list it gave the adapter.
     */
    public interface OnDetailListener{
        /**
         * 换章详情
         */
        void onDetailClick(View view, int position);
    }
}
