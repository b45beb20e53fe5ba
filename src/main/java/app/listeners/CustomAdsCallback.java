/*
 * Handles the custom ads response. A non-empty response is saved under CUSTOMADDS and shown on the
 * dashboard. A null or empty one stores an empty string and shows nothing.
 */
package app.listeners;

import com.android.volley.Response;
import com.zalratec.astrologer.activity.DashboardActivity;

import app.util.AstroUtils;

public class CustomAdsCallback implements Response.Listener<String> {
    public final DashboardActivity activity;

    public CustomAdsCallback(DashboardActivity activity){
        this.activity = activity;
    }
    @Override
    public void onResponse(String customAds) {
        if (customAds != null && !customAds.isEmpty()) {
            AstroUtils.putPreferenceString(activity,"CUSTOMADDS", customAds);
            activity.showCustomAds(customAds);
        }else{
            AstroUtils.putPreferenceString(activity,"CUSTOMADDS", "");
        }
    }
}
