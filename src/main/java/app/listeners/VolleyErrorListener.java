/*
 * Error callback for the learn-astrology requests. It first dismisses the progress indicator, then
 * logs the kind of failure through VolleyLog.d.
 */
package app.listeners;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.astrologer.activity.ActLearnAstrology;

public class VolleyErrorListener implements Response.ErrorListener {

    public final ActLearnAstrology activity;

    public VolleyErrorListener(ActLearnAstrology activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        activity.dismissProgress();
        // NoConnectionError is a subclass of NetworkError, so it is tested first; otherwise it
        // would be logged as NetworkError. Any type not listed is not logged, and VolleyLog.d
        // prints only when Volley debug logging is on.
        if (error instanceof TimeoutError)
            VolleyLog.d("TimeoutError: " + error.getMessage());
        else if (error instanceof NoConnectionError)
            VolleyLog.d("NoConnectionError: " + error.getMessage());
        else if (error instanceof AuthFailureError)
            VolleyLog.d("AuthFailureError: " + error.getMessage());
        else if (error instanceof ServerError)
            VolleyLog.d("ServerError: " + error.getMessage());
        else if (error instanceof NetworkError)
            VolleyLog.d("NetworkError: " + error.getMessage());
        else if (error instanceof ParseError)
            VolleyLog.d("ParseError: " + error.getMessage());

    }
}
