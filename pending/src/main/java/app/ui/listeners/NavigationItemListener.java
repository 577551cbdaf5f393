package app.ui.listeners;

import com.google.android.material.navigation.NavigationView;

import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;

/**
 * Holds the activity for navigation item callbacks.
 */
public class NavigationItemListener implements NavigationView.a {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }
}
