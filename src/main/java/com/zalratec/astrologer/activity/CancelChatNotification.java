/*
 * Runs as a short-lived activity that ends the current chat from the astrologer's side and then
 * closes. It stops the disconnect tone, clears every notification and stops chat listening. It
 * then takes the chat channel from the application's userId, reports the end through AstroUtils
 * and writes end-of-chat fields under Channels/<id> in the Firebase Realtime Database. userId is
 * reset to empty in a finally block. onResult and onError mark ChatTransactionsOver unless the
 * server answered status "1".
 */
package com.zalratec.astrologer.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import app.network.ResponseListener;
import app.util.AstroUtils;
import app.chat.ChatSession;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to keep handle notification to cancel chat request
 */
public class CancelChatNotification extends Activity implements ResponseListener {

  /**
   * Chat channel key copied from the application's userId. It is emptied once the end is settled,
   * which makes onError skip its write.
   */
  public String channelName;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // A failure in this cleanup only shows a toast with the exception text; the chat-end reporting
    // below still runs.
    try {
      //stopping tone during chat
      AstroUtils.stopChatDisconnectTone();

      //Clearing the notification tray
      NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
      notificationManager.cancelAll();
      ChatSession.getInstance(
          CancelChatNotification.this)
          .stopListening(); //This method will stop listening for the chat message

    } catch (Exception e) {
      Toast.makeText(this, "e1->" + e, Toast.LENGTH_SHORT).show();
    }

    try {
      getApplicationContext();
      channelName = VartaAstrologerApplication.userId;
      // An empty userId means there is no chat to end, so nothing is written.
      if (!TextUtils.isEmpty(channelName)) {
        try {
          // A failure here is swallowed so the Firebase update below still happens.
          AstroUtils.sendChatEndStatus(CancelChatNotification.this, channelName, 1, "Astrologer-Background");
        } catch (Exception e) {

        }
        updateEndChatInFirebase(channelName);
      } else {
        Toast.makeText(this, "ch->" + channelName, Toast.LENGTH_SHORT).show();
      }
    } finally {
      // Because userId is reset in finally, it is empty afterwards even if reporting threw, and a
      // later run finds no channel.
      VartaAstrologerApplication application = VartaAstrologerApplication.instance;
      VartaAstrologerApplication.userId = "";
    }

    //hiding the current activity
    finish();
  }

  public final void markChatTransactionsOver() {
    try {
      FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
      DatabaseReference reference =
          firebaseDatabase.getReference("Channels" + "/" + channelName);
      DatabaseReference endChatReference = reference.child("ChatTransactionsOver");
      endChatReference.setValue(true);
      // Clearing channelName makes onError skip any further write for this chat.
      channelName = "";
    } catch (Exception e) {
    }
  }

  /**
   * Writes three children of Channels/<channelName>: EndChatTime as the server timestamp,
   * EndChatStatus and EndChat set to true. Any exception is swallowed.
   */
  public final void updateEndChatInFirebase(String channelName) {
    try {
      FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
      DatabaseReference reference =
          firebaseDatabase.getReference("Channels" + "/" + channelName);
      DatabaseReference endChatTimeReference = reference.child("EndChatTime");
      endChatTimeReference.setValue(ServerValue.TIMESTAMP);
      DatabaseReference endChatStatusReference = reference.child("EndChatStatus");
      endChatStatusReference.setValue("Astrologer-Background");
      DatabaseReference endChatReference = reference.child("EndChat");
      endChatReference.setValue(true);
      Toast.makeText(this, "firebase updated", Toast.LENGTH_SHORT).show();
    } catch (Exception e) {
    }
  }

  @Override
  public void onResult(String result, int method) {
    if (method == 1) {
      String status = "";
      try {
        JSONObject jsonObject = new JSONObject(result);
        // If parsing fails, status stays empty and the else branch marks the transactions over.
        status = jsonObject.getString("Status".toLowerCase());
      } catch (JSONException e) {
        e.printStackTrace();
      }
      if(status.equals("1")) {
        channelName = "";
      } else {
        markChatTransactionsOver();
      }
    }
  }

  @Override
  public void onError(VolleyError error) {
    if(!TextUtils.isEmpty(channelName)) {
      markChatTransactionsOver();
    }
  }
}
