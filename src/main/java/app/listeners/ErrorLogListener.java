package app.listeners;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.activity.DashboardActivity;

import d.a.b.k;

public class ErrorLogListener implements k.a {
    /**
     * The activity argument is not kept.
     */
    public ErrorLogListener(DashboardActivity activity) {
    }

    @Override
    public void b(VolleyError error) {
        d.a.b.m.b("ParseError: " + error.getMessage());
    }
}
