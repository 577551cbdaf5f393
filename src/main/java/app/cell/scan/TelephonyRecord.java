/*
 * Captures a snapshot of telephony state when constructed and exposes it as one value per
 * TelephonyField. The constructor reads TelephonyManager, the NetworkMonitor connection state and
 * two system settings, guarding each read by permission, API level or a caught exception so
 * missing data stays at a default. getValue maps each field through its enum ordinal and returns
 * null for a technology whose flag is false; toContentValues writes every field under its constant
 * name. The constructor sets only the CDMA and GSM location flags; the other flags and technology
 * values stay at their defaults unless assigned through the public fields.
 */
package app.cell.scan;

import android.provider.Settings;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Build;
import app.config2.AppSettings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import app.cache.ClientProvider;
import app.measurement.MeasurementResult;
import app.cache.store.MetricField;
import app.measurement.FetchStatus;
import app.cache.store.NetworkMonitor;
import app.permission.PermissionHelper;
import app.util2.AppContext;
public class TelephonyRecord implements MeasurementResult {
    /**
     * Declaration order is part of the contract: getValue switches on ordinal, so ordinal 0 is
     * CI_POPULATED and ordinal 64 is SUPPORTED_MODEM_COUNT, and inserting a constant in the middle
     * shifts every later case. Each constant carries the number returned by getVersionAdded and
     * the type its value is meant to have.
     */
    public enum TelephonyField implements MetricField {
        CI_POPULATED(3000000, Boolean.class),
        CDMA_LAT(3000000, Integer.class),
        CDMA_LNG(3000000, Integer.class),
        CDMA_NET_ID(3000000, Integer.class),
        CDMA_SYS_ID(3000000, Integer.class),
        CDMA_BSID(3000000, Integer.class),
        CS_CDMA_ASU(3000000, Integer.class),
        CS_CDMA_DBM(3000000, Integer.class),
        CS_CDMA_ECIO(3000000, Integer.class),
        CS_CDMA_LEVEL(3000000, Integer.class),
        CS_EVDO_DBM(3000000, Integer.class),
        CS_EVDO_ECIO(3000000, Integer.class),
        CS_EVDO_LEVEL(3000000, Integer.class),
        CS_EVDO_SNR(3000000, Integer.class),
        GSM_CID(3000000, Integer.class),
        GSM_LAC(3000000, Integer.class),
        GSM_MCC(3000000, Integer.class),
        GSM_MNC(3000000, Integer.class),
        GSM_ARFCN(3016000, Integer.class),
        GSM_BSIC(3016000, Integer.class),
        CS_GSM_ASU(3000000, Integer.class),
        CS_GSM_DBM(3000000, Integer.class),
        CS_GSM_LEVEL(3000000, Integer.class),
        LTE_CI(3000000, Integer.class),
        LTE_MCC(3000000, Integer.class),
        LTE_MNC(3000000, Integer.class),
        LTE_PCI(3000000, Integer.class),
        LTE_TAC(3000000, Integer.class),
        LTE_EARFCN(3016000, Integer.class),
        LTE_CI_CONNECTION_STATUS(3038000, Integer.class),
        CS_LTE_ASU(3000000, Integer.class),
        CS_LTE_DBM(3000000, Integer.class),
        CS_LTE_RSRQ(3038000, Integer.class),
        CS_LTE_RSSNR(3038000, Integer.class),
        CS_LTE_LEVEL(3000000, Integer.class),
        CS_LTE_TIMING_ADVANCE(3000000, Integer.class),
        WCDMA_CID(3000000, Integer.class),
        WCDMA_LAC(3000000, Integer.class),
        WCDMA_MCC(3000000, Integer.class),
        WCDMA_MNC(3000000, Integer.class),
        WCDMA_PSC(3000000, Integer.class),
        WCDMA_UARFCN(3016000, Integer.class),
        CS_WCDMA_ASU(3000000, Integer.class),
        CS_WCDMA_DBM(3000000, Integer.class),
        CS_WCDMA_LEVEL(3000000, Integer.class),
        NETWORK_TYPE_INT(3000000, Integer.class),
        NETWORK_TYPE(3000000, String.class),
        CALL_STATE(3000000, Integer.class),
        DATA_ENABLED(4038, Boolean.class),
        DATA_STATE(3000000, Integer.class),
        DATA_ACTIVITY(3000000, Integer.class),
        IS_NETWORK_ROAMING(3000000, Integer.class),
        NETWORK_ID(3000000, String.class),
        NETWORK_ID_SIM(3000000, String.class),
        NETWORK_NAME(3000000, String.class),
        NETWORK_NAME_SIM(3000000, String.class),
        PREFERRED_NETWORK_MODE(3012000, Integer.class),
        VOICE_NETWORK_TYPE_INT(3014000, Integer.class),
        CELLS_INFO(3039000, String.class),
        SIM_CARRIER_ID(3041000, Integer.class),
        SIM_CARRIER_NAME(3051000, String.class),
        SIM_SPECIFIC_CARRIER_ID(3051000, Integer.class),
        SIM_SPECIFIC_CARRIER_NAME(3051000, String.class),
        ACTIVE_MODEM_COUNT(3060000, Integer.class),
        SUPPORTED_MODEM_COUNT(3060000, Integer.class);

