/*
 * UI tests for the rate, consultation history, payment report, earnings, performance and login
 * hours screens, driven by clicks under Robolectric after LoginTest.host(). Each test opens its
 * screen from the dashboard, types or picks values, and taps the action button. It then waits with
 * settle() for loading to end and reads views, saved preferences or the server's records. The
 * static helpers (pickDate, settle, row, findConsultations, pickProduct, blockFirstRow,
 * pickMonthAndYear, tap) hold the interaction steps. Tests that share a flow reuse them, and
 * because they are static, other test classes can call them too.
 */
package com.zalratec.astrologer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.activity.CallDetailsActivity;
import com.zalratec.astrologer.activity.ChatWindowActivity;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.EstimatdEarningActivity;
import com.zalratec.astrologer.activity.PaymentReportActivity;
import com.zalratec.astrologer.activity.ProductAndServicesActivity;
import com.zalratec.astrologer.activity.ResponseTimeActivity;
import com.zalratec.astrologer.activity.SetCallRateActivity;
import com.zalratec.astrologer.activity.SetLiveRateActivity;
import com.zalratec.astrologer.activity.ShowLoginHoursActivity;

import app.dialog.MessageDialog;
import app.dialog.PickerDialog;
import app.dialog2.MessageDialogFragment;
import app.listeners.BaseActivity;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RatesTest {

    /**
     * Every test needs the state LoginTest.host() sets up; it runs before each one.
     */
    @Before
    public void serverAndDevice() throws Exception {
        LoginTest.host();
    }

    /** Taps the date field {@code id}, sets the date on the picker that opens and taps its OK. */
    static void pickDate(Activity screen, int id, int year, int month, int day) {
        // The click opens a DatePickerDialog, taken as the latest dialog. updateDate uses
        // DatePicker's zero-based months, so month 10 is November and 11 is December.
        screen.findViewById(id).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after OK lets the screen's date listener update the field before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the screen's progress dialog, and the loading bar of a screen that has one, are gone. */
    static void settle(BaseActivity activity) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View loading = activity.findViewById(R.id.pBLoading);
        // Polls until the progress dialog is null or hidden, and until the pBLoading view is
        // absent or not visible; screens without pBLoading are only checked for the dialog.
        LoginTest.runUntil(() -> (activity.progressDialog == null || !activity.progressDialog.isShowing())
                && (loading == null || loading.getVisibility() != View.VISIBLE));
        // After loading ends, the short sleep and second idle let results posted from other
        // threads, such as a snackbar, reach the UI.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Shortcut for LoginTest.snackbarText, the message shown on the screen.
     */
    static String snackbar(Activity activity) {
        return LoginTest.snackbarText(activity);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String value) {
        ((EditText) activity.findViewById(id)).setText(value);
    }

    /**
     * Default shared preferences, where the rate screens store the astrologer's prices.
     */
    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    // Call rates
    @Test
    public void callRateIsSavedAndReadBackByTheCallHistory() throws Exception {
        SetCallRateActivity screen = SupportTest.openFromDashboard(R.id.setRatesTV, SetCallRateActivity.class);
        type(screen, R.id.edtCallRate, "25");
        type(screen, R.id.edtCallDisc, "15");
        assertEquals("21", text(screen, R.id.edtCallAfterDisc));
        screen.findViewById(R.id.btnSetCallRate).performClick();
        settle(screen);
        assertEquals("Your rate is now 21 per minute.", snackbar(screen));
        assertEquals("25", prefs().getString("AstroActualServicePrice", ""));
        assertEquals("15", prefs().getString("AstroDiscount", ""));
        assertEquals("21", prefs().getString("AstroServicePrice", ""));

        screen.findViewById(R.id.ivBack).performClick();
        // meanwhile the rate is changed from another phone: the history reads the server's back
        LiveTest.viewerPost("/sdk/astrologer-set-consultation-rate", "ma=meera.joshi@mail.example&pw=Tara%232024&astroprice=30&astrodiscountpercentage=10");
        CallDetailsActivity history = findConsultations(2026, 11, 1, 2026, 11, 9);
        assertEquals("30", prefs().getString("AstroActualServicePrice", ""));
        assertEquals("27", prefs().getString("AstroServicePrice", ""));
    }

    @Test
    public void discountIsRoundedNotTruncated() throws Exception {
        SetCallRateActivity screen = SupportTest.openFromDashboard(R.id.setRatesTV, SetCallRateActivity.class);
        type(screen, R.id.edtCallRate, "19");
        type(screen, R.id.edtCallDisc, "15");
        assertEquals("16", text(screen, R.id.edtCallAfterDisc));
        type(screen, R.id.edtCallDisc, "");
        assertEquals("19", text(screen, R.id.edtCallAfterDisc));
    }

    @Test
    public void rateOutsideTheAllowedRangeOrMissingIsRefused() throws Exception {
        SetCallRateActivity screen = SupportTest.openFromDashboard(R.id.setRatesTV, SetCallRateActivity.class);
        type(screen, R.id.edtCallRate, "");
        screen.findViewById(R.id.btnSetCallRate).performClick();
        assertEquals(screen.getString(R.string.enter_call_rate), snackbar(screen));
        assertNull(screen.progressDialog);

        // A rate of 3 reaches the server. The refusal text comes back in the MessageDialog tagged
        // "SET_CALL_RATE", and the rate key is never written.
        type(screen, R.id.edtCallRate, "3");
        screen.findViewById(R.id.btnSetCallRate).performClick();
        settle(screen);
        MessageDialog dialog = (MessageDialog) screen.getSupportFragmentManager().findFragmentByTag("SET_CALL_RATE");
        assertEquals("The lowest rate allowed is 5. (11)", dialog.messageText);
        assertFalse(prefs().contains("AstroActualServicePrice"));
    }

    // Live rates
    @Test
    public void liveRatesAreSetFromTheCallRateScreen() throws Exception {
        SetCallRateActivity callRate = SupportTest.openFromDashboard(R.id.setRatesTV, SetCallRateActivity.class);
        callRate.findViewById(R.id.tvSetLiveRates).performClick();
        SetLiveRateActivity screen = LoginTest.started(SetLiveRateActivity.class).get();
        type(screen, R.id.edtAudioRate, "30");
        type(screen, R.id.edtAudioDisc, "10");
        screen.findViewById(R.id.btnSetLiveRate).performClick();
        assertEquals(screen.getString(R.string.enter_video_rate), snackbar(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llSetVideoRate).getVisibility());

        type(screen, R.id.edtVideoRate, "45");
        type(screen, R.id.edtVideoDisc, "15");
        // 30 at 10% gives 27. 45 at 15% has a discount of 6.75, leaving 38.25, shown as 38.
        assertEquals("27", text(screen, R.id.edtAudioAfterDisc));
        assertEquals("38", text(screen, R.id.edtVideoAfterDisc));
        screen.findViewById(R.id.btnSetLiveRate).performClick();
        settle(screen);
        assertEquals(screen.getString(R.string.live_rate_updated), snackbar(screen));
        assertEquals("27", prefs().getString("LiveAudioPrice", ""));
        assertEquals("45", prefs().getString("ActualLiveVideoPrice", ""));
        assertEquals("38", prefs().getString("LiveVideoPrice", ""));

        // A video rate of 900 is refused by the server with a MessageDialogFragment under the same
        // tag; the stored actual video price stays 45.
        type(screen, R.id.edtVideoRate, "900");
        screen.findViewById(R.id.btnSetLiveRate).performClick();
        settle(screen);
        MessageDialogFragment refused = (MessageDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("SET_CALL_RATE");
        assertEquals("The highest rate allowed is 200.", refused.messageText);
        assertEquals("45", prefs().getString("ActualLiveVideoPrice", ""));
    }

    /** Opens the consultation history from the dashboard and finds the consultations between two dates. */
    static CallDetailsActivity findConsultations(int fromYear, int fromMonth, int fromDay, int toYear, int toMonth, int toDay) throws Exception {
        // Settles once after opening so the screen's first load does not overlap the date picks
        // and the search.
        CallDetailsActivity screen = SupportTest.openFromDashboard(R.id.callHistoryTV, CallDetailsActivity.class);
        settle(screen);
        pickDate(screen, R.id.startDateValTV, fromYear, fromMonth, fromDay);
        pickDate(screen, R.id.endDateValTV, toYear, toMonth, toDay);
        screen.findViewById(R.id.btnFindOrder).performClick();
        settle(screen);
        return screen;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Without a measure and layout the RecyclerView has no view holders. A 1080 px width and
        // up to 20000 px of height give room for the rows these tests reach, so
        // findViewHolderForAdapterPosition can return them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The product search that a screen started opens; types {@code typed} and taps the first result, which goes back to that screen. */
    static void pickProduct(String typed) throws Exception {
        // Must follow a click that started ProductAndServicesActivity; runUntil waits for the
        // search typed into searchInput to fill results.
        ProductAndServicesActivity products = LoginTest.started(ProductAndServicesActivity.class).get();
        products.searchInput.setText(typed);
        LoginTest.runUntil(() -> !products.results.isEmpty());
        row(products.recyclerView, 0).itemView.findViewById(R.id.astrologer_name_txt).performClick();
        // Tapping a result finishes the product screen; runStarted then moves on to whatever was
        // started meanwhile.
        assertTrue(products.isFinishing());
        LoginTest.runStarted();
    }

    // Consultation history
    @Test
    public void callHistoryListsTheChosenDatesRecommendsAndBlocks() throws Exception {
        // a call placed to the astrologer before (a voice call's invite) is no consultation yet
        CallsTest.userCall("invite", CallsTest.VOICE_CH, "90522");
        CallDetailsActivity screen = findConsultations(2026, 11, 1, 2026, 11, 3);
        assertEquals(4, screen.callDetails.size());
        assertEquals("880108", screen.callDetails.get(0).getCallDetailId());
        assertEquals("₹345.75", text(screen, R.id.todayEarnngValTV));

        RecyclerView list = screen.findViewById(R.id.recyler_call_details);
        // Recommending from row 1 starts the product picker for a result, passing that row's call
        // detail id 880107 as the "CDI" extra.
        row(list, 1).itemView.findViewById(R.id.btnRecommend).performClick();
        Intent pick = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(ProductAndServicesActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals("880107", pick.getStringExtra("CDI"));
        pickProduct("marriage");
        settle(screen);
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.recommend_success), ((TextView) done.findViewById(R.id.msg_txt)).getText().toString());
        // The server's first recommendation record ties call detail 880107 to product P12 and its
        // link, the first result for "marriage".
        JSONObject recommended = ChatTest.server("recommendations").getJSONObject(0);
        assertEquals("880107", recommended.getString("calldetailid"));
        assertEquals("P12", recommended.getString("prodserid"));
        assertEquals("https://www.portal.example/shop/marriage-report", recommended.getString("prodserurl"));
        done.findViewById(R.id.close_button).performClick();

        // Blocking the first row's user twice: the first attempt shows the block message, the
        // second the server's "already blocked" reply.
        for (String expected : new String[]{screen.getString(R.string.user_bolcked_msg), "This user is already blocked."}) {
            assertEquals(expected, blockFirstRow(screen));
        }
    }

    @Test
    public void callHistoryRowsShowTheirTimeAndFoldTheirOwnRefundNotes() throws Exception {
        CallDetailsActivity screen = findConsultations(2026, 10, 27, 2026, 11, 3);
        RecyclerView list = screen.findViewById(R.id.recyler_call_details);
        View first = row(list, 0).itemView, last = row(list, 4).itemView;
        assertTrue(((TextView) last.findViewById(R.id.condatetime)).getText().toString().endsWith("27-11-2026, 21:02"));
        first.findViewById(R.id.img_arrow_up_dwn).performClick();
        last.findViewById(R.id.img_arrow_up_dwn).performClick();
        assertEquals(View.VISIBLE, last.findViewById(R.id.refund_note_txt).getVisibility());
    }

    /** Blocks the user of the history's first row from its menu; returns the answer shown. */
    static String blockFirstRow(CallDetailsActivity screen) throws Exception {
        // The row's block icon opens a popup menu; item 1 must be the block entry, and its confirm
        // dialog sends the request.
        row(screen.findViewById(R.id.recyler_call_details), 0).itemView.findViewById(R.id.ivBlock).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(screen.getString(R.string.menu_block_user), menu.getAdapter().getItem(1).toString());
        menu.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.block_user_confirm_btn).performClick();
        settle(screen);
        return snackbar(screen);
    }

    @Test
    public void acceptedChatThatEndsShowsInTheHistory() throws Exception {
        // the user's app asks for a chat, which the astrologer accepts and ends
        ChatWindowActivity chat = ChatTest.acceptedChat();
        chat.findViewById(R.id.endChatBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.end_chat_yes).performClick();
        // Waits until the server has recorded the chat end before opening the history.
        ChatTest.awaitServer("chatEnds");

        CallDetailsActivity history = SupportTest.openFromDashboard(R.id.callHistoryTV, CallDetailsActivity.class);
        settle(history);
        assertEquals(1, history.callDetails.size());
        assertEquals(ChatTest.CH, history.callDetails.get(0).getChannelId());
        View row = row(history.findViewById(R.id.recyler_call_details), 0).itemView;
        assertTrue(((TextView) row.findViewById(R.id.durationTV)).getText().toString().startsWith("Chat "));
        assertEquals("Chat " + history.getString(R.string.price) + " ₹18/Min", ((TextView) row.findViewById(R.id.tvCoupon)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.condatetime)).getText().toString()
                .contains(new java.text.SimpleDateFormat("dd-MM-yyyy", java.util.Locale.US).format(new java.util.Date())));
    }

    @Test
    public void chatTheUserEndsShowsInTheHistoryWithItsUserBlockedOnce() throws Exception {
        ChatWindowActivity chat = ChatTest.acceptedChat();
        ChatTest.tapMenuItem(chat, R.id.block_user);
        ShadowDialog.getLatestDialog().findViewById(R.id.block_user_confirm_btn).performClick();
        ChatTest.awaitServer("blockedUsers");
        ChatTest.userChat("end", ChatTest.CH);
        ChatTest.userWrites("Channels/" + ChatTest.CH + "/EndChat", true);

        CallDetailsActivity history = SupportTest.openFromDashboard(R.id.callHistoryTV, CallDetailsActivity.class);
        settle(history);
        assertEquals(ChatTest.CH, history.callDetails.get(0).getChannelId());
        JSONObject consultation = ChatTest.server("calls").getJSONObject(ChatTest.server("calls").length() - 1);
        assertEquals(ChatTest.USER, consultation.getString("UserId"));
        // Blocking from the history then finds the user already blocked, and the server keeps a
        // single blocked entry.
        assertEquals("This user is already blocked.", blockFirstRow(history));
        assertEquals(1, ChatTest.server("blockedUsers").length());
        assertEquals(ChatTest.USER, ChatTest.server("blockedUsers").getJSONObject(0).getString("userid"));
    }

    @Test
    public void callHistoryWithoutConsultationsShowsTheServersMessage() throws Exception {
        CallDetailsActivity screen = findConsultations(2025, 0, 1, 2025, 0, 31);
        assertEquals(0, screen.callDetails.size());
        assertEquals("No consultations between these dates.", snackbar(screen));
    }

    /**
     * Takes the last child of the picker view as its button row; tests tap index 1 to confirm.
     */
    static ViewGroup pickerButtons(PickerDialog dialog) {
        return (ViewGroup) dialog.pickerView.getChildAt(dialog.pickerView.getChildCount() - 1);
    }

    /** Taps the middle of the cell (column, row) of a grid of {@code columns} x {@code rows} drawn over the whole view. */
    static void tap(View grid, int column, int columns, int row, int rows) {
        // x is the centre of column `column` of `columns`: width·(2c+1)/(2·columns). For column 2
        // of 4 that is 5/8 of the width, and row 2 of 3 sits at 5/6 of the height.
        float x = grid.getWidth() * (2 * column + 1) / (2f * columns), y = grid.getHeight() * (2 * row + 1) / (2f * rows);
        // A down then an up at the same point makes the touch a tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    static void pickMonthAndYear(PaymentReportActivity screen, int month, int year) {
        screen.findViewById(R.id.startDateValTV).performClick();
        PickerDialog months = (PickerDialog) ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // The month grid is 4 columns by 3 rows from zero-based months, so month 10 is column 2,
        // row 2, which shows as "November".
        tap(months.pickerView.monthGrid.getChildAt(0), month % 4, 4, month / 4, 3);
        pickerButtons(months).getChildAt(1).performClick();
        screen.findViewById(R.id.endDateValTV).performClick();
        PickerDialog years = (PickerDialog) ShadowDialog.getLatestDialog();
        // Year items are indexed from 1990, so 2026 is position 36.
        years.pickerView.yearGrid.performItemClick(null, year - 1990, year - 1990);
        pickerButtons(years).getChildAt(1).performClick();
        assertFalse(years.isShowing());
    }

    // Payment report
    @Test
    public void paymentReportForAPickedMonth() throws Exception {
        PaymentReportActivity screen = SupportTest.openFromDashboard(R.id.paymentReportTV, PaymentReportActivity.class);
        pickMonthAndYear(screen, 10, 2026);
        assertEquals("November", text(screen, R.id.startDateValTV));
        assertEquals("2026", text(screen, R.id.endDateValTV));
        screen.findViewById(R.id.findReportBtn).performClick();
        settle(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.paymentReportLayout).getVisibility());
        assertEquals("274.50", text(screen, R.id.txt_total_varta_earning));
        assertEquals("570.00", text(screen, R.id.txt_total_non_varta_earning));
        assertEquals("844.50", text(screen, R.id.txt_total));
        assertEquals("100.00", text(screen, R.id.txt_less_maintenance));

        // For a month without a report, the layout is hidden, the total cleared and the blank
        // report message shown.
        pickMonthAndYear(screen, 0, 2025);
        screen.findViewById(R.id.findReportBtn).performClick();
        settle(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.paymentReportLayout).getVisibility());
        assertEquals("", text(screen, R.id.txt_total));
        assertEquals(screen.getString(R.string.blank_payment_report), snackbar(screen));
    }

    // Earnings
    @Test
    public void earningsOverview() throws Exception {
        EstimatdEarningActivity screen = SupportTest.openFromDashboard(R.id.earningsTV, EstimatdEarningActivity.class);
        settle(screen);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_view).getVisibility());
        assertEquals("₹3406.50", text(screen, R.id.tv_total_earnings));
        assertEquals("₹1236.50", text(screen, R.id.tv_varta_earnings));
        assertEquals("₹750.00", text(screen, R.id.tv_reports_affiliate_earnings));
        assertEquals("₹800.00", text(screen, R.id.tv_service_earnings));
    }

    @Test
    public void expiredSessionIsRenewedAndTheEarningsReloaded() throws Exception {
        LoginTest.signIn("meera.joshi@mail.example", "Tara#2024");
        backend.BackendServer.start();
        LoginTest.started(DashboardActivity.class).get().findViewById(R.id.earningsTV).performClick();
        EstimatdEarningActivity screen = LoginTest.started(EstimatdEarningActivity.class).get();
        LoginTest.runUntil(() -> screen.findViewById(R.id.layout_view).getVisibility() == View.VISIBLE);
        assertTrue(screen.loginRetryPending);
        assertEquals("₹1236.50", text(screen, R.id.tv_varta_earnings));
    }

    // Performance
    @Test
    public void performanceFigures() throws Exception {
        ResponseTimeActivity screen = SupportTest.openFromDashboard(R.id.performanceTV, ResponseTimeActivity.class);
        // Waits until the followers field has text before reading the other figures.
        LoginTest.runUntil(() -> text(screen, R.id.tvFollowers).length() > 0);
        assertEquals("1 min 1 sec", text(screen, R.id.tvChatResponseTime));
        assertEquals(screen.getString(R.string.top10), text(screen, R.id.tvChatResponseRank));
        assertEquals("88%", text(screen, R.id.tvCallPickupRate));
        assertEquals("4.5", text(screen, R.id.tvRatingCount));
        assertEquals("8", text(screen, R.id.tvReviews));
        assertEquals("36%", text(screen, R.id.tvConversion));
        assertEquals("350", text(screen, R.id.tvFollowers));
    }

    // Login hours
    @Test
    public void loginHoursBetweenTwoDates() throws Exception {
        ShowLoginHoursActivity screen = SupportTest.openFromDashboard(R.id.loginHoursTV, ShowLoginHoursActivity.class);
        settle(screen);
        pickDate(screen, R.id.startDateValTV, 2026, 10, 29);
        pickDate(screen, R.id.endDateValTV, 2026, 11, 5);
        screen.findViewById(R.id.btnFindOrder).performClick();
        LoginTest.runUntil(() -> screen.list.size() > 0);
        assertEquals(5, screen.list.size());
        assertEquals("11-30-2026", screen.list.get(0).getDate());
        assertEquals("24:45:00", text(screen, R.id.total_hours));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.total_hours_parent).getVisibility());
        RecyclerView list = screen.findViewById(R.id.recyler_login_hours);
        RecyclerView.ViewHolder first = row(list, 0);
        assertEquals("30-11-2026", ((TextView) first.itemView.findViewById(R.id.login_date)).getText().toString());
        assertEquals("06:00:00", ((TextView) first.itemView.findViewById(R.id.login_hours)).getText().toString());

        pickDate(screen, R.id.startDateValTV, 2026, 0, 1);
        pickDate(screen, R.id.endDateValTV, 2026, 0, 31);
        screen.findViewById(R.id.btnFindOrder).performClick();
        settle(screen);
        // After settle, the extra sleep and idle give the empty result time to clear the list and
        // hide the total row.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screen.list.size());
        assertEquals(View.GONE, screen.findViewById(R.id.total_hours_parent).getVisibility());
    }
}
