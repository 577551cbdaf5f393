package app.cell.scan;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import app.cache.store.MetricField;
import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;
import app.util2.AppContext;

/**
 * The last signal strength reported for one SIM (SignalStrengthMonitor through
 * SignalStrengthHandler): its values per CellSignalField. The executor, if the handler made one,
 * runs that SIM's updates; lock guards it.
 */
public class CellSignalSample implements MeasurementResult {

    public enum CellSignalField implements MetricField {
        GSM_SIGNAL_STRENGTH(3000000, Integer.class),
        GSM_BIT_ERROR_RATE(3000000, Integer.class),
        CDMA_DBM(3000000, Integer.class),
        CDMA_ECIO(3000000, Integer.class),
        EVDO_DBM(3000000, Integer.class),
        EVDO_ECIO(3000000, Integer.class),
        EVDO_SNR(3000000, Integer.class),
        LTE_RSRP(3000000, Integer.class),
        LTE_RSRQ(3000000, Integer.class),
        LTE_RSSNR(3000000, Integer.class),
        LTE_CQI(3000000, Integer.class),
        WCDMA_DBM(3000000, Integer.class),
        NR_SS_RSRP(3050000, Integer.class),
        NR_SS_RSRQ(3050000, Integer.class),
        NR_SS_SINR(3050000, Integer.class),
        SIGNAL_LEVEL(3000000, Integer.class),
        SIGNAL_TIME(3000000, Long.class);

        public final int version;
        public final Class type;

        CellSignalField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

    public final Object lock = new Object();
    public ExecutorService executor;
    private final Map<CellSignalField, Object> values = new EnumMap<>(CellSignalField.class);

    /**
     * Takes the values of a new signal strength report; values the platform marks unavailable
     * (Integer.MAX_VALUE) are left empty.
     */
    public void update(SignalStrength strength, long timeMillis) {
        synchronized (values) {
            values.clear();
            if (strength == null) {
                return;
            }
            put(CellSignalField.GSM_SIGNAL_STRENGTH, strength.getGsmSignalStrength());
            put(CellSignalField.GSM_BIT_ERROR_RATE, strength.getGsmBitErrorRate());
            put(CellSignalField.CDMA_DBM, strength.getCdmaDbm());
            put(CellSignalField.CDMA_ECIO, strength.getCdmaEcio());
            put(CellSignalField.EVDO_DBM, strength.getEvdoDbm());
            put(CellSignalField.EVDO_ECIO, strength.getEvdoEcio());
            put(CellSignalField.EVDO_SNR, strength.getEvdoSnr());
            if (Build.VERSION.SDK_INT >= 23) {
                put(CellSignalField.SIGNAL_LEVEL, strength.getLevel());
            }
            if (Build.VERSION.SDK_INT >= 29) {
                for (CellSignalStrength cell : strength.getCellSignalStrengths()) {
                    if (cell instanceof CellSignalStrengthLte) {
                        CellSignalStrengthLte lte = (CellSignalStrengthLte) cell;
                        put(CellSignalField.LTE_RSRP, lte.getRsrp());
                        put(CellSignalField.LTE_RSRQ, lte.getRsrq());
                        put(CellSignalField.LTE_RSSNR, lte.getRssnr());
                        put(CellSignalField.LTE_CQI, lte.getCqi());
                    } else if (cell instanceof CellSignalStrengthWcdma) {
                        put(CellSignalField.WCDMA_DBM, cell.getDbm());
                    } else if (cell instanceof CellSignalStrengthNr) {
                        CellSignalStrengthNr nr = (CellSignalStrengthNr) cell;
                        put(CellSignalField.NR_SS_RSRP, nr.getSsRsrp());
                        put(CellSignalField.NR_SS_RSRQ, nr.getSsRsrq());
                        put(CellSignalField.NR_SS_SINR, nr.getSsSinr());
                    } else if (cell instanceof CellSignalStrengthGsm && !values.containsKey(CellSignalField.GSM_SIGNAL_STRENGTH)) {
                        put(CellSignalField.GSM_SIGNAL_STRENGTH, ((CellSignalStrengthGsm) cell).getAsuLevel());
                    } else if (cell instanceof CellSignalStrengthCdma && !values.containsKey(CellSignalField.CDMA_DBM)) {
                        put(CellSignalField.CDMA_DBM, ((CellSignalStrengthCdma) cell).getCdmaDbm());
                    }
                }
            }
            values.put(CellSignalField.SIGNAL_TIME, timeMillis);
        }
    }

    private void put(CellSignalField field, int value) {
        if (value != Integer.MAX_VALUE) {
            values.put(field, value);
        }
    }

    public Object getValue(CellSignalField field) {
        synchronized (values) {
            return values.get(field);
        }
    }

    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        for (CellSignalField field : CellSignalField.values()) {
            AppContext.putValue(contentValues, field.getName(), getValue(field));
        }
        return contentValues;
    }
}
