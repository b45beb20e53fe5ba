/*
 * Editor-action handler that ignores its activity argument and returns false for every action, so
 * the text view's default behaviour applies.
 */
package app.listeners;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zalratec.astrologer.activity.ChatWindowActivity;

public class ChatEditorActionListener implements TextView.OnEditorActionListener {

    public ChatEditorActionListener(ChatWindowActivity activity) {
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return false;
    }
}
