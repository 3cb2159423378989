/*
 * Uploads the images queued in the database one record at a time and stops itself once every
 * record of a batch is settled. A worker thread reads the queue and starts one upload per record.
 * Completion then runs on the main thread, where `finished` is counted up against the batch size
 * and `onBatchDone` decides what happens next. A start that arrives while a batch is running only
 * sets `pending`, and the service re-reads the database when the batch ends instead of running two
 * batches at once.
 */
package com.lorverex.smartSealForPhone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.db.DbControl;
import com.lorverex.smartSealForPhone.db.ImageBean;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.OkHttpUtil;

import java.util.List;

/**
 * 上传数据库中排队的图片：逐条上传，服务器接收后删除该条记录，全部完成后停止服务。
 * 图片在后台线程压缩，回调在主线程。
 */
public class UploadImageService extends Service {

    /**
     * Bound to the main looper so the worker thread can hand results for records without paths,
     * and an empty batch, back to the main thread, where the counters are updated.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    //正在上传的一批
    private boolean uploading = false;
    //上传过程中又被启动，本批结束后再查一次数据库
    private boolean pending = false;
    /**
     * Records settled in the current batch, whether uploaded, failed or skipped for having no
     * path; reset to 0 by each `uploadAll`.
     */
    private int finished;
    /**
     * `stopSelf(int)` only stops the service if this is still the most recent start id, so a start
     * arriving after the batch keeps it alive.
     */
    private int lastStartId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        lastStartId = startId;
        if (uploading) {
            pending = true;
        } else {
            uploadAll();
        }
        // If the process is killed, the service is not restarted; the unsent records stay in the
        // database for the next start.
        return START_NOT_STICKY;
    }

    private void uploadAll() {
        uploading = true;
        pending = false;
        finished = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<ImageBean> list = DbControl.getInstance().selectAll();
                LogUtil.d("待上传图片数：" + list.size());
                // An empty queue still goes through `onBatchDone` on the main thread, so a pending
                // rerun happens or the service stops.
                if (list.isEmpty()) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onBatchDone();
                        }
                    });
                    return;
                }
                OkHttpUtil.count = 0;
                for (final ImageBean bean : list) {
                    if (bean.getPaths() == null) {
                        //没有文件路径的记录无法上传，与文件不存在一样按已完成处理
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                DbControl.getInstance().deleteData(bean.getId());
                                // Counted like any other record, otherwise `finished` could never
                                // reach the batch size.
                                onOneDone(list.size());
                            }
                        });
                        continue;
                    }
                    OkHttpUtil.postEnqueueUploadByFile(list, bean, UrlConstants.ROOTURL + "/api/v1/public/file/common/image/upload",
                            bean.getName(), bean.getFileName(), bean.getPaths(), new OkHttpUtil.NetCallBack() {
                                @Override
                                public void onSucceed(String data) {
                                    //服务器已接收，删除该条记录
                                    DbControl.getInstance().deleteData(bean.getId());
                                    onOneDone(list.size());
                                }

                                @Override
                                public void onFailed(String errorMsg) {
                                    LogUtil.d("图片上传失败：" + bean.getFileName() + " " + errorMsg);
                                    // A failed upload keeps its database record, so the next batch
                                    // or a pending rerun retries it.
                                    onOneDone(list.size());
                                }
                            }, new OkHttpUtil.NetProgressCallback() {
                                @Override
                                public void progress(float percent) {
                                    LogUtil.d("图片上传进度：" + percent);
                                }
                            });
                    //图片数据已写入请求体，回收位图
                    bean.recycle();
                }
            }
        }).start();
    }

    private void onOneDone(int total) {
        finished++;
        // Example: 3 records, one without a path and two uploads; whichever of the three settles
        // last brings `finished` to 3 and ends the batch.
        if (finished >= total) {
            onBatchDone();
        }
    }

    private void onBatchDone() {
        uploading = false;
        if (pending) {
            // The fresh query picks up records added during the batch, plus those whose upload
            // failed.
            uploadAll();
        } else {
            stopSelf(lastStartId);
        }
    }
}
