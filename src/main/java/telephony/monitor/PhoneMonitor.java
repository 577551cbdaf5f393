/*
 * Contract for monitors that begin and end listening to phone-state events.
 */
package telephony.monitor;

public interface PhoneMonitor {
    void start();
    void stop();
}
