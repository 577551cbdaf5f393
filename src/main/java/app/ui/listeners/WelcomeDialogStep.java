/*
 * On cancel, decides what the speed test tab shows first. If the welcome flag is unset, it
 * prepares the welcome dialog and shows it after 2 seconds; its got-it button sets the flag and
 * starts a test when the speed test tab is selected. If the flag is set and auto-start is on, it
 * starts a test when the tab is selected and a test is ready. If auto-start is off and the
 * run-test flag is unset, it shows the monster badge after 500 ms if a test is still ready.
 */
package app.ui.listeners;

import android.view.View;

import app.callback.CancelListener;
import app.monster.view.MonsterDialog;
import app.preferences.AppPreferences;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

public class WelcomeDialogStep implements CancelListener {
    public final MainActivity activity;
    public WelcomeDialogStep(MainActivity a){
        this.activity = a;
    }
    @Override
    public void onCancel() {
        if(activity.monsterDialog == null){
            activity.monsterDialog = new MonsterDialog(activity.monsterController);
        }
        // Returns early while a message is on screen, so this step never replaces it.
        if(activity.monsterDialog.isShowing()) {
            return;
        }
        if(!AppPreferences.getInstance().getPreferences().getBoolean("pref_monster_dialog_welcome", false)){
            activity.monsterDialog.setPrimaryButton(activity.getString(R.string.got_it), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppPreferences.getInstance().setFlag("pref_monster_dialog_welcome");
                    // Starts the test only if the speed test tab is selected when the button is
                    // tapped.
                    if(activity.speedTestFragment != null && activity.selectedTab == 0) {
                        activity.speedTestFragment.startTestWhenReady();
                    }
                }
            });

            // getAndSet lets only a call that finds the flag false schedule the show. Every later
            // call sees true and skips, so the welcome is not queued twice.
            if(!activity.running.getAndSet(true)) {
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.monsterDialog.showMessage(activity.getString(R.string.monster_dialog_title_presentation), activity.getString(R.string.monster_dialog_message_presentation));
                    }
                }, 2000);
            }
        } else {
            // A set welcome flag means the user has seen the welcome, so this branch goes straight
            // to auto-start or the badge.
            if (AppPreferences.getInstance().isAutoStartEnabled()) {
                // Auto-start fires only while a test is ready, not while one is running.
                if (activity.speedTestFragment != null && activity.selectedTab == 0 && activity.testState == MainActivity.TestState.READY) {
                    activity.speedTestFragment.startTestWhenReady();
                }
            } else if (!AppPreferences.getInstance().isAutoStartEnabled() && !AppPreferences.getInstance()
                .getPreferences().getBoolean("pref_monster_dialog_run_speedtest", false)) {
                activity.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the delay ends, since a test may have started within
                        // those 500 ms.
                        if (activity.testState == MainActivity.TestState.READY) {
                            activity.monsterController.showBadge();
                        }
                    }
                }, 500);
            }
        }
    }
}
