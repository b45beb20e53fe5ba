/*
 * RecyclerView adapter that shows notifications as cards with a title, a message and a time label.
 * Each message can be expanded or collapsed with a dropdown arrow. The expanded state is kept as
 * the string "true"/"false" on each Notification2, so rebinding a recycled row restores it.
 * Tapping a row calls centerListener with its position. The time label reads as "now", seconds,
 * minutes, hours or one day ago for recent items, and as a full date and 12-hour clock for older
 * ones.
 */
package app.listeners;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;

import app.callbacks.NotificationItemClickListener;
import app.main.core.dashboard.CenterListener;
import app.model.Notification2;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter reads and changes this list directly; the expand toggle writes its state back
     * into these items.
     */
    public List<Notification2> notifications;
    public Context context;
    /**
     * Gets row taps; it must be set through setCenterListener before a row is clicked.
     */
    public NotificationItemClickListener centerListener;

    public class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView titleText;
        public TextView messageText;
        public TextView timeText;
        public CardView cardView;
        public ImageView dropdownButton;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            titleText = (TextView) itemView.findViewById(R.id.title_text);
            messageText = (TextView) itemView.findViewById(R.id.message_text);
            timeText = (TextView) itemView.findViewById(R.id.time_text);
            // The arrow shares this holder's onClick with the row; the two are told apart by view
            // id.
            dropdownButton = itemView.findViewById(R.id.dropdown_arrow_btn);
            // apply fonts to text
            FontUtils.setTextViewFont(context, titleText, "fonts/OpenSans-SemiBold.ttf");
            FontUtils.setTextViewFont(context, timeText, "fonts/OpenSans-SemiBold.ttf");
            FontUtils.setTextViewFont(context, messageText, "fonts/OpenSans-Regular.ttf");
            itemView.setOnClickListener(this);
            dropdownButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The row callback fires only when the clicked view's id is card_view.
            if (view.getId() == R.id.card_view) {
                int position = getBindingAdapterPosition();
                centerListener.onRowClick(position);
            } else if (view.getId() == R.id.dropdown_arrow_btn) {
                // toggle between the collapsed and the expanded message
                int position = Integer.parseInt(dropdownButton.getTag().toString());
                // The new state is written to the model first so a later rebind shows the same
                // expansion.
                if (notifications.get(position).expanded.equalsIgnoreCase("true")) {
                    notifications.get(position).expanded = "false";
                    messageText.setSingleLine(true);
                    messageText.setText(notifications.get(position).message);
                    dropdownButton.setImageResource(R.drawable.ic_keyboard_arrow_down_black);
                } else {
                    notifications.get(position).expanded = "true";
                    messageText.setSingleLine(false);
                    messageText.setText(notifications.get(position).message);
                    dropdownButton.setImageResource(R.drawable.ic_keyboard_arrow_up_black);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.items_notification,
                parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
        // Positions past the list end, or a null item, leave the holder's views as they were.
        if (notifications != null && notifications.size() > position) {
            Notification2 notification = notifications.get(position);
            if (notification != null) {
                notificationViewHolder.titleText.setText(notification.title);
                // A null or missing expanded value counts as collapsed, because the literal is the
                // receiver.
                boolean expanded = "true".equalsIgnoreCase(notification.expanded);
                notificationViewHolder.messageText.setSingleLine(!expanded);
                notificationViewHolder.dropdownButton.setImageResource(expanded ? R.drawable.ic_keyboard_arrow_up_black : R.drawable.ic_keyboard_arrow_down_black);
                notificationViewHolder.messageText.setText(notification.message);
                String timeStamp = notification.timestamp;
                // An empty timestamp leaves the time text as it was; a non-numeric one makes
                // parseLong throw.
                if (!TextUtils.isEmpty(timeStamp))
                    notificationViewHolder.timeText.setText(getTimeText(Long.parseLong(timeStamp)));
                // Rows alternate by position: even positions such as 0 and 2 are sky blue, odd
                // positions are orange.
                if (position % 2 == 0)
                    notificationViewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_sky_blue));
                else
                    notificationViewHolder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.light_orange));
                // These tags let the dropdown handler find the item without asking the
                // RecyclerView.
                notificationViewHolder.dropdownButton.setTag(position);
                notificationViewHolder.cardView.setTag(position);
            }
        }
    }

    // relative time for recent notifications, full date and time for older ones
    private String getTimeText(long timeMillis) {
        // All four units come from one elapsed value, and the first matching range wins. For
        // example, 90 s gives "1" plus the singular minute text. 30 h gives days 1 and the one-day
        // text. 3 days falls through to date plus upper-cased clock. A future timestamp gives a
        // negative count and lands in the singular seconds branch. Any exception returns an empty
        // string.
        String timeText = "";
        try {
            Date date = new Date(timeMillis);
            Date now = new Date();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - date.getTime());
            long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - date.getTime());
            long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - date.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - date.getTime());
            if (seconds < 60) {
                if (seconds == 0) {
                    timeText = context.getResources().getString(R.string.text_now);
                } else if (seconds > 1) {
                    timeText = seconds + " " + context.getResources().getString(R.string.text_seconds_ago);
                } else {
                    timeText = seconds + " " + context.getResources().getString(R.string.text_second_ago);
                }
            } else if (minutes < 60) {
                if (minutes > 1) {
                    timeText = minutes + " " + context.getResources().getString(R.string.text_minutes_ago);
                } else {
                    timeText = minutes + " " + context.getResources().getString(R.string.text_minute_ago);
                }
            } else if (hours < 24) {
                if (hours > 1) {
                    timeText = hours + " " + context.getResources().getString(R.string.text_hours_ago);
                } else {
                    timeText = hours + " " + context.getResources().getString(R.string.text_hour_ago);
                }
            } else if (days <= 1) {
                timeText = days + " " + context.getResources().getString(R.string.text_day_ago);
            } else {
                timeText = formatDate(timeMillis) + " " + formatClockTime(timeMillis).toUpperCase();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeText;
    }

    private String formatDate(long timeMillis) {
        String dateText = "";
        try {
            // The English locale is passed to the Calendar; DateFormat then renders the pattern,
            // e.g. "05 Mar, " plus the year.
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(timeMillis);
            dateText = DateFormat.format("dd MMM, yyyy", calendar).toString();
            new SimpleDateFormat("dd MMM, yyyy");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dateText;
    }

    private String formatClockTime(long timeMillis) {
        String clockText;
        try {
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(timeMillis);
            // A 12-hour clock with an AM/PM marker; the caller upper-cases it.
            clockText = DateFormat.format("hh:mm a", calendar).toString();
        } catch (Exception e) {
            e.printStackTrace();
            clockText = "";
        }
        return clockText;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if (notifications == null)
            return 0;
        return notifications.size();
    }

    public NotificationAdapter(Context context, List<Notification2> notifications) {
        this.notifications = notifications;
        this.context = context;
    }

    /**
     * This is the only way the row-click callback is set.
     */
    public void setCenterListener(CenterListener centerListener) {
        this.centerListener = centerListener;
    }
}
