package app.ui.history;

import c.k.a.j_2;
import c.k.a.q;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

/**
 * Pager with three fixed tabs whose titles are read when the adapter is created.
 */
public class TabPagerAdapter extends q {

    public String[] titles = new String[]{Application.getInstance().getString(R.string.speedtest),
            Application.getInstance().getString(R.string.map),
            Application.getInstance().getString(R.string.history)};

    public TabPagerAdapter(j_2 fm) {
        super(fm);
    }

    @Override
    public CharSequence d(int position) {
        // Index must be 0 to 2; anything else throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

    @Override
    public int c() {
        // Must stay equal to the titles length.
        return 3;
    }
}
