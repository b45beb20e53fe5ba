/*
 * Holds the app's shared constant values as public static fields: server endpoint addresses, event
 * and parameter names, storage keys, language codes and word lists. Every value is set when the
 * class first loads, mostly in the static block. Only the base address comes from outside the
 * code: it is read from the application's stored preferences with a built-in default, and offerUrl
 * is derived from it. Apart from offerUrl and the three arrays declared final, any code can
 * reassign these fields after loading. The elements of every array, final or not, can be changed
 * in place.
 */
package app.constants;

import android.text.TextUtils;

import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.textutil.StringHelper;
import app.util.AstroUtils;

public class AppConstants {
    /**
     * Read once at class load, so a later change to the stored BASE_URL_ASTROSAGE preference does
     * not reach this field unless it is reassigned. It is never empty after loading, because an
     * empty, null or unreadable preference falls back to the built-in default.
     */
    public static String baseUrl;
    /**
     * Final and computed from baseUrl during class loading, so reassigning baseUrl afterwards
     * leaves this address unchanged.
     */
    public static final String offerUrl;
    /**
     * Unlike offerUrl, the service endpoints that follow are fixed full addresses and do not
     * follow baseUrl.
     */
    public static String chatAvailabilityUrl;
    public static String acceptChatUrl;
    public static String acceptInternetVoiceCallUrl;
    public static String acceptInternetVideoCallUrl;
    public static String fetchAstroTokenUrl;
    public static String endChatUrl;
    public static String endInternetCallUrl;
    public static String productServiceRecommendUrl;
    public static String goLiveUrl;
    public static String endLiveCallUrl;
    public static String blockUserUrl;
    public static String endLiveUrl;
    public static String fetchLiveTokenUrl;
    public static String followerAndReviewsUrl;

    public static String labelParam;
    public static String itemClickEvent;
    public static String openScreenEvent;
    public static String openDialogEvent;
    public static String deeplinkClickEvent;
    public static String deepLinksEvent;
    public static String screenParam;
    public static String eventParam;


    /**
     * These event names contain spaces and mixed case, unlike the snake_case names further down,
     * and each must be used exactly as written.
     */
    public static String sendRequestEvent;
    public static String loginEvent;
    public static String forgetPasswordEvent;
    public static String setCallRateEvent;
    public static String setLiveRateEvent;
    public static String openKundaliEvent;
    public static String openKundaliFromChatEvent;
    public static String openNotificationCenterEvent;
    public static String openHelpEvent;
    public static String readNotificationEvent;
    public static String recommendProductsEvent;
    public static String astrologerInstalledEvent;
    public static String appInstalledEvent;

    public static String instanceIdKey;

    public static int[] menuOrder;
    public static int defaultIndex;
    public static String emptyText;

    public static String chatEndedByYouEvent;
    public static String chatRejectedByYouEvent;
    public static String chatRejectedByUserEvent;
    public static String chatErrorEvent;
    /**
     * Kept as the text "10" rather than a number, so a caller that needs an int has to parse it.
     */
    public static String chatLimit;
    public static String regSourceKey;
    public static String chatNotificationQueueKey;

    public static String placeholderOne;
    public static String placeholderTwo;
    public static String placeholderThree;

    /**
     * Twelve two-letter language codes with "en" first; the array reference is final but its
     * elements are not.
     */
    public final static String[] languageCodes;

    /**
     * A mixed list of Latin-script and Devanagari entries, some of them multi-word. Entries differ
     * in letter case and several appear more than once, so code reading the list cannot assume the
     * entries are unique or share one case.
     */
    public static final String[] abusiveWords;

    public static String internetVideoCallAvailabilityUrl;
    public static String agoraCallUserNameKey;
    public static String agoraCallProfileUrlKey;
    public static String agoraConsultationTypeKey;
    public static String agoraConsultationTypeVideo;
    public static String agoraConsultationTypeVoice;
    public static String agoraConsultationMicStatusKey;
    public static String agoraCallDurationKey;
    public static String agoraCallDurationTextKey;

    public static String agoraIsFromReturnToCallKey;

