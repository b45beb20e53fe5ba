/*
 * Shows logged-in hours for a date range as one row per day in a RecyclerView. When there are
 * rows, it also shows a total formatted as hh:mm:ss. setupData binds the views, sets both date
 * labels to today and sends the first request. The two date labels are the shared state:
 * fetchLoginHours reads the range back from their text, not from the calendar fields. Requests go
 * through the shared Volley queue with request code 1011. onResult parses the astrohours array
 * into list, works out the total, orders the rows by date and rebuilds the adapter. Chosen dates
 * come back through separate listener objects given this activity.
 */
package com.zalratec.astrologer.activity;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.network.ImageLoaderManager;
import app.network.RequestCallback;
import app.network.ResponseListener;
import app.listeners.BaseActivity;
import app.listeners.LoginHoursFromDateListener;
import app.listeners.LoginHoursToDateListener;
import app.adapters.LoginHoursAdapter;
import app.util.AstroUtils;
import app.astro.main.models.AstroHours;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowLoginHoursActivity extends BaseActivity implements ResponseListener {

    public Toolbar toolbar;
    public TextView txtViewToolBarTitle;
    public ImageView ivBack;
    public NestedScrollView nestedScrollView;
    public RecyclerView recylerHours;
    public TextView tvStartDateText;
    public TextView tvStartDate;
    public TextView tvEndDateText;
    public TextView tvEndDate;
    public Button btnFindOrder;

    /**
     * The _x fields seed the start picker and the _y fields seed the end picker. Months are
     * zero-based as Calendar returns them, which is why the labels show month + 1.
     */
    public int year_x, month_x, day_x, year_y, month_y, day_y;
    public Calendar calStart, calEnd;

    public View topView;

    public RequestQueue requestQueue;
    public LoginHoursAdapter mAdapter;
    /**
     * These are the rows the adapter shows. The list is created in setupData and cleared before
     * each new search and at the start of each parsed response.
     */
    public ArrayList<AstroHours> list = null;


    public LinearLayout llTotalHrs;
    public TextView tvTotalHrs, tvSummeryTxt;

    public LinearLayoutManager layoutManager;

    /**
     * This gates the scroll listener. It is set false when the listener starts a fetch and set
     * back to true only after a response is parsed, so a failed request leaves it false.
     */
    public boolean api_status = true;


    @Override
    public void setupViews() {
        hostActivity = this;
    }

    @Override
    public void setupListeners() {
        ivBack.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        btnFindOrder.setOnClickListener(this);

        // fetch again once the list is scrolled to the bottom
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // The child's measured height minus the viewport height is the largest possible
                // scrollY, so equality means the bottom is reached. For example, 2400 px of
                // content in an 1800 px view is at the bottom when scrollY is 600.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    if (api_status)
                        if (list.size() < 0) {
                            fetchLoginHours();
                            api_status = false;
                        }
                }
            }
        });
    }

    @Override
    public void setupData() {
        // Uses the request queue held by the ImageLoaderManager singleton instead of creating a
        // new one.
        requestQueue = ImageLoaderManager.getInstance(this).requestQueue;

        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        txtViewToolBarTitle = toolbar.findViewById(R.id.tv_toolbar_title);
        ivBack = (ImageView) toolbar.findViewById(R.id.ivBack);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);
        recylerHours = (RecyclerView) findViewById(R.id.recyler_login_hours);
        tvStartDateText = (TextView) findViewById(R.id.startDateTV);
        tvStartDate = (TextView) findViewById(R.id.startDateValTV);
        tvEndDateText = (TextView) findViewById(R.id.endDateTV);
        tvEndDate = (TextView) findViewById(R.id.endDateValTV);
        btnFindOrder = (Button) findViewById(R.id.btnFindOrder);
        topView = findViewById(R.id.topView);
        tvTotalHrs = (TextView) findViewById(R.id.total_hours);
        llTotalHrs = (LinearLayout) findViewById(R.id.total_hours_parent);
        tvSummeryTxt = (TextView) findViewById(R.id.summery_txt);

        // The list must exist before the first fetch, because onResult and the search button clear
        // it.
        list = new ArrayList<>();
        layoutManager = new LinearLayoutManager(hostActivity);
        recylerHours.setLayoutManager(layoutManager);
        recylerHours.setItemAnimator(new DefaultItemAnimator());
        recylerHours.setNestedScrollingEnabled(true);

        FontUtils.setTextViewFont(hostActivity, txtViewToolBarTitle, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, tvStartDateText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, tvStartDate, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, tvEndDateText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, tvEndDate, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setButtonFont(hostActivity, btnFindOrder, "fonts/OpenSans-Bold.ttf");

        calStart = Calendar.getInstance();
        year_x = calStart.get(Calendar.YEAR);
        month_x = calStart.get(Calendar.MONTH);
        day_x = calStart.get(Calendar.DAY_OF_MONTH);
        // Day and month are padded to two digits. For example, day 5 of month index 2 becomes
        // "05-03-" followed by the year.
        tvStartDate.setText(AstroUtils.padTwoDigits(day_x) + "-" + AstroUtils.padTwoDigits((month_x + 1)) + "-" + year_x);
        calEnd = Calendar.getInstance();
        year_y = calEnd.get(Calendar.YEAR);
        month_y = calEnd.get(Calendar.MONTH);
        day_y = calEnd.get(Calendar.DAY_OF_MONTH);
        tvEndDate.setText(AstroUtils.padTwoDigits(day_y) + "-" + AstroUtils.padTwoDigits((month_y + 1)) + "-" + year_y);

        // The progress indicator shown here is dismissed in onResult or onError.
        showProgress();
        fetchLoginHours();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ivBack:
                finish();
                break;
            case R.id.startDateValTV:
                // The picker opens on the current start values and cannot go past the present
                // moment. The chosen date is handled by the listener object, not here.
                DatePickerDialog dialogFrom = new DatePickerDialog(hostActivity, new LoginHoursFromDateListener(ShowLoginHoursActivity.this), year_x, month_x, day_x);
                dialogFrom.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialogFrom.show();
                break;
            case R.id.endDateValTV:
                DatePickerDialog dialog = new DatePickerDialog(hostActivity, new LoginHoursToDateListener(ShowLoginHoursActivity.this), year_y, month_y, day_y);
                dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                dialog.show();
                break;
            case R.id.btnFindOrder:
                // Empties the list and hides the total section and summary before the new request
                // is sent.
                list.clear();
                showProgress();
                tvTotalHrs.setText("");
                llTotalHrs.setVisibility(View.GONE);
                tvSummeryTxt.setVisibility(View.GONE);
                fetchLoginHours();
                break;
        }
    }

    /**
     * Builds a GET request for the range in the two date labels and queues it. With no network it
     * only shows a snackbar. Any exception while reading the labels, splitting the id or queueing
     * is caught and dropped, so no request is sent and nothing is reported.
     */
    public final void fetchLoginHours() {
        try {
            if (AstroUtils.isNetworkAvailable(hostActivity)) {
                HashMap<String, String> params = new HashMap<String, String>();

                // The astro id is split on underscores and its second part is sent as astroid, so
                // "x_42" sends 42. An id with no underscore throws here, and the catch below drops
                // the request.
                String mSplitChunks[] = AstroUtils.getAstroId(this).split("_");
                String userid = mSplitChunks[1];
                String date1 = tvStartDate.getText().toString();
                SimpleDateFormat sourceFormat = new SimpleDateFormat("dd-mm-yyyy");
                java.util.Date dateFrom = sourceFormat.parse(date1);
                SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-mm-dd");
                date1 = destFormat.format(dateFrom);

                String date2 = tvEndDate.getText().toString();
                sourceFormat = new SimpleDateFormat("dd-mm-yyyy");
                java.util.Date dateTo = sourceFormat.parse(date2);
                destFormat = new SimpleDateFormat("yyyy-mm-dd");
                date2 = destFormat.format(dateTo);
                String mUrl = "https://api.service.example/sdk/astro-active-hours" +
                        "?key=" + AstroUtils.getApiKey(hostActivity) +
                        "&astroid=" + userid +
                        "&startdate=" + date1 +
                        "&enddate=" + date2;

                // The result comes back to this activity's onResult or onError with request code
                // 1011.
                RequestCallback requestCallback = new RequestCallback(Request.Method.GET, mUrl, ShowLoginHoursActivity.this, false, params, 1011);
                Request request = requestCallback.request;
                // Caching is on, so Volley may answer a repeat of the same URL from its cache.
                request.setShouldCache(true);
                requestQueue.add(request);
            } else {
                showSnackbar(toolbar, getResources().getString(R.string.no_internet));
            }
        } catch (Exception ex) {
        }
    }


    /**
     * Pads a value to at least two digits: 0 gives "00", 7 gives "07" and 12 gives "12". Values of
     * 100 or more come back whole, so 125 stays "125".
     */
    public final String time(int i) {
        if (i == 0)
            return "00";
        else if ((i / 10) == 0)
            return "0" + i;
        else
            return i + "";
    }

    /**
     * Splits a number of seconds into hours, minutes and seconds. For example, 9000 gives 2 hours,
     * 9000 % 3600 / 60 = 30 minutes and 0 seconds, which is "02:30:00".
     */
    public final String getTimeFormat(int totalSeconds) {
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        return time(hours) + ":" + time(minutes) + ":" + time(seconds);
    }

    /**
     * Each refresh builds a new adapter over the same list instead of notifying the old adapter.
     */
    public final void refreshAdapter() {
        mAdapter = new LoginHoursAdapter(hostActivity, list);
        recylerHours.setAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_hours);

    }

    @Override
    public void onError(VolleyError error) {
        // Only the progress indicator is dismissed; the list and the total keep whatever they
        // showed before.
        dismissProgress();
    }

    @Override
    public void onResult(String response, int requestCode) {
        dismissProgress();
        try {
            JSONObject jsonobject;
            jsonobject = new JSONObject(response);
            // A missing astrohours key throws JSONException. That exception is only logged, and
            // the list is not cleared or redrawn.
            JSONArray jsonarray = jsonobject.getJSONArray("astrohours");
            list.clear();

            for (int i = 0; i < jsonarray.length(); i++) {
                JSONObject objitem = jsonarray.getJSONObject(i);
                AstroHours objhrs = new AstroHours();
                String date = objitem.getString("date");
                // Each server date is read as dd-MM-yyyy and stored as MM-dd-yyyy, the format
                // DateComparator parses. For example, "25-12-" plus the year becomes "12-25-" plus
                // the year.
                SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
                java.util.Date date1 = formatter1.parse(date);
                SimpleDateFormat newFormat = new SimpleDateFormat("MM-dd-yyyy");
                objhrs.setDate(newFormat.format(date1));
                objhrs.setHours(objitem.getString("hours"));
                list.add(objhrs);
            }
            // totalhrs is used as given when the response has it. Otherwise the daily hours values
            // of the rows are added up as doubles.
            String activehours = "0";
            try {
                activehours = jsonobject.getString("totalhrs");
            } catch (Exception e) {
                // no total from the server: add up the daily hours
                double tempTotalHrs = 0.0;
                for (int i = 0; i < list.size(); i++)
                    tempTotalHrs += Double.parseDouble(list.get(i).getHours());
                activehours = tempTotalHrs + "";
            }

            if (list.size() > 0) {
                // The total is in hours and is turned into whole seconds by rounding. For example,
                // 2.5 hours gives 9000 s, shown as "02:30:00". The total section appears only when
                // at least one row arrived.
                int mcurrnetSecondtime = Math.round(Float.parseFloat(activehours) * 60 * 60);
                String time_counter = getTimeFormat(mcurrnetSecondtime);
                tvTotalHrs.setText(time_counter);
                llTotalHrs.setVisibility(View.VISIBLE);
                tvSummeryTxt.setVisibility(View.VISIBLE);
            } else {
                llTotalHrs.setVisibility(View.GONE);
                tvSummeryTxt.setVisibility(View.GONE);
            }
            // The comparator sorts descending, then the reverse makes it ascending. The comparison
            // is on the dates parsed from the MM-dd-yyyy strings.
            Collections.sort(list, new DateComparator());
            Collections.reverse(list);
            refreshAdapter();
            // The scroll listener is re-armed only after a response is parsed without exceptions.
            api_status = true;
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }


    /**
     * Orders rows by their date, descending.
     */
    public class DateComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            AstroHours s1 = (AstroHours) o1;
            AstroHours s2 = (AstroHours) o2;
            SimpleDateFormat format = new SimpleDateFormat("MM-dd-yyyy");
            try {
                // Comparing s2 to s1 gives descending order. If either date fails to parse, the
                // raw MM-dd-yyyy strings are compared instead, which orders by month before year.
                return format.parse(s2.getDate()).compareTo(format.parse(s1.getDate()));
            } catch (ParseException e) {
                return s2.getDate().compareTo(s1.getDate());
            }
        }
    }
}
