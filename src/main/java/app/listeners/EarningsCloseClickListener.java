/*
 * Click handler that closes the earnings screen by calling finish on the activity passed in.
 */
package app.listeners;

import android.view.View;

import com.zalratec.astrologer.activity.EstimatdEarningActivity;

public class EarningsCloseClickListener implements View.OnClickListener {

    public final EstimatdEarningActivity activity;

    public EarningsCloseClickListener(EstimatdEarningActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
