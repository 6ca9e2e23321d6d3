/*
 * Stand-in for the media SDK's event messages (stubs/rtc, see README): the messages RtcEngineXM
 * unmarshalls, plus the two the stand-in sends for users joining and going offline. Each message
 * names its fields once, in order, for both marshall and unmarshall (little-endian; a string is
 * its UTF-8 length then its bytes).
 */
package io.agora.rtc.internal;

import io.agora.rtc.IRtcEngineEventHandler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class RtcEngineMessage {

    public abstract static class Marshallable {
        private ByteBuffer buffer;
        private boolean reading;

        protected abstract void fields();

        public byte[] marshall() {
            reading = false;
            buffer = ByteBuffer.allocate(1024).order(ByteOrder.LITTLE_ENDIAN);
            fields();
            byte[] data = new byte[buffer.position()];
            buffer.flip();
            buffer.get(data);
            return data;
        }

        public void unmarshall(byte[] data) {
            reading = true;
            buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
            fields();
        }

        protected int i(int value) {
            if (reading) {
                return buffer.getInt();
            }
            buffer.putInt(value);
            return value;
        }

        protected short s(short value) {
            if (reading) {
                return buffer.getShort();
            }
            buffer.putShort(value);
            return value;
        }

        protected boolean b(boolean value) {
            return i(value ? 1 : 0) != 0;
        }

        protected String str(String value) {
            if (reading) {
                byte[] bytes = new byte[buffer.getInt()];
                buffer.get(bytes);
                return new String(bytes, StandardCharsets.UTF_8);
            }
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            buffer.putInt(bytes.length);
            buffer.put(bytes);
            return value;
        }
    }

    public static class PError extends Marshallable {
        public int err;

        protected void fields() {
            err = i(err);
        }
    }

    public static class PFirstLocalVideoFrame extends Marshallable {
        public int width;
        public int height;
        public int elapsed;

        protected void fields() {
            width = i(width);
            height = i(height);
            elapsed = i(elapsed);
        }
    }

    public static class PFirstRemoteVideoFrame extends Marshallable {
        public int uid;
        public int width;
        public int height;
        public int elapsed;

        protected void fields() {
            uid = i(uid);
            width = i(width);
            height = i(height);
            elapsed = i(elapsed);
        }
    }

    public static class PLocalVideoStat extends Marshallable {
        public IRtcEngineEventHandler.LocalVideoStats stats = new IRtcEngineEventHandler.LocalVideoStats();

        protected void fields() {
            stats.sentBitrate = i(stats.sentBitrate);
            stats.sentFrameRate = i(stats.sentFrameRate);
        }
    }

    public static class PRemoteVideoStat extends Marshallable {
        public IRtcEngineEventHandler.RemoteVideoStats stats = new IRtcEngineEventHandler.RemoteVideoStats();

        protected void fields() {
            stats.uid = i(stats.uid);
            stats.receivedBitrate = i(stats.receivedBitrate);
            stats.receivedFrameRate = i(stats.receivedFrameRate);
        }
    }

    public static class PMediaResJoinMedia extends Marshallable {
        public String channel;
        public int uid;
        public int elapsed;
        public boolean firstSuccess;

        protected void fields() {
            channel = str(channel);
            uid = i(uid);
            elapsed = i(elapsed);
            firstSuccess = b(firstSuccess);
        }
    }

    public static class PMediaResTransportQuality extends Marshallable {
        public boolean isAudio;
        public int peer_uid;
        public int bitrate;
        public short delay;
        public short lost;

        protected void fields() {
            isAudio = b(isAudio);
            peer_uid = i(peer_uid);
            bitrate = i(bitrate);
            delay = s(delay);
            lost = s(lost);
        }
    }

    /**
     * A user joined the channel (or was there before this engine joined).
     */
    public static class PUserJoined extends Marshallable {
        public int uid;
        public int elapsed;

        protected void fields() {
            uid = i(uid);
            elapsed = i(elapsed);
        }
    }

    /**
     * A user left the channel; reason 0 is a user's own leave.
     */
    public static class PUserOffline extends Marshallable {
        public int uid;
        public int reason;

        protected void fields() {
            uid = i(uid);
            reason = i(reason);
        }
    }
}
