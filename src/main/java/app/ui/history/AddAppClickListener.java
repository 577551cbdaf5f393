/*
 * Handles a tap on the add button row of the app list. When the adapter has an item listener, it
 * logs an analytics event and has that listener's fragment open the app chooser for a result.
 */
package app.ui.history;

import android.content.Intent;
import android.view.View;

import app.util3.Analytics;
import app.grade.ui.FragmentItemClickListener;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class AddAppClickListener implements View.OnClickListener {
    public final AppListAdapter adapter;

    public AddAppClickListener(AppListAdapter a) {
        this.adapter = a;
    }

    @Override
    public void onClick(View v) {
        if (adapter.itemListener != null) {
            FragmentItemClickListener listener = (FragmentItemClickListener) adapter.itemListener;
            Analytics.INSTANCE.trackEvent("speedtest_fragment", "clicked_add_more_and_button_in_list");
            // The chooser's result comes back to this fragment's onActivityResult with request
            // code 0.
            listener.fragment.startActivityForResult(new Intent(listener.fragment.getContext(), AppChooserActivity.class), 0);
        }
    }

}
