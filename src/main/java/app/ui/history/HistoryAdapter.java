/*
 * Backs the history RecyclerView with one header row per ResultTicker, showing the result's name,
 * relative time and overall rating. Binding makes each view holder the ticker's listener, and
 * tapping a row opens that result's details. Each ticker can hold a refresh task on its handler.
 * Replacing the list or swiping a row away therefore removes those callbacks before the tickers
 * leave the adapter. A swiped result is also handed to the action listener.
 */
package app.ui.history;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util2.AppContext;

import app.callback.HistoryItemListener;
import app.callback.ResultTickerListener;
import app.callback.ResultSender;
import app.speedtest2.ResultTicker;
import app.speedtest2.SpeedTestResult;
import app.swipe.SwipeListener;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeListener {

    /**
     * setItems walks the current list to cancel callbacks, so any list passed to it must not be
     * null.
     */
    public List<ResultTicker> items;
    public HistoryItemListener listener;
    public ResultSender actionListener;

    public HistoryAdapter(HistoryItemListener listener, ResultSender actionListener) {
        items = new ArrayList<>();
        if (items == null) {
            items = new ArrayList<>();
        }
        this.listener = listener;
        this.actionListener = actionListener;
    }

    public int getItemCount() {
        return items != null && !items.isEmpty() ? items.size() : 0;
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryHeaderViewHolder vh = (HistoryHeaderViewHolder) holder;
        ResultTicker item = items.get(position);
        // A null ticker or one without a result leaves the recycled row showing its previous
        // content.
        if (item != null) {
            SpeedTestResult result = item.result;
            if (result != null) {
                // Links holder and ticker both ways, so the ticker reaches whichever holder bound
                // it last.
                vh.item = item;
                item.listener = vh;
                vh.nameEdit.setText(result.name);
                vh.nameView.setText(vh.item.result.name);
                vh.timeView.setText(vh.item.lastText);
                vh.performanceView.setPerformance(vh.item.overallRating);
                // A new click listener per bind keeps the tap tied to the ticker now shown in this
                // holder.
                vh.rowLayout.setOnClickListener(new OpenDetailsClickListener(vh, item));
            }
        }
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row;
        row = LayoutInflater.from(Application.getInstance())
                .inflate(R.layout.history_row_header, parent, false);
        return new HistoryHeaderViewHolder(row, this.listener);
    }

    /**
     * Stops each ticker's pending refresh. Tickers lacking a handler or a task are skipped.
     */
    public final void cancelPendingCallbacks(List<ResultTicker> items) {
        for (ResultTicker item : items) {
            if (item.handler != null && item.refreshTask != null) {
                item.handler.removeCallbacks(item.refreshTask);
            }
        }
    }

    /**
     * Shows a new list; the tickers of the list shown so far stop refreshing.
     */
    public void setItems(List<ResultTicker> items) {
        // Cancels on the old list before the swap, since afterwards those tickers are no longer
        // held here.
        cancelPendingCallbacks(this.items);
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A row swiped away leaves the list, and the result goes to the action listener, which
     * deletes it from the database and refreshes the map and history.
     */
    @Override
    public void onItemSwiped(int position) {
        // remove returns the ticker, so its refresh is cancelled before the removal is announced
        // and the result sent on.
        ResultTicker item = items.remove(position);
        item.handler.removeCallbacks(item.refreshTask);
        notifyItemRemoved(position);
        if (actionListener != null) {
            actionListener.onResultSent(item.result);
        }
    }

    public int getItemViewType(int position) {
        // One view type only; onCreateViewHolder always inflates the same header row.
        return 0;
    }

    public static class HistoryHeaderViewHolder extends RecyclerView.ViewHolder implements ResultTickerListener {
        public ResultTicker item;
        public EditText nameEdit;
        public TextView nameView;
        public TextView timeView;
        public CircularTextView performanceView;
        public RelativeLayout rowLayout;
        /**
         * Set once at creation. The row tap casts it to the main activity.
         */
        public HistoryItemListener listener;

        public HistoryHeaderViewHolder(View view, HistoryItemListener listener) {
            super(view);
            LinearLayout layout = view.findViewById(R.id.layoutRow);
            nameEdit = view.findViewById(R.id.etName);
            nameView = view.findViewById(R.id.tvName);
            timeView = view.findViewById(R.id.tvTimeAgo);
            performanceView = view.findViewById(R.id.ctvPerformance);
            rowLayout = view.findViewById(R.id.layoutHistoryRowHeader);
            this.listener = listener;
            if (AppContext.isRtlLayout(Application.getInstance())) {
                // END | CENTER_VERTICAL
                nameEdit.setGravity(8388629);
                nameView.setGravity(8388629);
            } else {
                // START | CENTER_VERTICAL
                nameEdit.setGravity(8388627);
                nameView.setGravity(8388627);
            }
        }
    }
}
