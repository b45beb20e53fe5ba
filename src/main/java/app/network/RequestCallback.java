package app.network;

import com.android.volley.VolleyError;

import d.a.b.k;

import java.util.Map;

public class RequestCallback implements k.b_2, k.a {
    public ResponseListener listener;
    public FormRequest request;

    public RequestCallback(int method, String url, ResponseListener listener, boolean isRetryPolicy, Map<String, String> params,int statusCode) {
        this.listener = listener;
        // This object is passed as both callbacks, so results and errors both reach listener.
        request = new FormRequest(method, url, this, this, params,statusCode);
        request.x = new d.a.b.d_2(60000, 1, 1.0F);
        request.u = isRetryPolicy;
    }

    /**
     * Called when a response is received.
     */
    @Override
    public void a(Object response) {
        listener.onResult((String) response,request.statusCode);
    }

    @Override
    public void b(final VolleyError error) {
        listener.onError2(error);
    }
}
