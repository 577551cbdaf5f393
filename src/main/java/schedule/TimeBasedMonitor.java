/*
 * Marker for the monitors that ConnectionTrigger.isTimeBased reports as time-based; it adds
 * nothing to EventMonitor.
 */
package schedule;

public interface TimeBasedMonitor extends EventMonitor {
}
