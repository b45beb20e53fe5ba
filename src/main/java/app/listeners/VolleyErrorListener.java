package app.listeners;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.activity.ActLearnAstrology;
import d.a.b.k.a;
import d.a.b.m;

/**
 * Dismisses the progress indicator and reports known error types by name.
 */
public class VolleyErrorListener implements a {

    public final ActLearnAstrology activity;

    public VolleyErrorListener(ActLearnAstrology activity) {
        this.activity = activity;
    }

    @Override
    public void b(VolleyError error) {

        // This is done first, so the indicator closes for every error, including ones that match
        // no branch.
        activity.dismissProgress();
        // NoConnectionError is a subclass of NetworkError, so it must be tested before
        // NetworkError.
        if (error instanceof TimeoutError)
            m.b("TimeoutError: " + error.getMessage());
        else if (error instanceof NoConnectionError)
            m.b("NoConnectionError: " + error.getMessage());
        else if (error instanceof AuthFailureError)
            m.b("AuthFailureError: " + error.getMessage());
        else if (error instanceof ServerError)
            m.b("ServerError: " + error.getMessage());
        else if (error instanceof NetworkError)
            m.b("NetworkError: " + error.getMessage());
        else if (error instanceof ParseError)
            m.b("ParseError: " + error.getMessage());

    }
}
