/*
 * Runs the astrologer's side of a live text chat on a Firebase Realtime Database channel whose key
 * is the static userId read at creation. onCreate shows a waiting status row and loads slash
 * shortcuts from the local SHORTCUTS table. It also attaches listeners to the channel's EndChat,
 * Messages and isTypingUser nodes and to .info/connected, posts an ongoing notification and starts
 * a two-minute wait timer. Outgoing text goes through sendChatMessage, which pushes to Messages
 * and stamps LastMsgTime. The confirm dialog ends a chat by calling endChatRequest and then
 * processEndChat, which clear userId, detach the listeners, report an average response time and
 * finish. Server replies come back through onResult, keyed by call identifier: 7 for the end
 * status and 8 for the kundli lookup.
 */
package com.zalratec.astrologer.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.NotificationCompat;

import com.android.volley.VolleyError;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.twiliochat.chat.messages.ChatMessageModel;

import app.adapters.ChatKeyAdapter;
import app.callbacks.Callback;
import app.callbacks.Marker;
import app.chat.ChatListener;
import app.constants.AppConstants;
import app.database.DatabaseHelper;
import app.listeners.BaseActivity;
import app.listeners.ChatChildEventListener;
import app.listeners.ChatDialogCloseListener;
import app.listeners.ChatDialogDismissListener;
import app.listeners.ChatEditorActionListener;
import app.listeners.ChatImageTouchListener;
import app.listeners.ChatMenuItemClickListener;
import app.listeners.ChatNextClickListener;
import app.listeners.ChatPreviousClickListener;
import app.listeners.ChatRetryClickListener;
import app.listeners.ChatSlashCommandWatcher;
import app.listeners.ChatWaitTimer;
import app.listeners.ConnectivityListener;
import app.listeners.DialogDismissListener;
import app.listeners.EndChatListener;
import app.listeners.TypingStatusListener;
import app.messages.ChatMessageAdapter;
import app.model.Shortcut;
import app.network.ResponseListener;
import app.constants.NotificationConstants;
import app.textutil.StringHelper;
import app.util.AstroUtils;

import d.c.a.b.h.f.FontUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Implements its own click, callback and response interfaces, so helper listeners and AstroUtils
 * requests can be given this activity and call back into it; eventListener is set to this same
 * instance.
 */
public class ChatWindowActivity extends BaseActivity implements View.OnClickListener, Callback, ResponseListener, ChatListener, Marker {

