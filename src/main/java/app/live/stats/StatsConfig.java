package app.live.stats;

/** Whether call statistics are shown. */
public class StatsConfig {
    public boolean enabled;
}
