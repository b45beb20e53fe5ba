/*
 * Click handler whose onClick does nothing; the earnings activity passed in is not retained.
 */
package app.listeners;

import android.view.View;

import com.zalratec.astrologer.activity.EstimatdEarningActivity;

public class NoOpClickListener implements View.OnClickListener {

    public NoOpClickListener(EstimatdEarningActivity activity) {
    }

    @Override
    public void onClick(View view) {}
}
