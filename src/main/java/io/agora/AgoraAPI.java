/*
 * Adds a media engine to the signaling singleton. channelJoin and channelLeave run the signaling
 * call on the caller's thread, then queue Msg commands in q. A worker thread started by the
 * constructor takes them in order and applies them to the RtcEngine, which is either the one
 * passed in or one created from ctx and vid. The static factories share the parent's lock and
 * instance slot, and they replace a signaling-only instance with this class.
 */
package io.agora;

import android.content.Context;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.IRtcEngineEventHandlerEx;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.RtcEngineEx;

import java.util.concurrent.LinkedBlockingDeque;

public class AgoraAPI extends AgoraAPIOnlySignal{
    /**
     * Handler with no overrides, given to RtcEngineEx.create only when no engine is supplied.
     */
    IRtcEngineEventHandler mediaCB = new IRtcEngineEventHandlerEx(){

    };

    private RtcEngine mNative = null;
    private IRtcEngineEventHandler m_user_media_cb = null;

    protected AgoraAPI(Context ctx, RtcEngine media, String vid){
        super(ctx, vid);
        // worker thread that applies queued join/leave requests to the media engine
        new Thread(new Runnable() {

            @Override
            public void run() {
                while(true){
                    try {
                        Msg msg = q.take();
                        // cmd is matched by identity. This works because the Msg objects built
                        // here use the literals "join" and "leave", which the language interns to
                        // single objects.
                        if(msg.cmd == "join"){
                            // arg1 is the key (null from the one-argument channelJoin) and arg2
                            // the channel name; the uid is read from the native layer at this
                            // moment.
                            mNative.joinChannel((String)msg.arg1, (String)msg.arg2, "", getuid());
                        }
                        if(msg.cmd == "leave") {
                            mNative.leaveChannel();
                        }

                    } catch (InterruptedException e) {
                        // An interrupt is printed and the loop continues, so the worker never
                        // exits.
                        e.printStackTrace();
                    }
                }
            }

        }).start();
        if(media != null){
            mNative = media;
        }else{
            mNative = (RtcEngineEx) RtcEngineEx.create(ctx, vid, mediaCB);
        }
    }

    public RtcEngine getMedia(){
        return mNative;
    }

    public static AgoraAPI getInstanceWithKey(Context ctx, String vid) {
        return getInstance(ctx, null, vid);
    }

    public static AgoraAPI getInstanceWithMedia(Context ctx, String vid, RtcEngine media) {
        return getInstance(ctx, media, vid);
    }

    private static AgoraAPI getInstance(Context ctx, RtcEngine media, String vid) {
        // Only the first call builds the instance, or the first after a signaling-only getInstance.
        // Later calls ignore ctx, media and vid. The constructor has already started the loop.
        synchronized(AgoraAPIOnlySignal.lock) {
            if (!(AgoraAPIOnlySignal.instance instanceof AgoraAPI)) {
                AgoraAPIOnlySignal.instance = new AgoraAPI(ctx, media, vid);
            }
        }
        return ((AgoraAPI) AgoraAPIOnlySignal.instance);
    }

    static class Msg{
        String cmd;
        Object arg1;
        Object arg2;
        public Msg(String cmd_, Object arg1_, Object arg2_){
            cmd = cmd_;
            arg1 = arg1_;
            arg2 = arg2_;
        }
    }
    LinkedBlockingDeque<Msg> q = new LinkedBlockingDeque<>();

    public void channelJoin(String cname, String key){
        super.channelJoin(cname);
        // The leave is queued ahead of the join, so the media engine drops any current channel
        // before joining cname.
        q.add(new Msg("leave", key, cname));
        q.add(new Msg("join", key, cname));
    }

    public void channelJoin(String cname){
        channelJoin(cname, null);
    }

    public void channelLeave(String cname){
        super.channelLeave(cname);
        q.add(new Msg("leave", "", cname));

    }
}
