/*
 * Shows one card per day of a live schedule, listing that day's time slots and topics, with edit,
 * delete and share buttons. Binding clears the card's timing container and then builds a bordered
 * block in code for each slot. This is needed because the slot count varies by day and holders are
 * recycled. The edit and delete listeners receive the adapter and the row position, while the
 * share listener receives the DaySchedule itself. The context serves for inflation, view creation,
 * fonts, drawables and colours.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.model.DaySchedule;
import app.model.LiveScheduleItem;

import java.util.ArrayList;

public class ScheduleAdapter extends RecyclerView.Adapter {

    public Context context;
    public ArrayList<DaySchedule> days;

    public ScheduleAdapter(Context context, ArrayList<DaySchedule> days) {
        this.context = context;
        this.days = days;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_schedule_list, parent, false);
        return new ScheduleViewHolder(view);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ScheduleViewHolder scheduleViewHolder = (ScheduleViewHolder) holder;
        // Fonts are reset on every bind here, unlike the adapters that set them once in the holder
        // constructor.
        FontUtils.setTextViewFont(context, scheduleViewHolder.dayText, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(context, scheduleViewHolder.dateText, "fonts/OpenSans-Regular.ttf");

        DaySchedule daySchedule = days.get(position);

        scheduleViewHolder.dayText.setText(daySchedule.getDay());
        scheduleViewHolder.dateText.setText(daySchedule.getDate());

        ArrayList<LiveScheduleItem> timings = daySchedule.getSchedules();

        // Clearing first keeps a recycled holder from showing the previous day's slots beside the
        // new ones.
        scheduleViewHolder.timingLayout.removeAllViews();

        // getSchedules must return a non-null list. An empty list leaves the container empty apart
        // from the buttons' row.
        if(!timings.isEmpty()){
            for (int k = 0; k < timings.size(); k++) {
                LinearLayout linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                linearLayout.setBackground(context.getResources().getDrawable(R.drawable.bg_border_dark_grey));
                // This one LayoutParams object is set on both text views below.
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                TextView startTiming = new TextView(context);
                startTiming.setText(timings.get(k).getTime());
                startTiming.setGravity(Gravity.CENTER);
                startTiming.setTextColor(context.getResources().getColor(R.color.text_color));
                startTiming.setLayoutParams(lp);

                TextView topicName = new TextView(context);
                topicName.setTextSize(12);
                topicName.setText(timings.get(k).getTopic());
                topicName.setGravity(Gravity.CENTER);
                topicName.setBackground(context.getResources().getDrawable(R.drawable.bg_purple_bottom_rounded_corner));
                topicName.setTextColor(context.getResources().getColor(R.color.text_color));
                // Converts 0.6 dp to pixels and rounds the result. At density 3.0 this is 1.8,
                // which rounds to 2 px, and at density 0.75 it is 0.45, which rounds to 0 px.
                int marginPx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.6f, context.getResources().getDisplayMetrics()));
                // lp is the same object already given to startTiming, so these margins apply to
                // the time view as well as the topic.
                lp.setMargins(marginPx, marginPx, marginPx, marginPx);

                topicName.setLayoutParams(lp);

                linearLayout.addView(startTiming);
                linearLayout.addView(topicName);
                scheduleViewHolder.timingLayout.addView(linearLayout);

                // A spacer follows every slot, including the last, but only when the day has more
                // than one slot. setMinimumHeight takes pixels, so each gap is 5 px.
                if(timings.size() > 1) {
                    View view = new View(context);
                    view.setMinimumHeight(5);
                    scheduleViewHolder.timingLayout.addView(view);
                }
                FontUtils.setTextViewFont(context, startTiming, "fonts/OpenSans-SemiBold.ttf");
                FontUtils.setTextViewFont(context, topicName, "fonts/OpenSans-SemiBold.ttf");
            }
        }

        // Position is captured at bind time and handed to the edit and delete listeners together
        // with the adapter.
        scheduleViewHolder.editButton.setOnClickListener(new ScheduleUpdateClickListener(ScheduleAdapter.this, position));
        scheduleViewHolder.deleteButton.setOnClickListener(new ScheduleDeleteClickListener(ScheduleAdapter.this, position));

        // Share receives the bound DaySchedule object rather than a position.
        scheduleViewHolder.shareButton.setOnClickListener(new SharePreviewClickListener(ScheduleAdapter.this, daySchedule));

    }

    @Override
    public int getItemCount() {
        return days.size();
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText, dayText;
        public ImageView editButton, deleteButton, shareButton;
        public LinearLayout timingLayout;

        public ScheduleViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.tvLsListDate);
            dayText = itemView.findViewById(R.id.tvLsListDay);

            deleteButton = itemView.findViewById(R.id.ivLsListDelete);
            editButton = itemView.findViewById(R.id.ivLsListEdit);
            shareButton = itemView.findViewById(R.id.ivLsListShare);

            timingLayout = itemView.findViewById(R.id.llLsListTiming);
        }
    }
}
