package app.listeners;

import android.text.TextUtils;

import com.zalratec.astrologer.activity.TutorialVideoActivity;

import java.util.List;

/**
 * Parses the tutorial video list response; the progress is dismissed at the end on every path.
 */
public class TutorialVideoResponseListener implements d.a.b.k.b_2 {

    public final TutorialVideoActivity activity;
    public final boolean parseEnabled;

    public TutorialVideoResponseListener(TutorialVideoActivity activity,
                                         boolean parseEnabled) {
        this.activity = activity;
        this.parseEnabled = parseEnabled;
    }

    @Override
    public void a(Object o) {
        String response = (String) o;
        try {
            // Null, empty and responses containing [{"Result":"2"}] are skipped and the list is
            // left as it was.
            if (response != null && !response.isEmpty() && !response.trim().contains("[{\"Result\":\"2\"}]") && !TextUtils.isEmpty(response)) {//success
                if(parseEnabled) {
                    // Turns the string back into its ISO-8859-1 bytes and decodes them as UTF-8 to
                    // recover the characters the server sent.
                    String latin1String = new String(response.getBytes("ISO-8859-1"), "UTF-8");
                    try {
                        // A parse failure keeps the previous list and skips showVideoList.
                        activity.videoList = (List) new d.c.c.f_2().c(latin1String, new TutorialVideoListType(activity).b);
                        activity.showVideoList();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.activity.dismissProgress();
    }
}
