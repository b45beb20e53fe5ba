/*
 * Dismisses the activity's progressDialog when a button of the dialog it is attached to is
 * clicked, whichever button it is.
 */
package app.ui;

import android.content.DialogInterface;

import com.zalralor.android.ui.LibActAstroShop;

public class DismissDialogListener implements DialogInterface.OnClickListener {
    public final LibActAstroShop activity;

    public DismissDialogListener(LibActAstroShop activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.progressDialog.dismiss();
    }
}
