/*
 * Advances the featured pager by one page per run, using the static currentPosition counter shared
 * through ActLearnAstrology.
 */
package app.listeners;

import com.zalratec.astrologer.activity.ActLearnAstrology;

public class SlideshowRunnable implements Runnable {

    public final ActLearnAstrology activity;

    public SlideshowRunnable (ActLearnAstrology activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (ActLearnAstrology.currentPosition == ActLearnAstrology.featuredCount) {
            ActLearnAstrology.currentPosition = 0;
            activity.viewPager.setCurrentItem(ActLearnAstrology.currentPosition, true);
        } else {
            // The post-increment shows the current index and then advances the counter; e.g. with
            // featuredCount 3, runs show pages 0, 1 and 2, then the run that finds 3 resets the
            // counter and shows 0.
            activity.viewPager.setCurrentItem(ActLearnAstrology.currentPosition++, true);
        }
    }
}
