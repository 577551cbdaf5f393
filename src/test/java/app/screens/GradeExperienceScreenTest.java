package app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.grade.ui.GradeExperienceFragment;
import app.grade.ui.PerformanceFragment;
import app.preferences.AppPreferences;
import app.speedtest.database.AppChoiceDao;
import app.speedtest2.ChoiceEntry;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.activities.GradeAppExperienceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * After joining the grading programme, an app's performance page opens the grade pager,
 * which shows one page per chosen app, each with a star row per activity.
 */
@RunWith(RobolectricTestRunner.class)
public class GradeExperienceScreenTest {

    @Rule
    public final ExternalResource database = ScreensTestRows.freshDatabase();

    @Test
    public void pagerShowsTheChosenAppsAndTheirActivities() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        ScreensTestRows.store(db.choiceRecordDao(), "latest", System.currentTimeMillis(), 1, 1, 1, 5000, 500, 40);
        AppChoiceDao choices = db.appChoiceDao();
        choices.insertAppChoice(new ChoiceEntry("Video Call", 0));
        choices.insertAppChoice(new ChoiceEntry("Music", 1));
        // as joining in the grading-programme dialog does
        AppPreferences.getInstance().setGradingProgrammeJoined(true);

        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity.class);
        open.putExtra("extra_item_nr", 1);
        AppPerformanceActivity performance = Robolectric.buildActivity(AppPerformanceActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (PerformanceFragment f : performance.fragments) {
            if (f.itemNr == 1) {
                assertEquals(View.VISIBLE, f.experienceLayout.getVisibility());
                f.experienceButton.performClick();
            }
        }
        Intent intent = shadowOf(performance).getNextStartedActivity();
        GradeAppExperienceActivity activity = Robolectric.buildActivity(GradeAppExperienceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        GradeExperienceFragment page = null;
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof GradeExperienceFragment && "Video Call".equals(((GradeExperienceFragment) f).appConfig.name)) {
                page = (GradeExperienceFragment) f;
            }
        }
        assertEquals("Video Call", ((TextView) page.getView().findViewById(R.id.tvName)).getText().toString());
        // Video Call grades a voice call and a video call
        assertEquals(2, ((LinearLayout) page.getView().findViewById(R.id.layoutActivities)).getChildCount());
    }
}
