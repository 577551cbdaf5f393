/*
 * Handles drawer menu picks. Every pick closes the drawer, but only the data-collection item is
 * handled: it opens its settings screen with the stored consent state. Other items return false,
 * so the drawer does not show them as selected.
 */
package app.ui.listeners;

import android.view.MenuItem;

import androidx.annotation.NonNull;

import com.google.android.material.navigation.NavigationView;

import app.preferences.AppPreferences;
import app.util3.DisplayUtils;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.activities.MainActivity;
import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class NavigationItemListener implements NavigationView.OnNavigationItemSelectedListener {

    public final MainActivity activity;

    public NavigationItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * The settings item opens the data-collection settings; MainActivity re-reads the settings when
     * it returns (request 3000).
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Closed before the check, so even unhandled items close the drawer.
        activity.drawerLayout.closeDrawers();
        if (item.getItemId() == R.id.nav_data_collection) {
            DisplayUtils.startActivityForResultWithAnimation(activity,
                    SettingsDataCollectionActivity.createIntent(activity, false, AppPreferences.getInstance().getConsentAccepted()), true, 3000);
            // True marks the data-collection item as the selected one.
            return true;
        }
        return false;
    }
}
