/*
 * Unpacks a CompositeResult into typed telephony, cell signal, service state, time and Wi-Fi
 * results, and derives display values from them. The getters read fields that are filled once, in
 * the constructor. getSignalStrength, getLacForType and getNetworkTypeScore map the network type
 * to a family and switch on that family's ordinal to pick a field or formula. Each getter
 * dereferences its source field, so it needs that result to be present in the composite.
 */
package app.ui.update.fields;

import android.os.Build;

import app.cell.scan.CellSignalSample;
import app.cell.scan.LocationSample;
import app.cell.scan.ServiceStateResult;
import app.cell.scan.TelephonyRecord;
import app.cell.scan.TimeResult;
import app.cell.scan.WifiConnectionResult;
import app.cell.scan.WifiResult;
import app.measurement.CompositeResult;
import app.telemetry.storage.DeviceState;
import app.util2.AppContext;
import app.cache.ClientProvider;
import app.measurement.MeasurementResult;

public class UiResultTranslator implements ResultSource {
    public final TelephonyRecord telephonyResult;

    public final CellSignalSample locationInfo;

    public final ServiceStateResult serviceStateResult;

    public final TimeResult timeResult;

    public final WifiConnectionResult connectionResult;

    public final WifiResult wifiResult;

    public LocationSample locationResult;

    /**
     * Each field is looked up by its exact class. When the lookup yields nothing, the field stays
     * null and the getters that read it cannot be used.
     */
    public UiResultTranslator(CompositeResult resultStorage) {
        this.telephonyResult = (TelephonyRecord) getResult(resultStorage, TelephonyRecord.class);
        this.locationInfo = (CellSignalSample) getResult(resultStorage, CellSignalSample.class);
        this.serviceStateResult = (ServiceStateResult) getResult(resultStorage, ServiceStateResult.class);
        this.timeResult = (TimeResult) getResult(resultStorage, TimeResult.class);
        this.connectionResult = (WifiConnectionResult) getResult(resultStorage, WifiConnectionResult.class);
        this.wifiResult = (WifiResult) getResult(resultStorage, WifiResult.class);
        this.locationResult = (LocationSample) getResult(resultStorage, LocationSample.class);
    }

    /**
     * Class.cast passes null through, and it throws ClassCastException if the stored object is not
     * an instance of cls.
     */
    public final <T extends MeasurementResult> T getResult(CompositeResult resultStorage, Class<T> cls) {
        return cls.cast(resultStorage.results.get(cls));
    }

    public String getStringSetting(WifiResult.WifiField field) {
        return DeviceState.asString(this.wifiResult.getValue(field));
    }

    public final Integer getIntSignal(TelephonyRecord.TelephonyField field) {
        return DeviceState.asInt(this.telephonyResult.getValue(field));
    }

    public final int getIntSignalValue(CellSignalSample.CellSignalField field) {
        return DeviceState.asInt(this.locationInfo.getValue(field));
    }

    /**
     * This is a plain cast, so a non-String value throws ClassCastException.
     */
    public final String getStringValue(TelephonyRecord.TelephonyField field) {
        return (String) this.telephonyResult.getValue(field);
    }

    /**
     * -1 stands for an absent network type.
     */
    public final int getNetworkTypeInt() {
        Object value = this.telephonyResult.getValue(TelephonyRecord.TelephonyField.NETWORK_TYPE_INT);
        if (value != null) {
            return ((Integer) value).intValue();
        }
        return -1;
    }

