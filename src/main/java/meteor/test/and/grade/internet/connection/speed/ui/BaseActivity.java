package meteor.test.and.grade.internet.connection.speed.ui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's activities: an AppCompatActivity (support action bar, support fragment
 * manager, back dispatcher), adding no behaviour of its own.
 */
public class BaseActivity extends AppCompatActivity {
}
