/*
 * A Volley string request that sends its params map as a URL-encoded form body with no extra
 * headers, and carries a statusCode chosen by the caller for the callback.
 */
package app.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Collections;
import java.util.Map;

public class FormRequest extends StringRequest {

    public Map<String, String> params;
    /**
     * Set only by the constructor, not taken from the HTTP response.
     */
    public int statusCode;


    public FormRequest(int method, String url,
                       Response.Listener<String> listener,
                       Response.ErrorListener errorListener,
                       Map<String, String> params,int statusCode) {
        super(method, url, listener, errorListener);
        this.params = params;
        this.statusCode = statusCode;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public Map<String, String> getParams() {
        // Volley encodes this map into the body for requests that have one, such as POST.
        return params;
    }

    @Override
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }
}
