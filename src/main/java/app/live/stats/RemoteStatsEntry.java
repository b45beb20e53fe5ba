/*
 * Holds one remote user's call figures and formats them, with the inherited uid and quality
 * strings, into multi-line text.
 */
package app.live.stats;

import java.util.Locale;

/** Statistics of a remote user. */
public class RemoteStatsEntry extends StatsEntry {
    public int width, height, frameRate, videoDelay, audioNetDelay, audioJitterDelay, audioLossRate;
    public String audioQuality;

    @Override
    public String toString() {
        // Locale.US fixes the number format, and a null quality string prints as "null".
        return String.format(Locale.US, "Remote %d\n%dx%d %dfps\nVideo delay %dms\nAudio net/jitter delay %d/%dms\nAudio loss %d%%\nAudio quality %s\nQuality tx/rx %s/%s",
                uid, width, height, frameRate, videoDelay, audioNetDelay, audioJitterDelay, audioLossRate, audioQuality, sendQuality, recvQuality);
    }
}
