/*
 * Shows a history of seal-use applications in a RecyclerView, one row per RowsBean. Each row holds
 * an avatar, the applicant, the creation time, a usage summary, the reason type and a coloured
 * status label. The apply type decides whether the summary shows the remaining and granted use
 * count or the application's date range. Each status code maps to a fixed label. Only a rejected
 * application that may still be edited turns its label into a 编辑提交 button, which opens
 * ApplySealActivity with the application id. Row taps go to an optional OnClickListener, with the
 * row position.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.ApplySealActivity;
import com.lorverex.smartSealForPhone.bean.HistoryListBean;
import com.lorverex.smartSealForPhone.utils.ImageUtil;
import com.lorverex.smartSealForPhone.view.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Declared on the raw adapter type, so onBindViewHolder receives a plain ViewHolder and has to
 * cast it back.
 */
public class HistoryListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<HistoryListBean.RowsBean> list;

    private OnClickListener mOnClickListener;

    public HistoryListAdapter(Context context, List<HistoryListBean.RowsBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_history_list_item, parent, false);
        return new HistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder builds nothing but HistoryViewHolder
        // instances.
        HistoryViewHolder historyViewHolder = (HistoryViewHolder) holder;

        ImageUtil.loadAvatarImage(list.get(position).getApplicantUserAvatar(),historyViewHolder.avatar,R.drawable.iv_avatar_default);

        historyViewHolder.user.setText(list.get(position).getApplicantUserName());
        // A new formatter is built on each bind; it formats in the device's default time zone.
        SimpleDateFormat simpleData =
                new SimpleDateFormat("yyyy-MM-dd HH:mm",  Locale.CHINA);
        // createdDate is taken as epoch milliseconds.
        historyViewHolder.time.setText(simpleData.format(new Date(list.get(position).getCreatedDate())));
        // For COUNT_LIMIT the title shows remaining over granted uses, e.g. remainTimes 3 and
        // applyTimes 10 give 可用次数:3/10次; a null applyType takes the other branch. Otherwise it
        // shows a date range. The start keeps only the part before its first space, and the
        // trailing split applies to the whole formatted text. So start "D1 T1" and end "D2 T2"
        // give "D1至D2 T2" and then "D1至D2".
        historyViewHolder.tvReasonTitle.setText(TextUtils.equals(list.get(position).getApplyType(), "COUNT_LIMIT")
                ? String.format(Locale.CHINA, "可用次数:%d/%d次", list.get(position).getRemainTimes(), list.get(position).getApplyTimes())
                : String.format(Locale.CHINA, "%s至%s", list.get(position).getApplyStartTimeReal().split(" ")[0],
                list.get(position).getApplyEndTimeReal()).split(" ")[0]);
        historyViewHolder.tvReason.setText(list.get(position).getApplyReasonType());
        // getStatus must not be null, since a switch on a String calls hashCode on it; an empty
        // status is shown the same as "0", as 审批中.
        switch (list.get(position).getStatus()) {
            case "":
            case "0":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_0));
                historyViewHolder.state.setText("审批中");
                // Every plain status clears the background and clickability because holders are
                // recycled, and a status "9" bind may have left a bordered, clickable 编辑提交 button
                // on this same view.
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "1":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_1));
                historyViewHolder.state.setText("用印中");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "2":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_2));
                historyViewHolder.state.setText("审批失败");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "3":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_3));
                historyViewHolder.state.setText("未审批\n过期");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "4":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_4));
                historyViewHolder.state.setText("审批后\n过期");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "5":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_5));
                historyViewHolder.state.setText("用章完成");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "6":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_6));
                historyViewHolder.state.setText("复审成功");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "7":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_7));
                historyViewHolder.state.setText("复审失败");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "8":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_8));
                historyViewHolder.state.setText("补拍完成");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            case "9":
                //不可编辑
                if (TextUtils.equals(list.get(position).getRejectEditable(), "0")) {
                    historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_9));
                    historyViewHolder.state.setText("申请驳回");
                    historyViewHolder.state.setBackground(null);
                    historyViewHolder.state.setClickable(false);
                } else {
                    historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.blue1));
                    historyViewHolder.state.setText("编辑提交");
                    historyViewHolder.state.setBackgroundResource(R.drawable.sl_bg_white_blue1_white_blue2_corner4);
                    // setOnClickListener also makes the view clickable, which the other branches
                    // undo on a later bind. The tap opens ApplySealActivity with the sealApplyId
                    // of the item at the bind-time position.
                    historyViewHolder.state.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            context.startActivity(new Intent(context, ApplySealActivity.class).putExtra("sealApplyId", list.get(position).getSealApplyId()));
                        }
                    });
                }
                break;
            case "10":
                historyViewHolder.state.setTextColor(ContextCompat.getColor(context, R.color.history_state_10));
                historyViewHolder.state.setText("驳回过期");
                historyViewHolder.state.setBackground(null);
                historyViewHolder.state.setClickable(false);
                break;
            default:
                break;
        }

        // Row taps are forwarded only when a listener has been set; otherwise they are ignored.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickListener != null)
                    mOnClickListener.onClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnClickListener(OnClickListener mOnClickListener) {
        this.mOnClickListener = mOnClickListener;
    }

    /**
     * Receives the tapped row view and the position it was bound at.
     */
    public interface OnClickListener {
        void onClick(View view, int position);
    }

    /**
     * Finds each row view once per holder, so every later bind reuses the same references.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView user, tvReasonTitle, tvReason, time, state;

        HistoryViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.civ_history_list_preview);
            user = itemView.findViewById(R.id.tv_history_list_name);
            tvReasonTitle = itemView.findViewById(R.id.tv_history_list_reason_title);
            tvReason = itemView.findViewById(R.id.tv_history_list_reason);
            time = itemView.findViewById(R.id.tv_history_list_time);
            state = itemView.findViewById(R.id.tv_history_list_state);
        }
    }
}
