/*
 * Opens the details screen for a history row's result when the row is tapped. It first hides the
 * keyboard, because the row holds an editable name field. If the holder has a listener, it treats
 * that listener as the main activity and starts the details activity with the result's id.
 */
package app.ui.history;

import android.content.Intent;
import android.view.View;

import app.util3.DisplayUtils;
import app.callback.HistoryItemListener;
import app.speedtest2.ResultTicker;
import app.speedtest2.SpeedTestResult;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class OpenDetailsClickListener implements View.OnClickListener{

    public final HistoryAdapter.HistoryHeaderViewHolder holder;
    public final ResultTicker item;

    public OpenDetailsClickListener(HistoryAdapter.HistoryHeaderViewHolder holder, ResultTicker item) {
        this.holder = holder;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        DisplayUtils.hideKeyboard(v);
        HistoryItemListener listener = holder.listener;
        if (listener != null) {
            // The cast needs the listener passed to the adapter to be the main activity.
            MainActivity activity = (MainActivity) listener;
            SpeedTestResult result = item.result;
            Intent intent = new Intent(activity, TestDetailsActivity.class);
            intent.putExtra("SPEEDTEST_ID", result.id);
            // Request code 4000 lets the main activity pick out this screen's result in
            // onActivityResult.
            activity.startActivityForResult(intent, 4000);
        }
    }

}
