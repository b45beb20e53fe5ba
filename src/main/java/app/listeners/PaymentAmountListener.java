/*
 * Month-picker callback for the payment report. It shows the chosen month's name in the start-date
 * view and stores the month on the activity; the year argument is not used here.
 */
package app.listeners;

import com.zalratec.astrologer.activity.PaymentReportActivity;

import app.dialog.picker.NumberChangeListener;

import java.util.Locale;

public class PaymentAmountListener implements NumberChangeListener {
    public final PaymentReportActivity activity;

    @Override
    public void onValueChanged(int month, int year) {
        // The month name is formatted with the US locale, whatever the device language.
        String dateFormat = activity.formatMonthName(month, Locale.US, false);
        activity.startDateView.setText(dateFormat);
        activity.selectedMonth = month;
    }

    public PaymentAmountListener(PaymentReportActivity activity) {
        this.activity = activity;
    }
}
