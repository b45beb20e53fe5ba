/*
 * Static helpers for an Android app: they read and write the logged-in profile, push token and
 * settings in SharedPreferences, build POST parameter maps for server calls, play and time ring
 * tones, manage messaging topics and notifications, and open kundli links. The request builders
 * get their context from VartaAstrologerApplication.instance and put the cached signature hash
 * under "key". Most also add the Android ID and the stored profile id, then hand the map to
 * sendRequest, which queues a Volley POST whose result reaches the caller's ResponseListener
 * tagged with reqId. Shared state lives in static fields: the MediaPlayers and Timers behind the
 * tones, the cached signature, and log strings held in AppConstants. Language index values map to
 * topic keys, locale codes and fonts through getLanguageKey, getLanguageCode and
 * applyFontAndLocale.
 */
package app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.android.volley.Request;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.constants.AppConstants;
import app.network.ImageLoaderManager;
import app.network.RequestCallback;
import app.network.ResponseListener;
import app.textutil.StringHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AstroUtils {

    public static ArrayList<String> messageList;
    /**
     * Player for the looping invite ring; it is created and released only inside the synchronized
     * playNotificationSound and stopNotificationSound.
     */
    public static MediaPlayer ringPlayer;
    /**
     * Player for the looping chat-disconnect tone; stopChatDisconnectTone releases it and sets it
     * back to null.
     */
    public static MediaPlayer chatDisconnectPlayer;
    public static MediaPlayer spareSoundPlayer;
    /**
     * Player for the one-shot call-disconnect sound; each new play releases the previous one
     * first.
     */
    public static MediaPlayer callDisconnectPlayer;
    /**
     * Timer whose identity tells a scheduled stop task whether it is still the current one; it is
     * volatile because the task reads it on the timer's own thread.
     */
    private static volatile Timer chatDisconnectTimer;
    /**
     * Current timer for the invite ring; it is read and written only while the AstroUtils class
     * lock is held.
     */
    private static Timer ringTimer;
    /**
     * Cache for getAppSignature; an empty value means "not yet computed", so a failed lookup is
     * simply retried on the next call.
     */
    public static String appSignature = "";

    /**
     * Returns the input with every char raised by one code point, so "abc" becomes "bcd". For null
     * input, length() throws, the exception is caught, and the null is returned as it came.
     */
    public static String shiftChars(String param) {
        String encryptData = "";
        try {
            // shift each char up by one code point
            for (int i = 0; i < param.length(); i++)
                encryptData += (char) (param.charAt(i) + 1);
            param = encryptData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Reads the Android ID from secure settings and falls back to "-1" if the lookup throws.
     */
    public static String getAndroidId(Context context) {
        String deviceId = "-1";
        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        return deviceId;
    }

    public static String getDeviceId(Context context) {
        return getAndroidId(context);
    }

    /**
     * The app's own key, sent as "key".
     */
    public static String getApiKey(Context context) {
        return getAppSignature(context);
    }

    /**
     * Same result as getAppPackage, including its fallback when the package name cannot be read.
     */
    public static String getAppPackageName(Context context) {
        return getAppPackage(context);
    }

    /**
     * Renders the view into an ARGB bitmap, writes it as a PNG to a fixed name in the external
     * cache directory (overwriting the last one), and returns a content URI from FileProvider. The
     * view must already be laid out: a width or height of zero makes createBitmap throw, and any
     * exception gives null.
     */
    public static Uri getViewScreenshotUri(Context context, View view) {
        try {
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            File file = new File(context.getExternalCacheDir(), "share_media.png");
            FileOutputStream stream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                stream.flush();
            } finally {
                // The stream is closed in finally, so a failed compress still releases the file
                // handle before the outer catch returns null.
                stream.close();
            }
            // The authority string has to match a FileProvider declared for this app, or
            // getUriForFile throws and the method returns null.
            return FileProvider.getUriForFile(context, "com.zalratec.astrologer", file);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Lowercases only the input, so items must already be lowercase to match. Each item is wrapped
     * in \b word boundaries and compiled as a regex. For example, "Call me now" with item "call"
     * matches, but the input "recall" does not match "call".
     */
    public static boolean containsAnyWord(String inputString, String[] items) {
        boolean found = false;
        inputString = inputString.toLowerCase();
        for (String item : items) {
            if (Pattern.compile("\\b" + item + "\\b").matcher(inputString).find()) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not visible, which is
     * the only case reported as false.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        try {
            context.getPackageManager().getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Compares class names against the running services reported by ActivityManager. Any
     * exception, such as a missing application instance, yields false.
     */
    public static boolean isServiceRunning(Class<?> serviceClass) {
        boolean isRuning = false;
        try {
            ActivityManager manager = (ActivityManager) VartaAstrologerApplication.instance
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    isRuning = true;
                    break;
                }
            }
        } catch (Exception e) {
            isRuning = false;
        }
        return isRuning;
    }

    @SuppressLint("HardwareIds")
    public static String getDeviceInfo(Context context) {
        try {
            String info = "ASTRO_ID=" + AstroUtils.getProfileId(context) + "\nAPP_VERSION=6.6 (128) "
                    + "\nMODEL=" + Build.MODEL + "\nOS.VERSION="
                    + System.getProperty("os.version") + "\nSDK_INT=" + Build.VERSION.SDK_INT + "\nMANUFACTURER="
                    + Build.MANUFACTURER + "\nBRAND=" + Build.BRAND + "\nDEVICE=" + Build.DEVICE + "\nPRODUCT="
                    + Build.PRODUCT + "\n";
            return info;
        } catch (Exception e) {
            return "Exception=" + e;
        }
    }


    /**
     * Null gives false. Otherwise the whole sequence must match the platform's EMAIL_ADDRESS
     * pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null) return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Counts digits anywhere in the text and ignores everything else, so "(555) 123-4567" has 10
     * digits and passes. Null text throws.
     */
    public static boolean isPhoneNumber(String text) {
        boolean isPhoneNumber = false;
        int count = 0;
        for (char c : text.toCharArray()) {
            if (Character.isDigit(c)) {
                count++;
            }
        }
        if (count >= 10) {
            isPhoneNumber = true;
        }
        return isPhoneNumber;
    }

    /**
     * Each non-null NetworkInfo overwrites the result in turn, so the active network's state
     * decides whenever one exists. With no active network, the mobile state wins over Wi-Fi.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetwork != null) {
            isConnected = wifiNetwork.isConnectedOrConnecting();
        }

        NetworkInfo mobileNetwork = connectivityManager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNetwork != null) {
            isConnected = mobileNetwork.isConnectedOrConnecting();
        }

        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        if (activeNetwork != null) {
            isConnected = activeNetwork.isConnectedOrConnecting();
        }
        return isConnected;
    }

    /**
     * For each configured language, the text must contain the localized date-of-birth string plus
     * either form of the place-of-birth string. A match in any language makes the result true, and
     * the loop still checks every language.
     */
    public static boolean isBirthDetailsMessage(Context context, String messageType) {
        boolean messageFound = false;
        for (String languageCode : AppConstants.languageCodes) {
            String dateBirthMessage = AstroUtils.getLocalizedString(context, languageCode, R.string.date_of_birth);
            String placeBirthMessage1 = AstroUtils.getLocalizedString(context, languageCode, R.string.place_of_birth);
            String placeBirthMessage2 = AstroUtils.getLocalizedString(context, languageCode, R.string.place_of_birth_space);
            boolean isMessageFound = (messageType.contains(dateBirthMessage)
                    && (messageType.contains(placeBirthMessage2)
                    || messageType.contains(placeBirthMessage1)));
            if (isMessageFound) {
                messageFound = true;
            }
        }
        return messageFound;
    }

    /**
     * Accepts chars 32 to 127 plus whole Unicode blocks for Arabic, Devanagari, Bengali, Gurmukhi,
     * Gujarati, Oriya, Tamil, Telugu, Kannada and Malayalam. Anything else, such as emoji
     * surrogates or Latin-1 letters, is rejected.
     */
    public static boolean isSupportedChar(char ch) {
        return (ch >= 32 && ch <= 127) || (ch >= 0x0600 && ch <= 0x06FF) ||
                (ch >= 0x0900 && ch <= 0x097F) || (ch >= 0x0980 && ch <= 0x09FF) ||
                (ch >= 0x0A00 && ch <= 0x0A7F) || (ch >= 0x0A80 && ch <= 0x0AFF) ||
                (ch >= 0x0B00 && ch <= 0x0B7F) || (ch >= 0x0B80 && ch <= 0x0BFF) ||
                (ch >= 0x0C00 && ch <= 0x0C7F) || (ch >= 0x0C80 && ch <= 0x0CFF) ||
                (ch >= 0x0D00 && ch <= 0x0D7F);
    }


    /**
     * The login flag lives in the private "VartaAstrologerPref" file that saveProfile writes, not
     * in the default preferences used by the generic getters below.
     */
    public static boolean isLoggedIn(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("IsLogin", false);
    }

    public static boolean isTermsAccepted(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("TAndCStatus", false);
    }

    /**
     * The generic get/put helpers all use the default SharedPreferences, a different store from
     * the profile file. The put helpers use commit, which writes synchronously before returning.
     */
    public static boolean getPreferenceBoolean(Context context, String key, boolean defaultBoolean) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
                key, defaultBoolean);
    }

    public static void putPreferenceBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static int getPreferenceInt(Context context, String key, int defaultValue) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static void putPreferenceInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Gets preference string.
     *
     * @param context      the context
     * @param key          the key
     * @param defaultValue the default value
     * @return the preference string
     */
    public static String getPreferenceString(Context context, String key, String defaultValue) {
        // A null context yields an empty string rather than defaultValue, so callers cannot tell
        // it apart from a stored empty value.
        if (context != null) {
            SharedPreferences sharedPreferences =
                    PreferenceManager.getDefaultSharedPreferences(context);
            if (sharedPreferences == null) return "";
            return sharedPreferences.getString(key, defaultValue);
        } else {
            return "";
        }

    }

    public static void putPreferenceString(Context context, String key, String value) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(context);
        if (sharedPreferences == null) return;
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * The token counts only while the stored app version equals the current version code. A
     * missing version defaults to Integer.MIN_VALUE, which never matches, so an upgrade or a token
     * saved without a version makes this return "" and forces a new save.
     */
    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("AstroSageKundliPN",
                Context.MODE_PRIVATE);
        String registrationId = prefs.getString("registration_id", "");
        if (registrationId.trim().length() == 0) {
            return "";
        }
        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
        int currentVersion = getVersionCode(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return registrationId;
    }

    /**
     * Reads the versionCode of this app's own package. The checked lookup failure is rethrown
     * unchecked, so callers such as getRegistrationId and saveArticle propagate it.
     */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * Stores the token together with the current version code, which getRegistrationId needs to
     * accept it later.
     */
    public static void saveRegistrationId(Context context, String tokenId) {
        final SharedPreferences prefs = context.getSharedPreferences("AstroSageKundliPN",
                Context.MODE_PRIVATE);
        int appVersion = getVersionCode(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("registration_id", tokenId);
        editor.putInt("appVersion", appVersion);
        editor.commit();
    }

    /**
     * Writes every profile field in one editor and one synchronous commit, so the getters below
     * see a consistent set. Null strings are stored as removals by SharedPreferences, and the
     * getters then return their "" default.
     */
    public static void saveProfile(Context context, String profileId, String userId, String password,
                                   String email, String displayName, String mobile,
                                   String profileUrl, boolean isLogin, boolean chatautomcall,
                                   String boostPercentage, String isProfileBoost,
                                   String followCount, String partnerId,
                                   String profileURLText, String experience, String rating) {
        SharedPreferences pref = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("ProfileId", profileId);
        editor.putString("userid", userId);
        editor.putBoolean("ChatAutomatedCall", chatautomcall);
        editor.putString("password", password);
        editor.putString("ProfileName", displayName);
        editor.putString("emailid", email);
        editor.putString("mobile", mobile);
        editor.putString("ProfileUrl", profileUrl);
        editor.putBoolean("IsLogin", isLogin);
        editor.putString("boostpercent", boostPercentage);
        editor.putString("IsProfileBoost", isProfileBoost);
        editor.putString("astrofollowcount", followCount);
        editor.putString("PartnerId", partnerId);
        editor.putString("ProfileURLText", profileURLText);
        editor.putString("Experience", experience);
        editor.putString("Rating", rating);
        editor.commit();
    }


    /**
     * Gets localized string.
     *
     * @param context      the context
     * @param languageCode the language code
     * @param stringId     the string resource id
     * @return the localized string of id
     */
    public static String getLocalizedString(Context context, String languageCode, int stringId) {
        // The current configuration is copied, so the app's own resources keep their locale. The
        // string comes from a separate context built for languageCode alone.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.locale = new Locale(languageCode);
        configuration.setLocale(new Locale(languageCode));

        Context localizedContext = context.createConfigurationContext(configuration);
        return localizedContext.getResources().getString(stringId);
    }


    /**
     * Every server call goes through here as a POST. The RequestCallback built with reqId carries
     * the listener, and its request joins the shared Volley queue from ImageLoaderManager.
     */
    public static void sendRequest(ResponseListener responseListener, String url, Map<String,
            String> parameter, int reqId) {
        RequestCallback callback = new RequestCallback(
                Request.Method.POST, url, responseListener, true, parameter, reqId);
        ImageLoaderManager.getInstance(VartaAstrologerApplication.instance).requestQueue.add(callback.request);
    }

    public static void sendAcceptInvite(ResponseListener responseListener, String url, int reqId) {
        // Logs the URL and only the parameter names, not their values.
        Log.d("testNewFlow", "Test accept Url is  12 ==>" + url);
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        final Map<String, String> params = StringHelper.pairMap("key",
                getAppSignature(vaApp), "device_id", androidId);
        params.put("astrologerid", AstroUtils.getProfileId(vaApp));
        Log.d("testNewFlow", "Test accept invite params ==>" + params.keySet());
        sendRequest(responseListener, url, params, reqId);
    }

    public static void sendShareMessage(ResponseListener responseListener, int reqId,
                                        String userid, String message,
                                        String sharedSource, String channelId) {
        // Builds the map with device id and key first, then adds the sharing fields. The app
        // version is a fixed string rather than the version code.
        String url = AppConstants.disclosedIdentityUrl;
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        final Map<String, String> params = StringHelper.pairMap("device_id", androidId, "key",
                getAppSignature(vaApp));
        params.put("userid", userid);
        params.put("astrologerId", AstroUtils.getProfileId(vaApp));
        params.put("pkgname", AstroUtils.getAppPackage(vaApp));
        params.put("appversion", "6.6");
        params.put("message", message);
        params.put("sharedSource", sharedSource);
        params.put("channelid", channelId);
        sendRequest(responseListener, url, params, reqId);
    }

    public static void logFirebaseEvent(String screenName,String action) {
        String label = AppConstants.labelParam;
        Bundle bundle = new Bundle();
        // "view_item_list" puts the screen under "item_category", "view_item" puts it under
        // "item_name", and any other action uses AppConstants.labelParam.
        if (action.equalsIgnoreCase("view_item_list")) {
            label = "item_category";
        }
        else if (action.equalsIgnoreCase("view_item")) {
            label = "item_name";
        }
        // The value is normalized by toAnalyticsKey, while the action is passed to Firebase
        // unchanged.
        bundle.putString(label, toAnalyticsKey(screenName));
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(VartaAstrologerApplication.instance);
        mFirebaseAnalytics.logEvent(action, bundle);
    }

    /**
     * Trims, turns spaces and hyphens into underscores, collapses double underscores and
     * lowercases. For example, " Home  Screen " becomes "Home  Screen", then "Home__Screen", then
     * "Home_Screen", then "home_screen".
     */
    public static String toAnalyticsKey(String key) {
        key = key.trim();
        if (key.contains(" ")) {
            key = key.replace(" ", "_");
        }
        if (key.contains("-")) {
            key = key.replace("-", "_");
        }
        if (key.contains("__")) {
            key = key.replace("__", "_");
        }
        return key.toLowerCase();
    }

    /**
     * Trims the stored email. The null check covers a value stored as null, since the "" default
     * only applies to a missing key.
     */
    public static String getEmail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        String email = sharedPreferences.getString("emailid", "");
        if (email != null) {
            email = email.trim();
        }
        return email;
    }

    public static String getPassword(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        return sharedPreferences.getString("password", "");
    }

    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        return sharedPreferences.getString("userid", "");
    }

    /**
     * The "ma" request parameter: the user id, shifted as shiftChars does.
     */
    public static String getMaParam(Context context) {
        return shiftChars(getUserId(context));
    }

    public static String getProfileId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        String profileId = sharedPreferences.getString("ProfileId", "");
        return profileId;
    }

    /**
     * Prefixes the profile id, so id "123" gives "ASTRO_123" and an empty id gives "ASTRO_".
     */
    public static String getAstroId(Context context) {
        String astroId = "";
        try {
            astroId = "ASTRO_" + getProfileId(context);
        } catch (Exception e) {

        }
        return astroId;
    }

    public static String getProfileName(Context context) {
        String profileName = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "VartaAstrologerPref", Context.MODE_PRIVATE);
            profileName = sharedPreferences.getString("ProfileName", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profileName;
    }

    public static String getProfileUrl(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        String profileUrl = sharedPreferences.getString("ProfileUrl", "");
        return profileUrl;
    }

    /**
     * nextInt(8999) yields 0 to 8998, so the normal result is a four-digit id from 1000 to 9998.
     * The catch branch returns the truncated clock value instead, which may have any size.
     */
    public static int generateRandomId() {
        int n = 0;
        try {
            Random randomGenerator = new Random();
            n = randomGenerator.nextInt(8999);
        } catch (Exception e) {
            return (int) System.currentTimeMillis();
        }
        return 1000 + n;
    }


    /**
     * Unlike sendShareMessage, this sends the Android ID as "deviceid" rather than "device_id".
     */
    public static void sendConsultationRequest(ResponseListener responseListener, String url, int reqId,
                                               String userid, String consultationtype,
                                               String remarks, String channelId) {
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        // The map starts with only "key", and the remaining entries are added one by one, so the
        // builder's result must be mutable.
        final Map<String, String> params = StringHelper.singletonMap("key", getAppSignature(vaApp));
        params.put("astrologerid", AstroUtils.getProfileId(vaApp));
        params.put("userid", userid);
        params.put("consultationtype", consultationtype);
        params.put("remarks", remarks);
        params.put("pkgname", AstroUtils.getAppPackage(vaApp));
        params.put("appversion", "6.6");
        params.put("deviceid", androidId);
        params.put("channelid", channelId);
        sendRequest(responseListener, url, params, reqId);
    }


    public static void sendCallStatus(ResponseListener responseListener, String url, int reqId,
                                      String callsid, String channelName, String remarks) {
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        final Map<String, String> params = StringHelper.singletonMap("key", getAppSignature(vaApp));
        params.put("astrologerid", AstroUtils.getProfileId(vaApp));
        params.put("pkgname", AstroUtils.getAppPackage(vaApp));
        params.put("appversion", "6.6");
        params.put("deviceid", androidId);
        params.put("callsid", callsid);
        params.put("channelname", channelName);
        params.put("remarks", remarks);
        sendRequest(responseListener, url, params, reqId);
    }

    /*
     * Builds the request parameters that report how a chat ended
     * */
    public static Map<String, String> buildChatStatusMap(String channelId, String type) {
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        final Map<String, String> params = StringHelper.pairMap("key", getAppSignature(vaApp), "device_id", androidId);
        params.put("astrologerid", AstroUtils.getProfileId(vaApp));
        // The duration is sent as a fixed "00" here rather than a measured time.
        params.put("chatduration", "00");
        params.put("channelid", channelId);
        params.put("pkgname", AstroUtils.getAppPackage(vaApp));
        params.put("lang", getLanguageCode(AppConstants.defaultIndex));
        String remarks = "Astrologer-Background";
        if ((type.equals("reject"))) {
            remarks = "Astrologer-Rejected";
            params.put("status", "astrologer-busy");
        } else if ((type.equals("error"))) {
            remarks = "Astrologer-Error";
            params.put("status", "astrologer-error");
        } else if (!(type.equals("Astrologer-Background"))) {
            params.put("status", "astrologer-ended");
            remarks = "Astrologer-Ended";
        } else {
            params.put("status", "astrologer-ended");
        }
        params.put("remarks", remarks);
        return params;
    }


    /**
     * The channel id goes out under "channelname". The user and call fields are sent as fixed
     * placeholders ("NA" and empty strings).
     */
    public static void sendLogMessage(ResponseListener responseListener, String url,
                                      int reqId, String logmsg, String channelId) {
        Map<String, String> params = new HashMap<>();
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        params.put("key", getAppSignature(vaApp));
        params.put("channelname", channelId);
        params.put("astrologerid", AstroUtils.getProfileId(vaApp));
        params.put("externalid", "");
        params.put("userid", "NA");
        params.put("logmsg", logmsg);
        params.put("callsid", "");
        sendRequest(responseListener, url, params, reqId);
    }

    /**
     * The int flag is sent as its decimal text under "forcestop".
     */
    public static void sendForceStop(ResponseListener responseListener, String url, int reqId, int forceStop) {
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        final Map<String, String> params = StringHelper.singletonMap("key", getAppSignature(vaApp));
        params.put("astrologerid", AstroUtils.getProfileId(vaApp));
        params.put("pkgname", AstroUtils.getAppPackage(vaApp));
        params.put("appversion", "6.6");
        params.put("forcestop", String.valueOf(forceStop));
        sendRequest(responseListener, url, params, reqId);
    }

    /**
     * Sends the chat-end map to the internet-call URL. sendChatEndStatus sends the same map to the
     * chat-end URL.
     */
    public static void sendChatStatus(ResponseListener responseListener, String channelId, int reqId, String type) {

        sendRequest(responseListener, AppConstants.endInternetCallUrl,
                buildChatStatusMap(channelId, type), reqId);
    }

    public static void sendChatEndStatus(ResponseListener responseListener, String channelId, int reqId, String type) {
        sendRequest(responseListener, AppConstants.endChatUrl,
                buildChatStatusMap(channelId, type), reqId);
    }

    /**
     * Collects the saved credentials, push token and location preferences into one auto-login
     * request. The user id, not the email, feeds the "ma" entry via
     * StringHelper.putEncodedAndValue.
     */
    public static void sendAutoLogin(ResponseListener responseListener, int reqId) {
        String url = AppConstants.fetchAstroTokenUrl;
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        String signature = AstroUtils.getAppSignature(vaApp);
        // An empty string is sent when the saved token is missing or belongs to an older app
        // version, as decided by getRegistrationId.
        String tokenId = AstroUtils.getRegistrationId(vaApp);
        String latitude = AstroUtils.getPreferenceString(vaApp, "latitude", "");
        String longitude = AstroUtils.getPreferenceString(vaApp, "longitude", "");
        String city = AstroUtils.getPreferenceString(vaApp, "city", "");
        String emailId = AstroUtils.getUserId(vaApp);
        String password = AstroUtils.getPassword(vaApp);
        final Map<String, String> params = StringHelper.singletonMap("identity", "");
        StringHelper.putEncodedAndValue(emailId, params, "ma", "pw", password);
        params.put("key", signature);
        params.put("latitude", latitude);
        params.put("longitude", longitude);
        params.put("city", city);
        params.put("device_id", androidId);
        params.put("token_id", tokenId);
        params.put("packageName", "com.zalratec.astrologer");
        params.put("appversion", "6.6");
        params.put("isAutomaticLogin", "1");
        params.put("astrologerid", AstroUtils.getProfileId(vaApp));
        params.put("lang", getLanguageCode(AppConstants.defaultIndex));
        sendRequest(responseListener, url, params, reqId);
    }

    /**
     * Stops and releases any previous disconnect player before creating a new one, so two sounds
     * never overlap on this field. MediaPlayer.create returns null on failure, and the play is
     * then skipped.
     */
    public static void playCallDisconnectSound(Context context) {
        try {
            if (callDisconnectPlayer != null) {
                callDisconnectPlayer.stop();
                callDisconnectPlayer.release();
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        try {
            //read audio file from raw folder
            callDisconnectPlayer = MediaPlayer.create(context, R.raw.calldisconnectsound);
            if (callDisconnectPlayer != null) {
                callDisconnectPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the looping chat-disconnect tone and arranges for it to stop after timeOut seconds.
     * For example, timeOut 30 schedules the stop at 30000 ms.
     */
    public static void startChatDisconnectTone(Context context, int timeOut) {
        try {
            // Stopping first releases any tone still playing, so a second call replaces the first
            // instead of leaking a player.
            stopChatDisconnectTone();
            //read audio file from raw folder
            chatDisconnectPlayer = MediaPlayer.create(context, R.raw.chat_disconnect_tone);
            if (chatDisconnectPlayer != null) {
                chatDisconnectPlayer.setLooping(true);
                chatDisconnectPlayer.start();
            }
            // Cancelling the old timer drops its pending stop task, so an earlier short timeout
            // cannot cut off this newer tone.
            if (chatDisconnectTimer != null) {
                chatDisconnectTimer.cancel();
            }
            final Timer timer = new Timer();
            chatDisconnectTimer = timer;
            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    // This identity check covers a stale task that was already running when a
                    // newer tone replaced the timer: only the current timer may stop the tone.
                    if (chatDisconnectTimer == timer) {
                        stopChatDisconnectTone();
                    }
                }
            };
            timer.schedule(t, 1000 * timeOut);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Safe to call repeatedly: the null check and the reset to null make a second call a no-op.
     */
    public static void stopChatDisconnectTone() {
        try {
            if (chatDisconnectPlayer != null) {
                chatDisconnectPlayer.stop();
                chatDisconnectPlayer.release();
                chatDisconnectPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static synchronized on AstroUtils.class, so starting, stopping and the timer's stop check
     * all hold the same lock and cannot interleave.
     */
    public static synchronized void playNotificationSound(Context context, int timeOut) {
        try {
            stopNotificationSound();
            //read audio file from raw folder
            ringPlayer = MediaPlayer.create(context, R.raw.invite_ring);
            if (ringPlayer != null) {
                ringPlayer.setLooping(true);
                ringPlayer.start();
            }
            if (ringTimer != null) {
                ringTimer.cancel();
            }
            final Timer timer = new Timer();
            ringTimer = timer;
            TimerTask t = new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer thread, so it takes the same class lock as
                    // stopNotificationSound before comparing timers. That makes the check and the
                    // stop one atomic step against a concurrent new ring.
                    synchronized (AstroUtils.class) {
                        if (ringTimer == timer) {
                            stopNotificationSound();
                        }
                    }
                }
            };
            // timeOut is in seconds. The looping ring stops after 1000 * timeOut ms unless a newer
            // call has replaced ringTimer first.
            timer.schedule(t, 1000 * timeOut);
            // The flag is set before SessionTimerTask is scheduled 20 s later on the same timer.
            // Because a newer ring cancels this timer, that task is dropped too whenever the ring
            // is replaced within 20 s.
            VartaAstrologerApplication.featureEnabled = true;
            try {
                timer.schedule(new SessionTimerTask(), 20000);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();

            // Failures are recorded in the in-memory debug log as well as the stack trace.
            appendDebugLog("playNotificationSound ex = " + e);
        }
    }

    public static synchronized void stopNotificationSound() {
        try {
            if (ringPlayer != null) {
                ringPlayer.stop();
                ringPlayer.release();
                ringPlayer = null;
            }
        } catch (Exception e) {
            appendDebugLog("stopNotificationSound ex = " + e);
            e.printStackTrace();
        }
    }

    /**
     * Resets the queued chat key before cancelling. The tag "chat_notification" and id 1002 must
     * equal the pair used when the notification was posted, or cancel has no effect.
     */
    public static void clearChatNotification(Context context) {
        AppConstants.chatNotificationQueueKey = "";
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel("chat_notification", 1002);
    }


    public static void cancelNotification(Context context) {
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Cancels by the tag and id held in AppConstants. Any exception, such as a missing
            // NotificationManager, is swallowed.
            notificationManager.cancel(AppConstants.zeroString, AppConstants.defaultCount);
        } catch (Exception e) {
        }
    }

    /**
     * Only records the topic in default preferences under one of four keys, chosen by category.
     * "VA_ALL" is one category, "VA_V128" another, the listed language topics a third, and any
     * other name goes to the extra key. subscribeToTopic calls it when subscribing throws.
     */
    public static void subscribeToLanguageTopic(String language) {
        try {
            if (language.equals("VA_ALL"))
                AstroUtils.putPreferenceString(VartaAstrologerApplication.instance, "TOPIC_ALL_NEED_TO_SEND_TO_GOOGLE_SERVER", language);
            else if (language.equals("VA_V128"))
                AstroUtils.putPreferenceString(VartaAstrologerApplication.instance, "VERSION_TOPIC_NEED_TO_SEND_TO_GOOGLE_SERVER", language);
            else if (language.equals("VA_ENGLISH") || language.equals("VA_HINDI") || language.equals("VA_BANGALI") || language.equals("VA_TAMIL") || language.equals("VA_TELUGU") || language.equals("VA_GUJARATI") || language.equals("VA_KANNADA") ||
                    language.equals("VA_MARATHI") || language.equals("VA_MALAYALAM") || language.equals("VA_ODIA") || language.equals("VA_ASSAMESE"))
                AstroUtils.putPreferenceString(VartaAstrologerApplication.instance, "LANGUAGE_TOPIC_NEED_TO_SEND_TO_GOOGLE_SERVER", language);
            else
                AstroUtils.putPreferenceString(VartaAstrologerApplication.instance, "EXTRA_TOPIC_NEED_TO_SEND_TO_GOOGLE_SERVER", language);
        } catch (Exception e) {
        }
    }

    /**
     * Unsubscribes first, then subscribes to the same topic. If either call throws synchronously,
     * the topic is saved by subscribeToLanguageTopic instead of being lost.
     */
    public static synchronized void subscribeToTopic(String topicLanguage, Context context) {
        try {
            unsubscribeFromTopic(topicLanguage);
            FirebaseMessaging.getInstance().subscribeToTopic(topicLanguage);

        } catch (Exception e) {
            subscribeToLanguageTopic(topicLanguage);
        }
    }

    public static synchronized void unsubscribeFromTopic(String topicLanguage) {
        try {
            // Exceptions are ignored, so a failed unsubscribe never stops the subscribe that
            // follows it in subscribeToTopic.
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topicLanguage);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unlike sendAutoLogin, this passes the stored email rather than the user id to
     * putEncodedAndValue for the "ma" entry.
     */
    public static void fetchKundli(ResponseListener responseListener, int reqId) {
        String url = "https://api2.portal.example/ac/astrologer-panel/astro-fetch-kundli.asp";
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        String signature = AstroUtils.getAppSignature(vaApp);
        String emailId = AstroUtils.getEmail(vaApp);
        String password = AstroUtils.getPassword(vaApp);
        final Map<String, String> params = StringHelper.pairMap("key", signature,
                "device_id", androidId);
        StringHelper.putEncodedAndValue(emailId, params, "ma", "pw", password);
        params.put("lang", getLanguageCode(AppConstants.defaultIndex));

        sendRequest(responseListener, url, params, reqId);
    }

    /**
     * The user id is passed for "ma", and the article title is paired in the same
     * putEncodedAndValue call. The app version is sent as the numeric version code, not the fixed
     * "6.6" string used elsewhere.
     */
    public static void saveArticle(ResponseListener responseListener, String articleTitle,
                                   String articleString, int reqId) {
        String url = "https://api.portal.example/sdk/save-astrologer-article";
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        String signature = AstroUtils.getAppSignature(vaApp);
        String emailId = AstroUtils.getUserId(vaApp);

        final Map<String, String> params = StringHelper.singletonMap("key", signature);

        StringHelper.putEncodedAndValue(emailId, params, "ma", "articleTitle", articleTitle);
        params.put("articleDescription", articleString);
        params.put("device_id", androidId);
        params.put("packageName", AstroUtils.getAppPackage(vaApp));
        params.put("appversion", "" + AstroUtils.getVersionCode(vaApp));
        params.put("lang", getLanguageCode(AppConstants.defaultIndex));

        sendRequest(responseListener, url, params, reqId);
    }

    /**
     * Logout astrologer.
     *
     * @param responseListener the response listener
     * @param reqId            the req identity
     */
    public static void logoutAstrologer(ResponseListener responseListener, int reqId) {
        // Sends the credentials, key and device id. No profile id is included, and the version key
        // here is spelled "appVersion".
        String url = "https://api.portal.example/sdk/astrologer-logout";
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;
        String androidId = AstroUtils.getAndroidId(vaApp);
        String signature = AstroUtils.getAppSignature(vaApp);
        String emailId = AstroUtils.getEmail(vaApp);
        String password = AstroUtils.getPassword(vaApp);
        final Map<String, String> params = new HashMap<>();
        StringHelper.putEncodedAndValue(emailId, params, "ma", "pw", password);
        params.put("key", signature);
        params.put("device_id", androidId);
        params.put("packageName", "com.zalratec.astrologer");
        params.put("appVersion", "6.6");
        params.put("lang", getLanguageCode(AppConstants.defaultIndex));
        sendRequest(responseListener, url, params, reqId);
    }

    /**
     * The date strings are forwarded in whatever format the caller supplies. rownum is sent as
     * decimal text under "rowNumber".
     */
    public static void fetchCallingDetails(ResponseListener responseListener, String fromDate,
                                           String toDate, int rownum, int reqId) {
        String url = "https://api.portal.example/sdk/astro-calling-details";
        VartaAstrologerApplication vaApp = VartaAstrologerApplication.instance;

        String androidId = AstroUtils.getAndroidId(vaApp);
        String signature = AstroUtils.getAppSignature(vaApp);
        String emailId = AstroUtils.getEmail(vaApp);
        String password = AstroUtils.getPassword(vaApp);
        final Map<String, String> params = StringHelper.pairMap("key", signature,
                "device_id", androidId);
        StringHelper.putEncodedAndValue(emailId, params, "ma", "pw", password);
        params.put("txtFromDate", fromDate);
        params.put("txtEndDate", toDate);
        params.put("rowNumber", String.valueOf(rownum));
        params.put("lang", getLanguageCode(AppConstants.defaultIndex));

        sendRequest(responseListener, url, params, reqId);
    }


    /**
     * Parses with the input pattern and reformats with the output pattern, both in the default
     * locale. Any parse failure or bad pattern returns "".
     */
    public static String formatDate(String inputDate, String inputFormat, String outputFormat) {
        String formattedDate = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(inputFormat);
            Date date = sdf.parse(inputDate);
            SimpleDateFormat required = new SimpleDateFormat(outputFormat);
            formattedDate = required.format(date);
        } catch (Exception e) {

        }
        return formattedDate;
    }

    /**
     * Values below 10 get a leading zero, so 7 gives "07" and 12 gives "12".
     */
    public static String padTwoDigits(int value) {
        String text = String.valueOf(value);
        return value < 10 ? "0" + value : text;
    }


    /**
     * Appends a line to the static debug string in AppConstants. Each line is a
     * day-month-year-hour:minute stamp, " @ ", the message and a newline. Formatting errors are
     * swallowed so logging never throws.
     */
    public static void appendDebugLog(String log) {
        try {
            String logDate = new SimpleDateFormat("dd-MM-yy-HH:mm ").
                    format(Calendar.getInstance().getTime());
            AppConstants.placeholderOne
                    = AppConstants.placeholderOne + logDate + " @ " + log + "\n";
        } catch (Exception e) {
        }
    }

    public static void writeLog(String log) {
        appendDebugLog(log);
    }


    /**
     * Builds the same timestamped line format but appends it to AppConstants.liveStreamingLog.
     * appendLog below writes a third static string.
     */
    public static void appendLiveStreamingLog(Context context, String log) {
        try {
            String logDate = new SimpleDateFormat("dd-MM-yy-HH:mm ").
                    format(Calendar.getInstance().getTime());
            getPreferenceString(context, "LiveStreamingLog", "");
            AppConstants.liveStreamingLog
                    = AppConstants.liveStreamingLog + logDate + " @ " + log + "\n";
        } catch (Exception e) {
        }
    }


    public static void appendLog(String log) {
        try {
            String logDate = new SimpleDateFormat("dd-MM-yy-HH:mm ").
                    format(Calendar.getInstance().getTime());
            AppConstants.placeholderThree
                    = AppConstants.placeholderThree + logDate + " @ " + log + "\n";
        } catch (Exception e) {
        }
    }


    public static String getFollowCount(Context context) {
        String followcount = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "VartaAstrologerPref", Context.MODE_PRIVATE);
            followcount = sharedPreferences.getString("astrofollowcount", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return followcount;
    }

    /**
     * Writes only the follow count, leaving the other profile fields from saveProfile untouched.
     * Any exception is swallowed.
     */
    public static void saveFollowCount(Context context, String followCount) {
        try {
            SharedPreferences pref = context.getSharedPreferences(
                    "VartaAstrologerPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("astrofollowcount", followCount);
            editor.commit();
        } catch (Exception e) {
        }
    }


    public static String getPartnerId(Context context) {
        String partnerId = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "VartaAstrologerPref", Context.MODE_PRIVATE);
            partnerId = sharedPreferences.getString("PartnerId", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return partnerId;
    }

    public static String getProfileUrlText(Context context) {
        String profileUrlText = "";
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    "VartaAstrologerPref", Context.MODE_PRIVATE);
            profileUrlText = sharedPreferences.getString("ProfileURLText", "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return profileUrlText;
    }

    /**
     * Keys are compared case-insensitively. A deep-link key logs the lowercased value under the
     * deep-link click event. A null key or value throws inside the try and is swallowed.
     */
    public static void trackAnalyticsEvent(String key, String value, String eventName) {
        try {
            if (key.toLowerCase().equals(AppConstants.deepLinksEvent.toLowerCase())) {
                logFirebaseEvent(value.toLowerCase(), AppConstants.deeplinkClickEvent);
            } else if (key.toLowerCase().equals(AppConstants.screenParam.toLowerCase())) {
            }

        } catch (Exception e) {
        }

    }

    /**
     * With no focused view, getCurrentFocus returns null, the resulting exception is caught, and
     * the keyboard stays as it is.
     */
    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.
                    getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to the fixed package string only if getPackageName throws.
     */
    public static String getAppPackage(Context context) {
        try {
            return context.getPackageName();
        } catch (Exception ignored) {
            return "com.zalratec.astrologer";
        }
    }

    /**
     * Returns the Regular or Medium Roboto typeface from assets, or null for any other font name.
     * It also switches the locale for the given language index.
     */
    public static Typeface applyFontAndLocale(Context context, int index, String font) {
        Typeface tf = null;

        if (font.equals("Regular")) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
        } else if (font.equals("Medium")) {
            tf = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        }

        Locale locale = Locale.ENGLISH;
        // Index 0, 12 and any unlisted value keep English. The others map to the listed language
        // codes, for example 5 to "bn".
        switch (index) {
            case 1:
                locale = new Locale("hi");
                break;
            case 2:
                locale = new Locale("pa");
                break;
            case 3:
                locale = new Locale("gu");
                break;
            case 4:
                locale = new Locale("mr");
                break;
            case 5:
                locale = new Locale("bn");
                break;
            case 6:
                locale = new Locale("ta");
                break;
            case 7:
                locale = new Locale("te");
                break;
            case 8:
                locale = new Locale("kn");
                break;
            case 9:
                locale = new Locale("ml");
                break;
            case 10:
                locale = new Locale("or");
                break;
            case 11:
                locale = new Locale("ur");
                break;
            case 13:
                locale = new Locale("as");
                break;
        }

        //set locale
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());

        return tf;
    }

    /**
     * Every field is read with getString, which throws when a key is missing. In that case the
     * failure is logged and nothing is opened, not even the browser.
     */
    public static void openKundali(Context context, JSONObject jsonKundliDataReceived) {
        appendLog("OpenKundli From ChatWindow Cutils openKundali()");
        String kundliUrl;
        try {
            // Get the elements from the json
            kundliUrl = jsonKundliDataReceived.getString("KundliUrl");
            String place = jsonKundliDataReceived.getString("Place");
            String day = jsonKundliDataReceived.getString("Day");
            String month = jsonKundliDataReceived.getString("Month");
            String year = jsonKundliDataReceived.getString("Year");
            String hour = jsonKundliDataReceived.getString("Hour");
            String min = jsonKundliDataReceived.getString("Minute");
            String sec = jsonKundliDataReceived.getString("Second");
            String latDeg = jsonKundliDataReceived.getString("LatDeg");
            String latMin = jsonKundliDataReceived.getString("LatMin");
            String latNS = jsonKundliDataReceived.getString("LatNS");
            String longDeg = jsonKundliDataReceived.getString("LongDeg");
            String longMin = jsonKundliDataReceived.getString("LongMin");
            String longEW = jsonKundliDataReceived.getString("LongEW");
            String timeZone = jsonKundliDataReceived.getString("TimeZone");
            String checkDst = jsonKundliDataReceived.getString("dst");
            String gender = jsonKundliDataReceived.getString("Gender");
            String name = jsonKundliDataReceived.getString("Name");

            // Only name and place are URI-encoded. The other fields are appended raw, so they must
            // already be query-safe.
            String VirtualKundliURL = "https://www.portal.example/virtual/openkundali?gender=" + gender
                    + "&name=" + Uri.encode(name) + "&place=" + Uri.encode(place) + "&day=" + day + "&month="
                    + "" + month + "&year=" + year + "&hour=" + hour + "&minute=" +
                    min + "&second=" + sec + "&long-deg=" + longDeg + "&long-min=" + longMin
                    + "&long-dir=" + longEW + "&lat-deg=" + latDeg + "&lat-min=" + latMin + "&lat-dir="
                    + latNS + "&time-zone=" + timeZone + "&dst=" + checkDst;
            appendLog("OpenKundli From ChatWindow VirtualKundliURL => " + VirtualKundliURL);
            openCompanionApp(context, VirtualKundliURL, kundliUrl);

        } catch (Exception e) {
            appendLog("OpenKundli going to open through WebBrowser Exception => " + e.toString());
        }
    }

    /**
     * Launches the companion package with the virtual URL when it is installed and its versionName
     * parses as a float of at least 16.1. For example, "16.2" launches it. "15.9" or a missing app
     * opens kundliUrl in the browser instead. A name like "16.1.2" fails to parse, and the catch
     * also falls back to the browser.
     */
    public static void openCompanionApp(Context context, String virtualKundliUrl, String kundliUrl) {
        try {
            PackageManager pm = context.getPackageManager();
            Intent launchIntent = pm.getLaunchIntentForPackage("com.zalratec.astrosage");
            boolean isTrue = false;
            if (launchIntent != null) {
                String version = pm.getPackageInfo("com.zalratec.astrosage", 0).versionName;
                float versionsDigit = Float.parseFloat(version);
                if (versionsDigit >= 16.1F) {
                    isTrue = true;
                }
            }
            // open the companion app if a recent enough version is installed, otherwise the browser
            if (isTrue) {
                // The clear-task flag restarts the companion app's task, so it starts fresh with
                // the extra rather than resuming an old screen.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                launchIntent.setAction(Intent.ACTION_MAIN);
                launchIntent.putExtra(AppConstants.kundaliVirtualUrlKey, virtualKundliUrl);
                context.startActivity(launchIntent);
            } else {
                Uri uri = Uri.parse(kundliUrl);
                AstroUtils.openInBrowser(context, uri);
            }
        } catch (Exception ignored) {
            Uri uri = Uri.parse(kundliUrl);
            AstroUtils.openInBrowser(context, uri);
        }
    }

    /**
     * Tries a fixed browser package first. When that activity is missing, startActivity throws,
     * and the retry without a package lets the system pick any handler for the URI.
     */
    public static void openInBrowser(Context context, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage("com.android.chrome");
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                context.startActivity(intent);
            } catch (Exception ignored1) {
                ignored1.printStackTrace();
            }
        }
    }


    /**
     * Returns {kept, removed}. The pattern matches any code point that is not a letter, number,
     * punctuation or separator, such as emoji, symbols and control chars. For example, "Hi 🙂!"
     * gives {"Hi !", "🙂"}.
     */
    public static String[] splitNonPrintable(String str) {
        String nonPrintable = "[^\\p{L}\\p{N}\\p{P}\\p{Z}]";
        Pattern pattern = Pattern.compile(nonPrintable);
        Matcher matcher = pattern.matcher(str);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            sb.append(matcher.group());
        }
        // replaceAll resets the matcher itself, so it still sees the whole input after the find
        // loop has run to the end.
        String printable = matcher.replaceAll("");
        str = sb.toString();
        return new String[]{printable, str};
    }


    /**
     * The argument order is value-first: the language string is stored under key in the profile
     * preferences.
     */
    public static void putVartaString(Context context, String language, String key) {
        SharedPreferences pref = context.getSharedPreferences(
                "VartaAstrologerPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, language);
        editor.commit();
    }

    /**
     * Computes the hash once per process and caches it in appSignature. The loop leaves the hash
     * of the last signature in the array, as decimal text. A failed lookup leaves the cache empty,
     * so the call returns "" and the next call tries again.
     */
    public static String getAppSignature(Context context) {
        if (TextUtils.isEmpty(appSignature)) {
            String plainSignature = "";
            try {
                PackageInfo packageInfo = context.getPackageManager().
                        getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                Signature[] sigArry = packageInfo.signatures;
                for (Signature sigNature : sigArry) {
                    plainSignature = String.valueOf(sigNature.hashCode());
                    appSignature = plainSignature;
                }
            } catch (Exception ex) {
            }
        }
        return appSignature;
    }


    /**
     * Maps a language index to its topic name; 0, 12 and unlisted indexes give "VA_ENGLISH".
     */
    public static String getLanguageKey(int index) {
        String language = "VA_ENGLISH";
        switch (index) {
            case 1:
                language = "VA_HINDI";
                break;
            case 2:
                language = "VA_PANJABI";
                break;
            case 3:
                language = "VA_GUJARATI";
                break;
            case 4:
                language = "VA_MARATHI";
                break;
            case 5:
                language = "VA_BANGALI";
                break;
            case 6:
                language = "VA_TAMIL";
                break;
            case 7:
                language = "VA_TELUGU";
                break;
            case 8:
                language = "VA_KANNADA";
                break;
            case 9:
                language = "VA_MALAYALAM";
                break;
            case 10:
                language = "VA_ODIA";
                break;
            case 11:
                language = "VA_URDU";
                break;
            case 13:
                language = "VA_ASSAMESE";
                break;
        }
        return language;
    }

    /**
     * Maps a language index to the code sent as "lang" in requests. Indexes without a case, such
     * as 0, 10 and 12, fall through to "en".
     */
    public static String getLanguageCode(int index) {
        String language = "en";
        switch (index) {
            case 1:
                language = "hi";
                break;
            case 2:
                language = "pa";
                break;
            case 3:
                language = "gu";
                break;
            case 4:
                language = "mr";
                break;
            case 5:
                language = "bn";
                break;
            case 6:
                language = "ta";
                break;
            case 7:
                language = "te";
                break;
            case 8:
                language = "ka";
                break;
            case 9:
                language = "ml";
                break;
            case 11:
                language = "ur";
                break;
            case 13:
                language = "as";
                break;
            default:
                break;
        }
        return language;
    }


}
