/*
 * Logs a Volley error's message through VolleyLog with a ParseError prefix. The constructor does
 * not keep the activity passed to it.
 */
package app.listeners;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.zalratec.astrologer.activity.DashboardActivity;

public class ErrorLogListener implements Response.ErrorListener {
    public ErrorLogListener(DashboardActivity activity) {
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        VolleyLog.d("ParseError: " + error.getMessage());
    }
}
