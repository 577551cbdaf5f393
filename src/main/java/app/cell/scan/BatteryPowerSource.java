/*
 * Derives a fetch status only from the plugged value: any nonzero value means power is connected,
 * and zero means disconnected.
 */
package app.cell.scan;

import app.measurement.FetchStatus;

public class BatteryPowerSource extends BatteryStatus {

    @Override
    public FetchStatus getFetchStatus() {
        if (this.plugged != 0) {
            return FetchStatus.POWER_CONNECTED;
        }
        return FetchStatus.POWER_DISCONNECTED;
    }
}
