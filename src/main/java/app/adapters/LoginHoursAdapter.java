/*
 * Lists login time per date. Each row shows a date rewritten from month-day-year to day-month-year
 * order and a decimal hour count rendered as HH:MM:SS. A null list gives zero rows. The date and
 * hours are parsed inside one try block, so a failure is only printed.
 */
package app.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;
import app.astro.main.models.AstroHours;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class LoginHoursAdapter extends RecyclerView.Adapter {
    public List<AstroHours> loginHours;
    public Activity activity;

    public LoginHoursAdapter(Activity activity, List<AstroHours> loginHours) {
        this.activity = activity;
        this.loginHours = loginHours;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.row_item_login_hours, parent, false);
        return new LoginHoursViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LoginHoursViewHolder loginHoursViewHolder = (LoginHoursViewHolder) holder;
        // Guards against a null list and a position past its end.
        if (loginHours == null || loginHours.size() <= position) {
            return;
        }
        AstroHours hours = loginHours.get(position);
        if (hours != null) {
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd-yyyy");
                SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                // The input must match MM-dd-yyyy. Reformatting moves the day in front of the
                // month and leaves the year last.
                Date date = simpleDateFormat.parse(loginHours.get(position).getDate());
                String strDate = format.format(date);
                loginHoursViewHolder.dateText.setText(strDate);
                // The string is read as fractional hours and rounded to whole seconds: "1.5" gives
                // 5400 seconds, which is shown as 01:30:00.
                float hoursInSeconds = Float.parseFloat(loginHours.get(position).getHours());
                int seconds = Math.round(hoursInSeconds * 60 * 60);
                String totalHours = formatHours(seconds);
                loginHoursViewHolder.hoursText.setText(totalHours);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        if (null == loginHours) {
            return 0;
        }
        return loginHours.size();
    }

    public class LoginHoursViewHolder extends RecyclerView.ViewHolder {
        public TextView dateText;
        public TextView hoursText;

        public LoginHoursViewHolder(@NonNull View itemView) {
            super(itemView);
            dateText = itemView.findViewById(R.id.login_date);
            hoursText = itemView.findViewById(R.id.login_hours);

            // Fonts are applied once per holder at creation, not on every bind.
            FontUtils.setTextViewFont(activity, dateText, "fonts/OpenSans-SemiBold.ttf");
            FontUtils.setTextViewFont(activity, hoursText, "fonts/OpenSans-SemiBold.ttf");
        }
    }

    /**
     * Splits a second count into hours, minutes and seconds. Hours are not wrapped at 24, so 90061
     * seconds gives 25:01:01.
     */
    public final String formatHours(int seconds) {
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int sec = (seconds % 3600) % 60;
        return twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(sec);
    }

    /**
     * Pads single digits with a leading zero: 0 becomes "00", 7 becomes "07", and 12 stays "12".
     */
    public final String twoDigits(int time) {

        if (time == 0) {
            return "00";
        }
        if (time / 10 == 0) {
            return "0" + time;
        } else {
            return String.valueOf(time);
        }
    }
}
