/*
 * Gives the dialogs of subclasses a set size each time they start: the screen width minus 100
 * pixels, with height wrapping the content.
 */
package app.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any failure, such as no activity being attached, is swallowed and the dialog keeps its
        // default size.
        try {
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            Dialog dialog = getDialog();
            if (dialog != null) {
                // For example, a 1080-pixel-wide screen gives a 980-pixel-wide dialog.
                int dialogWidth = width - 100;
                dialog.getWindow().getAttributes().width = dialogWidth;
                dialog.getWindow().getAttributes().height = WindowManager.LayoutParams.WRAP_CONTENT;
                // Writing the attributes back applies the changed width and height to the window.
                dialog.getWindow().setAttributes(dialog.getWindow().getAttributes());
            }

        } catch (Exception e) {

        }
    }


}
