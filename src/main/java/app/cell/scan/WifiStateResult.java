package app.cell.scan;

import android.content.ContentValues;

import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;

/**
 * Result of {@link WifiStateProbe}: whether Wi-Fi is switched on. It only drives the WIFI_ON /
 * WIFI_OFF events and adds no column to the stored rows.
 */
public class WifiStateResult implements MeasurementResult {

    /**
     * Null until setWifiEnabled() runs, so getFetchStatus() reports EMPTY.
     */
    public Boolean wifiEnabled;

    public void setWifiEnabled(boolean wifiEnabled) {
        this.wifiEnabled = wifiEnabled;
    }

    @Override
    public FetchStatus getFetchStatus() {
        if (wifiEnabled == null) {
            return FetchStatus.EMPTY;
        }
        return wifiEnabled ? FetchStatus.WIFI_ON : FetchStatus.WIFI_OFF;
    }

    @Override
    public ContentValues toContentValues(ContentValues outValues) {
        return outValues;
    }

    @Override
    public String toString() {
        return "WifiStateResult{wifiEnabled=" + wifiEnabled + '}';
    }
}
