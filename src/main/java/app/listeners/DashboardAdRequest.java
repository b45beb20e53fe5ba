package app.listeners;

import com.zalratec.astrologer.activity.DashboardActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

import java.util.HashMap;
import java.util.Map;

public class DashboardAdRequest extends d.a.b.o.m {
    public final DashboardActivity activity;

    public DashboardAdRequest(DashboardActivity activity, int method, String url, d.a.b.k.b_2 listener, d.a.b.k.a errorListener) {
        super(method, url, listener, errorListener);
        this.activity = activity;
    }

    @Override
    public Map<String, String> j() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("adscreenname", "1");
        String appSignature = AstroUtils.getAppSignature(this.activity);
        headers.put("key", appSignature);
        String languageCode = AstroUtils.getLanguageCode(AppConstants.defaultIndex);
        headers.put("lang", languageCode);
        headers.put("versioncode", String.valueOf(128));
        headers.put("pkgname", "com.zalratec.astrologer");
        return headers;
    }
    @Override
    public String g() {
        return "application/x-www-form-urlencoded;charset=UTF-8";
    }
}
