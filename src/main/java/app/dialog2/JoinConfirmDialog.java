/*
 * A frameless confirmation dialog with a transparent background, a close icon and a home button.
 * onCreateView inflates the layout, binds the views, applies fonts and sends both clicks to
 * onClick. onClick tells the two views apart by reference. Closing only dismisses the dialog,
 * while the home button also finishes the host activity.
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
import android.widget.TextView;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.RegisterActivity;

import d.c.a.b.h.f.FontUtils;

public class JoinConfirmDialog extends BaseDialogFragment implements View.OnClickListener {

    public ImageView closeIcon;
    public TextView titleView;
    public TextView descriptionView;
    public Button homeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.join_confirmation_dialog, container);
        // requestFeature has to run before the dialog window gets its content, which is why it
        // happens here in onCreateView.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_transparent);
        closeIcon = view.findViewById(R.id.imgDialogClose);
        titleView = view.findViewById(R.id.textDialogTitle);
        descriptionView = view.findViewById(R.id.tvDesc);
        homeButton = view.findViewById(R.id.btnHome);
        FontUtils.setTextViewFont(getActivity(), titleView, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(getActivity(), descriptionView, "fonts/OpenSans-Regular.ttf");
        FontUtils.setButtonFont(getActivity(), homeButton, "fonts/OpenSans-Bold.ttf");
        closeIcon.setOnClickListener(this);
        homeButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by reference, so only the exact instances bound in onCreateView
        // match.
        if (v == closeIcon) {
            dismiss();

        } else if (v == homeButton) {
            dismiss();
            // The host is fetched after dismiss(); the cast throws ClassCastException if this
            // dialog is shown from any activity other than RegisterActivity.
            RegisterActivity activity = (RegisterActivity) getActivity();
            activity.finish();
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
