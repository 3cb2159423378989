/*
 * Shows the details of one seal application and lets the user start stamping from it. On creation
 * it fetches the record named by the "sealApplyId" intent extra, parses it into the shared `bean`
 * and fills the views. The start button's handler checks the device status first. It then opens
 * StampActivity directly for count-limited applications, or fetches authority and opens
 * StampTimeLimitActivity for the rest. `bean` must be set before those handlers run, which holds
 * because `setData` is what attaches them.
 */
package com.lorverex.smartSealForPhone.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import com.lorverex.smartSealForPhone.R
import com.lorverex.smartSealForPhone.bean.DetailBean
import com.lorverex.smartSealForPhone.bean.DeviceTypeBean
import com.lorverex.smartSealForPhone.constants.GlobalData
import com.lorverex.smartSealForPhone.utils.ImageUtil
import com.lorverex.smartSealForPhone.utils.OkHttpUtil
import com.lorverex.smartSealForPhone.utils.SPUtil
import com.lorverex.smartSealForPhone.utils.ShowToast
import com.example.localalbum.common.LocalImageHelper
import com.example.localalbum.ui.PagerView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_stamp_detail.*
import java.util.Locale

class StampDetailActivity : TitleBarActivity() {
    /**
     * Holds the applicant avatar URL; index 0 is read by both the avatar loader and the
     * full-screen preview click.
     */
    private val userImgs = ArrayList<String>()
    /**
     * Document picture URLs taken from the comma-separated `docPics` field and shown in
     * `scroll_img_file`.
     */
    private val fileImgs = ArrayList<String>()
    /**
     * Set only when the detail request succeeds; the stamping methods below read it with `!!`.
     */
    private var bean: DetailBean? = null
    private var deviceTypeBean: DeviceTypeBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stamp_detail)
        setTitleBarText("用印详情")
        sendRequestToFetchInfo()
    }

    private fun sendRequestToFetchInfo() {
        mProcessDialog.setTitle("正在获取详情").showNormal()
        // The application id from the launching intent becomes the last path segment of the detail
        // endpoint.
        val url = String.format(Locale.CHINA, "/api/v1/sealApply/detail/%s", intent.getStringExtra("sealApplyId"))
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                mProcessDialog.dismiss()
                bean = Gson().fromJson(json, DetailBean::class.java)
                setData(bean!!)

            }

            override fun onFailed(reason: String) {
                mProcessDialog.dismiss()
                ShowToast.shortTime(reason)
                // Without a detail record there is nothing to display, so a failed request closes
                // the screen after the toast.
                finish()
            }

        })
    }

    @SuppressLint("SetTextI18n")
    private fun setData(bean: DetailBean) {
        // Only the exact string "0" counts as valid; any other value, including null, shows the
        // second status text and hides the start button.
        if (bean.isValid == "0") {
            tv_stamp_detail_is_valid.text = "正常"
        } else {
            tv_stamp_detail_is_valid.text = "换章失效"
            tv_stamp_detail_start_stamp.visibility = View.GONE
        }
        tv_stamp_detail_apply_name.text = bean.applyOperator
        tv_stamp_detail_seal_reg.text = bean.sealReg
        tv_stamp_detail_user_name.text = bean.applicantUserName
        // Trace: isValid not "0" gives GONE; embedEquipOutFlag "1" with creator type
        // EQUIP_COMMON_USER is visible only when the stored "user_type" is also EQUIP_COMMON_USER;
        // flag "1" with any other creator type is VISIBLE; any other flag is GONE.
        tv_stamp_detail_start_stamp.visibility = if (bean.isValid != "0") View.GONE else if (TextUtils.equals(bean.embedEquipOutFlag, "1")) {
            //允许新蓝牙印章外带

            if (TextUtils.equals(bean.applyCreatorTypeFlag, "EQUIP_COMMON_USER")) {
                if (TextUtils.equals(SPUtil.getString("user_type"), "EQUIP_COMMON_USER")) View.VISIBLE
                else View.GONE
            } else View.VISIBLE
        } else {
            View.GONE
        }
        // "COUNT_LIMIT" shows the count and date rows and passes type 0 to the status check; every
        // other applyType shows the start/end range and passes type 1.
        if (TextUtils.equals(bean.applyType, "COUNT_LIMIT")) {
            ll_stamp_detail_use_times.visibility = View.VISIBLE
            ll_stamp_detail_apply_date.visibility = View.VISIBLE
            tv_stamp_detail_use_times.text = bean.applyTimes.toString()
            tv_stamp_detail_remain_times.text = bean.remainTimes.toString()
            tv_stamp_detail_apply_date.text = bean.applyDate
            tv_stamp_detail_start_stamp.setOnClickListener { sendRequestToCheckIsUse(bean, 0) }
        } else {
            ll_stamp_detail_start_date.visibility = View.VISIBLE
            ll_stamp_detail_end_date.visibility = View.VISIBLE
            tv_stamp_detail_start_date.text = bean.applyStartTimeReal
            tv_stamp_detail_end_date.text = bean.applyEndTimeReal
            tv_stamp_detail_start_stamp.setOnClickListener { sendRequestToCheckIsUse(bean, 1) }
        }
        tv_stamp_detail_authorize_date.text = bean.authTimeReal
        // With reason type "A" and reason "B" this gives "A:B"; with an empty or null reason it
        // gives just "A", with no colon.
        tv_stamp_detail_use_reason.text = "" + bean.applyReasonType + (if (TextUtils.isEmpty(bean.applyReason)) "" else ":") + (bean.applyReason ?: "")
        tv_stamp_detail_approval_history.setOnClickListener {
            if (bean.sealApplyAuditRecordList.isNullOrEmpty()) {
                ShowToast.shortTime("没有审阅记录")
            } else {
                // The audit records are cast to a Parcelable list so they can travel as an intent
                // extra to the history screen.
                startActivity(Intent(mContext, HistoryApprovalRecordsActivity::class.java).putParcelableArrayListExtra("history_stamp_records", bean.sealApplyAuditRecordList as ArrayList<out Parcelable>))
            }
        }
        userImgs.add(bean.applicantUserAvatar)
        ImageUtil.loadImage(userImgs[0], scroll_img_user, R.drawable.iv_avatar_default)
        // Builds a one-item file list whose original and thumbnail are both the avatar URL, and
        // opens the pager at index 0.
        scroll_img_user.setOnClickListener {
            val files = ArrayList<LocalImageHelper.LocalFile>()
            val lf = LocalImageHelper.LocalFile()
            lf.originalUri = userImgs[0]
            lf.thumbnailUri = userImgs[0]
            files.add(lf)
            val intent = Intent(mContext, PagerView::class.java)
            intent.putExtra("FILE_LIST", files)
            intent.putExtra("INDEX", 0)
            mContext.startActivity(intent)
        }
        // Trailing empty pieces are dropped, so "a.jpg,b.jpg," gives two URLs and an empty
        // `docPics` gives none.
        fileImgs.addAll(bean.docPics.split(",".toRegex()).dropLastWhile { it.isEmpty() })
        scroll_img_file.addFiles(fileImgs)
    }

    /**
     * Queries the device status for the application's `embenedSn`. Stamping continues only when
     * the response parses and `isAllowed` is true; otherwise the response message is shown.
     */
    private fun sendRequestToCheckIsUse(rowsBean: DetailBean, type: Int) {
        val url = String.format(Locale.CHINA, "/api/v1/equip/status/%s?embenedSn=%s", GlobalData.USESEAL, rowsBean.embenedSn)
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                deviceTypeBean = Gson().fromJson(json, DeviceTypeBean::class.java)
                if (deviceTypeBean == null || !deviceTypeBean!!.isAllowed) {
                    ShowToast.shortTime(deviceTypeBean?.message)
                } else {
                    clickToStamp(type)

                }
            }

            override fun onFailed(reason: String) {
                ShowToast.shortTime(reason)
            }

        })
    }

    /**
     * Type 0 opens StampActivity at once with the application id, the Bluetooth MAC and the
     * equipment serial.
     */
    private fun clickToStamp(type: Int) {
        if (type == 0) {
            val intent = Intent(mContext, StampActivity::class.java)
            intent.putExtra("sealApplyId", bean!!.sealApplyId)
            intent.putExtra("macAddress", bean!!.sealEquipBlueToothMac)
            intent.putExtra("equipSn", bean!!.embenedSn)
            mContext.startActivity(intent)
        } else sendRequestToGetTimes(bean!!.sealApplyId)
    }

    /**
     * The response body is not read; success only gates navigation, which passes the same extras
     * plus the real start and end times.
     */
    private fun sendRequestToGetTimes(sealApplyId: String) {
        mProcessDialog.setTitle("正在获取用印信息").showNormal()
        val url = String.format(Locale.CHINA, "/api/v1/public/sealApply/authority/%s", sealApplyId)
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String) {
                mProcessDialog.dismiss()
                val intent = Intent(mContext, StampTimeLimitActivity::class.java)
                intent.putExtra("sealApplyId", bean!!.sealApplyId)
                intent.putExtra("macAddress", bean!!.sealEquipBlueToothMac)
                intent.putExtra("equipSn", bean!!.embenedSn)
                intent.putExtra("sealApplyStartTime", bean!!.applyStartTimeReal)
                intent.putExtra("sealApplyEndTime", bean!!.applyEndTimeReal)
                mContext.startActivity(intent)
            }

            override fun onFailed(reason: String) {
                mProcessDialog.dismiss()
                ShowToast.shortTime(reason)
            }

        })
    }
}
