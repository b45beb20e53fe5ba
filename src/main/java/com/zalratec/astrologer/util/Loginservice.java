/*
 * Runs an automatic background login with the stored credentials and reports the outcome through
 * local broadcasts. onHandleIntent collects the saved user id and password along with device,
 * location and push-token values, and sends them with tag 0 and this service as the
 * ResponseListener. onResult then switches on the tag. A result of 1 saves the profile through
 * handleLoginResponse and broadcasts success. A result of 2 logs out locally, and any other result
 * asks AstroUtils to log out with tag 11 and broadcasts fail. logout wipes the preferences, signs
 * out of Firebase and reopens LoginActivity.
 */
package com.zalratec.astrologer.util;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.VolleyError;
import com.google.firebase.auth.FirebaseAuth;
import com.zalratec.astrologer.activity.LoginActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.constants.AppConstants;
import app.network.ResponseListener;
import app.push.ServerRegistrar;
import app.util.AstroUtils;
import app.textutil.StringHelper;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an IntentService, onHandleIntent runs on a worker thread and the service stops itself once
 * its queued intents are handled.
 */
public class Loginservice extends IntentService implements ResponseListener {


    /**
     * Any network error reports fail, whatever tag the request carried, so a failed tag 11 request
     * also broadcasts fail.
     */
    @Override
    public void onError(VolleyError error) {
        sendLoginBroadcast("fail");

    }

    public Loginservice() {
        // IntentService uses this string only to name its worker thread.
        super("app_name");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        String baseUrl = AppConstants.baseUrl;
        String userId = AstroUtils.getUserId(this);
        String password = AstroUtils.getPassword(this);
        String key = AstroUtils.getAppSignature(VartaAstrologerApplication.instance);
        String deviceId = AstroUtils.getAndroidId(VartaAstrologerApplication.instance);
        String tokenId = AstroUtils.getRegistrationId(VartaAstrologerApplication.instance);
        String latitude = AstroUtils.getPreferenceString(VartaAstrologerApplication.instance, "latitude", "");
        String longitude = AstroUtils.getPreferenceString(VartaAstrologerApplication.instance, "longitude", "");
        String city = AstroUtils.getPreferenceString(VartaAstrologerApplication.instance, "city", "");
        String url = "https://api.service.example/sdk/astrologer-login";
        HashMap<String, String> excuteMap = new HashMap<>();
        // The userId goes through AstroUtils.shiftChars before it is stored under "ma", while the
        // password is stored unchanged under "pw".
        StringHelper.putEncodedAndValue(userId, excuteMap, "ma", "pw", password);
        excuteMap.put("key", key);

        excuteMap.put("latitude", latitude);
        excuteMap.put("longitude", longitude);
        excuteMap.put("city", city);

        excuteMap.put("device_id", deviceId);
        excuteMap.put("token_id", tokenId);
        excuteMap.put("packageName", "com.zalratec.astrologer");
        excuteMap.put("appversion", "6.6");
        excuteMap.put("isAutomaticLogin", "1");
        excuteMap.put("lang",
                AstroUtils.getLanguageCode(AppConstants.defaultIndex));
        // Tag 0 marks this as the login request, and case 0 in onResult handles its reply.
        AstroUtils.sendRequest(this, url, excuteMap, 0);


    }

