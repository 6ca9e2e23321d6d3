/*
 * Defines the statistics containers and extra callback hooks that RtcEngineXM fills and calls.
 * Every hook has an empty body, so a handler subclass overrides only the events it needs.
 */
package io.agora.rtc.xm;

import io.agora.rtc.IRtcEngineEventHandler;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class IRtcEngineEventHandlerXM extends IRtcEngineEventHandler {

    public static class LocalVideoStats {
        public short width;
        public short height;
        public short frameRate;
        public short KBitRate;
    }

    public static class LocalMediaStats {
        public LocalVideoStats video = new LocalVideoStats();
    }

    public static class AudioStats {
        public short delay;
        public short lost;
    }

    public static class RemoteVideoStats {
        public short width;
        public short height;
        public short frameRate;
        public short KBitRate;
        public short delay;
        public short lost;
    }

    public static class RemoteMediaStats {
        public AudioStats audio = new AudioStats();
        public RemoteVideoStats video = new RemoteVideoStats();
    }

    /**
     * Extends the base stats with device, memory and traffic figures plus a per-tick history. On
     * each five-second timer tick, RtcEngineXM appends one entry to bytes and cpuUsage, and one
     * local or remote media entry.
     */
    public static class RtcStats extends IRtcEngineEventHandler.RtcStats {

        public int audioRouting;
        public int audioVolume;
        public String codec;
        public int memAppUsage;
        public int totalCellBytes;
        public ArrayList<IRtcEngineEventHandlerXM.LocalMediaStats> localMediaStats;
        /**
         * Keyed by remote uid; each list holds one averaged sample per tick for that peer, in tick
         * order.
         */
        public HashMap<Integer, ArrayList<IRtcEngineEventHandlerXM.RemoteMediaStats>> remoteMediaStats;
        public ArrayList<Integer> bytes;
        public ArrayList<Double> cpuUsage;

        /**
         * All collections start empty rather than null, so the engine can append to them without
         * checks.
         */
        public RtcStats() {
            localMediaStats = new ArrayList<IRtcEngineEventHandlerXM.LocalMediaStats>();
            remoteMediaStats = new HashMap<Integer, ArrayList<RemoteMediaStats>>();
            bytes = new ArrayList<Integer>();
            cpuUsage = new ArrayList<Double>();
        }
    }

    public IRtcEngineEventHandlerXM() {
        super();
    }

    public void onLoadEngineSuccess() {}

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onUpdateSessionStats(RtcStats stats) {
    }

    public void onAudioTransportQuality(int uid, int bitrate, short delay, short lost) {
    }

    public void onVideoTransportQuality(int uid, int bitrate, short delay, short lost) {
    }

    public void onErrorXM(int error) {
    }

    public void onNetworkQualityXM(int quality) {
    }
}
