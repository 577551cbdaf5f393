package app.grade.ui;

import android.view.View;

import app.speedtest2.ResultTicker;
import app.speedtest2.SpeedTestResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs on the UI thread after LoadHistoryTask: shows the loaded results in the history list, or the
 * "no results" text when the period holds none.
 */
public class ResultsUpdater implements Runnable {
    public final HistoryFragment fragment;
    public final List<SpeedTestResult> results;

    public ResultsUpdater(HistoryFragment fragment, List<SpeedTestResult> results) {
        this.fragment = fragment;
        this.results = results;
    }

    @Override
    public void run() {
        if (fragment.adapter == null) {
            return;
        }
        List<ResultTicker> items = new ArrayList<>();
        for (SpeedTestResult result : results) {
            items.add(new ResultTicker(result));
        }
        fragment.adapter.setItems(items);
        boolean empty = items.isEmpty();
        fragment.noResultsView.setVisibility(empty ? View.VISIBLE : View.GONE);
        fragment.historyList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }
}
