/*
 * Shows saved speed-test results for a chosen time window in a vertical list. Creating the view
 * wires the list, the time slider (with this fragment as its listener), the adapter and
 * swipe-to-delete, and then calls loadHistory. loadHistory queries the database in a thread-pool
 * AsyncTask and hands the rows to ResultsUpdater on the UI thread. The number in timeRange is the
 * state that picks the query window. onPause detaches each listed item's listener.
 */
package app.grade.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.FragmentListener;
import app.callback.HistoryItemListener;
import app.callback.TimeSliderListener;
import app.callback.ResultSender;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.ResultTicker;
import app.speedtest2.SpeedTestResult;
import app.util3.DisplayUtils;
import app.util3.TimeRange;
import app.swipe.SwipeDeleteCallback;
import app.ui.history.HistoryAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class HistoryFragment
        extends Fragment
        implements TimeSliderListener {
    /**
     * Window index read when a load starts: 0 is a day, 1 a week, 2 a month (the starting value),
     * and any other number three months.
     */
    public int timeRange = 2;
    public TextView listHeader;

    public HistoryAdapter adapter;
    public RecyclerView historyList;
    public TextView noResultsView;

    public HistoryItemListener contractInterface;

    public
    HistoryFragment() {}
    /**
     * Stores value in the arguments Bundle under the key "object", which keeps it through fragment
     * re-creation.
     */
    public static
    HistoryFragment newInstance(int value) {
        Bundle arguments = new Bundle();
        arguments.putInt("object", value);
        HistoryFragment historyFragment = new HistoryFragment();
        historyFragment.setArguments(arguments);
        return historyFragment;
    }

    public void
    loadHistory() {
        // Returns early when DisplayUtils reports the fragment inactive, so no background query is
        // started.
        if (!DisplayUtils.isFragmentActive(this))
            return;
        // The shared thread-pool executor lets this query run alongside other AsyncTasks instead
        // of queuing behind them. timeRange is read now, so a later change needs another call.
        new LoadHistoryTask(this).executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR,  this.timeRange );
    }

    @Override
    public View
    onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container,
            final Bundle savedInstanceState
    ) {
        // The host context must implement FragmentListener; it is told of this fragment right
        // after inflation, and the cast throws otherwise.
        final View rootView =
                inflater.inflate(R.layout.fragment_history, container, false);
        this.noResultsView = rootView.findViewById(R.id.tvNoResults);
        ((FragmentListener) getContext()).onFragmentAttached(this);
        this.historyList = rootView.findViewById(R.id.recyclerViewHistory);
        this.historyList.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        TimeSlider slider = rootView.findViewById(R.id.timeSlider);
        slider.setOnTimeSliderValueChange(this);
        this.listHeader = rootView.findViewById(R.id.tvHistoryListHeader);
        // The activity must implement ResultSender. The adapter gets contractInterface as it
        // stands at this moment.
        adapter = new HistoryAdapter(this.contractInterface, (ResultSender) getActivity());
        historyList.setAdapter(adapter);
        // Swipe-to-delete is attached only after the adapter exists, because the callback is built
        // around that adapter.
        new ItemTouchHelper(new SwipeDeleteCallback(adapter, getActivity())).attachToRecyclerView(this.historyList);
        // Loading last means the results arrive at an adapter that is already set on the list.
        loadHistory();
        return rootView;
    }

    @Override
    public void
    onViewCreated(View view, Bundle savedInstanceState) {}

    @Override
    public void
    onPause() {
        super.onPause();
        // The adapter is null when no view was ever created, so this guards onPause() running first.
        HistoryAdapter historyAdapter = this.adapter;
        if (historyAdapter != null) {
            List<ResultTicker> items = historyAdapter.items;
            if (items != null) {
                // drop the per-item callbacks and hand the list back to the adapter
                for (ResultTicker item : items) {
                    item.listener = null;
                }
                historyAdapter.setItems(historyAdapter.items);
            }
        }
    }

    /**
     * Loads results newer than a cutoff computed from the window index: integers[0] must be
     * present. The query runs off the main thread, and the results are delivered back through the
     * fragment's activity.
     */
    public static class LoadHistoryTask
            extends AsyncTask<Integer, Void, List<SpeedTestResult>> {
        /**
         * A weak reference, so a pending query does not keep a closed fragment in memory. get()
         * returns null once it has been collected.
         */
        public WeakReference<HistoryFragment> fragmentRef;
        public LoadHistoryTask(HistoryFragment historyFragment) {
            this.fragmentRef = new WeakReference<>(historyFragment);
        }

        @Override
        public List<SpeedTestResult>
        doInBackground(Integer... integers) {
            StringBuilder sb = new StringBuilder();
            String sb2 = "doInBackground() called with: integers = [";
            sb.append(sb2);
            sb.append(integers).append("]").toString();
            int timeRange = integers[0];
            HistoryFragment historyFragment = this.fragmentRef.get();
            if (historyFragment != null) {
                // Window mapping: 0 gives DAY, 1 WEEK, 2 MONTH, and anything else, including
                // negatives, THREE_MONTHS.
                TimeRange range = TimeRange.DAY;
                if (timeRange != 0) {
                    if (timeRange == 1) {
                        range = TimeRange.WEEK;
                    } else if (timeRange == 2) {
                        range = TimeRange.MONTH;
                    } else {
                        range = TimeRange.THREE_MONTHS;
                    }
                }
                // Calls getContext() on the background thread; the fragment must still be attached at this
                // point.
                ChoiceRecordDao dao = SpeedTestDatabase.getInstance(historyFragment.getContext()).choiceRecordDao();
                long minTs;
                long currentTimeMillis = System.currentTimeMillis();
                if (range == TimeRange.DAY) {
                    Calendar calendar = Calendar.getInstance();
                    // Fields 15 and 16 are Calendar.ZONE_OFFSET and DST_OFFSET, so offset is the
                    // local distance from UTC in milliseconds.
                    long offset = (long) (calendar.get(15) + calendar.get(16));
                    // Shifts now into local time, floors it to a whole day, and the query below
                    // subtracts offset again. Example at UTC+2: now 90,000,000 plus 7,200,000
                    // gives 97,200,000, which floors to 86,400,000, and minus 7,200,000 the cutoff
                    // is 79,200,000, local midnight.
                    long startOfTheDay = (currentTimeMillis + offset) / 86400000L * 86400000L;
                    currentTimeMillis = startOfTheDay;
                    minTs = offset;
                } else {
                    // Other windows count back their full length from the current moment rather
                    // than from a day boundary.
                    minTs = range.getLengthMillis();
                }
                List<SpeedTestResult> result = dao.getNewerThan(currentTimeMillis - minTs);
                return result;
            }
            // An empty list, not null, when the fragment is gone, so onPostExecute still has a
            // list to pass on.
            return new ArrayList<>();
        }

        @Override
        public void
        onPostExecute(List<SpeedTestResult> speedTestResults) {
            StringBuilder sb = new StringBuilder();
            sb.append("onPostExecute() called with: speedTestResults = [");
            sb.append(speedTestResults).append("]").toString();
            super.onPostExecute(speedTestResults);
            // Runs on the main thread per AsyncTask, but a fragment collected during the query
            // still ends the update here.
            HistoryFragment historyFragment = this.fragmentRef.get();
            if (historyFragment != null) {
                // Checks getActivity() for null because the fragment may already be detached when the query
                // finishes.
                if (historyFragment.getActivity() != null) {
                    // runOnUiThread runs ResultsUpdater at once on the main thread, which is where
                    // onPostExecute already is.
                    historyFragment.getActivity().runOnUiThread(
                            new ResultsUpdater(historyFragment, speedTestResults));
                }
            }
        }
    }


}
