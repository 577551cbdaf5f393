/*
 * Gathers the device's current cell information for each telephony manager and turns it into
 * TelephonyRecord results. perform resolves the default manager and every manager listed by the
 * TelephonyAccess provider, fetches each one's CellInfo list through a CellInfoCollector, and
 * passes that list with a new record to applyCellInfo. applyCellInfo writes a JSON array of every
 * recognised cell into the record, then copies identity and signal values of registered LTE, CDMA,
 * GSM and WCDMA cells into typed fields. The default manager's record is kept in cellInfoState and
 * the others go into the static resultsByManager map, which retrieveResult and getTelephonyResults
 * hand back, so perform must run first.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.TelephonyManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONArray;

import app.config2.AppConfig;
import app.telemetry.storage.DeviceInfo;
import app.telemetry.storage.TelephonyAccess;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.TelephonyTask;
import app.permission.PermissionHelper;
import app.cache.ClientProvider;
import com.metrics.sdk.core.client.cell.CdmaCellRecord;
import com.metrics.sdk.core.client.cell.CellInfoRecord;
import com.metrics.sdk.core.client.cell.GsmCellRecord;
import com.metrics.sdk.core.client.cell.LteCellRecord;
import com.metrics.sdk.core.client.cell.NrCellRecord;
import com.metrics.sdk.core.client.cell.TdscdmaCellRecord;
import com.metrics.sdk.core.client.cell.WcdmaCellRecord;
import app.measurement.MeasurementResult;
import app.cache.store.NetworkMonitor;
import com.metrics.sdk.core.client.store.CacheEntry;
import app.net.detect.SafeExecutor;
import app.util2.AppContext;
/**
 * This class will collect the current cell info.
 *
 */
public class CellLocationTask extends FinishNotifier implements ResultTask, TelephonyTask {

    /**
     * Static, so every instance reads and writes one map from manager to its TelephonyRecord; it
     * is a plain HashMap with no locking of its own.
     */
    public static final Map<TelephonyManager, MeasurementResult> resultsByManager =
            new HashMap<>();
    /**
     * Default manager resolved by the latest perform call, also used as the key in the fallback
     * lookup of retrieveResult.
     */
    public transient TelephonyManager telephonyManager;
    /**
     * Record for the default manager built by perform; null until perform has run.
     */
    public transient TelephonyRecord cellInfoState;


