package app.adapters;

import android.view.View;

import com.zalratec.astrologer.R;

/**
 * The expanded flag is stored on the adapter and shared by all rows. A click on any row flips the
 * state that the next click on any row will read.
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
        if (adapter.expanded) {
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
