/*
 * Application subclass that runs setup once per process start. It caches screen metrics in static
 * fields, keeps a static reference to itself, sets up the JPush push client with a default
 * notification builder, and assigns the server endpoints in UrlConstants. Per-app setup runs only
 * when isMainProcess reports that the current process is named after the package: the local image
 * helper, the crash handler, a metrics log line and activity tracking through
 * ActivityCountManager. The selected IP address is read and written through SPUtil under a single
 * key.
 */
package com.lorverex.smartSealForPhone.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.lorverex.smartSealForPhone.constants.UrlConstants;
import com.lorverex.smartSealForPhone.utils.ActivityCountManager;
import com.lorverex.smartSealForPhone.utils.CrashHandler;
import com.lorverex.smartSealForPhone.utils.LogUtil;
import com.lorverex.smartSealForPhone.utils.SPUtil;
import com.example.localalbum.common.LocalImageHelper;

import java.util.List;

public class SmartSeal extends Application {

    /**
     * These four fields are filled by getDisplayMetrics during onCreate and stay zero until then.
     * Nothing here refreshes them later, so after a rotation or display change they still hold the
     * values from launch.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float screenDensity;
    public static float scaledDensity;

    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the framework has
     * created the Application.
     */
    private static SmartSeal application;

    public static SmartSeal getInstance() {

        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before application is assigned; it reads metrics through this object's own
        // application context, not through the static instance.
        getDisplayMetrics();
        application = this;
        JPushInterface.init(this);
        JPushInterface.setDebugMode(false);
        // Stops JPush's own crash handler, so that for the main process CrashHandler, installed
        // further down, is the handler that deals with crashes.
        JPushInterface.stopCrashHandler(this);
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(this);
        // Only the light default is requested, so pushed notifications built with this builder do
        // not get the default sound or vibration.
        builder.notificationDefaults =  Notification.DEFAULT_LIGHTS;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
        // These endpoints are set on every process start and overwrite whatever UrlConstants held
        // before. The system property smartseal.server points both at another server.
        UrlConstants.ROOTURL = System.getProperty("smartseal.server", "https://user.service.example");
        UrlConstants.CLOUD_MAINTAIN_URL = System.getProperty("smartseal.server", "http://203.0.113.10:32185/smartseal-eye-0.1");
        // Android creates a separate Application object in every process of the app. Limiting
        // these steps to the main process stops a second process from installing its own crash
        // handler and its own activity tracking.
        if (isMainProcess()) {
            LocalImageHelper.init(application);
            CrashHandler catchHandler = CrashHandler.getInstance();
            catchHandler.init(getApplicationContext());
            LogUtil.d("screen width:" + screenWidth + "\nscreen height:" + screenHeight + "\nscreen destiny:" + screenDensity);
            // Only the created and destroyed callbacks do work, so ActivityCountManager holds each
            // activity from its creation until its destruction, whether or not it is visible.
            registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    ActivityCountManager.addActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityStopped(Activity activity) {

                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    ActivityCountManager.removeActivity(activity);
                }
            });
        }
    }

    /**
     * Copies the current display metrics into the static fields. widthPixels and heightPixels
     * follow the orientation at the moment of the call, so width and height swap if the app starts
     * in landscape.
     */
    private void getDisplayMetrics() {

        DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        screenDensity = dm.density;
        scaledDensity = dm.scaledDensity;
    }


    /**
     * 判断当前进程是否是手机app主进程
     */
    public boolean isMainProcess() {
        // Returns false when there is no activity manager or process list, or the current pid is
        // not listed. Only the process whose name equals the package name counts as main.
        ActivityManager mActivityManager = (ActivityManager)
                this.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> list = mActivityManager.getRunningAppProcesses();
        if (list == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo mInfo : list) {
            // The first entry whose pid matches decides the result. For example, a process named
            // package + ":remote" matches its own pid but fails the name check, so it returns
            // false.
            if (mInfo.pid == android.os.Process.myPid()) {
                LogUtil.d("Current Process:" + mInfo.processName + " -> " + this.getPackageName());
                return TextUtils.equals(mInfo.processName, this.getPackageName());
            }

        }
        return false;
    }
    /**
     * 获取当前所选用的ip地址
     */
    public String getIp() {
        // Returns what SPUtil yields for the key "ip_address"; changeIp writes the same key, so
        // the two must keep using the same string.
        return SPUtil.getString("ip_address");
    }

    /**
     * 存储当前所选用的ip地址
     *
     * @param ipAddress
     */
    public void changeIp(String ipAddress) {
        // Stores the value under the key that getIp reads; nothing here checks the address format
        // before saving.
        SPUtil.setString("ip_address", ipAddress);
    }
}
