// Stand-in for the app's backend servers: the live session paths (token, go live, live room, stop, schedules).
package backend;

import static backend.BackendServer.byProfileId;
import static backend.BackendServer.ROUTES;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/** Live state is kept in each account's object (reset with the seed): liveChannel, liveToken, isLive, runningCall, liveSchedules, blockedUsers. */
public class LiveRoutes {
    static int nextChannel = 1, nextSchedule = 1000;

    public static void register() {
        ROUTES.put("/sdk/fetch-live-token", LiveRoutes::fetchLiveToken);
        ROUTES.put("/sdk/go-live", LiveRoutes::goLive);
        ROUTES.put("/sdk/astrologer-follower-and-reviews", LiveRoutes::followers);
        ROUTES.put("/sdk/end-live", LiveRoutes::endLive);
        ROUTES.put("/sdk/end-live-call", LiveRoutes::endLiveCall);
        ROUTES.put("/sdk/log-data", LiveRoutes::logData);
        ROUTES.put("/sdk/astrologer-live-schedule-get-panel", LiveRoutes::scheduleList);
        ROUTES.put("/sdk/astrologer-live-schedule-save", LiveRoutes::scheduleSave);
        ROUTES.put("/sdk/astrologer-live-schedule-delete", LiveRoutes::scheduleDelete);
        // the viewers' side: a user's call in the live room starts (callsid, with the caller's birth details) or ends ("NA")
        ROUTES.put("/stub/live-call", LiveRoutes::viewerCall);
    }

    static JSONObject status(String status, String msg) throws Exception {
        JSONObject o = new JSONObject().put("status", status);
        return msg == null ? o : o.put("msg", msg);
    }

    /** status 1 with a new channel and its URL-encoded token; 2 with msg for an unknown or already live astrologer. */
    static Object fetchLiveToken(Map<String, String> form) throws Exception {
        JSONObject a = live(form.get("astrologerid"));
        if (a == null) return status("2", "Astrologer not found");
        if (a.optBoolean("isLive")) return status("2", "You are already live");
        String channel = "live_" + form.get("astrologerid") + "_" + nextChannel++;
        String token = "006" + UUID.randomUUID() + "+/=";
        a.put("liveChannel", channel).put("liveToken", token);
        return status("1", null).put("channelname", channel).put("token", URLEncoder.encode(token, StandardCharsets.UTF_8));
    }

    /** 1 the astrologer is live; 100 without a session; 2 no token was fetched; 4 already live. */
    static Object goLive(Map<String, String> form) throws Exception {
        JSONObject a = live(form.get("astrologerid"));
        if (a == null || !a.has("liveChannel")) return status("2", null);
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        if (a.optBoolean("isLive")) return status("4", null);
        a.put("isLive", true);
        return status("1", null);
    }

    static Object followers(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return status("2", null);
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        return status("1", null).put("astrofollowcount", String.valueOf(a.getJSONObject("profile").optInt("astrofollowcount")));
    }

    /** 1 the live has ended; 2 a call is running and forcestop is not 1; 100 without a session; 0 not live. */
    static Object endLive(Map<String, String> form) throws Exception {
        JSONObject a = live(form.get("astrologerid"));
        if (a == null) return status("0", null);
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        if (!a.optBoolean("isLive")) return status("0", null);
        if (a.has("runningCall") && !"1".equals(form.get("forcestop"))) return status("2", null);
        end(a);
        return status("1", null);
    }

    static void end(JSONObject a) throws Exception {
        a.remove("runningCall");
        a.remove("liveChannel");
        a.remove("liveToken");
        a.put("isLive", false);
    }

    /** The astrologer's account; a live whose channel holds the app's kill time (its window or the app was closed) has ended. */
    static JSONObject live(String astrologerId) throws Exception {
        JSONObject a = byProfileId(astrologerId);
        if (a != null && a.optBoolean("isLive") && BackendServer.firebase.apply("AstrologersLiveStreaming/" + a.optString("liveChannel") + "/AppKillTime") != null) end(a);
        return a;
    }

    static Object endLiveCall(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return status("0", null);
        if (form.getOrDefault("callsid", "").equals(a.optString("runningCall"))) a.remove("runningCall");
        a.append("endedCalls", new JSONObject().put("callsid", form.get("callsid")).put("remarks", form.get("remarks")));
        return status("1", null);
    }

