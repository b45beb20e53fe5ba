/*
 * Handles the accept button on the chat invite screen. It logs the click, marks the activity as
 * having received a choice, sends the accept-invite event, and then calls acceptRequest.
 */
package app.dialog;

import android.view.View;

import app.constants.AppConstants;
import app.util.AstroUtils;

import com.zalratec.astrologer.dialog.ChatAcceptRejectActivity;

public class AcceptClickListener implements View.OnClickListener {
    public final ChatAcceptRejectActivity activity;

    public AcceptClickListener(ChatAcceptRejectActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View v) {
        AstroUtils.appendDebugLog("ChatAcceptRejectActivity() accept_button click");
        activity.isAcceptOrRejectCalled = true;
        activity.sendFirebaseEvent(AppConstants.acceptInviteDialogEvent);
        activity.acceptRequest();
    }
}
