package app.constants;

import android.graphics.Typeface;
import android.os.Environment;

/**
 * Notification channel ids, preference and extra keys, and the values the library screens share.
 */
public class NotificationConstants {
    public static final String CHANNEL_ID = "astrologer_notification";
    public static final String ASTROLOGER_NOTIFICATION_CHANNEL_ID = "astrologer_chat_notification";
    /** Default-preference key of the unread notification count. */
    public static final String COUNT_KEY = "notification_count";
    /** notificationType stored with each saved notification. */
    public static final int NOTIFICATION_TYPE = 1;
    public static final String DISCLAIMER_KEY = "disclaimer_choice";
    public static final String INTERNET_STATUS = "internet_status";
    public static final String BROADCAST_RECEIVER_ID = "broadcast_receiver_id";
    /** Shop pages; the calling app's id is appended. */
    public static final String[] ASTRO_SHOP_URLS = {"https://buy.portal.example/?prtnr_id=",
            "https://buy.portal.example/gemstones/?prtnr_id=", "https://buy.portal.example/reports/?prtnr_id="};
    public static final String MAIN_APP_ID = "1";
    public static final String MATCH_MAKING_APP_ID = "2";
    public static final String HOROSCOPE_APP_ID = "3";
    /** Index of the library screens' language; 0 is English. */
    public static int languageCode;
    public static Typeface typeface;
    /** Folder on external storage that holds the library settings file. */
    public static String directoryPath = Environment.getExternalStorageDirectory().getPath() + "/VartaAstrologer";
}
