package app.adapters;

import android.view.View;

import com.zalratec.astrologer.R;

/**
 * Each click toggles the clicked row's own refund note. The expanded flag on the adapter, shared by
 * all rows, records the result of the last click.
 */
public class ExpandToggleClickListener implements View.OnClickListener {
    public final CallDetailAdapter adapter;
    public final CallDetailAdapter.CallDetailHolder holder;

    public ExpandToggleClickListener(CallDetailAdapter adapter, CallDetailAdapter.CallDetailHolder holder){
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View view) {
        // Collapsed shows the down arrow and hides the refund note. Expanded shows the up arrow
        // and the note.
        if (holder.refundNoteView.getVisibility() == View.VISIBLE) {
            adapter.expanded = false;
            holder.arrowImage.setImageResource(R.mipmap.arrow_down);
            holder.refundNoteView.setVisibility(View.GONE);
        } else {
            adapter.expanded = true;
            holder.arrowImage.setImageResource(R.mipmap.arrow_up);
            holder.refundNoteView.setVisibility(View.VISIBLE);
        }
    }
}