    public static String agoraConsultationVideoStatusKey;
    public static String agoraConsultationSpeakerStatusKey;

    public static String disclosedIdentityUrl;
    /**
     * Mixes English and Devanagari terms with very short tokens such as "ph", "fb" and "com". The
     * field is not final, so the whole array can also be replaced at runtime.
     */
    public static String []contactKeywords;
    public static String shortcutKeyInsertedEvent;

    /**
     * Seventeen English number words that do not form a continuous run: after thirteen come only
     * fifteen, twenty, thirty and fifty. Unlike most fields, this one is set by its own
     * initializer rather than in the static block.
     */
    public static final String[] numberWords = {"one", "two", "three", "four", "five", "six", "seven", "eight", "nine", "ten", "eleven", "twelve", "thirteen", "fifteen", "twenty", "thirty", "fifty"};
    /**
     * Shared defaults: zero as an int and as the text "0", and the fallback display name "Guest".
     */
    public static int defaultCount;
    public static String zeroString;
    public static String guestName;
    public static String endVoiceCallClickEvent;
    public static String openKundaliFromVoiceCallEvent;
    public static String openKundaliFromVideoCallEvent;
    public static String acceptCallClickEvent;
    public static String rejectCallClickEvent;
    public static String endVideoCallClickEvent;

    public static String closePoorNetworkViewEvent;
    public static String openPoorNetworkViewEvent;

    public static String internetVideoCallScreen;
    public static String internetVoiceCallScreen;

    public static String exitVideoCallFromPipEvent;
    public static String exitVoiceCallFromPipEvent;

    public static String endVoiceCallRemoteNotJoinEvent;
    public static String endVideoCallRemoteNotJoinEvent;

    public static String acceptVoiceInternetCallRequestEvent;
    public static String acceptVideoInternetCallRequestEvent;

    public static String internetVoiceCallSuccessEvent;
    public static String internetVideoCallSuccessEvent;

    public static String internetVoiceCall100Event;
    public static String internetVideoCall100Event;

    /**
     * Prefixes for building event names from a response code. The voice prefix plus "100" equals
     * internetVoiceCall100Event, and plus "success" equals internetVoiceCallSuccessEvent; the
     * video prefix matches its two events the same way.
     */
    public static String internetVoiceCallResponsePrefix;
    public static String internetVideoCallResponsePrefix;

    public static String apiCallEvent;
    public static String apiResponseEvent;

    public static String closeInviteDialogEvent;
    public static String rejectInviteDialogEvent;
    public static String acceptInviteDialogEvent;

    public static String kundaliVirtualUrlKey;

    public static String xiaomiPermissionDialogKey;
    public static String liveStreamingLog;
    public static String defaultEndText;
    /**
     * Despite the upper-case names, these two fields are not final and are assigned in the static
     * block like the rest.
     */
    public static String APP_NAME_KEY;
    public static String FETCH_BANK_DETAILS_URL;

