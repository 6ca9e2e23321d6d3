/*
 * Wraps one SharedPreferences file and its editor in static fields, so any code can read and write
 * typed values by key once initSpFile has opened the file. Before that, reads return the same
 * defaults as a missing key (false, 0 or "") and writes and clearData are dropped without notice.
 */
package io.agora.report.common;

import android.content.Context;
import android.content.SharedPreferences;

public class SpFile {
    protected static SharedPreferences sp = null;
    /**
     * Set in the same step as sp, so the two are either both null or both set.
     */
    protected static SharedPreferences.Editor editor = null;

    public static void clearData() {
        if (sp != null) {
            if (editor != null) {
                // apply() updates the values in memory at once and writes them to disk in the
                // background, so the method returns before the file is written.
                editor.clear().apply();
            }
        }
    }

    public static boolean getBoolean(String key) {
        if (sp != null) {
            return sp.getBoolean(key, false);
        }
        return false;
    }

    public static float getFloat(String key) {
        if (sp != null) {
            return sp.getFloat(key, 0);
        }
        return 0;
    }

    public static int getInt(String key) {
        if (sp != null) {
            // A stored 0 and an absent key both give 0, so callers cannot tell them apart.
            return sp.getInt(key, 0);
        }
        return 0;
    }

    public static String getString(String key) {
        if (sp != null) {
            return sp.getString(key, "");
        }
        return "";
    }

    public static void initSpFile(Context context, String key) {
        // Only the first call opens a file, and later calls with another name are ignored.
        if (sp == null) {
            sp = context.getSharedPreferences(key, Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    public static void putBoolean(String key, boolean value) {
        if (sp != null) {
            if (editor != null) {
                editor.putBoolean(key, value).apply();
            }
        }

    }

    public static void putFloat(String key, float value) {
        if (sp != null) {
            if (editor != null) {
                editor.putFloat(key, value).apply();
            }
        }

    }

    public static void putInt(String key, int value) {
        if (sp != null) {
            if (editor != null) {
                editor.putInt(key, value).apply();
            }
        }

    }

    public static void putString(String key, String value) {
        if (sp != null) {
            if (editor != null) {
                editor.putString(key, value).apply();
            }
        }

    }
}
