/*
 * Handles the confirm tap in the live-stream description dialog. It trims the entered text and
 * rejects it if it contains a listed abusive word. Otherwise it stores the text as the pinned
 * description on LiveActivity, shows it under a pin symbol and closes the dialog.
 * ClearDescriptionClickListener resets the same LiveActivity fields.
 */
package app.live.chat;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.livestreaming.activities.LiveActivity;

import app.constants.AppConstants;
import app.util.AstroUtils;

public final class AddDescriptionClickListener implements View.OnClickListener {
    public final LiveActivity activity;

    public final EditText input;

    @Override
    public final void onClick(View view) {
        LiveActivity liveActivity = this.activity;
        EditText editText = this.input;
        String inputString = editText.getText().toString().trim();
        // Blank or whitespace-only input does nothing and leaves the dialog open.
        if (inputString.length() != 0) {
            boolean containAnyWord =
                    AstroUtils.containsAnyWord(inputString, AppConstants.abusiveWords);
            // A match clears the field and returns before any LiveActivity state changes.
            if (containAnyWord) {
                Toast.makeText(
                        liveActivity,
                        liveActivity.getString(R.string.donot_enter_abuse),
                        Toast.LENGTH_LONG)
                        .show();
                editText.setText("");
                return;
            }
            // An empty chat user id is replaced with "0" before sendPinnedMessage uses it.
            if (liveActivity.chatUserId.isEmpty()) {
                liveActivity.chatUserId = "0";
            }
            // A message that fails the contact/abuse check is reported; it is still stored and shown
            // as the description below.
            if (!liveActivity.isMessageAllowed(inputString)) {
                liveActivity.sendPinnedMessage(liveActivity.chatUserId, inputString, "live");
            }
            liveActivity.setAstroDescription(inputString);
            liveActivity.pinnedDescription = inputString;
            Toast.makeText(
                    liveActivity,
                    liveActivity.getString(R.string.description_added),
                    Toast.LENGTH_SHORT)
                    .show();
            liveActivity.pinnedButton.setText(
                    liveActivity.getResources().getString(R.string.tap_to_edit_desc));
            liveActivity.pinMessageText.setVisibility(View.VISIBLE);

            // The pinned line is the pin symbol string, a space, then the text, so "Hello" shows
            // as the symbol followed by " Hello".
            StringBuilder s1 = new StringBuilder();
            s1.append(liveActivity.getString(R.string.pin_symbol));
            s1.append(" ");
            s1.append(inputString);
            liveActivity.pinMessageText.setText(s1.toString());
            // Calling onBackPressed on pinDialog closes it, and this happens only after all the
            // state above is updated.
            liveActivity.pinDialog.onBackPressed();
        }
    }

    public AddDescriptionClickListener(LiveActivity liveActivity, EditText editText) {
        this.activity = liveActivity;
        this.input = editText;
    }
}
