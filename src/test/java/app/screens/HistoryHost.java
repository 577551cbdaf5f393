package app.screens;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.callback.FragmentListener;
import app.callback.HistoryItemListener;
import app.callback.ResultSender;
import app.grade.ui.HistoryFragment;
import app.speedtest2.SpeedTestResult;

/** Test host of the history tab (what MainActivity gives it): attach callback and result sender. */
public class HistoryHost extends FragmentActivity implements FragmentListener, ResultSender, HistoryItemListener {
    HistoryFragment history;
    SpeedTestResult sent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(meteor.test.and.grade.internet.connection.speed.R.style.AppTheme);
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        root.setId(android.R.id.content + 1);
        setContentView(root);
        getSupportFragmentManager().beginTransaction().add(root.getId(), HistoryFragment.newInstance(2)).commitNow();
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        history = (HistoryFragment) fragment;
        history.contractInterface = this;
    }

    @Override
    public void onResultSent(SpeedTestResult result) {
        sent = result;
    }
}
