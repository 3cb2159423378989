/*
 * Builds the form for a new or resubmitted seal-use application and posts it to the server.
 * Launch: onCreate reads login data from SPUtil, sets the user-role flags, builds the form in
 * initView, then dealWithRejected refills the form if the intent carries a sealApplyId. Seal,
 * reason and approver are picked in child activities whose results come back through
 * onActivityResult, and document photos live in imageScrollView. Submit: onClick runs
 * checkApplyReasonable before sendRequestToApplyStamp. On success, handleImg saves image paths to
 * the local database and starts UploadImageService based on the network type.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.lorverex.smartSealForPhone.bean.ApplyRejectedBean;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.bean.SealApplyIdBean;
import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.db.ImageBean;
import com.lorverex.smartSealForPhone.service.UploadImageService;
import com.lorverex.smartSealForPhone.utils.BitmapUtils;
import com.lorverex.smartSealForPhone.utils.FilePathUtils;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.PhoneNumCheck;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowDialog;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.lorverex.smartSealForPhone.utils.TextLengthWatch;
import com.lorverex.smartSealForPhone.widget.ShSwitchView;
import com.example.localalbum.common.LocalImageHelper;
import com.example.localalbum.ui.ImageScrollView;
import com.example.localalbum.ui.LocalAlbum;
import com.google.gson.Gson;
import com.jzxiang.pickerview.TimePickerDialog;
import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 申请/再次申请 用印
 *
 */
public class ApplySealActivity extends TitleBarActivity implements View.OnClickListener {

    /**
     * Count mode: the user enters how many stampings are allowed on one chosen day.
     * checkApplyReasonable enforces the upper bound of 50.
     */
    private final int APPLY_MODE_COUNT = 1000;// 大于0 小于等于50
    /**
     * Time mode: the user picks a start and end date-time instead of a count. The two mode
     * constants only need to differ from each other.
     */
    private final int APPLY_MODE_TIME = 2000;
    /**
     * Current mode. The two mode buttons set it, and sendRequestToApplyStamp reads it to choose
     * between "COUNT_LIMIT" and "TIME_LIMIT".
     */
    private int applyMode = APPLY_MODE_COUNT;

    private TextView tvStampTime;
    private TextView tvStampTimeStartTime;
    private TextView tvStampTimeEndTime;
    private LinearLayout llAddUserPic;
    private ImageView ivAddUserPic;
    private TextView tvChooseType;
    private TextView tvReason;
    private TextView tvApproval;

    private EditText etName;
    private EditText etPhone;
    private EditText etStampNum;
    private EditText etReason;

    /**
     * The request codes below must all differ from each other and from the literal 2 used for the
     * album picker, because onActivityResult dispatches on them alone.
     */
    private final int CAMERA_USER = 1001;// 拍摄照片
    private final int GALLERY_USER = 3001;// 从相册选取照片
    /**
     * Holds the applicant photo path. It has at most one entry, because each camera or gallery
     * result clears it before adding; after a successful submit the entry is stored with picture
     * type "0".
     */
    private List<String> userPathList = new ArrayList<>();

    private final int APPLY_SEAL_TYPE = 4001;// 选择印章
    /**
     * Empty until a seal is chosen in ApplySealTypeActivity or reloaded by setData. The approval
     * click and checkApplyReasonable treat empty as "no seal chosen" for common users.
     */
    private String applySealTypeId = "";
    private LinearLayout llChooseType;
    private LinearLayout llChooseTypeNeed;
    private ShSwitchView shSwitchView;

    private final int APPLY_SEAL_REASON = 2001;// 选择理由
    /**
     * Stays null until a reason is picked or reloaded, and checkApplyReasonable rejects submission
     * while it is empty.
     */
    private String applySealReasonId;
    private final int APPLY_SEAL_APPROVAL = 5001;// 选择审核者
    /**
     * Sent as "curTaster". It is only set when an approver is picked, so it may stay null.
     */
    private String applySealApprovalId;
    private TextView tvSubmit;

    private ImageScrollView imageScrollView;
    private LinearLayout llApplySealRootLayout;
    private TextView tvApplySealSealModeLimitCount;
    private TextView tvApplySealSealModeLimitTime;
    private TextView tvPicNum;

    /**
     * True when the stored user_type is EQUIP_COMMON_USER. Such users get name and phone from
     * their profile, must choose a seal, and go through a different validation path.
     */
    private boolean isCommonUser = false;
    /**
     * True when the logged-in equipment type is "0". It decides whether the carry-out switch row
     * starts visible.
     */
    private boolean isMachineUser = false;
    private LinearLayout llApproval;
    private LinearLayout llPhone;
    private LinearLayout llName;
    private LinearLayout llReason;
    private TextView tvApprovalTips;
    private TextView lengthLimit;
    /**
     * Time of the last submission actually sent, in milliseconds. The submit handler compares
     * against it to drop repeated taps.
     */
    private Long lastSubmitTime = 0L;
    /**
     * Id of the application being resubmitted, taken from the intent. It is sent as "sealApplyId"
     * with every submission.
     */
    private String sealApplyId = "";

