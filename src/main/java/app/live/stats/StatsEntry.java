package app.live.stats;

/** Statistics of one user in the channel. */
public abstract class StatsEntry {
    public long uid;
    public String sendQuality, recvQuality;

    public void setUid(long uid) {
        this.uid = uid;
    }
}
