/*
 * Stores a settings activity and an int code as a ServiceCallback over SynchronousInterface.
 */
package app.ui.listeners;

import app.service.ServiceCallback;
import app.speedtest.ipc.SynchronousInterface;

import meteor.test.and.grade.internet.connection.speed.activities.SettingsDataCollectionActivity;

public class SettingsConsentHandler implements ServiceCallback<SynchronousInterface> {

    public final SettingsDataCollectionActivity activity;
    public final int code;

    public SettingsConsentHandler(SettingsDataCollectionActivity activity, int code) {
        this.activity = activity;
        this.code = code;
    }

}
