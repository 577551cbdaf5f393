/*
 * Backs a RecyclerView of app rows. Each row is either an AppConfig, showing the app's name, icon
 * and optional rating against the latest result, or an add button for any other item. Callers set
 * items, latestResult, showPerformance and the two listeners through the public fields. The click
 * listeners attached at bind time read those listeners back from the adapter. When a parent width
 * is given, each row's width is derived from it as the view is created.
 */
package app.ui.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.speedtest2.SpeedTestResult;
import app.speedtest.core.result.AppConfig;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;

public class AppListAdapter extends RecyclerView.Adapter {

    /**
     * A null list counts as empty, so getItemCount returns 0.
     */
    public List<Object> items;
    /**
     * Layout resource inflated for every row.
     */
    public int layoutId = -1;

    /**
     * Read by both click listeners. While itemListener is null, taps on app rows and on the add
     * row do nothing.
     */
    public ItemClickListener itemListener;
    public AddClickListener addListener;

    /**
     * Marker interfaces with no methods. The click listeners cast the stored values to
     * fragment-backed listener types.
     */
    public static interface ItemClickListener {

    }

    public static interface AddClickListener {
    }

    public Context context;
    /**
     * While null, bound rows keep whatever rating their performance view already shows.
     */
    public SpeedTestResult latestResult;
    public boolean showPerformance = false;
    /**
     * Width in pixels used to size each row; zero or less keeps the layout's own width.
     */
    public int parentWidth = -1;

    public AppListAdapter(int layoutId, Context context, int parentWidth) {
        this.context = context;
        this.layoutId = layoutId;
        this.parentWidth = parentWidth;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;

        // Only positions 0 to 6 are bound. Later positions return early and keep the views as
        // inflated or as last bound.
        if (position < 0 || position > 6) {
            return;
        }

        Object item = items.get(position);

        // Any item that is not an AppConfig, null included, is drawn as the add button.
        if (item instanceof AppConfig) {
            AppConfig a = (AppConfig) item;
            if (a != null) {
                vh.nameView.setText(a.name);
                int icon =
                        a.getIconResId(context);
                vh.logoView.setImageResource(icon);
                vh.logoView.setBackgroundResource(R.drawable.shape_circle_white);
                vh.itemView.setTag(a);

                // INVISIBLE rather than GONE, so the rating keeps its space and rows line up
                // either way.
                vh.performanceView.setVisibility(showPerformance ? View.VISIBLE : View.INVISIBLE);

                if (latestResult != null) {
                    vh.performanceView.setPerformance(a.rate(latestResult));
                }

                // The listener keeps this position, so it refers to the row as bound now.
                vh.background.setOnClickListener(new AppItemClickListener(this, vh, position));
            }
        } else {
            // Add button
            vh.nameView.setText(R.string.add_apps);
            vh.performanceView.setVisibility(View.INVISIBLE);
            vh.logoView.setImageResource(R.drawable.plus);
            vh.logoView.setBackgroundResource(R.drawable.circle_transparent_white_border);
            vh.background.setOnClickListener(new AddAppClickListener(this));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        if (parentWidth > 0) {
            LinearLayout l = (LinearLayout) view.findViewById(R.id.linearLayout);
            if (l != null) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) l.getLayoutParams();
                if (lp != null) {
                    // Each row gets parentWidth divided by 2.8. For example, 1080 pixels gives
                    // (int) 385.7, which is 385, so about 2.8 rows fit across.
                    lp.width = (int) (parentWidth / 2.8f);
                    l.setLayoutParams(lp);
                }
            }
        }
        return new ViewHolder(view);
    }

    /**
     * Looks up the row's four views once per inflated layout so binding can reuse them.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView logoView;
        public TextView nameView;
        public View background;
        public CircularTextView performanceView;

        public ViewHolder(View itemView) {
            super(itemView);

            logoView = itemView.findViewById(R.id.ivAppLogo);
            nameView = itemView.findViewById(R.id.tvName);
            background = itemView.findViewById(R.id.background);
            performanceView = itemView.findViewById(R.id.ctvPerformance);
        }
    }
}
