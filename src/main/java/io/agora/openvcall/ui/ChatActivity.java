/*
 * Runs one video meeting. initUIandEvent builds the media engine once per process, applies the
 * optional encryption settings from the intent, starts local video and logs into signalling with
 * the stored account and uid; a successful login joins the channel named by the intent, and the
 * join reports entry to the server. Engine events reach the static handler, which forwards remote
 * joins and departures to the ChatActivity held in showing, on its UI thread. deInitUIandEvent
 * drops the callbacks, leaves the channel, logs out, and reports leaving only if entry was
 * reported.
 */
package io.agora.openvcall.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.branezo.asnic.Config;

import io.agora.AgoraAPI;
import io.agora.NativeAgoraAPI;
import io.agora.openvcall.R;
import io.agora.report.common.Common;
import io.agora.report.common.Log;
import io.agora.report.common.ShowDialog;
import io.agora.report.common.SpFile;
import io.agora.report.http.RequestData;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.xm.IRtcEngineEventHandlerXM;
import io.agora.rtc.xm.RtcEngineXM;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 视频会议：登录信令、加入以会议id命名的频道（信令与媒体），显示本地与远端画面
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Made once for the process, since AgoraAPI keeps the first media engine it is given.
     */
    private static RtcEngineXM engine = null;
    /**
     * The meeting screen on show, which the engine's events reach.
     */
    private static ChatActivity showing = null;

    /**
     * Static, like engine, because the engine keeps the handler it was built with. It can't refer
     * to one screen, so each event goes through showRemote to whichever screen is showing.
     */
    private static final IRtcEngineEventHandlerXM handler = new IRtcEngineEventHandlerXM() {
        @Override
        public void onUserJoined(int uid, int elapsed) {
            showRemote(uid, true);
        }

        @Override
        public void onUserOffline(int uid, int reason) {
            showRemote(uid, false);
        }
    };

    /**
     * Adds or removes a remote user's view on the meeting screen on show, on its UI thread.
     */
    private static void showRemote(final int uid, final boolean joined) {
        // Reads showing once, so the posted task keeps a fixed screen even if deInitUIandEvent
        // clears the field meanwhile. Events that arrive while no screen is showing are dropped.
        final ChatActivity chat = showing;
        if (chat != null) {
            chat.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (joined) {
                        chat.addRemoteView(uid);
                    } else {
                        chat.removeRemoteView(uid);
                    }
                }
            });
        }
    }

    /**
     * Filled by x.view().inject in BaseActivity.onCreate, which runs before this class's onCreate
     * body uses btnHangup.
     */
    @ViewInject(R.id.fl_chat_local)
    private FrameLayout flLocal;//本地画面
    @ViewInject(R.id.ll_chat_remote)
    private LinearLayout llRemote;//远端画面
    @ViewInject(R.id.btn_chat_hangup)
    private Button btnHangup;//挂断

    private AgoraAPI agoraAPI;
    private String channel;
    private String userKey;
    private boolean entered = false;
    /**
     * One view per remote uid. addRemoteView skips a uid already present and removeRemoteView
     * skips one that is absent, so repeated join or offline events add nothing twice and never
     * fail.
     */
    private SparseArray<View> remoteViews = new SparseArray<>();

    /**
     * Shared by the enter and leave reports. It only logs the reply or the error, so the meeting
     * goes on whatever the server answers.
     */
    private Callback.CacheCallback<String> logCallback = new Callback.CacheCallback<String>() {
        @Override
        public boolean onCache(String result) {
            return false;
        }

        @Override
        public void onSuccess(String result) {
            Log.e(result);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            Log.e(ex.toString());
        }

        @Override
        public void onCancelled(CancelledException cex) {
        }

        @Override
        public void onFinished() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTitle assigns ivBack, so it must run before ivBack's listener is set below. That
        // listener replaces the default Utils.exit one, so the back icon asks for confirmation
        // instead of closing the screen.
        setTitle(getIntent().getStringExtra("title"), true, false);
        channel = getIntent().getStringExtra("ecHANEL");
        userKey = SpFile.getString("userkey");
        ivBack.setOnClickListener(this);
        btnHangup.setOnClickListener(this);
    }

    @Override
    protected void initUIandEvent() {
        // Uses the application context, so the long-lived static engine does not hold on to this
        // activity.
        if (engine == null) {
            engine = new RtcEngineXM(getApplicationContext(), Config.APPID, 0, handler);
        }
        // Set before login, so remote users who join after the channel is entered land on this
        // screen.
        showing = this;
        String secret = getIntent().getStringExtra("xdL_encr_key_");
        // Encryption is configured only when the intent carries a secret, and the mode is then
        // read from the intent as well.
        if (Common.isNotNull(secret)) {
            engine.setEncryptionSecret(secret);
            engine.setEncryptionMode(getIntent().getStringExtra("tOK_edsx_Mode"));
        }
        engine.enableVideo();
        SurfaceView localView = RtcEngine.CreateRendererView(this);
        flLocal.addView(localView);
        // uid 0 in the canvas marks the local user's own video.
        engine.setupLocalVideo(new VideoCanvas(localView, 0));

        agoraAPI = AgoraAPI.getInstanceWithMedia(getApplicationContext(), Config.APPID, engine);
        // Order of events: login, then onLoginSuccess joins the channel, then onChannelJoined
        // marks the meeting entered and reports it. A failed login shows a toast and closes the
        // screen.
        agoraAPI.callbackSet(new NativeAgoraAPI.CallBack() {
            @Override
            public void onLoginSuccess(int uid, int fd) {
                agoraAPI.channelJoin(channel);
            }

            @Override
            public void onLoginFailed(int ecode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Common.showToast("会议登录失败，请稍后重试！");
                        finish();
                    }
                });
            }

            @Override
            public void onChannelJoined(String channelName) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Set together with the entry report, so deInitUIandEvent sends a leave
                        // report only after an entry report went out.
                        entered = true;
                        RequestData.enterMeeting(channel, userKey, logCallback);
                    }
                });
            }
        });
        // Logs in with the stored account and uid, and with empty strings in the other two text
        // arguments.
        agoraAPI.login(SpFile.getString("account"), "", Config.APPID, SpFile.getInt("uid"), "");
    }

    private void addRemoteView(int uid) {
        if (remoteViews.get(uid) == null) {
            SurfaceView remoteView = RtcEngine.CreateRendererView(this);
            // Each remote view is 120dp wide and as tall as llRemote, added after those already
            // there.
            llRemote.addView(remoteView, new LinearLayout.LayoutParams(Common.dip2px(this, 120), LinearLayout.LayoutParams.MATCH_PARENT));
            engine.setupRemoteVideo(new VideoCanvas(remoteView, uid));
            remoteViews.put(uid, remoteView);
        }
    }

    private void removeRemoteView(int uid) {
        View remoteView = remoteViews.get(uid);
        if (remoteView != null) {
            llRemote.removeView(remoteView);
            remoteViews.remove(uid);
        }
    }

    @Override
    public void onClick(View v) {
        // Any click (back icon or hang-up) and the back key all show the same exit dialog, with
        // type 1, instead of closing at once.
        ShowDialog.ExitMeetingDialog(this, "您是否确定退出会议？", 1);
    }

    @Override
    public void onBackPressed() {
        ShowDialog.ExitMeetingDialog(this, "您是否确定退出会议？", 1);
    }

    @Override
    protected void deInitUIandEvent() {
        // Clears showing only if it is still this screen, since a newer ChatActivity may have set
        // itself there before this one is destroyed.
        if (showing == this) {
            showing = null;
        }
        // Callbacks are removed first, so a late login or join reply can't rejoin the channel or
        // report entry after leaving.
        agoraAPI.callbackSet(null);
        agoraAPI.channelLeave(channel);
        agoraAPI.logout();
        if (entered) {
            RequestData.leaveMeeting(channel, userKey, logCallback);
        }
    }
}
