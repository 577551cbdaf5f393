package app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.grade.ui.PerformanceFragment;
import app.speedtest.database.AppChoiceDao;
import app.speedtest2.ChoiceEntry;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppPerformanceActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** Each chosen app is rated against the latest stored speed test. */
@RunWith(RobolectricTestRunner.class)
public class AppPerformanceScreenTest {

    @Rule
    public final ExternalResource database = ScreensTestRows.freshDatabase();

    @Test
    public void chosenAppsAreRatedAgainstTheLatestResult() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        ScreensTestRows.store(db.choiceRecordDao(), "old", System.currentTimeMillis() - 1000, 1, 1, 1, 90000, 90000, 5);
        // latest: 1.5 Mbit/s down, 600 kbit/s up, 150 ms
        ScreensTestRows.store(db.choiceRecordDao(), "latest", System.currentTimeMillis(), 1, 1, 1, 1500, 600, 150);
        AppChoiceDao choices = db.appChoiceDao();
        choices.insertAppChoice(new ChoiceEntry("Music", 0));
        choices.insertAppChoice(new ChoiceEntry("Video Call", 1));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity.class);
        intent.putExtra("extra_item_nr", 0);
        AppPerformanceActivity activity = Robolectric.buildActivity(AppPerformanceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, activity.viewPager.getAdapter().getCount());
        assertEquals("Awesome", ratingOf(activity, "Music"));
        // a video call needs more than 1 Mbit/s up and 100 ms for the better ratings
        assertEquals("Good", ratingOf(activity, "Video Call"));
    }

    /** A page that was handed no result rates against the latest one, here stored while the screen opens. */
    @Test
    public void pageWithoutASuppliedResultRatesTheLatest() {
        SpeedTestDatabase db = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.appChoiceDao().insertAppChoice(new ChoiceEntry("Music", 0));
        ActivityController<AppPerformanceActivity> screen = Robolectric.buildActivity(AppPerformanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AppPerformanceActivity.class)).create();
        ScreensTestRows.store(db.choiceRecordDao(), "latest", System.currentTimeMillis(), 1, 1, 1, 1500, 600, 150);
        AppPerformanceActivity activity = screen.start().postCreate(null).resume().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Awesome", ratingOf(activity, "Music"));
    }

    private static String ratingOf(AppPerformanceActivity activity, String app) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PerformanceFragment && app.equals(((PerformanceFragment) f).performance.name)) {
                return ((TextView) f.getView().findViewById(R.id.tvExpected_performance_value)).getText().toString();
            }
        }
        return null;
    }
}
