/*
 * Click listener built for the earnings activity whose handler has an empty body, so a click on
 * the view has no effect.
 */
package app.listeners;

import android.view.View;

import com.zalratec.astrologer.activity.EstimatdEarningActivity;

public class EarningClickListener implements View.OnClickListener {
    public EarningClickListener(EstimatdEarningActivity estimatdEarningActivity) {
    }

    @Override
    public void onClick(View view) {
        // No action on click.
    }
}
