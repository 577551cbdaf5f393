/*
 * A composite measurement that runs a fixed set of sub-tasks together and merges their latest
 * outputs into one CompositeResult per phone. perform starts every sub-task, then a timer waits
 * for the longest time any sub-task needs. It builds the per-phone results, optionally stores them
 * in composite_measurements, and passes the first phone's result to every static listener. The
 * same table also feeds uploads: getCursor reads the oldest rows, and setNetworkState rolls a
 * range of ids into daily and hourly aggregates before deleting those rows. The static sync time
 * and key are shared by all instances, so repeated runs with the same snapshot are published only
 * once.
 */
package app.measurement;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.telephony.TelephonyManager;

import app.cell.scan.AppStateTask;
import app.cell.scan.StorageTask;
import app.cell.scan.SubscriptionSensor;
import app.cell.scan.SystemStatusCollector;
import app.cell.scan.PressureSensor;
import app.cell.scan.TelephonyDisplayInstruction;
import app.cell.scan.ProximityInstruction;
import app.cell.scan.HumidityInstruction;
import app.cell.scan.TemperatureInstruction;
import app.cell.scan.PublicIpTask;
import app.cell.scan.ScreenStateTask;
import app.cell.scan.TimeResult;
import app.cell.scan.TimeScanTask;
import app.cell.scan.NetworkInfoTask;
import app.cell.scan.WifiTask;
import app.cell.scan.WifiConnectivityProbe;
import app.cell.scan.ServiceStateProbe;
import app.cell.scan.WifiStateProbe;
import app.cell.scan.SignalStrengthHandler;
import app.cell.scan.DownloadTask;
import app.cell.scan.NetworkCapabilitiesInstruction;
import app.cell.scan.SignificantMotionInstruction;
import app.cell.scan.BatterySensor;
import app.cell.scan.CellLocationTask;
import app.cell.scan.DataUsageProbe;
import app.cell.scan.DeviceStateTask;
import app.cell.scan.LightTask;
import app.cell.scan.TrafficDeltaProbe;
import app.cell.scan.PowerStateTask;
import app.cell.scan.RoamingTask;

import app.config2.AppConfig;
import app.measurement.base.BaseMeasurement;
import telephony.monitor.PhoneMonitor;
import d.c.a.n.task.ResultCallback;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.TelephonyTask;
import d.c.a.n.task.TestDataSource;
import app.telemetry.storage.DatabaseProvider;
import app.telemetry.storage.DeviceInfo;

import app.util2.AppContext;

import app.measurement.MeasurementResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONObject;

public class PingTask extends BaseMeasurement implements ResultTask, TelephonyTask, ListenerProvider, TestDataSource {
    /**
     * Shared by every instance, so one PingTask's run can suppress another's publication when the
     * timestamp and the name match.
     */
    public static long lastSyncTime;
    public static String lastSyncKey = "";
    /**
     * A copy-on-write set, so listeners can be added while the timer thread iterates it. Each
     * listener receives each published primary result once.
     */
    public static final Set<ResultCallback> resultListeners = new CopyOnWriteArraySet<>();
    public CompositeResult result;
    public Map<TelephonyManager, MeasurementResult> resultsByPhone;
    public MeasurementInstruction measurementInstruction;
    public final Set<ResultTask> measurements;
    public final String selectQuery;

