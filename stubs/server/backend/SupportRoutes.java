// Stand-in for the app's backend servers: the support, help and learn paths (tutorial video list, support tickets),
// and plain pages standing in for the support chat service, the video site's embedded player and the shop.
package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupportRoutes {

    static void register() {
        BackendServer.ROUTES.put("/sdk/video-details", SupportRoutes::videoDetails);
        // the ticket path holds the product's name: found by its last segment
        BackendServer.ROUTES.put("feedback-xml-v3.asp", SupportRoutes::feedback);
        BackendServer.ROUTES.put("/tawkapi.jsp", form -> "<html><body><p>Support chat stand-in: the live support chat service is not"
                + " available here. Raise a ticket from Support instead.</p></body></html>");
        // the tutorial player's /embed/<id>?autoplay=1 and the shop's pages (NotificationConstants.ASTRO_SHOP_URLS)
        BackendServer.ROUTES.put("/embed/*", form -> page("Video stand-in: the video " + form.get(":path").substring("/embed/".length())
                + ("1".equals(form.get("autoplay")) ? " (autoplay)" : "") + " is not played here."));
        for (String shop : new String[]{"/", "/gemstones/", "/reports/"}) {
            BackendServer.ROUTES.put(shop, form -> page("Shop stand-in: the shop page " + form.get(":path")
                    + " for partner " + form.getOrDefault("prtnr_id", "") + " is not available here."));
        }
    }

    /** A plain page showing the text, its markup characters escaped. */
    static String page(String text) {
        return "<html><body><p>" + text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</p></body></html>";
    }

    /** The seed's video list (title, description, video_url, url, isfeatured); [{"Result":"2"}] without the app's key. */
    static Object videoDetails(Map<String, String> form) throws Exception {
        if (form.getOrDefault("key", "").isEmpty()) return new JSONArray().put(new JSONObject().put("Result", "2"));
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
        return new JSONObject(seed).getJSONArray("videos");
    }

    /**
     * Keeps the ticket under the account of ma and answers its code in XML: 0 saved; 1/2 subject
     * empty/too long; 3/4/5 e-mail empty/too long/unknown; 6/7 phone length/not numeric; 8/9 message empty/too long.
     */
    static Object feedback(Map<String, String> form) throws Exception {
        String subject = form.getOrDefault("feedbackpersonname", "").trim(), ma = form.getOrDefault("ma", "");
        String phone = form.getOrDefault("phoneno", ""), message = form.getOrDefault("message", "").trim();
        JSONObject account = BackendServer.account(ma);
        int code = subject.isEmpty() ? 1 : subject.length() > 100 ? 2 : ma.isEmpty() ? 3 : ma.length() > 100 ? 4
                : account == null ? 5 : !phone.isEmpty() && !phone.matches("\\d+") ? 7
                : !phone.isEmpty() && phone.length() != 10 ? 6 : message.isEmpty() ? 8 : message.length() > 2000 ? 9 : 0;
        if (code == 0) {
            if (!account.has("tickets")) account.put("tickets", new JSONArray());
            account.getJSONArray("tickets").put(new JSONObject().put("subject", subject).put("message", message)
                    .put("model", form.get("modelname")).put("sdk", form.get("sdkversion")).put("language", form.get("languagecode")));
        }
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><feedback><result>" + code + "</result></feedback>";
    }
}
