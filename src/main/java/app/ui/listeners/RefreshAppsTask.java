/*
 * Adds each app from allApps that was not in the initial chosen set back to the activity as a
 * choosable slot.
 */
package app.ui.listeners;

import java.util.ArrayList;
import java.util.List;

import app.speedtest2.ChoiceLoader;

import meteor.test.and.grade.internet.connection.speed.activities.AppChooserActivity;

public class RefreshAppsTask implements Runnable {

    public final AppChooserActivity activity;

    public RefreshAppsTask(AppChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Adds a slot for every app that has not been chosen yet
        List<ChoiceLoader> apps = new ArrayList<ChoiceLoader>(activity.allApps);
        // Iterates over a copy, so the loop stays valid even if addChooseableApp changes allApps
        // while it runs.
        for (ChoiceLoader loader : apps) {
            // Membership is tested with ChoiceLoader's equals.
            if (!activity.initialChosenApps.contains(loader)) {
                AppChooserActivity.addChooseableApp(activity, loader);
            }
        }
    }

}
