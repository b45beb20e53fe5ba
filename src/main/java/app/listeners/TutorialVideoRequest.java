/*
 * Volley string request for the tutorial video screen that sends its parameters as a URL-encoded
 * form body.
 */
package app.listeners;

import com.zalratec.astrologer.activity.TutorialVideoActivity;
import app.util.AstroUtils;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class TutorialVideoRequest extends StringRequest {

    public final TutorialVideoActivity activity;


    public TutorialVideoRequest(TutorialVideoActivity activity, int method, String  url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }



    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        // The form has a single field, key, which holds the app signature AstroUtils computes from
        // the activity; Volley reads getParams when it builds the request body.
        params.put("key", AstroUtils.getAppSignature(activity));
        return params;
    }


}
