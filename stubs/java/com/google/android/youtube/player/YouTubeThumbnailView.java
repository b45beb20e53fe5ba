// Stand-in for the YouTube Android Player API (not served here): a plain ImageView.
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {
    public YouTubeThumbnailView(Context context) { super(context); }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) { super(context, attrs); }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }
}
