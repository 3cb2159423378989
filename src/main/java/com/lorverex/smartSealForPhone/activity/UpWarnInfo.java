/*
 * Uploads locally stored warning records to the server, one asynchronous JSON POST per record. A
 * record is deleted from the local database only when its own request reports success, so a failed
 * upload leaves the record in place. uploadWarnInfo is static and gets its data through DbControl,
 * so it does not need the instance that getInstance lazily creates.
 */
package com.lorverex.smartSealForPhone.activity;

import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.db.WarnBean;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpWarnInfo {
    private static UpWarnInfo instance;

    public static UpWarnInfo getInstance()
    {
        // The outer check avoids taking the lock once the instance exists; the inner check under
        // the class lock stops two threads that both saw null from each creating one.
        if (instance == null)
        {
            synchronized (UpWarnInfo.class)
            {
                if (instance == null)
                {
                    instance = new UpWarnInfo();
                }
            }
        }
        return instance;
    }


    public static void uploadWarnInfo()
    {
        List<WarnBean> warnBeans = DbControl.getInstance().selectWarningData();
        if(warnBeans.size()>0) {
            LogUtil.d("--------------------size:" + warnBeans.size());
            for (int i = 0; i < warnBeans.size(); i++) {
                WarnBean warnBean = warnBeans.get(i);
                final Map<String, String> params = new HashMap<>();
                // Copied into a final local so each callback deletes the record it was built for,
                // not whatever the loop index points at when the reply arrives.
                final String warnId =  warnBeans.get(i).getProcessId();
                params.put("processFlag",warnBean.getProcessFlag());
                params.put("processId",warnBean.getProcessId());
                params.put("alarmMsg",warnBean.getAlarmMsg());
                params.put("latitude",warnBean.getLatitude());
                params.put("longitude",warnBean.getLongitude());
                params.put("alarmLocation",warnBean.getAlarmLocation());
                params.put("company_code",warnBean.getCompanyCode());
                // The call is enqueued, so the loop ends before any reply and replies can arrive
                // in any order.
                OkHttpUtil.postJsonEnqueue("/api/v1/equip/equipAlarm", params, new OkHttpUtil.NetCallBack() {
                    @Override
                    public void onSucceed(String data) {
                        // Deletion is keyed by processId, the same value sent as "processId" in
                        // this request.
                        DbControl.getInstance().deleteWarnData(warnId);
                    }

                    @Override
                    public void onFailed(String data) {

                    }
                }, "OKHttpCallBack");

            }
        }

    }
}