    public PingTask() {
        // The set iterates in insertion order, and buildResult relies on this: when two tasks
        // yield the same result class, the one added later wins.
        this.measurements = new CopyOnWriteArraySet<>();
        this.selectQuery = "select * from " + "composite_measurements" + " order by _id asc limit " + 1000;
        this.measurements.add(new TimeScanTask());
        this.measurements.add(new DownloadTask());
        this.measurements.add(new ScreenStateTask());
        this.measurements.add(new LightTask());
        this.measurements.add(new SignalStrengthHandler());
        this.measurements.add(new PressureSensor());
        this.measurements.add(new NetworkInfoTask());
        this.measurements.add(new TemperatureInstruction());
        this.measurements.add(new HumidityInstruction());
        this.measurements.add(new CellLocationTask());
        this.measurements.add(new WifiTask());
        this.measurements.add(new WifiConnectivityProbe());
        this.measurements.add(new ServiceStateProbe());
        this.measurements.add(new DeviceStateTask());
        this.measurements.add(new BatterySensor());
        this.measurements.add(new SignificantMotionInstruction());
        this.measurements.add(new StorageTask());
        this.measurements.add(new SubscriptionSensor());
        this.measurements.add(new WifiStateProbe());
        JSONObject config = AppConfig.getInstance().config.backgroundConfig.json;
        int dataUsageInterval = 400;
        try {
            // A missing or non-integer key, or any other exception here, keeps the default of 400.
            dataUsageInterval = config.getInt("target_dt_delta_interval");
        } catch (Exception e) {}
        // The data-usage probe and the traffic-delta probe below are given the same configured
        // interval.
        this.measurements.add(new DataUsageProbe(dataUsageInterval));
        this.measurements.add(new AppStateTask());
        this.measurements.add(new ProximityInstruction());
        JSONObject holderConfig = AppConfig.getInstance().config.backgroundConfig.json;
        int targetInterval = 400;
        try {
            targetInterval = holderConfig.getInt("target_dt_delta_interval");
        } catch (Exception e) {}
        this.measurements.add(new TrafficDeltaProbe(targetInterval));
        this.measurements.add(new SystemStatusCollector());
        this.measurements.add(new RoamingTask());
        this.measurements.add(new NetworkCapabilitiesInstruction());
        this.measurements.add(new PowerStateTask());
        this.measurements.add(new PublicIpTask());
        this.measurements.add(new TelephonyDisplayInstruction());
    }

    @Override
    public DatabaseProvider getSource() {
        return MeasurementDatabase.getInstance();
    }

    @Override
    public void setNetworkState(int minId, int maxId) {
        MeasurementDatabase measurementDatabase = MeasurementDatabase.getInstance();
        SQLiteDatabase db = MeasurementDatabase.getInstance().database;
        // This check runs before any write, so a bad range changes nothing. Ids 5 to 3 throw; ids
        // 3 to 5 cover three rows inclusively.
        if (minId > maxId) {
            throw new IllegalStateException("updateAggregateDbs: min>max");
        }
        // Aggregation must come before the delete at the end, or the rows in the range would be
        // gone before they are counted.
        measurementDatabase.aggregateNetworkType(db, minId, maxId, "network_type_day", MeasurementDatabase.AggregationPeriod.DAY);
        measurementDatabase.aggregateNetworkType(db, minId, maxId, "network_type_hour", MeasurementDatabase.AggregationPeriod.HOUR);
        MeasurementDatabase.aggregateDataUse(db, minId, maxId, "data_use_day", MeasurementDatabase.AggregationPeriod.DAY);
        MeasurementDatabase.aggregateDataUse(db, minId, maxId, "data_use_hour", MeasurementDatabase.AggregationPeriod.HOUR);
        // The retention ages are in milliseconds: 86,400,000 is 24 hours for the day tables, and
        // 3,600,000 is one hour for the hour tables.
        measurementDatabase.deleteOldRecords("network_type_day", 86400000L);
        measurementDatabase.deleteOldRecords("network_type_hour", 3600000L);
        measurementDatabase.deleteOldRecords("data_use_day", 86400000L);
        measurementDatabase.deleteOldRecords("data_use_hour", 3600000L);
        SQLiteDatabase database = MeasurementDatabase.getInstance().database;
        // Both bounds are inclusive. A failure of this delete is ignored, so the rows may be read
        // again by getCursor.
        String sql = "delete from composite_measurements where _id<=" + maxId + " and _id>=" + minId;
        try {
            database.execSQL(sql);
        } catch (Exception e) {}
    }

    @Override
    public String getLabel() {
        // The same table name is used by the insert in perform and by selectQuery, so uploads read
        // exactly what the timer stored.
        return "composite_measurements";
    }

    @Override
    public Cursor getCursor() {
        // Returns at most 1000 rows, ordered from the lowest _id up. The caller closes the cursor.
        return MeasurementDatabase.getInstance().database.rawQuery(this.selectQuery, null);
    }

    /**
     * Telephony-aware sub-tasks are looked up by this phone in their per-phone map; the others
     * give their single latest result. Null results are skipped. Results are keyed by runtime
     * class, which is how UiResultHandler later fetches them. Needs perform to have set
     * measurementInstruction first.
     */
    public final CompositeResult buildResult(TelephonyManager telephonyManager) {
        CompositeResult.Builder builder = new CompositeResult.Builder();
        builder.name = this.measurementInstruction.name;
        for (ResultTask mt : this.measurements) {
            MeasurementResult result;
            if (TelephonyTask.class.isAssignableFrom(mt.getClass())) {
                Map<TelephonyManager, MeasurementResult> results = ((TelephonyTask) mt).getTelephonyResults();
                result = (MeasurementResult) results.get(telephonyManager);
            } else {
                result = mt.retrieveResult();
            }
            if (result != null) {
                builder.results.put(result.getClass(), result);
            }
        }
        return new CompositeResult(builder);
    }

