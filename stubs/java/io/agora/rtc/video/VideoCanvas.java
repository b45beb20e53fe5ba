// Stand-in for the Agora RTC SDK (not served here): a view bound to a user's video.
package io.agora.rtc.video;

import android.view.View;

public class VideoCanvas {
    public static final int RENDER_MODE_HIDDEN = 1;
    public static final int RENDER_MODE_FIT = 2;
    public static final int RENDER_MODE_FILL = 4;
    public View view;
    public int renderMode, uid, mirrorMode;

    public VideoCanvas(View view) { this(view, RENDER_MODE_HIDDEN, 0); }

    public VideoCanvas(View view, int renderMode, int uid) { this(view, renderMode, uid, 0); }

    public VideoCanvas(View view, int renderMode, int uid, int mirrorMode) {
        this.view = view;
        this.renderMode = renderMode;
        this.uid = uid;
        this.mirrorMode = mirrorMode;
    }
}
