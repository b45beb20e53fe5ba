/*
 * Parses a tutorial video list response into activity.videoList with Gson and rebuilds the grid
 * from it. The progress indicator is closed in every case.
 */
package app.listeners;

import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.zalratec.astrologer.activity.TutorialVideoActivity;

import java.util.List;

public class TutorialVideoResponseListener implements Response.Listener {

    public final TutorialVideoActivity activity;
    /**
     * When false, the response is ignored apart from closing the progress indicator.
     */
    public final boolean parseEnabled;

    public TutorialVideoResponseListener(TutorialVideoActivity activity,
                                         boolean parseEnabled) {
        this.activity = activity;
        this.parseEnabled = parseEnabled;
    }

    @Override
    public void onResponse(Object o) {
        String response = (String) o;
        try {
            // A null or empty body, or one that contains the result marker, skips parsing
            // entirely.
            if (response != null && !response.isEmpty() && !response.trim().contains("[{\"Result\":\"2\"}]") && !TextUtils.isEmpty(response)) {//success
                if(parseEnabled) {
                    // The string's ISO-8859-1 bytes are decoded again as UTF-8 before Gson reads
                    // them.
                    String latin1String = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    try {
                        // A parse failure keeps the previous list and skips setupGrid.
                        activity.videoList = (List) new Gson().fromJson(latin1String, new TutorialSliderTypeToken(activity).getType());
                        activity.setupGrid();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside both try blocks, so it runs after a success, a skipped response or a
        // caught error.
        this.activity.dismissProgress();
    }
}
