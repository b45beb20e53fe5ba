/*
 * Shows a monthly earnings report for the logged-in astrologer. setupData fills the month view
 * with the current month's full English name and the year view with the current year. Tapping
 * either view opens a month-only or a year-only picker dialog. The find button turns the month
 * name back into a number from 1 to 12 and posts month, year, profile id, key and language to the
 * earnings endpoint. onResult fills six amount views and shows the report card when the status is
 * "1"; otherwise it clears them and hides the card.
 */
package com.zalratec.astrologer.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.android.volley.VolleyError;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.application.VartaAstrologerApplication;
import com.zalratec.astrologer.model.PaymentDetailModel;

import app.constants.AppConstants;
import app.main.core.dialog.MonthPickerDialog.DatePickerBuilder;
import app.listeners.BaseActivity;
import app.listeners.PaymentAmountListener;
import app.listeners.PaymentCountListener;
import app.util.AstroUtils;
import app.network.ResponseListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class PaymentReportActivity extends BaseActivity implements ResponseListener {

    public TextView toolbarTitle, nonVartaEarningView, vartaEarningView, totalView, tdsView, maintenanceView, netPayableView, startDateView, endDateView;
    public ImageView backIcon;
    public Toolbar toolbar;
    public CardView reportCard;
    public PaymentDetailModel paymentDetail;
    public Button findReportButton;
    public Calendar calendar;
    public static final int initialMode = 0;
    /**
     * year and month are replaced in setupData by today's values, and both picker dialogs open at
     * them. month is 0-based, as Calendar.MONTH returns it.
     */
    public int year = 2022;
    public int month = 1;
    /** The month (0-based) and year last picked in the dialogs. */
    public int selectedMonth, selectedYear;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_report);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setupViews() {
    }

    @Override
    public void setupListeners() {

    }

    /**
     * Must run before any click: it binds the views and the back icon and creates calendar, which
     * onClick reads for the year range.
     */
    @Override
    public void setupData() {
        toolbar = (Toolbar) findViewById(R.id.tool_barAppModule);
        toolbarTitle = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
        backIcon = toolbar.findViewById(R.id.ivBack);
        toolbarTitle.setText(R.string.payment_report);
        backIcon.setOnClickListener(this);
        reportCard = (CardView) findViewById(R.id.paymentReportLayout);
        nonVartaEarningView = (TextView) findViewById(R.id.txt_total_non_varta_earning);
        vartaEarningView = (TextView) findViewById(R.id.txt_total_varta_earning);
        totalView = (TextView) findViewById(R.id.txt_total);
        tdsView = (TextView) findViewById(R.id.txt_less_tds);
        maintenanceView = (TextView) findViewById(R.id.txt_less_maintenance);
        netPayableView = (TextView) findViewById(R.id.txt_net_payable);

        findReportButton = findViewById(R.id.findReportBtn);
        startDateView = (TextView) findViewById(R.id.startDateValTV);
        endDateView = (TextView) findViewById(R.id.endDateValTV);
        startDateView.setOnClickListener(this);
        endDateView.setOnClickListener(this);
        findReportButton.setOnClickListener(this);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        // Locale.US with canonical false gives the full English month name, the form the
        // findReportBtn switch matches. For example, Calendar.MONTH 2 shows "March", which is
        // later sent as 3.
        startDateView.setText(formatMonthName(month, Locale.US, false));
        endDateView.setText("" + year);
    }

    /**
     * Builds the month name by applying String.format's %tB (full name), or %tb (abbreviation)
     * when canonical is true, to a Calendar in the given locale; month is 0-based.
     */
    public final String formatMonthName(int month, Locale locale, boolean canonical) {
        String pattern = canonical ? "%tb" : "%tB";
        Calendar calendar = Calendar.getInstance(locale);
        calendar.set(Calendar.MONTH, month);
        // Day 1 is set so the chosen month cannot roll over: on the 31st, month 1 with day 31
        // would resolve into March, while day 1 keeps it in February.
        calendar.set(Calendar.DATE, 1);
        return String.format(locale, pattern, calendar);
    }


    /**
     * A network failure only hides the progress; the report views keep whatever they showed
     * before.
     */
    @Override
    public void onError(VolleyError error) {
        dismissProgress();
    }


    /**
     * Reads "status" and requires "msg" to exist. A missing key or any parse error lands in the
     * catch, which hides the card. The amounts are shown as the server's strings, with no
     * arithmetic done here.
     */
    @Override
    public void onResult(String result, int requestCode) {
        dismissProgress();
        if (result != null && result.length() > 0) {
            try {
                JSONObject response = new JSONObject(result);
                String status = response.getString("Status".toLowerCase());
                response.getString("msg");
                if (status.equals("1")) {
                    paymentDetail = new PaymentDetailModel();
                    paymentDetail.setTotal_non_varta_earning(response.getString("totalnonvartaearning"));
                    paymentDetail.setTotal_varta_earning(response.getString("totalvartaearning"));
                    paymentDetail.setTotal(response.getString("totalearning"));
                    paymentDetail.setLess_tds(response.getString("tds"));
                    paymentDetail.setLess_maintenance(response.getString("maintenancechargefee"));
                    paymentDetail.setNet_payable(response.getString("netpayable"));

                    nonVartaEarningView.setText(paymentDetail.getTotal_non_varta_earning());
                    vartaEarningView.setText(paymentDetail.getTotal_varta_earning());
                    totalView.setText(paymentDetail.getTotal());
                    tdsView.setText(paymentDetail.getLess_tds());
                    maintenanceView.setText(paymentDetail.getLess_maintenance());
                    netPayableView.setText(paymentDetail.getNet_payable());
                    reportCard.setVisibility(View.VISIBLE);
                } else {
                    nonVartaEarningView.setText("");
                    vartaEarningView.setText("");
                    totalView.setText("");
                    tdsView.setText("");
                    maintenanceView.setText("");
                    netPayableView.setText("");
                    reportCard.setVisibility(View.GONE);
                    showSnackbar(toolbar, getString(R.string.blank_payment_report));
                }
            } catch (Exception e) {
                reportCard.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        String startDate, endDate;
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.startDateValTV:
                // Month-only dialog, opened at the stored year and month, with a
                // PaymentAmountListener built around this activity.
                DatePickerBuilder startDateDialog = new DatePickerBuilder(this, new PaymentAmountListener(this), year, month);
                startDateDialog.setMonthOnly();
                startDateDialog.build().show();
                break;
            case R.id.endDateValTV:
                DatePickerBuilder endDateDialog = new DatePickerBuilder(this, new PaymentCountListener(this), year, month);
                endDateDialog.setYearOnly();
                // The years offered run from 1990 to the current year as read when setupData ran.
                endDateDialog.setYearRange(1990, calendar.get(Calendar.YEAR));
                endDateDialog.build().show();
                break;
            case R.id.findReportBtn:
                // Maps the full English month name back to 1 to 12. Text that matches none of the
                // cases leaves monthNumber at 0, and that 0 is sent as it is.
                int monthNumber = 0;
                switch (startDateView.getText().toString()) {
                    case "January":
                        monthNumber = 1;
                        break;
                    case "February":
                        monthNumber = 2;
                        break;
                    case "March":
                        monthNumber = 3;
                        break;
                    case "April":
                        monthNumber = 4;
                        break;
                    case "May":
                        monthNumber = 5;
                        break;
                    case "June":
                        monthNumber = 6;
                        break;
                    case "July":
                        monthNumber = 7;
                        break;
                    case "August":
                        monthNumber = 8;
                        break;
                    case "September":
                        monthNumber = 9;
                        break;
                    case "October":
                        monthNumber = 10;
                        break;
                    case "November":
                        monthNumber = 11;
                        break;
                    case "December":
                        monthNumber = 12;
                        break;
                }
                startDate = "" + monthNumber;
                // The year is sent exactly as shown in endDateView.
                endDate = endDateView.getText().toString();
                if (AstroUtils.isNetworkAvailable(this)) {
                    showProgress();
                    String baseUrl = "https://api.service.example/sdk/astrologers-earning";
                    String astrologerId = AstroUtils.getProfileId(VartaAstrologerApplication.getInstance());
                    String key = AstroUtils.getAppSignature(VartaAstrologerApplication.getInstance());
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("key", key);
                    params.put("astrologerid", astrologerId);
                    params.put("month", startDate);
                    params.put("year", endDate);
                    params.put("lang", AstroUtils.getLanguageCode(AppConstants.defaultIndex));
                    AstroUtils.sendRequest(this, baseUrl, params, 0);
                } else {
                    showSnackbar(toolbar, getResources().getString(R.string.no_internet));
                }
                break;
        }
    }
}
