package com.astrologer.app.widget.swipe;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Lets the call button be dragged upwards; a drag of at least a third of the screen height
 * accepts the call, a shorter one puts the button back.
 */
public class CallSwipeHandler implements View.OnTouchListener {

    public interface SwipeListener {
        void onSwipeAccepted();
    }

    public final Activity activity;
    public final ImageView button;
    public final SwipeListener listener;
    public float startY;

    public CallSwipeHandler(Activity activity, ImageView button, SwipeListener listener) {
        this.activity = activity;
        this.button = button;
        this.listener = listener;
        button.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                view.setTranslationY(Math.min(0, event.getRawY() - startY));
                return true;
            case MotionEvent.ACTION_UP:
                view.setTranslationY(0);
                if (startY - event.getRawY() >= activity.getResources().getDisplayMetrics().heightPixels / 3f) {
                    listener.onSwipeAccepted();
                }
                return true;
        }
        return false;
    }
}
