/*
 * Keeps a static list of live activities behind synchronized add and remove methods. Null and
 * already-listed activities are ignored, so each one appears at most once.
 */
package com.lorverex.smartSealForPhone.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录当前存活的Activity,创建时加入,销毁时移除
 */
public class ActivityCountManager {
    private static final List<Activity> activities = new ArrayList<>();

    public static synchronized void addActivity(Activity activity) {
        if (activity != null && !activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
