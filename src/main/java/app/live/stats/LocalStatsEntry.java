/*
 * Holds the local user's call figures and formats them, together with the inherited uid and
 * quality strings, into multi-line text.
 */
package app.live.stats;

import java.util.Locale;

/** Statistics of the local user. */
public class LocalStatsEntry extends StatsEntry {
    public int width, height, frameRate, lastMileDelay, videoSendBitrate, videoRecvBitrate, audioSendBitrate, audioRecvBitrate, sendLossRate, recvLossRate;
    public double cpuAppUsage, cpuTotalUsage;

    @Override
    public String toString() {
        // Locale.US fixes the decimal point. CPU values print with one decimal, so 12.345 shows as
        // 12.3%, and "%%" prints a literal percent sign.
        return String.format(Locale.US, "Local %d\n%dx%d %dfps\nDelay %dms\nVideo send/recv %d/%dkbps\nAudio send/recv %d/%dkbps\nCPU %.1f%%/%.1f%%\nQuality tx/rx %s/%s\nLoss tx/rx %d%%/%d%%",
                uid, width, height, frameRate, lastMileDelay, videoSendBitrate, videoRecvBitrate, audioSendBitrate, audioRecvBitrate,
                cpuAppUsage, cpuTotalUsage, sendQuality, recvQuality, sendLossRate, recvLossRate);
    }
}