    static Object viewerCall(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return status("0", null);
        if ("NA".equals(form.get("callsid"))) a.remove("runningCall");
        else a.put("runningCall", form.get("callsid")).put("recentCall", new JSONObject(form));
        return status("1", null);
    }

    static final String[] KUNDLI = {"Name", "Gender", "Day", "Month", "Year", "Hour", "Minute", "Second", "Place", "LatDeg", "LatMin", "LatNS",
            "LongDeg", "LongMin", "LongEW", "TimeZone", "dst", "MaritalStatus", "Occupation"};

    /** [{Result 1}, birth details] of the most recent caller; {Status 5} wrong id or password, 6 no recent call, 7 no birth details. */
    static Object fetchKundli(Map<String, String> form) throws Exception {
        JSONObject a = BackendServer.account(form);
        if (a == null) return new JSONObject().put("Status", "5");
        JSONObject call = a.optJSONObject("recentCall");
        if (call == null) return new JSONObject().put("Status", "6");
        if (!call.has("Day")) return new JSONObject().put("Status", "7");
        JSONObject kundli = new JSONObject();
        for (String k : KUNDLI) if (call.has(k)) kundli.put(k, call.get(k));
        kundli.put("KundliUrl", "https://www.portal.example/virtual/openkundali?name=" + URLEncoder.encode(call.optString("Name"), StandardCharsets.UTF_8));
        return new JSONArray().put(new JSONObject().put("Result", "1")).put(kundli);
    }

    static Object logData(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return status("0", null);
        a.append("liveLog", form.get("logmsg"));
        return status("1", null);
    }

    /** 1 blocked; 2 with msg when already blocked; 100 without a session. */
    static Object scheduleList(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("profileid"));
        if (a == null) return status("0", null);
        if (!BackendServer.hasSession(a)) return BackendServer.expired();
        JSONArray list = a.optJSONArray("liveSchedules");
        return status("1", null).put("scheduleList", list == null ? new JSONArray() : list);
    }

    static boolean parses(String value, String pattern) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setLenient(false);
        try {
            return value != null && f.format(f.parse(value)).equals(value);
        } catch (ParseException e) {
            return false;
        }
    }

    /** Adds a schedule, or changes the one named by livescheduleid; status 0 with msg for a wrong field or id, 100 without a session. */
    static Object scheduleSave(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("profileid"));
        if (a == null) return status("0", "Astrologer not found");
        // the save reads msg with every status
        if (!BackendServer.hasSession(a)) return BackendServer.expired().put("msg", "Session expired");
        if (form.getOrDefault("topic", "").trim().isEmpty()) return status("0", "Live topic is mandatory");
        if (!parses(form.get("date"), "dd-MM-yyyy") || !parses(form.get("time"), "HH:mm")) return status("0", "Invalid date or time");
        JSONObject item = new JSONObject().put("date", form.get("date")).put("time", form.get("time")).put("topic", form.get("topic"));
        if (form.containsKey("livescheduleid")) {
            JSONObject old = findSchedule(a, form.get("livescheduleid"));
            if (old == null) return status("0", "Schedule not found");
            old.put("date", item.get("date")).put("time", item.get("time")).put("topic", item.get("topic"));
            return status("1", "Live schedule updated");
        }
        a.append("liveSchedules", item.put("lsId", String.valueOf(nextSchedule++)));
        return status("1", "Live schedule saved");
    }

    static Object scheduleDelete(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("profileid"));
        if (a == null) return status("0", "Astrologer not found");
        if (!BackendServer.hasSession(a)) return BackendServer.expired().put("msg", "Session expired");
        JSONArray list = a.optJSONArray("liveSchedules");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString("lsId").equals(form.get("livescheduleid"))) {
                list.remove(i);
                return status("1", "Live schedule deleted");
            }
        }
        return status("0", "Schedule not found");
    }

    static JSONObject findSchedule(JSONObject a, String id) throws Exception {
        JSONArray list = a.optJSONArray("liveSchedules");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.getJSONObject(i).optString("lsId").equals(id)) return list.getJSONObject(i);
        }
        return null;
    }
}
