/*
 * Re-enables the activity's Update button after any edit to a watched field, by giving it the
 * purple background and making it clickable again.
 */
package app.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import com.zalratec.astrologer.R;
import com.zalratec.astrologer.activity.ShortcutsAddActivity;

/**
 * Watches the key and message fields: an edit makes the greyed Update button usable again.
 */
public class ShortcutTextWatcher implements TextWatcher {
    public final ShortcutsAddActivity activity;

    public ShortcutTextWatcher(ShortcutsAddActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Any change enables it, even one back to the old text; nothing here greys it out again.
        activity.btnUpdate.setBackgroundResource(R.drawable.bg_button_purple);
        activity.btnUpdate.setClickable(true);
    }
}
