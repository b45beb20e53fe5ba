/*
 * One-shot global layout listener that forwards the first layout pass of a view to
 * BaseLiveActivity.onLayoutReady.
 */
package app.live.chat;

import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BaseLiveActivity owner;
    public final View view;

    public LayoutReadyListener(BaseLiveActivity owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public void onGlobalLayout() {
        // Removing itself first keeps later layout passes from calling onLayoutReady again.
        view.getViewTreeObserver()
                .removeOnGlobalLayoutListener(this);
        owner.onLayoutReady();
    }
}
