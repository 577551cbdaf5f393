/*
 * Turns one Android CellInfo reading into a flat record of cell identity and signal values that
 * can be written as a ContentValues row. The constructor looks at the runtime subtype of the
 * CellInfo and fills only that radio's fields, setting the matching found flag. toContentValues
 * then walks every CellInfoKey and writes one value per key. The found flags decide which fields
 * are written and which are left null. The network-id column uses LTE, WCDMA or GSM MCC and MNC
 * when one was read, and the constructor's networkId string otherwise.
 */
package app.cell.scan;

import android.content.ContentValues;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;

import app.util2.AppContext;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementResult;
import app.cache.store.MetricField;
import app.measurement.FetchStatus;
import app.sdk.core.data.model.type.NetworkType;

/**
 * Wraps {@link CellInfo} object, extracting fields from the {@link CellInfo}
 * and its sub-types.
 */
public class CellInfoSnapshot implements MeasurementResult {
    /**
     * Holds the source object as passed in; toContentValues reads only the extracted fields, never
     * this reference.
     */
    public CellInfo cellInfo;

    /**
     * Copied from the instruction's time and written under the TIME key.
     */
    public final long timestamp;
    /**
     * Copied from the instruction's name and written under the literal column "name", separately
     * from the CellInfoKey loop.
     */
    public final String name;

    // CellInfo observations
    public boolean registered;
    /**
     * The constructor runs at most one extraction branch, so at most one of these flags becomes
     * true. All four stay false for a subtype with no branch here.
     */
    public boolean lteFound, cdmaFound, gsmFound, wcdmaFound;

    // LTE
    public int lteCi, ltePci, lteTac, lteMcc, lteMnc, lteAsu, lteDbm, lteLevel, lteTimingAdvance;
    /**
     * Boxed so it stays null when the API level is below 24 or no LTE cell was read. The primitive
     * fields instead default to 0.
     */
    public Integer lteEarfcn;

    // CDMA
    public int cdmaAsu, cdmaDbm, cdmaEcio, cdmaLevel, evdoDbm, evdoEcio, evdoLevel, evdoSnr,
        cdmaSystemId, cdmaNetworkId, cdmaBasestationId;
    /**
     * Copied as returned by CellIdentityCdma and written only when cdmaFound is true.
     */
    public double cdmaLat, cdmaLng;

    // GSM
    public int gsmCid, gsmLac, gsmAsu, gsmDbm, gsmLevel, gsmMcc, gsmMnc;
    /**
     * Null unless a GSM cell was read on API 24 or later.
     */
    public Integer gsmArfcn, gsmBsic;

    // WCDMA
    public int wcdmaCid, wcdmaLac, wcdmaPsc, wcdmaAsu, wcdmaDbm, wcdmaLevel, wcdmaMcc, wcdmaMnc;
    /**
     * Null unless a WCDMA cell was read on API 24 or later.
     */
    public Integer wcdmaUarfcn;

    /**
     * Used for the CN_NETWORK_ID column only when no LTE, WCDMA or GSM cell was read. This covers
     * CDMA cells and unknown subtypes.
     */
    public final String networkId;

