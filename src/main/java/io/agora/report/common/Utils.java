/*
 * Static helpers for moving between screens with fixed slide animations, for turning relative
 * image paths into full URLs, for loose null checks on values and for opening the phone dialer.
 */
package io.agora.report.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import io.agora.openvcall.AGApplication;
import io.agora.openvcall.R;

public class Utils {


    /**
     * 退出当前界面,并带过渡动画效果
     */
    public static void exit(Activity activity) {
        activity.finish();
        // Called after finish() so the exit animation applies to this activity closing.
        activity.overridePendingTransition(R.anim.exit_right_in,
                R.anim.exit_right_out);
    }

    /**
     * @param cls      目标Activity的class
     */
    public static void goToOtherClass(Activity activity, Class<?> cls) {
        // Every goToOtherClass overload starts the target and then sets the push_left transition.
        // The Bundle versions copy the extras into the intent first.
        Intent intent = new Intent(activity, cls);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);

    }

    /**
     * 跳转页面并返回result结果（requestCode）
     */
    public static void goToOtherClass(Activity activity, Class<?> cls,
                                      int requestCode) {
        Intent intent = new Intent(activity, cls);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);

    }

    public static void goToOtherClass(Activity activity, Class<?> cls,
                                      Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);

    }

    public static void goToOtherClass(Activity activity, Class<?> cls,
                                      Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, cls);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);

    }

    public static String isHTTPImage(String path) {
        if (Common.isNotNull(path)) {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                return path;
            } else {
                return Constant.IMAGE_URL + path;
            }
        }

        // A path that Common.isNotNull rejects is returned just as it came.
        return path;
    }

    /**
     * Returns false for null, for "", for "undefined" and for the text "null" in any case, e.g.
     * "NULL" or "Null".
     */
    public static boolean isnotNull(Object value) {
        if (value != null) {
            if (!value.toString().equals("")) {
                if (!value.toString().toLowerCase().equals("null")) {
                    // This test compares the object itself with "undefined", so it only matches
                    // when value is a String; another object whose text is "undefined" still
                    // returns true.
                    if (!"undefined".equals(value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 打开拨号界面
     */
    public static void justCall(String uri) {
        if (Common.isNotNull(uri)) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still has to
            // place the call. The intent is launched from AGApplication.activity.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + uri));
            AGApplication.activity.startActivity(intent);
        } else {
            Common.showToast("暂无联系电话");
        }
    }


}
