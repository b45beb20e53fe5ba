// Stand-in for the app's backend servers: the paths of incoming chats (accept, end, response time, flagged messages, product search).
package backend;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Chat paths of {@link BackendServer}; what they record is kept under the account. */
public class ChatRoutes {

    static void register() {
        BackendServer.ROUTES.put("/sdk/astrologer-accept-chat-v2", ChatRoutes::accept);
        BackendServer.ROUTES.put("/sdk/end-chat-v2", ChatRoutes::endChat);
        BackendServer.ROUTES.put("/sdk/astrologer-consultation-response", f -> record(f.get("astrologerid"), "responseTimes", f, "channelid", "responsetime", "consultationmode"));
        BackendServer.ROUTES.put("/sdk/astrologer-disclosed-identity", f -> record(f.get("astrologerId"), "disclosures", f, "channelid", "userid", "message", "sharedSource"));
        BackendServer.ROUTES.put("/sdk/suggestproductandservicesv2", ChatRoutes::suggest);
    }

    /** The account whose profile has this ProfileId, or null. */
    static JSONObject byProfileId(String id) throws Exception {
        for (int i = 0; i < BackendServer.accounts.length(); i++) {
            JSONObject a = BackendServer.accounts.getJSONObject(i);
            if (a.getJSONObject("profile").optString("ProfileId").equals(id)) return a;
        }
        return null;
    }

    static JSONObject status(String s) throws Exception {
        return new JSONObject().put("status", s);
    }

    /** Appends the named fields to the account's list {@code key}: status "1", "2" for an unknown astrologer. */
    static Object record(String astrologerId, String key, Map<String, String> form, String... fields) throws Exception {
        JSONObject a = byProfileId(astrologerId);
        if (a == null) return status("2");
        JSONObject entry = new JSONObject();
        for (String f : fields) entry.put(f, form.getOrDefault(f, ""));
        if (!a.has(key)) a.put(key, new JSONArray());
        a.getJSONArray(key).put(entry);
        return status("1");
    }

    /** "1" accepted (the request names no channel: the time is kept until the chat ends), "100" without a session, "2" unknown astrologer. */
    static Object accept(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return status("2");
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        a.put("chatAcceptedAt", System.currentTimeMillis());
        return status("1");
    }

    /**
     * Records how the channel ended: "1"; "2" for a missing or already ended channel; "100" without a session.
     * The chat accepted last, unless this end rejects the request, becomes a consultation on this channel.
     */
    static Object endChat(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        String channel = form.getOrDefault("channelid", "");
        if (a == null || channel.isEmpty()) return status("2");
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        JSONArray ended = a.optJSONArray("chatEnds");
        for (int i = 0; ended != null && i < ended.length(); i++) {
            if (ended.getJSONObject(i).getString("channelid").equals(channel)) return status("2");
        }
        if (a.has("chatAcceptedAt") && !"astrologer-busy".equals(form.get("status"))) {
            RatesRoutes.consultation(a, "Chat", channel, "", ((Number) a.remove("chatAcceptedAt")).longValue());
        }
        return record(form.get("astrologerid"), "chatEnds", form, "channelid", "status", "remarks");
    }

    /** The account's products whose name holds the keyword: result.status "1" with arrayofserprod, "0" none, "2" unknown account. */
    static Object suggest(Map<String, String> form) throws Exception {
        JSONObject a = BackendServer.account(form.get("ma"));
        if (a == null) return new JSONObject().put("result", new JSONObject().put("status", "2").put("msg", "Unknown account"));
        String keyword = form.getOrDefault("keyword", "").toLowerCase();
        JSONArray found = new JSONArray(), products = a.optJSONArray("products");
        for (int i = 0; products != null && i < products.length(); i++) {
            if (products.getJSONObject(i).getString("name").toLowerCase().contains(keyword)) found.put(products.getJSONObject(i));
        }
        return new JSONObject().put("result", new JSONObject().put("status", found.length() > 0 ? "1" : "0")
                .put("msg", found.length() > 0 ? "" : "No product or service matches " + keyword)).put("arrayofserprod", found);
    }
}
