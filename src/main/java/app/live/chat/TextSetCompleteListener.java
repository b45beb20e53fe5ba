/*
 * Completion callback that sets a stored label on a compound button once a Play services task
 * finishes, whether the task succeeded or failed.
 */
package app.live.chat;

import android.widget.CompoundButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class TextSetCompleteListener implements OnCompleteListener {
    public final CompoundButton button;

    public final String text;

    public TextSetCompleteListener(CompoundButton button, String text) {
        this.button = button;
        this.text = text;
    }

    @Override
    public final void onComplete(Task task) {
        this.button.setText(this.text);
    }
}
