/*
 * Supplies the three tabs of the main pager (speed test, map and stats, and history) with titles
 * read from string resources.
 */
package app.ui.history;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.grade.ui.HistoryFragment;
import app.grade.ui.MapAndStatsFragment;
import app.grade.ui.SpeedTestFragment;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Read from the application's resources when the adapter is created, in tab order.
     */
    public String[] titles = new String[]{Application.getInstance().getString(R.string.speedtest),
            Application.getInstance().getString(R.string.map),
            Application.getInstance().getString(R.string.history)};

    public TabPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Tab 0 is the speed test, 1 the map and stats, 2 the history; each fragment gets its position.
     */
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return SpeedTestFragment.newInstance(position);
            case 1:
                return MapAndStatsFragment.newInstance(position);
            default:
                // Any position other than 0 and 1 gives the history fragment. getCount keeps
                // positions to 0 through 2.
                return HistoryFragment.newInstance(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int getCount() {
        return 3;
    }
}
