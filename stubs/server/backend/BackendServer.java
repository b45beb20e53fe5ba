// Stand-in for the app's backend servers (the fixed https:// hosts the app calls), run on 127.0.0.1:443.
package backend;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answers the app's POST paths from in-memory state seeded from seed.json. Each path is one
 * {@link Handler} in {@link #ROUTES}, found by the whole path, by its last segment (for a path that
 * holds the product's name) or by its directory and "*" (a page per id, as "/embed/*"); the host
 * name is ignored.
 */
public class BackendServer {

    /** Computes the body answered to one request from its form fields (and ":path", the request's path). */
    public interface Handler {
        Object handle(Map<String, String> form) throws Exception;
    }

    public static final Map<String, Handler> ROUTES = new HashMap<>();
    /** Accounts as in seed.json. */
    public static JSONArray accounts;
    /** E-mails of the accounts that hold a server session. */
    public static final Set<String> sessions = new HashSet<>();
    /** Paths whose requests the network loses (the connection closes unanswered), until the seed is reloaded. */
    static final Set<String> dropped = new HashSet<>();
    /** Reads the app's Firebase (the stand-in in the app's class loader) at a path, as the servers read it. */
    public static Function<String, Object> firebase = FirebaseDatabase::read;
    /** Writes a value to the app's Firebase at a path, as the servers write it. */
    public static BiConsumer<String, Object> firebaseWrite = (path, value) -> FirebaseDatabase.getInstance().getReference(path).setValue(value);
    static HttpsServer server;

    static {
        ROUTES.put("/sdk/astrologer-login", BackendServer::login);
        ROUTES.put("/sdk/astrologer-logout", BackendServer::logout);
        ROUTES.put("/ac/astrologer-panel/astrologer-forget-password.asp", BackendServer::forgetPassword);
        AccountRoutes.register();
        ChatRoutes.register();
        ROUTES.put("/stub/reset", form -> { load(); return "{}"; });
        ROUTES.put("/stub/drop", form -> { dropped.add(form.get("path")); return "{}"; });
        DashboardRoutes.register();
        CallsRoutes.register();
        ProfileRoutes.register();
        RatesRoutes.register();
        SupportRoutes.register();
        LiveRoutes.register();
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend stand-in listening on 127.0.0.1:443");
    }

    /**
     * Starts the server once per JVM (also across class loaders) and reloads the seed, ending
     * all sessions, on every call.
     */
    public static synchronized void start() {
        try {
            // TLS fails when served from Robolectric's sandbox class loader: serve from the system one.
            ClassLoader system = ClassLoader.getSystemClassLoader();
            if (BackendServer.class.getClassLoader() != system) {
                try {
                    Class<?> served = system.loadClass(BackendServer.class.getName());
                    // the served copy reads and writes the Firebase stand-in of this (the app's) loader
                    served.getField("firebase").set(null, firebase);
                    served.getField("firebaseWrite").set(null, firebaseWrite);
                    served.getMethod("start").invoke(null);
                    return;
                } catch (ClassNotFoundException e) {
                    // not on the system class path (exec:java): served from this loader
                }
            }
            if (server == null && System.getProperty("backend.started") == null) {
                System.setProperty("backend.started", "true");
                try {
                    KeyStore ks = KeyStore.getInstance("PKCS12");
                    char[] pass = "changeit".toCharArray();
                    ks.load(new FileInputStream(System.getProperty("backend.keystore", "target/test-net/server.p12")), pass);
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(ks, pass);
                    SSLContext ssl = SSLContext.getInstance("TLS");
                    ssl.init(kmf.getKeyManagers(), null, null);
                    HttpsServer s = HttpsServer.create(new InetSocketAddress(System.getProperty("backend.address", "127.0.0.1"), 443), 0);
                    s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                    s.createContext("/", BackendServer::serve);
                    s.start();
                    server = s;
                } catch (BindException e) {
                    // port 443 is already served: treat it as started
                }
            }
            if (server != null) {
                load();
            } else {
                HttpURLConnection c = (HttpURLConnection) new URL("https://api.host.example/stub/reset").openConnection();
                c.setRequestMethod("POST");
                c.getResponseCode();
                c.disconnect();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void load() throws Exception {
        String seed = new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/server/seed.json"))), StandardCharsets.UTF_8);
        accounts = new JSONObject(seed).getJSONArray("accounts");
        sessions.clear();
        dropped.clear();
    }

    /** Handles one request; the tests read the state under the same lock (this class's). */
    static synchronized void serve(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            if (dropped.contains(path)) {
                ex.close();
                return;
            }
            Handler h = ROUTES.getOrDefault(path, ROUTES.getOrDefault(path.substring(path.lastIndexOf('/') + 1),
                    ROUTES.get(path.substring(0, path.lastIndexOf('/') + 1) + "*")));
            Map<String, String> form = form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "&" + java.util.Objects.toString(ex.getRequestURI().getRawQuery(), ""));
            form.put(":path", path);
            byte[] out = h == null ? new byte[0] : String.valueOf(h.handle(form)).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", (new String(out, StandardCharsets.UTF_8).startsWith("<html") ? "text/html" : "application/json") + "; charset=utf-8");
            ex.sendResponseHeaders(h == null ? 404 : 200, out.length == 0 ? -1 : out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ex.close();
        }
    }

    /** Parses an application/x-www-form-urlencoded body. */
    public static Map<String, String> form(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return form;
    }

    /** The account whose e-mail or userid is {@code ma}, taken as sent or, failing that, with every char shifted back by one. */
    public static JSONObject account(String ma) {
        if (ma == null) return null;
        StringBuilder unshifted = new StringBuilder();
        for (char c : ma.toCharArray()) unshifted.append((char) (c - 1));
        for (String id : new String[]{ma, unshifted.toString()}) {
            for (int i = 0; i < accounts.length(); i++) {
                JSONObject a = accounts.optJSONObject(i);
                if (id.equals(a.optString("email")) || id.equals(a.optJSONObject("profile").optString("userid"))) return a;
            }
        }
        return null;
    }

    /** The account whose profile has this ProfileId (the app's astrologerid), or null. */
    static JSONObject byProfileId(String id) throws Exception {
        for (int i = 0; id != null && i < accounts.length(); i++) {
            JSONObject a = accounts.getJSONObject(i);
            if (id.equals(a.getJSONObject("profile").optString("ProfileId"))) return a;
        }
        return null;
    }

    /** Takes back the account's request (Astrologers/ASTRO_<ProfileId> set to ChannelId "NA") while that node still holds this channel's. */
    static void clearRequest(JSONObject a, String channel) throws Exception {
        String node = "Astrologers/ASTRO_" + a.getJSONObject("profile").optString("ProfileId");
        if (String.valueOf(firebase.apply(node + "/ChannelId")).split("##")[0].equals(channel)) firebaseWrite.accept(node, Map.of("ChannelId", "NA"));
    }

    /** The account named by the form's ma whose password is the form's pw, or null. */
    public static JSONObject account(Map<String, String> form) {
        JSONObject a = account(form.get("ma"));
        return a != null && a.optString("password").equals(form.get("pw")) ? a : null;
    }

    /** Whether the account holds a session; requests that need one answer {@link #expired()} otherwise. */
    public static boolean hasSession(JSONObject account) {
        return sessions.contains(account.optString("email"));
    }

    public static JSONObject expired() throws Exception {
        return new JSONObject().put("status", "100");
    }

    /** Result "1" with the profile and a new session; "2" (the re-login's log-out code) for a wrong id or password. */
    static Object login(Map<String, String> form) throws Exception {
        JSONObject a = account(form);
        if (a == null) return new JSONObject().put("result", "2");
        sessions.add(a.optString("email"));
        return new JSONObject(a.getJSONObject("profile").toString()).put("result", "1");
    }

    /** Ends the session: Result/status "1"; "100" without a session; "2" for a wrong id or password. */
    static Object logout(Map<String, String> form) throws Exception {
        JSONObject a = account(form);
        if (a == null) return new JSONObject().put("Result", "2").put("status", "2");
        if (!hasSession(a)) return expired();
        sessions.remove(a.optString("email"));
        // signed out, the astrologer takes no chat or call
        a.getJSONObject("profile").put("ChatAvailability", "0").put("CallAvailability", "0");
        return new JSONObject().put("Result", "1").put("status", "1");
    }

    /** [{Result}]: "1" the password is mailed to the account, "2" no such account. */
    static Object forgetPassword(Map<String, String> form) throws Exception {
        return new JSONArray().put(new JSONObject().put("Result", account(form.get("ma")) == null ? "2" : "1"));
    }
}
