/*
 * Volley string request for dashboard ads. It sends a fixed set of form fields: ad screen id, app
 * signature, language code, version code and package name. They are URL-encoded in the request
 * body.
 */
package app.listeners;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.zalratec.astrologer.activity.DashboardActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

import java.util.HashMap;
import java.util.Map;

public class DashboardAdRequest extends StringRequest {
    public final DashboardActivity activity;

    public DashboardAdRequest(DashboardActivity activity, int method, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> getParams() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("adscreenname", "1");
        String appSignature = AstroUtils.getAppSignature(this.activity);
        headers.put("key", appSignature);
        // The language comes from AppConstants.defaultIndex, not from the application's current
        // languageIndex.
        String languageCode = AstroUtils.getLanguageCode(AppConstants.defaultIndex);
        headers.put("lang", languageCode);
        // The version code sent is the constant 128, whatever build is installed.
        headers.put("versioncode", String.valueOf(128));
        headers.put("pkgname", "com.zalratec.astrologer");
        return headers;
    }
    @Override
    public String getBodyContentType() {
        // Matches the URL-encoded form body that Volley builds from getParams.
        return "application/x-www-form-urlencoded;charset=UTF-8";
    }
}
