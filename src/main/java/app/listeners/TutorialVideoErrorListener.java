/*
 * Handles a failed tutorial video request by closing the progress indicator and logging which
 * Volley error class occurred, with its message.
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
import com.zalratec.astrologer.activity.TutorialVideoActivity;

public class TutorialVideoErrorListener implements Response.ErrorListener {//error handler

    public final TutorialVideoActivity activity;

    public TutorialVideoErrorListener(TutorialVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // The progress indicator is dismissed first, so it closes for every kind of error.
        activity.dismissProgress();
        if (error instanceof TimeoutError) {
            VolleyLog.d("TimeoutError: " + error.getMessage());
        } else if (error instanceof NoConnectionError) {
            VolleyLog.d("NoConnectionError: " + error.getMessage());
        } else if (error instanceof AuthFailureError) {
            VolleyLog.d("AuthFailureError: " + error.getMessage());
        } else if (error instanceof ServerError) {
            VolleyLog.d("ServerError: " + error.getMessage());
        } else if (error instanceof NetworkError) {
            VolleyLog.d("NetworkError: " + error.getMessage());
        } else if (error instanceof ParseError) {
            // Errors that match none of these classes are not logged.
            VolleyLog.d("ParseError: " + error.getMessage());
        }
    }
}
