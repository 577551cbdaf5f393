/*
 * Reports a screen view to analytics each time the main pager selects a tab, naming the fragment
 * for positions 0 to 2. Other positions report nothing, and scroll callbacks are ignored.
 */
package app.ui.listeners;

import android.app.Activity;

import androidx.viewpager.widget.ViewPager;

import app.util3.Analytics;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class PageChangeListener implements ViewPager.OnPageChangeListener {

    /**
     * Activity passed to every screen view report.
     */
    public final Activity activity;

    public PageChangeListener(MainActivity a, Activity ctx) {
        this.activity = ctx;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Positions match the tab order of the pager adapter.
        switch (position) {
            case 0:
                Analytics.INSTANCE.reportScreenView(activity, "speedtest_fragment");
                break;
            case 1:
                Analytics.INSTANCE.reportScreenView(activity, "map_and_stats_fragment");
                break;
            case 2:
                Analytics.INSTANCE.reportScreenView(activity, "history_fragment");
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

}
