// Stand-in for the app's backend servers: the paths of incoming chats (the user's side placing and ending one, accept, end, response time, flagged messages, product search).
package backend;

import static backend.BackendServer.byProfileId;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Chat paths of {@link BackendServer}; what they record is kept under the account, the chats placed as "internetChats" ({@link CallsRoutes}). */
public class ChatRoutes {

    static void register() {
        BackendServer.ROUTES.put("/stub/chat-invite", f -> CallsRoutes.invite(f, "internetChats"));
        BackendServer.ROUTES.put("/stub/chat-end", f -> status(close(byProfileId(f.get("astrologerid")), f.getOrDefault("channelid", "")) ? "1" : "2"));
        BackendServer.ROUTES.put("/sdk/astrologer-accept-chat-v2", ChatRoutes::accept);
        BackendServer.ROUTES.put("/sdk/end-chat-v2", ChatRoutes::endChat);
        BackendServer.ROUTES.put("/sdk/astrologer-consultation-response", f -> record(f.get("astrologerid"), "responseTimes", f, "channelid", "responsetime", "consultationmode"));
        BackendServer.ROUTES.put("/sdk/astrologer-disclosed-identity", f -> record(f.get("astrologerId"), "disclosures", f, "channelid", "userid", "message", "sharedSource"));
        BackendServer.ROUTES.put("/sdk/suggestproductandservicesv2", ChatRoutes::suggest);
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

    /** "1": the latest chat placed for the astrologer (the request names no channel) is accepted; "100" without a session; "2" unknown astrologer or none placed. */
    static Object accept(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return status("2");
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        JSONObject chat = CallsRoutes.call(a, "internetChats", "state", "invited");
        if (chat == null) return status("2");
        chat.put("state", "accepted").put("acceptedAt", System.currentTimeMillis());
        return status("1");
    }

    /**
     * Ends the channel's chat by the astrologer and records how it ended: "1"; "2" for a channel with no chat
     * placed or one already ended; "100" without a session.
     */
    static Object endChat(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        String channel = form.getOrDefault("channelid", "");
        if (a == null || channel.isEmpty()) return status("2");
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        if (!close(a, channel)) return status("2");
        return record(form.get("astrologerid"), "chatEnds", form, "channelid", "status", "remarks");
    }

    /** Ends the channel's chat placed for the account (an accepted one becomes a consultation with its user, a ringing one's request is taken back); false if none runs. */
    static boolean close(JSONObject a, String channel) throws Exception {
        JSONObject chat = a == null ? null : CallsRoutes.call(a, "internetChats", "channelid", channel);
        if (chat == null || chat.optString("state").equals("ended")) return false;
        if (chat.optString("state").equals("accepted")) RatesRoutes.consultation(a, "Chat", channel, chat.optString("userid"), chat.getLong("acceptedAt"));
        else BackendServer.clearRequest(a, channel);
        chat.put("state", "ended");
        return true;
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
