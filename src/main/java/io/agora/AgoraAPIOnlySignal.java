/*
 * Process-wide signaling client. The first getInstance builds it: the constructor routes native
 * callbacks through a default forwarder, passes device model, OS release, ANDROID_ID and vid to
 * dbg, and starts the native loop on a thread named AgoraSDKLoop. lock and instance are shared
 * with AgoraAPI, which may replace a plain instance.
 */
package io.agora;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class AgoraAPIOnlySignal extends NativeAgoraAPI{
    private CallBack m_cb_default = new CallBack();
    protected static Object lock = new Object();
    protected static AgoraAPIOnlySignal instance = null;

    protected AgoraAPIOnlySignal(Context ctx, String vid)
    {
        // super reaches the native setter; the override would only retarget the forwarder.
        super.callbackSet(m_cb_default);

        String android_id = Settings.Secure.getString(ctx
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        String device_info = Build.MODEL + '/' + Build.VERSION.RELEASE;


        dbg("_device_info", device_info);
        dbg("_device_id", android_id);
        dbg("_vid", vid);

        start();
    }

    /**
     * Later calls ignore ctx and vid and may return an AgoraAPI.
     */
    public static AgoraAPIOnlySignal getInstance(Context ctx, String vid){
        synchronized(lock) {
            if (instance == null) {
                instance = new AgoraAPIOnlySignal(ctx, vid);
            }
        }
        return instance;
    }

    @Override
    public void callbackSet(ICallBack callback){
        // the native side keeps the default forwarder; only its target changes
        m_cb_default.setCB(callback);
    }

    // runs the native SDK loop on its own thread
    @Override
    public void start()
    {
        Runnable doAgora = new Runnable() {
            @Override
            public void run() {
                runNativeLoop();
            }
        };

        new Thread(doAgora,"AgoraSDKLoop").start();
    }
    private void runNativeLoop(){
        super.start();
    }
};
