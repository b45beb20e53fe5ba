/*
 * Sets the private-call switch's label to the status text once the Firebase write of that status
 * completes, on success and on failure alike.
 */
package app.dialog;

import android.widget.CompoundButton;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class PrivateCallStatusListener implements OnCompleteListener {
    public final CompoundButton button;
    public final String status;

    @Override
    public final void onComplete(Task it) {
        button.setText(status);
    }

    public PrivateCallStatusListener(CompoundButton button, String status) {
        this.button = button;
        this.status = status;
    }
}
