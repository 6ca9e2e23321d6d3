/*
 * Keeps a static list of live activities, so finishAll and finishAllActivities can close every
 * screen at once; finishAll also ends the process.
 */
package io.agora.report.common;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The live screens, added and removed by BaseActivity.
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * 关闭所有界面并结束应用
     */
    public static void finishAll() {
        finishAllActivities();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 关闭所有界面，进程保留（刚启动的界面随后显示）
     */
    public static void finishAllActivities() {
        // Iterates a copy, so a removal from activities during the loop cannot break the
        // iteration. Screens already finishing are skipped.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Emptied at once, even though finished screens have not been destroyed yet. Their later
        // removeActivity calls then find nothing to remove.
        activities.clear();
    }
}
