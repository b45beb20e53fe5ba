/*
 * Calls suggestService on the hosting CallDetailsActivity with this row's call detail id, read
 * when the tap happens; the adapter's activity must be a CallDetailsActivity.
 */
package app.adapters;

import android.view.View;

import com.zalratec.astrologer.activity.CallDetailsActivity;
import com.zalratec.astrologer.model.CallDetailModel;

public class SuggestServiceClickListener implements View.OnClickListener {
    public final CallDetailAdapter adapter;
    public final CallDetailModel model;

    public SuggestServiceClickListener(CallDetailAdapter adapter, CallDetailModel model){
        this.adapter = adapter;
        this.model = model;
    }

    @Override
    public void onClick(View view) {

        ((CallDetailsActivity)adapter.activity).suggestService(model.getCallDetailId());
    }
}
