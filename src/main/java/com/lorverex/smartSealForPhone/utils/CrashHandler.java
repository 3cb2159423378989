/*
 * Installs itself as the process-wide default handler for uncaught exceptions, logs each crash's
 * thread name and full stack trace through LogUtil, then passes the exception on to whatever
 * handler was installed before. Crashes are only caught after init has run.
 */
package com.lorverex.smartSealForPhone.utils;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 全局未捕获异常处理:记录崩溃日志后交给原来的处理器
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static CrashHandler instance;
    private Thread.UncaughtExceptionHandler mDefaultHandler;//系统原来的处理器
    private Context mContext;

    private CrashHandler() {
    }

    /**
     * Synchronized so that two threads calling this for the first time still end up with one
     * shared instance.
     */
    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    public void init(Context context) {
        mContext = context;
        // The previous handler has to be read before it is replaced below; otherwise the chain
        // back to it is lost.
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter writer = new StringWriter();
        // Prints the trace into an in-memory buffer so the whole trace goes out as one log
        // message.
        ex.printStackTrace(new PrintWriter(writer));
        LogUtil.e("Crash in thread " + thread.getName() + "\n" + writer.toString());
        // Delegating lets the previous handler do its own crash handling after the log line is
        // written.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // 没有原来的处理器时按Java默认方式输出
            System.err.print("Exception in thread \"" + thread.getName() + "\" ");
            ex.printStackTrace();
        }
    }
}
