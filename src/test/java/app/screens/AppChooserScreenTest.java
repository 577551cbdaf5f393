package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import app.speedtest.database.AppChoiceDao;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * The add tile of the speed-test tab opens the chooser; dragging two apps into the slots and
 * leaving it saves them to app_choice.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChooserScreenTest {

    @Rule
    public final ExternalResource database = ScreensTestRows.freshDatabase();

    @Test
    public void twoAppsDraggedIntoSlotsAreSaved() throws Exception {
        // the tab's app list loads on the spot
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView apps = main.findViewById(R.id.recyclerView);
        apps.getChildAt(apps.getChildCount() - 1).findViewById(R.id.background).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        AppChooserActivity chooser = Robolectric.buildActivity(AppChooserActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        drag(chooser, "Music", chooser.slots[0].slotView);
        drag(chooser, "Video Call", chooser.slots[1].slotView);
        assertEquals("Music", chooser.chosenApps[0].appConfig.name);
        assertEquals("Video Call", chooser.chosenApps[1].appConfig.name);
        assertEquals(View.VISIBLE, chooser.testPerformanceButton.getVisibility());

        // "request more apps" opens the feedback screen
        chooser.findViewById(R.id.btRequestMoreApps).performClick();
        Intent feedback = shadowOf(chooser).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), feedback.getComponent().getClassName());
        assertTrue(feedback.hasExtra("INTENT_ACTION_REQUEST_MORE_APPS"));

        chooser.onSupportNavigateUp();
        assertEquals(1, shadowOf(chooser).getResultCode());
        AppChoiceDao choices = SpeedTestDatabase.getInstance(chooser).appChoiceDao();
        assertEquals(0, choices.textAndChoiceSync("Music").position);
        assertEquals(1, choices.textAndChoiceSync("Video Call").position);
        assertNull(choices.textAndChoiceSync("Maps"));
    }

    /** Long-press an app of the grid, move it over the slot and let go. */
    private static void drag(AppChooserActivity chooser, String appName, View slot) throws InterruptedException {
        View app = null;
        for (int i = 0; i < chooser.gridLayout.getChildCount(); i++) {
            View child = chooser.gridLayout.getChildAt(i);
            CharSequence name = ((android.widget.TextView) child.findViewById(R.id.tvName)).getText();
            if (appName.contentEquals(name)) {
                app = child;
            }
        }
        float[] from = centre(app);
        float[] to = centre(slot);
        touch(app, MotionEvent.ACTION_DOWN, from);
        Thread.sleep(300);
        touch(app, MotionEvent.ACTION_MOVE, from);
        touch(app, MotionEvent.ACTION_MOVE, to);
        touch(app, MotionEvent.ACTION_UP, to);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] centre(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return new float[] {location[0] + view.getWidth() / 2f, location[1] + view.getHeight() / 2f};
    }

    private static void touch(View view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