    @Override
    public Set<PhoneMonitor> getRequiredListeners() {
        // A HashSet, so a monitor that several sub-tasks request appears only once.
        Set<PhoneMonitor> listeners = new HashSet<>();
        for (ResultTask mt : this.measurements) {
            if (mt instanceof ListenerProvider) {
                listeners.addAll(((ListenerProvider) mt).getRequiredListeners());
            }
        }
        listeners.size();
        return listeners;
    }

    @Override
    public int getTimeRequired() {
        // Starting at -1 means the maximum over sub-tasks decides. Times of 400, 1000 and -1 give
        // 1000, which perform uses as the timer delay in milliseconds.
        int time = -1;
        for (ResultTask mt : this.measurements) {
            time = Math.max(time, mt.getTimeRequired());
        }
        return time;
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.CORE;
    }

    @Override
    public Map<TelephonyManager, MeasurementResult> getTelephonyResults() {
        // Built lazily with only the default phone's TelephonyManager, mapped to the current
        // primary result; that result is null before the first published run. The timer replaces
        // this map on every run.
        if (this.resultsByPhone == null) {
            this.resultsByPhone = new HashMap<>();
            this.resultsByPhone.put((TelephonyManager) AppContext.appContext.getSystemService("phone"), this.result);
        }
        return this.resultsByPhone;
    }

    @Override
    public void perform(MeasurementInstruction measurementInstruction) {
        String s = "perform() called with: measurementInstruction = [" + measurementInstruction + "]";
        // Stored before anything else because buildResult and the timer both read the instruction
        // name and the saveToDb flag from it.
        this.measurementInstruction = measurementInstruction;
        for (ResultTask mt : this.measurements) {
            mt.perform(measurementInstruction);
        }
        // Each call creates a new Timer. Results are gathered only after the slowest sub-task's
        // required time has passed.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                if (PingTask.this.measurementInstruction == null) {
                    throw new IllegalStateException("Was perform not called?");
                }
                int i;
                PingTask.this.resultsByPhone = new HashMap<>();
                List<TelephonyManager> phones = DeviceInfo.PROVIDER.getTelephonyManagers(AppContext.appContext);
                long simTimestamp;
                if (!phones.isEmpty()) {
                    // The change check uses the TimeResult of the first phone. With no phones the
                    // timestamp is 0.
                    simTimestamp = ((TimeResult) PingTask.this.buildResult((TelephonyManager) phones.get(0)).results.get(TimeResult.class)).time;
                } else {
                    simTimestamp = 0L;
                }
                String answer = PingTask.this.measurementInstruction.name;
                // Results are only rebuilt and published when the timestamp or the instruction name changed.
                if (simTimestamp != PingTask.lastSyncTime || !answer.equals(PingTask.lastSyncKey)) {
                    PingTask.lastSyncTime = simTimestamp;
                    PingTask.lastSyncKey = answer;
                    i = 1;
                    // With no phones this loop does nothing, so listeners receive whatever primary
                    // result an earlier run kept.
                    for (TelephonyManager phone : phones) {
                        CompositeResult result = PingTask.this.buildResult(phone);
                        PingTask.this.resultsByPhone.put(phone, result);
                        if (PingTask.this.measurementInstruction.saveToDb) {
                            MeasurementDatabase db = MeasurementDatabase.getInstance();
                            ContentValues values = new ContentValues();
                            // The shared fields are filled first and the result's own fields
                            // second, so a key set by both keeps the result's value.
                            AppContext.fillContentValues(values);
                            result.toContentValues(values);
                            db.database.insert("composite_measurements", null, values);
                        }
                        // The first phone's result becomes the primary result.
                        if (i != 0) {
                            PingTask.this.result = result;
                            i = 0;
                        }
                    }
                    // Listeners run once per run, after all phones are processed, and always
                    // receive the first phone's result.
                    for (ResultCallback listener : PingTask.resultListeners) {
                        listener.onResult(PingTask.this.result);
                    }
                    // Only reached when the change check passes, so a skipped run tells no finish
                    // listeners.
                    PingTask.this.notifyFinish();
                }
            }
        }, (long) getTimeRequired());
    }

    @Override
    public MeasurementResult retrieveResult() {
        return this.result;
    }
}
