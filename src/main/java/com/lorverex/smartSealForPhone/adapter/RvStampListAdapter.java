/*
 * Lists approved applications from StampListBean rows and reports taps through two listener
 * interfaces instead of acting on them. Each bind fills the avatar, name, date and reason, and
 * builds a summary line. For count-limited rows the summary shows remaining and applied counts;
 * other rows show a start-to-end date range. The card, the stamp button and the stop button each
 * read the holder's adapter position at click time and pass it on (buttons with ids 0 and 1), only
 * when a listener is set and the position is valid.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.StampListBean;
import com.lorverex.smartSealForPhone.utils.ImageUtil;
import com.lorverex.smartSealForPhone.view.CircleImageView;

import java.util.List;
import java.util.Locale;

/**
 * 已审批通过的申请列表：整条点击看详情，按钮 0 用印，按钮 1 提前结束
 */
public class RvStampListAdapter extends RecyclerView.Adapter<RvStampListAdapter.StampViewHolder> {

    private Context context;
    private List<StampListBean.RowsEntity> list;
    private OnItemClickListener onItemClickListener;
    private OnButtonClickListener onButtonClickListener;

    public RvStampListAdapter(Context context, List<StampListBean.RowsEntity> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public StampViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.rv_stamp_list_item, parent, false);
        return new StampViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StampViewHolder holder, int position) {
        StampListBean.RowsEntity bean = list.get(position);
        ImageUtil.loadAvatarImage(bean.getApplicantUserAvatar(), holder.avatar, R.drawable.iv_avatar_default);
        holder.name.setText(bean.getApplicantUserName());
        holder.time.setText(bean.getApplyDate());
        // 次数限制显示剩余/申请次数，时间限制显示起止日期
        if (TextUtils.equals(bean.getApplyType(), "COUNT_LIMIT")) {
            // %d requires both getters to return whole-number types. For example, remaining 3 of 4
            // renders "可用次数:3/4次".
            holder.reasonTitle.setText(String.format(Locale.CHINA, "可用次数:%d/%d次", bean.getRemainTimes(), bean.getApplyTimes()));
        } else {
            // Only the day part of each timestamp is shown. If both values are null, the line
            // reads just "至".
            holder.reasonTitle.setText(String.format(Locale.CHINA, "%s至%s", datePart(bean.getApplyStartTimeReal()), datePart(bean.getApplyEndTimeReal())));
        }
        holder.reason.setText(bean.getApplyReasonType());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is taken at click time, not at bind time, so a row shifted by
                // inserts or removals reports its current index. NO_POSITION shows up while the
                // item is being removed or before layout catches up.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION)
                    onItemClickListener.onItemClick(v, pos);
            }
        });
        holder.stamp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onButtonClickListener != null && pos != RecyclerView.NO_POSITION)
                    onButtonClickListener.onButtonClick(v, pos, 0);
            }
        });
        holder.stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (onButtonClickListener != null && pos != RecyclerView.NO_POSITION)
                    onButtonClickListener.onButtonClick(v, pos, 1);
            }
        });
    }

    /**
     * Returns the text before the first space. For example, "D T" gives "D". Text without a space
     * comes back whole, and null or "" gives "".
     */
    private static String datePart(String time) {
        if (time == null) return "";
        return time.split(" ")[0];
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Can be set after the adapter is attached, since the clicks check the field when they happen.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnButtonClickListener(OnButtonClickListener onButtonClickListener) {
        this.onButtonClickListener = onButtonClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * id 0 用印，1 提前结束
     */
    public interface OnButtonClickListener {
        void onButtonClick(View view, int position, int id);
    }

    /**
     * Static, so it holds no reference to the adapter. The outer class can still read its private
     * fields directly.
     */
    static class StampViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView name, time, reasonTitle, reason, stamp, stop;

        StampViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.civ_stamp_list_preview);
            name = itemView.findViewById(R.id.tv_stamp_list_name);
            time = itemView.findViewById(R.id.tv_stamp_list_time);
            reasonTitle = itemView.findViewById(R.id.tv_stamp_list_reason_title);
            reason = itemView.findViewById(R.id.tv_stamp_list_reason);
            stamp = itemView.findViewById(R.id.tv_stamp_list_stamp);
            stop = itemView.findViewById(R.id.tv_stamp_list_stop);
        }
    }
}
