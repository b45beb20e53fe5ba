/*
 * Lists the astrologer's consultation records for a chosen date range, loading further pages as
 * the scroll view reaches its end, and lets the astrologer recommend a product for a record or
 * block a caller. setupViews sets hostActivity; setupData binds the views, builds the adapter over
 * callDetails and fetches today's first page; setupListeners wires clicks and scrolling, so the
 * three need that order. Every network reply arrives in onResult keyed by request code: 1 is a
 * recommendation, 17 is a block, and anything else is a page of call details. handleCallDetails
 * appends each page and stores prices and availability in preferences, while canLoadMore and
 * totalRecordCount gate further paging.
 */
package com.zalratec.astrologer.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.model.CallDetailModel;

import d.c.a.b.h.f.FontUtils;
import app.listeners.BaseActivity;
import app.listeners.CallDetailsFromDateListener;
import app.listeners.CallDetailsSendListener;
import app.listeners.DismissDialogListener;
import app.listeners.CallDetailsToDateListener;
import app.adapters.CallDetailAdapter;
import app.constants.AppConstants;
import app.network.ResponseListener;
import app.util.AstroUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallDetailsActivity extends BaseActivity implements ResponseListener {
    public ImageView backButton;
    public Toolbar toolbar;
    public TextView titleTxt;
    public TextView startDateLabel;
    public TextView startDateValue;
    public TextView todayEarningTxt;
    public TextView endDateLabel;
    public TextView endDateValue;
    public Button findOrderButton;
    /**
     * Both calendars are created in setupData at the current time; the date dialogs open on the
     * int fields below.
     */
    public Calendar startCalendar, endCalendar;

    public RecyclerView callDetailsList;
    public CallDetailAdapter adapter;
    public LinearLayoutManager layoutManager;

    /**
     * Calendar month values are zero-based, so startMonth and endMonth get +1 wherever they are
     * shown or sent.
     */
    public int startYear;
    public int startMonth;
    public int startDay;
    public int endYear;
    public int endMonth;
    public int endDay;

    /**
     * Request-format dates, with the month first and "/" separators, sent by fetchCallDetails. The
     * labels show day-month-year with "-" instead.
     */
    public String startDateStr = "";
    public String endDateStr = "";

    /**
     * The adapter is built over this same list, so any change here needs notifyDataSetChanged. Its
     * size is also the paging offset.
     */
    public ArrayList<CallDetailModel> callDetails;
    /**
     * Set from the server's TotalRecordCount. Paging stops once callDetails reaches it, and Find
     * resets it to 0.
     */
    public int totalRecordCount;
    public NestedScrollView scrollView;
    public ProgressBar progressBar;

    /**
     * True when no page request is in flight. The scroll listener clears it before a fetch; a
     * parsed reply, an error or being offline sets it back.
     */
    public boolean canLoadMore = true;

    public View topView;
    /**
     * Request code that block-user replies carry into onResult.
     */
    public int blockUserRequestCode = 17;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_details);
    }

    @Override
    public void setupViews() {
        // hostActivity must be set here before setupData, which builds the adapter and layout
        // manager from it.
        hostActivity = this;
    }

    @Override
    public void setupListeners() {
        // These views are bound in setupData, which has to run first or these calls hit null.
        backButton.setOnClickListener(this);
        startDateValue.setOnClickListener(this);
        endDateValue.setOnClickListener(this);
        findOrderButton.setOnClickListener(this);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // load the next page once the list is scrolled to its end
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // canLoadMore stays false until a call-details reply is parsed or the request
                    // fails, so repeated scroll events at the bottom send only one request. Paging
                    // stops once the list holds TotalRecordCount items.
                    if (canLoadMore && callDetails.size() < totalRecordCount) {
                        canLoadMore = false;
                        fetchCallDetails();
                    }
                }
            }
        });
    }

    @Override
    public void setupData() {
        toolbar = findViewById(R.id.tool_barAppModule);
        titleTxt = toolbar.findViewById(R.id.tv_toolbar_title);
        todayEarningTxt = toolbar.findViewById(R.id.todayEarnngValTV);
        backButton = toolbar.findViewById(R.id.ivBack);

        scrollView = findViewById(R.id.nestedScrollView);
        callDetailsList = findViewById(R.id.recyler_call_details);
        startDateLabel = findViewById(R.id.startDateTV);
        startDateValue = findViewById(R.id.startDateValTV);
        endDateLabel = findViewById(R.id.endDateTV);
        endDateValue = findViewById(R.id.endDateValTV);
        findOrderButton = findViewById(R.id.btnFindOrder);
        topView = findViewById(R.id.topView);
        progressBar = findViewById(R.id.pBLoading);
        callDetails = new ArrayList<>();

        // The adapter receives callDetails itself, so later addAll or clear on the field changes
        // what the list shows once it is notified.
        adapter = new CallDetailAdapter(hostActivity, callDetails);
        layoutManager = new LinearLayoutManager(hostActivity);
        callDetailsList.setLayoutManager(layoutManager);// set lay out
        // manager
        callDetailsList.setItemAnimator(new DefaultItemAnimator());
        callDetailsList.setAdapter(adapter);
        callDetailsList.setNestedScrollingEnabled(true);


        FontUtils.setTextViewFont(hostActivity, titleTxt, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, startDateLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, startDateValue, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, endDateLabel, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(hostActivity, endDateValue, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setButtonFont(hostActivity, findOrderButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(hostActivity, todayEarningTxt, "fonts/OpenSans-Bold.ttf");


        // Earnings start at zero and are replaced by OverAllTotalAmount from each call-details
        // reply.
        todayEarningTxt.setText(getString(R.string.rupees_symbol) + "0");

        startCalendar = Calendar.getInstance();
        startYear = startCalendar.get(Calendar.YEAR);
        startMonth = startCalendar.get(Calendar.MONTH);
        startDay = startCalendar.get(Calendar.DAY_OF_MONTH);
        // Both dates start at today. With day 5 and month index 2, the label shows day 5 then
        // month 3, and startDateStr puts month 3 first, then day 5, separated by slashes.
        startDateValue.setText(new StringBuilder().append(AstroUtils.padTwoDigits(startDay)).append("-")
                .append(AstroUtils.padTwoDigits(startMonth + 1)).append("-").append(startYear));

        startDateStr = new StringBuilder().append(AstroUtils.padTwoDigits(startMonth + 1)).append("/")
                .append(AstroUtils.padTwoDigits(startDay)).append("/").append(startYear).toString();

        endCalendar = Calendar.getInstance();
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH);
        endDay = endCalendar.get(Calendar.DAY_OF_MONTH);
        endDateValue.setText(new StringBuilder().append(AstroUtils.padTwoDigits(endDay)).append("-")
                .append(AstroUtils.padTwoDigits(endMonth + 1)).append("-").append(endYear));

        endDateStr = new StringBuilder().append(AstroUtils.padTwoDigits(endMonth + 1)).append("/")
                .append(AstroUtils.padTwoDigits(endDay)).append("/").append(startYear).toString();

        // Fetches the first page for today's range; the offset is 0 because callDetails is still
        // empty.
        showProgress();
        fetchCallDetails();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivBack:
                finish();
                break;

            case R.id.startDateValTV:
                DatePickerDialog fromDateDialog = new DatePickerDialog(hostActivity, new CallDetailsFromDateListener(CallDetailsActivity.this), startYear, startMonth,
                        startDay);
                // Dates after the current moment can't be picked; the chosen date goes to
                // CallDetailsFromDateListener.
                fromDateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                fromDateDialog.show();
                break;

            case R.id.endDateValTV:
                DatePickerDialog toDateDialog = new DatePickerDialog(hostActivity, new CallDetailsToDateListener(CallDetailsActivity.this), endYear, endMonth, endDay);
                toDateDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                toDateDialog.show();
                break;

            case R.id.btnFindOrder:
                // A new search starts from offset 0. The count and list are reset first, because
                // fetchCallDetails uses callDetails.size() as the offset and the scroll check
                // compares it against totalRecordCount.
                totalRecordCount = 0;
                callDetails.clear();
                adapter.notifyDataSetChanged();
                showProgress();
                fetchCallDetails();
                break;
        }


    }


    public final void fetchCallDetails() {
        if (AstroUtils.isNetworkAvailable(hostActivity)) {
            progressBar.setVisibility(View.VISIBLE);
            // The offset is the number of records already loaded; with 20 records in the list, the
            // next request asks from 20. Request code 0 lands in onResult's last branch.
            AstroUtils.fetchCallingDetails(CallDetailsActivity.this, startDateStr, endDateStr,
                    callDetails.size(), 0);
        } else {
            // When offline, canLoadMore is restored so a later scroll can retry, and the
            // full-screen progress opened by Find or setupData is closed.
            canLoadMore = true;
            dismissProgress();
            showSnackbar(toolbar, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Empties the shared list, refreshes the adapter and hides topView. It runs for empty replies,
     * Result 6 and parse failures, so a failed later page also drops the pages loaded before it.
     */
    public final void clearCallDetails() {
        callDetails.clear();
        adapter.notifyDataSetChanged();
        topView.setVisibility(View.GONE);
    }

    public final void handleCallDetails(JSONObject jsonObject) {
        try {
            // Result "6" carries a server Message and no records. The list is cleared while
            // totalRecordCount keeps its old value.
            if (jsonObject.has("Result") && jsonObject.getString("Result").equals("6")) {
                clearCallDetails();
                String message = jsonObject.getString("Message");
                showSnackbar(findOrderButton, message);
                return;
            }

            // If any of these keys is missing, a JSONException goes to the catch below, which
            // clears the list and shows no_record.
            totalRecordCount = jsonObject.getInt("TotalRecordCount");
            String totalAmount = jsonObject.getString("OverAllTotalAmount");

            String astroServicePrice = jsonObject.getString("AstroServicePrice");
            String astroActualServicePrice = jsonObject.getString("AstroActualServicePrice");
            String astroDiscount = jsonObject.getString("AstroDiscount");

            String isAvailable = jsonObject.getString("IsAvailable");
            String isAvailableForchat = jsonObject.getString("IsAvailableForChat");

            boolean freeCallLimitCurrentStatus = jsonObject.getBoolean("FreeCallLimitCurrentStatus");

            todayEarningTxt.setText(getString(R.string.rupees_symbol) + totalAmount);
            // IsAvailable and IsAvailableForChat count as true only for the text "True" in any
            // letter case; empty or any other text stores false.
            boolean isAvailableTemp = !TextUtils.isEmpty(isAvailable) && isAvailable.equalsIgnoreCase("True");
            // Prices, discount and availability flags are saved to preferences on each parsed
            // reply, so the values from the latest page win.
            AstroUtils.putPreferenceString(hostActivity, "AstroServicePrice", astroServicePrice);
            AstroUtils.putPreferenceString(hostActivity, "AstroActualServicePrice", astroActualServicePrice);
            AstroUtils.putPreferenceString(hostActivity, "AstroDiscount", astroDiscount);
            AstroUtils.putPreferenceBoolean(hostActivity, "IsAvailable", isAvailableTemp);
            AstroUtils.putPreferenceBoolean(hostActivity, "FreeCallLimitCurrentStatus", freeCallLimitCurrentStatus);

            isAvailableTemp = !TextUtils.isEmpty(isAvailableForchat) && isAvailableForchat.equalsIgnoreCase("True");
            AstroUtils.putPreferenceBoolean(hostActivity, "IsAvailableForChat", isAvailableTemp);

            JSONArray jsonArray = jsonObject.getJSONArray("callDetails");
            Gson parser = new Gson();
            Type listype = new TypeToken<ArrayList<CallDetailModel>>() {
            }.getType();
            // Gson maps each array element to a CallDetailModel through the TypeToken list type.
            List<CallDetailModel> list = parser.fromJson(jsonArray.toString(), listype);
            // A non-empty page is appended after the earlier pages. An empty page clears the whole
            // list and shows no_record.
            if (list != null && !list.isEmpty()) {
                callDetails.addAll(list);
                adapter.notifyDataSetChanged();
                topView.setVisibility(View.VISIBLE);
            } else {
                clearCallDetails();
                showSnackbar(findOrderButton, getString(R.string.no_record));
            }
        } catch (Exception e) {
            e.printStackTrace();
            clearCallDetails();
            showSnackbar(findOrderButton, getString(R.string.no_record));
        }
    }

    /**
     * Shows the message in a dialog that can't be cancelled, so only its close button dismisses
     * it. Any exception while building or showing the dialog is ignored.
     */
    public void showRecommendDialog(String message) {
        try {
            final Dialog dialog = new Dialog(CallDetailsActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.recommend_final_dialog);

            Button close = (Button) dialog.findViewById(R.id.close_button);
            TextView title = (TextView) dialog.findViewById(R.id.msg_txt);
            title.setText(message);
            close.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });

            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception ignored) {
        }
    }

    /**
     * Opens the product list for one consultation; the pick comes back to onActivityResult
     * (request 11) with the call detail id.
     */
    public void suggestService(String callDetailId) {
        if (AstroUtils.isNetworkAvailable(hostActivity)) {
            // Analytics and Firebase events are logged only when online, just before the product
            // list opens.
            AstroUtils.trackAnalyticsEvent(AppConstants.eventParam, AppConstants.recommendProductsEvent, null);
            AstroUtils.logFirebaseEvent(AppConstants.recommendProductsEvent, AppConstants.itemClickEvent);
            startActivityForResult(new Intent(this, ProductAndServicesActivity.class).putExtra("CDI", callDetailId), 11);
        } else {
            showSnackbar(toolbar, getResources().getString(R.string.no_internet));
        }
    }

    /**
     * Asks whether to block the user of a consultation channel; Block sends the block-user request.
     */
    public void showDialog(String channelId) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.live_block_user_layout);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ((TextView) dialog.findViewById(R.id.txt_block_info_text)).setText(getString(R.string.chat_call_block_user));
        dialog.findViewById(R.id.live_block_cancel_btn).setOnClickListener(new DismissDialogListener(this, dialog));
        dialog.findViewById(R.id.block_user_confirm_btn).setOnClickListener(new CallDetailsSendListener(this, dialog, "", "10", "BLOCK_ON_CALL", channelId));
        // Because the dialog can't be cancelled, only the cancel and confirm buttons close it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Posts the chosen product or service for one call detail with request code 1. onResult's
     * first branch handles the reply by hiding progressBar and showing the outcome dialog.
     */
    public final void submitRecommendation(String refId, String id, String name, String url, String prtnrid) {

        if (AstroUtils.isNetworkAvailable(hostActivity)) {
            progressBar.setVisibility(View.VISIBLE);
            String url1 = AppConstants.productServiceRecommendUrl;
            VartaAstrologerApplication application = VartaAstrologerApplication.instance;
            String androidId = AstroUtils.getAndroidId(application);
            HashMap<String, String> params = new HashMap<>();
            params.put("key", AstroUtils.getAppSignature(application));
            params.put("device_id", androidId);
            params.put("packageName", "com.zalratec.astrologer");
            params.put("appversion", "6.6");
            params.put("isapi", "1");
            params.put("calldetailid", refId);
            params.put("prodserid", id);
            params.put("prodsername", name);
            params.put("prodserurl", url);
            params.put("prtnrid", prtnrid);
            params.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
            params.put("profileid", AstroUtils.getProfileId(application));
            params.put("astrologername", AstroUtils.getProfileName(application));
            AstroUtils.sendRequest(CallDetailsActivity.this, url1, params, 1);
        } else {
            showSnackbar(toolbar, getResources().getString(R.string.no_internet));
        }
    }


    @Override
    public void onResult(String result, int statusCode) {
        // statusCode is the request code sent with the request, not an HTTP status: 1 is a
        // recommendation, blockUserRequestCode is a block, and anything else is call details.
        progressBar.setVisibility(View.GONE);
        dismissProgress();
        if (statusCode == 1) {
            try {
                JSONObject jsonobject = new JSONObject(result);
                String status = jsonobject.getString("status");
                String msg;
                if (status.equals("1")) {
                    // No dialog is shown once the activity is finishing.
                    if (isFinishing())
                        return;
                    msg = getResources().getString(R.string.recommend_success);
                } else {
                    if (isFinishing())
                        return;
                    msg = getResources().getString(R.string.something_wrong_error);
                }
                showRecommendDialog(msg);

            } catch (JSONException e) {
                e.printStackTrace();
                showSnackbar(toolbar, getResources().getString(R.string.something_wrong_error));

            }
        } else if (statusCode == blockUserRequestCode) {
            Log.e("SAN ", "Block User CDA Response = = = ?>>" + result);
            try {
                JSONObject jsonObject = new JSONObject(result);
                String status = jsonObject.getString("status");
                String msg = jsonObject.getString("msg");
                // Status "1" shows the local blocked message and "2" shows the server's msg. Any
                // other status shows the generic error with the status appended; status 5, for
                // example, gives the error text followed by " (5)".
                if (status.equals("1")) {
                    msg = getString(R.string.user_bolcked_msg);
                    showSnackbar(toolbar, msg);
                } else if (status.equals("2")) {
                    showSnackbar(toolbar, msg);
                } else if (status.equals("100")) {
                    msg = getResources().getString(R.string.something_wrong_error) + " (100)";
                    showSnackbar(toolbar, msg);
                } else {
                    msg = getResources().getString(R.string.something_wrong_error) + " (" + status + ")";
                    showSnackbar(toolbar, msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                String msg = "Response Exp: " + e;
                showSnackbar(toolbar, msg);
            }
            // Closes the full-screen progress whether or not the reply parsed.
            dismissProgress();
        } else {
            try {
                JSONObject jsonobject = new JSONObject(result);
                handleCallDetails(jsonobject);
                // canLoadMore is set only after the page is handled, which lets the scroll
                // listener ask for the next page.
                canLoadMore = true;

            } catch (JSONException e) {
                e.printStackTrace();
                return;
            }
        }
    }

    @Override
    public void onError(VolleyError error) {
        progressBar.setVisibility(View.GONE);
        // A failed request reopens paging, so a later scroll retries from the same offset.
        canLoadMore = true;

        dismissProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed pick from the product list (request 11) is sent on. Its extras give the
        // product id, name, link, partner and call detail id. Exceptions while reading them, such
        // as from a null data intent, are ignored and nothing is sent.
        if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
            try {
                String url = data.getStringExtra("url");
                String name = data.getStringExtra("name");
                String prtnrid = data.getStringExtra("prtnrid");
                String id = data.getStringExtra("id");
                String calldetailId = data.getStringExtra("calldetailId");
                submitRecommendation(calldetailId, id, name, url, prtnrid);
            } catch (Exception ignored) {
            }
        }
    }
}
