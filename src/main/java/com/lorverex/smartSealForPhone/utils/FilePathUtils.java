/*
 * Builds a new jpg path named by timestamp under an images folder in external storage, creating
 * the folder but not the file.
 */
package com.lorverex.smartSealForPhone.utils;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 拍照图片的保存路径
 */
public class FilePathUtils {
    /**
     * 生成一个以时间命名的jpg文件(不创建文件本身,只创建目录)
     */
    public static File getImageFile() {
        //拍照图片目录,每次取当前的外部存储目录
        File dir = new File(Environment.getExternalStorageDirectory(), "com.lorverex.seal.phone/images");
        // A failed mkdirs is only logged, and the path is still returned.
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtil.e("创建图片目录失败:" + dir.getPath());
        }
        // Milliseconds in the name keep two photos taken within the same second apart.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.CHINA).format(new Date()) + ".jpg";
        return new File(dir, name);
    }
}
