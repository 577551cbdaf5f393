package app.scheduler.store;

import app.core.storage.prefs.KeyValueStore;
import app.storage.Toggle;

/**
 * Persists a single consent flag under "gdpr_consent_given"; reads default to false when the key
 * was never stored.
 */
public final class GdprConsentStore implements Toggle {

    public final KeyValueStore store;

    public GdprConsentStore(KeyValueStore keyValueStore) {
        this.store = keyValueStore;
    }

    @Override
    public boolean isEnabled() {
        return store.getBoolean("gdpr_consent_given", false);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        KeyValueStore keyValueStore = store;
        keyValueStore.store("gdpr_consent_given", isEnabled);
    }

}
