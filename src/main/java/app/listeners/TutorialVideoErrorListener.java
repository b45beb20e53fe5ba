package app.listeners;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.activity.TutorialVideoActivity;

/**
 * Dismisses the progress first, then logs the error's type and message; unlisted error types are
 * not logged.
 */
public class TutorialVideoErrorListener implements d.a.b.k.a {//error handler

    public final TutorialVideoActivity activity;

    public TutorialVideoErrorListener(TutorialVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void b(VolleyError error) {
        activity.dismissProgress();
        // NoConnectionError is a Volley NetworkError subclass, so it must be tested before
        // NetworkError or it would be logged as NetworkError.
        if (error instanceof TimeoutError) {
            d.a.b.m.b("TimeoutError: " + error.getMessage());
        } else if (error instanceof NoConnectionError) {
            d.a.b.m.b("NoConnectionError: " + error.getMessage());
        } else if (error instanceof AuthFailureError) {
            d.a.b.m.b("AuthFailureError: " + error.getMessage());
        } else if (error instanceof ServerError) {
            d.a.b.m.b("ServerError: " + error.getMessage());
        } else if (error instanceof NetworkError) {
            d.a.b.m.b("NetworkError: " + error.getMessage());
        } else if (error instanceof ParseError) {
            d.a.b.m.b("ParseError: " + error.getMessage());
        }
    }
}
