// Stand-in for the YouTube Android Player API (not served here): thumbnail loader handle.
package com.google.android.youtube.player;

public interface YouTubeThumbnailLoader {
    void release();
}
