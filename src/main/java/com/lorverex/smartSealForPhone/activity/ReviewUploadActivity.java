/*
 * Lets a user retake the pictures that the review of a seal application rejected. On create it
 * fetches the application detail, which gives the number of pictures to retake (one per id in the
 * comma-separated reshoot list) and the rejected pictures to show. The user adds pictures from the
 * local album into uploadImageScrollView, and LocalImageHelper holds the selection state shared
 * with the album screen. Submitting first posts the picture count, then stores the pictures in the
 * local database and, depending on the network type, starts UploadImageService to send them.
 */
package com.lorverex.smartSealForPhone.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.bean.DetailBean;
import com.lorverex.smartSealForPhone.bean.LoginBean;
import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.service.UploadImageService;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowDialog;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.example.localalbum.common.LocalImageHelper;
import com.example.localalbum.ui.ImageScrollView;
import com.example.localalbum.ui.LocalAlbum;
import com.example.localalbum.ui.UrlImageScrollView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 类描述：补拍照片界面
 */

public class ReviewUploadActivity extends TitleBarActivity {
    private String applyId;//印章申请表的Id
    private String reviewPicIds;//审核不通过图片的记录ID
    /**
     * Set from the number of ids in reviewPicIds; tryToSubmit requires exactly this many chosen
     * pictures.
     */
    private int uploadNum;//待上传的图片数量
    private String latestReviewRecordId;//审核不通过的记录ID
    private TextView tvFailedPic;

