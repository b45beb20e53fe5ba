/*
 * Dialog that opens the soft keyboard when built and hides it before closing on a back press or
 * touch.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * handles closing of keyboard in views
 */
public class KeyboardDialog extends Dialog {

    public Activity activity;

    public KeyboardDialog(Activity context) {
        super(context);
        activity = context;
        // SHOW_FORCED toggling flips the keyboard's current state, so it opens only if it was
        // hidden.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public final void hideKeyboard() {
        // With no focused view there is no window token, so nothing is hidden.
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        cancel();
        super.onBackPressed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Down and move events that reach the dialog itself close it and are consumed; other
        // actions pass through.
        if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
            hideKeyboard();
            cancel();
            return true;
        } else {
            return false;
        }
    }
}
