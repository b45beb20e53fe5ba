package app.astro.base.live.stats;

/**
 * Whether call statistics are shown.
 */
public class StatsConfig {
    public boolean statsEnabled;
}