    private TextView tvNum;
    private UrlImageScrollView failedImageScrollView;
    private ImageScrollView uploadImageScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_upload);
        setTitleBarText("补拍照片");
        initView();
        sendRequest();
    }

    private void initView() {
        TextView tvSubmit = findViewById(R.id.tv_review_upload_submit);
        if (tvSubmit != null) {
            tvSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tryToSubmit();
                }
            });
        }
        tvFailedPic = findViewById(R.id.tv_review_upload_failed_pic);
        failedImageScrollView = findViewById(R.id.url_sv_review_upload_failed);
        tvNum = findViewById(R.id.tv_review_upload_num);
        uploadImageScrollView = findViewById(R.id.isv_review_upload_pics);
        // Deleting asks for confirmation first, and after removing the file it updates
        // LocalImageHelper's current size so the album screen knows how many pictures are already
        // chosen.
        uploadImageScrollView.setOnDeleteListener(new ImageScrollView.OnDeleteListener() {
            @Override
            public void onDelete(final int pos) {
                new AlertDialog.Builder(mContext)
                        .setTitle("删除图片")
                        .setMessage("删除这张图片以重新添加")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                uploadImageScrollView.getFiles().remove(pos);
                                uploadImageScrollView.getAdapter().notifyDataSetChanged();
                                //设置当前需选择图片的数目
                                LocalImageHelper.getInstance().setCurrentSize(uploadImageScrollView.getFiles().size());
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
        });
        uploadImageScrollView.setOnAddListener(new ImageScrollView.OnAddListener() {
            @Override
            public void onClick() {
                // The previous selection is cleared so that only pictures picked on this album
                // visit come back in onActivityResult, which matches the request code 2 used here.
                LocalImageHelper.getInstance().getCheckedItems().clear();
                //设置当前需选择图片的数目
                LocalImageHelper.getInstance().setCurrentSize(uploadImageScrollView.getFiles().size());
                Intent intent = new Intent(ReviewUploadActivity.this, LocalAlbum.class);
                startActivityForResult(intent, 2);
            }
        });
    }

    private void tryToSubmit() {
        // reviewPicIds stays null until the detail request succeeds, so a tap before that does
        // nothing.
        if (reviewPicIds == null) {
            return;
        }
        // Example: with reshoot ids "3,7,9", uploadNum is 3, and the submit goes ahead only when
        // exactly 3 pictures are chosen.
        if (uploadNum != uploadImageScrollView.getFiles().size()) {
            ShowToast.shortTime("请上传 " + uploadNum + " 张图片！");
            return;
        }
        sendUploadRequest();
    }

    /**
     * URLs and names of the rejected pictures, filled in parallel from the detail response and
     * shown in failedImageScrollView.
     */
    private List<String> urlList = new ArrayList<>();
    private List<String> nameList = new ArrayList<>();

    private void sendRequest() {
        mProcessDialog.setTitle("正在拉取补拍信息").showNormal();
        String url = String.format(Locale.CHINA, "/api/v1/sealApply/detail/%s",
                getIntent().getStringExtra("sealApplyId"));
        getEnqueue(url, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                mProcessDialog.dismiss();
                Gson gson = new Gson();
                DetailBean bean = gson.fromJson(json, DetailBean.class);
                applyId = bean.getSealApplyId();
                //审核不通过的记录ID
                latestReviewRecordId = bean.getLatestReviewRecordId();
                //需要补拍照片的记录ID
                reviewPicIds = bean.getReshootRecordIds();
                //设置当前选择图片的总数目
                LocalImageHelper.getInstance()
                        .setTotalSize(reviewPicIds.split(",").length);
                uploadImageScrollView.getAdapter().notifyDataSetChanged();
                tvNum.setText(String.valueOf(reviewPicIds.split(",").length));
                // The same id count sets the album's total limit, the number shown to the user and
                // uploadNum.
                uploadNum = reviewPicIds.split(",").length;
                String pics = bean.getPics();
                // When there are no rejected pictures, both the label and the list are hidden and
                // parsing stops here.
                if (TextUtils.isEmpty(bean.getPics()) || pics.split("[,|]").length <= 0) {
                    tvFailedPic.setVisibility(View.GONE);
                    failedImageScrollView.setVisibility(View.GONE);
                    return;
                }
                // pics is split on both ',' and '|' and read as alternating URL and name, so
                // "a.jpg|p1,b.jpg|p2" gives [a.jpg, p1, b.jpg, p2]: even indices go to urlList and
                // odd ones to nameList.
                String[] arr = pics.split("[,|]");
                for (int i = 0; i < arr.length; i = i + 2) {
                    urlList.add(arr[i]);
                }
                for (int i = 1; i < arr.length; i = i + 2) {
                    nameList.add(arr[i]);
                }
                failedImageScrollView.addFiles(urlList, nameList);
            }

            @Override
            public void onFailed(String errorInfo) {
                mProcessDialog.dismiss();
                ShowToast.shortTime(errorInfo);
                // Without the detail there is nothing to retake, so a failed request closes the
                // screen.
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2) {
            //结果回调
            if (!LocalImageHelper.getInstance().isResultOk()) return;
            LocalImageHelper.getInstance().setResultOk(false);
            List<LocalImageHelper.LocalFile> files =
                    LocalImageHelper.getInstance().getCheckedItems();//这个就是选中的图片数据结合
            uploadImageScrollView.addFiles(files);
        }
    }

    private void sendUploadRequest() {
        // The path carries both the application id and the rejected review record id from the
        // detail response; the body holds only the picture count, not the pictures themselves.
        String url = "/api/v1/sealApply/" + applyId
                + "/" + latestReviewRecordId + "/reshoot";
        Map<String, String> map = new HashMap<>();
        map.put("picCount", String.valueOf(uploadImageScrollView.getFiles().size()));
        mProcessDialog.setTitle("正在提交补拍信息").showNormal();
        postJsonEnqueue(url, map, new OkHttpUtil.NetCallBack() {
            @Override
            public void onSucceed(String json) {
                mProcessDialog.dismiss();
                // On success the reshoot ids and the chosen files are stored together in the local
                // database with the current user's id, which is read from the login JSON saved in
                // SPUtil; the literal "3" is passed as given.
                String[] array = reviewPicIds.split(",");
                ArrayList<String> arrayList = new ArrayList<>();
                Collections.addAll(arrayList, array);
                List<LocalImageHelper.LocalFile> files = uploadImageScrollView.getFiles();
                LoginBean loginInfo = new Gson().fromJson(SPUtil.getString("login_json"), LoginBean.class);
                DbControl.getInstance().insertData("3", latestReviewRecordId,
                        loginInfo.getUserLogin().getId() + "", arrayList, files);
                ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService
                        (Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // On Wi-Fi the upload service starts right away, and on mobile data the user
                // chooses between starting it and just leaving. With any other network type, or no
                // active network, the screen closes without starting the service, and the stored
                // rows stay in the database.
                if (networkInfo != null) {
                    if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        //wifi是开启状态
                        mContext.startService(new Intent(mContext, UploadImageService.class));
                        mActivity.finish();
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        ShowDialog.showSelectDialog(mContext, "警告", "您当前正在使用移动网络，将会产生大量流量", "推荐在WIFI下上传", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mContext.startService(new Intent(mContext, UploadImageService.class));
                                        mActivity.finish();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mActivity.finish();
                                    }
                                });
                    } else {
                        mActivity.finish();
                    }
                } else {
                    mActivity.finish();
                }
            }

            @Override
            public void onFailed(String errorInfo) {
                // The dialog closes and the screen stays open so the user can submit again.
                mProcessDialog.dismiss();
                ShowToast.shortTime(errorInfo);
            }
        });
    }
}
