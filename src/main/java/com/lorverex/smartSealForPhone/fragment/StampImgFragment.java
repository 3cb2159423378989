/*
 * Lets the user pick album images for the stamp records of one application, then saves each image
 * path against its record in the local database and starts the upload service according to the
 * network type. The arguments supply the application id and the record ids, and
 * findViewInThisFunction reads them before initView wires the image strip. Adding images opens the
 * album screen, and onActivityResult appends the checked files it returns. The upload button
 * compares the image count with the record count before tryToUploadImages runs. The
 * LocalImageHelper singleton holds state shared with the album screen: the total and current
 * sizes, the checked items and a result flag.
 */
package com.lorverex.smartSealForPhone.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.UpWarnInfo;
import com.lorverex.smartSealForPhone.application.SmartSeal;
import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.service.UploadImageService;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.lorverex.smartSealForPhone.utils.ShowDialog;
import com.lorverex.smartSealForPhone.utils.ShowToast;
import com.example.localalbum.common.LocalImageHelper;
import com.example.localalbum.ui.ImageScrollView;
import com.example.localalbum.ui.LocalAlbum;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StampImgFragment extends TitleBarFragment implements View.OnClickListener {

    /**
     * One id per stamp record. Its size is the most images that can be uploaded, and the image at
     * index i is stored against the id at index i.
     */
    private ArrayList<String> recordIds;
    private ImageScrollView uploadScrollView;
    private String applyId;
    private UpWarnInfo upWarnInfo = UpWarnInfo.getInstance();

    /**
     * The bundle is expected to carry "applyId" and "recordIds". Without a bundle,
     * findViewInThisFunction closes the host activity.
     */
    public static StampImgFragment getInstance(Bundle bundle) {
        StampImgFragment stampImgFragment = new StampImgFragment();
        stampImgFragment.setArguments(bundle);
        return stampImgFragment;
    }

    @Override
    public void findViewInThisFunction(View view) {
        Bundle arguments = getArguments();
        // When arguments are missing, the method returns before initView, so no listeners are
        // attached and recordIds stays null.
        if (arguments != null) {
            applyId = arguments.getString("applyId");
            recordIds = arguments.getStringArrayList("recordIds");
        } else {
            ShowToast.shortTime("获取用印申请信息失败");
            mActivity.finish();
            return;
        }

        setTitleBarText("上传图片");

        initView(view);
    }

    private void initView(View view) {
        TextView tvBreak = view.findViewById(R.id.tv_stamp_break);
        tvBreak.setOnClickListener(this);

        TextView tvUpload = view.findViewById(R.id.tv_stamp_upload_picture);
        tvUpload.setOnClickListener(this);

        uploadScrollView = view.findViewById(R.id.isv_stamp_upload);
        // The shared helper is given the record count as its total size, and each time the album
        // opens it is given the current image count.
        LocalImageHelper.getInstance().setTotalSize(recordIds.size());
        uploadScrollView.setOnAddListener(new ImageScrollView.OnAddListener() {
            @Override
            public void onClick() {
                // Checked items are cleared before the album opens, so onActivityResult only
                // appends files chosen in this visit.
                LocalImageHelper.getInstance().getCheckedItems().clear();
                LocalImageHelper.getInstance().setCurrentSize(uploadScrollView.getFiles().size());
                Intent intent = new Intent(mContext, LocalAlbum.class);
                startActivityForResult(intent, REQUEST_CODE_ALBUM);
            }
        });  //添加图标的单机点击事件

        uploadScrollView.setOnDeleteListener(new ImageScrollView.OnDeleteListener() {
            @Override
            public void onDelete(final int pos) {
                new AlertDialog.Builder(mContext)
                        .setTitle("删除图片")
                        .setMessage("删除这张图片以重新添加")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The list is changed in place through getFiles(), so the adapter
                                // must be notified. The helper's current size is lowered so the
                                // next album visit sees one fewer image.
                                uploadScrollView.getFiles().remove(pos);
                                uploadScrollView.getAdapter().notifyDataSetChanged();
                                LocalImageHelper.getInstance()
                                        .setCurrentSize(uploadScrollView.getFiles().size());
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_stamp_break:
                ShowDialog.showSelectDialog(mContext, "跳过上传", "你确定要跳过上传吗", "", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //finish退出
                        mActivity.finish();
                    }
                });

                break;
            case R.id.tv_stamp_upload_picture:
                // With no records the screen just closes. Fewer images asks for confirmation and
                // shows the count (3 records and 2 images shows 2). More images only shows an
                // error and saves nothing. An equal count uploads at once.
                int fileCount = uploadScrollView.getFiles().size();
                if (recordIds.size() == 0) {
                    mActivity.finish();
                } else if (fileCount < recordIds.size()) {
                    ShowDialog.showSelectDialog(mContext, "上传图片", "图片数量不足你确定要上传吗",
                            String.format(Locale.CHINA, "共%d张", fileCount), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    tryToUploadImages();
                                }
                            });
                } else if (fileCount > recordIds.size()) {
                    ShowDialog.showConfirmDialog(mContext, "上传图片", "图片数量不可大于用印次数", null);
                } else {
                    tryToUploadImages();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Inserts one database row per image, pairing image i with recordIds.get(i). This relies on
     * onClick having rejected more images than records. Rows are written before the network check,
     * so they remain whichever branch follows.
     */
    private void tryToUploadImages() {
        List<LocalImageHelper.LocalFile> files = uploadScrollView.getFiles();

        for (int i = 0; i < files.size(); i++) {
            //1.插入数据库
            DbControl.getInstance().insertData("2", applyId, SPUtil.getString
                            ("user_id"), recordIds.get
                            (i),
                    files.get(i).getPath());

        }

        //网络类型判定
        ConnectivityManager connectivity = (ConnectivityManager) SmartSeal.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (connectivity != null) {
            info = connectivity.getActiveNetworkInfo();
        }
        // With no active network, or another kind of network, the rows stay saved and the screen
        // closes without starting the service.
        if (info == null) {
            mActivity.finish();
            return;
        }

        // On Wi-Fi the service starts at once. On mobile data a warning dialog lets the user start
        // it or just close. Any other network type closes without starting it.
        int type = info.getType();
        if (type == ConnectivityManager.TYPE_WIFI) {
            //2.启动服务
            mContext.startService(new Intent(getActivity(), UploadImageService.class));

            mActivity.finish();
        } else if (type == ConnectivityManager.TYPE_MOBILE) {
            //移动网络
            ShowDialog.showSelectDialog(mContext, "警告", "您当前正在使用移动网络，将会产生大量流量", "推荐在WIFI下上传", new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    //2.启动服务
                    mContext.startService(new Intent(mContext, UploadImageService.class));

                    mActivity.finish();
                }
            }, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        } else {
            mActivity.finish();
        }
    }

    @Override
    public void onDestroy() {
        // This runs whenever the fragment is destroyed, including after every finish() path above.
        super.onDestroy();

        UpWarnInfo.uploadWarnInfo();
    }

    /**
     * Must match the code passed to startActivityForResult in the add listener, or the selection
     * is ignored.
     */
    private static final int REQUEST_CODE_ALBUM = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_ALBUM) {
            // 2.选择照片结束
            if (LocalImageHelper.getInstance().isResultOk()) {
                // The flag is cleared here so a result is consumed once; a later return without a
                // new selection does not add the same items again.
                LocalImageHelper.getInstance().setResultOk(false);
                // 3.得到选中图片的信息
                List<LocalImageHelper.LocalFile> files = LocalImageHelper.getInstance().getCheckedItems();
                // 4.更新
                LocalImageHelper.getInstance().setCurrentSize(uploadScrollView.getFiles().size());
                uploadScrollView.addFiles(files);
            }
        }
    }

    @Override
    public int setLayoutResource() {
        return R.layout.fragment_stamp_img;
    }
}
