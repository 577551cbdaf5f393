/*
 * Handles a tap on an app row of the app list by opening the performance screen for that row. It
 * reaches the fragment through the adapter's add listener. It then checks that the newest stored
 * speed test result is the one the fragment last ran, and shows a snackbar if not. Otherwise it
 * sends the row position as an extra and logs an analytics event for app rows. On API 21 and up it
 * animates the row's icon and name as shared elements.
 */
package app.ui.history;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;

import com.google.android.material.snackbar.Snackbar;

import app.util3.Analytics;
import app.grade.ui.SpeedTestFragment;
import app.grade.ui.FragmentAddClickListener;
import app.speedtest2.SpeedTestResult;
import app.speedtest.core.result.AppConfig;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class AppItemClickListener implements View.OnClickListener {
    public final AppListAdapter adapter;
    public final AppListAdapter.ViewHolder holder;
    public final int position;

    public AppItemClickListener(AppListAdapter a, AppListAdapter.ViewHolder vh, int pos) {
        this.adapter = a;
        this.holder = vh;
        this.position = pos;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemListener != null) {
            View logoView = holder.logoView;
            View nameView = holder.nameView;
            FragmentAddClickListener listener = (FragmentAddClickListener) adapter.addListener;
            SpeedTestFragment fragment = listener.fragment;
            List<Object> items = fragment.getAppRowAdapter().items;
            // The newest result is looked up in the database again on each tap rather than taken
            // from the adapter.
            SpeedTestResult latestResult = SpeedTestDatabase.getInstance(fragment.getContext()).choiceRecordDao().getLatest();
            int i = 0;
            // The screen opens only when a stored result exists and its id equals the fragment's
            // last test time. A null latest result, or one whose id differs from that time, shows
            // the snackbar instead.
            if (latestResult == null || fragment.getLastTestTime() != latestResult.id) {
                Snackbar.make(fragment.getView(), R.string.no_speed_test_results_in_history, 0).show();
            } else {
                Intent intent = new Intent(fragment.getContext(), AppPerformanceActivity.class);
                intent.putExtra("extra_item_nr", position);
                // Position 0 fails this check, so a tap on the first row opens the screen without
                // logging. Positions at or past the list size skip logging too.
                if (position > 0 && position < items.size()) {
                    Object item = items.get(position);
                    if (item instanceof AppConfig) {
                        Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_to_view_performance",
                                ((AppConfig) item).name, Integer.valueOf(position));
                    }
                }
                if (Build.VERSION.SDK_INT >= 21) {
                    // Names carry the position, for example Icon_3 and Name_3, so each row's views
                    // get distinct transition names.
                    logoView.setTransitionName("Icon_" + position);
                    nameView.setTransitionName("Name_" + position);
                    // The icon and the name fly over to the performance screen as shared elements.
                    Pair<View, String> logoPair = new Pair<>(logoView, logoView.getTransitionName());
                    Pair<View, String> namePair = new Pair<>(nameView, nameView.getTransitionName());
                    ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(fragment.getActivity(), logoPair, namePair);
                    fragment.startActivity(intent, options.toBundle());
                } else {
                    // Below API 21 the screen opens without a shared-element animation.
                    fragment.startActivity(intent, null);
                }
            }
        }
    }
}
