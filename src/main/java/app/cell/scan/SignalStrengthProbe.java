package app.cell.scan;

import app.measurement.MeasurementType;

/**
 * The SIGNAL_STRENGTH measurement on its own (outside the core composite): the last signal
 * strength SignalStrengthMonitor reported.
 */
public class SignalStrengthProbe extends SignalStrengthHandler {
    @Override
    public MeasurementType getType() {
        return MeasurementType.SIGNAL_STRENGTH;
    }
}
