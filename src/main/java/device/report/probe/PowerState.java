package device.report.probe;

/**
 * Whether the screen is on and the keyguard locked; null when the system service is missing.
 */
public interface PowerState {
    Boolean isScreenOn();

    Boolean isKeyguardLocked();
}
