// Stand-in for the app's backend servers: the paths of incoming voice/video calls.
package backend;

import static backend.BackendServer.byProfileId;
import static backend.BackendServer.ROUTES;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls placed to an astrologer (by the user's app: /stub/call-invite, ended by it with /stub/call-end) are kept under the account
 * as "internetCalls", and chats (/stub/chat-invite, {@link ChatRoutes}) as "internetChats" (apart from
 * the consultations in "calls", which an accepted call joins when it ends); the astrologer accepts the latest one ringing, ends a call by its channel and fetches the
 * birth details of the caller on the latest accepted call from the account's "callers".
 */
public class CallsRoutes {

    public static void register() {
        ROUTES.put("/stub/call-invite", f -> invite(f, "internetCalls"));
        ROUTES.put("/stub/call-end", f -> new JSONObject().put("status", close(byProfileId(f.get("astrologerid")), f.getOrDefault("channelid", "")) ? "1" : "2"));
        ROUTES.put("/sdk/astrologer-accept-ivc", CallsRoutes::accept);
        ROUTES.put("/end-internet-call", CallsRoutes::end);
        ROUTES.put("/ac/astrologer-panel/astro-fetch-kundli.asp", CallsRoutes::kundli);
    }

    /** The latest call or chat placed ({@code list} "internetCalls" or "internetChats") whose field has this value, or null. */
    static JSONObject call(JSONObject account, String list, String field, String value) throws Exception {
        JSONArray calls = account.optJSONArray(list);
        for (int i = calls == null ? -1 : calls.length() - 1; i >= 0; i--) {
            if (calls.getJSONObject(i).optString(field).equals(value)) return calls.getJSONObject(i);
        }
        return null;
    }

    /** The user's side: astrologerid, channelid, userid (username); the call or chat is placed in the list ("invited"). */
    static Object invite(Map<String, String> form, String list) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return new JSONObject().put("status", "2");
        a.append(list, new JSONObject().put("channelid", form.get("channelid"))
                .put("userid", form.get("userid")).put("username", form.get("username")).put("state", "invited"));
        return new JSONObject().put("status", "1");
    }

    /** status "1": the latest ringing call is accepted; "2" no call rings for this astrologer; "100" no session. */
    static Object accept(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return new JSONObject().put("status", "2");
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        JSONObject call = call(a, "internetCalls", "state", "invited");
        if (call == null) return new JSONObject().put("status", "2");
        call.put("state", "accepted").put("acceptedAt", System.currentTimeMillis());
        BackendServer.clearRequest(a, call.optString("channelid"));
        return new JSONObject().put("status", "1");
    }

    /**
     * status "1": the channel's call is ended with the sent status and remarks, and an accepted one becomes a
     * consultation (IVC video, IAC voice); "2" no such running call; "100" no session.
     */
    static Object end(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return new JSONObject().put("status", "2");
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        String channel = form.getOrDefault("channelid", "");
        if (!close(a, channel)) return new JSONObject().put("status", "2");
        call(a, "internetCalls", "channelid", channel).put("status", form.get("status")).put("remarks", form.get("remarks"));
        return new JSONObject().put("status", "1");
    }

    /** Ends the channel's call placed for the account (an accepted one becomes a consultation, a ringing one's request is taken back); false if none runs. */
    static boolean close(JSONObject a, String channel) throws Exception {
        JSONObject call = a == null ? null : call(a, "internetCalls", "channelid", channel);
        if (call == null || call.optString("state").equals("ended")) return false;
        if (call.optString("state").equals("accepted")) {
            RatesRoutes.consultation(a, channel.startsWith("IVC") ? "Video Call" : "Voice Call", channel, call.optString("userid"), call.getLong("acceptedAt"));
        } else {
            BackendServer.clearRequest(a, channel);
        }
        call.put("state", "ended");
        return true;
    }

    /** [{Result "1"}, birth details] of the accepted call's caller; Status "5" wrong id/password, "6" no accepted call, "7" no birth details. */
    static Object kundli(Map<String, String> form) throws Exception {
        JSONObject a = BackendServer.account(form);
        if (a == null) return new JSONObject().put("Status", "5");
        JSONObject call = call(a, "internetCalls", "state", "accepted");
        if (call == null) return LiveRoutes.fetchKundli(form);
        JSONObject birth = a.optJSONObject("callers") == null ? null : a.getJSONObject("callers").optJSONObject(call.optString("userid"));
        if (birth == null) return new JSONObject().put("Status", "7");
        return new JSONArray().put(new JSONObject().put("Result", "1")).put(birth);
    }
}
