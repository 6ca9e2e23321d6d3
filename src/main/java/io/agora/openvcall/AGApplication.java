package io.agora.openvcall;

import android.app.Activity;
import android.app.Application;

import io.agora.report.common.Constant;
import io.agora.report.common.SpFile;

import org.xutils.x;

public class AGApplication extends Application {
    public static boolean isDebug = false;
    /**
     * The screen on top, kept by BaseActivity; Common.showToast and Utils.justCall use it.
     */
    public static Activity activity = null;

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        SpFile.initSpFile(this, Constant.SpFileName);
    }
}
