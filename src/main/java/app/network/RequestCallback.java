/*
 * Wraps a FormRequest whose success and error callbacks both come back to this object, which
 * forwards them to a ResponseListener.
 */
package app.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

public class RequestCallback implements Response.Listener, Response.ErrorListener {
    public ResponseListener listener;
    public FormRequest request;

    public RequestCallback(int method, String url, ResponseListener listener, boolean isRetryPolicy, Map<String, String> params,int statusCode) {
        this.listener = listener;
        request = new FormRequest(method, url, this, this, params,statusCode);
        // A 60 s initial timeout, one retry and a backoff multiplier of 1, so the retry waits up
        // to 120 s.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0F));
        request.setShouldCache(isRetryPolicy);
    }

    /**
     * Called when a response is received.
     */
    @Override
    public void onResponse(Object response) {
        // The statusCode passed on is the value given to the constructor.
        listener.onResult((String) response,request.statusCode);
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        listener.onError(error);
    }
}
