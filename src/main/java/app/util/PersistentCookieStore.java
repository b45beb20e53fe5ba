/*
 * Cookie store that keeps cookies in an in-memory CookieManager store but also saves the
 * JSESSIONID cookie in private shared preferences, so a session survives a restart. The
 * constructor restores that saved cookie, add writes it whenever the server sets it, and removeAll
 * clears both. Other methods just delegate, so remove does not erase the saved copy and a removed
 * session cookie returns on the next construction.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.gson.Gson;

import java.net.CookieManager;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

import org.json.JSONObject;

public class PersistentCookieStore implements CookieStore {

    public static final String prefsName = PersistentCookieStore.class.getName();

    public CookieStore store;
    public Context context;

    public PersistentCookieStore(Context context) {
        this.context = context.getApplicationContext();
        store = new CookieManager().getCookieStore();

        // The empty default means no cookie has been saved yet, and the block is skipped.
        String sessionCookieLiteral = this.context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                .getString("session_cookie", "");

        if (!sessionCookieLiteral.equals("")) {
            try {
                // Any missing key or bad JSON throws into the empty catch, leaving the store
                // without the session cookie.
                JSONObject sessionCookieJsonObject = new JSONObject(sessionCookieLiteral);

                HttpCookie sessionCookie = new HttpCookie(
                        sessionCookieJsonObject.getString("name"),
                        sessionCookieJsonObject.getString("value"));

                sessionCookie.setDomain(sessionCookieJsonObject.getString("domain"));

                // HttpCookie.setHttpOnly exists only from API 24, so older devices keep the
                // default.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    sessionCookie.setHttpOnly(sessionCookieJsonObject.getBoolean("httpOnly"));
                }

                sessionCookie.setMaxAge(sessionCookieJsonObject.getLong("maxAge"));
                sessionCookie.setPath(sessionCookieJsonObject.getString("path"));
                sessionCookie.setSecure(sessionCookieJsonObject.getBoolean("secure"));
                sessionCookie.setDiscard(sessionCookieJsonObject.getBoolean("toDiscard"));
                sessionCookie.setVersion(sessionCookieJsonObject.getInt("version"));

                // Cookies are filed under a URI built from their domain, the same key that add
                // uses.
                store.add(URI.create(sessionCookie.getDomain()), sessionCookie);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void add(URI uri, HttpCookie cookie) {
        // Only the session cookie is persisted; every cookie, this one included, still reaches the
        // in-memory store at the end.
        if (cookie.getName().equals("JSESSIONID")) {
            // Remove this cookie from the default store
            remove(URI.create(cookie.getDomain()), cookie);

            // Add this cookie to shared prefs
            try {
                Gson parser = new Gson();
                // httpOnly is never put explicitly, so the key the constructor reads back has to
                // come from this Gson output.
                String gsonLiteral = parser.toJson(cookie);

                JSONObject jsonObject = new JSONObject(gsonLiteral);
                jsonObject.put("domain", cookie.getDomain());
                jsonObject.put("maxAge", cookie.getMaxAge());
                jsonObject.put("name", cookie.getName());
                jsonObject.put("path", cookie.getPath());
                jsonObject.put("secure", cookie.getSecure());
                jsonObject.put("toDiscard", cookie.getDiscard());
                jsonObject.put("value", cookie.getValue());
                jsonObject.put("version", cookie.getVersion());

                SharedPreferences.Editor sharedPreferencesEditor = context
                        .getSharedPreferences(prefsName, Context.MODE_PRIVATE)
                        .edit();
                sharedPreferencesEditor.putString("session_cookie", jsonObject.toString());
                // apply writes asynchronously; the in-memory add below does not wait for it.
                sharedPreferencesEditor.apply();

            } catch (Exception exception) {
            }
        }
        // The uri argument is ignored; the cookie's domain decides the key.
        store.add(URI.create(cookie.getDomain()), cookie);
    }

    @Override
    public List<URI> getURIs() {
        return store.getURIs();
    }

    @Override
    public List<HttpCookie> getCookies() {
        return store.getCookies();
    }

    @Override
    public List<HttpCookie> get(URI uri) {
        return store.get(uri);
    }

    @Override
    public boolean removeAll() {
        context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().remove("session_cookie").apply();
        return store.removeAll();
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        return store.remove(uri, cookie);
    }
}
