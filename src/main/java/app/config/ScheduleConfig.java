/*
 * Declares read-only scheduling settings; the Boolean and Integer getters are boxed, so
 * implementations may return null for them.
 */
package app.config;

public interface ScheduleConfig {
    int getRetryCount();

    int getNetworkType();

    boolean isInitialized();

    Boolean isRequireCharging();

    Boolean isRequiresDeviceIdle();

    Boolean isBatteryNotLow();

    boolean isPeriodic();

    Integer getIntervalMillis();

    int getPriority();

    Boolean isPersisted();

    Boolean isRepeating();
}
