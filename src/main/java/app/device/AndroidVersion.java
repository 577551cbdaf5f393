/*
 * Reads the device's SDK level once, at construction, and checks it against Android 6.0 (API 23,
 * Marshmallow).
 */
package app.device;

import android.os.Build;

public final class AndroidVersion {
    public final int sdkVersion;

    public AndroidVersion() {
        this.sdkVersion = Build.VERSION.SDK_INT;
    }

    public final boolean isMarshmallowOrLater() {
        return this.sdkVersion >= Build.VERSION_CODES.M;
    }
}
