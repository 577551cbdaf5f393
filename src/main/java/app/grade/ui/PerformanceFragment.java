/*
 * Shows how one app is expected to perform for a speed test result. The header shows the app's
 * name, icon and rating text over a tinted background, and a grid shows one rating circle per
 * activity of the app. onCreateView uses the latest stored result when dao was not set, then
 * builds the header, the grid and the experience section in that order. performance must be set
 * before the view is created; otherwise the NullPointerException is caught and logged, and the
 * view is returned mostly unfilled. Grid cells are added in a runnable posted to the grid, which
 * sizes them from the grid width and may stretch them once the container height is known.
 */
package app.grade.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.callback.FragmentListener;
import app.preferences.AppPreferences;
import app.speedtest2.SpeedTestResult;
import app.speedtest.core.result.AppConfig;
import app.speedtest.core.result.Rating;
import app.util2.AppContext;
import app.util3.DisplayUtils;
import app.util3.ResourceUtils;
import app.util3.ThemeColors;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class PerformanceFragment extends Fragment
{
    /**
     * App whose activities and overall requirements are rated; setupGrid does nothing while this
     * is null.
     */
    public AppConfig performance;
    /**
     * Section that updateExperienceVisibility shows or hides; it stays null until onCreateView
     * finds it.
     */
    public LinearLayout experienceLayout;
    /**
     * Frame around the activity grid; its height decides whether grid cells are stretched.
     */
    public FrameLayout gridContainer;
    /**
     * Grid shape chosen in setupGrid and read again in the posted runnables to size each cell.
     */
    public int columnCount;
    public int rowCount;
    /**
     * Position passed in the experience screen's intent extra and in the transition names; it is
     * -1 until set.
     */
    public int itemNr = -1;
    /**
     * Speed test result being rated; onCreateView loads it from the database when still null.
     */
    public SpeedTestResult dao;
    public Button experienceButton;

    /**
     * Shows the experience section only when the stored preference is true, and hides it by
     * default; before the view exists, the null layout is skipped.
     */
    public void updateExperienceVisibility()
    {
        SharedPreferences prefs = AppPreferences.getInstance().getPreferences();
        boolean showExperience = prefs.getBoolean("pref_is_meteoric_experience_on", false);
        if(experienceLayout != null)
        {
            experienceLayout.setVisibility(showExperience ? View.VISIBLE : View.GONE);
            // Invalidates from the root view, so the whole hierarchy redraws after the visibility
            // change.
            experienceLayout.getRootView().invalidate();
        }
    }

    /**
     * Converts a fixed 8 dp to pixels for the fragment's context; the result is used as each
     * cell's top and bottom margin.
     */
    public static int dpToPixels(final PerformanceFragment pf)
    {
        return DisplayUtils.dpToPx(pf.getContext(), 8);
    }

    /**
     * Rates each activity of performance against dao and rebuilds the grid inside v with one cell
     * per rating. It returns untouched if either is null; otherwise it also wires
     * experienceButton, which must already be found.
     */
    public final void setupGrid(final View v)
    {
        if(performance == null)
        {
            return;
        }
        if(dao == null)
        {
            return;
        }
        // Keyed by activity in a HashMap, so cells follow hash order, not the order of
        // performance.activities; the same activity object listed twice gets only one cell.
        final Map<AppConfig.AppActivity, Rating> ratings = new HashMap<>();

        for(final AppConfig.AppActivity activity : performance.activities)
        {
            Rating r = AppConfig.rateResult(activity.requirements, dao);
            ratings.put(activity, r);
        }
        final GridLayout grid = (GridLayout) v.findViewById(R.id.glActivity_performance);
        // Old cells are cleared so that repeated calls don't stack new cells onto them.
        grid.removeAllViews();
        grid.destroyDrawingCache();
        // More than one rating gives two columns, and rows are rounded up: 5 ratings give 2
        // columns and (5+1)/2 = 3 rows, 1 gives 1 and 1, and 0 gives 1 column and 0 rows.
        columnCount = ratings.keySet().size() > 1 ? 2 : 1;
        rowCount = (ratings.keySet().size() + 1) / 2;

        // Exactly two ratings are stacked in one column of two rows instead of side by side.
        if(ratings.keySet().size() == 2)
        {
            columnCount = 1;
            rowCount = 2;
        }
        grid.setColumnCount(columnCount);
        grid.setRowCount(rowCount);

        // Cells are added later on the UI thread, where the grid's width is read to size them;
        // ratings is read then, so it must not change afterwards.
        grid.post(new Runnable() {
            @Override
            public void run() {
                final LayoutInflater inflater = LayoutInflater.from(getContext());
                final Iterator<AppConfig.AppActivity> iterator = ratings.keySet().iterator();
                while(iterator.hasNext())
                {
                    final AppConfig.AppActivity activity = iterator.next();
                    final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.app_performance_single_activity,
                            null);
                    final CircularTextView performanceIndicator = (CircularTextView) layout
                            .findViewById(R.id.ctvPerformance);
                    final TextView nameTV = (TextView) layout.findViewById(R.id.tvActivity_name);
                    final Rating rating = ratings.get(activity);

                    performanceIndicator.setPerformance(rating);
                    performanceIndicator.setStyle(true);

                    // Looks up a string resource named after the lower-cased key; an id below 1
                    // means none exists, and the raw key is shown instead.
                    final int id = ResourceUtils.getResourceId(activity.key.toLowerCase(), String.class, getContext());
                    if (id < 1) {
                        nameTV.setText(activity.key);
                    } else {
                        nameTV.setText(id);
                    }
                    grid.addView(layout);
                    // w+h must be set after view is added
                    final GridLayout.LayoutParams params = (GridLayout.LayoutParams) layout.getLayoutParams();
                    // Each cell gets an equal share of the grid width: a 600 px grid with 2
                    // columns gives 300 px cells.
                    params.width = grid.getWidth() / columnCount;
                    params.height = GridLayout.LayoutParams.WRAP_CONTENT;
                    params.bottomMargin = dpToPixels(PerformanceFragment.this);
                    params.topMargin = dpToPixels(PerformanceFragment.this);
                    layout.setLayoutParams(params);
                    layout.invalidate();

                    // Read once per cell; when the container height is 0, for example before
                    // layout, no stretching listener is added.
                    final int height = gridContainer.getHeight();
                    if (height > 0) {
                        // Height of the FrameLayout container is available
                        gridContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // Removes itself so each cell is checked on one layout pass only.
                                gridContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                // Estimates the grid height as cell height times rows, plus both 8
                                // dp margins per row: 100 px cells, 3 rows and 16 px margins give
                                // 300 + 96 = 396 px.
                                int totalGridHeight = layout.getHeight() * rowCount;
                                totalGridHeight += 2 * dpToPixels(PerformanceFragment.this) * rowCount;

                                // Check if the whole grid fits into the given space. If so  keep the default grid layout,
                                // otherwise expand the grid's items to fill the available vertical space.

                                if (totalGridHeight > height) {
                                    // Grid won't fit - make items to span the available vertical height
                                    params.height = height / rowCount;    // divide evenly per row
                                    // Margins are dropped so the stretched rows add up to the
                                    // container height: a 360 px container with 3 rows gives 120
                                    // px cells.
                                    params.bottomMargin = 0;
                                    params.topMargin = 0;

                                    layout.setLayoutParams(params);
                                    layout.invalidate();
                                }
                            }
                        });
                    }
                }
            }});

        // Set on each call that passes the null checks, replacing any earlier listener.
        experienceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(PerformanceFragment.this.getContext(), GradeAppExperienceActivity.class);
                // itemNr is read at click time, so the screen gets the current value, not the
                // value when the listener was set.
                intent.putExtra("extra_item_nr", itemNr);
                PerformanceFragment.this.startActivity(intent, null);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, since the fragment manager adds the returned view to the
        // container.
        final View rootView = inflater.inflate(R.layout.fragment_app_performance,
                container, false);
        // Access the Dao for retrieving the latest test results on demand
        if (dao == null) {
            // The latest stored result is used only when none was supplied; it is read before the
            // views below are filled from it.
            dao = SpeedTestDatabase.getInstance(getContext()).choiceRecordDao().getLatest();
        }
        // A NullPointerException anywhere in the header and grid setup is logged, and the partly
        // filled view is still returned.
        try {

            experienceLayout = (LinearLayout) rootView
                    .findViewById(R.id.layoutGradeExperience);
            experienceButton = (Button) rootView
                    .findViewById(R.id.btGradeExperience);
            gridContainer = rootView.findViewById(R.id.gridViewContainer);

            final TextView expected_label = (TextView) rootView
                    .findViewById(R.id.tvExpected_performance_title);
            final TextView name = (TextView) rootView.findViewById(R.id.tvName);
            final TextView results = (TextView) rootView.findViewById(R.id.tvExpected_performance_value);
            // Default colour for every rating except value 0, which switches to a different colour
            // below.
            int color_id = R.color.circular_text_view_color1;
            name.setText(performance.name);
            final Rating rating = performance.rate(dao);
            // Rating values map to text: 0 is awesome, 1 very good, 2 good, and 3 or any other
            // value poor.
            switch(rating.getValue())
            {
                case 0: results.setText(getContext().getResources().getString(R.string.result_awesome));
                    color_id = R.color.circular_text_view_color4;
                    break;
                case 1: results.setText(getContext().getResources().getString(R.string.result_very_good));
                    break;
                case 2: results.setText(getContext().getResources().getString(R.string.result_good));
                    break;
                case 3: results.setText(getContext().getResources().getString(R.string.result_poor));
                    break;
                default: results.setText(getContext().getResources().getString(R.string.result_poor));
                    break;
            }
            // The chosen colour is applied to the result, the name and the label alike.
            results.setTextColor(getResources().getColor(color_id));

            name.setTextColor(getResources().getColor(color_id));
            expected_label.setTextColor(getResources().getColor(color_id));

            final int id = performance.getIconResId(getContext());
            ((ImageView)rootView.findViewById(R.id.ivAppLogo)).setImageResource(id);
            // Get a reference to the background and tint it accordingly to the performance
            final GradientDrawable background = (GradientDrawable) rootView.findViewById(R.id.vPerformance_overview_bg).getBackground();
            // SRC_ATOP paints the rating colour only over the opaque parts of the background
            // shape.
            background.setColorFilter(ThemeColors.INSTANCE.getColorForPerformance(rating), PorterDuff.Mode.SRC_ATOP);

            // Create the apps activity grid
            setupGrid(rootView);
            // Runs after setupGrid, so a null performance or dao never reaches it through the try
            // block.
            updateExperienceVisibility();
        } catch(NullPointerException e) {
            AppContext.logError("AppPerformanceFragment", e);
        }

        // Transition names are only available from API 21 (Lollipop); itemNr 3 gives "Icon_3" and
        // "Name_3".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.findViewById(R.id.ivAppLogo).setTransitionName(new StringBuilder().append("Icon_").append(itemNr).toString());
            rootView.findViewById(R.id.tvName).setTransitionName(new StringBuilder().append("Name_").append(itemNr).toString());
        }
        ((FragmentListener) getContext()).onFragmentAttached(this);
        return rootView;
    }

}
