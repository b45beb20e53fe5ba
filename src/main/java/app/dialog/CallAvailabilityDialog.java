/*
 * Shows a dialog with three switches for the astrologer's audio, video and private call
 * availability, each stored in Firebase under AstrologersLiveStreaming/<id>/call_status. When an
 * astrologer id is given, onCreateView attaches a CallStatusValueListener that sets the switches
 * from the stored values. Each later switch change is written to its own child key, and a
 * completion listener then sets the switch label to the written text. onDestroy detaches the
 * reading listener if it is still registered. Without an id the switches only change on screen.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import androidx.fragment.app.DialogFragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.zalratec.astrologer.R;

import d.c.a.b.h.f.FontUtils;

import app.textutil.StringHelper;

public class CallAvailabilityDialog extends DialogFragment {
    public Activity activity;
    public String astrologerId;
    /**
     * Kept so onDestroy can detach the status listener; CallStatusValueListener also reads both
     * fields to remove itself after its first parsed snapshot.
     */
    public DatabaseReference statusReference;
    public ValueEventListener statusListener;

    /**
     * Used when the system recreates the fragment; activity and astrologerId then stay null, so no
     * status is read or written.
     */
    public CallAvailabilityDialog() {

    }

    public CallAvailabilityDialog(Activity activity, String astrologerId) {
        this.activity = activity;
        this.astrologerId = astrologerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_availability_dialog, container);
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(true);
        SwitchCompat switchCompatAudio = view.findViewById(R.id.switch_avl_for_call);
        SwitchCompat switchCompatVideo = view.findViewById(R.id.switch_avl_for_call_video);
        SwitchCompat switchCompatPrivateCall = view.findViewById(R.id.switch_avl_for_call_private);
        TextView txtHead = view.findViewById(R.id.txt_head);
        FontUtils.setTextViewFont(activity, txtHead, "fonts/OpenSans-Bold.ttf");
        TextView txtAudio = view.findViewById(R.id.audio_call_text);
        FontUtils.setTextViewFont(activity, txtAudio, "fonts/OpenSans-SemiBold.ttf");
        TextView txtVideo = view.findViewById(R.id.video_call_text);
        FontUtils.setTextViewFont(activity, txtVideo, "fonts/OpenSans-SemiBold.ttf");
        TextView txtPrivate = view.findViewById(R.id.private_call_text);
        FontUtils.setTextViewFont(activity, txtPrivate, "fonts/OpenSans-SemiBold.ttf");

        ImageView cross = view.findViewById(R.id.iv_close_dialog);
        cross.setOnClickListener(new CloseDialogClickListener(this));

        Button btnDone = view.findViewById(R.id.btn_done);
        btnDone.setOnClickListener(new CallDialogDismissListener(this));

        // read the current status from firebase when an astrologer id is known
        if (!TextUtils.isEmpty(astrologerId)) {
            FirebaseDatabase database = FirebaseDatabase.getInstance();
            // The same listener object is stored in statusListener and registered, so both this
            // dialog and the listener itself can remove it later.
            statusListener = new CallStatusValueListener(this, switchCompatAudio, switchCompatVideo, switchCompatPrivateCall);
            // For example, id "42" gives the path AstrologersLiveStreaming/42/call_status, the
            // same parent node the three setters write their children under.
            statusReference = database.getReference(StringHelper.newBuilder("AstrologersLiveStreaming/").append(astrologerId).append("/").append("call_status").toString());
            statusReference.addValueEventListener(statusListener);
        }

        switchCompatAudio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                // The label changes at once, and the completion listener sets the same text again
                // after the write finishes.
                String status = b ? "On" : "Off";
                buttonView.setText(status);
                setAudioStatus(status, buttonView);
            }
        });

        switchCompatVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                String status = b ? "On" : "Off";
                buttonView.setText(status);
                setVideoStatus(status, buttonView);
            }
        });

        // isPressed is false when setChecked is called for the loaded status, so this switch's
        // loaded value is not written back. The audio and video listeners have no such check and
        // write the loaded value back whenever setChecked changes their state.
        switchCompatPrivateCall.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // only handle changes made by the user
                if (buttonView.isPressed()) {
                    String status = isChecked ? "On" : "Off";
                    buttonView.setText(status);
                    setPrivateCallStatus(status, buttonView);
                }
            }
        });
        return view;
    }

    /**
     * Writes "On" or "Off" to the AstroAudioStatus child. With an empty astrologer id nothing is
     * written, and any exception is swallowed, so the switch stays toggled on screen even when no
     * write happens.
     */
    private void setAudioStatus(String status, CompoundButton buttonView) {
        try {
            if (!TextUtils.isEmpty(astrologerId)) {
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference callStatusRef = database.getReference("AstrologersLiveStreaming/" + astrologerId + "/call_status");
                DatabaseReference audioStatusRef = callStatusRef.child("AstroAudioStatus");
                audioStatusRef.setValue(status).addOnCompleteListener(new AudioCallStatusListener(buttonView, status));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows the audio setter's pattern for the AstroVideoStatus child, with
     * VideoCallStatusListener updating the label.
     */
    private void setVideoStatus(String status, CompoundButton buttonView) {
        try {
            if (!TextUtils.isEmpty(astrologerId)) {
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference callStatusRef = database.getReference("AstrologersLiveStreaming/" + astrologerId + "/call_status");
                DatabaseReference videoStatusRef = callStatusRef.child("AstroVideoStatus");
                videoStatusRef.setValue(status).addOnCompleteListener(new VideoCallStatusListener(buttonView, status));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Follows the same pattern for the AstroPrivateCallStatus child.
     */
    private void setPrivateCallStatus(String status, CompoundButton buttonView) {
        try {
            if (!TextUtils.isEmpty(astrologerId)) {
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                DatabaseReference callStatusRef = database.getReference("AstrologersLiveStreaming/" + astrologerId + "/call_status");
                DatabaseReference privateCallStatusRef = callStatusRef.child("AstroPrivateCallStatus");
                privateCallStatusRef.setValue(status).addOnCompleteListener(new PrivateCallStatusListener(buttonView, status));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Detaches the reader in case the dialog closes before any snapshot was parsed, because
     * CallStatusValueListener removes itself only after a successful parse.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusReference != null && statusListener != null) {
            statusReference.removeEventListener(statusListener);
        }
    }
}
