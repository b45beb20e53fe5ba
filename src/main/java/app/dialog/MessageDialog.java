/*
 * Shows a message dialog that cannot be cancelled, with the heading and body text passed to the
 * constructor. The body is always set and the heading only when it is non-empty. The OK and close
 * buttons both dismiss the dialog through the shared onClick.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;

public class MessageDialog extends DialogFragment implements View.OnClickListener {


    public ImageView btnCross;
    public Button btnOk;
    public TextView txtThanku, txtMeesage;
    /**
     * Both default to empty, so after the no-argument constructor the body is empty and the
     * heading keeps the layout's own text.
     */
    public String messageText = "", thankyouText = "";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View cview = inflater.inflate(R.layout.call_msg_dialog, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Back presses and touches outside do not close the dialog, which leaves the two buttons
        // as the only way out.
        setCancelable(false);

        // initialise views
        txtThanku = cview.findViewById(R.id.thanku_txt);
        txtMeesage = cview.findViewById(R.id.msg_txt);
        btnCross = cview.findViewById(R.id.cross_btn);
        btnOk = cview.findViewById(R.id.ok_button);


        FontUtils.setTextViewFont(getActivity(), txtThanku, "fonts/OpenSans-SemiBold.ttf");
        FontUtils.setTextViewFont(getActivity(), txtMeesage, "fonts/OpenSans-Regular.ttf");
        FontUtils.setButtonFont(getActivity(), btnOk, "fonts/OpenSans-Bold.ttf");


        txtMeesage.setText(messageText);
        // An empty heading keeps whatever text the layout defines for that view.
        if (thankyouText.length() > 0) {
            txtThanku.setText(thankyouText);
        }

        // Made visible every time the view is built, whatever the layout sets.
        btnOk.setVisibility(View.VISIBLE);
        btnOk.setOnClickListener(this);
        btnCross.setOnClickListener(this);
        return cview;
    }

    /**
     * Both texts are stored as given. A null message shows as empty text, but a null heading fails
     * later in onCreateView.
     */
    public MessageDialog(String message, String thankyouText, boolean is_error) {
        this.messageText = message;
        this.thankyouText = thankyouText;
    }

    public MessageDialog() {
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both buttons share this one listener and are told apart by view id; any other id is
        // ignored.
        if (i == R.id.cross_btn || i == R.id.ok_button) {
            dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
