/*
 * Dismisses the given chat dialog when the view is tapped and changes no other state in the chat
 * window.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.zalratec.astrologer.activity.ChatWindowActivity;

public class ChatDialogDismissListener implements View.OnClickListener {
    public final Dialog dialog;

    public ChatDialogDismissListener(ChatWindowActivity activity, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
