package app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.grade.ui.HistoryFragment;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.customviews.TimeSlider;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** The history lists the stored results of the chosen period; a swipe deletes one. */
@RunWith(RobolectricTestRunner.class)
public class HistoryScreenTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final ExternalResource database = ScreensTestRows.freshDatabase();

    @Test
    public void historyListsThePeriodAndASwipeDeletesARow() throws Exception {
        ChoiceRecordDao dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).choiceRecordDao();
        long now = System.currentTimeMillis();
        ScreensTestRows.store(dao, "long ago", now - 60 * DAY, 0, 1, 1, 5000, 500, 40);
        ScreensTestRows.store(dao, "last month", now - 20 * DAY, 0, 1, 1, 5000, 500, 40);
        ScreensTestRows.store(dao, "last week", now - 3 * DAY, 0, 1, 1, 5000, 500, 40);
        ScreensTestRows.store(dao, "today", now, 1, 1, 1, 5000, 500, 40);

        HistoryHost host = Robolectric.buildActivity(HistoryHost.class).setup().get();
        HistoryFragment history = host.history;
        RecyclerView list = history.getView().findViewById(R.id.recyclerViewHistory);

        // the screen opens on the month
        waitForRows(list, 3);
        assertEquals("today", history.adapter.items.get(0).result.name);

        // the slider starts on the month too; a day, then three months
        TimeSlider slider = history.getView().findViewById(R.id.timeSlider);
        assertEquals(2, slider.getValue());
        slider.selectIndex(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForRows(list, 1);
        slider.selectIndex(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitForRows(list, 4);

        // swiping the second row away deletes that result
        history.adapter.onItemSwiped(1);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("last week", host.sent.name);
    }

    private static void waitForRows(RecyclerView list, int rows) throws InterruptedException {
        waitFor(() -> list.getAdapter().getItemCount() == rows);
        assertEquals(rows, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
