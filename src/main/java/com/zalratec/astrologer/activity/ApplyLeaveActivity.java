/*
 * Leave application form. The user picks a start date and an end date, each at most six months
 * ahead, enters a reason, and submitLeave posts the request to the server through a shared Volley
 * queue. setupListeners uses views that setupData looks up, so those views must be found first.
 * Replies arrive in onResult: status 1 resets the form, and status 100 registers statusReceiver
 * and starts Loginservice. When that login broadcast reports success, statusReceiver calls
 * submitLeave again.
 */
package com.zalratec.astrologer.activity;

import android.app.DatePickerDialog;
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

import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.util.Loginservice;

import d.c.a.b.h.f.FontUtils;
import app.network.ImageLoaderManager;
import app.network.RequestCallback;
import app.network.ResponseListener;
import app.constants.AppConstants;
import app.listeners.BaseActivity;
import app.listeners.LeaveDateListener;
import app.listeners.LeaveDateSetListener;
import app.util.AstroUtils;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * This activity shows the apply for leave form
 * and sends the leave to the server
 */
public class  ApplyLeaveActivity extends BaseActivity implements ResponseListener {

    public static final int defaultMode = 0;
    public TextView startDateLabel;
    public TextView startDateValue;
    public TextView daysText;
    public EditText remarkEdit;
    public TextView endDateLabel;
    public TextView endDateValue;
    public Button applyButton;
    public ImageView backButton;
    public TextView noteText;
    /**
     * Chosen date parts, with months counted from 0 as Calendar does. They are read by
     * updateLeaveDays and used as the initial selection of the date pickers.
     */
    public int startYear, startMonth, startDay, endYear, endMonth, endDay;
    /**
     * The init methods set these to today. onClick then reuses them as the six-month upper bound
     * for the pickers.
     */
    public Calendar startCalendar, endCalendar;
    public Toolbar toolbar;
    public TextView toolbarTitle;
    public RequestQueue requestQueue;

    @Override
    public void setupViews() {
        hostActivity = this;
    }

    @Override
    public void onError(VolleyError error) {

        try {
            dismissProgress();
            // The VolleyError's string form is added after the generic message. Any exception
            // raised here is swallowed.
            showSnackbar(applyButton,
                    getResources().getString(R.string.something_wrong_error) + " " + error);
        } catch (Exception e) {
        }
    }

