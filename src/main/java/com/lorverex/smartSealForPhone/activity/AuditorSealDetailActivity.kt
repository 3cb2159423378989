/*
 * Loads one seal application by the "sealApplyId" intent extra from
 * /api/v1/sealCheck/sealCheckDetail/{id}, parses the JSON with Gson, and fills this screen's text
 * views, two image strips and section visibilities from the result. The request is sent from
 * onResume, so the data is fetched again each time the screen comes back to the front, for example
 * after the first-instance or review screen it launches finishes. onCreate registers the click
 * handlers once. onSucceed rebuilds the displayed state on every response. The parsed bean is kept
 * in a field, and the avatar and history click handlers read it when they are clicked, so they
 * always use the latest response.
 */
package com.lorverex.smartSealForPhone.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.lorverex.smartSealForPhone.R
import com.lorverex.smartSealForPhone.bean.AuditorReviewDetailBean
import com.lorverex.smartSealForPhone.bean.DetailBean
import com.lorverex.smartSealForPhone.utils.ImageUtil
import com.lorverex.smartSealForPhone.utils.OkHttpUtil
import com.lorverex.smartSealForPhone.utils.SPUtil
import com.lorverex.smartSealForPhone.utils.ShowToast
import com.lorverex.smartSealForPhone.view.RoundImgView
import com.lorverex.smartSealForPhone.widget.DrawableTextView
import com.example.localalbum.common.LocalImageHelper
import com.example.localalbum.ui.PagerView
import com.example.localalbum.ui.UrlImageScrollView
import com.google.gson.Gson

