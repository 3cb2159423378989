/*
 * A horizontal, editable strip of images backed by a list it owns and hands to ImageAdapter by
 * reference. Add and delete events from the adapter are forwarded to listeners that the hosting
 * screen sets later. A tap on an image opens PagerView with a snapshot of the list and the tapped
 * position.
 */
package com.example.localalbum.ui;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.example.localalbum.common.LocalImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 可编辑的横向图片条：末尾是添加按钮，点击图片查看大图，长按图片删除
 */
public class ImageScrollView extends RecyclerView {

    //适配器自己持有的图片列表，调用者直接增删后通知适配器
    private final List<LocalImageHelper.LocalFile> files = new ArrayList<>();
    /**
     * Passed to the adapter but never filled by this class.
     */
    private final List<String> names = new ArrayList<>();
    private final ImageAdapter imageAdapter;
    private OnAddListener onAddListener;
    private OnDeleteListener onDeleteListener;

    public ImageScrollView(Context context) {
        this(context, null);
    }

    public ImageScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageAdapter(context, files, names);
        // Wrapped rather than passed through, so the outer listeners can be set or replaced after
        // construction; an unset listener makes the event a no-op.
        imageAdapter.setOnAddListener(new ImageAdapter.OnAddListener() {
            @Override
            public void onClick() {
                if (onAddListener != null) {
                    onAddListener.onClick();
                }
            }
        });
        imageAdapter.setOnDeleteListener(new ImageAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int pos) {
                // This class does not remove the image itself; it only passes the position on.
                if (onDeleteListener != null) {
                    onDeleteListener.onDelete(pos);
                }
            }
        });
        imageAdapter.setOnItemClickListener(viewerClick(context, files));
        setAdapter(imageAdapter);
    }

    /**
     * 点击图片查看大图，两种图片条共用
     */
    static ImageAdapter.OnItemClickListener viewerClick(final Context context, final List<LocalImageHelper.LocalFile> files) {
        return new ImageAdapter.OnItemClickListener() {
            @Override
            public void onClick(int pos) {
                Intent intent = new Intent(context, PagerView.class);
                // The list is copied at tap time into an ArrayList, which is Serializable like
                // LocalFile, so the extra holds exactly the images present when tapped.
                intent.putExtra("FILE_LIST", new ArrayList<>(files));
                intent.putExtra("INDEX", pos);
                context.startActivity(intent);
            }
        };
    }

    /**
     * 适配器自己的列表
     */
    public List<LocalImageHelper.LocalFile> getFiles() {
        return files;
    }

    /**
     * 复制传入的图片并刷新，调用者之后可以清空自己的列表
     */
    public void addFiles(List<LocalImageHelper.LocalFile> newFiles) {
        if (newFiles != null) {
            // Only references are appended, so later changes to the caller's list do not affect
            // the strip; a null list still triggers a refresh.
            files.addAll(newFiles);
        }
        imageAdapter.notifyDataSetChanged();
    }

    public void setOnAddListener(OnAddListener onAddListener) {
        this.onAddListener = onAddListener;
    }

    public void setOnDeleteListener(OnDeleteListener onDeleteListener) {
        this.onDeleteListener = onDeleteListener;
    }

    /**
     * 点击添加图片
     */
    public interface OnAddListener {
        void onClick();
    }

    /**
     * 长按删除图片
     */
    public interface OnDeleteListener {
        void onDelete(int pos);
    }
}
