/*
 * Lets the user drag an image view with one finger and resize it with two, keeping all gesture
 * state in fields of the given ChatWindowActivity. ACTION_DOWN sets unusedArray to 1, so moves
 * reposition the view. ACTION_POINTER_DOWN sets it to 2 when the fingers are far enough apart, so
 * moves scale the view instead. Lifting one finger sets it to 0. ACTION_UP or ACTION_OUTSIDE sets
 * isZoomed, which stops all movement until the next ACTION_DOWN.
 */
package app.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalratec.astrologer.activity.ChatWindowActivity;

public final class ChatImageTouchListener implements View.OnTouchListener {
    public final ChatWindowActivity activity;

    public ChatImageTouchListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // Every branch returns true, so the view keeps receiving the rest of the gesture.
        ImageView view = (ImageView) v;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {


            case MotionEvent.ACTION_DOWN:
                // Stores the offset from the finger's screen position to the view's position,
                // which keeps the grab point under the finger during moves: view x 100 and raw x
                // 250 give touchX -150, and a move to raw x 300 puts the view at 150.
                activity.touchX = view.getX() - event.getRawX();
                activity.touchY = view.getY() - event.getRawY();

                activity.startPoint.set(event.getX(), event.getY());
                activity.isZoomed = false;
                activity.unusedArray = 1;
                activity.matrixValues = null;


                break;

            case MotionEvent.ACTION_MOVE:

                if (!activity.isZoomed) {
                    if (activity.unusedArray == 1) {

                        // A zero duration applies the new position at once.
                        view.animate().x(event.getRawX() + activity.touchX)
                                .y(event.getRawY() + activity.touchY).setDuration(0).start();

                    } else if (activity.unusedArray == 2) {
                        if (event.getPointerCount() == 2) {

                            float newDist = activity.spacing(event);
                            // Spacings of 10 px or less leave the scale unchanged.
                            if (newDist > 10f) {
                                float oldScale = activity.scale;
                                // Current spacing over spacing at the last scaled event. For example,
                                // 100 px then 150 px gives 1.5.
                                float scale = newDist / oldScale;
                                activity.scale = newDist;
                                float newScaleX = view.getScaleX() * scale;
                                view.setScaleX(newScaleX);
                                // Both axes take the X scale, so the image keeps its proportions.
                                view.setScaleY(newScaleX);
                            }
                        }
                    }
                }
                return true;


            case MotionEvent.ACTION_UP:
                if (activity.unusedArray == 1) {

                    event.getX();
                    event.getY();


                }
                activity.isZoomed = true;

                activity.unusedArray = 0;
                activity.matrixValues = null;
                // falls through

            case MotionEvent.ACTION_OUTSIDE:
                activity.isZoomed = true;
                activity.unusedArray = 0;
                activity.matrixValues = null;
                return true;


            case MotionEvent.ACTION_POINTER_UP:

                activity.unusedArray = 0;
                activity.matrixValues = null;
                break;

            case MotionEvent.ACTION_POINTER_DOWN:

                // The spacing is stored even when it is too small. Only above 10 px is the
                // midpoint recorded and mode 2 entered; otherwise the mode stays as it was.
                activity.scale = activity.spacing(event);
                if (activity.scale > 10f) {
                    PointF point = activity.midPoint;
                    float x = event.getX(0) + event.getX(1);
                    float y = event.getY(0) + event.getY(1);
                    point.set(x / 2, y / 2);
                    activity.unusedArray = 2;
                }
                activity.matrixValues = new float[4];
                activity.matrixValues[0] = event.getX(0);
                activity.matrixValues[1] = event.getX(1);
                activity.matrixValues[2] = event.getY(0);
                activity.matrixValues[3] = event.getY(1);

                return true;
        }

        return true;
    }

}
