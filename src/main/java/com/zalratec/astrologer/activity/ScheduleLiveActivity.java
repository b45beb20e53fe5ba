/*
 * Shows the astrologer's scheduled live sessions and lets new ones be added through a date, time
 * and topic dialog. loadSchedules posts a request with code 2, and onResult turns the returned
 * list into DaySchedule rows for ScheduleAdapter. The dialog's Save click checks the chosen time,
 * copies date, time and topic into fields and calls submitSchedule, which posts code 1 with create
 * or edit params depending on editingSchedule. A save answered with status "100" registers
 * schedulesReceiver, and that receiver resubmits once when the background login broadcast arrives.
 * editingSchedule, the selected* fields and the picker values are shared state read across these
 * calls, so their order matters.
 */
package com.zalratec.astrologer.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.util.Loginservice;

import com.android.volley.toolbox.ImageLoader;
import d.c.a.b.h.f.FontUtils;
import app.network.ImageLoaderManager;
import app.listeners.BaseActivity;
import app.listeners.ScheduleLiveDateListener;
import app.listeners.ScheduleTimeSetListener;
import app.adapters.ScheduleAdapter;
import app.util.AstroUtils;
import app.network.RequestCallback;
import app.network.ResponseListener;
import app.model.DaySchedule;
import app.model.LiveScheduleItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both click events (onClick) and network replies (onResult, onError), so a single
 * instance receives every callback from its views, dialogs and requests.
 */
public class ScheduleLiveActivity extends BaseActivity implements ResponseListener {
    public LinearLayout addNewLayout;
    public ImageView backButton;
    public TextView toolbarTitle, noScheduleText;
    public RecyclerView scheduleRecycler;

    /**
     * Mode tokens passed to showScheduleDialog, which compares with equals; any string other than
     * modeNew opens the edit layout.
     */
    public String modeNew = "new", modeEdit = "edit";
    /**
     * Replaced by the "scheduleList" array on each successful code 2 reply.
     */
    public JSONArray scheduleArray = new JSONArray();
    public RequestQueue requestQueue;

