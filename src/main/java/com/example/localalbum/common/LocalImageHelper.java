/*
 * Holds the album state shared by the screens that open the album and by the album screen itself,
 * as one process-wide instance. A caller sets totalSize and currentSize, opens the album, and
 * after it returns reads resultOk and getCheckedItems(); release() then clears the selection for
 * the next round. LocalFile is the image record passed between strips, the viewer and the album.
 * Its getPath() turns a stored uri into a readable file path, using the instance's context for
 * content uris and copying into the cache when no file path is available.
 */
package com.example.localalbum.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地相册的共享状态：可选图片总数、已有图片数、相册选中的图片以及相册是否确定返回。
 * 申请用印、用印拍照、补拍三个界面共用这一个单例，打开相册前各自设置总数和当前数量。
 */
public class LocalImageHelper {

    /**
     * Created lazily by getInstance() or init(), whichever runs first.
     */
    private static LocalImageHelper instance;
    private Context context;

    //最多可选的图片总数
    private int totalSize;
    //界面上已有的图片数
    private int currentSize;
    //相册是否点击了确定
    private boolean resultOk;
    //相册选中的图片
    private final List<LocalFile> checkedItems = new ArrayList<>();

    private LocalImageHelper(Context context) {
        this.context = context;
    }

    /**
     * 在Application中初始化（只在主进程）
     */
    public static void init(Context context) {
        // If getInstance() already created the instance with a null context, init() only swaps in
        // the application context, so anything already holding the instance keeps the same object.
        if (instance == null) {
            instance = new LocalImageHelper(context.getApplicationContext());
        } else {
            instance.context = context.getApplicationContext();
        }
    }

    public static LocalImageHelper getInstance() {
        if (instance == null) {
            // Without a prior init() the instance has no context, and LocalFile.getPath() then
            // returns content uris unchanged.
            instance = new LocalImageHelper(null);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public int getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }

    public int getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(int currentSize) {
        this.currentSize = currentSize;
    }

    public boolean isResultOk() {
        return resultOk;
    }

    public void setResultOk(boolean resultOk) {
        this.resultOk = resultOk;
    }

    /**
     * 相册选中的图片，调用者可以直接清空
     */
    public List<LocalFile> getCheckedItems() {
        return checkedItems;
    }

    /**
     * 清空选中状态，单例本身保留，之后相册仍可继续使用
     */
    public void release() {
        // totalSize is kept; only the selection, the confirm flag and the current count are reset.
        checkedItems.clear();
        resultOk = false;
        currentSize = 0;
    }

    /**
     * 一张图片：本地图片（文件路径或content uri）或服务器图片（url，带applyDocPicId）
     */
    public static class LocalFile implements Serializable {
        private String originalUri;//原图
        private String thumbnailUri;//缩略图
        private String applyDocPicId;//服务器上的图片id，本地图片为空

        public LocalFile() {
        }

        public String getOriginalUri() {
            return originalUri;
        }

        public void setOriginalUri(String originalUri) {
            this.originalUri = originalUri;
        }

        public String getThumbnailUri() {
            return thumbnailUri;
        }

        public void setThumbnailUri(String thumbnailUri) {
            this.thumbnailUri = thumbnailUri;
        }

        public String getApplyDocPicId() {
            return applyDocPicId;
        }

        public void setApplyDocPicId(String applyDocPicId) {
            this.applyDocPicId = applyDocPicId;
        }

        /**
         * 可读取的文件路径：文件路径原样返回，file://取其路径，content://从MediaStore的DATA列取；
         * 取不到DATA时把内容复制到缓存目录再返回该文件路径
         */
        public String getPath() {
            if (TextUtils.isEmpty(originalUri)) {
                return originalUri;
            }
            // A plain path such as /sdcard/a.jpg parses with no scheme, so it reaches the
            // non-content branch and is returned as is, like an http url.
            Uri uri = Uri.parse(originalUri);
            if ("file".equals(uri.getScheme())) {
                return uri.getPath();
            }
            if (!"content".equals(uri.getScheme())) {
                return originalUri;
            }
            Context context = getInstance().getContext();
            if (context == null) {
                return originalUri;
            }
            String path = null;
            Cursor cursor = null;
            try {
                // Only the DATA column is requested, and its value may be empty or unreadable,
                // which is why it is checked with canRead() before use.
                cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Falls back to copying when the row is missing, the query threw, or the listed file
            // cannot be read.
            if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
                return path;
            }
            return copyToCache(context, uri);
        }

        private String copyToCache(Context context, Uri uri) {
            // The name depends only on the uri string, so asking again for the same uri overwrites
            // the same cache file instead of adding a new one.
            File file = new File(context.getCacheDir(), "album_" + Math.abs(originalUri.hashCode()) + ".jpg");
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                // openInputStream may return null; the original uri is then returned, as on any
                // exception during the copy.
                if (in == null) {
                    return originalUri;
                }
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                return file.getAbsolutePath();
            } catch (Exception e) {
                e.printStackTrace();
                return originalUri;
            }
        }
    }
}
