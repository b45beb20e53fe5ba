/*
 * Year-picker callback for the payment report. It shows the chosen year in the end-date view and
 * stores it as selectedYear; the month argument is not used.
 */
package app.listeners;

import com.zalratec.astrologer.activity.PaymentReportActivity;

import app.dialog.picker.NumberChangeListener;

public class PaymentCountListener implements NumberChangeListener {
    public final PaymentReportActivity activity;

    @Override
    public void onValueChanged(int month, int year) {
        // The year is shown as a plain number with no locale formatting.
        activity.endDateView.setText(Integer.toString(year));
        activity.selectedYear = year;
    }

    public PaymentCountListener(PaymentReportActivity activity) {
        this.activity = activity;
    }
}
