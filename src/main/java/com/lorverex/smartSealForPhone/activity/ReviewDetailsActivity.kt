/*
 * Shows the re-review details of one seal application, identified by the "sealApplyId" intent
 * extra. onCreate builds the view and then starts two independent requests. One fetches the detail
 * JSON, parses it into detailBean and hands it to setData. The other marks the application as read
 * and ignores the result. The upload button acts only once detailBean is set, and it passes the
 * same sealApplyId on to ReviewUploadActivity.
 */
package com.lorverex.smartSealForPhone.activity

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import com.lorverex.smartSealForPhone.R
import com.lorverex.smartSealForPhone.bean.DetailBean
import com.lorverex.smartSealForPhone.utils.ImageUtil
import com.lorverex.smartSealForPhone.utils.OkHttpUtil
import com.lorverex.smartSealForPhone.utils.ShowToast
import com.example.localalbum.common.LocalImageHelper
import com.example.localalbum.ui.PagerView
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_review_details.*
import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

class ReviewDetailsActivity : TitleBarActivity() {

    /**
     * Null until the detail request succeeds, so a tap on the upload button before loading
     * finishes does nothing.
     */
    private var detailBean: DetailBean? = null
    private val userList = ArrayList<String>()
    private val fileList = ArrayList<String>()
    /**
     * Result picture URLs and their names are filled in step, so picList[i] pairs with
     * nameList[i].
     */
    private var picList = ArrayList<String>()
    private var nameList = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_review_details)
        setTitleBarText("复审详情")
        initView()
        sendRequestToFetchInfo()
        sendRequestToMarkRead()
    }

    private fun initView() {
        // The upload button is hidden unless the caller passes state=false, because a missing
        // extra counts as true.
        if (intent.getBooleanExtra("state", true)) {
            tv_review_detail_start_upload.visibility = View.GONE
        }

        tv_review_detail_start_upload.setOnClickListener {
            detailBean?.let {
                val intent = Intent(this, ReviewUploadActivity::class.java)
                intent.putExtra("sealApplyId", this.intent.getStringExtra("sealApplyId"))
                startActivity(intent)
                // Finishing here removes this screen from the back stack, so leaving the upload
                // screen does not return here.
                finish()
            }
        }
    }

    private fun sendRequestToFetchInfo() {
        mProcessDialog.setTitle("正在获取详情").showNormal()
        getEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/detail/%s", intent.getStringExtra("sealApplyId")), object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
                mProcessDialog.dismiss()
                // The bean is stored in the field so that the upload click handler can tell that
                // loading has finished.
                detailBean = Gson().fromJson(json, DetailBean::class.java)
                setData(detailBean!!)

            }

            override fun onFailed(reason: String?) {
                mProcessDialog.dismiss()
                ShowToast.shortTime(reason)
                // On failure the screen closes instead of showing empty fields.
                finish()
            }
        })
    }

    private fun sendRequestToMarkRead() {
        // The request is sent with an empty JSON body. Both callbacks are empty, so the read mark
        // never changes what this screen shows.
        postJsonEnqueue(String.format(Locale.CHINA, "/api/v1/sealApply/hasRead/%s", this.intent.getStringExtra("sealApplyId")), HashMap<String, String>(), object : OkHttpUtil.NetCallBack {
            override fun onSucceed(json: String?) {
            }

            override fun onFailed(reason: String?) {
            }
        })
    }

    private fun setData(bean: DetailBean) {
        // Only "0" counts as valid. Any other value shows the invalid text and removes the upload
        // button, even when the state extra left it visible.
        if (bean.isValid == "0") {
            tv_review_detail_is_valid.text = "正常"
        } else {
            tv_review_detail_is_valid.text = "换章失效"
            tv_review_detail_start_upload.isClickable = false
            tv_review_detail_start_upload.visibility = View.GONE
        }

        tv_review_detail_user_name.text = bean.applicantUserName

        tv_review_detail_seal_reg.text = bean.sealReg

        tv_review_detail_apply_date.text = bean.applyDate

        tv_review_detail_apply_people.text = bean.applyOperator

        tv_review_detail_failed_date.text = bean.reviewcreatetimeReal

        // The colon is added only when applyReason is non-empty, so type "A" with reason "B" shows
        // "A:B", and with an empty reason shows just "A".
        tv_review_detail_apply_reason.text = "${bean.applyReasonType}${if (TextUtils.isEmpty(bean.applyReason)) "" else ":"}${bean.applyReason}"

        tv_review_detail_apply_time.text = bean.applyDate

        tv_review_detail_approval_history.setOnClickListener {
            val records = bean.sealApplyAuditRecordList
            // isNullOrEmpty treats a missing list and an empty one alike, and neither opens the
            // history screen.
            if (records.isNullOrEmpty()) {
                ShowToast.shortTime("没有审阅记录")
            } else {
                startActivity(Intent(mContext, HistoryApprovalRecordsActivity::class.java).putParcelableArrayListExtra("history_stamp_records", records as ArrayList<out Parcelable>))
            }
        }

        // dropLastWhile removes the empty pieces left by a trailing comma, so "a,b," gives two
        // files, not three.
        sv_stamp_pics.addFiles(bean.sealPic.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toCollection(ArrayList()))

        userList.add(bean.applicantUserAvatar)
        ImageUtil.loadImage(userList[0], iv_review_user_head, R.drawable.iv_avatar_default)
        // Opens the pager viewer on the avatar alone, wrapped as a one-element LocalFile list and
        // shown from index 0.
        iv_review_user_head.setOnClickListener {
            val picArray = ArrayList<LocalImageHelper.LocalFile>()
            val file = LocalImageHelper.LocalFile()
            file.originalUri = userList[0]
            file.thumbnailUri = userList[0]
            picArray.add(file)
            val intent = Intent(mContext, PagerView::class.java)
            intent.putExtra("FILE_LIST", picArray)
            intent.putExtra("INDEX", 0)
            mContext.startActivity(intent)
        }
        for (docPic in bean.docPics.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()) {
            fileList.add(docPic)
        }
        sv_review_apply_file.addFiles(fileList)

        tv_review_detail_use_reason.text = bean.reviewFailReason

        // pics alternates picture url and picture name
        val pictures = if (TextUtils.isEmpty(bean.pics)) emptyArray<String>() else bean.pics.split("[,|]".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        // Splitting on comma or pipe turns "u1|n1,u2|n2" into u1,n1,u2,n2. URLs sit at even
        // indices and names at odd ones, and an empty string hides both the tip and the picture
        // scroller.
        if (TextUtils.isEmpty(bean.pics) || pictures.isEmpty()) {
            tv_review_detail_failed_pic_tips.visibility = View.GONE
            scroll_img_pic.visibility = View.GONE
        } else {
            var i = 0
            while (i < pictures.size) {
                picList.add(pictures[i])
                i += 2
            }
            i = 1
            while (i < pictures.size) {
                nameList.add(pictures[i])
                i += 2
            }
            scroll_img_pic.addFiles(picList, nameList)
        }
    }
}