    // The switches below use the ordinal of the network type returned by v.P.
    public int getSignalStrength() {
        // Without a network type there is no family to choose by, so 0 is returned. After that
        // check, a null ClientProvider.get() throws NullPointerException.
        if (this.telephonyResult.getValue(TelephonyRecord.TelephonyField.NETWORK_TYPE_INT) == null) {
            return 0;
        }
        int networkTypeInt = getNetworkTypeInt();
        if (ClientProvider.get() == null) {
            throw null;
        } else if (Build.VERSION.SDK_INT > 16 && ((Boolean) this.telephonyResult.getValue(TelephonyRecord.TelephonyField.CI_POPULATED)).booleanValue()) {
            // Modern path, taken above SDK 16 when CI_POPULATED is true. It reads dBm values from
            // the telephony record, and ordinals not listed here return 0.
            switch (AppContext.toNetworkTypeFamily(networkTypeInt).ordinal()) {
                case 0:
                case 1:
                    return getIntSignal(TelephonyRecord.TelephonyField.CS_EVDO_DBM).intValue();
                case 3:
                    return getIntSignal(TelephonyRecord.TelephonyField.CS_CDMA_DBM).intValue();
                case 2:
                    // A GSM dBm below -1 is taken as usable; otherwise the value is derived from
                    // the GSM signal strength.
                    if (getIntSignal(TelephonyRecord.TelephonyField.CS_GSM_DBM).intValue() < -1) {
                        return getIntSignal(TelephonyRecord.TelephonyField.CS_GSM_DBM).intValue();
                    }
                    // Converts the strength with dBm = 2 × value − 113, so 20 gives -73 and 0
                    // gives -113.
                    return (getIntSignalValue(CellSignalSample.CellSignalField.GSM_SIGNAL_STRENGTH) * 2) - 113;
                case 4:
                    if (ClientProvider.get() == null) {
                        throw null;
                    } else if (Build.VERSION.SDK_INT > 18) {
                        // The WCDMA dBm is used only from -112 to -2. Outside that range, and at
                        // SDK 18 or below, the GSM strength formula applies.
                        if (getIntSignal(TelephonyRecord.TelephonyField.CS_WCDMA_DBM).intValue() <= -2 && getIntSignal(TelephonyRecord.TelephonyField.CS_WCDMA_DBM).intValue() > -113) {
                            return getIntSignal(TelephonyRecord.TelephonyField.CS_WCDMA_DBM).intValue();
                        }
                        return (getIntSignalValue(CellSignalSample.CellSignalField.GSM_SIGNAL_STRENGTH) * 2) - 113;
                    } else {
                        return (getIntSignalValue(CellSignalSample.CellSignalField.GSM_SIGNAL_STRENGTH) * 2) - 113;
                    }
                case 5:
                    int intSignalValue = getIntSignalValue(CellSignalSample.CellSignalField.LTE_RSRP);
                    // An RSRP of -1 is treated as unset, so the telephony LTE dBm is returned
                    // instead.
                    return intSignalValue == -1 ? getIntSignal(TelephonyRecord.TelephonyField.CS_LTE_DBM).intValue() : intSignalValue;
                default:
                    return 0;
            }
        } else {
            // Legacy path, which reads the cell signal sample directly. Ordinals not listed here
            // leave the switch and reach the GSM formula below.
            switch (AppContext.toNetworkTypeFamily(networkTypeInt).ordinal()) {
                case 0:
                case 1:
                    return getIntSignalValue(CellSignalSample.CellSignalField.EVDO_DBM);
                case 3:
                    return getIntSignalValue(CellSignalSample.CellSignalField.CDMA_DBM);
                case 2:
                case 4:
                    return (getIntSignalValue(CellSignalSample.CellSignalField.GSM_SIGNAL_STRENGTH) * 2) - 113;
                case 5:
                    return getIntSignalValue(CellSignalSample.CellSignalField.LTE_RSRP);
            }
        }
        return (getIntSignalValue(CellSignalSample.CellSignalField.GSM_SIGNAL_STRENGTH) * 2) - 113;
    }

    // Area code (LAC, TAC or network id) for the given network type.
    public final Integer getLacForType(int networkType) {
        // Ordinals 0 and 2 give GSM_LAC, 1 and 3 give CDMA_NET_ID, 4 gives WCDMA_LAC and 5 gives
        // LTE_TAC. Any other ordinal falls back to GSM_LAC.
        int ordinal = AppContext.toNetworkTypeFamily(networkType).ordinal();
        if (ordinal == 0) {
            return getIntSignal(TelephonyRecord.TelephonyField.GSM_LAC);
        }
        if (ordinal == 1) {
            return getIntSignal(TelephonyRecord.TelephonyField.CDMA_NET_ID);
        }
        if (ordinal == 2) {
            return getIntSignal(TelephonyRecord.TelephonyField.GSM_LAC);
        }
        if (ordinal == 3) {
            return getIntSignal(TelephonyRecord.TelephonyField.CDMA_NET_ID);
        }
        if (ordinal == 4) {
            return getIntSignal(TelephonyRecord.TelephonyField.WCDMA_LAC);
        }
        if (ordinal != 5) {
            return getIntSignal(TelephonyRecord.TelephonyField.GSM_LAC);
        }
        return getIntSignal(TelephonyRecord.TelephonyField.LTE_TAC);
    }

    /**
     * Returns 140 for family ordinals 1, 3 and 5, and 113 otherwise, including when the network
     * type is absent.
     */
    public final int getNetworkTypeScore() {
        Integer intSignal = (Integer) this.telephonyResult.getValue(TelephonyRecord.TelephonyField.NETWORK_TYPE_INT);
        if (intSignal == null) {
            return 113;
        }
        switch (AppContext.toNetworkTypeFamily(intSignal.intValue()).ordinal()) {
            case 1:
            case 3:
            case 5:
                return 140;
            default:
                return 113;
        }
    }
}
