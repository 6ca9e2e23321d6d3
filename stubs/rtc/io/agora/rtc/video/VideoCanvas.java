/*
 * Stand-in for the media SDK (stubs/rtc, see README): a view bound to a user's video.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public View view;
    public int uid;

    public VideoCanvas(View view, int uid) {
        this.view = view;
        this.uid = uid;
    }
}
