/*
 * Stand-in for the media SDK's engine (stubs/rtc, see README): the members AgoraAPI and
 * ChatActivity call. Video views are plain views; nothing is captured or rendered.
 */
package io.agora.rtc;

import android.content.Context;
import android.view.SurfaceView;

public abstract class RtcEngine {

    public static SurfaceView CreateRendererView(Context context) {
        return new SurfaceView(context);
    }

    public abstract int joinChannel(String token, String channel, String info, int uid);

    public abstract int leaveChannel();
}