        public final Class type;
        public final int version;

        TelephonyField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return this.type;
        }
    }

    /**
     * Plain int fields are reported only when the flag for their technology is true, since on its
     * own a zero here cannot be told apart from a value that was never observed.
     */
    public int csGsmAsu;
    public int csGsmDbm;
    public int csGsmLevel;
    public boolean gsmLocationFlag;
    public int gsmCid;
    public int gsmLac;
    public boolean cdmaLocationFlag;
    public int cdmaBsid;
    public int cdmaLat;
    public int cdmaLng;
    public int cdmaNetId;
    public int cdmaSysId;
    public boolean gsmSignalFlag;
    public int gsmMcc;
    public int gsmMnc;
    /**
     * Boxed fields such as this one are returned by getValue as they are, with no flag check, so
     * null is how they signal absence.
     */
    public Integer gsmArfcn;
    public Integer gsmBsic;
    public boolean cdmaSignalFlag;
    public int csCdmaAsu;
    public int csCdmaDbm;
    public int csCdmaEcio;
    public int csCdmaLevel;
    public int csEvdoDbm;
    public int csEvdoEcio;
    public int csEvdoLevel;
    public int csEvdoSnr;
    public boolean lteFlag;
    public int lteCi;
    public int lteMcc;
    public int lteMnc;
    public int ltePci;
    public int lteTac;
    public Integer lteEarfcn;
    public Integer lteCiConnectionStatus;
    public int csLteAsu;
    public int csLteDbm;
    public Integer csLteRsrq;
    public Integer csLteRssnr;
    public int csLteLevel;
    public int csLteTimingAdvance;
    public boolean wcdmaLocationFlag;
    public int wcdmaCid;
    public int wcdmaLac;
    public int wcdmaMcc;
    public int wcdmaMnc;
    public int wcdmaPsc;
    public Integer wcdmaUarfcn;
    public int csWcdmaAsu;
    public int csWcdmaDbm;
    public int csWcdmaLevel;
    public boolean cellPopulated;
    public int networkTypeInt;
    /**
     * Stays 0 when the phone-state permission is missing, the API level is below 24, or the
     * TelephonyManager is null.
     */
    public Integer voiceNetworkTypeInt = Integer.valueOf(0);
    public int callState;
    /**
     * Left null below API 21 or when no application context is available.
     */
    public Boolean dataEnabled;
    public int dataState;
    public int dataActivity;
    public boolean isNetworkRoaming;
    public String networkId;
    public String networkIdSim;
    public String networkName;
    public String networkNameSim;
    /**
     * Null when the setting cannot be read or no application context is available.
     */
    public Integer preferredNetworkMode;
    public String cellsInfo;
    /**
     * The modem counts stay null below API 30; the carrier ids stay -1 and the carrier names stay
     * empty below API 28 for the plain carrier and below API 29 for the specific carrier.
     */
    public Integer activeModemCount = null;
    public Integer supportedModemCount = null;
    public int simCarrierId = -1;
    public String simCarrierName = "";
    public int simSpecificCarrierId = -1;
    public String simSpecificCarrierName = "";
    public CellLocation cellLocation = null;
    public TelephonyManager telephonyManager;

    @SuppressLint({"MissingPermission", "NewApi"})
    public TelephonyRecord(TelephonyManager tm, NetworkMonitor networkMonitor) {
        // Set to empty first so that CELLS_INFO reports an empty string rather than null unless
        // the field is reassigned.
        this.cellsInfo = "";
        PermissionHelper permissionHandler = PermissionHelper.PermissionRegistry.INSTANCE;
        // With a null TelephonyManager every telephony-derived field keeps its default, but the
        // settings reads below still run.
        if (tm != null) {
            this.telephonyManager = tm;
            // Cell location needs location permission; without it, or on a SecurityException,
            // cellLocation stays null and neither location branch at the end applies.
            if (permissionHandler.hasLocation()) {
                try {
                    this.cellLocation = this.telephonyManager.getCellLocation();
                } catch (SecurityException e) {
                }
            }
            // networkTypeInt comes from NetworkMonitor.getConnectionState and stays 0 when tm is
            // null.
            this.networkTypeInt = networkMonitor.getConnectionState(this.telephonyManager);
            if (permissionHandler.hasPhoneState()) {
                ClientProvider.getInstance();
                if (Build.VERSION.SDK_INT >= 24) {
                    this.voiceNetworkTypeInt = Integer.valueOf(this.telephonyManager.getVoiceNetworkType());
                }
            }
            this.callState = tm.getCallState();
            this.isNetworkRoaming = tm.isNetworkRoaming();
            // -1 marks a data state that could not be read because of a SecurityException.
            int dataState = -1;
            try {
                dataState = tm.getDataState();
            } catch (SecurityException e2) {
            }
            this.dataState = dataState;
            this.dataActivity = tm.getDataActivity();
            // getNetworkOperator and getSimOperator give the numeric operator codes, while the two
            // Name calls give display names.
            this.networkId = tm.getNetworkOperator();
            this.networkIdSim = tm.getSimOperator();
            this.networkName = tm.getNetworkOperatorName();
            this.networkNameSim = tm.getSimOperatorName();
            ClientProvider.getInstance();
            // Carrier id and name need API 28; a null name keeps the empty-string default.
            if (Build.VERSION.SDK_INT >= 28) {
                this.simCarrierId = tm.getSimCarrierId();
                CharSequence simCarrierName = tm.getSimCarrierIdName();
                if (simCarrierName != null) {
                    this.simCarrierName = String.valueOf(simCarrierName);
                }
            }
            ClientProvider.getInstance();
            if (Build.VERSION.SDK_INT >= 29) {
                this.simSpecificCarrierId = tm.getSimSpecificCarrierId();
                CharSequence simSpecificCarrierIdName = tm.getSimSpecificCarrierIdName();
                if (simSpecificCarrierIdName != null) {
                    this.simSpecificCarrierName = String.valueOf(simSpecificCarrierIdName);
                }
            }
            ClientProvider.getInstance();
            if (Build.VERSION.SDK_INT >= 30) {
                this.activeModemCount = Integer.valueOf(tm.getActiveModemCount());
                this.supportedModemCount = Integer.valueOf(tm.getSupportedModemCount());
            }
        }
        // Both settings reads go through the static application context and are skipped when it is
        // null.
        if (AppContext.appContext != null) {
            try {
                ClientProvider.getInstance();
                // From API 17 preferred_network_mode is read from Settings.Global, and on earlier
                // versions from Settings.Secure; a missing setting throws
                // SettingNotFoundException, which sets the value to null.
                if (Build.VERSION.SDK_INT >= 17) {
                    this.preferredNetworkMode = Integer.valueOf(Settings.Global.getInt(AppContext.appContext.getContentResolver(), "preferred_network_mode"));
                } else {
                    this.preferredNetworkMode = Integer.valueOf(Settings.Secure.getInt(AppContext.appContext.getContentResolver(), "preferred_network_mode"));
                }
            } catch (Settings.SettingNotFoundException e3) {
                this.preferredNetworkMode = null;
            }
            ClientProvider.getInstance();
            if (Build.VERSION.SDK_INT >= 21) {
                boolean z = true;
                // mobile_data defaults to 0 when absent, and only a stored value of exactly 1
                // counts as enabled, so 0, 2 or a missing setting all give false.
                if (Settings.Global.getInt(AppContext.appContext.getContentResolver(), "mobile_data", 0) != 1) {
                    z = false;
                }
                this.dataEnabled = Boolean.valueOf(z);
            }
        }
        // A CDMA location fills the five base-station fields and sets cdmaLocationFlag, and a GSM
        // location fills cid and lac and sets gsmLocationFlag. A null location or any other
        // CellLocation type sets neither, so getValue reports those fields as null.
        CellLocation cellLocation2 = this.cellLocation;
        if (cellLocation2 instanceof CdmaCellLocation) {
            this.cdmaLocationFlag = true;
            CdmaCellLocation cdmaCellLoc = (CdmaCellLocation) cellLocation2;
            this.cdmaBsid = cdmaCellLoc.getBaseStationId();
            this.cdmaLat = cdmaCellLoc.getBaseStationLatitude();
            this.cdmaLng = cdmaCellLoc.getBaseStationLongitude();
            this.cdmaNetId = cdmaCellLoc.getNetworkId();
            this.cdmaSysId = cdmaCellLoc.getSystemId();
        } else if (cellLocation2 instanceof GsmCellLocation) {
            this.gsmLocationFlag = true;
            GsmCellLocation gsmLocation = (GsmCellLocation) cellLocation2;
            this.gsmCid = gsmLocation.getCid();
            this.gsmLac = gsmLocation.getLac();
        }
    }

    /**
     * Reports a base-station move between a saved reading and the latest one. A -1 in either saved
     * value means there is no saved reference, so the result is false; otherwise any difference
     * counts. For example, saved (5, 100) against last (5, 101) gives true, while saved (-1, 100)
     * gives false whatever the last values are.
     */
    public final boolean hasLocationChanged(int savedBaseStationId, int savedLat, int lastBaseStationId, int lastLat) {
        if (savedBaseStationId == -1 || savedLat == -1) {
            return false;
        }
        if (savedBaseStationId == lastBaseStationId && savedLat == lastLat) {
            return false;
        }
        return true;
    }

    /**
     * Maps a field to its value by ordinal; the argument must be a TelephonyField, or the cast
     * throws ClassCastException. A false flag turns a value into null, so CDMA_LAT is null rather
     * than 0 when no CDMA location was seen.
     */
    public Object getValue(MetricField field) {
        switch (((TelephonyField) field).ordinal()) {
            case 0:
                return Boolean.valueOf(this.cellPopulated);
            case 1:
                return this.cdmaLocationFlag ? Integer.valueOf(this.cdmaLat) : null;
            case 2:
                return this.cdmaLocationFlag ? Integer.valueOf(this.cdmaLng) : null;
            case 3:
                return this.cdmaLocationFlag ? Integer.valueOf(this.cdmaNetId) : null;
            case 4:
                return this.cdmaLocationFlag ? Integer.valueOf(this.cdmaSysId) : null;
            case 5:
                return this.cdmaLocationFlag ? Integer.valueOf(this.cdmaBsid) : null;
            // The CDMA and EVDO signal values share cdmaSignalFlag.
            case 6:
                return this.cdmaSignalFlag ? Integer.valueOf(this.csCdmaAsu) : null;
            case 7:
                return this.cdmaSignalFlag ? Integer.valueOf(this.csCdmaDbm) : null;
            case 8:
                return this.cdmaSignalFlag ? Integer.valueOf(this.csCdmaEcio) : null;
            case 9:
                return this.cdmaSignalFlag ? Integer.valueOf(this.csCdmaLevel) : null;
            case 10:
                return this.cdmaSignalFlag ? Integer.valueOf(this.csEvdoDbm) : null;
            case 11:
                return this.cdmaSignalFlag ? Integer.valueOf(this.csEvdoEcio) : null;
            case 12:
                return this.cdmaSignalFlag ? Integer.valueOf(this.csEvdoLevel) : null;
            case 13:
                return this.cdmaSignalFlag ? Integer.valueOf(this.csEvdoSnr) : null;
            case 14:
                return this.gsmLocationFlag ? Integer.valueOf(this.gsmCid) : null;
            case 15:
                return this.gsmLocationFlag ? Integer.valueOf(this.gsmLac) : null;
            // GSM MCC and MNC follow gsmSignalFlag, not gsmLocationFlag, so a GSM cell location
            // alone does not cause them to be reported.
            case 16:
                return this.gsmSignalFlag ? Integer.valueOf(this.gsmMcc) : null;
            case 17:
                return this.gsmSignalFlag ? Integer.valueOf(this.gsmMnc) : null;
            case 18:
                return this.gsmArfcn;
            case 19:
                return this.gsmBsic;
            case 20:
                return this.gsmSignalFlag ? Integer.valueOf(this.csGsmAsu) : null;
            case 21:
                return this.gsmSignalFlag ? Integer.valueOf(this.csGsmDbm) : null;
            case 22:
                return this.gsmSignalFlag ? Integer.valueOf(this.csGsmLevel) : null;
            case 23:
                return this.lteFlag ? Integer.valueOf(this.lteCi) : null;
            case 24:
                return this.lteFlag ? Integer.valueOf(this.lteMcc) : null;
            case 25:
                return this.lteFlag ? Integer.valueOf(this.lteMnc) : null;
            case 26:
                return this.lteFlag ? Integer.valueOf(this.ltePci) : null;
            case 27:
                return this.lteFlag ? Integer.valueOf(this.lteTac) : null;
            case 28:
                return this.lteEarfcn;
            case 29:
                return this.lteCiConnectionStatus;
            case 30:
                return this.lteFlag ? Integer.valueOf(this.csLteAsu) : null;
            case 31:
                return this.lteFlag ? Integer.valueOf(this.csLteDbm) : null;
            case 32:
                return this.csLteRsrq;
            case 33:
                return this.csLteRssnr;
            case 34:
                return this.lteFlag ? Integer.valueOf(this.csLteLevel) : null;
            case 35:
                return this.lteFlag ? Integer.valueOf(this.csLteTimingAdvance) : null;
            case 36:
                return this.wcdmaLocationFlag ? Integer.valueOf(this.wcdmaCid) : null;
            case 37:
                return this.wcdmaLocationFlag ? Integer.valueOf(this.wcdmaLac) : null;
            case 38:
                return this.wcdmaLocationFlag ? Integer.valueOf(this.wcdmaMcc) : null;
            case 39:
                return this.wcdmaLocationFlag ? Integer.valueOf(this.wcdmaMnc) : null;
            case 40:
                return this.wcdmaLocationFlag ? Integer.valueOf(this.wcdmaPsc) : null;
            case 41:
                return this.wcdmaUarfcn;
            // The WCDMA signal values are gated by wcdmaLocationFlag; there is no separate WCDMA
            // signal flag.
            case 42:
                return this.wcdmaLocationFlag ? Integer.valueOf(this.csWcdmaAsu) : null;
            case 43:
                return this.wcdmaLocationFlag ? Integer.valueOf(this.csWcdmaDbm) : null;
            case 44:
                return this.wcdmaLocationFlag ? Integer.valueOf(this.csWcdmaLevel) : null;
            case 45:
                return Integer.valueOf(this.networkTypeInt);
            // The network type name is derived from the same int by AppContext.networkTypeName.
            case 46:
                return AppContext.networkTypeName(this.networkTypeInt);
            case 47:
                return Integer.valueOf(this.callState);
            case 48:
                return this.dataEnabled;
            case 49:
                return Integer.valueOf(this.dataState);
            case 50:
                return Integer.valueOf(this.dataActivity);
            case 51:
                return Boolean.valueOf(this.isNetworkRoaming);
            case 52:
                return this.networkId;
            case 53:
                return this.networkIdSim;
            case 54:
                return this.networkName;
            case 55:
                return this.networkNameSim;
            case 56:
                return this.preferredNetworkMode;
            case 57:
                return this.voiceNetworkTypeInt;
            case 58:
                return this.cellsInfo;
            case 59:
                return Integer.valueOf(this.simCarrierId);
            case 60:
                return this.simCarrierName;
            case 61:
                return Integer.valueOf(this.simSpecificCarrierId);
            case 62:
                return this.simSpecificCarrierName;
            case 63:
                return this.activeModemCount;
            case 64:
                return this.supportedModemCount;
            default:
                return null;
        }
    }

    /**
     * This record type returns EMPTY on every call.
     */
    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    /**
     * Writes all TelephonyField constants in declaration order into the given ContentValues and
     * returns that same object, so the caller can keep using it.
     */
    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        for (TelephonyField field : TelephonyField.values()) {
            AppContext.putValue(contentValues, field.getName(), getValue(field));
        }
        return contentValues;
    }
}
