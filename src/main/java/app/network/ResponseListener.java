/*
 * Receives a request's response text with its status code, or its error.
 */
package app.network;

import com.android.volley.VolleyError;

public interface ResponseListener {
    void onResult(String response,int statusCode);

    void onError(VolleyError error);
}
