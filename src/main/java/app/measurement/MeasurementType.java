/*
 * Maps each measurement name to the Task class that implements it, and acts as a lazy proxy for
 * that task. Every listener, timing, perform and result method first calls createInstance. On
 * first use, createInstance builds the task through its public no-argument constructor and keeps
 * that single object in the constant. From then on, every caller of that constant shares the same
 * task and its finish listeners.
 */
package app.measurement;

import app.cell.scan.BatterySensor;
import app.cell.scan.CallStateCollector;
import app.cell.scan.CallParametersInstruction;
import app.cell.scan.CellLocationTask;
import app.cell.scan.CellScanTask;
import app.cell.scan.DataTransferCheckTask;
import app.cell.scan.DataUsageProbe;
import app.cell.scan.AppDataUsageProbe;
import app.cell.scan.DeviceOnOffInstruction;
import app.cell.scan.DownloadTask;
import app.cell.scan.EsimStatusInstruction;
import app.cell.scan.FiveGFieldsInstruction;
import app.cell.scan.HumidityInstruction;
import app.cell.scan.LightTask;
import app.cell.scan.LocationCheckInstruction;
import app.cell.scan.NetworkCapabilitiesInstruction;
import app.cell.scan.PermissionMeasurement;
import app.cell.scan.PowerOnOffSensor;
import app.cell.scan.PressureSensor;
import app.cell.scan.ProximityInstruction;
import app.cell.scan.PublicIpTask;
import app.cell.scan.ScreenStateTask;
import app.cell.scan.ServiceStateProbe;
import app.cell.scan.SignalStrengthProbe;
import app.cell.scan.SignificantMotionInstruction;
import app.cell.scan.StepCounterMonitor;
import app.cell.scan.SubscriptionSensor;
import app.cell.scan.SystemStatusCollector;
import app.cell.scan.TelephonyDisplayInstruction;
import app.cell.scan.TemperatureInstruction;
import app.cell.scan.TimeScanTask;
import app.cell.scan.UdpTask;
import app.cell.scan.WifiConnectivityProbe;
import app.cell.scan.WifiStateProbe;
import app.cell.scan.WifiTask;

import telephony.monitor.PhoneMonitor;
import d.c.a.n.reflection.ReflectionTask;
import d.c.a.n.speedtest.SpeedTestTask;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.Task;
import d.c.a.n.udptest.UdpMeasurement;
import d.c.a.n.udptest.UdpTestInstruction;
import app.measurement.MeasurementResult;

import java.util.HashSet;
import java.util.Set;

/**
 * Enum Measurement,
 * Contains all Measurement names so that we can transform them to String easily and vice versa
 */
public enum MeasurementType implements FinishListenable, ResultTask, ListenerProvider {
    /**
     * EMPTY and DAILY have no class and never build a task. For them, listener calls do nothing,
     * getTimeRequired gives 0, getRequiredListeners gives an empty set, and retrieveResult throws.
     */
    EMPTY(null),
    CORE(PingTask.class),
    CORE_X_REPORT(ReportInstruction.class),
    CORE_X_SPEED(SpeedTest.class),
    CORE_X_YOUTUBE_EXOPLAYER_VIDEOTEST(YoutubeVideoInfoTest.class),
    CORE_X_RALTATIA_EXOPLAYER_VIDEOTEST(RaltaTiaMeasurement.class),
    CORE_X_FACEBOOK_EXOPLAYER_VIDEOTEST(FacebookVideoTest.class),
    CORE_X_NETFLIX_EXOPLAYER_VIDEOTEST(NetflixMeasurement.class),
    CORE_X_UDP(UdpTestInstruction.class),
    UDP(UdpMeasurement.class),
    REFLECTION(ReflectionTask.class),
    CALL_IN_OUT(CallStateCollector.class),
    DAILY(null),
    TIME(TimeScanTask.class),
    DATA_USAGE(DataUsageProbe.class),
    APP_DATA_USAGE(AppDataUsageProbe.class),
    SIGNAL_STRENGTH(SignalStrengthProbe.class),
    SUBSCRIPTION(SubscriptionSensor.class),
    CURRENT_CELL_LOC(CellLocationTask.class),
    CURRENT_WIFI(WifiTask.class),
    PRESSURE(PressureSensor.class),
    LIGHT(LightTask.class),
    SIGNIFICANT_MOTION(SignificantMotionInstruction.class),
    STEP_OCCURRED(StepCounterMonitor.class),
    SCREEN_ON_OFF(ScreenStateTask.class),
    LOCATION(DownloadTask.class),
    WIFI_ON_OFF(WifiStateProbe.class),
    WIFI_CONNECTED(WifiConnectivityProbe.class),
    SERVICE_STATE(ServiceStateProbe.class),
    CALL_PARAMETERS(CallParametersInstruction.class),
    HUMIDITY(HumidityInstruction.class),
    PERMISSION_MEASUREMENT(PermissionMeasurement.class),
    TEMPERATURE(TemperatureInstruction.class),
    BATTERY(BatterySensor.class),
    CHECK_INTENSIVE_DATA_TRANSFER(DataTransferCheckTask.class),
    SPEED(SpeedTestTask.class),
    DEVICE_ON_OFF(DeviceOnOffInstruction.class),
    CHECK_HAS_RECENT_LOCATION(LocationCheckInstruction.class),
    /**
     * CHECK_BATTERY_LEVEL uses the same class as BATTERY, but each constant builds and keeps its
     * own BatterySensor object.
     */
    CHECK_BATTERY_LEVEL(BatterySensor.class),
    POWER_ON_OFF(PowerOnOffSensor.class),
    SYSTEM_STATUS(SystemStatusCollector.class),
    ESIM_STATUS(EsimStatusInstruction.class),
    CELL_SCAN(CellScanTask.class),
    PUBLIC_IP(UdpTask.class),
    LAST_PUBLIC_IP(PublicIpTask.class),
    PROXIMITY(ProximityInstruction.class),
    FIVE_G_FIELDS(FiveGFieldsInstruction.class),

