package app.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;

import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.preferences.AppPreferences;
import app.speedtest.database.ChoiceRecordDao;
import app.speedtest2.SpeedTestResult;
import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

/**
 * Five stored results, the first three days old, bring the rating prompt after a test;
 * fewer than five stars lead to the message screen, which keeps the stars and sends the message.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptScreenTest {
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public final ExternalResource database = ScreensTestRows.freshDatabase();

    @Test
    public void fiveOldResultsBringTheRatingDialogAndThreeStarsTheMessage() {
        ChoiceRecordDao dao = SpeedTestDatabase.getInstance(RuntimeEnvironment.getApplication()).choiceRecordDao();
        long now = System.currentTimeMillis();
        SpeedTestResult last = null;
        for (int i = 0; i < 5; i++) {
            last = ScreensTestRows.store(dao, "test " + i, now - 4 * DAY + i * DAY / 2, 1, 1, 1, 5000, 500, 40);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        main.onResultReceived(last);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

        assertTrue(AppPreferences.getInstance().getPreferences().getLong("pref_monster_dialog_rate_asked_time", 0) > 0);
        main.pendingDialog.stars[2].performClick();
        assertEquals(3, main.pendingDialog.rating);
        main.monsterDialog.primaryButton.performClick();
        Intent message = shadowOf(main).getNextStartedActivity();
        assertEquals(MessageMonsterActivity.class.getName(), message.getComponent().getClassName());
        assertEquals(3, message.getIntExtra("RATING_VALUE", 0));

        MessageMonsterActivity screen = Robolectric.buildActivity(MessageMonsterActivity.class, message).setup().get();
        assertEquals(R.drawable.star_fill, shadowOf(((ImageButton) screen.findViewById(R.id.ratingStar3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_empty, shadowOf(((ImageButton) screen.findViewById(R.id.ratingStar4)).getDrawable()).getCreatedFromResId());
        ((EditText) screen.findViewById(R.id.etMessage)).setText("Slow in the evening");
        screen.findViewById(R.id.btSend).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Slow in the evening\n\nMy rating: 3 of 5", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
