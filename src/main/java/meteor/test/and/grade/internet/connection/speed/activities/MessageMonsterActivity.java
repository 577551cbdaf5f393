package meteor.test.and.grade.internet.connection.speed.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import meteor.test.and.grade.internet.connection.speed.ui.BaseActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.listeners.RateStarClickListener;
import app.util2.AppContext;
import app.util3.Analytics;

import meteor.test.and.grade.internet.connection.speed.R;

/**
 * The message to the monster: a feedback form opened from the rating prompt (with the stars the
 * user gave, extra RATING_VALUE) or from the app chooser's "request more apps" (extra
 * INTENT_ACTION_REQUEST_MORE_APPS). The message is handed to the user's mail app.
 */
public class MessageMonsterActivity extends BaseActivity {

    public static final String INTENT_ACTION_REQUEST_MORE_APPS = "INTENT_ACTION_REQUEST_MORE_APPS";
    public static final String RATING_VALUE = "RATING_VALUE";

    public int rating = 0;
    public ImageButton[] ratingStars;
    public boolean requestMoreApps;
    public EditText messageEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_monster);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (NullPointerException e) {
            AppContext.logError("MessageMonsterActivity", e);
        }

        Intent intent = getIntent();
        requestMoreApps = intent.hasExtra(INTENT_ACTION_REQUEST_MORE_APPS);
        TextView titleView = findViewById(R.id.tvTitle);
        titleView.setText(requestMoreApps ? R.string.message_monster_request_more_apps : R.string.message_monster_feedback);

        ratingStars = new ImageButton[] {findViewById(R.id.ratingStar1), findViewById(R.id.ratingStar2),
                findViewById(R.id.ratingStar3), findViewById(R.id.ratingStar4), findViewById(R.id.ratingStar5)};
        for (int i = 0; i < ratingStars.length; i++) {
            ratingStars[i].setOnClickListener(new RateStarClickListener(this, i + 1));
        }
        // The stars given in the rating prompt are shown again; a request for apps has no stars.
        findViewById(R.id.layoutStars).setVisibility(requestMoreApps ? View.GONE : View.VISIBLE);
        int givenRating = intent.getIntExtra(RATING_VALUE, 0);
        if (givenRating > 0 && givenRating <= ratingStars.length) {
            ratingStars[givenRating - 1].performClick();
        }

        messageEdit = findViewById(R.id.etMessage);
        Button sendButton = findViewById(R.id.btSend);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMessage();
            }
        });
    }

    public final void sendMessage() {
        String message = messageEdit.getText().toString();
        if (message.trim().isEmpty()) {
            messageEdit.requestFocus();
            messageEdit.setError(getString(R.string.please_write_something));
            return;
        }
        Analytics.INSTANCE.trackEvent("message_monster_activity", "monster_message_sent",
                requestMoreApps ? "request_more_apps" : "feedback", rating);
        String subject = getString(requestMoreApps ? R.string.message_monster_request_more_apps : R.string.message_monster_feedback);
        String body = requestMoreApps ? message : message + "\n\n" + getString(R.string.message_monster_rating, rating);
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        mail.putExtra(Intent.EXTRA_SUBJECT, subject);
        mail.putExtra(Intent.EXTRA_TEXT, body);
        try {
            startActivity(Intent.createChooser(mail, getString(R.string.message_monster_send)));
        } catch (ActivityNotFoundException e) {
            AppContext.logError("MessageMonsterActivity", e);
        }
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
