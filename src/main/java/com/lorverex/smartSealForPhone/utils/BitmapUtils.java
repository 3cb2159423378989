/*
 * Decodes an image file at a reduced size so it roughly fits the screen.
 */
package com.lorverex.smartSealForPhone.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.DisplayMetrics;

/**
 * 位图工具
 */
public class BitmapUtils {

    /**
     * 按屏幕尺寸缩小采样读取图片,读取失败返回null
     */
    public static Bitmap getScaleBitmap(Context context, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the image size; a width or height of 0 or less means the file
        // could not be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int reqWidth = Math.max(dm.widthPixels, 1);
        int reqHeight = Math.max(dm.heightPixels, 1);
        int inSampleSize = 1;
        // The sample size is doubled while the halved image still reaches the screen in either
        // dimension. For a 4000×3000 image on a 1080×1920 screen: 4000/2=2000≥1080 gives 2, then
        // 4000/4=1000 and 3000/4=750 are both below, so the image decodes at about 2000×1500.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                || options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
