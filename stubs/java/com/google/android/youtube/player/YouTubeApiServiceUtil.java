// Stand-in for the YouTube Android Player API (not served here): reports SUCCESS (videos play in the app's WebView).
package com.google.android.youtube.player;

import android.content.Context;

public final class YouTubeApiServiceUtil {
    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) { return YouTubeInitializationResult.SUCCESS; }
}