    /**
     * Creates a new {@link CellInfoSnapshot} with a specific {@link MeasurementInstruction}
     * that started the perform, a {@link CellInfo} object, and the network id.
     * @param instruction {@link MeasurementInstruction} that started it
     * @param info specific {@link CellInfo} object
     * @param networkId network id used when no LTE, WCDMA or GSM identity was read
     */
    public CellInfoSnapshot(MeasurementInstruction instruction, CellInfo info, String networkId) {
        cellInfo = info;
        timestamp = instruction.time;
        name = instruction.name;
        // Read for every CellInfo subtype, including those that match none of the branches below.
        registered = info.isRegistered();

        // LTE fields are taken from registered and unregistered cells alike; the registered flag
        // is stored separately.
        if (info instanceof CellInfoLte && !lteFound) {
            lteFound = true;
            CellIdentityLte identity = ((CellInfoLte)info).getCellIdentity();
            lteCi           = identity.getCi();
            ltePci          = identity.getPci();
            lteTac          = identity.getTac();
            lteMcc          = identity.getMcc();
            lteMnc          = identity.getMnc();
            // CellIdentityLte.getEarfcn exists from API 24. On older devices lteEarfcn keeps its
            // null default.
            if (Build.VERSION.SDK_INT >= 24) {
                lteEarfcn    = identity.getEarfcn();
            }

            CellSignalStrengthLte strength = ((CellInfoLte)info).getCellSignalStrength();
            lteAsu          = strength.getAsuLevel();
            lteDbm          = strength.getDbm();
            lteLevel        = strength.getLevel();
            // Only strength values are read here; the identity values above come from a separate
            // object.
            lteTimingAdvance= strength.getTimingAdvance();
        } else if (info instanceof CellInfoCdma && !cdmaFound) {
            cdmaFound = true;
            CellIdentityCdma identity = ((CellInfoCdma)info).getCellIdentity();
            cdmaBasestationId   = identity.getBasestationId();
            cdmaSystemId        = identity.getSystemId();
            cdmaNetworkId       = identity.getNetworkId();
            cdmaLat             = identity.getLatitude();
            cdmaLng             = identity.getLongitude();

            CellSignalStrengthCdma strength = ((CellInfoCdma)info).getCellSignalStrength();
            cdmaAsu             = strength.getAsuLevel();
            // CDMA and EVDO readings both come from the same CellSignalStrengthCdma object and are
            // stored as separate fields.
            cdmaDbm             = strength.getCdmaDbm();
            cdmaEcio            = strength.getCdmaEcio();
            cdmaLevel           = strength.getCdmaLevel();
            evdoDbm             = strength.getEvdoDbm();
            evdoEcio            = strength.getEvdoEcio();
            evdoLevel           = strength.getEvdoLevel();
            evdoSnr             = strength.getEvdoSnr();
        } else if (info instanceof CellInfoGsm && !gsmFound) {
            gsmFound = true;
            CellIdentityGsm identity = ((CellInfoGsm)info).getCellIdentity();
            gsmCid              = identity.getCid();
            gsmLac              = identity.getLac();
            gsmMcc              = identity.getMcc();
            gsmMnc              = identity.getMnc();
            // ARFCN and BSIC share the API 24 guard, so they are either both read or both left
            // null.
            if (Build.VERSION.SDK_INT >= 24) {
                gsmArfcn        = identity.getArfcn();
                gsmBsic         = identity.getBsic();
            }

            CellSignalStrengthGsm strength = ((CellInfoGsm)info).getCellSignalStrength();
            gsmAsu              = strength.getAsuLevel();
            gsmDbm              = strength.getDbm();
            gsmLevel            = strength.getLevel();
        } else if (info instanceof CellInfoWcdma && !wcdmaFound) {
            wcdmaFound = true;
            // Cast once and reused for both the identity and the signal strength.
            CellInfoWcdma infoWcdma = (CellInfoWcdma) info;
            CellIdentityWcdma identity = infoWcdma.getCellIdentity();
            wcdmaCid            = identity.getCid();
            wcdmaLac            = identity.getLac();
            wcdmaMcc            = identity.getMcc();
            wcdmaMnc            = identity.getMnc();
            wcdmaPsc            = identity.getPsc();
            // Same API 24 guard as the LTE EARFCN and the GSM ARFCN.
            if (Build.VERSION.SDK_INT >= 24) {
                wcdmaUarfcn        = identity.getUarfcn();
            }

            CellSignalStrengthWcdma strength = infoWcdma.getCellSignalStrength();
            wcdmaAsu            = strength.getAsuLevel();
            wcdmaDbm            = strength.getDbm();
            wcdmaLevel          = strength.getLevel();
        }
        // Stored for every subtype, but read only in the CN_NETWORK_ID fallback.
        this.networkId = networkId;
    }

