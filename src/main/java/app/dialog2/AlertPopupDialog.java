/*
 * Shows a confirmation popup with Yes and No buttons that cannot be cancelled, with its heading
 * text and Yes action taken from fragment arguments. onAttach keeps the host activity and onCreate
 * reads the message and confirmation type. onCreateView builds the views, applies fonts and wires
 * the buttons. Yes asks the DashboardActivity host to update chat or call availability with value
 * 1, and No only dismisses. The host reference is cleared in onDestroyView.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.DashboardActivity;
import com.zalratec.astrologer.application.VartaAstrologerApplication;

import d.c.a.b.h.f.FontUtils;

public class AlertPopupDialog extends BaseDialogFragment {
    public Dialog dialog;
    public TextView headingView;
    public String message;
    /**
     * Host captured in onAttach; it is used for font loading and the Yes callback, and it is set
     * to null in onDestroyView.
     */
    public Activity activity;
    /**
     * 1 selects chat availability on Yes. Any other value, including the 0 that getInt returns
     * when the key is absent, selects call availability.
     */
    public int confirmationType;

    public static final int DEFAULT_CODE = 0;

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        int languageCode = VartaAstrologerApplication.instance.languageIndex;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments bundle is used without a null check, so the fragment has to be created
        // with arguments holding MsgKey and confirmationType.
        Bundle bundle = this.getArguments();
        this.message = bundle.getString("MsgKey");
        this.confirmationType = bundle.getInt("confirmationType");
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        this.dialog = getDialog();
        dialog.getWindow().requestFeature(1);
        dialog.getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
        // Together these two calls stop both outside taps and the back key from closing the popup,
        // so only the two buttons can dismiss it.
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setCancelable(false);
        View v = inflater.inflate(R.layout.lay_alert_pop_up, container);
        (headingView = v.findViewById(R.id.tvPopupHeading)).setText(this.message);
        Button bNo = (Button) v.findViewById(R.id.btnCancel);
        Button bYes = (Button) v.findViewById(R.id.btnPopupGetRashi);
        bNo.setVisibility(View.VISIBLE);
        bNo.setText(getString(R.string.no));
        bYes.setText(getString(R.string.yes));

        FontUtils.setTextViewFont(activity, headingView, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setButtonFont(activity,bNo, "fonts/OpenSans-Bold.ttf");
        FontUtils.setButtonFont(activity,bYes, "fonts/OpenSans-Bold.ttf");
        bYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The popup is dismissed before the host is called, so it closes even when that
                // call throws.
                dialog.dismiss();
                // Any exception, such as a cast failure when the host is not a DashboardActivity,
                // is swallowed, and no availability update happens.
                try {
                    if (confirmationType == 1) {
                        ((DashboardActivity) activity).updateChatAvailability(1);
                    } else {
                        ((DashboardActivity) activity).updateCallAvailability(1);
                    }
                } catch (Exception ignored) {

                }
            }
        });

        bNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                AlertPopupDialog.this.dialog.dismiss();
            }
        });
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity = null;
    }
}
