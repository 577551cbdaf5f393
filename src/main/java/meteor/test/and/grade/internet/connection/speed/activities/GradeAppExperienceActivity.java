/*
 * Lets the user swipe through the rated apps to grade the experience with each one, showing one
 * GradeExperienceFragment per app's AppConfig. onCreate loads the apps from the connectivity
 * tracker into a peeking-card pager and jumps to the item from the "extra_item_nr" extra. Page
 * selections are only logged. onResume measures the toolbar height after the first layout and
 * stores it in a static field, so it is measured once and then shared by every instance.
 */
package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import app.util2.AppContext;

import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import app.speedtest2.ChoiceLoader;
import app.speedtest.core.result.AppConfig;
import app.grade.ui.GradeExperienceFragment;
import app.util3.Analytics;

import java.util.List;

import meteor.test.and.grade.internet.connection.speed.Application;
import meteor.test.and.grade.internet.connection.speed.R;

public class GradeAppExperienceActivity extends BaseActivity {

    public ViewPager viewPager;
    public List<ChoiceLoader> performanceItems;
    public Toolbar toolbar;
    /**
     * Static, so it is shared across instances; -1 means not yet measured, and once set, later
     * onResume calls skip the measurement.
     */
    public static float toolbarHeight = -1F;
    public ViewGroup rootLayout;


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            ActivityCompat.postponeEnterTransition(this);
        }
        setContentView(R.layout.activity_grade_app_experience);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.toolbar_grade_app_experience);


        viewPager = findViewById(R.id.pager);
        // The adapter reports zero pages until performanceItems is loaded and notifyDataSetChanged
        // is called below.
        PagerAdapter pagerAdapter = new GradeExperiencePagerAdapter(getSupportFragmentManager());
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
                // A selection only sends an analytics event; an out-of-range position is logged
                // instead of crashing the callback.
                try {
                    if (performanceItems != null && !performanceItems.isEmpty()) {
                        String appLabel = performanceItems.get(position).appConfig.name;
                        Analytics.INSTANCE.trackEvent("grade_app_experience_activity", "scrolled_to_view_performance", performanceItems.get(position).appConfig.name, position);
                    }
                } catch (IndexOutOfBoundsException ex) {
                    AppContext.logError("GradeAppExperienceActiv", ex);
                }
            }
        });
        viewPager.setClipToPadding(false);
        // Padding of w on both sides with a page margin of -2w lets the neighbouring cards show at
        // the edges.
        int cardPadding = (int) getResources().getDimension(R.dimen.app_performance_card_preview_width);
        AppContext.setPaddingCompat(viewPager, cardPadding, 0, cardPadding, 0);
        // Negative margin lets the neighbouring cards show at the sides
        viewPager.setPageMargin(-2 * cardPadding);
        performanceItems = Application.getConnectivityTracker().getRatedApps();
        // Keeps every page's fragment alive by setting the offscreen limit to the full app count.
        viewPager.setOffscreenPageLimit(performanceItems.size());
        pagerAdapter.notifyDataSetChanged();
        Intent intent = getIntent();
        // Defaults to the first app when the extra is absent.
        int current = intent != null ? intent.getIntExtra("extra_item_nr", 0) : 0;
        viewPager.setCurrentItem(current);

        rootLayout = findViewById(R.id.activity_app_experience);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Measures only when the layout exists and no earlier instance has stored a height.
        if (rootLayout != null && toolbarHeight == -1F) {
            rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on the first call so the height is read once, after the toolbar has
                    // been laid out.
                    rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    toolbarHeight = toolbar.getHeight();
                }
            });
        }
    }

    /**
     * Creates a new GradeExperienceFragment for each position, carrying only that app's config.
     */
    public class GradeExperiencePagerAdapter extends FragmentStatePagerAdapter {
        public GradeExperiencePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return performanceItems == null ? 0 : performanceItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            AppConfig appConfig = performanceItems.get(position).appConfig;
            GradeExperienceFragment fragment = new GradeExperienceFragment();
            fragment.appConfig = appConfig;
            return fragment;
        }

    }
}
