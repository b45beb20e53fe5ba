// Stand-in for the app's backend servers: bank/PAN details, expertise categories, leave and articles.
package backend;

import static backend.BackendServer.byProfileId;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Paths of the profile area, answered from the seeded accounts; what they save is what later reads return.
 */
public class ProfileRoutes {

    static final String[] BANK_FIELDS = {"bankacname", "bankname", "bankacno", "bankacifsccode", "pancardname", "pancardno", "addressofaadharcard"};

    public static void register() {
        BackendServer.ROUTES.put("/sdk/edit-astrologer-bank-info", ProfileRoutes::bankInfo);
        BackendServer.ROUTES.put("/sdk/save-astrologer-bank-info", ProfileRoutes::saveBankInfo);
        BackendServer.ROUTES.put("/sdk/astrologer-edit-info", ProfileRoutes::editInfo);
        BackendServer.ROUTES.put("/sdk/update-astro-profile", ProfileRoutes::updateProfile);
        BackendServer.ROUTES.put("/sdk/astrologer-leave-application", ProfileRoutes::leave);
        BackendServer.ROUTES.put("/sdk/get-astrologer-article", ProfileRoutes::articles);
        BackendServer.ROUTES.put("/sdk/save-astrologer-article", ProfileRoutes::saveArticle);
    }

    static JSONObject answer(String status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    /** Status "1" with the saved bank and PAN details; "0" when none are saved or the profile is unknown. */
    static Object bankInfo(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("profileid"));
        if (a == null) return answer("0", "Profile not found");
        JSONObject bank = a.optJSONObject("bank");
        if (bank == null) return answer("0", "No bank details added yet");
        JSONObject out = answer("1", "Bank details").put("profileid", form.get("profileid"))
                .put("astrologername", a.getJSONObject("profile").optString("ProfileName"));
        for (String f : BANK_FIELDS) out.put(f, bank.optString(f));
        return out;
    }

    /** Saves the details: "1"; "0" when a field is empty or the IFSC, account or PAN number is malformed. */
    static Object saveBankInfo(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("profileid"));
        if (a == null) return answer("0", "Profile not found");
        for (String f : BANK_FIELDS) {
            if (form.getOrDefault(f, "").trim().isEmpty()) return answer("0", "Missing " + f);
        }
        if (!form.get("bankacifsccode").matches("[A-Z]{4}0[A-Z0-9]{6}")) return answer("0", "Invalid IFSC code");
        if (!form.get("bankacno").matches("[0-9]{9,18}")) return answer("0", "Invalid account number");
        if (!form.get("pancardno").matches("[A-Z]{5}[0-9]{4}[A-Z]")) return answer("0", "Invalid PAN number");
        JSONObject bank = new JSONObject();
        for (String f : BANK_FIELDS) bank.put(f, form.get(f).trim());
        a.put("bank", bank);
        return answer("1", "Bank details saved");
    }

    /** The categories offered (astrocategories) and the astrologer's own (astrodt). */
    static Object editInfo(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return answer("0", "Profile not found");
        return answer("1", "Profile").put("astrocategories", a.optJSONArray("astrocategories"))
                .put("astrodt", new JSONArray().put(new JSONObject().put("id", form.get("astrologerid")).put("categories", a.optString("categories"))));
    }

    /** Saves 1 to 3 distinct offered categories: "1"; "0" otherwise. */
    static Object updateProfile(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return answer("0", "Profile not found");
        String categories = form.getOrDefault("categories", "");
        List<String> chosen = Arrays.asList(categories.split(","));
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < a.getJSONArray("astrocategories").length(); i++) offered.add(a.getJSONArray("astrocategories").getString(i));
        if (categories.isEmpty() || chosen.size() > 3 || chosen.stream().distinct().count() != chosen.size()
                || !offered.containsAll(chosen)) {
            return answer("0", "Please choose one to three of the listed categories");
        }
        a.put("categories", categories);
        return answer("1", "Categories updated");
    }

    /** Records a leave: "1"; "0" for dates out of order, in the past or overlapping a leave; "100" without a session. */
    static Object leave(Map<String, String> form) throws Exception {
        JSONObject a = byProfileId(form.get("astrologerid"));
        if (a == null) return answer("0", "Profile not found");
        if (!BackendServer.hasSession(a)) return BackendServer.expired().put("msg", "Session expired");
        LocalDate from, to;
        try {
            from = LocalDate.parse(form.get("fromdate"));
            to = LocalDate.parse(form.get("todate"));
        } catch (Exception e) {
            return answer("0", "Invalid dates");
        }
        if (to.isBefore(from)) return answer("0", "The leave must end on or after its first day");
        if (from.isBefore(LocalDate.now())) return answer("0", "A leave cannot start in the past");
        if (form.getOrDefault("remark", "").trim().isEmpty()) return answer("0", "Please give a reason");
        JSONArray leaves = a.optJSONArray("leaves");
        if (leaves == null) a.put("leaves", leaves = new JSONArray());
        for (int i = 0; i < leaves.length(); i++) {
            JSONObject l = leaves.getJSONObject(i);
            if (!from.isAfter(LocalDate.parse(l.getString("todate"))) && !to.isBefore(LocalDate.parse(l.getString("fromdate")))) {
                return answer("0", "You already have a leave from " + l.getString("fromdate") + " to " + l.getString("todate"));
            }
        }
        leaves.put(new JSONObject().put("fromdate", from.toString()).put("todate", to.toString()).put("remark", form.get("remark")));
        return answer("1", "Leave applied from " + from + " to " + to);
    }

    /** The account's articles (articleList); "0" for an unknown account. */
    static Object articles(Map<String, String> form) throws Exception {
        JSONObject a = BackendServer.account(form.get("ma"));
        if (a == null) return answer("0", "Astrologer not found");
        JSONArray list = a.optJSONArray("articles");
        return answer("1", "Articles").put("articleList", list == null ? new JSONArray() : list);
    }

    /** Submits a new article, or an edit (articleId) of a pending or rejected one, for review: "1"; "0" otherwise. */
    static Object saveArticle(Map<String, String> form) throws Exception {
        JSONObject a = BackendServer.account(form.get("ma"));
        if (a == null) return answer("0", "Astrologer not found");
        String title = form.getOrDefault("articleTitle", "").trim();
        String description = form.getOrDefault("articleDescription", "");
        if (title.isEmpty()) return answer("0", "The title is missing");
        if (description.length() < 500) return answer("0", "The article must be at least 500 characters long");
        JSONArray list = a.optJSONArray("articles");
        if (list == null) a.put("articles", list = new JSONArray());
        JSONObject article = null;
        int next = 1;
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i);
            next = Math.max(next, o.getInt("articleId") + 1);
            if (String.valueOf(o.getInt("articleId")).equals(form.get("articleId"))) article = o;
        }
        if (form.containsKey("articleId")) {
            if (article == null) return answer("0", "Article not found");
            if (article.getString("articleStatus").equals("1")) return answer("0", "A published article cannot be edited");
        } else {
            article = new JSONObject().put("articleId", next).put("articleThumbnail", "")
                    .put("articleUrl", "https://www.articles.example/article/" + next);
            list.put(article);
        }
        article.put("articleTitle", title).put("articleDescription", description).put("articleStatus", "0").put("articleRejectReason", "")
                .put("articleDate", new SimpleDateFormat("d MMM yyyy", Locale.ENGLISH).format(new Date()));
        return answer("1", "Article submitted for review");
    }
}
