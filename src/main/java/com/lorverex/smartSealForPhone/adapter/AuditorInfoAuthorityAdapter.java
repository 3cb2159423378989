/*
 * Shows a list of authority strings, one per row in a single text view. The list is held by
 * reference, so its size and contents are read at bind time and edits show after the caller
 * notifies the adapter.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;

import java.util.List;

public class AuditorInfoAuthorityAdapter extends RecyclerView.Adapter<AuditorInfoAuthorityAdapter.AuthorityViewHolder> {

    private List<String> authority;

    private Context context;

    public AuditorInfoAuthorityAdapter(Context context, List<String> authority) {
        this.authority = authority;
        this.context = context;
    }

    @Override//创建并返回一个ViewHodler
    public AuthorityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, since RecyclerView adds the row itself.
        return new AuthorityViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_authority, parent, false));
    }

    @Override//将创建的ViewHodler绑定到界面
    public void onBindViewHolder(AuthorityViewHolder holder, int position) {
        // The string is shown as it is, with no mapping or formatting.
        holder.textView.setText(authority.get(position));
    }

    @Override
    public int getItemCount() {
        return authority.size();
    }

    //自定义ViewHolder，首先继承RecyclerView.ViewHolder，必须有的构造函数
    class AuthorityViewHolder extends RecyclerView.ViewHolder {
        //        构造函数中的view参数是RecyclerView子项的最外层布局
        TextView textView;

        AuthorityViewHolder(View view) {
            super(view);
            textView = view.findViewById(R.id.tv_auditor_authority);
        }
    }
}
