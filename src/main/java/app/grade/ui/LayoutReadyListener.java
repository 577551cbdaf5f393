/*
 * One-shot layout listener for the speed test fragment. Once the card has been measured, it stores
 * the card's size as the screen width and height. It then moves the card, header and app list off
 * by one full height or width, and places the intro circles. Navigation is disabled meanwhile and
 * turned back on after a delay.
 */
package app.grade.ui;

import android.view.ViewTreeObserver;

import app.preferences.AppPreferences;

public class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final SpeedTestFragment speedTestFragment;

    public LayoutReadyListener(SpeedTestFragment speedTestFragment) {
        this.speedTestFragment = speedTestFragment;
    }

    @Override
    public void onGlobalLayout() {
        // Removed first so later layout passes don't move the views again.
        speedTestFragment.speedTestCard.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        speedTestFragment.screenWidth = speedTestFragment.speedTestCard.getWidth();
        speedTestFragment.screenHeight = speedTestFragment.speedTestCard.getHeight();

        speedTestFragment.speedTestCard.setY(speedTestFragment.screenHeight);
        speedTestFragment.headerLayout.setX(speedTestFragment.screenWidth);
        speedTestFragment.appsList.setX(speedTestFragment.screenWidth);

        boolean welcomeShown = AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false);
        int delay = 0;
        // Extra delay while the welcome dialog has not been shown yet
        if (!welcomeShown) {
            // Adds 2000 ms, so the wait before navigation returns becomes 3700 ms instead of 1700
            // ms.
            delay = 2000;
        }

        speedTestFragment.setNavigationEnabled(false);

        speedTestFragment.positionIntroCircles();

        speedTestFragment.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpeedTestFragment.setNavigationEnabledFor(speedTestFragment, true);
            }
        }, delay + 1700);
    }
}
