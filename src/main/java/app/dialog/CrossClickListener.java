/*
 * Treats the close (cross) button on the chat invite screen as a rejection. It marks that a choice
 * was made, sends the close-invite event, logs the click and calls rejectChat.
 */
package app.dialog;

import android.view.View;

import app.constants.AppConstants;
import app.util.AstroUtils;

import com.zalratec.astrologer.dialog.ChatAcceptRejectActivity;

public class CrossClickListener implements View.OnClickListener {
    public final ChatAcceptRejectActivity activity;
    public CrossClickListener(ChatAcceptRejectActivity activity) {this.activity = activity;}

    @Override
    public void onClick(View v) {
        activity.isAcceptOrRejectCalled = true;
        activity.sendFirebaseEvent(AppConstants.closeInviteDialogEvent);
        AstroUtils.appendDebugLog("ChatAcceptRejectActivity() crossBtn click");
        activity.rejectChat();
    }
}
