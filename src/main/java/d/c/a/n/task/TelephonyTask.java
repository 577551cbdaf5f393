/*
 * A task that reports one measurement result per telephony manager.
 */
package d.c.a.n.task;

import android.telephony.TelephonyManager;

import app.measurement.MeasurementResult;

import java.util.Map;

public interface TelephonyTask extends Task {

    /**
     * Get the telephony results.
     *
     */
    Map<TelephonyManager, MeasurementResult> getTelephonyResults();


}
