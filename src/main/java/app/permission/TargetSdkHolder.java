/*
 * Records the app's target SDK in a static field when constructed, and leaves it at -1 if no app
 * context is set.
 */
package app.permission;

import android.content.Context;

import app.util2.AppContext;

public class TargetSdkHolder {
    public static int targetSdkVersion = -1;

    public TargetSdkHolder() {
        Context context = AppContext.appContext;
        if (context != null) {
            targetSdkVersion = context.getApplicationContext().getApplicationInfo().targetSdkVersion;
        }
    }
}