    @Override
    public void setupListeners() {
        // The views here are assigned in setupData; if they have not been assigned yet, these
        // calls fail.
        backButton.setOnClickListener(this);
        startDateValue.setOnClickListener(this);
        endDateValue.setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    @Override
    public void setupData() {
        // Leave requests share the request queue held by the ImageLoaderManager singleton.
        requestQueue = ImageLoaderManager.getInstance(this).requestQueue;
        toolbar = findViewById(R.id.tool_barAppModule);
        toolbarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        backButton = toolbar.findViewById(R.id.ivBack);
        startDateLabel = findViewById(R.id.startDateTV);
        startDateValue = findViewById(R.id.startDateValTV);
        daysText = findViewById(R.id.tvdays);
        remarkEdit = findViewById(R.id.editDescription);
        endDateLabel = findViewById(R.id.endDateTV);
        endDateValue = findViewById(R.id.endDateValTV);
        applyButton = findViewById(R.id.btnapply);
        TextView totalHours = findViewById(R.id.total_hours);
        LinearLayout totalHoursParent = findViewById(R.id.total_hours_parent);
        TextView summaryText = findViewById(R.id.summery_txt);
        noteText = findViewById(R.id.tv_note);

        //code replacing the fonts
        FontUtils.setTextViewFont(hostActivity, toolbarTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, startDateLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, startDateValue, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, endDateLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, endDateValue, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setButtonFont(hostActivity, applyButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setEditTextFont(hostActivity, remarkEdit, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(hostActivity, daysText, "fonts/OpenSans-Regular.ttf");
        //code set the note text typeface
        FontUtils.setTextViewFont(hostActivity, noteText, "fonts/OpenSans-Bold.ttf");

        // Both dates start at today, so a form left untouched applies for a single day, from today
        // to today.
        initStartDate();
        initEndDate();

        toolbarTitle.setText(R.string.apply_leave);
    }

    /**
     * this method initialize the end date
     */
    public final void initEndDate() {
        endCalendar = Calendar.getInstance();
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH);
        endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        // The text is built to match the dd-MM-yyyy pattern that submitLeave parses back. One is
        // added to the month because Calendar counts months from 0.
        endDateValue.setText(AstroUtils.padTwoDigits(endDay) + "-" + AstroUtils.padTwoDigits(endMonth + 1) + "-" + endYear);
    }

    /**
     * this method initialize the start date
     */
    public final void initStartDate() {
        startCalendar = Calendar.getInstance();
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH);
        startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        // Same dd-MM-yyyy construction as initEndDate. submitLeave later reads this text back, not
        // the int fields.
        startDateValue.setText(AstroUtils.padTwoDigits(startDay) + "-" + AstroUtils.padTwoDigits(startMonth + 1) + "-" + startYear);
    }

    /**
     * this method will run on click
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.startDateValTV:
                startCalendar = Calendar.getInstance();
                int monthAdd = 6;
                // The upper bound is six months from now. The result is kept in startCalendar,
                // replacing the instance set by initStartDate.
                startCalendar.add(Calendar.MONTH, monthAdd);
                // The picker opens at the last chosen start date. The chosen date goes to
                // LeaveDateSetListener, which is given this activity.
                DatePickerDialog startDialog = new DatePickerDialog(hostActivity, new LeaveDateSetListener(this), startYear, startMonth, startDay);
                startDialog.getDatePicker().setMaxDate(startCalendar.getTimeInMillis());
                startDialog.show();
                break;

            case R.id.endDateValTV:
                endCalendar = Calendar.getInstance();
                int monthAdd2 = 6;
                endCalendar.add(Calendar.MONTH, monthAdd2);
                // Same six-month bound for the end date. The chosen date goes to
                // LeaveDateListener.
                DatePickerDialog endDialog = new DatePickerDialog(hostActivity, new LeaveDateListener(this), endYear, endMonth, endDay);
                endDialog.getDatePicker().setMaxDate(endCalendar.getTimeInMillis());
                endDialog.show();
                break;

            case R.id.ivBack:
                // The back icon closes the activity directly with finish instead of going through
                // onBackPressed.
                finish();
                break;

            case R.id.btnapply:
                // The reason is trimmed, so a reason of only spaces counts as empty. The dates are
                // not compared here.
                if (remarkEdit.getText().toString().trim().length() == 0) {
                    showSnackbar(applyButton,
                            getResources().getString(R.string.pls_enter_reason));
                } else {
                    //call service to save the leave
                    submitLeave();
                }
                break;
        }
    }

    /**
     * this method is used to submit the leave to server
     */
    public final void submitLeave() {

        // Without a network no request is sent, and the toolbar snackbar reports it.
        if (AstroUtils.isNetworkAvailable(hostActivity)) {
            showProgress();
            String URL = "https://api.example/sdk/astrologer-leave-application";
            HashMap<String, String> map = new HashMap<>();
            // If any lookup or date conversion throws, the empty catch swallows it and the request
            // is still sent with whatever entries were put before the failure.
            try {
                int version_code = AstroUtils.getVersionCode(getApplicationContext());
                String ANDROID_ID = AstroUtils.getAndroidId(getApplicationContext());
                String key = AstroUtils.getAppSignature(this);
                // The displayed dd-MM-yyyy text is rewritten as yyyy-MM-dd for the server.
                String startDate = AstroUtils.formatDate(startDateValue.getText().toString(),"dd-MM-yyyy","yyyy-MM-dd");
                String endDate = AstroUtils.formatDate(endDateValue.getText().toString(),"dd-MM-yyyy","yyyy-MM-dd");
                map.put("appversion", String.valueOf(version_code));
                map.put("deviceid", ANDROID_ID);
                map.put("pkgname", AstroUtils.getAppPackage(this));
                map.put("astrologerid", AstroUtils.getProfileId(getApplicationContext()));
                map.put("fromdate", startDate);
                map.put("todate", endDate);
                map.put("remark", remarkEdit.getText().toString());
                map.put("key", key);
                map.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));

            } catch (Exception e) {

            }
            //call server
            RequestCallback mRequestCallback = new RequestCallback(1, URL, this, false, map, Request.Method.POST);

            // Caching is turned off so each submission reaches the server. The callback is created
            // with request code 1, although onResult does not check the code.
            mRequestCallback.request.setShouldCache(false);
            requestQueue.add(mRequestCallback.request);
        } else {
            showSnackbar(toolbar,
                    getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Waits for the background-login broadcast that onResult registers after a status-100 reply.
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("status");
            AstroUtils.appendLiveStreamingLog(context,"onReceive() status="+ status);
            // Only the exact value "success" retries the submission. Anything else shows the
            // generic error with the suffix (100).
            if (status.equals("success")) {
                submitLeave();
            } else {
                showSnackbar(applyButton,
                        getResources().getString(R.string.something_wrong_error) + " (100)");
            }

            //unregister broadcast
            if (ApplyLeaveActivity.this.statusReceiver != null) {
                LocalBroadcastManager.getInstance(ApplyLeaveActivity.this)
                        .unregisterReceiver(ApplyLeaveActivity.this.statusReceiver);
            }
        }
    };

    @Override
    public void onResult(String response, int request_code) {
        dismissProgress();
        try {
            // A reply that is not JSON, or lacks status or msg, goes to the catch, which logs the
            // exception and returns without showing a message.
            JSONObject jObjStations = new JSONObject(response);
            String status_str = jObjStations.getString("status");
            String message_str = jObjStations.getString("msg");
            //getting json parameter and showing message
            if (status_str.equalsIgnoreCase("1")) {
                // After a successful application, both dates go back to today, the day count is
                // recomputed and the reason is cleared.
                initStartDate();
                initEndDate();
                updateLeaveDays();
                remarkEdit.setText("");
                showSnackbar(applyButton, message_str);
                return;
            } else if (status_str.equalsIgnoreCase("100")) {
                // log in again in the background, then retry
                LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
                // The receiver is unregistered first so it is never registered twice. It is
                // registered before Loginservice starts, so the login broadcast cannot arrive
                // before a receiver is listening.
                LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,
                        new IntentFilter("sendbroadcastbackgroundlogin"));
            } else {
                showSnackbar(applyButton, message_str);
                return;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // Reached only for status 100. If the user is logged in, Loginservice is started;
        // otherwise the receiver is removed again and no retry happens.
        try {
            if (AstroUtils.isLoggedIn(ApplyLeaveActivity.this))
                startService(new Intent(this, Loginservice.class));
            else
                LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * this method updates number of leave days
     */
    public final void updateLeaveDays() {
        // Calendar.set keeps the current time of day, so both instants share it and the difference
        // is whole days, give or take a daylight saving shift.
        Calendar startCal = Calendar.getInstance();
        startCal.set(startYear, startMonth, startDay);
        long firstDate = startCal.getTimeInMillis();

        Calendar endCal = Calendar.getInstance();
        endCal.set(endYear, endMonth, endDay);
        long secondDate = endCal.getTimeInMillis();
        // 1000*60*60*24 = 86,400,000 ms per day, which fits in an int; the quotient is rounded.
        int days = (int) Math.round((secondDate - firstDate) / (double) (1000 * 60 * 60 * 24));
        // A difference of 0 means the same day and shows the single-day text. Otherwise the count
        // includes both ends: a start on the 1st and an end on the 3rd differ by 2 and are shown
        // as 3 days.
        if (days == 0) {
            daysText.setText(getResources().getString(R.string.leave_1_day));
        } else {
            days = days + 1;
            daysText.setText(getResources().getString(R.string.leave_for) + " " + days + " " +getResources().getString(R.string.days));
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_apply_leave);
    }

    @Override
    public void onDestroy() {
        // Removes the receiver so it does not outlive the activity. LocalBroadcastManager ignores
        // receivers that are not registered, so this is harmless when no status-100 reply has
        // arrived.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
        super.onDestroy();
    }
}
