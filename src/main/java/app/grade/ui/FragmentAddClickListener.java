package app.grade.ui;

import app.ui.history.AppListAdapter;

/**
 * The speed-test tab's add listener on its app list; the list's click listeners reach the tab
 * through it.
 */
public class FragmentAddClickListener implements AppListAdapter.AddClickListener {
    public final SpeedTestFragment fragment;

    public FragmentAddClickListener(SpeedTestFragment fragment) {
        this.fragment = fragment;
    }
}
