/*
 * Shows the details of one seal application. onCreate sets the layout, then requests the detail
 * for the sealApplyId extra. A successful reply is parsed into a DetailBean and passed to
 * initStatus, which fills the views. initStatus writes the validity, applicant, seal, reason and
 * apply-type rows, and wires the buttons that open the approval-record screen, the seal-use-record
 * screen and the avatar viewer. It then switches on status to choose the state label and which
 * extra rows appear. A failed request shows the reason and closes the screen.
 */
package com.lorverex.smartSealForPhone.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lorverex.smartSealForPhone.R
import com.lorverex.smartSealForPhone.bean.DetailBean
import com.lorverex.smartSealForPhone.utils.ImageUtil
import com.lorverex.smartSealForPhone.utils.OkHttpUtil
import com.lorverex.smartSealForPhone.utils.ShowToast
import com.lorverex.smartSealForPhone.widget.AlignTextView
import com.lorverex.smartSealForPhone.widget.DrawableTextView
import com.example.localalbum.common.LocalImageHelper
import com.example.localalbum.ui.PagerView
import com.example.localalbum.ui.UrlImageScrollView
import com.google.gson.Gson
import java.util.Locale

class HistoryDetailsActivity : TitleBarActivity() {
    /**
     * Holds the applicant avatar URL at index 0; initStatus adds it and the avatar click handler
     * reads it back.
     */
    private val userList = ArrayList<String>()
    /**
     * Attachment picture URLs split from docPics and handed to the file strip; the avatar click
     * handler declares a local list of the same name, which shadows this field.
     */
    private val fileList = ArrayList<String>()
    /**
     * Collects seal-use time entries for status 7, status 8, and statuses 5 and 6 when the bean's
     * list is non-empty.
     */
    private val operatorSealTimes = ArrayList<DetailBean.OperatorSealTimesEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_details)
        setTitleBarText("历史记录详情")
        initData()
        // The layout is already set here, which initStatus needs because it looks up each view
        // with findViewById.
        sendRequestToFetchInfo()
    }

    private fun sendRequestToFetchInfo() {
        // The progress dialog stays up until one of the two callbacks dismisses it.
        mProcessDialog!!.setTitle("正在获取详情").showNormal()
        // The sealApplyId extra is appended to the path, so an id of 42 gives
        // /api/v1/sealApply/detail/42.
        val url = "/api/v1/sealApply/detail/%s".format(Locale.CHINA, intent.getStringExtra("sealApplyId"))
        getEnqueue(url, object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                    mProcessDialog.dismiss()
                    // The whole response body is parsed into a DetailBean before any view is
                    // touched.
                    val bean = Gson().fromJson(json, DetailBean::class.java)
                    initStatus(bean)
            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime(reason)
                // Closing the activity on failure means no half-filled detail screen is left
                // behind.
                finish()
            }
        })
    }


    @SuppressLint("SetTextI18n")
    private fun initStatus(bean: DetailBean) {
        // Only the exact string "0" counts as a normal seal; any other value, null included, shows
        // the seal-change invalid label.
        if (bean.isValid == "0") {//是否是正常公章
            findViewById<TextView>(R.id.tv_history_detail_is_valid).text = "正常"
        } else {
            findViewById<TextView>(R.id.tv_history_detail_is_valid).text = "换章失效"
        }
        findViewById<TextView>(R.id.tv_history_detail_user).text = bean.applicantUserName

        //印章回显
        findViewById<TextView>(R.id.tv_history_detail_seal_reg).text = bean.sealReg

        //公章保管人
        findViewById<TextView>(R.id.tv_history_detail_apply_people).text = bean.applyOperator

        //申请原因
        findViewById<TextView>(R.id.tv_history_detail_apply_reason).text =
                bean.applyReasonType +
                        (if (TextUtils.isEmpty(bean.applyReason)) "" else ":") +
                        (bean.applyReason ?: "")

        //申请详情
        if (bean.applyType != null) {
            //判断是申请次数还是申请时间
            when (bean.applyType) {
                "COUNT_LIMIT" -> {//次数
                    // COUNT_LIMIT shows the count row with the apply date and the stamp images;
                    // TIME_LIMIT shows the start and end row; any other apply type shows neither
                    // row.
                    findViewById<LinearLayout>(R.id.ll_apply_type_count).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_history_detail_apply_time).text = bean.applyDate

                    // 公章印模完整扫描件
                    val stampList = bean.sealPic.split(",".toRegex())
                            .dropLastWhile { it.isEmpty() }
                            .toTypedArray()
                    // Splitting "a.jpg,b.jpg," gives a, b and a trailing empty piece, which
                    // dropLastWhile removes, so two images are added; an empty sealPic yields no
                    // images.
                    findViewById<UrlImageScrollView>(R.id.stamp_scroll_view).addFiles(ArrayList(stampList.asList()))
                }
                "TIME_LIMIT" -> {//时间
                    findViewById<LinearLayout>(R.id.ll_apply_type_time).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_apply_time_end).text = bean.applyEndTimeReal
                    findViewById<TextView>(R.id.tv_apply_time_start).text = bean.applyStartTimeReal
                }
            }
        }

        //审批历史
        findViewById<DrawableTextView>(R.id.tv_history_detail_approval_history).setOnClickListener { _: View? ->
            if (bean.sealApplyAuditRecordList == null || bean.sealApplyAuditRecordList.isEmpty()) {
                // Null and empty record lists both stop here, so the approval record screen only
                // opens with at least one record.
                ShowToast.shortTime("没有审阅记录")
                return@setOnClickListener
            }
            // Records travel as a parcelable list under history_stamp_records, the same key the
            // seal-use record buttons below use.
            startActivity(Intent(mContext, HistoryApprovalRecordsActivity::class.java)
                    .putParcelableArrayListExtra("history_stamp_records", bean.sealApplyAuditRecordList as java.util.ArrayList<DetailBean.SealApplyAuditRecordListEntity?>))
        }

        //申请人头像
        userList.add(bean.applicantUserAvatar)
        // Loads the avatar URL kept at index 0 of userList into the image view, passing the
        // default avatar drawable.
        ImageUtil.loadImage(userList[0], findViewById<ImageView>(R.id.user_scroll_view), R.drawable.iv_avatar_default)
        findViewById<ImageView>(R.id.user_scroll_view).setOnClickListener(View.OnClickListener { v: View? ->
            val fileList = ArrayList<LocalImageHelper.LocalFile>()
            val localFile = LocalImageHelper.LocalFile()
            // The same URL serves as both original and thumbnail, so the pager opens a single page
            // at index 0.
            localFile.originalUri = userList[0]
            localFile.thumbnailUri = userList[0]
            fileList.add(localFile)
            val intent = Intent(mContext, PagerView::class.java)
            intent.putExtra("FILE_LIST", fileList)
            intent.putExtra("INDEX", 0)
            mContext.startActivity(intent)
        })

        //资料附件列表
        for (s in bean.docPics.split(",".toRegex()).dropLastWhile { it.isEmpty() }
                .toTypedArray()) {
            // Pieces of docPics are appended in order, and a trailing empty piece is dropped as
            // with sealPic.
            fileList.add(s)
        }
        findViewById<UrlImageScrollView>(R.id.file_scroll_view).addFiles(fileList)

        // Status picks the state label and which optional rows to reveal; a status not listed here
        // leaves the state label as the layout sets it.
        when (bean.status) {
            "0", "" -> {//审批中
                // Both "0" and an empty status count as still under approval.
                findViewById<TextView>(R.id.tv_history_detail_state).text = "审批中"
            }
            "1" -> {//用章中 或者 使用印模申请审批通过
                findViewById<TextView>(R.id.tv_history_detail_state).text = "用印中"

                //申请审批通过
                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                // Status 1 uses the authorize-time row to show the approval time.
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.authTimeReal
            }
            "2" -> {//审批失败
                findViewById<TextView>(R.id.tv_history_detail_state).text = "审批失败"
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).visibility = View.VISIBLE

                //失败原因
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).text = bean.authFailReason
            }
            "3" -> {//未审批过期
                findViewById<TextView>(R.id.tv_history_detail_state).text = "未审批过期"

                //过期时间
                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                // Statuses 3 and 4 retitle the authorize-time row so that it shows the expiry time
                // instead.
                findViewById<AlignTextView>(R.id.tv_history_detail_authorize_time_title).setAlignText("过期时间:")
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.expireTimeReal
            }
            "4" -> {//审批后过期
                findViewById<TextView>(R.id.tv_history_detail_state).text = "审批后过期"

                //过期时间
                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                findViewById<AlignTextView>(R.id.tv_history_detail_authorize_time_title).setAlignText("过期时间:")
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.expireTimeReal
            }
            "5", "6" -> {//用章成功 或复审成功

                //审批通过时间
                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.authTimeReal

                //用印时间列表
                if (bean.operatorSealTimes != null && !bean.operatorSealTimes.isEmpty()) {
                    // The record button and the device-picture row appear only when the bean has
                    // at least one seal-use time.
                    operatorSealTimes.addAll(bean.operatorSealTimes)
                    //显示用印历史记录以及使用设备取证图片按钮，添加用印按钮显示
                    findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility = View.VISIBLE
                    findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).setOnClickListener { v: View? ->
                        startActivity(Intent(
                                mContext,
                                HistoryStampRecordsActivity::class.java
                        )
                                .putParcelableArrayListExtra("history_stamp_records", bean.operatorSealTimes as java.util.ArrayList<DetailBean.OperatorSealTimesEntity?>))
                    }
                    findViewById<LinearLayout>(R.id.ll_use_device_history_pic).visibility = View.VISIBLE
                }
                // Statuses 5 and 6 share the rows above and differ only in this label.
                when (bean.status) {
                    "5" -> findViewById<TextView>(R.id.tv_history_detail_state).text = "用章完成"
                    "6" -> findViewById<TextView>(R.id.tv_history_detail_state).text = "复审成功"
                }
            }
            "7" -> {//复审失败
                // Unlike 5 and 6, status 7 shows the record button even with no seal-use times,
                // and its handler then sends an empty list.
                findViewById<TextView>(R.id.tv_history_detail_state).text = "复审失败"

                //用印时间列表
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility = View.VISIBLE
                // A detail without seal-use times adds nothing to the list.
                operatorSealTimes.addAll(bean.operatorSealTimes ?: emptyList())
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility = View.VISIBLE
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).setOnClickListener { v: View? ->
                    startActivity(Intent(
                            mContext,
                            HistoryStampRecordsActivity::class.java
                    )
                            .putParcelableArrayListExtra("history_stamp_records", ArrayList(bean.operatorSealTimes ?: emptyList())))
                }

                //复判时间
                findViewById<LinearLayout>(R.id.ll_history_detail_review_false_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_review_false_time).text = bean.reviewcreatetimeReal

                //复判类型
                findViewById<LinearLayout>(R.id.ll_history_detail_review_state).visibility = View.VISIBLE
                // A reviewResultType of RESHOOT gives the reshoot label; any other value, null
                // included, gives the illegal-use label, because TextUtils.equals accepts null.
                findViewById<TextView>(R.id.tv_history_detail_review_state).text =
                        if (TextUtils.equals(bean.reviewResultType, "RESHOOT")) "补拍" else "非法用印"

                //use_device_history_pic
                findViewById<LinearLayout>(R.id.ll_use_device_history_pic).visibility = View.VISIBLE


                //复判失败原因
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).visibility = View.VISIBLE
                // The review failure reason goes into the same reason view that status 2 uses.
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).text = bean.reviewFailReason
            }
            "8" -> {//补拍完成

                //use_device_history_pic
                findViewById<LinearLayout>(R.id.ll_use_device_history_pic).visibility = View.VISIBLE
                // Status 8 shows the record button and the approval time as 5 and 6 do, but
                // without their non-empty check.
                findViewById<TextView>(R.id.tv_history_detail_state).text = "补拍完成"

                //用印时间列表
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility = View.VISIBLE
                // As in status 7, a detail without seal-use times adds nothing to the list.
                operatorSealTimes.addAll(bean.operatorSealTimes ?: emptyList())
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).visibility = View.VISIBLE
                findViewById<DrawableTextView>(R.id.tv_history_detail_title_user_and_time).setOnClickListener { v: View? ->
                    startActivity(Intent(mContext, HistoryStampRecordsActivity::class.java)
                            .putParcelableArrayListExtra("history_stamp_records", ArrayList(bean.operatorSealTimes ?: emptyList())))
                }

                //审批通过时间
                findViewById<LinearLayout>(R.id.ll_history_detail_authorize_time).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_authorize_time).text = bean.authTimeReal
            }
            "9" -> {//申请驳回
                findViewById<TextView>(R.id.tv_history_detail_state).text = "申请驳回"
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).visibility = View.VISIBLE
                // Statuses 9 and 10 retitle the failure-reason title as a rejection reason and
                // show authFailReason under it.
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).text = "驳回原因"
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).visibility = View.VISIBLE

                //失败原因
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).text = bean.authFailReason
            }
            "10" -> {//驳回过期
                findViewById<TextView>(R.id.tv_history_detail_state).text = "驳回过期"
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_history_detail_failed_reason_title).text = "驳回原因"
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).visibility = View.VISIBLE

                //失败原因
                findViewById<TextView>(R.id.tv_history_detail_failed_reason).text = bean.authFailReason
            }
        }
    }

    /**
     * Has no body; onCreate calls it before sending the request.
     */
    private fun initData() {}
}
