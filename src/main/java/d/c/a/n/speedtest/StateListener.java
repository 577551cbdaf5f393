/*
 * Receives the result and phase each time a speed test advances.
 */
package d.c.a.n.speedtest;

import net.melnovio.result.SpeedMeasurementResult;

public interface StateListener {
	void onStateChanged(SpeedMeasurementResult result, TestState state);
}
