package app.cache;

import android.content.Context;

import app.core.PackageInfoReader;
import app.core.VersionInfo;

/**
 * Process-wide API-level helper over {@link VersionInfo}. Callers use the singleton as a guard
 * (getInstance/get/getRegistry/getProvider all return it) and ask it for the running release
 * and the app's target SDK.
 */
public final class ClientProvider {
    private static final ClientProvider INSTANCE = new ClientProvider(new VersionInfo());

    public final VersionInfo versionInfo;

    public ClientProvider(VersionInfo versionInfo) {
        this.versionInfo = versionInfo;
    }

    public static ClientProvider getInstance() {
        return INSTANCE;
    }

    public static ClientProvider get() {
        return INSTANCE;
    }

    public static ClientProvider getRegistry() {
        return INSTANCE;
    }

    public static ClientProvider getProvider() {
        return INSTANCE;
    }

    /** API 22 (Lollipop MR1) or later. */
    public boolean isAndroid22OrLater() {
        return versionInfo.getAtLeastLollipopMr1();
    }

    /** API 24 (Nougat) or later. */
    public boolean isAndroid24OrLater() {
        return versionInfo.getAtLeastNougat();
    }

    /** The app's target SDK (-1 when it cannot be read). */
    public int getSdkVersion(Context context) {
        return new PackageInfoReader(context).getTargetSdkVersion();
    }
}
