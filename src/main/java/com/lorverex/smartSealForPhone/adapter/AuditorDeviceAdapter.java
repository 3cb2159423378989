/*
 * Turns a list of device beans into rows showing serial number, organisation, seal name and a
 * registration-status label. The adapter keeps the caller's list by reference, so getItemCount and
 * binding read whatever the list holds at that moment, and changes become visible only after the
 * caller notifies the adapter. Each row's four text views are looked up once in the holder and
 * reused when rows are recycled.
 */
package com.lorverex.smartSealForPhone.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.AuditorEquipInfoBean;

import java.util.List;

public class AuditorDeviceAdapter extends RecyclerView.Adapter<AuditorDeviceAdapter.AuditorDeviceViewHolder> {

    private Context context;
    private List<AuditorEquipInfoBean> auditorEquipInfoBeanList;

    public AuditorDeviceAdapter(Context context, List<AuditorEquipInfoBean> auditorEquipInfoBeanList) {
        this.context = context;
        this.auditorEquipInfoBeanList = auditorEquipInfoBeanList;
    }

    @Override
    public AuditorDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout parameters resolve.
        return new AuditorDeviceViewHolder(LayoutInflater.from(context).inflate(R.layout.item_auditor_device, parent, false));
    }

    @Override
    public void onBindViewHolder(AuditorDeviceViewHolder holder, int position) {
        holder.sn.setText(auditorEquipInfoBeanList.get(position).getAscSn());
        holder.department.setText(auditorEquipInfoBeanList.get(position).getOrgName());
        holder.sealName.setText(auditorEquipInfoBeanList.get(position).getSealName());
        // Only a deleteFlag of exactly "0" reads as normal; any other value, including null, shows
        // the unregistered label. Calling equals on the literal keeps a null flag from throwing.
        if ("0".equals(auditorEquipInfoBeanList.get(position).getDeleteFlag())) {
            holder.registerStatus.setText("正常");
        } else {
            holder.registerStatus.setText("已解除注册");
        }
    }

    @Override
    public int getItemCount() {
        return auditorEquipInfoBeanList.size();
    }

    class AuditorDeviceViewHolder extends RecyclerView.ViewHolder {

        TextView sn;

        TextView department;

        TextView sealName;

        TextView registerStatus;


        AuditorDeviceViewHolder(View view) {
            super(view);
            sn = view.findViewById(R.id.tv_auditor_device_sn);
            department = view.findViewById(R.id.tv_auditor_device_department);
            sealName = view.findViewById(R.id.tv_auditor_device_seal_name);
            registerStatus = view.findViewById(R.id.tv_auditor_device_register_status);
        }
    }
}
