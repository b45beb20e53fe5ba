/*
 * Shows a MessageDialog over the voice call screen, with the given title and the invitation_failed
 * string, through the activity's support fragment manager. Any exception while creating or showing
 * it is printed and otherwise dropped.
 */
package app.call.handlers;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.agoracall.activities.VoiceCallActivity;

import app.dialog.MessageDialog;

public class VoiceInvitationFailedDialog implements Runnable {
    public final VoiceCallActivity activity;
    public final String title;
    public VoiceInvitationFailedDialog(VoiceCallActivity voiceCallActivity, String title) {
        this.activity = voiceCallActivity;
        this.title = title;
    }

    @Override
    public void run() {
        try {
            new MessageDialog(this.title, this.activity.getString(R.string.invitation_failed), true)
                    .show(this.activity.getSupportFragmentManager(), "Dialog");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
