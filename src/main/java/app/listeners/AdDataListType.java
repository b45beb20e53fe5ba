/*
 * Gson type token for an ArrayList of AdData, so a JSON array can be parsed into a typed list.
 */
package app.listeners;

import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.model.AdData;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class AdDataListType extends TypeToken<ArrayList<AdData>> {
    public AdDataListType(DashboardActivity activity) {
    }
}