    public static final int defaultFlag = 0;
    public TextView typingText;
    public EditText messageEditText;
    public RelativeLayout plusFontLayout, sendButton, mainLayout, minusFontLayout;
    public FrameLayout waitTimeLayout, endChatButton;
    public ImageView backButton, moreOptionsButton;
    public ListView messagesListView;
    public RecyclerView shortcutRecycler;
    public ChatMessageAdapter chatAdapter;
    /**
     * Non-null only while the wait countdown exists; startWaitTimer sets it back to null when it
     * stops it, while removeListeners only cancels it.
     */
    public CountDownTimer waitTimer;
    public TextView waitTimeTimerText, fontDivider;
    /**
     * The list sendResponseTime walks in order; cleanupChatState skips the report when it is
     * empty.
     */
    public ArrayList<ChatMessageModel> messages;
    public FirebaseDatabase firebaseDb;
    /**
     * Each reference is kept next to its listener so removeListeners can detach exactly that pair.
     */
    public DatabaseReference messagesRef;
    public ChildEventListener messagesListener;
    public DatabaseReference typingRef;
    public DatabaseReference endChatRef, channelRef;
    public ValueEventListener connectionListener; // listener on .info/connected
    public ValueEventListener typingListener;
    public ValueEventListener endChatListener;
    public Handler timeoutHandler;
    /**
     * Passed unchanged to AstroUtils.sendShareMessage with each outgoing message.
     */
    public int consultationType = 4;
    /**
     * Identifier given to sendConsultationRequest for the block-user call; onResult has no branch
     * for 17, so that reply only dismisses the progress indicator.
     */
    public int requestType = 17;
    public boolean endChatPending;
    public Runnable timeoutRunnable;
    public boolean endChatByAstrologer;
    public boolean waitTimerStarted;
    public Marker eventListener;
    public Activity activity;
    public ArrayList<Shortcut> shortcuts = new ArrayList<>();
    public int spamCountA = 0; // Counter for consecutive messages with numbers
    public int spamCountB = 0; // Counter for consecutive messages with emojis/special chars
    /**
     * Holds the channel key from endChatRequest until the end-status reply (identifier 7) arrives;
     * onResult clears it on success, or on failure uses it to flag ChatTransactionsOver first.
     */
    public String endingChannelId = "";
    /**
     * Sent with every shared message; nothing in this class changes it from "0".
     */
    public String responseTimeStatus = "0";
    /**
     * The first startWaitTimer call sets both hasSentFirst and hasWaitStarted, and this class
     * never resets them, so the wait timer starts at most once per activity instance and later
     * calls can only stop it.
     */
    public boolean hasSentFirst = false;
    public boolean hasWaitStarted = false;
    public final BroadcastReceiver chatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String currentPosition = intent.getStringExtra("currentPosition");
            if (messageEditText != null) {
                if (AstroUtils.messageList == null) {
                    AstroUtils.messageList = new ArrayList<>();
                }

                if (!AstroUtils.messageList.contains(currentPosition)) {
                    AstroUtils.messageList.add(currentPosition);
                    String AnalysingChart = "I am analysing your " + currentPosition;
                    messageEditText.setText(AnalysingChart);
                    sendChatMessage(ChatWindowActivity.this);
                }
            }
        }
    };
    /**
     * Copy of userId taken in onCreate. Unlike the static, it is not cleared when the chat ends,
     * so sendResponseTime and setConnectivityRegainInFirebase still reach the right channel
     * afterwards.
     */
    public String channelId = "";
    public int fontSize = 14;
    public float touchX;
    public float touchY;
    public boolean isZoomed;
    public int unusedArray = 0;
    public float[] matrixValues = null;
    public float scale = 1.0F;
    public final PointF startPoint = new PointF();
    public final PointF midPoint = new PointF();

    /**
     * The BaseActivity hooks are left empty; all setup happens in onCreate.
     */
    @Override
    public void setupViews() {

    }

    @Override
    public void setupListeners() {

    }

    @Override
    public void setupData() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_window);
        activity = this;
        TextView timerDisplayTitle;
        LinearLayout llPlusMinus;
        AstroUtils.appendDebugLog("ChatWindowActivity onCreate ");
        // Without a channel key there is nothing to join, so the activity closes before binding
        // any view or listener. onDestroy still runs removeListeners, whose null checks and try
        // blocks cope with the fields left unset.
        if (TextUtils.isEmpty(VartaAstrologerApplication.userId)) {
            AstroUtils.appendDebugLog("ChatWindowActivity onCreate finish activity");
            finish();
            return;
        }
        channelId = VartaAstrologerApplication.userId;
        // FLAG_KEEP_SCREEN_ON is set on both paths. From 8.1 the activity-level
        // lock-screen calls replace the other window flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            setShowWhenLocked(true);
            setTurnScreenOn(true);
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            keyguardManager.requestDismissKeyguard(this, null);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        }
        firebaseDb = FirebaseDatabase.getInstance();
        messages = new ArrayList<>();
        waitTimeTimerText = findViewById(R.id.userWaitTimeTimer);
        waitTimeLayout = findViewById(R.id.frUserWaitTimeView);
        timerDisplayTitle = findViewById(R.id.userWaitTimeText);
        mainLayout = findViewById(R.id.rl_chat_main_view);
        typingText = findViewById(R.id.typingTextview);
        moreOptionsButton = findViewById(R.id.more_options);
        llPlusMinus = findViewById(R.id.ll_plus_minus);
        backButton = findViewById(R.id.ivBack);
        plusFontLayout = findViewById(R.id.ll_plus_font);
        fontDivider = findViewById(R.id.font_divider);
        minusFontLayout = findViewById(R.id.ll_minus_font);
        endChatButton = findViewById(R.id.endChatBtn);
        sendButton = findViewById(R.id.buttonSend);
        messagesListView = findViewById(R.id.listViewMessages);
        messageEditText = findViewById(R.id.editTextMessage);
        chatAdapter = new ChatMessageAdapter(activity);
        messagesListView.setAdapter(chatAdapter);
        // Show the waiting status message as the only list entry
        List<ChatMessageModel> adapterMessages = chatAdapter.messageList;
        if (adapterMessages == null) {
            chatAdapter.messageList = new ArrayList<>();
        } else {
            adapterMessages.clear();
        }
        ChatMessageModel statusMessage = new ChatMessageModel();
        statusMessage.Text = chatAdapter.context.getString(R.string.wait_for_customer_to_accept);
        // Tags this single row as the waiting notice rather than a chat message from either side.
        statusMessage.From = "StatusMessage";
        chatAdapter.messageList.add(0, statusMessage);
        chatAdapter.notifyDataSetChanged();
        shortcutRecycler = findViewById(R.id.shortcutList);
        DatabaseHelper db = new DatabaseHelper(this);
        ArrayList<Shortcut> shortcutList = new ArrayList<>();

        SQLiteDatabase sqlDb = db.getReadableDatabase();
        // Columns are read by position (0 id, 1 head, 2 content), so the result depends on the
        // table's column order, and ordering by id keeps the shortcut list stable. The cursor
        // closes when the try ends, before the finally block closes the database.
        try (Cursor c = sqlDb.rawQuery("SELECT * FROM SHORTCUTS order by id ASC ", null)) {
            if (c.moveToFirst()) {
                do {
                    Shortcut s = new Shortcut();
                    s.id = c.getInt(0);
                    s.head = c.getString(1);
                    s.content = c.getString(2);
                    shortcutList.add(s);
                } while (c.moveToNext());
            }
        } finally {
            sqlDb.close();
        }
        // The same list object backs both the shortcuts field and the adapter.
        shortcuts = shortcutList;

        ChatKeyAdapter shortcutAdapter = new ChatKeyAdapter(shortcutList, this);
        shortcutRecycler.setHasFixedSize(true);
        LinearLayoutManager mlLayoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        shortcutRecycler.setLayoutManager(mlLayoutManager);
        shortcutRecycler.setAdapter(shortcutAdapter);

        // Listen for text changes
        messageEditText.addTextChangedListener(new ChatSlashCommandWatcher(this, shortcutAdapter));
        sendButton.setEnabled(true);
        messageEditText.setEnabled(true);

        // Any exception while attaching is swallowed, which can leave endChatRef or
        // endChatListener unset; removeListeners checks both before removing.
        try { // Listener for end chat request
            String channelId = VartaAstrologerApplication.userId;
            if (!TextUtils.isEmpty(channelId)) {
                // In a fresh instance both fields are still null, so this removal only matters if
                // the block runs again on the same instance.
                if (endChatRef != null && endChatListener != null)
                    endChatRef.removeEventListener(endChatListener);

                // Channels/<userId>/EndChat is the same flag that endChatRequest sets to true.
                endChatRef = firebaseDb.getReference("Channels/" + channelId + "/EndChat");
                endChatListener = endChatRef.addValueEventListener(new EndChatListener(this));
            }
        } catch (Exception e) {
        }

        // Registering the isConnected listener for channel
        try {
            AstroUtils.appendDebugLog("ChatWindowActivity proceedChat() ");
            if (connectionListener != null)
                FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectionListener);

            // .info/connected is Firebase's client-side connection flag. Keeping the returned
            // listener lets removeListeners detach that exact instance.
            connectionListener = FirebaseDatabase.getInstance().getReference(".info/connected")
                    .addValueEventListener(new ConnectivityListener(this));

            // Posts the ongoing notification with an empty url; processEndChat later cancels it by
            // the same tag and id.
            showChatNotification(AstroUtils.getProfileName(activity), "Ongoing chat", "");
        } catch (Exception e) {
            AstroUtils.appendDebugLog("ChatWindowActivity proceedChat() exception => " + e);
        }

        endChatButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        moreOptionsButton.setOnClickListener(this);
        sendButton.setOnClickListener(new ChatRetryClickListener(this));
        // onActivityResult casts this field back to ChatWindowActivity to reach the message box.
        eventListener = this;
        messageEditText.setOnEditorActionListener(new ChatEditorActionListener(this));
        plusFontLayout.setOnClickListener(new ChatNextClickListener(this));
        minusFontLayout.setOnClickListener(new ChatPreviousClickListener(this));
        //Register messageReceiver for receiving messages from chat panel
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SEND_CURRENT_SCREEN_NAME_TO_PANEL");
        // From Android 13, RECEIVER_NOT_EXPORTED stops the receiver from getting broadcasts sent
        // by other apps; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(chatReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(chatReceiver, intentFilter);
        }
        // Resets the marker that processEndChat compares against, so an "ended by you" value from
        // a previous chat doesn't carry over.
        AppConstants.emptyText = "";
        try {
            if (messagesRef != null && messagesListener != null) {
                messagesRef.removeEventListener(messagesListener);
            }
            String channelId = VartaAstrologerApplication.userId;
            if (!TextUtils.isEmpty(channelId)) {
                // Incoming messages arrive per child under Messages, and the user's typing flag
                // under isTypingUser. This side writes its own flag to isTypingAstrologer, so the
                // two flags never overwrite each other.
                messagesRef = firebaseDb.getReference("Channels/" + channelId + "/Messages");
                new ArrayList<>();
                typingRef = firebaseDb.getReference("Channels/" + channelId + "/isTypingUser");
                messagesListener = messagesRef.addChildEventListener(new ChatChildEventListener(this));
                typingListener = typingRef.addValueEventListener(new TypingStatusListener(this));
            }
        } catch (Exception e) {
        }
        // Passing an empty from value starts the wait timer on first creation.
        startWaitTimer("");
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A new intent delivered to the running activity only closes it when the chat has already
        // ended; otherwise the running chat is left as it is.
        super.onNewIntent(intent);
        AstroUtils.appendDebugLog("ChatWindowActivity onNewIntent");
        if (TextUtils.isEmpty(VartaAstrologerApplication.userId)) {
            AstroUtils.appendDebugLog("ChatWindowActivity onNewIntent finish activity ");
            finish();
        }
    }

    /**
     * Each step has its own try, so a null channelRef here only skips the onDisconnect cancel and
     * the listener removals still run. It is called from both processEndChat and onDestroy, so it
     * can run twice for one chat.
     */
    public final void removeListeners() {

        // Cancel the pending onDisconnect write
        try {
            channelRef.child("AstrologerDisconnectTime").onDisconnect().cancel();
        } catch (Exception e) {
        }

        try {
            if (connectionListener != null)
                FirebaseDatabase.getInstance().getReference(".info/connected").removeEventListener(connectionListener);

            if (endChatRef != null && endChatListener != null) {
                endChatRef.removeEventListener(endChatListener);
            }
            if (messagesRef != null && messagesListener != null) {
                messagesRef.removeEventListener(messagesListener);
            }
            if (typingRef != null && typingListener != null) {
                typingRef.removeEventListener(typingListener);
            }

            // The wait timer is cancelled along with the listeners, so it stops counting once the
            // chat is torn down.
            if (waitTimer != null) {
                waitTimer.cancel();
            }
        } catch (Exception e) {
        }
    }

    // Sends the typed message to the current channel
    public static void sendChatMessage(ChatWindowActivity activity) {
        try {
            String msg = activity.messageEditText.getText().toString();
            String channelId = VartaAstrologerApplication.userId;
            if (!TextUtils.isEmpty(channelId)) {
                try {
                    // An empty box returns from the whole method, so nothing is pushed and the box
                    // isn't cleared.
                    if (msg.length() == 0) {
                        return;
                    }

                    if (!activity.shouldBlockMessage(msg)) {
                        String responseTimeStatus = activity.responseTimeStatus;
                        if (AstroUtils.isNetworkAvailable(activity.activity)) {
                            AstroUtils.sendShareMessage(activity, activity.consultationType, responseTimeStatus, msg, "chat", VartaAstrologerApplication.userId);
                        } else {
                            activity.showSnackbar(activity.mainLayout, activity.getResources().getString(R.string.no_internet));
                        }
                    }
                } catch (Exception ignored) {

                }
                // waitTimerStarted is set outside this method. The shortcut event is logged once
                // and the flag is dropped, so later sends don't log it again.
                if (activity.waitTimerStarted) {
                    AstroUtils.logFirebaseEvent(AppConstants.shortcutKeyInsertedEvent, AppConstants.itemClickEvent);
                    activity.waitTimerStarted = false;
                }
                DatabaseReference myRef = activity.firebaseDb.getReference("Channels/" + channelId);
                Map<String, Object> htm = new HashMap<>();
                htm.put("From", "Astrologer");
                htm.put("To", "User");
                htm.put("Text", msg);
                htm.put("MsgTime", ServerValue.TIMESTAMP);
                htm.put("isSeen", false);
                // push() adds a child under a generated, time-ordered key, so messages keep their
                // send order. MsgTime and LastMsgTime take the server's clock, not the device's.
                myRef.child("Messages").push().setValue(htm);
                myRef.child("LastMsgTime").setValue(ServerValue.TIMESTAMP);
                // The box is cleared only after the writes are queued, so an exception earlier in
                // the outer try leaves the text in place.
                activity.messageEditText.setText("");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Shows or hides the "typing…" line while the user types. */
    public void showTypingText(boolean isUserTyping) {
        typingText.setText(isUserTyping ? getString(R.string.user_typing) : "");
    }

    /** Records in the channel when this side's connection came back. */
    public void setConnectivityRegainInFirebase() {
        // Uses the channelId field, so it still targets the channel after userId has been cleared.
        firebaseDb.getReference("Channels/" + channelId).child("AstroConnRegainTime").setValue(ServerValue.TIMESTAMP);
    }

    /**
     * Method to send typing status to Firebase.
     */
    public static void sendTypingStatus(ChatWindowActivity activity, boolean status) {
        try {
            String channelID = VartaAstrologerApplication.userId;
            if (!TextUtils.isEmpty(channelID)) {
                DatabaseReference myRef = activity.firebaseDb.getReference("Channels/" + channelID);
                Map<String, Object> htm = new HashMap<>();
                htm.put("From", "Astrologer");
                htm.put("To", "User");
                htm.put("MsgTime", ServerValue.TIMESTAMP);

                htm.put("isTyping", status);
                // updateChildren merges these four keys into isTypingAstrologer and leaves any
                // other children of that node in place.
                myRef.child("isTypingAstrologer").updateChildren(htm);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Method to start the waiting timer.
    public final void startWaitTimer(String from) {
        if (hasSentFirst) {
            if (waitTimer != null && from.equals("User")) {
                waitTimeLayout.setVisibility(View.GONE);
                waitTimer.cancel();
                waitTimer = null;
            }
        } else if (waitTimer != null || !hasWaitStarted) {
            hasWaitStarted = true;
            hasSentFirst = true;
            waitTimeLayout.setVisibility(View.VISIBLE);
            if (waitTimer != null) {
                waitTimer.cancel();
                waitTimer = null;
            }
            // CountDownTimer.start returns the timer itself, so the field keeps a handle for
            // cancelling it.
            waitTimer = new ChatWaitTimer(this, 120000L, 1000L).start();
        }
    }

    /**
     * Runs a fixed series of checks and returns false at the first one that matches; true means
     * the text passed every check. Along the way it updates spamCountA and spamCountB, so the
     * result for one message depends on the messages checked before it in this activity.
     */
    public final boolean shouldBlockMessage(String msg) {
        Pattern digitRegex = Pattern.compile("^[0-9]+$");
        Matcher digitMatcher = digitRegex.matcher(msg);
        // Example: "98765" is all digits with length 5, so it returns false here. "1998" and
        // "4821" both have four digits, so they fall through to the checks below.
        if (digitMatcher.matches() && msg.length() != 4 && !msg.matches("^(19|20)\\d{2}$")) {
            return false;
        }

        //Check mobile Number Entry
        if (AstroUtils.isPhoneNumber(msg)) {
            return false;
        }

        //Contact Keywords Check
        if (AstroUtils.containsAnyWord(msg, AppConstants.contactKeywords)) {
            return false;
        }

        //Email validation before splitting message
        String emailRegex = ".*[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}.*";
        if (msg.matches(emailRegex)) {
            return false;
        }

        // Abusive words check
        if (AstroUtils.containsAnyWord(msg, AppConstants.abusiveWords)) {
            return false;
        }

        // The code below reads exactly two entries. It treats second as the emoji and
        // special-character part and first as the ordinary text.
        String[] splitParts = AstroUtils.splitNonPrintable(msg);
        String first = splitParts[0];
        String second = splitParts[1];

        // Count unsupported characters (emojis & special chars)
        int unsupportedCount = 0;
        // This loop runs over UTF-16 chars and only decides whether the branch below runs. The
        // size test below counts code points instead, so an emoji made of a surrogate pair counts
        // once there.
        for (char c : second.toCharArray()) {
            if (!AstroUtils.isSupportedChar(c)) {
                unsupportedCount++;
            }
        }

        if (unsupportedCount != 0) {
            int totalSecondCodePoints = 0;
            if (!TextUtils.isEmpty(second)) {
                totalSecondCodePoints = second.codePointCount(0, second.length());
            }

            // Check total emojis/special characters
            if (totalSecondCodePoints >= 10) {
                spamCountB++;
                return false;
            } else if (totalSecondCodePoints > 0) {
                spamCountB++;
                if (spamCountB >= 2) {
                    return false;
                }
            } else {
                spamCountB = 0;
            }
        }

        // Allow a message if a four-digit number between 1900 and 2099 is present
        Pattern firstRegex = Pattern.compile("(19|20)\\d{2}");
        Matcher matcher = firstRegex.matcher(first);
        boolean containsFourDigitNumber = false;
        while (matcher.find()) {
            containsFourDigitNumber = true;
        }

        // Example: "born at 5 pm" raises spamCountA to 1 and passes this step. If the next message
        // is "call 99", the count reaches 2 and it returns false. A digit together with a
        // year-like run, as in "born 1990", leaves the count unchanged, and text with no digit
        // resets it to 0.
        if (first.matches(".*\\d.*")) {
            if (!containsFourDigitNumber) {
                spamCountA++;
                // Two consecutive messages with numbers fail the check
                if (spamCountA >= 2) {
                    return false;
                }
            }
        } else {
            spamCountA = 0;
        }

        // Check normal characters count
        int unsupportedNormalCount = 0;
        for (char c : first.toCharArray()) {
            if (!AstroUtils.isSupportedChar(c)) {
                unsupportedNormalCount++;
            }
        }

        // 10 or more unsupported characters fail the check
        if (unsupportedNormalCount >= 10) {
            return false;
        }

        // Number-related words fail the check
        if (AstroUtils.containsAnyWord(first, AppConstants.numberWords)) {
            return false;
        }
        return true;
    }

    /**
     * Builds the confirm dialog from end_chat_confirm_dialog. Any exception, including a missing
     * font asset, is swallowed and the chat stays open.
     */
    public final void showEndChatDialog() {
        try {
            // Create an alert dialog builder
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // Get the layout inflater
            LayoutInflater inflater = activity.getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.end_chat_confirm_dialog, null);
            builder.setView(dialogView);

            // Inner Views
            TextView title = dialogView.findViewById(R.id.end_chat_confirm_text);
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiBold.ttf");
            // FontUtils.typeface is a shared static, which this overwrites with the semibold face
            // as a side effect.
            FontUtils.typeface = typeface;
            title.setTypeface(typeface);

            TextView yesBtn = dialogView.findViewById(R.id.end_chat_yes);
            TextView noBtn = dialogView.findViewById(R.id.end_chat_no);

            AlertDialog alertDialog = builder.create();

            yesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endChatByAstrologer = true;
                    // The marker makes processEndChat pick the "ended by you" title.
                    // endChatRequest must run first, while userId and channelRef still hold the
                    // current channel.
                    try {
                        AppConstants.emptyText = AppConstants.chatEndedByYouEvent;
                        endChatRequest();
                        processEndChat();
                    } catch (Exception ignored) {
                    }
                    // The dialog is dismissed even if ending threw, because the catch above
                    // swallows the exception.
                    alertDialog.dismiss();
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                }
            });

            alertDialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Needs userId still set, because it builds the channel path from it and clears it only at the
     * end. It also sets channelRef, which processEndChat and removeListeners use to cancel the
     * onDisconnect write.
     */
    public void endChatRequest() {
        // Shows the progress indicator; the identifier-7 reply to sendChatEndStatus dismisses it
        // in onResult.
        endChatIfActive();
        AstroUtils.appendDebugLog("ChatWindowActivity endChatRequest ");
        try {
            String channelId = VartaAstrologerApplication.userId;
            if (!TextUtils.isEmpty(channelId)) {
                channelRef = firebaseDb.getReference("Channels/" + channelId);
                // Three separate writes, each queued on its own. EndChat is the node onCreate
                // attached EndChatListener to.
                channelRef.child("EndChatTime").setValue(ServerValue.TIMESTAMP);
                channelRef.child("EndChatStatus").setValue("Astrologer-Ended");
                channelRef.child("EndChat").setValue(true);
            }
        } catch (Exception ignored) {
        }
        // Copied before userId is cleared, so onResult can still reach this channel if the status
        // call fails.
        endingChannelId = VartaAstrologerApplication.userId;
        AstroUtils.sendChatEndStatus(this, endingChannelId, 7, "ended");
        VartaAstrologerApplication.userId = "";
    }

    public void cleanupChatState() {
        try {
            // Unregistering here makes the second unregister in onDestroy throw
            // IllegalArgumentException, which onDestroy catches.
            unregisterReceiver(chatReceiver);
            if (AstroUtils.messageList != null)
                AstroUtils.messageList.clear();

            // The response-time report is skipped when no chat messages were collected.
            if (messages != null && !messages.isEmpty()) {
                sendResponseTime();

            }
        } catch (Exception e) {
            Log.e("setMessages", "endChat() exp=" + e);
        }
    }

    /**
     * Order matters here. Inputs are disabled first so nothing more can be sent, and userId is
     * cleared before cleanup. finish() sits outside the try, so the activity closes even when a
     * step throws.
     */
    public void processEndChat() {
        try {
            sendButton.setEnabled(false);
            messageEditText.setEnabled(false);
            AstroUtils.appendDebugLog("ChatWindowActivity processEndChat() start");
            VartaAstrologerApplication.userId = "";
            cleanupChatState();
            try {
                // The same cancel is repeated as the first step of removeListeners below.
                channelRef.child("AstrologerDisconnectTime").onDisconnect().cancel();
            } catch (Exception ignored) {
            }
            removeListeners();
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Tag and id match the notify call in showChatNotification.
            notificationManager.cancel("ongoing_notification", 1001);
            String title = getString(R.string.chat_end_by_user);
            // The title depends on the marker the confirm dialog's yes button sets; any other path
            // keeps the ended-by-user title.
            if (AppConstants.emptyText.equals(AppConstants.chatEndedByYouEvent)) {
                title = getString(R.string.chat_end_by_you_msg);
            }
            // The completion dialog goes through DashboardActivity's static method; this activity
            // finishes right after.
            DashboardActivity.showCallMessageDialog(title, getString(R.string.chat_complete));
            AstroUtils.appendDebugLog("ChatWindowActivity processEndChat() end");

        } catch (Exception e) {
            // Cleared again here in case the exception came before the earlier assignment.
            VartaAstrologerApplication.userId = "";
            AstroUtils.appendDebugLog("ChatWindowActivity processEndChat() exp=" + e);
        }
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs on every teardown, including after processEndChat, which has already run it once.
        removeListeners();
        try {
            // The receiver may already be unregistered by cleanupChatState, or never registered if
            // onCreate returned early. Both cases raise IllegalArgumentException, which is
            // ignored.
            unregisterReceiver(chatReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen stops the disconnect tone played through AstroUtils.
        AstroUtils.stopChatDisconnectTone();
    }

    public final void showChatNotification(String title, String message, String url) {
        Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);

        // The current time in milliseconds, truncated to int, serves only as the PendingIntent
        // request code, so each call gets its own intent.
        int notificationId = (int) System.currentTimeMillis();
        Intent notificationIntent = new Intent(this, ChatWindowActivity.class);
        notificationIntent.setAction(Intent.ACTION_VIEW);
        notificationIntent.setData(Uri.parse(url));
        PendingIntent pendingIntent = PendingIntent.getActivity(
                this,
                notificationId,
                notificationIntent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);

        // Built without a channel; setChannelId assigns one below, and the channel itself is
        // created before notify.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, (String) null);

        notificationBuilder.setOngoing(true);
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        notificationBuilder.setSmallIcon(R.drawable.chat_logo);
        notificationBuilder.setColor(getResources().getColor(R.color.colorPurple));   //accent color
        notificationBuilder.setLargeIcon(icon);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND);
        notificationBuilder.setContentIntent(pendingIntent);
        notificationBuilder.setChannelId(NotificationConstants.CHANNEL_ID);
        notificationBuilder.setAutoCancel(false);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);
        notificationBuilder.setStyle(bigTextStyle);

        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android 8. Re-creating an existing channel ID doesn't reset the
        // importance, lights or vibration settings already stored for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel importance = new NotificationChannel(
                    NotificationConstants.CHANNEL_ID,
                    "horoscopenotification",
                    NotificationManager.IMPORTANCE_HIGH);

            importance.enableLights(true);
            importance.setLightColor(Color.RED);
            importance.enableVibration(true);
            mNotificationManager.createNotificationChannel(importance);
        }

        // A fixed tag and id mean each call replaces the previous ongoing notification instead of
        // adding another.
        mNotificationManager.notify("ongoing_notification", 1001, notificationBuilder.build());
    }

    /**
     * Averages how long the astrologer took to reply, in seconds.
     * DashboardActivity.storedLongitude holds the last reference time and storedLatitude the
     * running average. The first message, or a birth-details message together with the one right
     * after it, only sets the reference. After that, each user message moves the reference, and
     * each astrologer message folds (its time minus the reference) divided by 1000 into the
     * average.
     */
    public final void sendResponseTime() {
        //Calculation
        DashboardActivity.storedLatitude = 0;
        DashboardActivity.storedLongitude = 0;
        int responseTime = 0;
        int isBirthDetails = 0;
        for (int i = 0; i < messages.size(); i++) {
            ChatMessageModel chatMessage = messages.get(i);
            double msgTimeStamp = (double) chatMessage.MsgTime;
            if (AstroUtils.isBirthDetailsMessage(activity, chatMessage.getText())) {
                DashboardActivity.storedLongitude = msgTimeStamp;
                isBirthDetails = 1;
            } else if (isBirthDetails == 0) {
                DashboardActivity.storedLongitude = msgTimeStamp;
                isBirthDetails = 2;
            } else if (isBirthDetails == 1) {
                // the message right after the birth details is skipped
                isBirthDetails = 2;
            } else {
                if (chatMessage.getFrom().equalsIgnoreCase("User")) {
                    DashboardActivity.storedLongitude = msgTimeStamp;
                } else {
                    // Example: a user message at 10000 ms and a reply at 40000 ms give 30 s, so
                    // the average becomes 30. A user message at 50000 and a reply at 60000 give
                    // 10, so the average becomes (30+10)/2 = 20. Each new gap weighs as much as
                    // all earlier ones together, and two replies after one user message are both
                    // measured from that same user time.
                    double templatitude = (msgTimeStamp - DashboardActivity.storedLongitude) / 1000;
                    // An average of exactly 0, for example from a reply stamped at the same
                    // millisecond, is treated as no value yet, so the next gap replaces it instead
                    // of being averaged.
                    if (DashboardActivity.storedLatitude == 0) {
                        DashboardActivity.storedLatitude = templatitude;
                    } else {
                        DashboardActivity.storedLatitude = (DashboardActivity.storedLatitude + templatitude) / 2;
                    }
                }
            }
        }
        // Truncated to whole seconds, so 20.9 becomes 20.
        responseTime = (int) DashboardActivity.storedLatitude;
        if (AstroUtils.isNetworkAvailable(activity)) {
            String responseTimeSent = String.valueOf(responseTime);
            // Uses channelId rather than userId, since processEndChat has already cleared userId
            // by the time this runs.
            String channelID = this.channelId;
            VartaAstrologerApplication app = VartaAstrologerApplication.instance;
            String androidId = AstroUtils.getAndroidId(app);
            HashMap<String, String> map = StringHelper.pairMap("key", AstroUtils.getAppSignature(app), "device_id", androidId);
            map.put("astrologerid", AstroUtils.getProfileId(app));
            map.put("channelid", channelID);
            map.put("pkgname", AstroUtils.getAppPackage(app));
            map.put("responsetime", responseTimeSent);
            map.put("consultationmode", String.valueOf(2));
            // Sent with identifier 42; onResult has no branch for it, so its reply only dismisses
            // the progress indicator.
            AstroUtils.sendRequest(this, "https://consult-api.example/sdk/astrologer-consultation-response", map, 42);
        } else {
            showSnackbar(mainLayout, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onError(VolleyError error) {
        // A failed request only hides the progress indicator; no retry or message follows.
        dismissProgress();
    }

    @Override
    public void onResult(String response, int callIdentifier) {
        Log.d("testChatTimer", "Res[popnse :- " + response);
        dismissProgress();
        // Identifier 7 is the end-status call from endChatRequest. The key is looked up in lower
        // case, as "status". Bad JSON or a missing key leaves successResult empty, which is
        // handled as a failure.
        if (callIdentifier == 7) {
            String successResult = "";
            try {
                JSONObject jsonObject = new JSONObject(response);
                successResult = jsonObject.getString("Status".toLowerCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            boolean success = "1".equals(successResult);
            if (success) {
                endingChannelId = "";
            } else {
                try {
                    if (!TextUtils.isEmpty(endingChannelId)) {
                        // On failure the channel is flagged ChatTransactionsOver directly.
                        // endingChannelId is cleared only after that write is queued.
                        channelRef = firebaseDb.getReference("Channels/" + endingChannelId);
                        channelRef.child("ChatTransactionsOver").setValue(true);
                        endingChannelId = "";
                    }
                } catch (Exception ignored) {

                }
            }
        }

        // Identifier 8 is the kundli fetch from notifyDone. The reply is either an object with a
        // Status code, or an array whose first entry carries Result and whose second holds the
        // user's data.
        if (callIdentifier == 8) {
            try {
                AstroUtils.appendLog("OpenKundli From ChatWindow Res=" + response);
                // nextValue parses only the first value, which is enough to tell an object reply
                // from an array before the full parse.
                Object json = new JSONTokener(response).nextValue();
                if (json instanceof JSONObject) {
                    JSONObject jsonObj = new JSONObject(response);
                    String jsonResponseStatus = (jsonObj.getString("Status"));
                    if (jsonResponseStatus.equals("6")) {  // *** No recent Chat found
                        showSnackbar(mainLayout, getResources().getString(R.string.no_recent_chat));
                    } else if (jsonResponseStatus.equals("5")) {  // *** No data found
                        showSnackbar(mainLayout, getResources().getString(R.string.no_record));
                    } else if (jsonResponseStatus.equals("7")) {  // *** No birth details found
                        showSnackbar(mainLayout, getResources().getString(R.string.no_birth_found));
                    }
                } else if (json instanceof JSONArray) {
                    JSONArray jsonObj = new JSONArray(response);
                    // A Result of "1" opens the kundli with entry 1; any other value shows the
                    // no-recent-chat message, the same as status 6.
                    String jsonResponseResult = jsonObj.getJSONObject(0).getString("Result");

                    if (jsonResponseResult.equals("1")) {  //Found User Birth Details
                        JSONObject userData = jsonObj.getJSONObject(1);
                        AstroUtils.openKundali(this, userData);
                    } else {
                        showSnackbar(mainLayout, getResources().getString(R.string.no_recent_chat));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AstroUtils.appendLog("OpenKundli From ChatWindow Exception  =" + e);
            }
        }
    }

    @Override
    public void notifyDone() {
        // Logs the open-kundli events, plus an installed event when that package is present, then
        // shows progress and fetches the data; the reply returns to onResult as identifier 8.
        AstroUtils.trackAnalyticsEvent(AppConstants.eventParam, AppConstants.openKundaliFromChatEvent, null);
        AstroUtils.logFirebaseEvent(AppConstants.openKundaliFromChatEvent, AppConstants.itemClickEvent);
        try {
            if (AstroUtils.isPackageInstalled(getApplicationContext(), "com.zalratec.astrosage")) {
                AstroUtils.logFirebaseEvent(AppConstants.astrologerInstalledEvent, AppConstants.appInstalledEvent);
            }
        } catch (Exception ignored) {
        }
        if (AstroUtils.isNetworkAvailable(activity)) {
            endChatIfActive();
            AstroUtils.fetchKundli(this, 8);
        } else {
            showSnackbar(mainLayout, getResources().getString(R.string.no_internet));
        }
    }

    @Override
    public void onBackPressed() {
        // While the wait banner is visible, back shows a non-cancelable please-wait dialog instead
        // of leaving; once the banner is hidden, back finishes the activity.
        if (waitTimeLayout.getVisibility() == View.VISIBLE) {
            String msg = getString(R.string.wait_for_customer_to_accept);
            String headTitle = getString(R.string.lib_pleasewait);
            final Dialog msgDialog = new Dialog(ChatWindowActivity.this);
            msgDialog.setContentView(R.layout.call_msg_dialog);
            msgDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            msgDialog.setCancelable(false);
            msgDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            TextView thankuTxt = (TextView) msgDialog.findViewById(R.id.thanku_txt);
            TextView msgTxt = (TextView) msgDialog.findViewById(R.id.msg_txt);
            ImageView cross_btn = (ImageView) msgDialog.findViewById(R.id.cross_btn);
            Button ok_button = (Button) msgDialog.findViewById(R.id.ok_button);


            // Each face replaces FontUtils.typeface in turn, so after this dialog is built it
            // holds the bold face.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-SemiBold.ttf");
            FontUtils.typeface = typeface;
            thankuTxt.setTypeface(typeface);

            typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Regular.ttf");
            FontUtils.typeface = typeface;
            msgTxt.setTypeface(typeface);

            typeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
            FontUtils.typeface = typeface;
            ok_button.setTypeface(typeface);

            msgTxt.setText(msg);
            if (headTitle.length() > 0) {
                thankuTxt.setText(headTitle);
            }
            cross_btn.setOnClickListener(new ChatDialogDismissListener(this, msgDialog));
            ok_button.setOnClickListener(new ChatDialogCloseListener(this, msgDialog));
            msgDialog.show();
        } else {
            finish();
        }
    }

    /**
     * Only shows the progress indicator, and skips that while the activity is finishing, so no
     * dialog is attached to a closing window.
     */
    public final void endChatIfActive() {
        if (!isFinishing())
            showProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 11 returns a url extra that is put into the message box unsent; a missing extra
        // leaves the box alone.
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                String responseData = intent.getStringExtra("url");
                if (eventListener != null && responseData != null) {
                    ((ChatWindowActivity) eventListener).messageEditText.setText(responseData);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The three ids are checked one after another without else; a view has one id, so at most
        // one branch runs.
        int id = v.getId();
        if (id == R.id.endChatBtn) {
            // The network check comes before the confirm dialog, so while offline this button only
            // shows the snackbar.
            if (AstroUtils.isNetworkAvailable(activity)) {
                try {
                    showEndChatDialog();
                } catch (Exception ignored) {

                }
            } else {
                showSnackbar(mainLayout, getResources().getString(R.string.no_internet));
            }
        }
        if (id == R.id.more_options) {
            // The popup's item handling lives in ChatMenuItemClickListener, which receives this
            // activity.
            PopupMenu popup = new PopupMenu(this, moreOptionsButton);
            //Inflating the Popup using xml file
            popup.getMenuInflater().inflate(R.menu.consulatation_list_item_menu, popup.getMenu());
            //registering popup with OnMenuItemClickListener
            popup.setOnMenuItemClickListener(new ChatMenuItemClickListener(this));
            popup.show();
        }
        if (id == R.id.ivBack) {
            onBackPressed();
        }
    }

    /**
     * Shows the image in a full-screen dialog.
     */
    public void showImageDialog(Drawable drawable) {
        // Uses a black full-screen theme; the close icon dismisses it, and
        // setCanceledOnTouchOutside also lets a touch outside the content do so.
        Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_chat_image);
        dialog.setCanceledOnTouchOutside(true);
        ImageView imageView = dialog.findViewById(R.id.dialogChatImageView);
        ImageView close = dialog.findViewById(R.id.dialogChatImageClose);
        imageView.setImageDrawable(drawable);
        imageView.setOnTouchListener(new ChatImageTouchListener(this));
        close.setOnClickListener(new DialogDismissListener(dialog));
        dialog.show();
    }

    /**
     * Asks for confirmation before blocking; the confirm handler captures the four ids and sends
     * them unchanged with requestType 17. setCancelable(false) means only the two buttons can
     * close the dialog.
     */
    public void showBlockUserDialog(String orderId, String productID, String custNo, String trans) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.live_block_user_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView infoText = (TextView) dialog.findViewById(R.id.txt_block_info_text);
        infoText.setText(getString(R.string.chat_call_block_user));
        Button cancelBtn = (Button) dialog.findViewById(R.id.live_block_cancel_btn);
        Button blockUser = (Button) dialog.findViewById(R.id.block_user_confirm_btn);
        blockUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The dialog is dismissed before the network check, so while offline the
                // astrologer sees only the snackbar and has to open the dialog again.
                if (AstroUtils.isNetworkAvailable(ChatWindowActivity.this)) {
                    endChatIfActive();
                    AstroUtils.sendConsultationRequest(ChatWindowActivity.this,
                            AppConstants.blockUserUrl, requestType, orderId, productID, custNo, trans);
                } else {
                    showSnackbar(mainLayout,
                            getResources().getString(R.string.no_internet));
                }
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Distance between the first two touch pointers, truncated to whole pixels; for example,
     * pointers at (10,10) and (13,14) give 5. The event must carry at least two pointers, since
     * getX(1) is read.
     */
    public final float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (int) Math.sqrt(x * x + y * y);
    }
}
