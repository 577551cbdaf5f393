/*
 * Holds the settings store, session bundle and version info for a pipeline as final references
 * fixed at construction, with no behaviour of its own.
 */
package app.pipeline;

import app.core.VersionInfo;
import app.storage.SettingsStore;

public final class PipelineContext {

    public final SettingsStore session;
    public final SessionBundle bundle;
    public final VersionInfo versionInfo;

    public PipelineContext(SettingsStore session, SessionBundle bundle, VersionInfo versionInfo) {
        this.session = session;
        this.bundle = bundle;
        this.versionInfo = versionInfo;
    }

}
