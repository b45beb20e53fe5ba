/*
 * Dismisses the given dialog on click directly, without going through the dashboard activity.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

public final class DashboardDialogCloseListener implements View.OnClickListener {
    public final Dialog dialog;

    public DashboardDialogCloseListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