    @Override
    public FetchStatus getFetchStatus() {
        // Returns EMPTY for every snapshot, whatever was found.
        return FetchStatus.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues cv) {
        // Written before the loop. Then each key is visited in its declaration order.
        cv.put("name", name);
        for (CellInfoKey key : CellInfoKey.values()) {
            // Stays null for a key with no assignment below, or for a radio whose found flag is
            // false.
            Object fieldValue = null;
            switch(key) {
                case TIME:
                    fieldValue = timestamp;
                    break;
                case CN_TYPE:
                    // Checks LTE, then GSM, then WCDMA, then CDMA. For example, lteFound true
                    // gives NetworkType.LTE. If no flag is set, the result is UNKNOWN.
                    fieldValue = lteFound ? NetworkType.LTE
                            : gsmFound ? NetworkType.GSM
                            : wcdmaFound ? NetworkType.WCDMA
                            : cdmaFound ? NetworkType.CDMA
                            : NetworkType.UNKNOWN;
                    break;
                case CN_REGISTERED:
                    fieldValue = registered;
                    break;
                // CN_CID, CN_LAC, CN_PSC, CN_RSSI and CN_NETWORK_TYPE_INT get no value here, so
                // they are always passed as null.
                case CN_CID:
                    break;
                case CN_LAC:
                    break;
                case CN_PSC:
                    break;
                case CN_RSSI:
                    break;
                case CN_NETWORK_TYPE_INT:
                    break;
                case CN_NETWORK_ID:
                    // Builds a string by joining the two ints. For example, MCC 310 and MNC 260
                    // give "310260". Digits come from int formatting, so MNC 26 would give
                    // "31026".
                    fieldValue = lteFound ? lteMcc + "" + lteMnc
                            : wcdmaFound ? wcdmaMcc + "" + wcdmaMnc
                            : gsmFound ? gsmMcc + "" + gsmMnc
                            : networkId;
                    break;
                case CN_CDMA_LAT:
                    // The CDMA primitives default to 0 when no CDMA cell was read. This guard
                    // writes null instead of a misleading 0.
                    if (cdmaFound) {
                        fieldValue = cdmaLat;
                    }
                    break;
                case CN_CDMA_LNG:
                    if (cdmaFound) {
                        fieldValue = cdmaLng;
                    }
                    break;
                case CN_CDMA_NET_ID:
                    if (cdmaFound) {
                        fieldValue = cdmaNetworkId;
                    }
                    break;
                case CN_CDMA_SYS_ID:
                    if (cdmaFound) {
                        fieldValue = cdmaSystemId;
                    }
                    break;
                case CN_CDMA_BSID:
                    if (cdmaFound) {
                        fieldValue = cdmaBasestationId;
                    }
                    break;
                case CN_CDMA_ASU:
                    if (cdmaFound) {
                        fieldValue = cdmaAsu;
                    }
                    break;
                case CN_CDMA_DBM:
                    if (cdmaFound) {
                        fieldValue = cdmaDbm;
                    }
                    break;
                case CN_CDMA_ECIO:
                    if (cdmaFound) {
                        fieldValue = cdmaEcio;
                    }
                    break;
                case CN_CDMA_LEVEL:
                    if (cdmaFound) {
                        fieldValue = cdmaLevel;
                    }
                    break;
                case CN_EVDO_DBM:
                    if (cdmaFound) {
                        fieldValue = evdoDbm;
                    }
                    break;
                case CN_EVDO_ECIO:
                    if (cdmaFound) {
                        fieldValue = evdoEcio;
                    }
                    break;
                case CN_EVDO_LEVEL:
                    if (cdmaFound) {
                        fieldValue = evdoLevel;
                    }
                    break;
                case CN_EVDO_SNR:
                    if (cdmaFound) {
                        fieldValue = evdoSnr;
                    }
                    break;
                case CN_GSM_CID:
                    // The GSM fields are guarded by gsmFound in the same way as the CDMA fields.
                    if (gsmFound) {
                        fieldValue = gsmCid;
                    }
                    break;
                case CN_GSM_LAC:
                    if (gsmFound) {
                        fieldValue = gsmLac;
                    }
                    break;
                // No GSM PSC is read by the constructor, so this key is always null.
                case CN_GSM_PSC:
                    break;
                case CN_GSM_MCC:
                    if (gsmFound) {
                        fieldValue = gsmMcc;
                    }
                    break;
                case CN_GSM_MNC:
                    if (gsmFound) {
                        fieldValue = gsmMnc;
                    }
                    break;
                case CN_GSM_ASU:
                    if (gsmFound) {
                        fieldValue = gsmAsu;
                    }
                    break;
                case CN_GSM_DBM:
                    if (gsmFound) {
                        fieldValue = gsmDbm;
                    }
                    break;
                case CN_GSM_LEVEL:
                    if (gsmFound) {
                        fieldValue = gsmLevel;
                    }
                    break;
                case CN_LTE_CI:
                    // The LTE fields are written only when lteFound is true.
                    if (lteFound) {
                        fieldValue = lteCi;
                    }
                    break;
                case CN_LTE_MCC:
                    if (lteFound) {
                        fieldValue = lteMcc;
                    }
                    break;
                case CN_LTE_MNC:
                    if (lteFound) {
                        fieldValue = lteMnc;
                    }
                    break;
                case CN_LTE_PCI:
                    if (lteFound) {
                        fieldValue = ltePci;
                    }
                    break;
                case CN_LTE_TAC:
                    if (lteFound) {
                        fieldValue = lteTac;
                    }
                    break;
                case CN_LTE_ASU:
                    if (lteFound) {
                        fieldValue = lteAsu;
                    }
                    break;
                case CN_LTE_DBM:
                    if (lteFound) {
                        fieldValue = lteDbm;
                    }
                    break;
                case CN_LTE_LEVEL:
                    if (lteFound) {
                        fieldValue = lteLevel;
                    }
                    break;
                case CN_LTE_TIMING_ADVANCE:
                    if (lteFound) {
                        fieldValue = lteTimingAdvance;
                    }
                    break;
                case CN_WCDMA_CID:
                    // The WCDMA fields are written only when wcdmaFound is true.
                    if (wcdmaFound) {
                        fieldValue = wcdmaCid;
                    }
                    break;
                case CN_WCDMA_LAC:
                    if (wcdmaFound) {
                        fieldValue = wcdmaLac;
                    }
                    break;
                case CN_WCDMA_PSC:
                    if (wcdmaFound) {
                        fieldValue = wcdmaPsc;
                    }
                    break;
                case CN_WCDMA_MCC:
                    if (wcdmaFound) {
                        fieldValue = wcdmaMcc;
                    }
                    break;
                case CN_WCDMA_MNC:
                    if (wcdmaFound) {
                        fieldValue = wcdmaMnc;
                    }
                    break;
                case CN_WCDMA_ASU:
                    if (wcdmaFound) {
                        fieldValue = wcdmaAsu;
                    }
                    break;
                case CN_WCDMA_DBM:
                    if (wcdmaFound) {
                        fieldValue = wcdmaDbm;
                    }
                    break;
                case CN_WCDMA_LEVEL:
                    if (wcdmaFound) {
                        fieldValue = wcdmaLevel;
                    }
                    break;
                case CN_GSM_ARFCN:
                    // No found check is needed here. These boxed fields are null unless their own
                    // branch ran on API 24 or later.
                    fieldValue = gsmArfcn;
                    break;
                case CN_GSM_BSIC:
                    fieldValue = gsmBsic;
                    break;
                case CN_LTE_EARFCN:
                    fieldValue = lteEarfcn;
                    break;
                case CN_WCDMA_UARFCN:
                    fieldValue = wcdmaUarfcn;
                    break;
            }
            // Runs for every key, including those left null, so each key name is passed to
            // putValue on every call.
            AppContext.putValue(cv, key.getName(), fieldValue);
        }
        // Returns the same ContentValues that was passed in, now holding the added entries.
        return cv;
    }

