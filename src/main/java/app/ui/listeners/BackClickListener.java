/*
 * Sends clicks on the attached view to the test details activity's back-press handling, as if the
 * system back button had been pressed.
 */
package app.ui.listeners;

import android.view.View;

import meteor.test.and.grade.internet.connection.speed.activities.TestDetailsActivity;

public class BackClickListener implements View.OnClickListener {

    public final TestDetailsActivity activity;

    public BackClickListener(TestDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onBackPressed();
    }

}