    /**
     * Reads the saved login JSON and user type before initView, because initView uses both role
     * flags to choose which rows are shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_seal);
        setTitleBarText("用印申请");

        String loginInfo = SPUtil.getString("login_json");
        LoginBean loginBean = new Gson().fromJson(loginInfo, LoginBean.class);

        isCommonUser = TextUtils.equals("EQUIP_COMMON_USER", SPUtil.getString("user_type"));
        // Reads the equipment type through getEquipRegisterInfo(), so a login record without that
        // part would stop here. sendRequestToApplyStamp reads the same value again at submit time.
        isMachineUser = TextUtils.equals("0", loginBean.getEquipRegisterInfo().getEquipType());

        initView();
        // Sets a total limit of 100 on the shared album helper; the image scroll view tells it how
        // many pictures are already held before each album launch.
        LocalImageHelper.getInstance().setTotalSize(100);// 最大照片总数为100

        // Runs after initView, because setData writes into views and clicks mode buttons that
        // initView has already wired.
        dealWithRejected();
    }

    /**
     * Finds every view and attaches listeners and input limits. It also fills the recent-applicant
     * spinner from the database and decides which rows this user role sees. The count-mode button
     * is clicked once here so the form always starts in count mode with the matching rows shown.
     */
    private void initView() {
        llApplySealRootLayout = findViewById(R.id.ll_apply_seal_root_layout);

        tvApplySealSealModeLimitCount = findViewById(R.id.tv_apply_seal_seal_mode_limit_count);
        tvApplySealSealModeLimitTime = findViewById(R.id.tv_apply_seal_seal_mode_limit_time);
        // Count-mode button. It highlights itself, sets applyMode, shows root children 4 and 5,
        // and hides 6 and 7. The time-mode handler does the reverse, so exactly one pair of rows
        // is visible at a time.
        tvApplySealSealModeLimitCount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvApplySealSealModeLimitCount.setSelected(true);
                tvApplySealSealModeLimitTime.setSelected(false);
                tvApplySealSealModeLimitCount.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                tvApplySealSealModeLimitTime.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
                applyMode = APPLY_MODE_COUNT;
                llApplySealRootLayout.getChildAt(4).setVisibility(View.VISIBLE);
                llApplySealRootLayout.getChildAt(5).setVisibility(View.VISIBLE);
                llApplySealRootLayout.getChildAt(6).setVisibility(View.GONE);
                llApplySealRootLayout.getChildAt(7).setVisibility(View.GONE);
            }
        });
        tvApplySealSealModeLimitTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvApplySealSealModeLimitCount.setSelected(false);
                tvApplySealSealModeLimitTime.setSelected(true);
                tvApplySealSealModeLimitCount.setTextColor(ContextCompat.getColor(mContext, R.color.blue1));
                tvApplySealSealModeLimitTime.setTextColor(ContextCompat.getColor(mContext, R.color.white));
                applyMode = APPLY_MODE_TIME;
                llApplySealRootLayout.getChildAt(6).setVisibility(View.VISIBLE);
                llApplySealRootLayout.getChildAt(7).setVisibility(View.VISIBLE);
                llApplySealRootLayout.getChildAt(4).setVisibility(View.GONE);
                llApplySealRootLayout.getChildAt(5).setVisibility(View.GONE);
            }
        });
        // Simulated click so the highlight, applyMode and row visibility all start in the
        // count-mode state rather than the layout defaults.
        tvApplySealSealModeLimitCount.performClick();

        llName = findViewById(R.id.ll_apply_seal_name);
        etName = findViewById(R.id.et_apply_seal_name);
        llPhone = findViewById(R.id.ll_apply_seal_phone);
        etPhone = findViewById(R.id.et_apply_seal_phone);
        etStampNum = findViewById(R.id.et_apply_seal_stamp_num);
        tvStampTime = findViewById(R.id.tv_apply_seal_stamp_time);
        tvStampTimeStartTime = findViewById(R.id.tv_apply_seal_stamp_start_time);
        tvStampTimeEndTime = findViewById(R.id.tv_apply_seal_stamp_end_time);
        tvPicNum = findViewById(R.id.tv_apply_seal_pic_num);
        lengthLimit = findViewById(R.id.tv_apply_number_limit);

        // Any change to the name clears the phone field. Callers that fill both fields must set
        // the name first and the phone second, or the phone they just set would be wiped.
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                etPhone.setText("");
            }
        });

        // The applicant-photo row is shown only to users who are not common users; common users
        // submit without picking a photo here.
        llAddUserPic = findViewById(R.id.ll_apply_seal_user_photo);
        ivAddUserPic = findViewById(R.id.iv_apply_seal_add_user_pic);
        // 最近使用的申请人列表
        final Spinner spinner = findViewById(R.id.sp_apply_seal_users);
        // Up to five recent applicants from the local database. Each entry is a name and a phone
        // separated by one space; submission adds to or updates this list.
        final List<String> list = DbControl.getInstance().selectFiveUsers();

        String values[] = list.toArray(new String[list.size()]);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, values);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Picking an entry splits it on the space, so "Li 13800000000" fills the name with "Li"
        // and the phone with "13800000000". The name is set before the phone because the name
        // watcher clears the phone.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String[] nameAndPhone = list.get(position).split(" ");
                etName.setText(nameAndPhone[0]);
                etPhone.setText(nameAndPhone[1]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Non-common users type the applicant name and phone and may add a photo. Common users get
        // the name and phone from stored profile values, with those rows left as the layout
        // defines them.
        if (!isCommonUser) {
            llName.setVisibility(View.VISIBLE);
            llPhone.setVisibility(View.VISIBLE);
            llAddUserPic.setVisibility(View.VISIBLE);
        } else {
            etName.setText(SPUtil.getString("real_name"));
            etPhone.setText(SPUtil.getString("PHONE"));
        }


        llChooseType = findViewById(R.id.ll_apply_seal_choose_seal_type);
        tvChooseType = findViewById(R.id.tv_apply_seal_choose_seal_type);
        llChooseTypeNeed = findViewById(R.id.ll_apply_seal_choose_seal_type_need);
        shSwitchView = findViewById(R.id.sw_apply_seal_choose_seal_type_need);
        // The carry-out switch starts on, so submissions that read it send "1" unless the user
        // turns it off.
        shSwitchView.setOn(true);
        // Only common users pick a seal. The carry-out row starts visible only for machine users,
        // and a seal pick can change its visibility later.
        llChooseType.setVisibility(isCommonUser ? View.VISIBLE : View.GONE);
        llChooseTypeNeed.setVisibility(isMachineUser ? View.VISIBLE : View.GONE);

        llReason = findViewById(R.id.ll_apply_seal_reason);
        tvReason = findViewById(R.id.tv_apply_seal_reason);
        tvApprovalTips = findViewById(R.id.tv_apply_seal_approval_tips);
        llApproval = findViewById(R.id.ll_apply_seal_approval);
        tvApproval = findViewById(R.id.tv_apply_seal_approval);
        if (TextUtils.equals("publicCloud", "privateCloud")) {
            tvApprovalTips.setVisibility(View.VISIBLE);
            llApproval.setVisibility(View.VISIBLE);
        }
        etReason = findViewById(R.id.et_apply_seal_reason);
        tvSubmit = findViewById(R.id.tv_apply_seal_submit);

        tvStampTime.setOnClickListener(this);
        tvStampTimeStartTime.setOnClickListener(this);
        tvStampTimeEndTime.setOnClickListener(this);
        ivAddUserPic.setOnClickListener(this);
        llChooseType.setOnClickListener(this);
        llReason.setOnClickListener(this);
        llApproval.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);

        imageScrollView = findViewById(R.id.isv_picture);

        // 设置用印事由录入点字数监听
        etReason.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
        etReason.addTextChangedListener(new TextLengthWatch(100));

        etReason.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Formats the character count into the counter text and turns it red exactly at
                // 100, the same cap the input filter enforces, so red means no more text can be
                // typed.
                lengthLimit.setText(String.format(getString(R.string.number_limit_100), s.toString().length()));
                if (s.toString().length() == 100) {
                    lengthLimit.setTextColor(Color.RED);
                } else {
                    lengthLimit.setTextColor(Color.BLACK);
                }
            }
        });

        // Deleting a picture asks for confirmation first. Pictures without an applyDocPicId exist
        // only on this device and are removed at once. Pictures loaded from a rejected application
        // carry an id, so they are removed only after the server confirms the deletion.
        imageScrollView.setOnDeleteListener(new ImageScrollView.OnDeleteListener() {
            @Override
            public void onDelete(final int pos) {
                new AlertDialog.Builder(mContext)
                        .setTitle("删除图片")
                        .setMessage("删除这张图片以重新添加")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // 如果没有applyDocPicId不需要与服务器同步
                                if (TextUtils.isEmpty(imageScrollView.getFiles().get(pos).getApplyDocPicId())) {
                                    imageScrollView.getFiles().remove(pos);
                                    imageScrollView.getAdapter().notifyDataSetChanged();
                                    tvPicNum.setText("文件拍照（已拍" + imageScrollView.getFiles().size() + "张，最多100张文件图片）");
                                    // Tells the album helper the new picture count after removal,
                                    // which keeps the 100-picture total consistent for the next
                                    // album launch.
                                    LocalImageHelper.getInstance().setCurrentSize(imageScrollView.getFiles().size());
                                } else {
                                    sendRequestToDeleteFile(imageScrollView.getFiles().get(pos).getApplyDocPicId(), pos);
                                }
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }

        });
        // Clears focus from every text field before opening the album picker. It empties the
        // helper's previous selection and passes the current picture count, so the picker knows
        // how many pictures are already held.
        imageScrollView.setOnAddListener(new ImageScrollView.OnAddListener() {
            @Override
            public void onClick() {
                etName.clearFocus();
                etPhone.clearFocus();
                etStampNum.clearFocus();
                etReason.clearFocus();
                LocalImageHelper.getInstance().getCheckedItems().clear();//清空已选中的图片
                LocalImageHelper.getInstance().setCurrentSize(imageScrollView.getFiles().size());
                // Request code 2 is handled in onActivityResult whatever the result code, because
                // the helper's own result flag decides whether the selection is used.
                startActivityForResult(new Intent(mContext, LocalAlbum.class), 2);
            }
        });

    }

    /**
     * Sends a delete request for one server-side document picture. Only on success does it remove
     * the entry at pos from the scroll view and update the count; on failure the picture stays and
     * the error is shown as a toast.
     */
    private void sendRequestToDeleteFile(String applyDocPicId, final int pos) {
        mProcessDialog.setTitle("正在同步服务器").showNormal();

        Map<String, String> map = new HashMap<>();
        map.put("applyDocPicId", applyDocPicId);

        // The id is sent both in the URL path and in the request map.
        deleteJsonEnqueue(String.format(Locale.CHINA,"/api/v1/sealApply/deletePic/%s",applyDocPicId), map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                // Removes by the index captured when the dialog opened, so the list must not
                // change between the tap and the server reply for the right picture to be removed.
                imageScrollView.getFiles().remove(pos);
                imageScrollView.getAdapter().notifyDataSetChanged();
                tvPicNum.setText("文件拍照（已拍" + imageScrollView.getFiles().size() + "张，最多100张文件图片）");
                LocalImageHelper.getInstance().setCurrentSize(imageScrollView.getFiles().size());
            }

            @Override
            public void onFailed(String errInfo) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(errInfo);
            }
        });
    }

    /**
     * Resubmission path. With no sealApplyId in the intent this returns at once and the form stays
     * blank for a new application. Otherwise it fetches the rejected application's details, and
     * setData copies them into the form.
     */
    private void dealWithRejected() {
        sealApplyId = getIntent().getStringExtra("sealApplyId");
        if (TextUtils.isEmpty(sealApplyId)) return;
        // Uses the cancelable progress dialog, unlike the delete and submit calls, so the user can
        // back out while details load.
        mProcessDialog.setTitle("正在获取申请信息").showWithCancel();
        getEnqueue(String.format(Locale.CHINA,"/api/v1/sealApply/rejectDetail/%s",sealApplyId), new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                ApplyRejectedBean applyRejectedBean = new Gson().fromJson(result, ApplyRejectedBean.class);
                setData(applyRejectedBean);
            }

            @Override
            public void onFailed(String errInfo) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(errInfo);
            }
        });
    }

    /**
     * Refills the form from a rejected application. The mode button is clicked first so applyMode
     * and row visibility match the stored type before the mode-specific fields are filled.
     */
    private void setData(ApplyRejectedBean applyRejectedBean) {

        // Any applyType other than "COUNT_LIMIT" is treated as time mode.
        if (TextUtils.equals(applyRejectedBean.getApplyType(), "COUNT_LIMIT")) {

            tvApplySealSealModeLimitCount.performClick();
            etStampNum.setText(applyRejectedBean.getApplyTimes());
            tvStampTime.setText(applyRejectedBean.getApplyDate());

        } else {

            tvApplySealSealModeLimitTime.performClick();
            tvStampTimeStartTime.setText(applyRejectedBean.getApplyStartTime());
            tvStampTimeEndTime.setText(applyRejectedBean.getApplyEndTime());

        }

        // Name before phone, because changing the name clears the phone field.
        etName.setText(applyRejectedBean.getApplicantUserName());
        etPhone.setText(applyRejectedBean.getPhone());

        tvChooseType.setText(applyRejectedBean.getSealName());
        // Restores both the visible seal name and the seal id that validation and the approver
        // picker read.
        applySealTypeId = applyRejectedBean.getSealRegId();

        // The switch is on only when the stored flag is exactly "1"; any other value, including
        // null, turns it off.
        shSwitchView.setOn(TextUtils.equals("1", applyRejectedBean.getEmbedEquipOutFlag()));

        tvReason.setText(applyRejectedBean.getApplyReasonTypeName());
        applySealReasonId = applyRejectedBean.getApplyReasonTypeId();

        // Loads the stored applicant avatar into the photo view only. userPathList stays empty, so
        // resubmitting without a new photo stores no applicant photo path.
        Glide.with(mContext).asBitmap().load(applyRejectedBean.getApplicantUserAvatar()).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                ivAddUserPic.setImageBitmap(resource);
            }
        });

        // Turns each server picture into a local entry that carries its applyDocPicId, which is
        // what makes later deletes go through sendRequestToDeleteFile. The server path is used as
        // both the original and the thumbnail.
        List<LocalImageHelper.LocalFile> realFileList = new ArrayList<>();
        LocalImageHelper.LocalFile realFile;
        for (ApplyRejectedBean.ApplyDocPicListEntity applyDocPicBean : applyRejectedBean.getApplyDocPicList()) {
            realFile = new LocalImageHelper.LocalFile();
            realFile.setApplyDocPicId(applyDocPicBean.getApplyDocPicId());
            realFile.setOriginalUri(applyDocPicBean.getPath());
            realFile.setThumbnailUri(applyDocPicBean.getPath());
            realFileList.add(realFile);
        }

        imageScrollView.addFiles(realFileList);
        tvPicNum.setText("文件拍照（已拍" + imageScrollView.getFiles().size() + "/100张）");

        etReason.setText(applyRejectedBean.getApplyReason());
    }

    /**
     * Releases the shared album helper so its selection and counts do not carry over to the next
     * screen that uses it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.d("destroy");
        LocalImageHelper.getInstance().release();
    }

    /**
     * Routes clicks from the views registered in initView. Seal, reason and approver open child
     * screens, whose results come back through onActivityResult under the matching request code.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_apply_seal_stamp_time:
                showDataPickerDialog();
                break;
            case R.id.tv_apply_seal_stamp_start_time:
                showDataPickerDialogStartTime();
                break;
            case R.id.tv_apply_seal_stamp_end_time:
                showDataPickerDialogEndTime();
                break;
            case R.id.iv_apply_seal_add_user_pic:
                showPicSelectDialog();
                break;

            case R.id.ll_apply_seal_choose_seal_type:
                startActivityForResult(new Intent(mContext, ApplySealTypeActivity.class), APPLY_SEAL_TYPE);
                break;

            case R.id.ll_apply_seal_reason:
                startActivityForResult(new Intent(mContext, ApplySealReasonActivity.class), APPLY_SEAL_REASON);
                break;
            case R.id.ll_apply_seal_approval:
                // Common users must choose a seal before an approver, because the approver screen
                // receives the seal id as an extra. For other users the id may be empty.
                if (isCommonUser && TextUtils.isEmpty(applySealTypeId)) {
                    ShowToast.shortTime("请先选择所用印章");
                    return;
                }
                startActivityForResult(new Intent(mContext, ApplySealApprovalActivity.class).putExtra("which_apply_seal_type_id", applySealTypeId), APPLY_SEAL_APPROVAL);
                break;

            case R.id.tv_apply_seal_submit:
                // Taps less than 500 ms apart are ignored. lastSubmitTime is updated only when
                // validation passes and a request is sent, so a failed check does not block the
                // next tap.
                if (System.currentTimeMillis() - lastSubmitTime > 500 && checkApplyReasonable()) {
                    sendRequestToApplyStamp();// 向服务器申请用印
                    lastSubmitTime = System.currentTimeMillis();
                }
                break;
        }
    }

    /**
     * Date-only picker for count mode. Dates before now cannot be picked, and the result is
     * written to the stamp-time text as yyyy-MM-dd.
     */
    private void showDataPickerDialog() {
        new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        String text = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millseconds));
                        tvStampTime.setText(text);
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.YEAR_MONTH_DAY)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setWheelItemTextSize(18)
                .build()
                .show(getSupportFragmentManager(), "year_month_day");
    }

    /**
     * Start date-time picker for time mode, formatted as yyyy-MM-dd HH:mm. Like the end picker, it
     * starts at and cannot go below the current time.
     */
    private void showDataPickerDialogStartTime() {
        new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millseconds));
                        tvStampTimeStartTime.setText(text);
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择开始时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setWheelItemTextSize(18)
                .build()
                .show(getSupportFragmentManager(), "year_month_day_hour_minute");
    }

    /**
     * End date-time picker for time mode. It uses the same format and minimum as the start picker
     * and writes to the end-time text.
     */
    private void showDataPickerDialogEndTime() {
        new TimePickerDialog.Builder()
                .setCallBack(new OnDateSetListener() {
                    @Override
                    public void onDateSet(TimePickerDialog timePickerView, long millseconds) {
                        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millseconds));
                        tvStampTimeEndTime.setText(text);
                    }
                })
                .setCancelStringId("取消")
                .setSureStringId("确定")
                .setTitleStringId("请选择结束时间")
                .setYearText("年")
                .setMonthText("月")
                .setDayText("日")
                .setHourText("时")
                .setMinuteText("分")
                .setCyclic(false)
                .setMinMillseconds(System.currentTimeMillis())
                .setCurrentMillseconds(System.currentTimeMillis())
                .setThemeColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setType(Type.ALL)
                .setWheelItemTextNormalColor(ContextCompat.getColor(mContext, R.color.grey1))
                .setWheelItemTextSelectorColor(ContextCompat.getColor(mContext, R.color.blue1))
                .setWheelItemTextSize(18)
                .build()
                .show(getSupportFragmentManager(), "year_month_day_hour_minute");
    }

    /**
     * Dialog for choosing the applicant photo source. Gallery picks return a content Uri, while
     * camera shots are written to a file created here, and onActivityResult handles both under
     * their own request codes.
     */
    private void showPicSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = View.inflate(mContext, R.layout.dialog_choose_image, null);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        TextView tvGallery = view.findViewById(R.id.tv_gallery);
        TextView tvCamera = view.findViewById(R.id.tv_camera);
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, GALLERY_USER);
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File file = FilePathUtils.getImageFile();
                // The path is kept in imagePath before launching the camera, because the camera
                // writes to the EXTRA_OUTPUT location and onActivityResult reads the photo back
                // from this field.
                imagePath = file.getAbsolutePath();
                LogUtil.d("ApplySeal Camera Pic Path: " + imagePath);
                //如果在Android7.0以上,使用FileProvider获取Uri
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri fileUri = FileProvider.getUriForFile(mContext, "com.wintec.smartSealForPhone.public.fileProvider", file);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                } else {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                }
                startActivityForResult(intent, CAMERA_USER);
            }
        });
        dialog.show();
    }

    private String imagePath;// 拍照文件的路径

    /**
     * Checks the form in a fixed order, shows one toast for the first problem and returns false.
     * Submission proceeds only when all checks pass.
     */
    private boolean checkApplyReasonable() {

        // Common users cannot edit their profile values here, so missing values point them to the
        // personal center. Other users get field-specific messages and a phone format check.
        if (isCommonUser) {
            if (TextUtils.isEmpty(etName.getText().toString())
                    || TextUtils.isEmpty(etPhone.getText().toString())) {
                ShowToast.shortTime("基本信息不全\n请去个人中心完善信息");
                return false;
            }
        } else {
            if (TextUtils.isEmpty(etName.getText().toString())) {
                ShowToast.shortTime("请填入申请人姓名");
                return false;
            } else if (TextUtils.isEmpty(etPhone.getText().toString())) {
                ShowToast.shortTime("请填入手机号");
                return false;
            } else if (!PhoneNumCheck.isMobileNo(etPhone.getText().toString())) {
                ShowToast.shortTime("请输入正确的手机号");
                return false;
            }
        }

        // Count mode needs a non-empty count. Only all-digit text is then parsed and compared with
        // 50, so "50" passes and "60" is rejected.
        if (applyMode == APPLY_MODE_COUNT && TextUtils.isEmpty(etStampNum.getText().toString())) {
            ShowToast.shortTime("请填入用印次数");
            return false;
        }

        if (applyMode == APPLY_MODE_COUNT && TextUtils.isDigitsOnly(etStampNum.getText().toString())) {
            if (Integer.parseInt(etStampNum.getText().toString()) > 50) {
                ShowToast.shortTime("用印次数不能大于50");
                return false;
            }
        }

        // The date still showing the placeholder "点击选择时间" means no date was picked. Time mode
        // applies the same test to the start and end fields.
        if (applyMode == APPLY_MODE_COUNT && TextUtils.equals(tvStampTime.getText(), "点击选择时间")) {
            ShowToast.shortTime("请选择用印时间");
            return false;
        }

        if (applyMode == APPLY_MODE_TIME && TextUtils.equals(tvStampTimeStartTime.getText(), "点击选择时间")) {
            ShowToast.shortTime("请选择用印起始时间");
            return false;
        }

        if (applyMode == APPLY_MODE_TIME && TextUtils.equals(tvStampTimeEndTime.getText(), "点击选择时间")) {
            ShowToast.shortTime("请选择用印结束时间");
            return false;
        }

        // Only common users must have a seal chosen, matching the seal row being visible only to
        // them.
        if (isCommonUser && TextUtils.isEmpty(applySealTypeId)) {
            ShowToast.shortTime("请选择用印类型！");
            return false;
        }

        // At least one document picture is required, whether picked from the album or loaded from
        // a rejected application.
        if (imageScrollView.getFiles().isEmpty()) {
            ShowToast.shortTime("请选择文件图片！");
            return false;
        }


        if (TextUtils.isEmpty(applySealReasonId)) {
            ShowToast.shortTime("请选择用印理由！");
            return false;
        }

        return true;
    }


    /**
     * Handles results from the camera, gallery, seal, reason and approver screens, and the album
     * picker.
     */
    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, except for album request 2, which is checked
        // through the helper's own result flag instead.
        if (resultCode == RESULT_OK || requestCode == 2) {
            switch (requestCode) {
                case CAMERA_USER:
                    // Replaces any earlier applicant photo with the new camera file and shows a
                    // scaled preview.
                    userPathList.clear();
                    userPathList.add(imagePath);
                    Bitmap bitmapCamera = BitmapUtils.getScaleBitmap(this, imagePath);
                    ivAddUserPic.setImageBitmap(bitmapCamera);
                    break;
                case GALLERY_USER:
                    // The picked content Uri is turned into a file path through the DATA column. A
                    // null cursor, no row or no DATA column ends handling without changing the
                    // current avatar.
                    Uri uri = data.getData();
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    int column = cursor.getColumnIndex(proj[0]);
                    String loadImagePath = cursor.moveToFirst() && column >= 0 ? cursor.getString(column) : null;
                    cursor.close();
                    if (loadImagePath == null) {
                        return;
                    }
                    userPathList.clear();
                    userPathList.add(loadImagePath);
                    Bitmap bitmapGallery = BitmapUtils.getScaleBitmap(this, loadImagePath);
                    ivAddUserPic.setImageBitmap(bitmapGallery);
                    break;
                // Stores the chosen seal id and name. The carry-out row is shown only when the
                // seal screen reports "0" for the need extra, which replaces the visibility set
                // for machine users in initView.
                case APPLY_SEAL_TYPE:
                    if (data != null) {
                        applySealTypeId = data.getStringExtra("which_apply_seal_type_id");
                        String sealTypeName = data.getStringExtra("which_apply_seal_type_name");
                        tvChooseType.setText(sealTypeName);
                        String isSealTypeNeedOutside = data.getStringExtra("which_apply_seal_type_need");
                        llChooseTypeNeed.setVisibility(TextUtils.equals("0", isSealTypeNeedOutside) ? View.VISIBLE : View.GONE);

                        LogUtil.d("选择用印 " + applySealTypeId + " " + sealTypeName + " " + isSealTypeNeedOutside);
                    }
                    break;

                case APPLY_SEAL_REASON:
                    if (data != null) {
                        applySealReasonId = data.getStringExtra("which_apply_seal_reason_id");
                        String applySealReason = data.getStringExtra("which_apply_seal_reason_name");
                        tvReason.setText(applySealReason);
                        LogUtil.d("选择理由 " + applySealReasonId + " " + applySealReason);
                    }
                    break;
                case APPLY_SEAL_APPROVAL:
                    if (data != null) {
                        applySealApprovalId = data.getStringExtra("which_apply_seal_approval_id");
                        String applySealApproval = data.getStringExtra("which_apply_seal_approval_name");
                        tvApproval.setText(applySealApproval);
                        LogUtil.d("选择审核人 " + applySealApprovalId + " " + applySealApproval);
                    }
                    break;
                case 2:
                    //  处理选中的图片
                    if (LocalImageHelper.getInstance().isResultOk()) {
                        // The flag is reset first so a later empty return from the album does not
                        // add the same selection again. The selected items are appended to the
                        // pictures already shown.
                        LocalImageHelper.getInstance().setResultOk(false);
                        List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();
                        imageScrollView.addFiles(files);
                        tvPicNum.setText("文件拍照（已拍" + imageScrollView.getFiles().size() + "/100张）");
                    }
                    break;
            }
        }
    }

    /**
     * Builds the application from the form and posts it. Both count fields and time fields are
     * always sent, and applyType tells the server which set applies. On success the applicant
     * photo and document pictures are queued in the local database for upload, and the
     * recent-applicant list is updated.
     */
    private void sendRequestToApplyStamp() {

        Map<String, String> map = new HashMap<>();
        map.put("sealApplyId", sealApplyId);
        map.put("applyType", applyMode == APPLY_MODE_COUNT ? "COUNT_LIMIT" : "TIME_LIMIT");
        map.put("applicantUserName", etName.getText().toString());
        map.put("phone", etPhone.getText().toString());
        map.put("applyTimes", etStampNum.getText().toString());
        map.put("applyDate", tvStampTime.getText().toString());
        map.put("applyStartTimeReal", tvStampTimeStartTime.getText().toString());
        map.put("applyEndTimeReal", tvStampTimeEndTime.getText().toString());
        map.put("sealRegId", applySealTypeId);

        // Carry-out flag. Equipment type "0" follows the switch, and type "1" always sends "1".
        // For other types, common users follow the switch only while its row is shown, and
        // everyone else keeps the default "1".
        String embedEquipOutFlag = "1";
        String loginInfo = SPUtil.getString("login_json");
        LoginBean loginBean = new Gson().fromJson(loginInfo, LoginBean.class);
        switch (loginBean.getEquipRegisterInfo().getEquipType()) {
            case "0":
                embedEquipOutFlag = shSwitchView.isOn() ? "1" : "0";
                break;
            case "1":
                embedEquipOutFlag = "1";
                break;
            default:
                if (isCommonUser) {
                    // isShown is false when the row or any parent is hidden, so a seal that does
                    // not report "0" for the need extra sends "1" here.
                    if (!llChooseTypeNeed.isShown()) {// 不需要必带携带
                        embedEquipOutFlag = "1";
                    } else {
                        embedEquipOutFlag = shSwitchView.isOn() ? "1" : "0";
                    }
                }
                break;
        }

        map.put("embedEquipOutFlag", embedEquipOutFlag);

        map.put("applyReasonTypeId", applySealReasonId);
        map.put("applyReason", etReason.getText().toString());
        // The approver id is sent as curTaster and may be null when no approver was picked.
        map.put("curTaster", applySealApprovalId);

        // 文件图片
        map.put("docPicsCount", String.valueOf(imageScrollView.getFiles().size()));

        mProcessDialog.setTitle("正在提交用印申请").showNormal();

        postJsonEnqueue("/api/v1/seal/apply", map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String result) {
                mProcessDialog.dismiss();
                // The server reply supplies the new application id, and the local picture rows are
                // filed under that id and the logged-in user's id.
                SealApplyIdBean sealApplyIdBean = new Gson().fromJson(result, SealApplyIdBean.class);
                LoginBean loginBean = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
                List<LocalImageHelper.LocalFile> fileList = imageScrollView.getFiles();
                // The applicant photo is stored with picture type "0" and the document pictures
                // with type "1", both under the same application and user.
                if (userPathList.size() != 0) {
                    DbControl.getInstance().insertData("0", sealApplyIdBean.getSealApplyId(), loginBean.getUserLogin().getId(), "0", userPathList.get(0));
                }
                handleImg("1", sealApplyIdBean.getSealApplyId(), loginBean.getUserLogin().getId(), "0", fileList);

                // Adds the applicant to the recent-user table by phone number, or refreshes the
                // existing row. This still runs after handleImg calls finish(), because finish
                // only schedules the close.
                if (!DbControl.getInstance().hasUserByTele(etPhone.getText().toString())) {
                    DbControl.getInstance().insertUserData(etName.getText().toString(), etPhone.getText().toString());
                } else {//如果已经存在
                    DbControl.getInstance().updateId(etPhone.getText().toString());//对Id进行更新
                }


            }

            @Override
            public void onFailed(String errInfo) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(errInfo);
            }
        });
    }

    /**
     * 将图片路径添加进入数据库
     *
     */
    private void handleImg(String picType, String sealApplyId, String userId, String fileType, List<LocalImageHelper.LocalFile> fileList) {
        // Image rows are stored before the network is checked, so they stay in the database
        // whatever the connection. On Wi-Fi the upload service starts at once. On mobile data the
        // user chooses whether to upload now, and either choice closes the screen. With no network,
        // or another kind of network, the screen simply closes.
        DbControl.getInstance().insertData(picType, sealApplyId, userId, fileType, fileList);

        // Reads back every stored image row and logs its paths; nothing else uses the list.
        List<ImageBean> list = DbControl.getInstance().selectAll();
        for (int i = 0; i < list.size(); i++) {

            LogUtil.d(list.get(i).getPaths());
        }


        // Uses the application context's ConnectivityManager to read the active network type.
        ConnectivityManager connectivityManager = (ConnectivityManager) SmartSeal.getInstance().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection. The rows are already saved, so the screen
        // closes without starting the upload service.
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // Wi-Fi: start the upload service and close. On mobile data the dialog's first
                // button does the same, and its second button only closes the screen.
                startService(new Intent(mContext, UploadImageService.class));
                finish();
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ShowDialog.showSelectDialog(mContext, "警告", "您当前正在使用移动网络，将会产生大量流量", "推荐在WIFI下上传", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startService(new Intent(mContext, UploadImageService.class));
                        finish();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
            } else {
                finish();
            }
        } else {
            finish();//无网络直接finish
        }
    }

}
