/*
 * Makes sure a directory path exists, creating any missing parents, and returns its File even when
 * creation fails, which is only logged.
 */
package com.lorverex.smartSealForPhone.utils;

import android.content.Context;

import java.io.File;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * 创建目录(含上级目录),返回该目录
     */
    public static File createDirFile(Context context, String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdirs()) {
            LogUtil.e("创建目录失败:" + dir);
        }
        return dirFile;
    }
}
