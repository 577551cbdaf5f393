package app.screens;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MessageMonsterActivity;

/** Job 12: fewer than five stars lead to the message screen, which keeps the stars and sends the message. */
@RunWith(RobolectricTestRunner.class)
public class RatingScreenTest {

    @Test
    public void messageScreenShowsTheGivenStarsAndSendsTheMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageMonsterActivity.class);
        intent.putExtra("RATING_VALUE", 3);
        MessageMonsterActivity activity = Robolectric.buildActivity(MessageMonsterActivity.class, intent).setup().get();

        assertEquals(3, activity.rating);
        assertEquals(R.drawable.star_fill, shadowOf(((ImageButton) activity.findViewById(R.id.ratingStar3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.star_empty, shadowOf(((ImageButton) activity.findViewById(R.id.ratingStar4)).getDrawable()).getCreatedFromResId());

        ((EditText) activity.findViewById(R.id.etMessage)).setText("Slow in the evening");
        activity.findViewById(R.id.btSend).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("Slow in the evening\n\nMy rating: 3 of 5", mail.getStringExtra(Intent.EXTRA_TEXT));
    }
}