    /** Keys added in version 3000000; ARFCN, BSIC, EARFCN and UARFCN in version 3016000. */
    public enum CellInfoKey implements MetricField {
        /**
         * getName returns the constant name, so renaming a constant changes the column name it is
         * stored under.
         */
        TIME                    (3000000, Long.class),
        CN_TYPE                 (3000000, String.class),
        CN_REGISTERED           (3000000, Boolean.class),
        CN_CID                  (3000000, Integer.class),
        CN_LAC                  (3000000, Integer.class),
        CN_PSC                  (3000000, Integer.class),
        CN_RSSI                 (3000000, Integer.class),
        CN_NETWORK_TYPE_INT     (3000000, Integer.class),
        CN_NETWORK_ID           (3000000, Integer.class),

        CN_CDMA_LAT             (3000000, Double.class),
        CN_CDMA_LNG             (3000000, Double.class),
        CN_CDMA_NET_ID          (3000000, Long.class),
        CN_CDMA_SYS_ID          (3000000, Long.class),
        CN_CDMA_BSID            (3000000, Long.class),
        CN_CDMA_ASU             (3000000, Integer.class),
        CN_CDMA_DBM             (3000000, Integer.class),
        CN_CDMA_ECIO            (3000000, Integer.class),
        CN_CDMA_LEVEL           (3000000, Integer.class),
        CN_EVDO_DBM             (3000000, Integer.class),
        CN_EVDO_ECIO            (3000000, Integer.class),
        CN_EVDO_LEVEL           (3000000, Integer.class),
        CN_EVDO_SNR             (3000000, Integer.class),

