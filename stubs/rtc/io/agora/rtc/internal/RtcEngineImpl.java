/*
 * Stand-in for the media SDK's engine (stubs/rtc, see README), written from what RtcEngineXM,
 * AgoraAPI and ChatActivity call. Engines in one process that join the same channel meet here:
 * joinChannel delivers the join (13001) through onEvent from the engine's own event thread, tells
 * the others that a user joined and this engine who is already there; leaveChannel delivers the
 * leave (13006) and tells the others that the user went offline. No media is captured, sent or
 * rendered, so the byte counts stay 0.
 */
package io.agora.rtc.internal;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngineEx;
import io.agora.rtc.internal.RtcEngineMessage.Marshallable;
import io.agora.rtc.internal.RtcEngineMessage.PMediaResJoinMedia;
import io.agora.rtc.internal.RtcEngineMessage.PUserJoined;
import io.agora.rtc.internal.RtcEngineMessage.PUserOffline;
import io.agora.rtc.video.VideoCanvas;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RtcEngineImpl extends RtcEngineEx {
    public static final int EVENT_JOIN_CHANNEL_SUCCESS = 13001;
    public static final int EVENT_LEAVE_CHANNEL = 13006;
    public static final int EVENT_USER_JOINED = 13101;
    public static final int EVENT_USER_OFFLINE = 13102;

    /** The channels of this process and the engines in each. */
    private static final Map<String, List<RtcEngineImpl>> channels = new HashMap<>();

    private final Context context;
    private final IRtcEngineEventHandler handler;
    private final ExecutorService events = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "RtcEngineEvents");
        thread.setDaemon(true);
        return thread;
    });

    private String channel;
    private int uid;
    private long joinedAt;

    /**
     * The appId is dropped here, whereas the SDK's engine is made for that app ID and uses it when
     * it joins channels.
     */
    public RtcEngineImpl(Context context, String appId, IRtcEngineEventHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Token and info are ignored and no server is contacted, whereas the SDK's joinChannel sends
     * the token to have the join authorized.
     */
    @Override
    public int joinChannel(String token, String channel, String info, int uid) {
        synchronized (channels) {
            if (this.channel != null) {
                return -1;
            }
            this.channel = channel;
            this.uid = uid;
            joinedAt = SystemClock.elapsedRealtime();
            PMediaResJoinMedia joined = new PMediaResJoinMedia();
            joined.channel = channel;
            joined.uid = uid;
            joined.firstSuccess = true;
            post(EVENT_JOIN_CHANNEL_SUCCESS, joined);
            List<RtcEngineImpl> peers = channels.computeIfAbsent(channel, name -> new ArrayList<>());
            for (RtcEngineImpl peer : peers) {
                peer.post(EVENT_USER_JOINED, userJoined(uid, peer.elapsed()));
                post(EVENT_USER_JOINED, userJoined(peer.uid, 0));
            }
            peers.add(this);
        }
        return 0;
    }

    @Override
    public int leaveChannel() {
        synchronized (channels) {
            if (channel == null) {
                return -1;
            }
            List<RtcEngineImpl> peers = channels.get(channel);
            peers.remove(this);
            if (peers.isEmpty()) {
                channels.remove(channel);
            }
            for (RtcEngineImpl peer : peers) {
                PUserOffline offline = new PUserOffline();
                offline.uid = uid;
                peer.post(EVENT_USER_OFFLINE, offline);
            }
            channel = null;
        }
        events.execute(() -> onEvent(EVENT_LEAVE_CHANNEL, new byte[0]));
        return 0;
    }

    private static PUserJoined userJoined(int uid, int elapsed) {
        PUserJoined joined = new PUserJoined();
        joined.uid = uid;
        joined.elapsed = elapsed;
        return joined;
    }

    private int elapsed() {
        return (int) (SystemClock.elapsedRealtime() - joinedAt);
    }

    private void post(int eventType, Marshallable message) {
        byte[] data = message.marshall();
        events.execute(() -> onEvent(eventType, data));
    }

    /**
     * Hands the stand-in's events to the handler; RtcEngineXM handles the join itself.
     */
    protected void onEvent(int eventType, byte[] data) {
        switch (eventType) {
            case EVENT_JOIN_CHANNEL_SUCCESS: {
                PMediaResJoinMedia joined = new PMediaResJoinMedia();
                joined.unmarshall(data);
                handler.onJoinChannelSuccess(joined.channel, joined.uid, joined.elapsed);
                break;
            }
            case EVENT_USER_JOINED: {
                PUserJoined joined = new PUserJoined();
                joined.unmarshall(data);
                handler.onUserJoined(joined.uid, joined.elapsed);
                break;
            }
            case EVENT_USER_OFFLINE: {
                PUserOffline offline = new PUserOffline();
                offline.unmarshall(data);
                handler.onUserOffline(offline.uid, offline.reason);
                break;
            }
            default:
                break;
        }
    }

    /**
     * The call's figures: the time since joining, in seconds; null outside a channel.
     */
    public IRtcEngineEventHandler.RtcStats getRtcStats() {
        synchronized (channels) {
            if (channel == null) {
                return null;
            }
            IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
            stats.totalDuration = elapsed() / 1000;
            return stats;
        }
    }

    public int enableVideo() {
        return 0;
    }

    /**
     * Returns 0 and binds nothing, so the canvas view stays blank, whereas the SDK draws the local
     * camera's video into that view.
     */
    public int setupLocalVideo(VideoCanvas canvas) {
        return 0;
    }

    /**
     * Returns 0 and binds nothing, whereas the SDK renders the given uid's remote video into the
     * canvas view.
     */
    public int setupRemoteVideo(VideoCanvas canvas) {
        return 0;
    }

    /**
     * The secret is ignored and no media is encrypted, whereas in the SDK it turns on built-in
     * encryption of the call.
     */
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    public int setEncryptionMode(String mode) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int setProfile(String profile, boolean merge) {
        return 0;
    }

    public int setPreferHeadset(boolean enabled) {
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int monitorHeadsetEvent(boolean monitor) {
        return 0;
    }

    public int monitorBluetoothHeadsetEvent(boolean monitor) {
        return 0;
    }

    protected AudioManager getAudioManager() {
        return (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    protected ActivityManager getActivityManager() {
        return (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }
}
