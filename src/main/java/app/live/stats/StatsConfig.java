package app.live.stats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Whether call statistics are shown, and the statistics of each user in the channel (uid 0 is the local user). */
public class StatsConfig {
    public boolean enabled;
    public final List<Integer> uids = new ArrayList<>();
    public final Map<Integer, StatsEntry> entries = new HashMap<>();

    public boolean isEnabled() {
        return enabled;
    }

    public StatsEntry getStatsData(int uid) {
        return uids.contains(uid) ? entries.get(uid) : null;
    }

    public String qualityToString(int quality) {
        switch (quality) {
            case 1: return "Exc";
            case 2: return "Good";
            case 3: return "Poor";
            case 4: return "Bad";
            case 5: return "VBad";
            case 6: return "Down";
            default: return "Unknown";
        }
    }

    public void clear() {
        uids.clear();
        entries.clear();
    }
}
