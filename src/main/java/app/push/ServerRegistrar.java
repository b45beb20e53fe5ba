/*
 * Posts the push token to the server with the app signature, device id, language code and user id.
 * The request carries id 0, and its reply and errors are both ignored by the empty callbacks.
 */
package app.push;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.Map;

import app.network.ResponseListener;
import app.textutil.StringHelper;
import app.util.AstroUtils;

/** Sends the device's push token, with its language and the signed-in user id, to the app's server. */
public class ServerRegistrar implements ResponseListener {

    public void register(Context context, String token, int language, String userId) {
        Map<String, String> params = StringHelper.pairMap("key", AstroUtils.getAppSignature(context),
                "device_id", AstroUtils.getAndroidId(context));
        // token_id, lang and userid are added to the map that pairMap built from key and
        // device_id.
        params.put("token_id", token);
        params.put("lang", AstroUtils.getLanguageCode(language));
        params.put("userid", userId);
        // Request id 0 is never checked, because onResult does nothing.
        AstroUtils.sendRequest(this, "https://api.portal.example/sdk/astrologer-register-token", params, 0);
    }

    @Override
    public void onResult(String result, int reqId) {
    }

    @Override
    public void onError(VolleyError error) {
    }
}