        CN_GSM_CID              (3000000, Integer.class),
        CN_GSM_LAC              (3000000, Integer.class),
        CN_GSM_PSC              (3000000, Integer.class),
        CN_GSM_MCC              (3000000, Integer.class),
        CN_GSM_MNC              (3000000, Integer.class),
        CN_GSM_ARFCN            (3016000, Integer.class),
        CN_GSM_BSIC             (3016000, Integer.class),
        CN_GSM_ASU              (3000000, Integer.class),
        CN_GSM_DBM              (3000000, Integer.class),
        CN_GSM_LEVEL            (3000000, Integer.class),

        CN_LTE_CI               (3000000, Integer.class),
        CN_LTE_MCC              (3000000, Integer.class),
        CN_LTE_MNC              (3000000, Integer.class),
        CN_LTE_PCI              (3000000, Integer.class),
        CN_LTE_TAC              (3000000, Integer.class),
        CN_LTE_EARFCN           (3016000, Integer.class),
        CN_LTE_ASU              (3000000, Integer.class),
        CN_LTE_DBM              (3000000, Integer.class),
        CN_LTE_LEVEL            (3000000, Integer.class),
        CN_LTE_TIMING_ADVANCE   (3000000, Integer.class),

        CN_WCDMA_CID            (3000000, Integer.class),
        CN_WCDMA_LAC            (3000000, Integer.class),
        CN_WCDMA_MCC            (3000000, Integer.class),
        CN_WCDMA_MNC            (3000000, Integer.class),
        CN_WCDMA_PSC            (3000000, Integer.class),
        CN_WCDMA_UARFCN         (3016000, Integer.class),
        CN_WCDMA_ASU            (3000000, Integer.class),
        CN_WCDMA_DBM            (3000000, Integer.class),
        CN_WCDMA_LEVEL          (3000000, Integer.class);

        /**
         * Reported through getType as the declared Java type of the column.
         */
        public final Class type;
        public final int version;

        /**
         * The version comes first and the type second, matching the order of the constant
         * arguments above.
         */
        CellInfoKey(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public String getName() {
            // Uses the enum's declared constant name, for example "CN_LTE_CI".
            return this.name();
        }

        @Override
        public int getVersionAdded() {
            return version;
        }

        @Override
        public Class getType() {
            return type;
        }
    }
}
