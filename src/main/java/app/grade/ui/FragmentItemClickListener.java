package app.grade.ui;

import app.ui.history.AppListAdapter;

/**
 * The speed-test tab's item listener on its app list; the list's click listeners reach the tab
 * through it.
 */
public class FragmentItemClickListener implements AppListAdapter.ItemClickListener {
    public final SpeedTestFragment fragment;

    public FragmentItemClickListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }
}
