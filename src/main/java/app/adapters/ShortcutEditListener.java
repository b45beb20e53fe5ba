/*
 * Opens ShortcutsAddActivity in update mode for one shortcut. It passes the shortcut's id, head
 * and content as intent extras.
 */
package app.adapters;

import android.content.Intent;
import android.view.View;

import com.zalratec.astrologer.activity.ShortcutsAddActivity;

import app.model.Shortcut;

public class ShortcutEditListener implements View.OnClickListener {
    public final ShortcutAdapter adapter;
    public final Shortcut shortcut;

    public ShortcutEditListener(ShortcutAdapter adapter, Shortcut shortcut) {
        this.adapter = adapter;
        this.shortcut = shortcut;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(adapter.activity, ShortcutsAddActivity.class);
        i.putExtra("isUpdate", true);
        // Concatenating with "" makes the id a String extra, so the receiving screen has to read
        // SC_ID as a string, not a number.
        i.putExtra("SC_ID", shortcut.id + "");
        i.putExtra("SC_HEAD", shortcut.head);
        i.putExtra("SC_CONT", shortcut.content);
        adapter.activity.startActivity(i);
    }
}
