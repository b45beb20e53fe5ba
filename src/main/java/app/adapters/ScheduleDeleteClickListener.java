/*
 * Deletes a scheduled live session from the schedule screen. On tap it marks the row's DaySchedule
 * as the activity's editingSchedule and shows progress. When a network is available, it queues a
 * POST built by RequestCallback, with the activity passed as its handler and the parameters taken
 * from the activity's buildUpdateParams. editingSchedule is assigned before buildUpdateParams is
 * called.
 */
package app.adapters;

import android.view.View;

import com.android.volley.Request;
import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ScheduleLiveActivity;

import app.constants.AppConstants;
import app.network.RequestCallback;
import app.util.AstroUtils;

import app.model.DaySchedule;

public class ScheduleDeleteClickListener implements View.OnClickListener {
    public final ScheduleAdapter adapter;
    public final int position;

    public ScheduleDeleteClickListener(ScheduleAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        DaySchedule item = adapter.days.get(position);
        // The clicked view's context must be ScheduleLiveActivity for this cast.
        ScheduleLiveActivity hostActivity = (ScheduleLiveActivity) v.getContext();
        hostActivity.editingSchedule = item;

        try {
            hostActivity.showProgress();

            if (AstroUtils.isNetworkAvailable(hostActivity.hostActivity)) {
                String baseUrl = AppConstants.baseUrl;
                RequestCallback callback = new RequestCallback(Request.Method.POST, "https://api.example/sdk/astrologer-live-schedule-delete", hostActivity, false, hostActivity.buildUpdateParams(), 3);
                Request request = callback.request;
                // Volley keeps no cached response for this request.
                request.setShouldCache(false);
                hostActivity.requestQueue.add(request);
            } else {
                // Without a network connection, the progress is dismissed, the snackbar is shown
                // and no request is queued.
                hostActivity.dismissProgress();
                hostActivity.showSnackbar(hostActivity.toolbarTitle, hostActivity.getResources().getString(R.string.no_internet));
            }
        } catch (Exception e) {}
    }
}
