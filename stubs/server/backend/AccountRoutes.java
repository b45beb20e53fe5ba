// Stand-in for the app's backend servers: the account area's paths (join request with OTP, push token).
package backend;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Join requests by mobile number (sendOTP, resendOTP, submitOTP) and the push token kept on the account. */
public class AccountRoutes {

    /** Pending or verified join requests by mobile number, each with the OTP last sent to it. */
    public static final Map<String, JSONObject> joins = new HashMap<>();
    static JSONArray seenAccounts;
    static final SecureRandom random = new SecureRandom();

    static void register() {
        BackendServer.ROUTES.put("/join-request", AccountRoutes::joinRequest);
        BackendServer.ROUTES.put("/sdk/astrologer-register-token", AccountRoutes::registerToken);
    }

    /** The join requests, emptied whenever the seed is reloaded. */
    static synchronized Map<String, JSONObject> joins() {
        if (seenAccounts != BackendServer.accounts) {
            seenAccounts = BackendServer.accounts;
            joins.clear();
        }
        return joins;
    }

    /** The OTP last sent to a mobile number (what the SMS would carry), or null. */
    public static synchronized String otp(String phno) {
        JSONObject join = joins().get(phno);
        return join == null ? null : join.optString("otp");
    }

    static String newOtp() {
        return String.format("%06d", random.nextInt(1000000));
    }

    static boolean registered(String phno) throws Exception {
        for (int i = 0; i < BackendServer.accounts.length(); i++) {
            if (phno.equals(BackendServer.accounts.getJSONObject(i).getJSONObject("profile").optString("mobile"))) return true;
        }
        return false;
    }

    static JSONObject answer(String status, String msg) throws Exception {
        JSONObject o = new JSONObject().put("status", status);
        return msg == null ? o : o.put("msg", msg);
    }

    /** status "1" on success; "0" with msg for a refused request. */
    static synchronized Object joinRequest(Map<String, String> form) throws Exception {
        String phno = form.getOrDefault("phno", "");
        JSONObject join = joins().get(phno);
        switch (form.getOrDefault("methodName", "")) {
            case "sendOTP":
                if (!phno.matches("\\d{10}")) return answer("0", "Invalid mobile number");
                if (registered(phno) || join != null && join.optBoolean("verified")) return answer("0", "This mobile number is already registered");
                for (String field : new String[]{"name", "email", "languages", "systems"}) {
                    if (form.getOrDefault(field, "").isEmpty()) return answer("0", "Missing " + field);
                }
                joins().put(phno, new JSONObject(form).put("otp", newOtp()).put("verified", false));
                return answer("1", null);
            case "resendOTP":
                if (join == null || join.optBoolean("verified")) return answer("0", "No join request for this number");
                join.put("otp", newOtp());
                return answer("1", null);
            case "submitOTP":
                if (join == null || join.optBoolean("verified")) return answer("0", "No join request for this number");
                if (!join.optString("otp").equals(form.get("otpno"))) return answer("0", "Wrong OTP");
                join.put("verified", true);
                return answer("1", null);
            default:
                return answer("0", "Unknown method");
        }
    }

    /** Keeps the token on the signed-in astrologer's account: Result "1", or "2" for an unknown user id. */
    static Object registerToken(Map<String, String> form) throws Exception {
        JSONObject a = BackendServer.account(form.get("userid"));
        if (a == null) return new JSONObject().put("Result", "2");
        a.put("token_id", form.get("token_id")).put("token_lang", form.get("lang"));
        return new JSONObject().put("Result", "1");
    }
}
