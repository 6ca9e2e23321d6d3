/*
 * Wraps the base engine to gather call statistics and a derived network quality score for an
 * extended handler. Engine events enter through onEvent, which forwards them to the handler. For
 * first-frame, video stat and transport quality events it also stores raw samples per uid in
 * mMediaStatsMap, with uid 0 for the local stream. After a successful join, a timer averages and
 * drains those samples every five seconds into mVoipStats, while the session stats event adds
 * volume, routing, memory and byte counts. joinChannel must run first to create the containers;
 * before that, or after leaveChannel or releaseResource drops them, samples are discarded. Event
 * callbacks and the timer thread share this state under the object's monitor.
 */
package io.agora.rtc.xm;

import android.app.ActivityManager;
import android.content.Context;
import android.media.AudioManager;
import android.os.Debug;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.internal.RtcEngineImpl;
import io.agora.rtc.internal.RtcEngineMessage.PError;
import io.agora.rtc.internal.RtcEngineMessage.PFirstLocalVideoFrame;
import io.agora.rtc.internal.RtcEngineMessage.PFirstRemoteVideoFrame;
import io.agora.rtc.internal.RtcEngineMessage.PLocalVideoStat;
import io.agora.rtc.internal.RtcEngineMessage.PMediaResJoinMedia;
import io.agora.rtc.internal.RtcEngineMessage.PMediaResTransportQuality;
import io.agora.rtc.internal.RtcEngineMessage.PRemoteVideoStat;
import io.agora.rtc.xm.IRtcEngineEventHandlerXM.LocalMediaStats;
import io.agora.rtc.xm.IRtcEngineEventHandlerXM.RemoteMediaStats;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public final class RtcEngineXM extends RtcEngineImpl {

    /**
     * Receives every callback; when null, onEvent ignores all events, including those the base
     * class would handle.
     */
    private IRtcEngineEventHandlerXM mHandler;
    /**
     * Created on the first successful join and cancelled by leaveChannel; non-null means ticks are
     * running.
     */
    private Timer mStatsTimer;

    /**
     * Stats delivered to the handler. Created by joinChannel and kept after leaveChannel so they
     * can still be read; dropped only by clearStatsObjects.
     */
    private IRtcEngineEventHandlerXM.RtcStats mVoipStats;
    /**
     * Per-uid raw samples gathered between ticks; uid 0 is the local stream. Null outside a joined
     * channel, which makes every sample producer a no-op.
     */
    private AbstractMap<Integer, TempMediaStats> mMediaStatsMap;

    /**
     * Make camera and record errors reach onErrorXM once per channel; both are reset by the leave
     * event.
     */
    private boolean mhasCameraError;
    private boolean mhasRecordError;

    /**
     * Sum of tx and rx bytes at the previous session stats update, used to turn the cumulative
     * counters into a per-update delta.
     */
    private int lastTotalBytes;
    private boolean monitorCellData;

    /**
     * Last score from calNetworkQualityXM, reported on each session stats event; joinChannel
     * resets it to 0.
     */
    private int networkQuality;
    /**
     * Counts of remote ticks with low or almost no frames. Only a tick of 8 or more frames resets
     * them, so the ticks need not be consecutive, and all remote uids share the same counters.
     */
    private int mconsLowFrameRate;
    private int mconsNullFrameRate;

    public RtcEngineXM(Context ctx, String appId, int audioProfile, IRtcEngineEventHandlerXM mHandler) {
        super(ctx, appId, mHandler);

        this.mHandler = null;
        mStatsTimer = null;
        mVoipStats = null;
        mMediaStatsMap = null;

        mhasCameraError = false;
        mhasRecordError = false;

        lastTotalBytes = 0;
        monitorCellData = false;

        networkQuality = 0;
        mconsLowFrameRate = 0;
        mconsNullFrameRate = 0;

        this.mHandler = mHandler;
        setPreferHeadset(false);

        // The 540000 bitrate limit equals one of the values setVideoBitrateLimitation accepts, and
        // the profile's maxBitRateSupported is set to the same figure.
        setParameters("{" + "\"rtc.audio_quality_indication\":false," + "\"rtc.transport_quality_indication\":true," + "\"rtc.video.bitrate_limit\":540000" + "}");
        setProfile("{" + "\"audioEngine\":{" + "\"miapp\":true," + "\"maxBitRateSupported\":540000," + "\"videoStreamType\":0}}", true);

        enableAudioVolumeIndication(400, 3);
        monitorHeadsetEvent(false);
        monitorBluetoothHeadsetEvent(false);
    }

    private class VideoResolution {
        public VideoResolution(int width, int height) {
            this.width = (short) width;
            this.height = (short) height;
        }

        public short width;
        public short height;
    }

    private class VideoFrameRate {
        public VideoFrameRate(int frameRate, int bitRate) {
            this.frameRate = frameRate;
            this.bitRate = bitRate;
        }

        public int frameRate;
        public int bitRate;
    }

    private class MediaQuality {
        public MediaQuality(short delay, short lost) {
            this.delay = delay;
            this.lost = lost;
        }

        public short delay;
        public short lost;
    }

    /**
     * Raw samples for one uid since the last tick. onTimer averages the lists and clears them,
     * while the resolution stays until the next first-frame event replaces it.
     */
    private class TempMediaStats {

        TempMediaStats() {
            audioQualityList = new ArrayList<MediaQuality>();
            videoQualityList = new ArrayList<MediaQuality>();
            videoFrameRateList = new ArrayList<VideoFrameRate>();
        }

        public VideoResolution videoResolution;
        public List<MediaQuality> audioQualityList;
        public List<MediaQuality> videoQualityList;
        public List<VideoFrameRate> videoFrameRateList;
    }

    /**
     * Lazily adds an entry for a new uid; returns null when no map exists, so callers drop the
     * sample.
     */
    private TempMediaStats getTempMediaStats(int uid) {
        if (mMediaStatsMap != null) {
            TempMediaStats stats = mMediaStatsMap.get(uid);
            if (stats == null) {
                stats = new TempMediaStats();
                mMediaStatsMap.put(uid, stats);
            }
            return stats;
        }

        return null;
    }

    /**
     * Returns the list that onTimer appends local averages to, recreating it if it was set to
     * null; returns null when no stats object exists.
     */
    private ArrayList<IRtcEngineEventHandlerXM.LocalMediaStats> getLocalMediaStats() {
        if (mVoipStats != null) {
            if (mVoipStats.localMediaStats == null) {
                mVoipStats.localMediaStats = new ArrayList<IRtcEngineEventHandlerXM.LocalMediaStats>();
            }
            return mVoipStats.localMediaStats;
        }
        return null;
    }

    /**
     * Creates the per-uid history list on first use; returns null when mVoipStats is absent.
     */
    private ArrayList<IRtcEngineEventHandlerXM.RemoteMediaStats> getRemoteMediaStats(int uid) {
        if (mVoipStats != null) {
            ArrayList<IRtcEngineEventHandlerXM.RemoteMediaStats> stats = mVoipStats.remoteMediaStats.get(uid);
            if (stats == null) {
                stats = new ArrayList<IRtcEngineEventHandlerXM.RemoteMediaStats>();
                mVoipStats.remoteMediaStats.put(uid, stats);
            }
            return stats;
        }
        return null;
    }

    /**
     * Not locked by itself; releaseResource wraps it in the monitor. Afterwards getVoipStatsXM and
     * the leave and session callbacks receive null.
     */
    public void clearStatsObjects() {
        mVoipStats = null;
        mMediaStatsMap = null;
    }

    private void createStatsObjects() {
        mVoipStats = new IRtcEngineEventHandlerXM.RtcStats();
        mMediaStatsMap = new HashMap<Integer, TempMediaStats>();
    }
	
    private int getAudioRouting() {
        AudioManager mManager = getAudioManager();
        return getAudioRouting(mManager);
    }

    // 5: bluetooth, 0: wired headset, 3: speakerphone, 1: earpiece
    private int getAudioRouting(AudioManager mManager) {
        if (mManager == null) {
            mManager = getAudioManager();
        }

        // Bluetooth SCO is checked first, so it wins when a wired headset is also reported;
        // earpiece is the fallback.
        if (mManager.isBluetoothScoOn()) {
           return 5;
        } else if (mManager.isWiredHeadsetOn()) {
            return 0;
        } else if (mManager.isSpeakerphoneOn()) {
            return 3;
        } else
            return 1;
    }

    private void updateAudioDeviceState() {
        if (mVoipStats != null) {
            AudioManager manager = getAudioManager();
            int streamType = AudioManager.STREAM_VOICE_CALL;
            int deviceVol = manager.getStreamVolume(streamType);
            int maxVol = manager.getStreamMaxVolume(streamType);
            // Converts volume to a percentage of the stream maximum, e.g. 4 of 7 gives 400 / 7 =
            // 57. A non-positive maximum would divide by zero, so the raw level is stored instead.
            if (maxVol <= 0) 
                mVoipStats.audioVolume = deviceVol;
            else 
                mVoipStats.audioVolume = deviceVol * 100 / maxVol;
            mVoipStats.audioRouting = getAudioRouting(manager);
        }
    }

    private int getAppMemoryUsage() {
        ActivityManager mActivityManager = getActivityManager();
        int pid = android.os.Process.myPid();
        int result = 0;
        Debug.MemoryInfo[] infos = mActivityManager.getProcessMemoryInfo(new int[]{pid});
        if (infos == null) {
            return result;
        }
        // The memory figure is total PSS plus private dirty pages, in the kilobytes that
        // Debug.MemoryInfo reports.
        result = infos[0].getTotalPss() + infos[0].getTotalPrivateDirty();
        return result;
    }

    /**
     * Merges the base engine's cumulative stats into mVoipStats on each session stats event;
     * returns early before a join or after release.
     */
    private void udpateSessionStats() {
        synchronized (this) {
            IRtcEngineEventHandler.RtcStats stats = getRtcStats();
            if (stats == null || mVoipStats == null) {
                return;
            }

            updateAudioDeviceState();

            mVoipStats.memAppUsage = getAppMemoryUsage();

            mVoipStats.totalDuration = stats.totalDuration;
            mVoipStats.txBytes = stats.txBytes;
            mVoipStats.rxBytes = stats.rxBytes;
            // Adds only the growth since the previous update, e.g. last 10000 and now 12500 gives
            // 2500. lastTotalBytes moves on even while monitoring is off, so enabling it mid-call
            // counts from that point only.
            if (monitorCellData) {
                mVoipStats.totalCellBytes += mVoipStats.txBytes + mVoipStats.rxBytes - lastTotalBytes;
            }
            lastTotalBytes = mVoipStats.txBytes + mVoipStats.rxBytes;
        }
    }

    private void udpateCallParameters() {
       synchronized (this) {
           if (mVoipStats != null) {
                // Runs on the engine-loaded event, before the handler is told; does nothing while
                // mVoipStats does not exist.
                mVoipStats.codec = "NOVA";
          }
       }
    }

    /**
     * Returns the shared live object, whose lists the timer keeps appending to.
     */
    public IRtcEngineEventHandlerXM.RtcStats getVoipStatsXM() {
        return mVoipStats;
    }

    @Override
    protected final void onEvent(int eventType, byte[] data) {
        // With no handler, every event is dropped, including the base class's default handling.
        if (mHandler != null) {
            switch (eventType) {
                // join channel success
                case 13001:
                {
                    // Not passed to super: onJoinChannelSuccess calls the handler itself and
                    // starts the stats timer.
                    onJoinChannelSuccess(data);
                    break;
                }
                // leave channel
                case 13006:
                {
                    mhasCameraError = false;
                    mhasRecordError = false;

                    super.onEvent(eventType, data);
                    // Passes mVoipStats after the base class has handled the event; it holds the
                    // whole call's history, or null if stats were released.
                    mHandler.onLeaveChannel(mVoipStats);
                    break;
                }
                // session stats
                case 13010:
                {
                    // Base handling runs first, then the base stats are merged in, so the handler
                    // sees this update's figures together with the latest network score.
                    super.onEvent(eventType, data);
                    udpateSessionStats();
                    mHandler.onUpdateSessionStats(mVoipStats);
                    mHandler.onNetworkQualityXM(networkQuality);
                    break;
                }
                // error
                case 101:
                {
                    PError error = new PError();
                    error.unmarshall(data);
                    // The listed codes also reach onErrorXM, with camera and record errors sent
                    // only once per channel; every error, listed or not, still reaches onError
                    // below.
                    switch (error.err) {
                        case 1001:
                        case 1002:
                        {
                            mHandler.onErrorXM(error.err);
                            break;
                        }
                        // camera error, reported once per channel
                        case 1003:
                        {
                            if (mhasCameraError) 
                                break;
                            mhasCameraError = true;
                            mHandler.onErrorXM(error.err);
                            break;
                        }
                        // record error, reported once per channel
                        case 1018:
                        {
                            if (mhasRecordError) 
                                break;
                            mhasRecordError = true;
                            mHandler.onErrorXM(error.err);
                            break;
                        }
                    }
                    mHandler.onError(error.err);
                    break;
                }
                // engine loaded
                case 1006:
                {
                    // Sets the codec before the base class and the handler see the engine-loaded
                    // event.
                    udpateCallParameters();

                    super.onEvent(eventType, data);
                    mHandler.onLoadEngineSuccess();
                    break;
                }
                // transport quality
                case 1101:
                {
                    onMediaQuality(data);
                    break;
                }
                case 14002:
                {
                    onFirstRemoteVideoFrame(data);
                    break;
                }
                case 14005:
                {
                    onFirstLocalVideoFrame(data);
                    break;
                }
                case 14004:
                {
                    onRemoteVideoStat(data);
                    break;
                }
                case 14003:
                {
                    onLocalVideoStat(data);
                    break;
                }
                default:
                {
                    super.onEvent(eventType, data);
                    break;
                }
            }
        }
    }

    @Override 
    public int joinChannel(String channel, String accessToken, String info, int uid) {
        // Each channel starts with fresh stats and counters; this must precede the join so that
        // samples from the first events have somewhere to go.
        createStatsObjects();

        lastTotalBytes = 0;
        mconsLowFrameRate = 0;
        mconsNullFrameRate = 0;
        networkQuality = 0;
        return super.joinChannel(channel, accessToken, info, uid);
    }

    @Override 
    public int leaveChannel() {
        // Cancels and purges the timer after the base leave, then drops only the sample map;
        // mVoipStats stays for onLeaveChannel and getVoipStatsXM. Clearing the map under the
        // monitor keeps it from vanishing in the middle of a tick.
        int res = super.leaveChannel();
        if (mStatsTimer != null) {
            mStatsTimer.cancel();
            mStatsTimer.purge();
            mStatsTimer = null;
        }
        synchronized (this) {
            mMediaStatsMap = null;
        }
        return res;
    }

    private void onJoinChannelSuccess(byte[] data) {
        PMediaResJoinMedia rejoin = new PMediaResJoinMedia();
        rejoin.unmarshall(data);
        // firstSuccess false means a rejoin, which gets its own callback.
        if (!rejoin.firstSuccess) {
            mHandler.onRejoinChannelSuccess(rejoin.channel, rejoin.uid, rejoin.elapsed);
        } else {
            mHandler.onJoinChannelSuccess(rejoin.channel, rejoin.uid, rejoin.elapsed);
        }
        if (mStatsTimer == null) {
            mStatsTimer = new Timer();
            // First tick after 5 s, then every 5 s until leaveChannel cancels the timer. A rejoin
            // keeps the running timer.
            mStatsTimer.scheduleAtFixedRate(new TimerTask() {
                @Override 
                public void run() {
                    onTimer();
                }
            }, 5000, 5000);
        }
    }

    /**
     * Appends one cumulative byte total and one CPU reading per tick, so both lists grow by one
     * entry every five seconds for the whole call.
     */
    private void onBasicStat() {
        IRtcEngineEventHandler.RtcStats stats = getRtcStats();
        if (stats == null || mVoipStats == null) {
            return;
        }
        mVoipStats.bytes.add(stats.txBytes + stats.rxBytes);
        mVoipStats.cpuUsage.add(stats.cpuAppUsage);
    }

    /**
     * Runs on the timer thread. Each uid in the map yields one averaged entry per tick, even when
     * no samples arrived and the averages stay 0. Nonzero uids go to that peer's history, and uid
     * 0 goes to the local list.
     */
    private void onTimer() {
        synchronized (this) {
            onBasicStat();
            if (mMediaStatsMap != null) {

                Iterator<Map.Entry<Integer, TempMediaStats>> iter = mMediaStatsMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<Integer, TempMediaStats> entry = iter.next();

                    int uid = entry.getKey();
                    if (uid != 0) {
                        RemoteMediaStats remoteStats = onRemoteMediaStats(entry.getValue());
                        if (remoteStats == null) {
                            continue;
                        }

                        ArrayList<RemoteMediaStats> mediaStats = getRemoteMediaStats(uid);
                        if (mediaStats == null) {
                            continue;
                        }
                        mediaStats.add(remoteStats);
                    } else {
                        LocalMediaStats localStats = onLocalMediaStats(entry.getValue());
                        if (localStats == null) {
                            continue;
                        }

                        ArrayList<LocalMediaStats> mediaStats = getLocalMediaStats();
                        if (mediaStats == null) {
                            continue;
                        }
                        mediaStats.add(localStats);
                    }
                }
            }
        }
    }

    /**
     * Average frame rate with one extra frame added before dividing, e.g. samples 14, 15 and 15
     * give (44 + 1) / 3 = 15. num must be nonzero, which callers ensure by checking that the list
     * is not empty.
     */
    private short calcFrameRate(int count, int num) {
        return (short) ((count + 1) / num);
    }

    /**
     * Truncating average, e.g. 300 + 330 + 360 gives 990 / 3 = 330; the short cast keeps only the
     * low 16 bits if the result exceeds 32767.
     */
    private short calcKBitRate(int count, int num) {
        return (short) (count / num);
    }

    /**
     * Maps one remote frame rate to a score. 12 and up gives 1, 10 to 11 gives 2, and 8 to 9 gives
     * 3; these three also clear both counters. 5 to 7 only changes a score below 3 to 3. 3 to 4
     * gives 4 once the low counter, which ticks below 3 also raise, reaches 2. Below 3 gives 5
     * once 200 such ticks are counted.
     */
    private void calNetworkQualityXM(int frameRate) {
        if (frameRate >= 3) {
            if (frameRate >= 5) {
                if (frameRate >= 8) {
                    // good quality
                    mconsLowFrameRate = 0;
                    mconsNullFrameRate = 0;
                    if (frameRate >= 12) {
                        networkQuality = 1;
                    } else if (frameRate >= 10) {
                        networkQuality = 2;
                    } else {
                        networkQuality = 3;
                    }
                } else if (networkQuality < 3) {
                    networkQuality = 3;
                }
            } else {
                mconsLowFrameRate++;
                if (mconsLowFrameRate >= 2) {
                    networkQuality = 4;
                }
            }
        } else {
            mconsNullFrameRate++;
            mconsLowFrameRate++;
            if (mconsNullFrameRate >= 200) {
                networkQuality = 5;
            }
       }
    }

    /**
     * Width and height come from the last first-frame event. Frame rate and KBitRate are averaged
     * over the samples since the last tick, and then the samples are cleared; with no samples the
     * rates stay 0.
     */
    private LocalMediaStats onLocalMediaStats(TempMediaStats stats) {

        LocalMediaStats localMediaStats = new LocalMediaStats();

        if (stats.videoResolution != null) {
            localMediaStats.video.width = stats.videoResolution.width;
            localMediaStats.video.height = stats.videoResolution.height;
        }

        if (!stats.videoFrameRateList.isEmpty()) {

            int count = 0;
            int rx = 0;
            int bit = 0;

            for (VideoFrameRate item : stats.videoFrameRateList) {
                rx += item.frameRate;
                bit += item.bitRate;
                count++;
            }

            localMediaStats.video.frameRate = calcFrameRate(rx, count);
            localMediaStats.video.KBitRate = calcKBitRate(bit, count);

            stats.videoFrameRateList.clear();

            return localMediaStats;
        } 

        return localMediaStats; 
    }

    /**
     * Averages delay and lost separately for audio and video over the samples since the last tick,
     * e.g. delays 100 and 151 give 251 / 2 = 125, then clears each list. The video frame-rate
     * average also feeds calNetworkQualityXM, so only remote peers affect the score.
     */
    private RemoteMediaStats onRemoteMediaStats(TempMediaStats stats) {

        RemoteMediaStats remoteMediaStats = new RemoteMediaStats();
        if (!stats.audioQualityList.isEmpty()) {
            int count = 0;
            int delay = 0;
            int lost = 0;
            for (MediaQuality item : stats.audioQualityList) {
                delay +=  item.delay;
                lost +=  item.lost;
                count++;
            }
            remoteMediaStats.audio.delay = (short) (delay / count);
            remoteMediaStats.audio.lost = (short) (lost / count);
            stats.audioQualityList.clear();
        }

        if (!stats.videoQualityList.isEmpty()) {
            int count = 0;
            int delay = 0;
            int lost = 0;
            for (MediaQuality item : stats.videoQualityList) {
                delay +=  item.delay;
                lost +=  item.lost;
                count++;
            }
            remoteMediaStats.video.delay = (short) (delay / count);
            remoteMediaStats.video.lost = (short) (lost / count);
            stats.videoQualityList.clear();
        }

        if (stats.videoResolution != null) {
            remoteMediaStats.video.width = stats.videoResolution.width;
            remoteMediaStats.video.height = stats.videoResolution.height;
        }

        if (!stats.videoFrameRateList.isEmpty()) {
            int count = 0;
            int rx = 0;
            int bit = 0;

            for (VideoFrameRate item : stats.videoFrameRateList) {
                rx += item.frameRate;
                bit += item.bitRate;
                count++;
            }

            remoteMediaStats.video.frameRate = calcFrameRate(rx, count);
            remoteMediaStats.video.KBitRate = calcKBitRate(bit, count);
            // Every remote uid with samples updates the shared score, so the last uid processed in
            // this tick decides it.
            calNetworkQualityXM(remoteMediaStats.video.frameRate);

            stats.videoFrameRateList.clear();
            return remoteMediaStats;
        } 

        return remoteMediaStats; 
    }

    private void setVideoResolution(int uid, int width, int height) {
        synchronized (this) {
            TempMediaStats stats = getTempMediaStats(uid);
            if (stats == null) {
                return;
            }

            stats.videoResolution = new VideoResolution(width, height);
        }
    }

    private void addVideoFrameRate(int uid, int rxFramesPerSecond, int rxBitrate) {
        // Called during event delivery while onTimer may be reading the same lists on the timer
        // thread, hence the monitor.
        synchronized (this) {
            TempMediaStats stats = getTempMediaStats(uid);
            if (stats == null) {
                return;
            }

            stats.videoFrameRateList.add(new VideoFrameRate(rxFramesPerSecond, rxBitrate));
        }
    }

    private void addMediaQuality(boolean isAudio, int uid, short delay, short lost) {
        synchronized (this) {
            TempMediaStats stats = getTempMediaStats(uid);
            if (stats == null) {
                return;
            }

            if (!isAudio) {
                stats.videoQualityList.add(new MediaQuality(delay, lost));
            } else {
                stats.audioQualityList.add(new MediaQuality(delay, lost));
            }
        }
    }

    private void onFirstLocalVideoFrame(byte[] data) {
        PFirstLocalVideoFrame firstFrame = new PFirstLocalVideoFrame();
        firstFrame.unmarshall(data);

        // set local video resolution
        setVideoResolution(0, firstFrame.width, firstFrame.height);
        mHandler.onFirstLocalVideoFrame(firstFrame.width, firstFrame.height, firstFrame.elapsed);
    }

    private void onFirstRemoteVideoFrame(byte[] data) {
        PFirstRemoteVideoFrame firstFrame = new PFirstRemoteVideoFrame();
        firstFrame.unmarshall(data);

        // set remote video resolution
        setVideoResolution(firstFrame.uid, firstFrame.width, firstFrame.height);
        mHandler.onFirstRemoteVideoFrame(firstFrame.uid, firstFrame.width, firstFrame.height, firstFrame.elapsed);
    }

    // on remote video stats
    private void onRemoteVideoStat(byte[] data) {
        PRemoteVideoStat rStat = new PRemoteVideoStat();
        rStat.unmarshall(data);

        // Uid 0 is reserved for the local stream in the sample map, so a remote stat with uid 0 is
        // dropped and the handler is not called for it.
        if (rStat.stats.uid != 0) {
             addVideoFrameRate(rStat.stats.uid, rStat.stats.receivedFrameRate, rStat.stats.receivedBitrate);
        } else {
             return;
        }
        mHandler.onRemoteVideoStats(rStat.stats);
    }

    //on local video stats
    private void onLocalVideoStat(byte[] data) {
        PLocalVideoStat lStat = new PLocalVideoStat();
        lStat.unmarshall(data);
        // Sent figures are stored under uid 0, the same key the first local frame uses for
        // resolution.
        addVideoFrameRate(0, lStat.stats.sentFrameRate, lStat.stats.sentBitrate);
        mHandler.onLocalVideoStats(lStat.stats);
    }

    // media transportquality
    private void onMediaQuality(byte[] data) {
        PMediaResTransportQuality qstats = new PMediaResTransportQuality();
        qstats.unmarshall(data);

        // add audio or video quality data
        addMediaQuality(qstats.isAudio, qstats.peer_uid, qstats.delay, qstats.lost);

        // video or audio
        if (!qstats.isAudio) {
            mHandler.onVideoTransportQuality(qstats.peer_uid, qstats.bitrate, qstats.delay, qstats.lost);
        } else {
            mHandler.onAudioTransportQuality(qstats.peer_uid, qstats.bitrate, qstats.delay, qstats.lost);
        }
    }

    /**
     * Returns 3, 4, 5 or 2 for "2G", "3G", "4G" and "WIFI" in any letter case, and -1 for anything
     * else; the argument must not be null.
     */
    private int convertNetworkType(String netWorkType) {
        int netType = -1;

        if (netWorkType.equalsIgnoreCase("2G")) {
            netType = 3;
        } else if (netWorkType.equalsIgnoreCase("3G")) {
            netType = 4;
        } else if (netWorkType.equalsIgnoreCase("4G")) {
            netType = 5;
        } else if (netWorkType.equalsIgnoreCase("WIFI")) {
            netType = 2;
        }
        return netType;
    }

    public void releaseResource() {
        synchronized (this) {
            clearStatsObjects();
        }
    }

    public int setVideoBitrateLimitation(int bitrate) {
        // Accepts only the four listed bitrates and applies each to both the parameter and the
        // profile, returning the profile call's result; any other value returns -2 and changes
        // nothing.
        switch (bitrate) {
            case 160000:
            case 270000:
            case 540000:
            case 1140000:
            {
                setParameters(formatString("{\"rtc.video.bitrate_limit\":%d}", bitrate));
                return setProfile(formatString("{\"audioEngine\":{\"maxBitRateSupported\":%d}}", bitrate), true);
            }
            default:
                return -2;
        }
    }

    public void enableMonitorTraffic(boolean enabled) {
        // Affects totalCellBytes only from the next session stats update on; it does not check
        // which network is in use.
        monitorCellData = enabled;
    }

    private static String formatString(String format, Object... args) {
        // Locale.US keeps %d output in ASCII digits whatever the device locale, so the JSON stays
        // parseable.
        return String.format(Locale.US, format, args);
    }

}
