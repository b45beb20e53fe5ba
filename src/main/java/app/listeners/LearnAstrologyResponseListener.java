/*
 * Handles the learn-astrology server reply. A reply containing the fixed result marker shows an
 * authentication-failed toast. Any other non-empty reply goes to loadVideos when showResult is
 * true. The progress indicator is dismissed in every case.
 */
package app.listeners;

import android.text.TextUtils;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ActLearnAstrology;
import com.android.volley.Response;

public class LearnAstrologyResponseListener implements Response.Listener {

    public final ActLearnAstrology activity;
    public final boolean showResult;

    public LearnAstrologyResponseListener(ActLearnAstrology activity, boolean showResult) {
        this.activity = activity;
        this.showResult = showResult;
    }

    @Override
    public void onResponse(Object response) {
        String res = (String) response;

        try {
            if (res != null && !res.isEmpty()) {
                if (res.trim().contains("[{\"Result\":\"2\"}]")) { // validation fails
                    activity.showToast(activity, activity.getResources().getString(R.string.sign_up_validation_authentication_failed));

                } else  {

                    if (!TextUtils.isEmpty(res)) {
                        if(showResult) {
                            // Turns the string back into its ISO-8859-1 bytes and decodes them as
                            // UTF-8, which restores multi-byte characters that had been read as
                            // Latin-1; e.g. the two characters read from an encoded é become one
                            // é.
                            final String encRes = new String(res.getBytes("ISO-8859-1"), "UTF-8");

                            activity.loadVideos(encRes);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This sits outside the try, so the spinner closes even when decoding or loadVideos
        // throws.
        activity.dismissProgress();
    }
}
