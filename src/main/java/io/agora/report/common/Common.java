/*
 * Static helpers for screen and UI work: dp and px conversion using the display density, a loose
 * "has a value" test, colouring part of a string, a connectivity check over Wi-Fi and mobile
 * networks, and a toast helper. The toast lives in a shared static field and is created against
 * AGApplication.activity on first use. Later calls only change its text and show it again.
 */
package io.agora.report.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

import io.agora.openvcall.AGApplication;

public class Common {

    private static Toast toast = null;

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.75, 10dp gives 27.5
     * + 0.5 = 28px. Negative inputs truncate toward zero, so they do not round the same way.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Uses the same rounding in reverse: 28px at density 2.75 is about 10.18, and 10.18 + 0.5
     * truncates to 10dp.
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 判断对象是否不为空
     *
     * @param o 对象
     * @return boolean
     */
    public static boolean isNotNull(Object o) {
        // Rejects null, an empty toString, and "null" in any letter case. The last test uses
        // equals against the object itself, so only a String exactly equal to "undefined" is
        // rejected; "Undefined" passes.
        return o != null && !(o.toString().equals("")) && !o.toString().toLowerCase().equals("null") && !"undefined".equals(o);
    }

    /**
     * 用于TextView的字符串颜色显示
     *
     * @param content  明文
     * @param startKey 变色起始位置
     * @param endKey   变色结束位置
     * @param color    颜色
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder setTVColor(String content, int startKey, int endKey, int color) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // The span covers the characters from startKey up to but not including endKey. Indices
        // outside the content make setSpan throw.
        spanBuilder.setSpan(colorSpan, startKey, endKey,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanBuilder;
    }

    public static void setTVColor(String content, String startText, String endText, int color, TextView textView) {
        int startKey = content.indexOf(startText);
        // The +1 extends the span through only the first character of endText. For content "Total
        // 12 people", startText "12" and endText "2", the span is 6 to 8 and colours "12". If
        // startText is not found, the start index is -1 and setSpan throws.
        int endKey = content.indexOf(endText) + 1;

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        spanBuilder.setSpan(colorSpan, startKey, endKey, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spanBuilder);
    }

    /**
     * 条件判断网络是否已连接
     *
     * @return boolean
     */
    public static boolean getHaveNetWork(Context mContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi counts only when its state is CONNECTED; connecting or suspended states count as
        // offline.
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean isWifi = false;
        boolean isGprs = false;
        if (NetworkInfo.State.CONNECTED == wifiInfo.getState()) {
            // 查看WIFI是否连接
            isWifi = true;
        }

        // 查看GPRS,3g是否连接
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // getNetworkInfo returns null for a network type the device does not support, such as a
        // device with no mobile radio, hence the null check.
        if (mobileInfo != null && NetworkInfo.State.CONNECTED == mobileInfo.getState()) {
            isGprs = true;
        }
        return isWifi || isGprs;
    }


    public static void showToast(String str) {

        try {
            // Reusing one Toast means rapid calls replace the visible text instead of queueing
            // several toasts. Any exception is swallowed, so a failure shows nothing.
            if (toast == null)
                toast = Toast.makeText(AGApplication.activity, str, Toast.LENGTH_LONG);
            else toast.setText(str);
            toast.show();
        } catch (Exception e) {
        }
    }

}