    public static final int ZERO = 0;
    public ImageLoader dataStore;
    /**
     * Decides create versus edit in submitSchedule: null means create. Each reply that ends a save
     * (status 1, or an error status) resets it to null, so a later Add starts a fresh create.
     */
    public DaySchedule editingSchedule;
    public Dialog dialog;
    public EditText topicInput;
    public TextView dialogDateText, dialogStartTimeText, buttonText;
    /**
     * month is kept 1-based (January = 1) for display strings and is shifted back to 0-based only
     * when handed to DatePickerDialog.
     */
    public int year, month, dayOfMonth;
    public int hourOfDay, minute;
    public String extraText, amPm, extraText2;
    /**
     * Values read by buildCreateParams and buildEditParams; they are set just before
     * submitSchedule, so the params are built from the dialog as it was at Save time.
     */
    public String selectedDate, selectedTime, selectedTopic;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_live);
    }

    @Override
    public void setupData() {
        // hostActivity must already be set (setupViews does this) because the font calls below
        // pass it in.
        backButton = findViewById(R.id.ivBack);
        toolbarTitle = findViewById(R.id.tv_toolbar_title);
        noScheduleText = findViewById(R.id.tvSLNoSchedule);
        addNewLayout = findViewById(R.id.llSLAddNew);
        buttonText = findViewById(R.id.btnText);

        FontUtils.setTextViewFont(hostActivity, toolbarTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, noScheduleText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, noScheduleText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, buttonText, "fonts/OpenSans-Regular.ttf");

        toolbarTitle.setText(getString(R.string.schedule_live));
        dataStore = ImageLoaderManager.getInstance(hostActivity).imageLoader;
        requestQueue = ImageLoaderManager.getInstance(this).requestQueue;
        // loadSchedules needs requestQueue, so it runs only after the queue is fetched on the line
        // above.
        loadSchedules();
    }

    /**
     * Builds a new Dialog on each call and overwrites the dialog and field references, so the last
     * opened dialog is the one onClick closes and reads from.
     */
    public final void showScheduleDialog(String mode) {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.layout_schedule_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = dialog.findViewById(R.id.tvDialogTitle), headingDate = dialog.findViewById(R.id.dialogHeadingDate),
                headingStartTime = dialog.findViewById(R.id.dialogHeadingStartTime), headingTopic = dialog.findViewById(R.id.dialogHeadingTopic);
        dialogDateText = dialog.findViewById(R.id.tvDialogDate);
        dialogStartTimeText = dialog.findViewById(R.id.tvDialogStartTime);
        topicInput = dialog.findViewById(R.id.etDialogTopic);
        ImageView close = dialog.findViewById(R.id.ivDialogClose);
        Button save = dialog.findViewById(R.id.btnDialogSave);

        FontUtils.setTextViewFont(hostActivity, title, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, dialogDateText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, dialogStartTimeText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, headingDate, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, headingStartTime, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, headingTopic, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setButtonFont(hostActivity, save, "fonts/OpenSans-Regular.ttf");
        FontUtils.setEditTextFont(hostActivity, topicInput, "fonts/OpenSans-SemiBold.ttf");

        // In new mode the date and time default to now. In edit mode they are read from
        // editingSchedule, and the picker fields year, month, dayOfMonth, hourOfDay and minute
        // keep their previous values.
        if (mode.equals(modeNew)) {
            editingSchedule = null;

            title.setText(getString(R.string.date_time));

            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH is 0-based. Adding 1 lets the "d/M/yyyy" string parse correctly in
            // formatDate, which expects "dd/MM/yyyy".
            month = c.get(Calendar.MONTH) + 1;
            dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
            dialogDateText.setText(formatDate(dayOfMonth + "/" + month + "/" + year));

            Calendar cal = Calendar.getInstance();
            // Calendar.HOUR_OF_DAY is the 24-hour field the time picker expects; the display
            // converts it to 12-hour, with the AM/PM marker taken separately.
            hourOfDay = cal.get(Calendar.HOUR_OF_DAY);
            minute = cal.get(Calendar.MINUTE);
            amPm = (cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM");
            // Example: hourOfDay 13 with minute 5 gives 13 % 12 = 1 and shows "01:05 PM". Hour 0
            // gives 0 % 12 = 0, which the ternary turns into 12 for "12:xx AM".
            dialogStartTimeText.setText(String.format("%02d:%02d " + amPm, hourOfDay % 12 == 0 ? 12 : hourOfDay % 12, minute));
        } else {

            title.setText(getString(R.string.edit_date_amp_time));
            // The date goes through two conversions: "dd-MM-yyyy" to "dd/MM/yyyy", then formatDate
            // turns that into the long "EEEE, dd MMM, yyyy" form the Save handler parses. Only the
            // first LiveScheduleItem is used for time and topic.
            if (editingSchedule != null) {
                String edt = AstroUtils.formatDate(editingSchedule.getActualDate(),
                        "dd-MM-yyyy", "dd/MM/yyyy");
                dialogDateText.setText(formatDate(edt));

                dialogStartTimeText.setText(AstroUtils.formatDate(editingSchedule.getSchedules().get(0).getTime(),
                        "HH:mm", "hh:mm a"));

                topicInput.setText(editingSchedule.getSchedules().get(0).getTopic());

            }
        }

        // Routes the dialog's views to this activity's onClick, which tells them apart by view id.
        close.setOnClickListener(this);
        save.setOnClickListener(this);
        dialogDateText.setOnClickListener(this);
        dialogStartTimeText.setOnClickListener(this);

        dialog.show();
    }

    /**
     * Shows progress before the network check. On no network it dismisses it again, and otherwise
     * it is dismissed in onResult code 1 or in onError.
     */
    public final void submitSchedule() {
        try {
            showProgress();

            if (AstroUtils.isNetworkAvailable(hostActivity)) {

                RequestCallback requestCallback = null;
                // Create and edit share the same endpoint and request code 1. They differ only in
                // their params, since buildEditParams adds "livescheduleid".
                if (editingSchedule == null) {
                    requestCallback = new RequestCallback(Request.Method.POST,
                            "https://api.example/sdk/astrologer-live-schedule-save", this,
                            false, buildCreateParams(),1);
                } else {
                    requestCallback = new RequestCallback(Request.Method.POST,
                            "https://api.example/sdk/astrologer-live-schedule-save", this,
                            false, buildEditParams(),1);
                }

                // Caching is turned off so a repeated save is always sent rather than answered
                // from Volley's cache.
                requestCallback.request.setShouldCache(false);
                requestQueue.add(requestCallback.request);
            } else {
                dismissProgress();
                showSnackbar(toolbarTitle, getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Fetches the list with request code 2. No progress is shown here, and the code 2 branch of
     * onResult dismisses none.
     */
    public final void loadSchedules() {

        if (AstroUtils.isNetworkAvailable(hostActivity)) {
            // If any lookup throws, the catch leaves the keys put so far, and the request is still
            // sent with that partial map.
            Map<String, String> mParams = new HashMap<>();
            try {
                int versionCode = AstroUtils.getVersionCode(getApplicationContext());
                String deviceId = AstroUtils.getAndroidId(getApplicationContext());
                String key = AstroUtils.getAppSignature(this);
                mParams.put("appversion", String.valueOf(versionCode));
                mParams.put("device_id", deviceId);
                mParams.put("packageName",
                        AstroUtils.getAppPackage(this));
                mParams.put("profileid",
                        AstroUtils.getProfileId(getApplicationContext()));
                mParams.put("key", key);
            } catch (Exception e) {
            }
            RequestCallback requestCallback = new RequestCallback(Request.Method.POST,
                    "https://api.example/sdk/astrologer-live-schedule-get-panel",
                    this,
                    false,
                    mParams, 2);

            requestCallback.request.setShouldCache(false);
            requestQueue.add(requestCallback.request);
        } else {
            showSnackbar(toolbarTitle, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Runs after every code 2 reply. It builds a fresh adapter each time, so the list is replaced
     * rather than appended to.
     */
    public final void showSchedules(ArrayList<DaySchedule> schedules) {
        // The empty-state text is hidden only when at least one schedule arrives; this method
        // never sets it visible.
        if (schedules.size() > 0) {
            noScheduleText.setVisibility(View.GONE);
        }
        scheduleRecycler = findViewById(R.id.rvScheduleLive);
        ScheduleAdapter scheduleAdapter = new ScheduleAdapter(this, schedules);
        scheduleRecycler.setAdapter(scheduleAdapter);
        scheduleRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Without this check each reload would add one more divider, and the lines would stack.
        if (scheduleRecycler.getItemDecorationCount() == 0) {
            scheduleRecycler.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        }
    }
    @Override
    public void onResult(String response, int requestCode) {
        try {
            if (requestCode==1) {
                dismissProgress();
                JSONObject root = new JSONObject(response);
                String status = root.getString("status");
                String msg = root.getString("msg");
                // Status "1" ends the save and reloads. "100" subscribes to the background login
                // broadcast and skips the return, so control falls through to the block after the
                // try that may start Loginservice. Any other status is reported to the user.
                if (status.equalsIgnoreCase("1")) {
                    showSnackbar(addNewLayout, msg);
                    loadSchedules();
                    editingSchedule = null;

                    return;
                } else if (status.equalsIgnoreCase("100")) {
                    //Login is required
                    LocalBroadcastManager.getInstance(this).registerReceiver(schedulesReceiver,
                            new IntentFilter("sendbroadcastbackgroundlogin"));
                } else {
                    editingSchedule = null;

                    // Example: msg "Invalid time" with status "2" is shown as "Invalid time (2)".
                    msg += " (" + status + ")";
                    showSnackbar(addNewLayout, msg);
                    return;
                }
            }  else if (requestCode == 2) {
                // Any non-"1" status leaves scheduleArrayList empty, and the empty list is still
                // passed to showSchedules.
                JSONObject root = new JSONObject(response);
                String status = root.getString("status");
                ArrayList<DaySchedule> scheduleArrayList = new ArrayList<>();
                scheduleArrayList.clear();
                if (status.equalsIgnoreCase("1")) {

                    scheduleArray = root.getJSONArray("scheduleList");
                    for (int i = 0; i < scheduleArray.length(); i++) {
                        JSONObject obj = scheduleArray.getJSONObject(i);

                        String dateString = obj.getString("date");
                        String id = obj.getString("lsId");
                        String topicName = obj.getString("topic");
                        String time = obj.getString("time");
                        // The pattern "EEEE , dd MMM" puts a comma between weekday and day.
                        // Splitting on it gives [0] as the weekday with a trailing space and [1]
                        // as " dd MMM" with a leading space.
                        String dateArray[] = AstroUtils.formatDate(dateString, "dd-MM-yyyy", "EEEE , dd MMM").split(",");
                        // Server time is 24-hour; for example "18:30" becomes "06:30 PM" for
                        // display.
                        String forTime = AstroUtils.formatDate(time, "HH:mm", "hh:mm a");
                        ArrayList<LiveScheduleItem> liveScheduleItemList = new ArrayList<>();
                        liveScheduleItemList.add(new LiveScheduleItem(forTime, topicName));
                        // Each server entry becomes its own DaySchedule holding exactly one
                        // LiveScheduleItem. The raw "dd-MM-yyyy" date is kept as the actual date
                        // so edit mode can parse it again.
                        DaySchedule daySchedule = new DaySchedule(id, dateArray[0],
                                dateArray[1], dateString, liveScheduleItemList);
                        scheduleArrayList.add(daySchedule);
                    }

                }

                showSchedules(scheduleArrayList);
                return;

            } else if (requestCode == 3) {
                // Like code 1, this branch clears editingSchedule whatever the status, then
                // reloads on "1" or shows msg with the status appended.
                dismissProgress();
                editingSchedule = null;
                JSONObject root = new JSONObject(response);
                String status = root.getString("status");
                String msg = root.getString("msg");
                if (status.equalsIgnoreCase("1")) {
                    showSnackbar(addNewLayout, msg);
                    loadSchedules();
                } else {
                    msg += " (" + status + ")";
                    showSnackbar(addNewLayout, msg);
                }
                return;
            } else {
                return;
            }

        }  catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        // Reached only from the status "100" branch, because every other path returns earlier.
        // Loginservice is started only when AstroUtils.isLoggedIn reports true.
        try {
            if(AstroUtils.isLoggedIn(this))
                startService(new Intent(this, Loginservice.class));
        } catch (Exception e) {

        }

    }

    @Override
    public void onClick(View view) {

        // Ids come from two sources: the activity's back and add views (setupListeners) and the
        // views of the current dialog (showScheduleDialog).
        switch (view.getId()) {
            case R.id.ivDialogClose:
                dialog.dismiss();
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.llSLAddNew:
                showScheduleDialog(modeNew);
                break;
            case R.id.btnDialogSave:
                String topic = topicInput.getText().toString();
                // Only empty text is rejected; a topic made only of spaces passes.
                if (topic == null || topic.length() == 0) {
                    showSnackbar(topicInput, "Live Topic is mandatory");
                    break;
                }

                try {
                    /*
                    Getting date and time from the dialog and checking that the schedule lies after the current time
                     */
                    String selectedDate = AstroUtils.formatDate(dialogDateText.getText().toString(), "EEEE, dd MMM, yyyy", "dd-MM-yyyy");
                    // The dates are compared as "dd-MM-yyyy" strings. The times are parsed with
                    // "HH:mm" only, so both fall on the same base day and compareTo orders them
                    // purely by hour and minute.
                    Calendar calendar = Calendar.getInstance();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
                    String currentDate = simpleDateFormat.format(calendar.getTime());
                    String selectedTimeData = AstroUtils.formatDate(dialogStartTimeText.getText().toString(), "hh:mm a", "HH:mm");
                    SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("HH:mm");
                    Date currentTimeData = simpleTimeFormat.parse(simpleTimeFormat.format(calendar.getTime()));
                    Date selectedTimeFinal = simpleTimeFormat.parse(selectedTimeData);
                    boolean canProceedWithApiCall = true;
                    if (currentTimeData != null) {
                        // Rejects only when the date is today and the time is now or earlier. For
                        // example, at 14:30 a choice of 14:30 or 09:00 today is refused, while
                        // 09:00 on any other date proceeds.
                        if (currentDate.equals(selectedDate) && (currentTimeData.compareTo(selectedTimeFinal) == 0 || currentTimeData.compareTo(selectedTimeFinal) > 0)) {
                            // Date and time are same
                            // Selected time is before the current time
                            showSnackbar(topicInput, "Schedule time is either before or equal to current time.");
                            canProceedWithApiCall = false;
                        } else if (currentDate.equals(selectedDate) && currentTimeData.compareTo(selectedTimeFinal) < 0) {
                            // Date is same, but selected time is after the current time
                            canProceedWithApiCall = true;
                        } else {
                            // Date is different
                            canProceedWithApiCall = true;
                        }
                    } else {
                        //error or null
                        showSnackbar(topicInput, "Something went wrong. Please try again."); // Null
                        canProceedWithApiCall = false;
                    }

                    if (canProceedWithApiCall) {
                        // Reformats from the dialog text rather than reusing the local
                        // selectedDate above; this.selectedDate is the field the param builders
                        // read.
                        this.selectedDate = AstroUtils.formatDate(dialogDateText.getText().toString(), "EEEE, dd MMM, yyyy", "dd-MM-yyyy");
                        selectedTime = AstroUtils.formatDate(dialogStartTimeText.getText().toString(), "hh:mm a", "HH:mm");
                        selectedTopic = topicInput.getText().toString();
                        submitSchedule();
                        dialog.dismiss();
                    }

                } catch (ParseException ex) {
                    // A dialog text that doesn't match the expected patterns ends the click with
                    // an unchecked exception instead of a snackbar.
                    throw new RuntimeException(ex);
                }
                break;
            case R.id.tvDialogDate:
                Calendar calendar = Calendar.getInstance();
                // Passes month - 1 because DatePickerDialog takes a 0-based month. setMinDate on
                // the next line blocks choosing a day before today.
                DatePickerDialog datePickerDialog = new DatePickerDialog(hostActivity, new ScheduleLiveDateListener(this), year, month - 1, dayOfMonth);
                datePickerDialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
                datePickerDialog.show();
                break;
            case R.id.tvDialogStartTime:
                // false selects the 12-hour picker, matching the "hh:mm a" text the Save handler
                // parses.
                TimePickerDialog timePickerDialog = new TimePickerDialog(hostActivity, new ScheduleTimeSetListener(this), hourOfDay, minute, false);
                timePickerDialog.show();
                break;

        }

    }

    //Receiving the background login broadcast to retry saving the schedule
    public final BroadcastReceiver schedulesReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Resubmits with the selected* values and editingSchedule from the failed save, since
            // the status "100" branch leaves them unchanged.
            submitSchedule();
            // Unregistering after the first broadcast means a single login triggers at most one
            // retry for this registration.
            if (schedulesReceiver != null) {
                LocalBroadcastManager.getInstance(ScheduleLiveActivity.this).unregisterReceiver(schedulesReceiver);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Removes the subscription left by a status "100" save that never got its broadcast, so it
        // can't call submitSchedule after the activity is gone.
        if (schedulesReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(schedulesReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void setupViews() {
        // setupData passes hostActivity to every font call and to ImageLoaderManager, so this must
        // run before setupData.
        hostActivity = this;
    }

    @Override
    public void setupListeners() {
        // Requires setupData to have run first, because backButton and addNewLayout are only
        // assigned there.
        backButton.setOnClickListener(this);
        addNewLayout.setOnClickListener(this);
    }

    @Override
    public void onError(VolleyError error) {
        // Covers every request code. Dismissing is needed for saves, which showed progress in
        // submitSchedule.
        dismissProgress();
        showSnackbar(toolbarTitle, getResources().getString(R.string.server_error_msg));
    }

    /**
     * Turns "dd/MM/yyyy" into the long "EEEE, dd MMM, yyyy" form shown in the dialog, which the
     * Save handler parses back with that same pattern.
     */
    public final String formatDate(String date) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date actualDate;
        try {
            actualDate = sdf.parse(date);
            SimpleDateFormat finalDateFormat = new SimpleDateFormat("EEEE, dd MMM, yyyy");
            return finalDateFormat.format(actualDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // On a parse failure the caller gets an empty string, and a dialog showing it would later
        // fail to parse on Save.
        return "";
    }

    /**
     * Params identifying the live schedule being edited
     */
    public Map<String, String> buildUpdateParams() {
        // Same device and profile keys as the other builders, plus only the id of editingSchedule.
        Map<String, String> mParams = new HashMap<>();
        try {

            int versionCode = AstroUtils.getVersionCode(getApplicationContext());
            String deviceId = AstroUtils.getAndroidId(getApplicationContext());
            String key = AstroUtils.getAppSignature(this);
            mParams.put("appversion", String.valueOf(versionCode));
            mParams.put("device_id", deviceId);
            mParams.put("packageName",
                    AstroUtils.getAppPackage(this));

                mParams.put("profileid",
                        AstroUtils.getProfileId(getApplicationContext()));

            // editingSchedule must be non-null here. If it is null the exception is caught, and
            // the map returned lacks this key and "key".
            mParams.put("livescheduleid", editingSchedule.getId());
            mParams.put("key", key);
        } catch (Exception e) {
        }
        return mParams;
    }

    /**
     * Params to edit live schedules
     */
    public Map<String, String> buildEditParams() {
        // Used by submitSchedule only when editingSchedule is non-null. It sends the selected*
        // fields together with "livescheduleid".
        Map<String, String> mParams = new HashMap<>();
        try {

            int versionCode = AstroUtils.getVersionCode(getApplicationContext());
            String deviceId = AstroUtils.getAndroidId(getApplicationContext());
            String key = AstroUtils.getAppSignature(this);
            mParams.put("appversion", String.valueOf(versionCode));
            mParams.put("device_id", deviceId);
            mParams.put("packageName",
                    AstroUtils.getAppPackage(this));

            mParams.put("profileid",
                    AstroUtils.getProfileId(getApplicationContext()));

            mParams.put("time", selectedTime);
            mParams.put("date", selectedDate);
            mParams.put("topic", selectedTopic);
            // Put after time, date and topic, so if getId fails the schedule fields are already in
            // the map but "key" is not.
            mParams.put("livescheduleid", editingSchedule.getId());
            mParams.put("key", key);
        } catch (Exception e) {
        }
        return mParams;
    }

    /**
     * Params to save live schedules
     */
    public Map<String, String> buildCreateParams() {
        // Used when editingSchedule is null; it carries the same fields as the edit params except
        // "livescheduleid".
        Map<String, String> mParams = new HashMap<>();
        try {

            int versionCode = AstroUtils.getVersionCode(getApplicationContext());
            String deviceId = AstroUtils.getAndroidId(getApplicationContext());
            String key = AstroUtils.getAppSignature(this);
            mParams.put("appversion", String.valueOf(versionCode));
            mParams.put("device_id", deviceId);
            mParams.put("packageName",
                    AstroUtils.getAppPackage(this));

            mParams.put("profileid",
                    AstroUtils.getProfileId(getApplicationContext()));

            mParams.put("time", selectedTime);
            mParams.put("date", selectedDate);
            mParams.put("topic", selectedTopic);
            mParams.put("key", key);
        } catch (Exception e) {
        }
        return mParams;
    }
}