    NETWORK_CAPABILITIES(NetworkCapabilitiesInstruction.class),

    TELEPHONY_DISPLAY_INFO(TelephonyDisplayInstruction.class);

    /**
     * This is null for the nameless constants, so getMeasurementType returns null for them.
     */
    public final Class<? extends Task> measurementType;
    /**
     * Both fields are filled by createInstance on first use, then reused for the rest of the
     * process.
     */
    public FinishListenable finishListenable;
    public Task measurement;

    MeasurementType(Class<? extends Task> type) {
        this.measurementType = type;
    }

    /**
     * The null check on measurement makes this build only once. Every mapped class must implement
     * FinishListenable for the cast to succeed. A missing or inaccessible no-argument constructor
     * is rethrown as IllegalStateException.
     */
    private void createInstance() {
        try {
            if (measurement == null && measurementType != null) {
                measurement = (Task)measurementType.newInstance();
                finishListenable = (FinishListenable)measurement;
            }
        } catch (InstantiationException e) {
            throw new IllegalStateException("Could not retrieve measurement");
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Have you made the constructor for this measurement private? " + measurementType.getCanonicalName() + " ex: " + e.getLocalizedMessage());
        }
    }

    @Override
    public void addOnFinishListener(FinishListener listener) {
        createInstance();

        if (finishListenable != null)
            finishListenable.addOnFinishListener(listener);
    }

    @Override
    public MeasurementType getType() {
        return this;
    }

    public Task getMeasurement() {
        createInstance();
        return measurement;
    }

    public Class getMeasurementType() {
        return measurementType;
    }

    @Override
    public Set<PhoneMonitor> getRequiredListeners() {
        createInstance();
        // A task that does not declare listeners yields a new empty set on each call.
        if (measurement instanceof ListenerProvider) {
            return ((ListenerProvider)measurement).getRequiredListeners();
        }
        return new HashSet<>();
    }

    @Override
    public int getTimeRequired() {
        createInstance();
        // createInstance has already run, so getMeasurement only returns the cached task. The null
        // check handles constants that have no class.
        if (getMeasurement() != null) {
            return getMeasurement().getTimeRequired();
        }
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction measurement) {
        createInstance();
        if (this.measurement != null) {
            this.measurement.perform(measurement);
        }
    }

    @Override
    public void removeOnFinishListener(FinishListener listener) {
        createInstance();

        if (finishListenable != null)
            finishListenable.removeOnFinishListener(listener);
    }

    @Override
    public MeasurementResult retrieveResult() {
        createInstance();
        // instanceof is false for null, so constants without a task also end up at this exception,
        // along with tasks that are not ResultTask.
        if (!(measurement instanceof ResultTask)) {
            throw new IllegalStateException("We've tried to receive a single result for something that does not have one (perhaps it is a ScanMeasurement)");
        }
        return ((ResultTask)measurement).retrieveResult();
    }
}
