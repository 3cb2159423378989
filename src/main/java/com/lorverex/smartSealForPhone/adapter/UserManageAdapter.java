/*
 * Shows ManagedUser entries in item_user_manage rows (avatar, real name, user name, phone). Row
 * taps go to one optional OnClickListener along with the row index. The adapter is declared with
 * the raw holder type, so onBindViewHolder casts to UserViewHolder. That cast holds only because
 * onCreateViewHolder returns that type for every view type.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.ManagedUser;
import com.lorverex.smartSealForPhone.utils.ImageUtil;
import com.lorverex.smartSealForPhone.view.CircleImageView;

import java.util.List;

/**
 * 用户管理列表:头像、姓名、用户名、手机号码
 */
public class UserManageAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference, so the caller's changes show after a notify call. It must not be null.
     */
    private List<ManagedUser> list;

    private OnClickListener mOnClickListener;

    public UserManageAdapter(Context context, List<ManagedUser> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_user_manage, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Cannot fail here, because every holder comes from onCreateViewHolder below.
        UserViewHolder userViewHolder = (UserViewHolder) holder;
        ManagedUser user = list.get(position);

        ImageUtil.loadAvatarImage(user.getAvatar(), userViewHolder.avatar, R.drawable.iv_avatar_default);
        userViewHolder.realName.setText(user.getRealName());
        userViewHolder.userName.setText(user.getUserName());
        userViewHolder.phone.setText(user.getPhone());

        // The listener reports the position from this bind. After items are inserted or removed,
        // the caller must notify in a way that rebinds the moved rows, or taps report old indexes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps are ignored.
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

    public interface OnClickListener {
        void onClick(View view, int position);
    }

    /**
     * Caches the four views once per inflated row.
     */
    private class UserViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView avatar;
        private TextView realName, userName, phone;

        UserViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.civ_user_manage_avatar);
            realName = itemView.findViewById(R.id.tv_user_manage_real_name);
            userName = itemView.findViewById(R.id.tv_user_manage_user_name);
            phone = itemView.findViewById(R.id.tv_user_manage_phone);
        }
    }
}