    @Override
    public void onResult(String responseString, int tag) {

        try {
            // A null or empty response sends no broadcast for either tag, so listeners waiting on
            // the login status get nothing in that case.
            if (responseString != null && responseString.length() > 0) {
                switch (tag) {
                    case 0:// login

                        JSONObject jsonResponse = new JSONObject(responseString);
                        // JSON keys are case-sensitive, so this reads "result". A missing key
                        // throws JSONException, which is caught below and reported as "fail".
                        String sresult = jsonResponse.getString("Result".toLowerCase());
                        if (sresult.equals("1")) {
                            // Credentials are read again from storage because the locals of
                            // onHandleIntent are not available here.
                            String userId = AstroUtils.getUserId(this);
                            String password = AstroUtils.getPassword(this);
                            // "ChatAutomatedCall" is optional here; a missing key reads as false.
                            handleLoginResponse(userId, password, jsonResponse,jsonResponse.optBoolean("ChatAutomatedCall"));
                            // Success is broadcast even if handleLoginResponse failed part way,
                            // because that method catches its own exceptions.
                            sendLoginBroadcast("success");
                            try {

                                VartaAstrologerApplication t = VartaAstrologerApplication.instance;
                                // A second broadcast, on a different action and with no extras,
                                // follows the status broadcast; if it fails, the error is only
                                // logged.
                                Intent localIntent = new Intent("sendbroadcastbackgroundloginfollow");
                                LocalBroadcastManager.getInstance(t).sendBroadcast(localIntent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else if (sresult.equals("2")) {

                            // Result 2 logs out locally without contacting the server.
                            logout();

                        } else {

                            // Tag 11 is handed to AstroUtils.logoutAstrologer, and case 11 below
                            // handles a reply carrying that tag.
                            AstroUtils.logoutAstrologer(this, 11);
                            sendLoginBroadcast("fail");
                        }
                        break;
                    case 11:
                        JSONObject jsonResp = new JSONObject(responseString);
                        // Reads "status"; only "1" triggers the local logout, and a missing key
                        // ends in the catch with no broadcast, since the tag is not 0.
                        String status = jsonResp.getString("Status".toLowerCase());
                        if (status.equals("1")) {
                            logout();
                        }

                        break;
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // Only a parse failure on the login reply is reported as fail.
            if (tag == 0) {
                sendLoginBroadcast("fail");
            }
        }

    }

    /**
     * Logs the user out, clears the saved preferences and opens the login screen.
     */
    public void logout() {

        try {
            // Unsubscribing is tried first and any exception is only logged, so the local logout
            // always continues.
            AstroUtils.unsubscribeFromTopic("VA_LOGGEDIN");
        } catch (Exception e) {
            e.printStackTrace();
        }

        SharedPreferences pref = getSharedPreferences("VartaAstrologerPref", 0);
        SharedPreferences.Editor edt = pref.edit();
        // The editor applies clear before the put in the same commit, so shortcut_save set to true
        // is the only key left afterwards.
        edt.clear();
        edt.putBoolean("shortcut_save", true);
        // commit writes synchronously, so the cleared preferences are on disk before LoginActivity
        // starts.
        edt.commit();
        // firebase sign out
        FirebaseAuth mAuth;
        mAuth = FirebaseAuth.getInstance();
        mAuth.signOut();
        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
        // NEW_TASK is needed to start an activity from a service context, and CLEAR_TASK removes
        // the activities already in that task, leaving only the login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);

    }

    /**
     * Each field starts empty and is overwritten only when its key is present, so absent keys are
     * saved as empty strings.
     */
    public final void handleLoginResponse(String username, String password, JSONObject jsonResponse,Boolean isOnAutoMaticCall) {
        try {

            Boolean isAutomaticCall = false;
            String profileId = "";
            String uniqueid = "";
            String partnerId = "";
            String profileName = "";
            String profileUrl = "";
            String experience = "";
            String rating = "";
            String profileUrlText = "";
            String mobileNo = "";
            String boostpercent = "";
            String isProfileBoost = "";
            String astrofollowcount = "";


            if (jsonResponse.has("ProfileId"))
                profileId = jsonResponse.getString("ProfileId");
            if (jsonResponse.has("userid"))
                uniqueid = jsonResponse.getString("userid");
            if (jsonResponse.has("ChatAutomatedCall"))
                isAutomaticCall = isOnAutoMaticCall;
            if (jsonResponse.has("mobile"))
                mobileNo = jsonResponse.getString("mobile");
            if (jsonResponse.has("ProfileName"))
                profileName = jsonResponse.getString("ProfileName");
            if (jsonResponse.has("ProfileUrl"))
                profileUrl = jsonResponse.getString("ProfileUrl");
            if (jsonResponse.has("boostpercent"))
                boostpercent = jsonResponse.getString("boostpercent");
            if (jsonResponse.has("IsProfileBoost"))
                isProfileBoost = jsonResponse.getString("IsProfileBoost");
            if (jsonResponse.has("astrofollowcount"))
                astrofollowcount = String.valueOf(jsonResponse.getInt("astrofollowcount"));
            if (jsonResponse.has("Experience"))
                experience =  "" + jsonResponse.getString("Experience");
            if (jsonResponse.has("Rating"))
                rating =  "" + jsonResponse.getString("Rating");
            if (jsonResponse.has("ProfileURLText"))
                profileUrlText =  "" + jsonResponse.getString("ProfileURLText");
            if (jsonResponse.has("PartnerId"))
                partnerId =  "" + jsonResponse.getString("PartnerId");
            // Example: a response without "userid", or with an empty one, is saved and registered
            // under the stored username instead.
            if (TextUtils.isEmpty(uniqueid)) {
                uniqueid = username;
            }
            AstroUtils.saveProfile(this, profileId, uniqueid, password,
                    username, profileName, mobileNo, profileUrl, true,
                    isAutomaticCall,boostpercent,isProfileBoost,astrofollowcount,partnerId,profileUrlText,experience,rating);
            // call for server registered
            int languageCode = VartaAstrologerApplication.instance.languageIndex;
            String regId = AstroUtils.getRegistrationId(getApplicationContext());

            // Swaps topics from VA_JOIN to VA_LOGGEDIN, and logout later leaves VA_LOGGEDIN.
            AstroUtils.unsubscribeFromTopic("VA_JOIN");
            AstroUtils.subscribeToTopic("VA_LOGGEDIN", this);

            // Registers the push registration id with the server under the resolved unique id and
            // the application's language index.
            new ServerRegistrar().register(Loginservice.this, regId, languageCode,
                    uniqueid);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action "sendbroadcastbackgroundlogin" with a status extra of "success" or "fail";
     * LocalBroadcastManager delivers it only to receivers in this process.
     */
    public final void sendLoginBroadcast(String status) {
        try {
            VartaAstrologerApplication t = VartaAstrologerApplication.instance;
            Intent localIntent = new Intent("sendbroadcastbackgroundlogin");
            localIntent.putExtra("status", status);
            // Broadcasts the Intent.
            LocalBroadcastManager.getInstance(t).sendBroadcast(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
