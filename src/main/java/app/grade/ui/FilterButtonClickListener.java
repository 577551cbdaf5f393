/*
 * Switches the map filter when one of a row of toggle buttons is clicked, and saves the choice
 * under "pref_map_filter". Each listener holds the shared button list and its own index. The
 * ResultViewHolder at that index supplies the filter, and the fragment's currentFilter is the
 * state all the listeners share.
 */
package app.grade.ui;

import android.view.View;

import app.speedtest2.ResultViewHolder;
import app.preferences.AppPreferences;
import app.util3.Analytics;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;

public class FilterButtonClickListener implements View.OnClickListener {
    public final MapAndStatsFragment owner;
    public final List buttons;
    public final int index;

    public FilterButtonClickListener(MapAndStatsFragment context, List list, int index) {
        owner = context;
        buttons = list;
        this.index = index;
    }

    @Override
    public void
    onClick(View view) {

        MapAndStatsFragment fragment = this.owner;;
        List buttonList = this.buttons;
        int clickedIndex = this.index;
        // The list must hold ResultViewHolder items and index must be in range, or this cast or
        // lookup throws.
        AppPreferences.ResultFilter filter = ((ResultViewHolder) buttonList.get(clickedIndex)).row;
        // Clicking the filter that is already active does nothing: no save, no restyle, no event.
        if (fragment.currentFilter != filter) {
            fragment.currentFilter = filter;
            AppPreferences.getInstance().getPreferences().
                    edit().putInt("pref_map_filter", fragment.currentFilter.getValue()).apply();
            // Example: the list holds buttons for A, B and C, B is clicked and A was active. All
            // three are reset to the normal background with white text (-1), then only B is
            // selected and tracked.
            for (int index = 0; index < buttonList.size(); index++) {
                ResultViewHolder resultViewHolder = (ResultViewHolder) buttonList.get(index);
                resultViewHolder.textView.setBackgroundResource(R.drawable.button_white_toggle_normal);
                resultViewHolder.textView.setTextColor(-1);
                if (fragment.currentFilter == resultViewHolder.row) {
                    fragment.selectFilterButton(resultViewHolder);
                    Analytics.INSTANCE.trackEvent("map_and_stats_fragment",
                            "filter_map", fragment.currentFilter.name());
                }
            }
        }

    }
}
