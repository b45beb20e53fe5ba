/*
 * Shows a MessageDialog over the video call screen, with the given title and the invitation_failed
 * string. Any exception while creating or showing it is printed and otherwise dropped.
 */
package app.call.handlers;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.agoracall.activities.VideoCallActivity;

import app.dialog.MessageDialog;

public class VideoInvitationFailedDialog implements Runnable {
	
	public final VideoCallActivity activity;
	public final String title;
	public VideoInvitationFailedDialog(VideoCallActivity videoCallActivity, String title) {
		this.activity = videoCallActivity;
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
