/*
 * Shows the latest stored speed test result against a swipeable set of rated apps. Each page is a
 * PerformanceFragment built from one ChoiceLoader's AppConfig. Selecting a page rescales and
 * recolours the download, upload and ping circles against that app's overall requirements.
 * onCreate loads the result and the app list, sets up the pager, jumps to the item from the
 * "extra_item_nr" extra and draws its circles. The MonsterView dialog controller is attached in
 * onCreate, given a retry callback on resume and stripped of its listeners on pause, and onRefresh
 * swaps in a grade or general-info callback depending on gradeMode.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import app.util2.AppContext;

import app.ui.listeners.AppPerformanceDialogCallback;
import app.ui.listeners.AppPerformanceGradeDialogCallback;
import app.ui.listeners.AppPerformanceRetryCallback;
import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import app.speedtest2.ChoiceLoader;
import app.speedtest2.SpeedTestResult;
import app.speedtest.core.result.AppConfig;
import app.speedtest.core.result.PerformanceRequirement;
import app.speedtest.core.result.PerformanceRequirements;
import app.speedtest.core.result.Rating;
import app.grade.ui.PerformanceFragment;
import app.callback.FragmentListener;
import app.callback.RefreshListener;
import app.monster.view.MonsterDialog;
import app.monster.view.MonsterView;
import app.util3.Analytics;
import app.util3.DisplayUtils;
import app.util3.ThemeColors;

import java.util.ArrayList;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.Circle;
import meteor.test.and.grade.internet.connection.speed.customviews.CircularTextView;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

public class AppPerformanceActivity extends BaseActivity implements RefreshListener, FragmentListener {

    /**
     * Chooses which dialog callback onRefresh installs: the grade-experience one when true, the
     * general-info one when false, the default.
     */
    public boolean gradeMode = false;
    public ViewPager viewPager;
    /**
     * Rated apps from the connectivity tracker, indexed by pager position; null until onCreate
     * loads them, and the adapter reports zero pages while it is null.
     */
    public List<ChoiceLoader> performanceItems;
    public Circle downloadCircle;
    public Circle uploadCircle;
    public Circle pingCircle;
    public CircularTextView downloadText;
    public CircularTextView uploadText;
    public CircularTextView pingText;

    /**
     * Created with the activity; onStop removes any pending hideRunnable from it so the badge
     * cannot be shown after the activity stops.
     */
    public Handler handler = new Handler();
    public SpeedTestResult testResult;

    /**
     * -1 means no colour has been applied yet, so the first showPerformance call sets the colour
     * directly and later calls animate from it over 300 ms.
     */
    public int downloadColor = -1;
    public int uploadColor = -1;
    public int pingColor = -1;
    public MonsterView dialogController;

    public Toolbar toolbar;

    public MonsterDialog headerHelper;
    public MonsterDialog monsterHelper;
    /**
     * Name of the app on the most recently selected page, refreshed on each page selection.
     */
    public String currentTitle = "";
    public Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            dialogController.showBadge();
        }
    };
    public ViewGroup rootLayout;
    /**
     * Fragments reported through onFragmentAttached, kept without duplicates so refreshFragments
     * updates each one once.
     */
    public List<PerformanceFragment> fragments = new ArrayList<>();
    public PagerAdapter pagerAdapter;

    /**
     * Does nothing until at least one fragment has attached; otherwise each fragment refreshes its
     * experience visibility, then the adapter is notified so the pager rebinds its pages and the
     * cached drawing is dropped.
     */
    public static void refreshFragments(AppPerformanceActivity activity) {
        if (!activity.fragments.isEmpty()) {
            for (PerformanceFragment fragment : activity.fragments) {
                fragment.updateExperienceVisibility();
            }
            activity.viewPager.getAdapter().notifyDataSetChanged();
            activity.viewPager.destroyDrawingCache();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Without a stored result the ratings are null and the circles stay at their empty values.
     */
    public final void showPerformance(int currentItemnt) {
        // Scales come from the selected app's overall requirements: the download and upload maxima
        // are the AWESOME minimums divided by 1000 (25000 becomes 25.0), and the ping range is
        // POOR max latency minus AWESOME max latency (500 - 50 = 450).
        final AppConfig config = performanceItems.get(currentItemnt).appConfig;
        final PerformanceRequirements requirements = config.overallRequirements;

        final float maxDownload = requirements.getRequirement(Rating.AWESOME).minDownload / 1000F;
        final float maxUpload = requirements.getRequirement(Rating.AWESOME).minUpload / 1000F;
        final float maxPing = requirements.getRequirement(Rating.POOR).maxLatency;
        final float awesomePing = requirements.getRequirement(Rating.AWESOME).maxLatency;

        pingCircle.setMaxValue(maxPing - awesomePing);
        pingCircle.setMaxAwesomePingValue(awesomePing);

        // Circles restart from these values on every page change; ping starts at 10000 and stays
        // there when there is no result, because animateValueTo below only runs with a result.
        downloadCircle.setValue(0.0F);
        uploadCircle.setValue(0.0F);
        pingCircle.setValue(10000.0F);

        // With no stored result every rating is null and ThemeColors is asked for the colour of a
        // null rating.
        final Rating downloadPerformance = testResult == null ? null
                : requirements.ratingFor(testResult.downloadSpeedTrimmed, PerformanceRequirement.Metric.DOWNLOAD);
        final int downloadPerformanceColor = ThemeColors.INSTANCE.getColorForPerformance(downloadPerformance);
        final Rating uploadPerformance = testResult == null ? null
                : requirements.ratingFor(testResult.uploadSpeedTrimmed, PerformanceRequirement.Metric.UPLOAD);
        final int uploadPerformanceColor = ThemeColors.INSTANCE.getColorForPerformance(uploadPerformance);
        Rating pingPerformance = null;
        if (testResult != null) {
            long latency = testResult.minMedianLatency;
            // No measured latency counts as the worst rating
            pingPerformance = latency <= 0L ? Rating.POOR
                    : requirements.ratingFor(latency, PerformanceRequirement.Metric.LATENCY);
        }
        final int pingPerformanceColor = ThemeColors.INSTANCE.getColorForPerformance(pingPerformance);

        // The circle is scaled against the AWESOME maximum; a missing result draws a speed of 0.
        DisplayUtils.updateSpeedCircle(Application.getAppContext(), downloadCircle, maxDownload, testResult == null ? 0 : testResult.downloadSpeedTrimmed, true);
        // The first call sets the colour outright; later page changes animate from the previous
        // colour to the new one.
        if (downloadColor == -1) {
            downloadColor = downloadPerformanceColor;
            downloadCircle.setColor(downloadColor);
        } else {
            downloadCircle.setColorChangeAnimationTime(300);
            downloadCircle.animateColorTo(downloadPerformanceColor, downloadCircle.colorChangeAnimationTime);
        }
        downloadText.setPerformance(downloadPerformance);

        DisplayUtils.updateSpeedCircle(Application.getAppContext(), uploadCircle, maxUpload, testResult == null ? 0 : testResult.uploadSpeedTrimmed, true);
        if (uploadColor == -1) {
            uploadColor = uploadPerformanceColor;
            uploadCircle.setColor(uploadColor);
        } else {
            uploadCircle.setColorChangeAnimationTime(300);
            uploadCircle.animateColorTo(uploadPerformanceColor, uploadCircle.colorChangeAnimationTime);
        }
        uploadText.setPerformance(uploadPerformance);

        // Ping is the only circle moved by animateValueTo, using the raw minMedianLatency even
        // when that is zero or negative and rated POOR.
        if (testResult != null) {
            pingCircle.animateValueTo(testResult.minMedianLatency);
        }
        if (pingColor == -1) {
            pingColor = pingPerformanceColor;
            pingCircle.setColor(pingColor);
        } else {
            pingCircle.setColorChangeAnimationTime(300);
            pingCircle.animateColorTo(pingPerformanceColor, pingCircle.colorChangeAnimationTime);
        }
        pingText.setPerformance(pingPerformance);
    }

    @Override
    public void onRefresh() {
        // Both branches log a tap, install a new callback as the controller's setupListener and
        // call onCancel on it at once only when the controller is already attached.
        if (gradeMode) {
            Analytics.INSTANCE.trackEvent("app_performance_activity", "clicked_monster", "show_grade_experience_dialog");
            AppPerformanceGradeDialogCallback callback = new AppPerformanceGradeDialogCallback(this);
            dialogController.setupListener = callback;
            if (dialogController.isAttached) {
                callback.onCancel();
            }
        } else {
            Analytics.INSTANCE.trackEvent("app_performance_activity", "clicked_monster", "show_general_info_dialog");
            AppPerformanceDialogCallback callback = new AppPerformanceDialogCallback(this);
            dialogController.setupListener = callback;
            if (dialogController.isAttached) {
                callback.onCancel();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, finishAfterTransition runs only when the pager still
        // shows the item the activity was opened on, so the return transition is skipped once the
        // user has swiped to another app.
        super.onBackPressed();
        Intent intent = getIntent();
        int original = intent != null ? intent.getIntExtra("extra_item_nr", 0) : 0;
        if (original == viewPager.getCurrentItem()) {
            ActivityCompat.finishAfterTransition(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the inflated views pick up the
        // colour-blind theme.
        DisplayUtils.applyColorBlindTheme(this);
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; the enter transition is held
        // until the pager's first layout, released by the listener at the end of onCreate.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            ActivityCompat.postponeEnterTransition(this);
        }
        setContentView(R.layout.activity_app_performance);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.app_performance_title);

        downloadText = findViewById(R.id.ctvDownload);
        downloadCircle = findViewById(R.id.cDownload);
        uploadText = findViewById(R.id.ctvUpload);
        uploadCircle = findViewById(R.id.cUpload);
        pingText = findViewById(R.id.ctvPing);
        pingCircle = findViewById(R.id.cPing);

        downloadCircle.setLabel(Application.getAppContext().getResources().getString(R.string.download));
        uploadCircle.setLabel(Application.getAppContext().getResources().getString(R.string.upload));
        pingCircle.setLabel(Application.getAppContext().getResources().getString(R.string.ping));

        // Latest stored result, which may be null; showPerformance and every fragment built by the
        // adapter read this same value.
        testResult = SpeedTestDatabase.getInstance(this).choiceRecordDao().getLatest();
        viewPager = findViewById(R.id.pager);
        // The adapter is set while performanceItems is still null, so it reports zero pages until
        // notifyDataSetChanged after the list is loaded.
        pagerAdapter = new PerformancePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // A position outside the list is logged instead of crashing the page-change
                // callback.
                try {
                    if (performanceItems != null && !performanceItems.isEmpty()) {
                        currentTitle = performanceItems.get(position).appConfig.name;
                        String appLabel = performanceItems.get(position).appConfig.name;
                        Analytics.INSTANCE.trackEvent("app_performance_activity", "scrolled_to_view_performance", performanceItems.get(position).appConfig.name, position);
                        showPerformance(position);
                    }
                } catch (IndexOutOfBoundsException ex) {
                    AppContext.logError("AppPerformanceActivity", ex);
                }
            }
        });
        viewPager.setClipToPadding(false);
        // With clipToPadding off, padding of w on both sides and a page margin of -2w, each page
        // is drawn wider so the neighbouring cards peek in at the edges.
        int cardPadding = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        AppContext.setPaddingCompat(viewPager, cardPadding, 0, cardPadding, 0);
        // Negative margin lets the neighbouring cards show at the sides
        viewPager.setPageMargin(-2 * cardPadding);
        performanceItems = Application.getConnectivityTracker().getRatedApps();
        // The offscreen limit equals the page count, so every page's fragment stays alive and
        // attaches, filling the fragments list.
        viewPager.setOffscreenPageLimit(performanceItems.size());
        pagerAdapter.notifyDataSetChanged();


        Intent intent = getIntent();
        // Defaults to 0. showPerformance is also called directly because setCurrentItem does not
        // report a selection when the item is already current, as with 0.
        int current = intent != null ? intent.getIntExtra("extra_item_nr", 0) : 0;

        viewPager.setCurrentItem(current);
        showPerformance(current);

        rootLayout = findViewById(R.id.activity_app_performance);
        // Created only after the circles are drawn; onResume's rootLayout check relies on both
        // being set here.
        dialogController = new MonsterView();
        dialogController.attachToParent(rootLayout);

        if (Build.VERSION.SDK_INT >= 21) {
            // One-shot listener: it removes itself on the first layout pass and then releases the
            // postponed enter transition.
            viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    viewPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    if (Build.VERSION.SDK_INT >= 21) {
                        startPostponedEnterTransition();
                    }
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar home button goes through onBackPressed so the same starting-item check
            // decides whether the transition runs.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the tap and ready listeners while paused; onResume reinstalls the tap listener
        // together with a fresh retry callback.
        if (dialogController != null) {
            dialogController.tapListener = null;
            dialogController.clearReadyListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null rootLayout means onCreate finished and dialogController exists.
        if (rootLayout != null) {
            dialogController.tapListener = this;
            AppPerformanceRetryCallback callback = new AppPerformanceRetryCallback(this);
            dialogController.setupListener = callback;
            if (dialogController.isAttached) {
                callback.onCancel();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping drops any pending badge runnable and hides the badge if it is visible.
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        if (dialogController != null) {
            TextView badgeView = dialogController.badgeView;
            if (badgeView != null && badgeView.getVisibility() == View.VISIBLE) {
                dialogController.hideBadge();
            }
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Other fragment types are ignored, and the contains check keeps a re-attached fragment
        // from being listed twice.
        if (fragment instanceof PerformanceFragment) {
            if (!fragments.contains(fragment)) fragments.add((PerformanceFragment) fragment);
        }
    }

    /**
     * Builds a new PerformanceFragment for each requested position, handing it the shared result
     * (possibly null), that app's config and its index.
     */
    public class PerformancePagerAdapter extends FragmentStatePagerAdapter {
        public PerformancePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return performanceItems == null ? 0 : performanceItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            PerformanceFragment fragment = new PerformanceFragment();
            fragment.dao = testResult;
            fragment.performance = performanceItems.get(position).appConfig;
            fragment.itemNr = position;
            return fragment;
        }

    }

}
