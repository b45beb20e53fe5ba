// Stand-in for the app's backend servers: the paths the home screen (DashboardActivity) calls.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.Base64;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardRoutes {

    static void register() {
        BackendServer.ROUTES.put("/sdk/astrologer-chat-availability", form -> availability(form, "ChatAvailability"));
        BackendServer.ROUTES.put("/sdk/astrologer-internet-video-call-availability", form -> availability(form, "CallAvailability"));
        BackendServer.ROUTES.put("/sdk/fetchastrotoken", DashboardRoutes::fetchAstroToken);
        BackendServer.ROUTES.put("/sdk/astrologer-boost-profile", DashboardRoutes::boostProfile);
        BackendServer.ROUTES.put("/sdk/astrologer-custom-ads", DashboardRoutes::customAds);
    }

    /** The account of ma/pw holding a session; else the refusal to answer (status 2 wrong id or password, 100 no session). */
    static Object refusal(JSONObject a) throws Exception {
        if (a == null) return new JSONObject().put("status", "2").put("msg", "Wrong login id or password");
        return BackendServer.hasSession(a) ? null : BackendServer.expired();
    }

    /** Saves availability "0"/"1" on the account (status 1 with the saved value); any other value: status 3. */
    static Object availability(Map<String, String> form, String field) throws Exception {
        JSONObject a = BackendServer.account(form);
        Object refused = refusal(a);
        if (refused != null) return refused;
        String value = form.get("availability");
        if (!"0".equals(value) && !"1".equals(value)) return new JSONObject().put("status", "3").put("msg", "Invalid availability");
        a.getJSONObject("profile").put(field, value);
        return new JSONObject().put("status", "1").put("availability", Integer.parseInt(value));
    }

    /** A Firebase custom token (unsigned JWT) whose uid is ASTRO_<ProfileId>, for an account holding a session. */
    static Object fetchAstroToken(Map<String, String> form) throws Exception {
        JSONObject a = BackendServer.account(form);
        Object refused = refusal(a);
        if (refused != null) return refused;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String uid = "ASTRO_" + a.getJSONObject("profile").optString("ProfileId");
        String token = b64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(new JSONObject().put("uid", uid).toString().getBytes(StandardCharsets.UTF_8)) + ".";
        return new JSONObject().put("status", "1").put("token", token);
    }

    /** Once a day for an account allowed to boost (IsProfileBoost "1"): status 1; 3 not allowed; 4 already boosted today. */
    static Object boostProfile(Map<String, String> form) throws Exception {
        JSONObject a = BackendServer.account(form);
        Object refused = refusal(a);
        if (refused != null) return refused;
        JSONObject profile = a.getJSONObject("profile");
        if (!"1".equals(profile.optString("IsProfileBoost"))) return new JSONObject().put("status", "3").put("msg", "Profile boost is not available for your account");
        String today = LocalDate.now().toString();
        if (today.equals(profile.optString("BoostedOn"))) return new JSONObject().put("status", "4").put("msg", "Your profile is already boosted today");
        profile.put("BoostedOn", today);
        return new JSONObject().put("status", "1").put("msg", "Your profile is boosted by " + profile.optString("boostpercent") + "% for today");
    }

    /** The seed's ad slots for the screen adscreenname of this package, as [{slot, IsShowBanner, ImageObj}]; "" if none. */
    static Object customAds(Map<String, String> form) throws Exception {
        if (!"com.zalratec.astrologer".equals(form.get("pkgname"))) return "";
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
        JSONArray ads = new JSONObject(seed).optJSONArray("ads"), out = new JSONArray();
        for (int i = 0; ads != null && i < ads.length(); i++) {
            JSONObject ad = ads.getJSONObject(i);
            if (ad.optString("adscreenname").equals(form.get("adscreenname"))) {
                out.put(new JSONObject().put("slot", ad.optString("slot")).put("IsShowBanner", ad.optString("IsShowBanner")).put("ImageObj", ad.getJSONArray("ImageObj")));
            }
        }
        return out.length() == 0 ? "" : out;
    }
}
