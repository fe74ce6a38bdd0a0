/*
 * Stand-in for io.agora.rtc.video.VideoCanvas of the Agora RTC SDK 1.x (the registry serves only
 * 3.x/4.x, whose API the code does not call, and whose engine is native): where one user's video
 * is shown.
 */
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {

    /** Scales the video to fill the view, cropping what does not fit. */
    public static final int RENDER_MODE_HIDDEN = 1;

    public View view;
    public int renderMode;
    public int uid;

    public VideoCanvas(View view, int renderMode, int uid) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
    }
}
