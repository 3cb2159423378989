/*
 * Lists the device's images newest first in a three-column grid and lets the user tick up to the
 * remaining allowance taken from LocalImageHelper. Ticks are kept locally in checked. Only the
 * confirm button copies them into the shared helper and sets its result flag, so leaving the
 * screen any other way leaves the helper's selection as it was. The confirm label shows the count
 * against the limit and is refreshed after every tick.
 */
package com.example.localalbum.ui;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.localalbum.common.LocalImageHelper;
import com.lorverex.smartSealForPhone.R;
import com.lorverex.smartSealForPhone.activity.TitleBarActivity;
import com.lorverex.smartSealForPhone.utils.ImageUtil;
import com.lorverex.smartSealForPhone.utils.ShowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 本地相册：按时间倒序列出手机里的图片，最多选 总数-已有数 张，
 * 点击确定后把选中的图片放入 LocalImageHelper.getCheckedItems() 并 setResultOk(true)
 */
public class LocalAlbum extends TitleBarActivity {

    private final List<LocalImageHelper.LocalFile> images = new ArrayList<>();
    /**
     * Holds the same LocalFile objects as images; LocalFile does not override equals, so contains
     * and remove match by identity, which works because both lists share the objects.
     */
    private final List<LocalImageHelper.LocalFile> checked = new ArrayList<>();
    private int maxCount;
    private TextView tvConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_album);
        setTitleBarText("选择图片");

        LocalImageHelper helper = LocalImageHelper.getInstance();
        // For example, a limit of 9 with 4 images already on the calling screen allows 5; if the
        // screen already holds 10, the difference is clamped to 0 and every tick is refused.
        maxCount = Math.max(0, helper.getTotalSize() - helper.getCurrentSize());

        RecyclerView rvAlbum = findViewById(R.id.rv_local_album);
        TextView tvEmpty = findViewById(R.id.tv_local_album_empty);
        tvConfirm = findViewById(R.id.tv_local_album_confirm);

        loadImages();
        // The empty hint is decided once, since images is only loaded here.
        tvEmpty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);

        rvAlbum.setLayoutManager(new GridLayoutManager(mContext, 3));
        rvAlbum.setAdapter(new AlbumAdapter());

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces rather than appends, so a selection left from an earlier visit is not
                // returned along with this one.
                LocalImageHelper.getInstance().getCheckedItems().clear();
                LocalImageHelper.getInstance().getCheckedItems().addAll(checked);
                LocalImageHelper.getInstance().setResultOk(true);
                finish();
            }
        });
        showCount();
    }

    /**
     * 查询手机里的图片，最新的在前
     */
    private void loadImages() {
        Cursor cursor = null;
        try {
            // Only the id is read; each image is addressed by its content uri, which
            // LocalFile.getPath() resolves later when a file path is needed.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID},
                    null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            if (cursor == null) {
                return;
            }
            while (cursor.moveToNext()) {
                Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0));
                LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
                file.setOriginalUri(uri.toString());
                // The same uri serves as thumbnail and original; no separate thumbnail is queried.
                file.setThumbnailUri(uri.toString());
                images.add(file);
            }
        } catch (Exception e) {
            // A failure partway through the cursor keeps the images already read, so the grid may
            // show a partial list.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void showCount() {
        tvConfirm.setText(String.format(Locale.CHINA, "确定(%d/%d)", checked.size(), maxCount));
    }

    private class AlbumAdapter extends RecyclerView.Adapter<AlbumViewHolder> {

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AlbumViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_local_album, parent, false));
        }

        @Override
        public void onBindViewHolder(final AlbumViewHolder holder, int position) {
            final LocalImageHelper.LocalFile file = images.get(position);
            ImageUtil.loadThumbnail(file.getThumbnailUri(), holder.image, R.drawable.iv_default);
            // Rebinding restores the tick from checked, because recycled holders may still carry
            // the state of another image.
            holder.check.setChecked(checked.contains(file));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checked.contains(file)) {
                        checked.remove(file);
                    } else if (checked.size() >= maxCount) {
                        ShowToast.shortTime(maxCount == 0 ? "图片数量已达上限" : "最多只能选择" + maxCount + "张图片");
                        return;
                    } else {
                        checked.add(file);
                    }
                    holder.check.setChecked(checked.contains(file));
                    showCount();
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }

    private static class AlbumViewHolder extends RecyclerView.ViewHolder {
        private final ImageView image;
        private final CheckBox check;

        AlbumViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_local_album_image);
            check = itemView.findViewById(R.id.cb_local_album_check);
        }
    }
}
