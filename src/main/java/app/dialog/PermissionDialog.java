/*
 * Shows a non-cancelable permission prompt built from a custom layout, using the message and title
 * given at construction. show() inflates the layout, applies fonts, picks which of two message
 * views is visible, and wires the accept and close buttons, both of which dismiss the dialog. When
 * the context is a DashboardActivity, accept either opens this app's details page in system
 * settings (for the brand value checked in the listener) or starts the overlay-permission screen
 * for a result. The AlertDialog is kept in a field so the click listeners can dismiss it.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;

import d.c.a.b.h.f.FontUtils;

import app.util.AstroUtils;

public class PermissionDialog {

    public AlertDialog dialog;
    public AlertDialog.Builder builder;
    public TextView titleView, messageView;
    public Button acceptButton;
    public String message = "";
    public String thanks = "";
    public Context context;
    public ImageView closeButton;
    public TextView xiaomiMessageView;
    public String brand;

    /**
     * Leaves brand null, so a press from a DashboardActivity takes the overlay-permission branch.
     */
    public PermissionDialog(Context context, String msg, String thanku) {
        this.message = msg;
        thanks = thanku;
        this.context = context;
    }

    public PermissionDialog(Context context, String msg, String thanku, String brand) {
        this.message = msg;
        thanks = thanku;
        this.context = context;
        this.brand = brand;
    }


    /**
     * Builds and shows a new dialog on each call, replacing the builder, view and dialog fields;
     * the returned dialog is the same one held in the dialog field.
     */
    public AlertDialog show() {
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogLayout = inflater.inflate(R.layout.permission_msg_dialog, null);
        titleView = dialogLayout.findViewById(R.id.thanku_txt);
        messageView = dialogLayout.findViewById(R.id.msg_txt);
        xiaomiMessageView = dialogLayout.findViewById(R.id.xiomi_msg_txt);
        closeButton = dialogLayout.findViewById(R.id.cross_btn);
        acceptButton = dialogLayout.findViewById(R.id.accept_button);
        builder.setView(dialogLayout);
        FontUtils.setTextViewFont(context, titleView, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(context, messageView, "fonts/OpenSans-Regular.ttf");
        FontUtils.setTextViewFont(context, xiaomiMessageView, "fonts/OpenSans-Regular.ttf");
        FontUtils.setButtonFont(context, acceptButton, "fonts/OpenSans-Bold.ttf");

        // The check is case-sensitive: a message containing "Settings" uses the alternate view,
        // while one with only "settings" uses the normal view.
        if (message.contains("Settings")) {
            messageView.setVisibility(View.GONE);
            xiaomiMessageView.setVisibility(View.VISIBLE);
            xiaomiMessageView.setText(message);
        } else {
            messageView.setVisibility(View.VISIBLE);
            xiaomiMessageView.setVisibility(View.GONE);
            messageView.setText(message);
        }
        // An empty thanks string keeps whatever title text the layout defines.
        if (thanks.length() > 0) {
            titleView.setText(thanks);
        }
        acceptButton.setVisibility(View.VISIBLE);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any other context type skips both branches, so accept only dismisses the dialog.
                if (context instanceof DashboardActivity) {
                    if (brand != null && brand.equals("xiaomi")) {
                        // Xiaomi devices: open the app's details page in system settings
                        DashboardActivity activity = (DashboardActivity) context;
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                        // Stores the string "0" under this preference key after launching
                        // settings, so code that reads the key sees a reset value.
                        AstroUtils.putPreferenceString(context, "xiaomi_permission_check_start_time", "0");
                    } else {
                        // Other devices: ask for the draw-over-other-apps permission
                        DashboardActivity activity = (DashboardActivity) context;
                        try {
                            Log.d("permission_issue", "okForPermission called");
                            // Request code 22 is what the activity's result callback receives when
                            // the user returns from the overlay screen; a failure to launch is
                            // printed and the dialog still closes.
                            activity.startActivityForResult(new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION",
                                    Uri.parse("package:" + activity.getPackageName())), 22);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Runs after either branch; dialog is already assigned because clicks can only
                // arrive after show() has created it.
                dialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        // A transparent window background lets the inflated layout's own background define the
        // visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        return dialog;
    }
}
