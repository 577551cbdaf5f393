/*
 * Declares no methods. TrafficReporter casts it to PlayerRef to reach a player.
 */
package net.calnovan;

public interface MonitorListener {
}
