/*
 * Pairs a settings store with a session store in final fields; the settings store is exposed under
 * the field name session.
 */
package app.pipeline;

import app.core.session.SessionStore;
import app.storage.SettingsStore;

public final class SessionBundle {
    public final SettingsStore session;
    public final SessionStore store;

    public SessionBundle(SettingsStore settingsStore, SessionStore sessionStore) {
        this.session = settingsStore;
        this.store = sessionStore;
    }
}
