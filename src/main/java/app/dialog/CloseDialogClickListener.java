/*
 * Dismisses the availability dialog it holds when clicked; that dialog attaches it to its close
 * icon.
 */
package app.dialog;

import android.view.View;

public final class CloseDialogClickListener implements View.OnClickListener {
    public final CallAvailabilityDialog dialog;

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }

    public CloseDialogClickListener(CallAvailabilityDialog dialog) {
        this.dialog = dialog;
    }
}
