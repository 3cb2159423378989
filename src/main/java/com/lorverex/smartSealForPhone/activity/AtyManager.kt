/*
 * Tracks open activities so all of them can be finished at once.
 */
package com.lorverex.smartSealForPhone.activity

import android.app.Activity

/**
 * 管理当前打开的Activity,用于退出登录或退出应用时统一关闭
 */
object AtyManager {
    private val activities = mutableListOf<Activity>()

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun removeActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun finishAllActivities() {
        // Iterates a copy so removals made while activities finish do not disturb the loop;
        // activities already finishing are skipped.
        for (activity in activities.toList()) {
            if (!activity.isFinishing) activity.finish()
        }
        activities.clear()
    }
}
