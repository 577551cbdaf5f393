package d.c.b.c.a.device;

/**
 * Marker type under which the SDK's permission helper is handed to telephony providers
 * (SubscriptionTelephonyProvider keeps it as such and casts it back to PermissionHelper).
 */
public interface TaskEventSink {
}
