// Stand-in for the app's backend servers: the rates, availability and reports paths.
package backend;

import static backend.BackendServer.byProfileId;
import static backend.BackendServer.ROUTES;
import static backend.BackendServer.account;
import static backend.BackendServer.hasSession;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** Rates saved here are what the call-history page reads back; lists come from the account's seed. */
public class RatesRoutes {
    static final int PAGE = 10;

    public static void register() {
        ROUTES.put("/sdk/astrologer-set-consultation-rate", RatesRoutes::setRate);
        ROUTES.put("/sdk/astrologer-set-consultation-live-rate", RatesRoutes::setLiveRate);
        ROUTES.put("/sdk/astro-calling-details", RatesRoutes::callingDetails);
        ROUTES.put("/sdk/product-service-recommend", RatesRoutes::recommend);
        ROUTES.put("/sdk/block-user", RatesRoutes::blockUser);
        ROUTES.put("/sdk/astrologers-earning", RatesRoutes::monthEarning);
        ROUTES.put("/sdk/astrologer-all-earnings", RatesRoutes::allEarnings);
        ROUTES.put("/sdk/astrologer-call-and-chat-response", RatesRoutes::performance);
        ROUTES.put("/sdk/astro-active-hours", RatesRoutes::activeHours);
    }

    static JSONObject answer(String status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    static Integer number(String s) {
        try {
            return Integer.valueOf(s.trim());
        } catch (Exception e) {
            return null;
        }
    }

    static String afterDiscount(int rate, int discount) {
        return String.valueOf(Math.round(rate * (100 - discount) / 100f));
    }

    /** The rule both rate paths share: null when the rate and discount may be saved, else the refusal. */
    static JSONObject refuseRate(JSONObject rates, Integer rate, Integer discount, String below, String above) throws Exception {
        if (rates.optBoolean("onCall")) return answer("3", "You are in a consultation; change the rate after it ends.");
        if (rates.optBoolean("frozen")) return answer("10", "Your account is frozen.");
        if (rate == null || discount == null || discount < 0 || discount > 100) return answer("2", "Enter the rate and a discount from 0 to 100.");
        if (rate < rates.optInt("minRate")) return answer(below, "The lowest rate allowed is " + rates.optInt("minRate") + ".");
        if (rate > rates.optInt("maxRate")) return answer(above, "The highest rate allowed is " + rates.optInt("maxRate") + ".");
        return null;
    }

    /** status 1 saves astroprice / astrodiscountpercentage; 3 in a call, 10 frozen, 11 below / 12 above the allowed rate. */
    static Object setRate(Map<String, String> form) throws Exception {
        JSONObject a = account(form);
        if (a == null) return answer("2", "Wrong login details.");
        if (!hasSession(a)) return BackendServer.expired().put("msg", "Session expired.");
        JSONObject rates = a.getJSONObject("rates");
        Integer rate = number(form.getOrDefault("astroprice", "")), discount = number(form.getOrDefault("astrodiscountpercentage", ""));
        JSONObject refused = refuseRate(rates, rate, discount, "11", "12");
        if (refused != null) return refused;
        rates.put("AstroActualServicePrice", "" + rate).put("AstroDiscount", "" + discount).put("AstroServicePrice", afterDiscount(rate, discount));
        return answer("1", "Your rate is now " + afterDiscount(rate, discount) + " per minute.");
    }

    /** As setRate for the live audio and video rates (this path answers 12 below and 11 above the allowed rate). */
    static Object setLiveRate(Map<String, String> form) throws Exception {
        JSONObject a = account(form);
        if (a == null) return answer("2", "Wrong login details.");
        if (!hasSession(a)) return BackendServer.expired().put("msg", "Session expired.");
        JSONObject rates = a.getJSONObject("rates");
        Integer audio = number(form.getOrDefault("liveaudioprice", "")), audioDisc = number(form.getOrDefault("liveaudiodiscountpercentage", ""));
        Integer video = number(form.getOrDefault("livevideoprice", "")), videoDisc = number(form.getOrDefault("livevideodiscountpercentage", ""));
        JSONObject refused = refuseRate(rates, audio, audioDisc, "12", "11");
        if (refused == null) refused = refuseRate(rates, video, videoDisc, "12", "11");
        if (refused != null) return refused;
        rates.put("ActualLiveAudioPrice", "" + audio).put("LiveAudioPriceDiscount", "" + audioDisc).put("LiveAudioPrice", afterDiscount(audio, audioDisc));
        rates.put("ActualLiveVideoPrice", "" + video).put("LiveVideoPriceDiscount", "" + videoDisc).put("LiveVideoPrice", afterDiscount(video, videoDisc));
        return answer("1", "");
    }

    static Date callDate(JSONObject call) throws Exception {
        return new SimpleDateFormat("MM/dd/yyyy h:m:s a", Locale.US).parse(call.getString("CreatedDate"));
    }

    /**
     * Adds an accepted chat or call that has just ended to the account's consultations ("calls"): its mode as the
     * history shows it, channel, user, start (the accept, in the seed's date format), seconds from accept to end,
     * all billable, at the account's rate per minute, of which the astrologer's share is half (as the seeded rows).
     */
    static void consultation(JSONObject a, String mode, String channel, String user, long acceptedAt) throws Exception {
        JSONArray calls = a.getJSONArray("calls");
        String rate = a.getJSONObject("rates").getString("AstroServicePrice");
        long seconds = Math.max(0, (System.currentTimeMillis() - acceptedAt) / 1000);
        calls.put(new JSONObject().put("CallDetailId", String.valueOf(880101 + calls.length())).put("ChannelId", channel)
                .put("UserId", user).put("ConsultationMode", mode)
                .put("CreatedDate", new SimpleDateFormat("MM/dd/yyyy h:mm:ss a", Locale.US).format(new Date(acceptedAt)))
                .put("AstrologerRate", rate).put("BillableDuration", String.valueOf(seconds)).put("TotalSeconds", String.valueOf(seconds))
                .put("FreeSeconds", "0").put("CouponCode", "").put("TrasactionId", "TX" + (55001 + calls.length()))
                .put("IsRefunded", 0).put("RefundedMessage", "").put("AstrologerShare", money(seconds * Double.parseDouble(rate) / 60 / 2)));
    }

    /** The account's calls from txtFromDate through txtEndDate (MM/dd/yyyy), newest first, PAGE from rowNumber. */
    static Object callingDetails(Map<String, String> form) throws Exception {
        JSONObject a = account(form);
        if (a == null) return new JSONObject().put("Result", "2").put("Message", "Wrong login details.");
        if (!hasSession(a)) return BackendServer.expired().put("Result", "100").put("Message", "Session expired.");
        SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date from, to;
        try {
            from = day.parse(form.get("txtFromDate"));
            to = new Date(day.parse(form.get("txtEndDate")).getTime() + 24L * 3600 * 1000);
        } catch (Exception e) {
            return new JSONObject().put("Result", "6").put("Message", "Choose valid dates.");
        }
        JSONArray calls = a.getJSONArray("calls"), found = new JSONArray();
        double total = 0;
        for (int i = calls.length() - 1; i >= 0; i--) {
            JSONObject c = calls.getJSONObject(i);
            Date d = callDate(c);
            if (!d.before(from) && d.before(to)) {
                found.put(c);
                total += Double.parseDouble(c.getString("AstrologerShare"));
            }
        }
        if (found.length() == 0) return new JSONObject().put("Result", "6").put("Message", "No consultations between these dates.");
        int row = Math.max(0, number(form.getOrDefault("rowNumber", "0")) == null ? 0 : number(form.get("rowNumber")));
        JSONArray page = new JSONArray();
        for (int i = row; i < Math.min(row + PAGE, found.length()); i++) page.put(found.get(i));
        JSONObject rates = a.getJSONObject("rates");
        JSONObject out = new JSONObject().put("Result", "1").put("TotalRecordCount", found.length())
                .put("OverAllTotalAmount", String.format(Locale.US, "%.2f", total)).put("callDetails", page);
        for (String k : new String[]{"AstroServicePrice", "AstroActualServicePrice", "AstroDiscount", "FreeCallLimitCurrentStatus"}) out.put(k, rates.get(k));
        JSONObject profile = a.getJSONObject("profile");
        return out.put("IsAvailable", "1".equals(profile.optString("CallAvailability")) ? "True" : "False")
                .put("IsAvailableForChat", "1".equals(profile.optString("ChatAvailability")) ? "True" : "False");
    }

    /** status 1 records the product for one of the account's consultations; 2 for an unknown consultation or product. */
    static Object recommend(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("profileid"));
        if (a == null) return answer("2", "Unknown astrologer.");
        JSONObject call = null;
        JSONArray calls = a.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) if (calls.getJSONObject(i).getString("CallDetailId").equals(form.get("calldetailid"))) call = calls.getJSONObject(i);
        if (call == null || form.getOrDefault("prodserid", "").isEmpty()) return answer("2", "Nothing to recommend.");
        a.getJSONArray("recommendations").put(new JSONObject().put("calldetailid", call.getString("CallDetailId"))
                .put("prodserid", form.get("prodserid")).put("prodsername", form.get("prodsername")).put("prodserurl", form.get("prodserurl")));
        return answer("1", "");
    }

    /** status 1 blocks the user, or that of one of the account's consultation or chat channels; 2 if already blocked or unknown; 100 without a session. */
    static Object blockUser(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return answer("2", "Unknown astrologer.");
        if (!hasSession(a)) return BackendServer.expired().put("msg", "Session expired.");
        String user = form.getOrDefault("userid", "");
        JSONArray calls = a.getJSONArray("calls");
        for (int i = 0; user.isEmpty() && i < calls.length(); i++) {
            if (calls.getJSONObject(i).getString("ChannelId").equals(form.get("channelid"))) user = calls.getJSONObject(i).getString("UserId");
        }
        JSONObject chat = CallsRoutes.call(a, "internetChats", "channelid", form.getOrDefault("channelid", ""));
        if (user.isEmpty() && chat != null) user = chat.optString("userid");
        if (user.isEmpty()) return answer("2", "No such consultation.");
        JSONArray blocked = a.getJSONArray("blockedUsers");
        for (int i = 0; i < blocked.length(); i++) if (blocked.getJSONObject(i).getString("userid").equals(user)) return answer("2", "This user is already blocked.");
        JSONObject entry = new JSONObject().put("userid", user);
        for (String f : new String[]{"channelid", "consultationtype", "remarks"}) entry.put(f, form.getOrDefault(f, ""));
        blocked.put(entry);
        return answer("1", "");
    }

    static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    /** One month's (1-12) payment: consultation shares plus other earnings, less TDS and the maintenance fee. */
    static Object monthEarning(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return answer("2", "Unknown astrologer.");
        Integer month = number(form.getOrDefault("month", "")), year = number(form.getOrDefault("year", ""));
        if (month == null || year == null || month < 1 || month > 12) return answer("2", "Choose a month and a year.");
        String ym = String.format(Locale.US, "%04d-%02d", year, month);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM", Locale.US);
        double varta = 0, other = 0;
        boolean any = false;
        JSONArray calls = a.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) {
            if (iso.format(callDate(calls.getJSONObject(i))).equals(ym)) {
                varta += Double.parseDouble(calls.getJSONObject(i).getString("AstrologerShare"));
                any = true;
            }
        }
        JSONArray others = a.getJSONArray("otherEarnings");
        for (int i = 0; i < others.length(); i++) {
            JSONObject o = others.getJSONObject(i);
            if (o.getString("date").startsWith(ym) && !o.getString("kind").equals("productsPendingDeliveryEarning")) {
                other += o.getDouble("amount");
                any = true;
            }
        }
        if (!any) return answer("2", "No earnings in this month.");
        JSONObject payout = a.getJSONObject("payout");
        double total = varta + other, tds = total * payout.getDouble("tdsPercent") / 100, fee = payout.getDouble("maintenanceFee");
        return answer("1", "").put("totalnonvartaearning", money(other)).put("totalvartaearning", money(varta)).put("totalearning", money(total))
                .put("tds", money(tds)).put("maintenancechargefee", money(fee)).put("netpayable", money(total - tds - fee));
    }

    /** All earnings to date, by kind; 100 without a session. */
    static Object allEarnings(Map<String, String> form) throws Exception {
        JSONObject a = account(form.get("ma"));
        if (a == null || !a.getJSONObject("profile").optString("ProfileId").equals(form.get("profileid"))) return answer("2", "Unknown astrologer.");
        if (!hasSession(a)) return BackendServer.expired().put("msg", "Session expired.");
        JSONObject list = new JSONObject();
        double varta = 0;
        JSONArray calls = a.getJSONArray("calls");
        for (int i = 0; i < calls.length(); i++) varta += Double.parseDouble(calls.getJSONObject(i).getString("AstrologerShare"));
        String[] kinds = {"reportsEarning", "allServicesEarning", "affiliateEarning", "productsDeliveredEarning", "productsCodConfirmedEarning", "productsPendingDeliveryEarning"};
        double total = varta;
        for (String kind : kinds) {
            double sum = 0;
            JSONArray others = a.getJSONArray("otherEarnings");
            for (int i = 0; i < others.length(); i++) if (others.getJSONObject(i).getString("kind").equals(kind)) sum += others.getJSONObject(i).getDouble("amount");
            list.put(kind, money(sum));
            if (!kind.equals("productsPendingDeliveryEarning")) total += sum;
        }
        list.put("vartaEarning", money(varta)).put("totalEarning", money(total));
        return answer("1", "").put("allearninglist", list);
    }

    /**
     * Response time (the seeded consultations' and those the app posted), pickup (consultations of the seed's
     * requests and the calls and chats placed) and conversion computed from the account's state; 100 without a session.
     */
    static Object performance(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return answer("2", "Unknown astrologer.");
        if (!hasSession(a)) return BackendServer.expired().put("msg", "Session expired.");
        JSONObject p = a.getJSONObject("performance");
        JSONArray calls = a.getJSONArray("calls"), ratings = p.getJSONArray("ratings");
        int chats = 0, waited = 0, requests = p.getInt("requests");
        for (int i = 0; i < calls.length(); i++) {
            if (calls.getJSONObject(i).has("ResponseSeconds")) {
                chats++;
                waited += calls.getJSONObject(i).getInt("ResponseSeconds");
            }
        }
        JSONArray posted = a.optJSONArray("responseTimes");
        for (int i = 0; posted != null && i < posted.length(); i++, chats++) waited += posted.getJSONObject(i).optInt("responsetime");
        for (String placed : new String[]{"internetCalls", "internetChats"}) requests += a.optJSONArray(placed) == null ? 0 : a.getJSONArray(placed).length();
        double stars = 0;
        for (int i = 0; i < ratings.length(); i++) stars += ratings.getInt(i);
        return answer("1", "Performance updated.")
                .put("astroavgresponsetime", String.valueOf(chats == 0 ? 0 : waited / chats))
                .put("astroresponserank", String.valueOf(p.getInt("responseRank")))
                .put("astrocallpickuprate", Math.round(100.0 * calls.length() / requests) + "%")
                .put("bottomfiftyperastros", p.getString("bottomFiftyPercent"))
                .put("astroavgrating", String.format(Locale.US, "%.1f", ratings.length() == 0 ? 0 : stars / ratings.length()))
                .put("astrototalrating", String.valueOf(ratings.length()))
                .put("astroconversionrate", Math.round(100.0 * p.getInt("conversions") / calls.length()) + "%")
                .put("astrofollowcount", String.valueOf(a.getJSONObject("profile").optInt("astrofollowcount")));
    }

    /** Active hours per day (dd-MM-yyyy) from startdate through enddate (yyyy-MM-dd), and their total. */
    static Object activeHours(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astroid"));
        JSONArray days = new JSONArray();
        if (a == null) return new JSONObject().put("astrohours", days).put("totalhrs", "0");
        String from = form.getOrDefault("startdate", ""), to = form.getOrDefault("enddate", "");
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd", Locale.US), shown = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
        double total = 0;
        JSONArray hours = a.getJSONArray("activeHours");
        for (int i = 0; i < hours.length(); i++) {
            JSONObject h = hours.getJSONObject(i);
            String date = h.getString("date");
            if (date.compareTo(from) >= 0 && date.compareTo(to) <= 0) {
                days.put(new JSONObject().put("date", shown.format(iso.parse(date))).put("hours", String.valueOf(h.getDouble("hours"))));
                total += h.getDouble("hours");
            }
        }
        return new JSONObject().put("astrohours", days).put("totalhrs", String.valueOf(total));
    }
}