    /**
     * The list must be non-null; an empty list returns without touching state, so cellsInfo and
     * cellPopulated keep their earlier values. Makes two passes over the same list: the first
     * builds JSON for every recognised cell, registered or not, and the second fills
     * per-technology fields only from registered cells.
     */
    @SuppressLint("MissingPermission")
    public final void applyCellInfo(List<CellInfo> cellInfos, TelephonyRecord state) {
        if (!cellInfos.isEmpty()) {
            final ClientProvider clientProvider = ClientProvider.getInstance();
            // serialize every reported cell into a JSON array
            JSONArray cellsJson = new JSONArray();
            if (!cellInfos.isEmpty()) {
                cellsJson = new JSONArray();
                for (CellInfo cellInfo : cellInfos) {
                    final CellInfoRecord record;
                    // Checks run in this order and the first match wins: WCDMA needs API 18+, NR
                    // and TD-SCDMA need API 29+, and CDMA, GSM and LTE match on any level. Any
                    // other CellInfo subtype, or a gated type on an older API, gives a null
                    // record.
                    if (Build.VERSION.SDK_INT >= 18 && cellInfo instanceof CellInfoWcdma) {
                        record = new WcdmaCellRecord((CellInfoWcdma) cellInfo, clientProvider);
                    } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoNr) {
                        record = new NrCellRecord((CellInfoNr) cellInfo, clientProvider);
                    } else if (Build.VERSION.SDK_INT >= 29 && cellInfo instanceof CellInfoTdscdma) {
                        record = new TdscdmaCellRecord((CellInfoTdscdma) cellInfo, clientProvider);
                    } else if (cellInfo instanceof CellInfoCdma) {
                        record = new CdmaCellRecord((CellInfoCdma) cellInfo, clientProvider);
                    } else if (cellInfo instanceof CellInfoGsm) {
                        record = new GsmCellRecord((CellInfoGsm) cellInfo, clientProvider);
                    } else if (cellInfo instanceof CellInfoLte) {
                        record = new LteCellRecord((CellInfoLte) cellInfo, clientProvider);
                    } else {
                        record = null;
                    }
                    // Cells with no matching record type are left out, so the array can be shorter
                    // than cellInfos or even empty.
                    if (record != null) {
                        cellsJson.put(record.json);
                    }
                }
            }
            // Stores the array as JSON text, for example "[]" when no cell matched a record type.
            state.cellsInfo = cellsJson.toString();

            // reference MCC/MNC used by the registered-cell checks below
            int avgMCC = -1;
            int avgMNC = -1;
            // The reference pair stays at -1/-1 below API 24 or when the provider returns no cache
            // entry; otherwise the entry's first and second values fill avgMCC and avgMNC.
            if (Build.VERSION.SDK_INT >= 24) {
                Context context = AppContext.appContext;
                CacheEntry mccModeAndFreq =
                        ((TelephonyAccess) DeviceInfo.PROVIDER).lookupCacheEntry(context, state.telephonyManager);
                if (null != mccModeAndFreq) {
                    avgMCC = mccModeAndFreq.first;
                    avgMNC = mccModeAndFreq.second;
                }
            }
            for (CellInfo cellInfo : cellInfos) {
                // Set for every cell of a non-empty list, registered or not, so a record counts as
                // populated even when no typed field below gets written.
                state.cellPopulated = true;
                if (cellInfo instanceof CellInfoLte) {
                    final CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                    if (cellInfoLte.isRegistered()) {
                        final CellIdentityLte identityLte = cellInfoLte.getCellIdentity();
                        // When hasLocationChanged returns true for the reference pair and this
                        // cell's MCC/MNC, the cell is skipped and none of its LTE fields are
                        // written; the same check guards the GSM and WCDMA branches.
                        if (state.hasLocationChanged(avgMCC, avgMNC, identityLte.getMcc(),
                                identityLte.getMnc())) {
                            continue;
                        }
                        // replace LTE cell information only when we don't have it, or on Android N and above.
                        if (!state.lteFlag || Build.VERSION.SDK_INT >= 24) {
                            // Below API 24 the flag keeps the first registered LTE cell written to
                            // this record: with two registered LTE cells on API 23, only the first
                            // is stored. From API 24 each registered LTE cell overwrites the
                            // fields, so the last one in the list wins.
                            state.lteFlag = true;
                            state.lteCi = identityLte.getCi();
                            state.ltePci = identityLte.getPci();
                            state.lteTac = identityLte.getTac();
                            state.lteMnc = identityLte.getMnc();
                            state.lteMcc = identityLte.getMcc();
                            if (Build.VERSION.SDK_INT >= 24) {
                                // will work only for android OS N and above
                                state.lteEarfcn = identityLte.getEarfcn();
                            }

                            final CellSignalStrengthLte cellSignalStrengthLte =
                                    cellInfoLte.getCellSignalStrength();
                            state.csLteAsu = cellSignalStrengthLte.getAsuLevel();
                            state.csLteDbm = cellSignalStrengthLte.getDbm();
                            state.csLteLevel = cellSignalStrengthLte.getLevel();
                            state.csLteTimingAdvance = cellSignalStrengthLte.getTimingAdvance();

                            // RSRQ and RSSNR are read only from API 26; on older levels these
                            // fields are left unchanged.
                            if (Build.VERSION.SDK_INT >= 26) {
                                state.csLteRsrq = cellSignalStrengthLte.getRsrq();
                                state.csLteRssnr = cellSignalStrengthLte.getRssnr();
                            }
                            if (Build.VERSION.SDK_INT >= 28) {
                                // will work only for android OS P and above
                                state.lteCiConnectionStatus = cellInfoLte.getCellConnectionStatus();
                            }
                        }
                    }
                } else if (cellInfo instanceof CellInfoCdma && cellInfo.isRegistered()) {
                    // Unlike the LTE, GSM and WCDMA branches, CDMA cells are not checked with
                    // hasLocationChanged. The registration test sits in the else-if condition, so
                    // an unregistered CDMA cell matches none of the later branches and writes
                    // nothing.
                    if (!state.cdmaSignalFlag || Build.VERSION.SDK_INT >= 24) {
                        // replace CDMA cell information only when we don't have it, or on Android N and above.
                        state.cdmaSignalFlag = true;
                        final CellInfoCdma cellInfoCdma = (CellInfoCdma) cellInfo;
                        // update identity information
                        final CellIdentityCdma identityCdma = cellInfoCdma.getCellIdentity();
                        state.cdmaBsid = identityCdma.getBasestationId();
                        state.cdmaSysId = identityCdma.getSystemId();
                        state.cdmaNetId = identityCdma.getNetworkId();
                        state.cdmaLat = identityCdma.getLatitude();
                        state.cdmaLng = identityCdma.getLongitude();
                        // update signal information
                        final CellSignalStrengthCdma signalStrengthCdma =
                                cellInfoCdma.getCellSignalStrength();
                        state.csCdmaAsu = signalStrengthCdma.getAsuLevel();
                        state.csCdmaDbm = signalStrengthCdma.getCdmaDbm();
                        state.csCdmaEcio = signalStrengthCdma.getCdmaEcio();
                        state.csCdmaLevel = signalStrengthCdma.getCdmaLevel();
                        state.csEvdoDbm = signalStrengthCdma.getEvdoDbm();
                        state.csEvdoEcio = signalStrengthCdma.getEvdoEcio();
                        state.csEvdoLevel = signalStrengthCdma.getEvdoLevel();
                        state.csEvdoSnr = signalStrengthCdma.getEvdoSnr();
                    }
                } else if (cellInfo instanceof CellInfoGsm) {
                    final CellInfoGsm cellInfoGsm = (CellInfoGsm) cellInfo;
                    if (cellInfoGsm.isRegistered()) {
                        final CellIdentityGsm identityGsm = cellInfoGsm.getCellIdentity();
                        if (state.hasLocationChanged(avgMCC, avgMNC, identityGsm.getMcc(),
                                identityGsm.getMnc())) {
                            continue;
                        }
                        // replace GSM cell information only when we don't have it, or on Android N and above.
                        if (!state.gsmSignalFlag || Build.VERSION.SDK_INT >= 24) {
                            state.gsmSignalFlag = true;
                            state.gsmCid = identityGsm.getCid();
                            state.gsmLac = identityGsm.getLac();
                            state.gsmMcc = identityGsm.getMcc();
                            state.gsmMnc = identityGsm.getMnc();
                            // ARFCN and BSIC are read only from API 24; on older levels these
                            // fields are left unchanged.
                            if (Build.VERSION.SDK_INT >= 24) {
                                // will work only for android OS N and above
                                state.gsmArfcn = identityGsm.getArfcn();
                                state.gsmBsic = identityGsm.getBsic();
                            }
                            final CellSignalStrengthGsm signalStrengthGsm =
                                    cellInfoGsm.getCellSignalStrength();
                            state.csGsmAsu = signalStrengthGsm.getAsuLevel();
                            state.csGsmDbm = signalStrengthGsm.getDbm();
                            state.csGsmLevel = signalStrengthGsm.getLevel();
                        }
                    }
                } else if (Build.VERSION.SDK_INT > 17 && cellInfo instanceof CellInfoWcdma) {
                    // This branch needs API 18+, like the JSON pass, so below that level WCDMA
                    // cells update no typed field.
                    final CellInfoWcdma cellInfoWcdma = (CellInfoWcdma) cellInfo;
                    if (cellInfoWcdma.isRegistered()) {
                        final CellIdentityWcdma identityWcdma = cellInfoWcdma.getCellIdentity();

                        if (state.hasLocationChanged(avgMCC, avgMNC, identityWcdma.getMcc(),
                                identityWcdma.getMnc())) {
                            continue;
                        }
                        // replace WCDMA cell information only when we don't have it, or on Android N and above.
                        if (!state.wcdmaLocationFlag || Build.VERSION.SDK_INT >= 24) {
                            state.wcdmaLocationFlag = true;
                            state.wcdmaCid = identityWcdma.getCid();
                            state.wcdmaLac = identityWcdma.getLac();
                            state.wcdmaMcc = identityWcdma.getMcc();
                            state.wcdmaMnc = identityWcdma.getMnc();
                            state.wcdmaPsc = identityWcdma.getPsc();
                            if (Build.VERSION.SDK_INT >= 24) {
                                // will work only for android OS N and above
                                state.wcdmaUarfcn = identityWcdma.getUarfcn();
                            }
                            final CellSignalStrengthWcdma signalStrengthWcdma =
                                    cellInfoWcdma.getCellSignalStrength();
                            state.csWcdmaAsu = signalStrengthWcdma.getAsuLevel();
                            state.csWcdmaDbm = signalStrengthWcdma.getDbm();
                            state.csWcdmaLevel = signalStrengthWcdma.getLevel();
                        }
                    }
                }
            }
        }
    }


    /**
     * Declare the type of result as {@link MeasurementType#CURRENT_CELL_LOC}
     */
    @Override
    public MeasurementType getType() {
        return MeasurementType.CURRENT_CELL_LOC;
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getTelephonyResults() {
        // Calls notifyFinish, then returns the shared static map itself, so a later perform call
        // clears and refills the map the caller is holding.
        notifyFinish();
        return resultsByManager;
    }

    /**
     * Collects the cell info of the default telephony manager and of every other
     * telephony manager of the device.
     */
    @Override
    @SuppressLint("NewApi")
    public void perform(MeasurementInstruction instruction) {
        // Clearing first means the map holds only managers from this run; because the map is
        // static, this also drops results that another instance stored.
        resultsByManager.clear();
        final Context context = AppContext.appContext;
        // A new collector, with its own single-thread executor, is built on every perform call.
        final CellInfoCollector collector =
                new CellInfoCollector(context,
                        ClientProvider.getInstance(),
                        PermissionHelper.PermissionRegistry.INSTANCE,
                        Executors.newSingleThreadExecutor(),
                        new SafeExecutor(),
                        AppConfig.getInstance().config);
        final TelephonyAccess access = (TelephonyAccess) DeviceInfo.PROVIDER;

        telephonyManager = access.getDefaultManager(context);
        final NetworkMonitor networkWatcher = new NetworkMonitor(context,
                PermissionHelper.PermissionRegistry.INSTANCE);
        // The default manager's record goes into cellInfoState; unlike the records in the loop
        // below, it is not put into resultsByManager here.
        cellInfoState = new TelephonyRecord(telephonyManager, networkWatcher);
        // collect cellular info
        final List<CellInfo> cellInfos = collector.collectCellInfo(telephonyManager);
        applyCellInfo(cellInfos, cellInfoState);
        final List<TelephonyManager> filteredTelephonyManagers =
                Collections.synchronizedList(access.getTelephonyManagers(context));
        // Iterating a Collections.synchronizedList wrapper has to be done while holding its lock,
        // which this block provides.
        synchronized (filteredTelephonyManagers) {
            for (TelephonyManager manager : filteredTelephonyManagers) {
                // Each manager gets its own TelephonyRecord, so applyCellInfo writes each
                // manager's cells into a separate record, while all records share one
                // NetworkMonitor.
                final TelephonyRecord state = new TelephonyRecord(manager, networkWatcher);
                final List<CellInfo> telephonyInfos = collector.collectCellInfo(manager);
                applyCellInfo(telephonyInfos, state);
                resultsByManager.put(manager, state);
            }
        }
    }

    @Override
    public MeasurementResult retrieveResult() {
        // When cellInfoState is not set but the map has entries, falls back to the entry keyed by
        // telephonyManager; this gives null if that manager is not a key.
        if (cellInfoState == null && !resultsByManager.isEmpty()) {
            cellInfoState = (TelephonyRecord) resultsByManager.get(telephonyManager);
        }
        notifyFinish();
        return cellInfoState;
    }

    @Override
    public int getTimeRequired() {
        // Reports that no extra time is needed.
        return 0;
    }

}
