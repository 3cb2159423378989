/*
 * Thin wrappers over android.util.Log that tag every message with one fixed tag and pass it
 * through String.valueOf, so a null message logs as "null".
 */
package com.lorverex.smartSealForPhone.utils;

import android.util.Log;

/**
 * 日志工具,全部日志使用同一个TAG输出
 */
public class LogUtil {
    private static final String TAG = "SmartSeal";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * 参数可以是字符串,也可以是数字等其它对象
     */
    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
