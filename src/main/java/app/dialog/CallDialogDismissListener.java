/*
 * Dismisses the availability dialog it holds when clicked; that dialog attaches it to its Done
 * button.
 */
package app.dialog;

import android.view.View;

public final class CallDialogDismissListener implements View.OnClickListener {
    public final CallAvailabilityDialog dialog;

    @Override
    public final void onClick(View view) {
       dialog.dismiss();
    }

    public CallDialogDismissListener(CallAvailabilityDialog dialog) {
        this.dialog = dialog;
    }
}
