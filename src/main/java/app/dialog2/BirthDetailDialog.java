/*
 * Shows a person's birth date, time and place in a popup, plus occupation and marital status when
 * both are given, and lets the user open a kundli through a companion app. onAttach keeps the host
 * activity, and onCreateView binds the views, applies fonts and fills them from the argument
 * bundle. Along the way it converts a 24-hour "H:M" birth time to a 12-hour AM/PM label. onClick,
 * registered for the close icon and both buttons, dismisses the dialog or launches the kundli.
 * Launching happens only when the network is available, and otherwise a snackbar is shown through
 * the host.
 */
package app.dialog2;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalratec.astrologer.R;

import app.constants.AppConstants;
import app.listeners.BaseActivity;
import app.util.AstroUtils;
import d.c.a.b.h.f.FontUtils;

public class BirthDetailDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Filled from the arguments in onCreateView and read in onClick. The two kundli URLs stay null
     * if no arguments were supplied.
     */
    public String dateOfBirth, timeOfBirth, placeOfBirth, kundliUrl, kundliVirtualUrl;
    public Bundle args;
    public ImageView closeImage;
    public TextView titleView, dobLabel, dobValue, tobLabel, tobValue, pobLabel, pobValue, occupationLabel, occupationValue,
            maritalStatusLabel, maritalStatusValue;
    public LinearLayout occupationLayout, maritalStatusLayout;
    public Button openKundliButton, cancelButton;
    public Activity activity;

    /**
     * These start as empty strings but are overwritten by getString, which yields null for a
     * missing key; the visibility check further down handles both null and blank.
     */
    public String maritalStatus = "", occupation = "";

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.birth_detail_dialog_frag, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
        // Without arguments the whole fill-in block is skipped, so the views keep their layout
        // defaults and the URL fields stay null.
        args = getArguments();
        Activity attachedActivity = activity;
        if (attachedActivity == null) {
            // no fallback: the field keeps its value
            activity = attachedActivity;
        }
        AstroUtils.appendLog("OpenKundli From GetBirthDetails BirthDetailDailogFrag initLayout() ");
        closeImage = v.findViewById(R.id.imgDialogClose);
        titleView = v.findViewById(R.id.textDialogTitle);
        dobLabel = v.findViewById(R.id.dobLblTV);
        dobValue = v.findViewById(R.id.dobValTV);
        tobLabel = v.findViewById(R.id.tobLblTV);
        tobValue = v.findViewById(R.id.tobValTV);
        pobLabel = v.findViewById(R.id.pobLblTV);
        pobValue = v.findViewById(R.id.pobValTV);
        occupationLabel = v.findViewById(R.id.occupation_tv);
        occupationValue = v.findViewById(R.id.occupation_value_tv);
        maritalStatusLabel = v.findViewById(R.id.marital_status_tv);
        maritalStatusValue = v.findViewById(R.id.marital_status_value_tv);
        occupationLayout = v.findViewById(R.id.occupation_layout);
        maritalStatusLayout = v.findViewById(R.id.marital_status_layout);
        openKundliButton = v.findViewById(R.id.btnOpenKundali);
        cancelButton = v.findViewById(R.id.btnCancel);
        // The fonts are loaded through the activity captured in onAttach.
        FontUtils.setTextViewFont(activity, titleView, "fonts/OpenSans-Bold.ttf");
        FontUtils.setButtonFont(activity, openKundliButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setButtonFont(activity, cancelButton, "fonts/OpenSans-Bold.ttf");
        FontUtils.setTextViewFont(activity, dobLabel, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(activity, dobValue, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(activity, tobLabel, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(activity, tobValue, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(activity, pobLabel, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(activity, pobValue, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(activity, occupationLabel, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(activity, occupationValue, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(activity, maritalStatusLabel, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(activity, maritalStatusValue, "fonts/OpenSans-SemiBold.ttf");
        if (args != null) {
            dateOfBirth = args.getString("dateOfBirth");
            timeOfBirth = args.getString("timeOfBirth");
            placeOfBirth = args.getString("placeOfBirth");
            kundliUrl = args.getString("KundliUrl");
            kundliVirtualUrl = args.getString("KundliVirtualUrl");
            maritalStatus = args.getString("maritalStatus");
            occupation = args.getString("occupation");
            dobValue.setText(dateOfBirth);
            String formattedTime = timeOfBirth;
            // The time is split on ':' into hour and minute parts. For example "15:40" gives
            // ["15", "40"], and any extra part such as seconds is ignored.
            String[] timeParts = formattedTime.split(":");
            // A missing minute part or non-numeric text throws inside the try. The empty catch
            // then leaves formattedTime as the raw input, so the time is shown unconverted.
            try {
                int hour = Integer.parseInt(timeParts[0]);
                int minute = Integer.parseInt(timeParts[1]);
                // Hours 0 to 11 keep their value and get AM, so "00:30" is shown with hour 0
                // rather than 12.
                if (hour < 12) {
                    formattedTime = AstroUtils.padTwoDigits(hour) + ":" + AstroUtils.padTwoDigits(minute) + " AM";
                } else if (hour >= 12 && hour < 24) {
                    // Hours 12 to 23 get PM. 12 stays 12 and the others drop by 12, so 15:40
                    // becomes hour 3 PM and 12:10 stays 12 PM.
                    formattedTime = AstroUtils.padTwoDigits(hour != 12 ? hour - 12 : 12) + ":"
                            + AstroUtils.padTwoDigits(minute) + " PM";
                } else if (hour < 24) {
                    formattedTime = "";
                } else {
                    // hours beyond 24 belong to the next day
                    formattedTime = "+" + AstroUtils.padTwoDigits(hour - 24) + ":"
                            + AstroUtils.padTwoDigits(minute) + " AM";
                }
            } catch (Exception e) {
            }
            // This shows the converted label, or the raw string if parsing failed.
            tobValue.setText(formattedTime);
            pobValue.setText(placeOfBirth);
            //show occupation and marital status if non empty
            if (maritalStatus != null && maritalStatus.trim().length() > 0 &&
                    occupation != null && occupation.trim().length() > 0) {
                // Both rows appear only when both values are non-blank after trimming. If either
                // one is null or whitespace, both rows are hidden together.
                occupationLayout.setVisibility(View.VISIBLE);
                maritalStatusLayout.setVisibility(View.VISIBLE);
                maritalStatusValue.setText(maritalStatus);
                occupationValue.setText(occupation);
            } else {
                occupationLayout.setVisibility(View.GONE);
                maritalStatusLayout.setVisibility(View.GONE);
            }
        }
        // This fragment's onClick serves all three views and dispatches on the view id.
        closeImage.setOnClickListener(this);
        openKundliButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The close icon and the cancel button share one branch, which only logs and
            // dismisses.
            case R.id.imgDialogClose:
            case R.id.btnCancel:
                AstroUtils.appendLog("OpenKundli From GetBirthDetails BirthDetailDailogFrag click Cancel OpenKundle ");
                dismiss();
                break;
            case R.id.btnOpenKundali:


                // The analytics and Firebase events are sent on every open tap before the network
                // check, so they are recorded even when the device is offline.
                AstroUtils.trackAnalyticsEvent(
                        AppConstants.eventParam,
                        AppConstants.openKundaliEvent,
                        null
                );

                AstroUtils.logFirebaseEvent(AppConstants.openKundaliEvent, AppConstants.itemClickEvent);

                // When offline the dialog stays open and a snackbar is anchored to the open
                // button. This path casts the host to BaseActivity.
                if (AstroUtils.isNetworkAvailable(activity)) {
                    AstroUtils.appendLog("OpenKundli From GetBirthDetails BirthDetailDailogFrag click OpenKundle ");
                    // The virtual URL is passed before the plain URL, matching the openCompanionApp
                    // parameter order.
                    AstroUtils.openCompanionApp(activity, kundliVirtualUrl, kundliUrl);
                } else {
                    AstroUtils.appendLog("OpenKundli From GetBirthDetails BirthDetailDailogFrag n/w issue ");
                    ((BaseActivity) activity).showSnackbar(openKundliButton, getResources().getString(R.string.no_internet));
                }
                break;
        }
    }
}
