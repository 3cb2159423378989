/*
 * Loads images into ImageViews with Glide through one shared load method. The three public entry
 * points differ only in transform (none, center crop, circle crop) and thumbnail ratio. load skips
 * views whose activity is finishing or destroyed, and shows the placeholder for an empty address.
 * Any other address goes through toModel to become a Glide model, with the placeholder used while
 * loading, on error and on a null model.
 */
package com.lorverex.smartSealForPhone.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.Locale;

/**
 * 图片加载(Glide),地址可以是网络地址、content/file Uri或本地路径,为空时显示占位图
 */
public class ImageUtil {

    /**
     * 普通图片
     */
    public static void loadImage(String url, ImageView imageView, @DrawableRes int placeholder) {
        load(url, imageView, placeholder, new RequestOptions(), 1f);
    }

    /**
     * 缩略图,居中裁剪,先显示低分辨率图
     */
    public static void loadThumbnail(String url, ImageView imageView, @DrawableRes int placeholder) {
        // A ratio of 0.2 asks Glide to show a copy at 20% of the target size first, while the full
        // image loads.
        load(url, imageView, placeholder, new RequestOptions().centerCrop(), 0.2f);
    }

    /**
     * 头像,裁剪成圆形
     */
    public static void loadAvatarImage(String url, ImageView imageView, @DrawableRes int placeholder) {
        load(url, imageView, placeholder, new RequestOptions().circleCrop(), 1f);
    }

    private static void load(String url, ImageView imageView, @DrawableRes int placeholder,
                             RequestOptions options, float thumbnail) {
        if (imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        // The request is dropped when the owning activity is closing, since its views are going
        // away.
        if (isDestroyed(context)) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            // Clearing first cancels any earlier request, so a late result cannot replace the
            // placeholder in a reused view.
            Glide.with(context).clear(imageView);
            imageView.setImageResource(placeholder);
            return;
        }
        options = options.placeholder(placeholder).error(placeholder).fallback(placeholder);
        // Only ratios below 1 add a thumbnail request; a ratio of 1 loads just the full image.
        if (thumbnail < 1f) {
            Glide.with(context).load(toModel(url)).apply(options).thumbnail(thumbnail).into(imageView);
        } else {
            Glide.with(context).load(toModel(url)).apply(options).into(imageView);
        }
    }

    /**
     * 网络地址原样交给Glide,带scheme的转成Uri,其余当作本地文件路径
     */
    private static Object toModel(String url) {
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return url;
        }
        if (lower.startsWith("content://") || lower.startsWith("file://") || lower.startsWith("android.resource://")) {
            return Uri.parse(url);
        }
        return new File(url);
    }

    private static boolean isDestroyed(Context context) {
        // Unwraps ContextWrapper layers until an Activity is reached; the self-reference check
        // stops a wrapper whose base is itself from looping forever.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            Context base = ((ContextWrapper) context).getBaseContext();
            if (base == context) {
                break;
            }
            context = base;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Activity.isDestroyed exists only from API 17, so older devices rely on isFinishing
            // alone.
            return activity.isFinishing()
                    || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed());
        }
        // Application and other contexts that are not activities count as alive.
        return false;
    }
}
