/*
 * Binds call-history rows in a RecyclerView. Each CallDetailModel fills one inflated row with its
 * duration, earning, transaction id, free and billable seconds, consultation date, a price or
 * coupon line and an optional refund note. onCreateViewHolder inflates the row. CallDetailHolder
 * looks up the row's views and sets their fonts once per holder. onBindViewHolder then fills the
 * texts for a position and attaches three click listeners, each given this adapter plus the holder
 * or the row's model. Holders are recycled, so each bind sets the coupon and refund visibility
 * again rather than relying on what the holder last showed.
 */
package app.adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.model.CallDetailModel;

import d.c.a.b.h.f.FontUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class CallDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list. It may be null, in which case getItemCount reports zero and nothing is bound.
     */
    public List<CallDetailModel> callDetails;
    public Activity activity;
    public boolean expanded = false;
    /**
     * The list is kept by reference, so changes to it reach the screen only after the owner
     * notifies the adapter.
     */
    public CallDetailAdapter(Activity activity, List<CallDetailModel> callDetails) {
        this.activity = activity;
        this.callDetails = callDetails;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false so RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(activity).inflate(R.layout.row_item_call_details, viewGroup, false);
        RecyclerView.ViewHolder viewHolder = new CallDetailHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever creates CallDetailHolder.
        final CallDetailHolder holder = (CallDetailHolder) viewHolder;

        // A null list, a position past its end or a null entry skips binding entirely, so the
        // holder keeps whatever its previous row showed.
        if (callDetails != null && callDetails.size() > i) {
            final CallDetailModel CallDetailModel = callDetails.get(i);
            if (CallDetailModel != null) {
                // Any exception in this block ends the text updates for the row early, for example
                // from a null consultation mode or coupon code. The listeners below are still
                // attached. A null created date does not reach here because its own catch handles
                // it.
                try {
                    Log.e("SAN ", " CDA  "+CallDetailModel.getTrasactionId()+"<=>"+CallDetailModel.getCallDetailId());
                    // Gift rows show only the mode text, with no duration or "Min" suffix.
                    if(CallDetailModel.getConsultationMode().equalsIgnoreCase("Gift")){
                        holder.durationView.setText(CallDetailModel.getConsultationMode());
                    }else{
                        // total seconds shown as mm:ss
                        String duration = "00:00";
                        try {
                            int totalSeconds = Integer.parseInt(CallDetailModel.getTotalSeconds());
                            // Minutes do not wrap at 60, so hours count as minutes. For example,
                            // "3725" gives 3725 / 60 = 62 and 3725 % 60 = 5, so the text is
                            // "62:05". A missing or non-numeric value leaves "00:00".
                            duration = String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
                        } catch (Exception ex) {
                        }
                        // For example, mode "Call" with totalSeconds "125" gives "Call", the
                        // duration label, then "02:05 Min".
                        holder.durationView.setText(CallDetailModel.getConsultationMode() + " " + activity.getString(R.string.duration) + " " + duration + " Min");
                    }
                    // The share is appended right after the rupee symbol exactly as the model
                    // returns it, with no number formatting.
                    holder.earningView.setText(activity.getString(R.string.earning) + " " + activity.getString(R.string.rupees_symbol) + CallDetailModel.getAstrologerShare());
                    holder.transactionIdView.setText(activity.getString(R.string.transaction_id) + " " + CallDetailModel.getTrasactionId());
                    holder.freeSecondsView.setText(activity.getString(R.string.free_seconds) + " " + CallDetailModel.getFreeSeconds());
                    holder.billableSecondsView.setText(activity.getString(R.string.billable_seconds) + " " + CallDetailModel.getBillableDuration());
                    String dateTime = "";
                    try {
                        // If the created date does not match the input pattern, dateTime stays
                        // empty and the label shows no value. The hour is not zero-padded and
                        // uses a 24-hour clock, so hour 14 and minute 5 print as "14:05".
                        SimpleDateFormat inputFormat = new SimpleDateFormat("MM/dd/yyyy h:m:s a");
                        SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MM-yyyy, H:mm");
                        try {
                            dateTime = outputFormat.format(inputFormat.parse(CallDetailModel.getCreatedDate()));
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    holder.dateTimeView.setText(activity.getString(R.string.consultation_date_time) + " " + dateTime);

                    // Reset to VISIBLE first because a recycled holder may come from a Gift row
                    // that hid this view.
                    holder.couponView.setVisibility(View.VISIBLE);
                    // Coupon codes are tested before the consultation mode. A "Free Session" or
                    // "New User Session" coupon on a Gift row therefore still shows its text and
                    // stays visible. Only a Gift row with neither coupon hides the view.
                    if(CallDetailModel.getCouponCode().equalsIgnoreCase("Free Session")){
                        holder.couponView.setText(CallDetailModel.getCouponCode());
                    }else if(CallDetailModel.getCouponCode().equalsIgnoreCase("New User Session")){
                        // For example, rate "20" gives "New User Session: " followed by the rupee
                        // symbol and "20/Min".
                        holder.couponView.setText(CallDetailModel.getCouponCode() + ": " + activity.getString(R.string.rupees_symbol) + CallDetailModel.getAstrologerRate() + "/Min");
                    }else if(CallDetailModel.getConsultationMode().equalsIgnoreCase("Live")){
                        holder.couponView.setText(activity.getString(R.string.call_price) + " " + activity.getString(R.string.rupees_symbol) + CallDetailModel.getAstrologerRate() + "/Min");
                    }else if(CallDetailModel.getConsultationMode().equalsIgnoreCase("Gift")) {
                        holder.couponView.setVisibility(View.GONE);
                    }else{
                        holder.couponView.setText(CallDetailModel.getConsultationMode() + " " + activity.getString(R.string.price) + " " + activity.getString(R.string.rupees_symbol) + CallDetailModel.getAstrologerRate() + "/Min");
                    }

                    // The message is set even when the refund block ends up hidden.
                    holder.refundNoteView.setText(CallDetailModel.getRefundedMessage());
                    // The block appears only when the flag is exactly 1 and the message is
                    // non-empty. Any other flag or an empty message hides it, which also clears
                    // what a recycled holder showed.
                    if (CallDetailModel.getIsRefunded() == 1 && !TextUtils.isEmpty(CallDetailModel.getRefundedMessage())) {
                        holder.refundLayout.setVisibility(View.VISIBLE);
                    } else {
                        holder.refundLayout.setVisibility(View.GONE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // New listeners are made on every bind, so each refers to the current holder and
                // model and replaces those left from the holder's previous row.
                holder.arrowImage.setOnClickListener(new ExpandToggleClickListener(this, holder));
                holder.recommendButton.setOnClickListener(new SuggestServiceClickListener(this, CallDetailModel));
                holder.blockImage.setOnClickListener(new CallMenuClickListener(this, CallDetailModel));
            }
        }
    }

    @Override
    public int getItemCount() {
        if(callDetails == null) {
            return 0;
        }
        return callDetails.size();
    }

    /**
     * Inner rather than static because the constructor reads the adapter's activity to load fonts.
     * View lookups and font setup run once per holder, not on each bind.
     */
    public class CallDetailHolder extends RecyclerView.ViewHolder {

        public TextView durationView;
        public TextView earningView;
        public TextView transactionIdView;
        public TextView freeSecondsView;
        public TextView billableSecondsView;
        public TextView refundNoteHeadView;
        public TextView refundNoteView;
        public TextView dateTimeView;
        public TextView couponView;
        public Button recommendButton;
        public ImageView arrowImage;
        public ImageView blockImage;
        public LinearLayout refundLayout;

        public CallDetailHolder(@NonNull View itemView) {
            super(itemView);
            durationView = itemView.findViewById(R.id.durationTV);
            earningView = itemView.findViewById(R.id.todayEarnngTV);
            transactionIdView = itemView.findViewById(R.id.transactionIdTV);

            freeSecondsView = itemView.findViewById(R.id.freeSecondTV);
            billableSecondsView = itemView.findViewById(R.id.billableSecondTV);
            refundNoteHeadView = itemView.findViewById(R.id.refund_note_head);
            refundNoteView = itemView.findViewById(R.id.refund_note_txt);
            dateTimeView = itemView.findViewById(R.id.condatetime);
            couponView = itemView.findViewById(R.id.tvCoupon);
            arrowImage = itemView.findViewById(R.id.img_arrow_up_dwn);
            refundLayout = (LinearLayout) itemView.findViewById(R.id.ll_refund);
            recommendButton = itemView.findViewById(R.id.btnRecommend);
            blockImage = itemView.findViewById(R.id.ivBlock);
            LinearLayout row_item_call_details_main = itemView.findViewById(R.id.ll_ricd_main);

            FontUtils.setTextViewFont(activity, durationView, "fonts/OpenSans-SemiBold.ttf");
            FontUtils.setTextViewFont(activity, earningView, "fonts/OpenSans-SemiBold.ttf");
            FontUtils.setTextViewFont(activity, transactionIdView, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, freeSecondsView, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, billableSecondsView, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, refundNoteHeadView, "fonts/OpenSans-SemiBold.ttf");
            FontUtils.setTextViewFont(activity, refundNoteView, "fonts/OpenSans-Regular.ttf");
            FontUtils.setButtonFont(activity, recommendButton, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, dateTimeView, "fonts/OpenSans-Regular.ttf");
            FontUtils.setTextViewFont(activity, couponView, "fonts/OpenSans-SemiBold.ttf");
        }
    }
}
