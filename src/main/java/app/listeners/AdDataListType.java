package app.listeners;

import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.model.AdData;

import java.util.ArrayList;

/**
 * Subclassed so the ArrayList<AdData> type argument is kept in the class signature.
 */
public class AdDataListType extends d.c.c.q.a<ArrayList<AdData>> {
    public AdDataListType(DashboardActivity activity) {
    }
}
