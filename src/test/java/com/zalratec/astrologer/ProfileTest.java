/*
 * Robolectric tests that drive the profile screens reached from the dashboard: bank and PAN
 * details, expertise categories, leave, articles, chat shortcuts and the notification centre. Each
 * test opens the dashboard through DashboardTest.open(false), clicks a view, and takes the screen
 * that click started from LoginTest.started. The shared helpers then wait for the screen's
 * progress dialog to close, lay out a RecyclerView to read its rows, and read the newest snackbar.
 * Several tests depend on an earlier step in the same test, such as bank details saved by the form
 * and reloaded by the details screen when it resumes.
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
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.activity.AddAccountDetailsActivity;
import com.zalratec.astrologer.activity.AddArticleActivity;
import com.zalratec.astrologer.activity.AddPANDetailsActivity;
import com.zalratec.astrologer.activity.ApplyLeaveActivity;
import com.zalratec.astrologer.activity.BankAccountDetailsActivity;
import com.zalratec.astrologer.activity.CategoriesActivity;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.activity.MyArticleActivity;
import com.zalratec.astrologer.activity.NotificationCenterActivity;
import com.zalratec.astrologer.activity.ShortcutsActivity;
import com.zalratec.astrologer.activity.ShortcutsAddActivity;
import com.zalratec.astrologer.activity.UpdateProfileActivity;

import app.constants.NotificationConstants;
import app.dialog2.BankInfoDialog;
import app.listeners.BaseActivity;
import app.util.AstroUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The helpers idle the main looper after clicks so that work the screens post to it has run before
 * the assertions read the views.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Sixty NUL characters, each replaced by the 14-character sentence, give 840 characters of
     * text, long enough to get past the description length check that refuses the short draft
     * text.
     */
    static final String LONG_TEXT = new String(new char[60]).replace("\0", "Planets move. ");

    /**
     * Each test starts from LoginTest's setup, so the server and device state it prepares is in
     * place before any screen opens.
     */
    @Before
    public void serverAndDevice() throws Exception {
        new LoginTest().serverAndDevice();
    }

    /** Clicks {@code viewId} on {@code from} and starts the screen it opened. */
    static <T extends Activity> ActivityController<T> open(Activity from, int viewId, Class<T> screen) throws Exception {
        // The view is looked up on the starting screen; an id missing from its layout gives null,
        // and the click in the other overload then throws NullPointerException.
        return open(from, from.findViewById(viewId), screen);
    }

    /** Clicks {@code view} (on {@code from} or one of its rows); returns the screen it opened. */
    static <T extends Activity> ActivityController<T> open(Activity from, View view, Class<T> screen) throws Exception {
        // The click has to come first, because the screen is only started by it; the caller calls
        // get() on the returned controller to reach the activity.
        view.performClick();
        return LoginTest.started(screen);
    }

    static void waitFor(BaseActivity activity) throws Exception {
        // A dialog that was never created counts as finished just like a hidden one, so screens
        // that show no progress dialog satisfy the condition at once.
        LoginTest.runUntil(() -> activity.progressDialog == null || !activity.progressDialog.isShowing());
    }

    /** The text of the newest snackbar on the screen, or null. */
    static String snackbar(Activity activity) {
        // Returns null when no snackbar is showing, which lets tests compare against an expected
        // message directly.
        return LoginTest.snackbarText(activity);
    }

    /** Lays the list out on a tall screen and returns its rows. */
    static List<View> rows(RecyclerView list) {
        // 4000 pixels is tall enough for every row these lists hold in the tests, so all of them
        // are laid out as children.
        return rows(list, 4000);
    }

    /**
     * Only rows that fit into the measured height become children, so a small height such as 300
     * returns just the first few rows and leaves the rest to be recycled on scrolling.
     */
    static List<View> rows(RecyclerView list, int height) {
        // The width is fixed at 480 pixels and the height may be at most the given value, so the
        // list measures no taller than its content or the limit, whichever is smaller.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 480, list.getMeasuredHeight());
        List<View> rows = new ArrayList<>();
        // Children are read in layout order, so index 0 is the top row on screen.
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View row, int id) {
        // The view found by id must be a TextView, otherwise the cast throws ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    // Bank and PAN details

    static void fillBankForm(AddAccountDetailsActivity form, String... values) {
        // The values are taken in this order: full name, bank name, IFSC, account number,
        // re-entered account number, PAN name, PAN number, address; passing fewer than eight
        // throws ArrayIndexOutOfBoundsException.
        form.fullNameInput.setText(values[0]);
        form.bankNameInput.setText(values[1]);
        form.ifscInput.setText(values[2]);
        form.accountNumberInput.setText(values[3]);
        form.reenterAccountInput.setText(values[4]);
        form.panNameInput.setText(values[5]);
        form.panNumberInput.setText(values[6]);
        form.addressInput.setText(values[7]);
        // Submit runs the form's checks; the idle lets a snackbar or the confirmation dialog
        // appear before the caller asserts.
        form.submitButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static BankInfoDialog confirmBankDialog(AddAccountDetailsActivity form) throws Exception {
        // The confirmation dialog is found by its fragment tag; the heading is checked to be the
        // confirmation text before confirm is clicked.
        BankInfoDialog dialog = (BankInfoDialog) form.getSupportFragmentManager().findFragmentByTag("ACT_ACCOUNT_UPDATE");
        assertEquals(form.getString(R.string.confirm_account_update), dialog.headingView.getText().toString());
        dialog.confirmButton.performClick();
        // Unlike waitFor, a null progress dialog does not count here, so the wait lasts until the
        // request has been started and its dialog has closed again.
        LoginTest.runUntil(() -> dialog.progressDialog != null && !dialog.progressDialog.isShowing());
        return dialog;
    }

    /** Closes the dialog and goes back from the form: one Back closes it. */
    static void leave(BankInfoDialog dialog, AddAccountDetailsActivity form) {
        // The dialog is cancelled first and the looper idled, so that only the form's back button
        // is needed to return to the details screen.
        dialog.cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        form.backButton.performClick();
    }

    @Test
    public void bankDetailsSavedThroughTheFormAreShownWhenTheScreenReturns() throws Exception {
        // Before anything is saved the details block is hidden and the screen reports that no bank
        // details exist.
        BankAccountDetailsActivity bank = open(DashboardTest.open(false), R.id.bankDetailsTV, BankAccountDetailsActivity.class).get();
        waitFor(bank);
        assertEquals(View.GONE, bank.addDetailLayout.getVisibility());
        assertEquals("No bank details added yet", snackbar(bank));

        AddAccountDetailsActivity form = open(bank, R.id.add_account, AddAccountDetailsActivity.class).get();
        assertEquals(form.getString(R.string.add_account_details), form.toolbarTitle.getText().toString());
        // The IFSC is typed in lower case; the next assertion shows the form upper-cases it.
        fillBankForm(form, "Meera Joshi", "State Bank", "sbin0001234", "123456789012", "123456789012", "Meera Joshi", "ABCPJ1234K", "12 Lake Road, Pune");
        assertEquals("SBIN0001234", form.ifscInput.getText().toString());
        BankInfoDialog dialog = confirmBankDialog(form);
        // After a successful save the same dialog switches its heading to the success text and
        // hides the confirm button.
        assertEquals(form.getString(R.string.bank_success), dialog.headingView.getText().toString());
        assertEquals(View.GONE, dialog.confirmButton.getVisibility());

        // back to the details, which load again
        leave(dialog, form);
        // Returning to the details screen loads the details again, so the saved values and the
        // edit label appear without reopening it.
        waitFor(bank);
        assertEquals(View.VISIBLE, bank.addDetailLayout.getVisibility());
        assertEquals("State Bank", bank.bankNameTxt.getText().toString());
        assertEquals("123456789012", bank.accountNumberTxt.getText().toString());
        assertEquals("ABCPJ1234K", bank.panNumberTxt.getText().toString());
        assertEquals(bank.getString(R.string.edit_account_number), bank.addAccountTxt.getText().toString());

        // The form opened again in edit mode is pre-filled, including the re-entered account
        // number and the address.
        AddAccountDetailsActivity edit = open(bank, R.id.add_account, AddAccountDetailsActivity.class).get();
        assertEquals(edit.getString(R.string.edit_account_details), edit.toolbarTitle.getText().toString());
        assertEquals("123456789012", edit.reenterAccountInput.getText().toString());
        assertEquals("12 Lake Road, Pune", edit.addressInput.getText().toString());
    }

    @Test
    public void bankDetailsOpenedOfflineOpenAnEmptyForm() throws Exception {
        DashboardActivity dashboard = DashboardTest.open(false);
        // Clearing the active network and both the Wi-Fi and mobile entries leaves the device with
        // no connection before the details screen opens.
        ConnectivityManager cm = (ConnectivityManager) dashboard.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        BankAccountDetailsActivity bank = open(dashboard, R.id.bankDetailsTV, BankAccountDetailsActivity.class).get();
        // The add form still opens in add mode with no network, which is what the title check
        // confirms.
        AddAccountDetailsActivity form = open(bank, R.id.add_account, AddAccountDetailsActivity.class).get();
        assertEquals(form.getString(R.string.add_account_details), form.toolbarTitle.getText().toString());
    }

    @Test
    public void bankFormStopsEmptyOrMismatchedFieldsAndTheServerRefusesAMalformedPan() throws Exception {
        BankAccountDetailsActivity bank = open(DashboardTest.open(false), R.id.bankDetailsTV, BankAccountDetailsActivity.class).get();
        waitFor(bank);
        AddAccountDetailsActivity form = open(bank, R.id.add_account, AddAccountDetailsActivity.class).get();

        // An empty PAN number is caught by the form: it shows the PAN prompt and moves focus to
        // that field.
        fillBankForm(form, "Meera Joshi", "State Bank", "SBIN0001234", "123456789012", "123456789012", "Meera Joshi", "", "Pune");
        assertEquals(form.getString(R.string.acc_details_pan_number), snackbar(form));
        assertTrue(form.panNumberInput.hasFocus());
        // Account numbers that differ in their last digit (...012 against ...013) are refused
        // before any confirmation dialog is added.
        fillBankForm(form, "Meera Joshi", "State Bank", "SBIN0001234", "123456789012", "123456789013", "Meera Joshi", "ABCPJ1234K", "Pune");
        assertEquals(form.getString(R.string.acc_nu_validation), snackbar(form));
        assertNull(form.getSupportFragmentManager().findFragmentByTag("ACT_ACCOUNT_UPDATE"));

        // "ABC123" passes the form's own checks, so the dialog opens, and the refusal shows only
        // as the not_valid heading after confirming.
        fillBankForm(form, "Meera Joshi", "State Bank", "SBIN0001234", "123456789012", "123456789012", "Meera Joshi", "ABC123", "Pune");
        BankInfoDialog dialog = confirmBankDialog(form);
        assertEquals(form.getString(R.string.not_valid), dialog.headingView.getText().toString());
        leave(dialog, form);
        waitFor(bank);
        // Nothing was saved, so the details block on the returning screen stays hidden.
        assertEquals(View.GONE, bank.addDetailLayout.getVisibility());
    }

    // PAN form

    @Test
    public void panFormOpensFromTheDashboardAndGoesBack() throws Exception {
        AddPANDetailsActivity pan = open(DashboardTest.open(false), R.id.addPanTV, AddPANDetailsActivity.class).get();
        assertEquals(pan.getString(R.string.add_pan_details), pan.toolbarTitle.getText().toString());
        // The PAN form shows a field for re-entering the PAN number.
        assertTrue(pan.findViewById(R.id.editReenterPanNumber).isShown());
        pan.backButton.performClick();
        // Back on the PAN form finishes the activity.
        assertTrue(pan.isFinishing());
    }

    // Expertise categories

    static View row(RecyclerView list, String text, int id) {
        // Returns the first row whose TextView with the given id holds exactly the text; no match
        // fails the test with an AssertionError naming the text.
        for (View row : rows(list)) {
            if (text(row, id).equals(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void categoriesChosenInTheSlotsAreSavedAndLoadedAgain() throws Exception {
        UpdateProfileActivity profile = open(DashboardTest.open(false), R.id.updateProfileTV, UpdateProfileActivity.class).get();
        CategoriesActivity categories = open(profile, R.id.ll_categories, CategoriesActivity.class).get();
        waitFor(categories);
        // The account starts with Vedic and Tarot in the first two slots and nothing in the third.
        assertEquals("Vedic", categories.category1View.getText().toString());
        assertEquals("Tarot", categories.category2View.getText().toString());
        assertEquals(categories.getString(R.string.select_category), categories.category3View.getText().toString());

        categories.category3View.performClick();
        // Tarot already sits in slot two, so choosing it for slot three is refused and the slot
        // keeps its prompt.
        row(categories.categoryList3, "Tarot", R.id.tv_category).performClick();
        assertEquals(categories.getString(R.string.categories_not_same), snackbar(categories));
        assertEquals(categories.getString(R.string.select_category), categories.category3View.getText().toString());
        // A distinct category is accepted, fills the slot and closes that slot's list.
        row(categories.categoryList3, "Numerology", R.id.tv_category).performClick();
        assertEquals("Numerology", categories.category3View.getText().toString());
        assertEquals(View.GONE, categories.categoryList3.getVisibility());

        categories.updateButton.performClick();
        waitFor(categories);
        assertEquals("Categories updated", snackbar(categories));
        categories.backButton.performClick();
        // Opening the screen again from the profile reloads the categories, so Numerology in slot
        // three shows that the update was stored.
        CategoriesActivity again = open(profile, R.id.ll_categories, CategoriesActivity.class).get();
        waitFor(again);
        assertEquals("Numerology", again.category3View.getText().toString());
    }

    @Test
    public void aCategoryChosenOnlyInALaterSlotIsSaved() throws Exception {
        LoginTest.backendState(() -> {
            // Through the system class loader and reflection, the account's "categories" entry is
            // set to an empty string before the screens open.
            Object account = ClassLoader.getSystemClassLoader().loadClass("backend.BackendServer").getMethod("account", String.class).invoke(null, "meera.joshi@mail.example");
            return account.getClass().getMethod("put", String.class, Object.class).invoke(account, "categories", "");
        });
        UpdateProfileActivity profile = open(DashboardTest.open(false), R.id.updateProfileTV, UpdateProfileActivity.class).get();
        CategoriesActivity categories = open(profile, R.id.ll_categories, CategoriesActivity.class).get();
        waitFor(categories);
        // Only the second slot is filled, leaving the first one unset, and the update is still
        // expected to succeed.
        categories.category2View.performClick();
        row(categories.categoryList2, "Tarot", R.id.tv_category).performClick();
        categories.updateButton.performClick();
        waitFor(categories);
        assertEquals("Categories updated", snackbar(categories));
    }

    // Leave

    static String pickDate(TextView field, int daysFromToday) {
        // The target day is today plus the offset, so an offset of 2 with today on the 10th gives
        // the 12th, rolling over the month end as Calendar does.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        field.performClick();
        // Clicking the field is expected to show a date picker, taken as the latest dialog and
        // cast to DatePickerDialog.
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based and so is the month argument of updateDate, so the value
        // passes through unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The returned date uses yyyy-MM-dd, the format the leave messages use, which differs from
        // the dd-MM-yyyy shown in the date fields.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    static void apply(ApplyLeaveActivity leave, int fromDay, int toDay, String remark) throws Exception {
        // The start date is picked before the end date, and the remark is set last, before apply
        // sends the request and the wait for its progress dialog.
        pickDate(leave.startDateValue, fromDay);
        pickDate(leave.endDateValue, toDay);
        leave.remarkEdit.setText(remark);
        leave.applyButton.performClick();
        waitFor(leave);
    }

    @Test
    public void leaveIsAppliedForTheChosenDaysAndAnOverlappingOneIsRefused() throws Exception {
        ApplyLeaveActivity leave = open(DashboardTest.open(false), R.id.applyLeaveTV, ApplyLeaveActivity.class).get();
        // The start field defaults to today in day-month-year form.
        String today = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        assertEquals(today, leave.startDateValue.getText().toString());

        // With no remark the screen refuses the request before creating any progress dialog, which
        // the null check confirms.
        leave.applyButton.performClick();
        assertEquals(leave.getString(R.string.pls_enter_reason), snackbar(leave));
        assertNull(leave.progressDialog);

        String from = pickDate(leave.startDateValue, 2);
        String to = pickDate(leave.endDateValue, 4);
        // Days 2 to 4 count both ends, so the leave covers 3 days.
        assertEquals(leave.getString(R.string.leave_for) + " 3 " + leave.getString(R.string.days), leave.daysText.getText().toString());
        leave.remarkEdit.setText("Family wedding");
        leave.applyButton.performClick();
        waitFor(leave);
        assertEquals("Leave applied from " + from + " to " + to, snackbar(leave));
        // After a successful application the form resets: empty remark, start date back to today
        // and the one-day label.
        assertEquals("", leave.remarkEdit.getText().toString());
        assertEquals(today, leave.startDateValue.getText().toString());
        assertEquals(leave.getString(R.string.leave_1_day), leave.daysText.getText().toString());

        // Day 3 lies inside the leave from day 2 to day 4, so it is refused as overlapping.
        apply(leave, 3, 3, "Travel");
        assertEquals("You already have a leave from " + from + " to " + to, snackbar(leave));
        // An end on day 4 before a start on day 5 is refused.
        apply(leave, 5, 4, "Travel");
        assertEquals("The leave must end on or after its first day", snackbar(leave));
    }

    @Test
    public void leaveWithAnExpiredSessionIsResentAfterTheSilentReLogin() throws Exception {
        DashboardActivity dashboard = DashboardTest.open(false);
        // The backend is started again after the dashboard has opened, before the leave screen
        // sends its request.
        backend.BackendServer.start();
        ApplyLeaveActivity leave = open(dashboard, R.id.applyLeaveTV, ApplyLeaveActivity.class).get();
        pickDate(leave.startDateValue, 1);
        String day = pickDate(leave.endDateValue, 1);
        leave.remarkEdit.setText("Puja at home");
        leave.applyButton.performClick();
        String done = "Leave applied from " + day + " to " + day;
        // The wait is on the success text itself rather than on the progress dialog, so any extra
        // request the screen makes before showing it is covered.
        LoginTest.runUntil(() -> done.equals(snackbar(leave)));
        assertEquals(done, snackbar(leave));
    }

    // Articles

    @Test
    public void draftIsSavedLocallyThenPublishedAndLeavesTheDrafts() throws Exception {
        MyArticleActivity articles = open(DashboardTest.open(false), R.id.myArticlesTV, MyArticleActivity.class).get();
        waitFor(articles);
        // The account starts with one submitted and one published article and no drafts; the
        // submitted one is rejected with a reason.
        assertEquals("Submitted (1)", articles.submittedCountView.getText().toString());
        assertEquals("Published (1)", articles.publishedCountView.getText().toString());
        assertEquals("Drafts (0)", articles.draftCountView.getText().toString());
        List<View> submitted = rows(articles.articleRecycler);
        assertEquals(1, submitted.size());
        assertEquals(articles.getString(R.string.articlesRejected) + " - Too short", text(submitted.get(0), R.id.statusTextApproved));

        AddArticleActivity add = open(articles, R.id.add_article, AddArticleActivity.class).get();
        assertEquals(add.getString(R.string.create_post), add.toolbarTitle.getText().toString());
        add.titleEdit.setText("Moon signs");
        add.descriptionEdit.setText("The Moon shows the mind.");
        // Saving a draft finishes the editor straight away, with no progress dialog to wait for.
        add.saveDraftButton.performClick();
        assertTrue(add.isFinishing());

        waitFor(articles);
        assertEquals("Drafts (1)", articles.draftCountView.getText().toString());
        // Clicking the draft count switches the list to the Drafts tab.
        articles.draftCountView.performClick();
        // "Write an article", then Back without writing: the list is back on the Drafts tab
        open(articles, R.id.add_article_txt, AddArticleActivity.class).get().onBackPressed();
        // runStarted is called after Back so that the list screen resumes and reloads before its
        // rows are read.
        LoginTest.runStarted();
        waitFor(articles);
        View draft = rows(articles.articleRecycler).get(0);
        assertEquals("Moon signs", text(draft, R.id.sc_head));

        // Draft rows label the share control as edit, and clicking it opens the draft in the
        // editor.
        assertEquals(articles.getString(R.string.article_edit), text(draft, R.id.share_text));

        AddArticleActivity edit = open(articles, draft.findViewById(R.id.share_article), AddArticleActivity.class).get();
        assertEquals(edit.getString(R.string.edit_draft), edit.toolbarTitle.getText().toString());
        // A draft opens in draft-edit mode with its delete button visible.
        assertEquals(View.VISIBLE, edit.deleteDraftButton.getVisibility());
        // The short description is refused before any request, so no progress dialog exists.
        edit.publishButton.performClick();
        assertEquals(edit.getString(R.string.artical_desc_500_min), snackbar(edit));
        assertNull(edit.progressDialog);
        edit.descriptionEdit.setText(LONG_TEXT);
        edit.publishButton.performClick();
        waitFor(edit);
        assertTrue(edit.isFinishing());

        waitFor(articles);
        // Publishing moves the article out of the drafts: drafts fall to 0, submitted rises to 2,
        // published stays at 1.
        assertEquals("Drafts (0)", articles.draftCountView.getText().toString());
        assertEquals("Submitted (2)", articles.submittedCountView.getText().toString());
        assertEquals("Published (1)", articles.publishedCountView.getText().toString());
        articles.submittedCountView.performClick();
        View sent = row(articles.articleRecycler, "Moon signs", R.id.sc_head);
        // The newly sent article waits in the submitted tab as pending.
        assertEquals(articles.getString(R.string.articlesPending), text(sent, R.id.statusTextApproved));
    }

    @Test
    public void rejectedArticleIsEditedBackToPendingAndAPublishedOneIsViewedAndShared() throws Exception {
        MyArticleActivity articles = open(DashboardTest.open(false), R.id.myArticlesTV, MyArticleActivity.class).get();
        waitFor(articles);
        // The first submitted row is the rejected article; its share control opens it for editing,
        // titled as a post rather than a draft.
        View rejected = rows(articles.articleRecycler).get(0);
        AddArticleActivity edit = open(articles, rejected.findViewById(R.id.share_article), AddArticleActivity.class).get();
        assertEquals(edit.getString(R.string.edit_post), edit.toolbarTitle.getText().toString());
        assertEquals("Gemstones for Mercury", edit.titleEdit.getText().toString());
        edit.descriptionEdit.setText(LONG_TEXT);
        edit.publishButton.performClick();
        waitFor(edit);
        assertTrue(edit.isFinishing());
        waitFor(articles);
        // Resending the rejected article keeps the submitted count at 1 and turns its status to
        // pending.
        assertEquals("Submitted (1)", articles.submittedCountView.getText().toString());
        assertEquals(articles.getString(R.string.articlesPending), text(rows(articles.articleRecycler).get(0), R.id.statusTextApproved));

        articles.publishedCountView.performClick();
        View published = rows(articles.articleRecycler).get(0);
        assertEquals(articles.getString(R.string.articlesApproved), text(published, R.id.statusTextApproved));
        // Viewing a published article starts an ACTION_VIEW intent for the article's address.
        published.findViewById(R.id.view_article).performClick();
        Intent view = shadowOf(articles).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.articles.example/article/1", view.getDataString());
        published.findViewById(R.id.share_article).performClick();
        // Sharing starts a chooser whose wrapped intent carries the article title in its text
        // extra.
        Intent chooser = shadowOf(articles).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Saturn return and career"));
    }

    // Chat shortcuts

    @Test
    public void shortcutIsAddedWithASlashEditedAndDeleted() throws Exception {
        ShortcutsActivity list = open(DashboardTest.open(false), R.id.shortcutsTV, ShortcutsActivity.class).get();
        // The list starts with four shortcuts, and stored keys begin with a slash.
        assertEquals(4, list.adapter.getItemCount());
        assertEquals("/hi", list.shortcuts.get(0).head);

        ShortcutsAddActivity add = open(list, R.id.add_shortcut, ShortcutsAddActivity.class).get();
        // The key is typed without a slash; the row found later as "/greet" shows the slash is
        // added on save.
        add.head.setText("greet");
        add.content.setText("Namaste!");
        add.btnSave.performClick();
        assertEquals(add.getString(R.string.shortcutaddsucc), snackbar(add));
        // A successful save clears the key field and leaves the add screen open for another
        // shortcut.
        assertEquals("", add.head.getText().toString());

        add.ivBack.performClick();
        // After Back, runStarted lets the list screen resume and refresh, bringing the count to 5.
        LoginTest.runStarted();
        assertEquals(5, list.adapter.getItemCount());
        View greet = row(list.recyclerView, "/greet", R.id.sc_head);
        ShortcutsAddActivity edit = open(list, greet.findViewById(R.id.shortcut_parent), ShortcutsAddActivity.class).get();
        assertEquals(edit.getString(R.string.shortcuttoolbarupdate), edit.txtViewToolBarTitle.getText().toString());
        // In edit mode the update button stays unclickable until the content changes, and becomes
        // unclickable again after the update.
        assertFalse(edit.btnUpdate.isClickable());
        edit.content.setText("Namaste, welcome!");
        assertTrue(edit.btnUpdate.isClickable());
        edit.btnUpdate.performClick();
        assertEquals(edit.getString(R.string.shortcutupdate), snackbar(edit));
        assertFalse(edit.btnUpdate.isClickable());
        edit.ivBack.performClick();
        LoginTest.runStarted();
        greet = row(list.recyclerView, "/greet", R.id.sc_head);
        assertEquals("Namaste, welcome!", text(greet, R.id.sc_content));

        edit = open(list, greet.findViewById(R.id.shortcut_parent), ShortcutsAddActivity.class).get();
        edit.btnDelete.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Deleting needs the confirmation dialog's accept button; accepting finishes the editor
        // and shows a toast rather than a snackbar.
        confirm.findViewById(R.id.accept_button).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(edit.getString(R.string.shortcutdelete), ShadowToast.getTextOfLatestToast());
        LoginTest.runStarted();
        assertEquals(4, list.adapter.getItemCount());
    }

    @Test
    public void shortcutNeedsAKeyOfAtMost300CharsAndAMessage() throws Exception {
        ShortcutsActivity list = open(DashboardTest.open(false), R.id.shortcutsTV, ShortcutsActivity.class).get();
        ShortcutsAddActivity add = open(list, R.id.add_shortcut, ShortcutsAddActivity.class).get();
        // A key of spaces only counts as blank.
        add.head.setText("  ");
        add.content.setText("Hello");
        add.btnSave.performClick();
        assertEquals(add.getString(R.string.shortcut_key_blank), snackbar(add));
        // 301 characters is one over the 300-character limit on the key.
        add.head.setText(new String(new char[301]).replace("\0", "k"));
        add.btnSave.performClick();
        assertEquals(add.getString(R.string.shortcut_key_max_len), snackbar(add));
        add.head.setText("bye");
        // With a valid key, a message of a single space is refused as blank.
        add.content.setText(" ");
        add.btnSave.performClick();
        assertEquals(add.getString(R.string.shortcut_msg_blank), snackbar(add));
        // The shortcut store still holds the four starting shortcuts, so none of the refused
        // inputs was saved.
        assertEquals(4, new app.database.ShortcutDao(add).getShortcuts().size());
    }

    // Notification centre

    /** Pushes {@code count} notifications, one after another, to the app's messaging service. */
    static void receiveNotifications(int count) throws Exception {
        for (int i = 1; i <= count; i++) {
            // The 2 ms pause spaces the pushes out in time, one after another.
            Thread.sleep(2);
            // Each push gets its own number in the title and message and a different last
            // argument, "701" up to "7012" for twelve pushes.
            PushMessageTest.deliver("Notice " + i, "Message number " + i + " about the new live schedule and rates", "", "", "70" + i);
        }
    }

    @Test
    public void unreadCountShowsOnTheDashboardAndTheCentreListsNewestFirstAndClearsIt() throws Exception {
        DashboardActivity dashboard = DashboardTest.open(false);
        // The dashboard label is formatted with the unread count, starting at 0 and showing 12
        // after the pushes.
        assertEquals(dashboard.getString(R.string.dashboard_notifications, 0), dashboard.notificationsText.getText().toString());
        receiveNotifications(12);
        assertEquals(dashboard.getString(R.string.dashboard_notifications, 12), dashboard.notificationsText.getText().toString());

        NotificationCenterActivity centre = open(dashboard, R.id.notificationsTV, NotificationCenterActivity.class).get();
        // Opening the centre stores 0 as the unread count; the default of -1 would show if the key
        // were missing.
        assertEquals(0, AstroUtils.getPreferenceInt(centre, NotificationConstants.COUNT_KEY, -1));
        // Only the first 10 of the 12 notifications are loaded at first, and the empty text stays
        // hidden.
        assertEquals(10, centre.notifications.size());
        assertEquals(View.GONE, centre.emptyText.getVisibility());
        View newest = rows(centre.notificationList).get(0);
        assertEquals("Notice 12", text(newest, R.id.title_text));
        // pushed just now
        String time = text(newest, R.id.time_text);
        // The age of a notification pushed moments earlier may read as now, as a number of seconds
        // ago, or as one second ago.
        assertTrue(time, time.equals(centre.getString(R.string.text_now)) || time.endsWith(" " + centre.getString(R.string.text_seconds_ago))
                || time.equals("1 " + centre.getString(R.string.text_second_ago)));
        newest.findViewById(R.id.dropdown_arrow_btn).performClick();
        // The expanded state is kept on the item as the string "true" or "false".
        assertEquals("true", centre.notifications.get(0).expanded);

        // A 300-pixel list lays out only a few rows, so scrolling 4000 pixels reaches the end,
        // loads the remaining two and reuses row views.
        rows(centre.notificationList, 300);
        centre.notificationList.scrollBy(0, 4000);
        assertEquals(12, centre.notifications.size());
        // Newest first means the last item, index 11, is the first push.
        assertEquals("Notice 1", centre.notifications.get(11).title);
        // the rows reused further down show their own folded look; back at the top the expanded one shows all its lines
        for (View row : rows(centre.notificationList, 300)) assertFolded(row, true);
        centre.notificationList.scrollBy(0, -4000);
        View top = rows(centre.notificationList, 300).get(0);
        // Scrolling back to the top binds the first item again with its expanded look.
        assertFolded(top, false);
        // folding it again shows one line and the down arrow
        top.findViewById(R.id.dropdown_arrow_btn).performClick();
        assertEquals("false", centre.notifications.get(0).expanded);
        assertFolded(top, true);

        centre.backIcon.performClick();
        LoginTest.runStarted();
        // Leaving the centre and letting the dashboard resume shows the unread count back at 0.
        assertEquals(dashboard.getString(R.string.dashboard_notifications, 0), dashboard.notificationsText.getText().toString());
    }

    /** A folded row shows one line and the down arrow, an expanded one all its lines and the up arrow. */
    static void assertFolded(View row, boolean folded) {
        // A folded row limits the message to one line; any other limit counts as expanded.
        assertEquals(folded, ((TextView) row.findViewById(R.id.message_text)).getMaxLines() == 1);
        // The arrow is identified through the Robolectric shadow by the resource id its drawable
        // was created from.
        assertEquals(folded ? R.drawable.ic_keyboard_arrow_down_black : R.drawable.ic_keyboard_arrow_up_black,
                shadowOf(((ImageView) row.findViewById(R.id.dropdown_arrow_btn)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void emptyCentreSaysSo() throws Exception {
        NotificationCenterActivity centre = open(DashboardTest.open(false), R.id.notificationsTV, NotificationCenterActivity.class).get();
        // With no notifications the centre shows its empty text and the adapter holds no items.
        assertEquals(View.VISIBLE, centre.emptyText.getVisibility());
        assertEquals(0, centre.notificationAdapter.getItemCount());
    }
}
