/*
 * Stand-in for the media SDK (stubs/rtc, see README): the factory AgoraAPI uses when it is given
 * no engine.
 */
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.internal.RtcEngineImpl;

public abstract class RtcEngineEx extends RtcEngine {

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        return new RtcEngineImpl(context, appId, handler);
    }
}