class AuditorSealDetailActivity : TitleBarActivity() {
    /**
     * Last parsed response; null until the first successful request. The click listeners read it
     * at click time.
     */
    private var auditorReviewDetailBean: AuditorReviewDetailBean? = null
    /**
     * Reused buffer of document picture URLs; it is cleared before each refill so a repeated
     * onResume does not stack duplicates.
     */
    private var files: ArrayList<String> = ArrayList()
    /**
     * Reused buffer of review-failure picture URLs, cleared and refilled on each response like
     * files.
     */
    private var failFiles: ArrayList<String> = ArrayList()
    /**
     * Label derived from the numeric status code in onSucceed. It keeps its previous value when
     * the code matches no case.
     */
    private var statusInfo: String = ""
    /**
     * Label derived from isValid. Like statusInfo, it is only assigned for codes 0 to 2.
     */
    private var dataStatus: String = ""
    /**
     * Label chosen in onSucceed: "非法" when reviewResultType is ILLEGAL, otherwise "补拍".
     */
    private var reviewResultType: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_auditor_seal_detail)

        setTitleBarText("用印详情")

        // Listeners are attached here, before any data arrives; the buttons' visibility is decided
        // later by each response.
        initListener()

        findViewById<TextView>(R.id.tv_auditor_detail_cancel).setOnClickListener{
            finish()
        }
    }

    /**
     * Reads the application id and fetches its detail. The !! means the screen must be started
     * with a "sealApplyId" string extra, or this throws.
     */
    private fun sendRequest() {
        val sealApplyId: String = intent.getStringExtra("sealApplyId")!!
        getEnqueue("/api/v1/sealCheck/sealCheckDetail/$sealApplyId", object :OkHttpUtil.NetCallBack{
            override fun onSucceed(json: String?) {
                // Replaces the previous bean, so listeners registered by an earlier response also
                // see this data.
                auditorReviewDetailBean = Gson().fromJson(json, AuditorReviewDetailBean::class.java)


                // isButtonShow picks which action button appears: "0" shows first instance, "1"
                // shows review, and anything else, including null, hides both.
                if (auditorReviewDetailBean?.isButtonShow.equals("0")){
                    findViewById<TextView>(R.id.tv_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_auditor_review).visibility=View.GONE
                } else if (auditorReviewDetailBean?.isButtonShow.equals("1")){
                    findViewById<TextView>(R.id.tv_auditor_first_instance).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_auditor_review).visibility=View.VISIBLE
                }else{
                    findViewById<TextView>(R.id.tv_auditor_first_instance).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_auditor_review).visibility=View.GONE
                }


                // When a current taster is set and it is not the stored user_id, both buttons are
                // hidden even if isButtonShow enabled one. For example, with curTaster "u2", a
                // logged-in "u1" and isButtonShow "0", no button shows. An empty curTaster leaves
                // the isButtonShow choice in place.
                if (!TextUtils.isEmpty(auditorReviewDetailBean!!.curTaster)){
                    val userId = SPUtil.getString("user_id")
                    if (!TextUtils.equals(userId,
                            auditorReviewDetailBean!!.curTaster
                        )
                    ){
                        findViewById<TextView>(R.id.tv_auditor_first_instance).visibility=View.GONE
                        findViewById<TextView>(R.id.tv_auditor_review).visibility=View.GONE
                    }
                }



                //审核状态
                when(Integer.parseInt(auditorReviewDetailBean?.status)){
                    0->statusInfo="审核中"
                    1->statusInfo="使用中"
                    2->statusInfo="审核失败"
                    3->statusInfo="未审核过期"
                    4->statusInfo="审核成功后过期"
                    5->statusInfo="用章完成"
                    6->statusInfo="复审成功"
                    7->statusInfo="复审失败"
                    8->statusInfo="补拍完成驳回过期"
                    9->statusInfo="驳回"
                    10->statusInfo="驳回过期"
                    else->""
                }

                // 数据状态
                when(Integer.parseInt(auditorReviewDetailBean?.isValid)){
                    0->dataStatus="正常"
                    1->dataStatus="换章失效"
                    2->dataStatus="解除注册失效"
                    else->""
                }

                // A null reviewResultType fails the equals check and falls to "补拍".
                if (auditorReviewDetailBean?.reviewResultType.equals("ILLEGAL")){
                    reviewResultType="非法"
                }else{
                    reviewResultType="补拍"
                }



                findViewById<TextView>(R.id.tv_auditor_seal_detail_name).text = auditorReviewDetailBean?.applicantUserName
                ImageUtil.loadAvatarImage(auditorReviewDetailBean?.applicantUserAvatar,findViewById<RoundImgView>(R.id.riv_auditor_seal_detail_avatar),R.drawable.iv_avatar_default)
                // The avatar click wraps the avatar URL as a single LocalFile, used as both
                // original and thumbnail, and opens the pager at index 0. The URL is read from the
                // bean at click time.
                findViewById<RoundImgView>(R.id.riv_auditor_seal_detail_avatar).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        val list = ArrayList<LocalImageHelper.LocalFile>()
                        val file = LocalImageHelper.LocalFile()
                        file.originalUri = auditorReviewDetailBean?.applicantUserAvatar
                        file.thumbnailUri = auditorReviewDetailBean?.applicantUserAvatar
                        list.add(file)

                        val intent = Intent(mContext, PagerView::class.java)
                        intent.putExtra("FILE_LIST", list)
                        intent.putExtra("INDEX", 0)
                        mContext.startActivity(intent)
                    }

                })
                findViewById<TextView>(R.id.tv_auditor_seal_detail_file_count).text = auditorReviewDetailBean?.docPicsCount.toString()
                // The history click passes the audit record list to HistoryApprovalRecordsActivity
                // only when it is non-null and non-empty; otherwise it shows a toast. The list is
                // cast to ArrayList so it can go into the intent as a parcelable list extra.
                findViewById<DrawableTextView>(R.id.tv_auditor_seal_detail_approval_history).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(view: View?) {
                        val sealApplyAuditRecordList =
                            auditorReviewDetailBean?.sealApplyAuditRecordList

                        if(sealApplyAuditRecordList!=null && !sealApplyAuditRecordList.isEmpty()){
                            startActivity(Intent(mContext, HistoryApprovalRecordsActivity::class.java).putParcelableArrayListExtra("history_stamp_records",sealApplyAuditRecordList as ArrayList<DetailBean.SealApplyAuditRecordListEntity>))
                        }else{
                            ShowToast.shortTime("没有审阅记录");
                        }
                    }
                })



                findViewById<TextView>(R.id.tv_auditor_seal_detail_apply_time).text = auditorReviewDetailBean?.applyDate
                findViewById<TextView>(R.id.tv_auditor_seal_detail_residue_times).text = auditorReviewDetailBean?.remainTimes.toString()
                findViewById<TextView>(R.id.tv_auditor_seal_detail_apply_times).text = auditorReviewDetailBean?.applyTimes.toString()
                findViewById<TextView>(R.id.tv_auditor_seal_start_time).text = auditorReviewDetailBean?.applyStartTimeReal
                findViewById<TextView>(R.id.tv_auditor_seal_end_time).text = auditorReviewDetailBean?.applyEndTimeReal
                // Both the local buffer and the view's own file list are cleared before adding, so
                // a response that arrives after onResume replaces the pictures instead of
                // appending to them.
                files.clear()
                findViewById<UrlImageScrollView>(R.id.isv_auditor_detail_picture).files.clear()
                // The !! on the bean relies on Gson having produced an object; docPicList is
                // iterated as-is.
                for (picUrl in auditorReviewDetailBean!!.docPicList){
                    files.add(picUrl)
                }
                findViewById<UrlImageScrollView>(R.id.isv_auditor_detail_picture).addFiles(files)
                findViewById<TextView>(R.id.tv_auditor_seal_detail_status).text = statusInfo
                findViewById<TextView>(R.id.tv_auditor_seal_detail_data_status).text = dataStatus
                findViewById<TextView>(R.id.tv_auditor_seal_detail_submit).text = auditorReviewDetailBean?.applyOperator

                // COUNT_LIMIT applications show the use-count row and "限次"; every other apply
                // type, including null, is treated as time-limited with "限时".
                if (auditorReviewDetailBean?.applyType.equals("COUNT_LIMIT")){
                    findViewById<LinearLayout>(R.id.lv_count_use_time).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_type).text = "限次"
                }else{
                    findViewById<LinearLayout>(R.id.lv_count_use_time).visibility=View.GONE
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_type).text = "限时"
                }

                // Only the exact string "1" gives "是"; null or any other value gives "否".
                if (auditorReviewDetailBean?.embedEquipOutFlag.equals("1")){
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_need_take).text = "是"
                }else{
                    findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_need_take).text = "否"
                }

                findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_name).text = auditorReviewDetailBean?.sealName
                findViewById<TextView>(R.id.tv_auditor_seal_detail_org).text = auditorReviewDetailBean?.sealOrg
                findViewById<TextView>(R.id.tv_auditor_seal_detail_seal_reason).text = auditorReviewDetailBean?.applyReasonType
                findViewById<TextView>(R.id.tv_auditor_seal_detail_remark).text = auditorReviewDetailBean?.applyReason
                findViewById<TextView>(R.id.tv_auditor_seal_start_time).text = auditorReviewDetailBean?.applyStartTimeReal
                findViewById<TextView>(R.id.tv_auditor_seal_end_time).text = auditorReviewDetailBean?.applyEndTimeReal

                // The elvis operator shows an empty string instead of null when no current taster
                // name is present.
                findViewById<TextView>(R.id.tv_auditor_seal_detail_first_instance_current).text = auditorReviewDetailBean?.curTasterName ?: ""
                findViewById<TextView>(R.id.tv_auditor_seal_detail_first_instance).text = auditorReviewDetailBean?.authOperator
                findViewById<TextView>(R.id.tv_auditor_seal_detail_first_instance_time).text = auditorReviewDetailBean?.authTimeReal
                findViewById<TextView>(R.id.tv_auditor_seal_detail_first_lose_reason).text = auditorReviewDetailBean?.authFailReason


                findViewById<TextView>(R.id.tv_auditor_seal_detail_review_operator).text = auditorReviewDetailBean?.reviewOperator
                findViewById<TextView>(R.id.tv_auditor_seal_detail_review_time).text = auditorReviewDetailBean?.reviewcreatetimeReal
                findViewById<TextView>(R.id.tv_auditor_seal_detail_review_lose_type).text = reviewResultType
                findViewById<TextView>(R.id.tv_auditor_seal_detail_reshoot_count).text = auditorReviewDetailBean?.picCount.toString()
                // The failure pictures are cleared and refilled the same way as the document
                // pictures above.
                failFiles.clear()
                findViewById<UrlImageScrollView>(R.id.sv_auditor_seal_detail_review_lose_pic).files.clear()
                for (picUrl in auditorReviewDetailBean!!.reviewFailPicsPath){
                    failFiles.add(picUrl)
                }
                findViewById<UrlImageScrollView>(R.id.sv_auditor_seal_detail_review_lose_pic).addFiles(failFiles)




                findViewById<TextView>(R.id.tv_auditor_seal_detail_review_lose_reason).text = auditorReviewDetailBean?.reviewFailReason

                // These rows follow the same COUNT_LIMIT test as above: the times row for
                // count-limited applications, the time row otherwise.
                if (auditorReviewDetailBean?.applyType.equals("COUNT_LIMIT")){
                    findViewById<LinearLayout>(R.id.ll_limit_time).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.ll_limit_times).visibility=View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.ll_limit_time).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_limit_times).visibility=View.GONE
                }



                //0审核中1使用中2审核失败3未审核过期4审核成功后过期5用章完成6复审成功7复审失败8补拍完成驳回过期9驳回10驳回过期

                if (auditorReviewDetailBean?.status.equals("0")){
                    // Status 0 hides all four sections.
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.GONE
                } else if (auditorReviewDetailBean?.status.equals("1")){
                    // Status 1 shows only the first-instance section.
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.GONE
                }else if (auditorReviewDetailBean?.status.equals("2") || auditorReviewDetailBean?.status.equals("9") || auditorReviewDetailBean?.status.equals("10")){
                    // Codes 2, 9 and 10 are matched here. They show the first-instance section
                    // together with the first-failure reason.
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.GONE
                }else if (auditorReviewDetailBean?.status.equals("3")){
                    // Status 3 hides all four sections, the same as status 0.
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.GONE
                }else if (auditorReviewDetailBean?.status.equals("4")){
                    // Status 4 shows only the first-instance section, the same as status 1.
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.GONE
                }else if (auditorReviewDetailBean?.status.equals("5")){
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    // For status 5, the record row is shown only for count-limited applications,
                    // and the review section stays hidden.
                    if (auditorReviewDetailBean?.applyType.equals("COUNT_LIMIT")){
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.GONE
                }else if (auditorReviewDetailBean?.status.equals("6")){
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    // Status 6 adds the review section with its success row and hides the re-shoot
                    // row.
                    if (auditorReviewDetailBean?.applyType.equals("COUNT_LIMIT")){
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_success).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility=View.GONE
                }else if (auditorReviewDetailBean?.status.equals("7")){
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    if (auditorReviewDetailBean?.applyType.equals("COUNT_LIMIT")){
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_success).visibility=View.VISIBLE
                    // For status 7 with ILLEGAL, the re-shoot row is shown but its failure-picture
                    // label, strip and re-shoot count are hidden. Any other result type shows the
                    // re-shoot row and leaves those child views as they are.
                    if (auditorReviewDetailBean?.reviewResultType.equals("ILLEGAL")){
                        findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility = View.VISIBLE
                        findViewById<LinearLayout>(R.id.ll_auditor_review_lose_pic).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_auditor_review_lose_pic).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.ll_auditor_review_repic_count).visibility = View.GONE
                        findViewById<UrlImageScrollView>(R.id.sv_auditor_seal_detail_review_lose_pic).visibility = View.GONE
                    }else{
                        findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility = View.VISIBLE
                    }
                }else if (auditorReviewDetailBean?.status.equals("8")){
                    // Status 8 shows the review section with both the success row and the re-shoot
                    // row.
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    if (auditorReviewDetailBean?.applyType.equals("COUNT_LIMIT")){
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_success).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility=View.VISIBLE
                }else if (auditorReviewDetailBean?.status.equals("9") || auditorReviewDetailBean?.status.equals("10")){
                    // For codes 9 and 10, this branch shows the success and re-shoot rows and
                    // hides the failure-picture label and strip.
                    findViewById<LinearLayout>(R.id.ll_auditor_first_instance).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_seal_detail_first_lose).visibility=View.GONE
                    if (auditorReviewDetailBean?.applyType.equals("COUNT_LIMIT")){
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.VISIBLE
                    }else{
                        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).visibility=View.GONE
                    }
                    findViewById<LinearLayout>(R.id.ll_auditor_review_success).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.ll_auditor_review_rePic).visibility=View.VISIBLE
                    findViewById<TextView>(R.id.tv_auditor_review_lose_pic).visibility=View.GONE
                    findViewById<UrlImageScrollView>(R.id.sv_auditor_seal_detail_review_lose_pic).visibility=View.GONE
                }

            }

            override fun onFailed(reason: String?) {
                // On failure, the reason is shown as a toast and the views keep whatever an
                // earlier response put there.
                ShowToast.shortTime(reason)
            }

        })
    }

    /**
     * Each listener reads "sealApplyId" from the intent when it is clicked and forwards it to the
     * screen it opens.
     */
    private fun initListener() {
        // The first-instance button opens AuditorFirstInstanceActivity. When it returns, onResume
        // fetches the detail again.
        findViewById<TextView>(R.id.tv_auditor_first_instance)?.setOnClickListener {
            startActivity(
                Intent(mContext, AuditorFirstInstanceActivity::class.java).putExtra(
                    "sealApplyId",
                    intent.getStringExtra("sealApplyId")
                )
            )
        }
        // The review button and the record row both open AuditorReviewActivity. They differ only
        // in the isButton extra: true here, false below.
        findViewById<TextView>(R.id.tv_auditor_review)?.setOnClickListener {
            startActivity(
                Intent(mContext, AuditorReviewActivity::class.java)
                    .putExtra("isButton",true).putExtra(
                        "sealApplyId",
                        intent.getStringExtra("sealApplyId")
                    )
            )
        }
        // sendRequest shows this row for completed or reviewed COUNT_LIMIT applications.
        findViewById<LinearLayout>(R.id.rl_auditor_seal_record).setOnClickListener{
            startActivity(
                Intent(mContext, AuditorReviewActivity::class.java)
                    .putExtra("isButton",false).putExtra(
                        "sealApplyId",
                        intent.getStringExtra("sealApplyId")
                    )
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Fetching here instead of in onCreate refreshes the detail every time the screen returns
        // to the front, including after the screens launched above.
        sendRequest()
    }
}