    static {
        String baseurl;
        // Any exception from the preference read leaves baseurl empty, so class initialization
        // still completes.
        try {
            baseurl = AstroUtils.getPreferenceString(VartaAstrologerApplication.
                    instance, "BASE_URL_ASTROSAGE", "https://www.portal.example/");
        } catch (Exception e) {
            baseurl = "";
        }

        // A failed read and a stored empty or null value both end here with the built-in default,
        // so baseUrl always has text.
        baseUrl = (!TextUtils.isEmpty(baseurl) ? baseurl : "https://www.portal.example/");
        // Must run after baseUrl is assigned; if it ran earlier it would read the field's default
        // null.
        offerUrl = StringHelper.appendTwoStrings(new StringBuilder(), baseUrl, "offer");
        chatAvailabilityUrl = "https://api.portal.example/sdk/astrologer-chat-availability";
        acceptChatUrl = "https://api.portal.example/sdk/astrologer-accept-chat-v2";
        acceptInternetVoiceCallUrl = "https://api.portal.example/sdk/astrologer-accept-ivc";
        acceptInternetVideoCallUrl = "https://api.portal.example/sdk/astrologer-accept-iac";
        fetchAstroTokenUrl = "https://api.portal.example/sdk/fetchastrotoken";
        endChatUrl = "https://api.portal.example/sdk/end-chat-v2";
        endInternetCallUrl = "https://api.portal.example/end-internet-call";
        productServiceRecommendUrl = "https://api.portal.example/sdk/product-service-recommend";
        // Ends with "?", as endLiveUrl does, so text appended directly is read as the query string
        // without another separator.
        goLiveUrl = "https://api.portal.example/sdk/go-live?";
        endLiveCallUrl = "https://api.portal.example/sdk/end-live-call";
        blockUserUrl = "https://api.portal.example/sdk/block-user";
        endLiveUrl = "https://api.portal.example/sdk/end-live?";
        fetchLiveTokenUrl = "https://api.portal.example/sdk/fetch-live-token";
        followerAndReviewsUrl = "https://api.portal.example/sdk/astrologer-follower-and-reviews";

        labelParam = "label";
        itemClickEvent = "item_click";
        openScreenEvent = "open_screen";
        openDialogEvent = "open_dialog";
        deeplinkClickEvent = "deeplink_click";
        deepLinksEvent = "DEEP_LINKS";
        screenParam = "SCREEN";
        eventParam = "EVENT";

        sendRequestEvent = "Sample Chat Astrologer Send Request";
        loginEvent = "Sample Chat Astrologer login";
        forgetPasswordEvent = "Sample Chat Astrologer Forget password";
        setCallRateEvent = "Sample Chat Set Call Rate";
        setLiveRateEvent = "Sample Chat Set Live Rate";
        openKundaliEvent = "Sample Chat Open Kundali";
        openKundaliFromChatEvent = "Sample Chat Open Kundali From Chat";
        openNotificationCenterEvent = "Open_Notification_Center";
        openHelpEvent = "Open_Help";
        readNotificationEvent = "Read_Notification";
        recommendProductsEvent = "recommend_products_services_btn";
        astrologerInstalledEvent = "astrologer_installed_ak_app";
        appInstalledEvent = "app_installed";

        instanceIdKey = "ISInstanceID";

        // Thirteen distinct indices that cover 0 to 13 except 12.
        menuOrder = new int[]{0, 1, 6, 5, 4, 8, 7, 9, 3, 10, 11, 2, 13};
        defaultIndex = 0;
        emptyText = "";

        chatEndedByYouEvent = "chat_ended_by_you";
        chatRejectedByYouEvent = "chat_rejected_by_you";
        chatRejectedByUserEvent = "chat_rejected_by_user";
        chatErrorEvent = "chat_error";
        chatLimit = "10";
        regSourceKey = "regsource";
        chatNotificationQueueKey = "chat_notification_queue";
        placeholderOne = "";
        placeholderTwo = "";
        placeholderThree = "";

        languageCodes = new String[]{"en", "as", "bn", "gu", "hi", "kn", "ml", "mr", "or", "pa", "ta", "te"};

        abusiveWords = new String[]{"vegina", "pussy", "land", "lund", "chhut", "gand", "laura", "bhosrike", "harami", "dogla", "kutta", "chut", "chod", "ungli", "randi", "maal", "bitch", "bastard", "ass", "asshole", "shit", "cock", "bur", "chuchi",
                "निप्पल", "मूर्ख", "कुतिया", "कमीने", "चुटिया", "कमीना", "हरामी", "पागल", "साला", "dog", "रैंडी",
                "डोगला", "लौरा", "चुत", "sale", "idiot", "hell", "suck", "stupid", "lauri", "bhosri wali", "pel", "pagal", "pagl", "pagla", "laund", "sexy", "sala", "mc", "madharchoad", "oye", "kutta", "harami", "given an abuse", "sex", "porn", "randii", "Bhosadike", "Bhosdike", "Bosdike", "Bhosri", "Gaandu", "Gandu", "Gaand", "Kiss", "Fuck", "Fcuk", "Bc", "boobs", "madarchod", "Rand", "maa chudaao", "teri maa ki chud", "Mutthi marunga", "raand", "Gaand", "chodage", "nangi", "chodenge", "chuche", "Choot", "kamina", "Bhadua", "Chodunga", "Bhosdiki", "Loda", "Lodu", "Chikni", "Haramzada", "Haramin", "uE34A", "uD83E", "uDD30", "u\"\\uE744\""};

        internetVideoCallAvailabilityUrl = "https://api.portal.example/sdk/astrologer-internet-video-call-availability";
        agoraCallUserNameKey = "agora_call_user_name";
        agoraCallProfileUrlKey = "agora_call_profile_url";
        agoraConsultationTypeKey = "agora_consultation_type";
        agoraConsultationTypeVideo = "agora_consultation_type_video";
        agoraConsultationTypeVoice = "agora_consultation_type_voice";
        agoraConsultationMicStatusKey = "agora_consultation_mic_status";
        agoraCallDurationKey = "agora_call_duration";
        agoraCallDurationTextKey = "agora_call_duration_text";

        agoraIsFromReturnToCallKey = "agora_is_from_return_to_call";

        agoraConsultationVideoStatusKey = "agora_consultation_video_status";
        agoraConsultationSpeakerStatusKey = "agora_consultation_speaker_status";

        disclosedIdentityUrl = "https://api.portal.example/sdk/astrologer-disclosed-identity";
        contactKeywords = new String[]{"insta", "facebook", "fb", "com", "phone", "Mobile", "mobilenumber", "मोबाइल", "मोबाइलनंबर", "मोबाइलनम्बर", "फोन", "नंबर", "फोन नंबर", "नम्बर", "ph", "mob", "contact", "amount", "kitna balance", "free chat", "kitna time", "kitni minutes"};
        shortcutKeyInsertedEvent = "chat_shortcut_key_inserted";
        defaultCount = 0;
        zeroString = "0";
        guestName = "Guest";

        endVoiceCallClickEvent = "end_voice_call_btn_click";
        openKundaliFromVoiceCallEvent = "open_kundali_from_voice_call";
        openKundaliFromVideoCallEvent = "open_kundali_from_video_call";
        acceptCallClickEvent = "accept_call_btn_click";
        rejectCallClickEvent = "reject_call_btn_click";
        endVideoCallClickEvent = "end_video_call_btn_click";

        closePoorNetworkViewEvent = "close_poor_network_connection_view";
        openPoorNetworkViewEvent = "open_poor_network_connection_view";

        internetVideoCallScreen = "internet_call_video_accept_reject_screen";
        internetVoiceCallScreen = "internet_call_voice_accept_reject_screen";

        exitVideoCallFromPipEvent = "exit_video_call_from_pip";
        exitVoiceCallFromPipEvent = "exit_voice_call_from_pip";

        endVoiceCallRemoteNotJoinEvent = "end_voice_call_remote_astrologer_not_join";
        endVideoCallRemoteNotJoinEvent = "end_video_call_remote_astrologer_not_join";

        acceptVoiceInternetCallRequestEvent = "accept_voice_internet_call_api_request";
        acceptVideoInternetCallRequestEvent = "accept_video_internet_call_api_request";

        internetVoiceCallSuccessEvent = "internet_voice_call_api_response_success";
        internetVideoCallSuccessEvent = "internet_video_call_api_response_success";

        internetVoiceCall100Event = "internet_voice_call_api_response_100";
        internetVideoCall100Event = "internet_video_call_api_response_100";

        internetVoiceCallResponsePrefix = "internet_voice_call_api_response_";
        internetVideoCallResponsePrefix = "internet_video_call_api_response_";

        apiCallEvent = "api_call";
        apiResponseEvent = "api_response";

        closeInviteDialogEvent = "close_invite_dialog";
        rejectInviteDialogEvent = "reject_invite_dialog";
        acceptInviteDialogEvent = "accept_invite_dialog";

        kundaliVirtualUrlKey = "kundaliVirtualUrl";

        xiaomiPermissionDialogKey = "XIAOMIPermissionDialog";
        liveStreamingLog = "";
        defaultEndText = "chat_ended_no_user_reply";
        APP_NAME_KEY = "appname";
        FETCH_BANK_DETAILS_URL = "https://api.portal.example/sdk/edit-astrologer-bank-info";

    }
}
