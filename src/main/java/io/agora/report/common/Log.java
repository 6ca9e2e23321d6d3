/*
 * Wraps Android logging so that each method writes under one fixed tag, and only when debugging is
 * on. Each message is prefixed with the calling class's simple name and line number.
 */
package io.agora.report.common;

import io.agora.openvcall.AGApplication;

public class Log {

    /**
     * Copied once at class initialization, so later changes to AGApplication.isDebug are not seen.
     */
    private static boolean isDebug = AGApplication.isDebug;
    private static String TAG = "ShiXLake";

    protected static String buildMessage(String msg) {
        // Frame 0 is buildMessage and frame 1 is e, i or w, so frame 2 is their caller. Calling
        // buildMessage directly or through another wrapper level reports the wrong frame.
        StackTraceElement caller = new Throwable().fillInStackTrace().getStackTrace()[2];
        String clazzName = caller.getClassName();
        clazzName = clazzName.substring(clazzName.lastIndexOf(".") + 1);

        return (clazzName + ":" + caller.getLineNumber() + "==>" + msg);
    }

    public static void e(String message) {
        if (isDebug == true) {
            android.util.Log.e(TAG, buildMessage(message));
        }
    }

    public static void i(String message) {
        if (isDebug == true) {
            android.util.Log.i(TAG, buildMessage(message));
        }
    }

    public static void w(String message) {
        if (isDebug == true) {
            android.util.Log.w(TAG, buildMessage(message));
        }
    }
}
