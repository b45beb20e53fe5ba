/*
 * Handles the reject button on the chat invite screen. It marks that a choice was made, sends the
 * reject-invite event, logs the click and calls rejectChat. This is the same path the cross button
 * takes, with a different event.
 */
package app.dialog;

import android.view.View;

import app.constants.AppConstants;
import app.util.AstroUtils;

import com.zalratec.astrologer.dialog.ChatAcceptRejectActivity;

public class RejectClickListener implements View.OnClickListener{
    public final ChatAcceptRejectActivity activity;
    public RejectClickListener(ChatAcceptRejectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.isAcceptOrRejectCalled = true;
        activity.sendFirebaseEvent(AppConstants.rejectInviteDialogEvent);
        AstroUtils.appendDebugLog("ChatAcceptRejectActivity() reject_button click");
        activity.rejectChat();
    }
}
