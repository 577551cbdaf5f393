package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/** A stored result opens in detail and is renamed there. */
@RunWith(RobolectricTestRunner.class)
public class TestDetailsScreenTest {

    @Rule
    public final ExternalResource database = ScreensTestRows.freshDatabase();

    @Test
    public void detailsShowTheStoredResultAndRenameIt() throws Exception {
        ChoiceRecordDao dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).choiceRecordDao();
        SpeedTestResult row = ScreensTestRows.store(dao, "Office", System.currentTimeMillis(), 1, 52.5, 13.4, 12000, 3000, 35);
        row.publicIp = "203.0.113.7";

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TestDetailsActivity.class);
        intent.putExtra("SPEEDTEST_ID", row.id);
        ActivityController<TestDetailsActivity> controller = Robolectric.buildActivity(TestDetailsActivity.class, intent).setup();
        TestDetailsActivity activity = controller.get();

        assertEquals("Office", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("52.5", ((TextView) activity.findViewById(R.id.tvLatitude)).getText().toString());
        assertEquals("15.00 MB", ((TextView) activity.findViewById(R.id.tvDownloadDataUsed)).getText().toString());

        // edit, type the new name, and finish the edit through the menu
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_test_name));
        EditText nameEdit = activity.findViewById(R.id.etName);
        assertEquals(View.VISIBLE, nameEdit.getVisibility());
        nameEdit.setText("Home");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit_test_name));

        long deadline = System.currentTimeMillis() + 5000;
        while (!"Home".equals(dao.getById(row.id).name) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("Home", dao.getById(row.id).name);
        assertEquals("Home", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());

        // share: the result drawn to an image, handed out through the FileProvider to an app that
        // takes images
        android.content.ComponentName target = new android.content.ComponentName("org.example.share", "org.example.share.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(target);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(target, filter);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_share_test_result));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("meteor.test.and.grade.internet.connection.speed", image.getAuthority());

        // back reports the rename to the history (result code 1)
        activity.onBackPressed();
        assertEquals(1, shadowOf(activity).getResultCode());

        // the time-ago refresh ends with the screen
        assertTrue(activity.testItem.handler.hasCallbacks(activity.testItem.refreshTask));
        controller.pause().stop().destroy();
        assertFalse(activity.testItem.handler.hasCallbacks(activity.testItem.refreshTask));
    }
}
