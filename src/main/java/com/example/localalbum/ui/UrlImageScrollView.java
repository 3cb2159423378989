/*
 * A read-only horizontal strip of server images with optional names, built on the same
 * ImageAdapter as ImageScrollView but with the add button hidden. Urls become LocalFile entries
 * whose original and thumbnail are the same string, and names is kept aligned with files by index.
 */
package com.example.localalbum.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.example.localalbum.common.LocalImageHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 只读的横向图片条，显示服务器图片（可带名称），点击查看大图
 */
public class UrlImageScrollView extends RecyclerView {

    private final List<LocalImageHelper.LocalFile> files = new ArrayList<>();
    private final List<String> names = new ArrayList<>();
    private final ImageAdapter imageAdapter;

    public UrlImageScrollView(Context context) {
        this(context, null);
    }

    public UrlImageScrollView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UrlImageScrollView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        imageAdapter = new ImageAdapter(context, files, names);
        //不显示添加按钮
        imageAdapter.setNeverShow(true);
        imageAdapter.setOnItemClickListener(ImageScrollView.viewerClick(context, files));
        setAdapter(imageAdapter);
    }

    /**
     * 图片列表，调用者可以先清空再添加
     */
    public List<LocalImageHelper.LocalFile> getFiles() {
        return files;
    }

    /**
     * 追加图片（不带名称）
     */
    public void addFiles(List<String> urls) {
        addFiles(urls, null);
    }

    /**
     * 追加图片，names与urls一一对应，可以比urls短
     */
    public void addFiles(List<String> urls, List<String> urlNames) {
        //名称与图片按下标对应：去掉已被清掉的图片的名称，名称为空的图片补空串
        while (names.size() > files.size()) {
            names.remove(names.size() - 1);
        }
        // Without new names no padding happens here; a later call that brings names pads at that
        // point.
        if (urlNames != null && !urlNames.isEmpty()) {
            while (names.size() < files.size()) {
                names.add("");
            }
            names.addAll(urlNames);
        }
        if (urls != null) {
            for (String url : urls) {
                LocalImageHelper.LocalFile file = new LocalImageHelper.LocalFile();
                file.setOriginalUri(url);
                file.setThumbnailUri(url);
                files.add(file);
            }
        }
        imageAdapter.notifyDataSetChanged();
    }
}
