/*
 * Reports whether the screen is interactive and whether the keyguard is locked. Each check returns
 * null when the matching system service was not supplied.
 */
package device.report.probe;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.os.Build;
import android.os.PowerManager;

import app.cache.ClientProvider;

public class PowerStateReader implements PowerState {

    public PowerManager powerManager;
    public KeyguardManager keyguardManager;
    public ClientProvider appConfig;

    public PowerStateReader(
            PowerManager powerManager,
            KeyguardManager keyguardManager,
            ClientProvider appConfig) {
        this.powerManager = powerManager;
        this.keyguardManager = keyguardManager;
        this.appConfig = appConfig;
    }
    
    @SuppressLint("NewApi")
    @Override
    public Boolean isScreenOn() {
        if (powerManager == null) return null;
        if (appConfig != null) {
            // With appConfig set, the call depends on API level: below 20 it uses the older
            // isScreenOn, otherwise isInteractive. Without appConfig, isInteractive is called on
            // any level.
            return Build.VERSION.SDK_INT < 20
                    ? powerManager.isScreenOn()
                    : powerManager.isInteractive();
        }
        return powerManager.isInteractive();
    }

    @SuppressLint("NewApi")
    @Override
    public Boolean isKeyguardLocked() {
        if (keyguardManager == null) return null;
        if (appConfig != null) {
            // Same pattern: with appConfig set, isKeyguardLocked is used from API 16 and the older
            // restricted-input check below it.
            return Build.VERSION.SDK_INT >= 16
                    ? keyguardManager.isKeyguardLocked()
                    : keyguardManager.inKeyguardRestrictedInputMode();
        }
        return keyguardManager.inKeyguardRestrictedInputMode();
    }
}
