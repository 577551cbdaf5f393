/*
 * Holds the active network's connection type and whether it is WiFi. setNetworkConnectionType
 * keeps both in step, getFetchStatus maps them to a status, and toContentValues writes only the
 * type column.
 */
package app.cell.scan;

import android.content.ContentValues;
import android.net.ConnectivityManager;

import app.util2.AppContext;
import app.cache.store.MetricField;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

/**
 * Provide the result for {@link WifiConnectivityProbe}, i.e., an integer of network connection type.
 * By default, the integer is set to -1, implying no connection.
 */
public class WifiConnectionResult implements MeasurementResult {

    /**
     * -1 when there is no active network.
     */
    public Integer networkConnectionType = -1;
    /**
     * Null until setNetworkConnectionType runs, which keeps getFetchStatus at EMPTY.
     */
    public Boolean wifiConnected;

    public WifiConnectionResult() {
    }

    @Override
    public FetchStatus getFetchStatus() {
        // E.g. ConnectivityManager.TYPE_WIFI gives WIFI_CONNECTED; -1 or a mobile type gives
        // WIFI_DISCONNECTED.
        if (wifiConnected == null) {
            return FetchStatus.EMPTY;
        }
        return wifiConnected ? FetchStatus.WIFI_CONNECTED : FetchStatus.WIFI_DISCONNECTED;
    }

    public void setNetworkConnectionType(int networkConnectionType) {
        this.networkConnectionType = networkConnectionType;
        // Derived rather than set separately, so the flag cannot disagree with the type; -1 sets
        // it to false, not null.
        this.wifiConnected = networkConnectionType == ConnectivityManager.TYPE_WIFI;
    }

    @Override
    public ContentValues toContentValues(ContentValues outValues) {
        for (WifiField field : WifiField.values()) {
            // Only NETWORK_CONNECTION_TYPE gets a value; any other constant would be written as
            // null.
            AppContext.putValue(outValues, field.getName(), field == WifiField.NETWORK_CONNECTION_TYPE ? networkConnectionType : null);
        }
        return outValues;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("WifiConnectedMeasurementResult{");
        sb.append("networkConnectionType=").append(networkConnectionType);
        sb.append(", wifiConnected=").append(wifiConnected);
        sb.append('}');
        return sb.toString();
    }

    /**
     * The single column; its name is the constant's name.
     */
    public enum WifiField implements MetricField {
        NETWORK_CONNECTION_TYPE(3000000, Integer.class);

        public final Class type;
        public final int version;

        WifiField(final int version, final Class type) {
            this.type = type;
            this.version = version;
        }

        /**
         * Field name in database
         */
        @Override
        public String getName() {
            return this.name();
        }

        /**
         * Field type
         */
        @Override
        public Class getType() {
            return this.type;
        }

        /**
         * Version number when this feature is added, used for field selection
         */
        @Override
        public int getVersionAdded() {
            return this.version;
        }
    }
}
