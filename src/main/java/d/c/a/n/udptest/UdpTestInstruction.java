/*
 * Drives a combined CORE_X_UDP test. A ping step and a UdpTask run first, then a UdpMeasurement
 * runs on a fresh UdpCore, and UdpFinishListener handles its finish. A static running flag shared
 * by all instances blocks overlapping runs: perform sets it and UdpFinishListener clears it. The
 * class also exposes the stored UDP rows, reading up to 1000 of them and deleting id ranges with a
 * vacuum afterwards.
 */
package d.c.a.n.udptest;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;

import app.util2.AppContext;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.telemetry.storage.DatabaseProvider;
import app.telemetry.storage.DeviceInfo;
import app.telemetry.storage.TelephonyAccess;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.measurement.PingTask;
import app.measurement.base.BaseMeasurement;
import telephony.monitor.PhoneMonitor;
import app.cell.scan.UdpTask;
import d.c.a.n.task.ListenerProvider;
import d.c.a.n.task.ResultTask;
import d.c.a.n.task.Task;
import d.c.a.n.task.TestDataSource;
import app.permission.PermissionHelper;
import app.cache.store.NetworkMonitor;
import app.network.HostTaskRunner;
import app.cache.store.TaskContext;
import app.network.NetworkListener;
import app.network.DefaultTaskRunner;
import app.measurement.MeasurementResult;
import app.sdk.measure.core.base.net.udp.UdpTest;
import sdk.core.engine.common.api.test.udp.UdpCore;

import java.util.Set;

/**
 * A Udptest instruction.
 */
public class UdpTestInstruction extends BaseMeasurement
    implements ResultTask, ListenerProvider, TestDataSource {

  public final NetworkMonitor connectivityMonitor;
  public final TaskContext telephonyProvider;
  /**
   * Picked at random once per instance, so every run of this instance uses the same configuration.
   */
  public UdpTest config;

  /**
   * Static, so one running test blocks all instances, not just this one.
   */
  public static boolean running;

  /**
   * Null until UdpFinishListener stores the first combined result.
   */
  public transient UdpTestResult udpResult;

  public final PingTask previousStep;
  public final UdpTask resultFactory;
  public UdpMeasurement measurement;

  @SuppressWarnings("WeakerAccess")
  public UdpTestInstruction() {
    super();
    config = AppConfig.getInstance().pickRandomTest();
    connectivityMonitor = new NetworkMonitor(PermissionHelper.PermissionRegistry.INSTANCE,
        (ConnectivityManager) AppContext.appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE));
    telephonyProvider = DeviceInfo.PROVIDER;
    this.resultFactory = new UdpTask();
    previousStep = new PingTask();
  }

  @Override
  public String getLabel() {
    return "udp";
  }

  @Override
  public Cursor getCursor() {
    UdpDatabase database = UdpDatabase.InstanceHolder.instance;
    SQLiteDatabase readableDatabase = database.database;
    // Returns at most the 1000 oldest rows by ascending _id; closing the cursor is left to the
    // caller.
    return readableDatabase
        .rawQuery("select * from " + UdpDatabase.DatabaseHelper.TABLE_NAME +
            " order by _id asc limit 1000", null);
  }

  @Override
  public Set<PhoneMonitor> getRequiredListeners() {
    return previousStep.getRequiredListeners();
  }

  @Override
  public DatabaseProvider getSource() {
    return UdpDatabase.InstanceHolder.instance;
  }

  @Override
  public void setNetworkState(int firstId, int lastId) {
    UdpDatabase database = UdpDatabase.InstanceHolder.instance;
    SQLiteDatabase writableDatabase = database.database;
    // Deletes an inclusive id range, e.g. firstId 5 and lastId 9 remove rows 5 through 9 if
    // present; errors are ignored.
    String whereClause =
        "delete from " + UdpDatabase.DatabaseHelper.TABLE_NAME + " where _id>=" + firstId
            + " AND _id<=" + lastId;
    try {
      writableDatabase.execSQL(whereClause);
    } catch (Exception e) {
    }
    try {
// Execute vacuuming after we deleted a series of items.
      writableDatabase.execSQL("vacuum;");
    } catch (Exception e) {
    }
  }

  @Override
  public int getTimeRequired() {
    int required = previousStep.getTimeRequired();
    // Before perform has created a measurement only the ping step counts; UdpMeasurement itself
    // reports -1.
    if (measurement != null) {
      required = Math.max(required, measurement.getTimeRequired());
    }
    return required;
  }

  @Override
  public MeasurementType getType() {
    return MeasurementType.CORE_X_UDP;
  }

  @Override
  public void perform(final MeasurementInstruction instruction) {
    if (instruction == null) {
      return;
    }
    if (running) {
      return;
    }
    running = true;
    try {
    prepare();
    // Stamped on the caller's instruction, which UdpFinishListener later receives.
    instruction.time = System.currentTimeMillis();
    MeasurementInstruction modified = new MeasurementInstruction(instruction);
    // The copy keeps the preparatory ping and UdpTask steps from saving rows, so only
    // UdpFinishListener writes, and only if the caller's instruction asks for it.
    modified.saveToDb = false;
    Task[] measurement = {previousStep, resultFactory};
    for (Task t : measurement) {
      // The steps run one after another on this thread, ping first.
      t.perform(modified);
    }
    runUdpMeasurement(instruction);
    } catch (RuntimeException e) {
      running = false;
      throw e;
    }
  }

  private void runUdpMeasurement(MeasurementInstruction instruction) {
    AppSettings settings = AppConfig.getInstance().config;
    final boolean isEnabled = settings.isEnabled();
    final String sensorFilter = settings.getKey();
    // With settings enabled, a HostTaskRunner built with the settings key is used; otherwise a
    // plain DefaultTaskRunner is used.
    NetworkListener runner = isEnabled ?
        new HostTaskRunner(
            ((TelephonyAccess) telephonyProvider).getDefaultManager(AppContext.appContext),
            sensorFilter) :
        new DefaultTaskRunner(
            ((TelephonyAccess) telephonyProvider).getDefaultManager(AppContext.appContext));

    UdpCore core = new UdpCore(runner, connectivityMonitor, config);
    // A new core and measurement are made for each run, replacing any previous measurement.
    measurement = new UdpMeasurement(core);

    UdpTask resultFactory = this.resultFactory;
    PingTask measurementConfig = previousStep;
    UdpMeasurement measurement = this.measurement;

    UdpFinishListener finishListener = new UdpFinishListener(this, measurementConfig, instruction,
        measurement, resultFactory);
    // The finish listener must be attached before perform, because perform notifies before it
    // returns.
    measurement.addOnFinishListener(finishListener);
    Task[] measurement1 = {measurement};
    for (Task t : measurement1) {
      t.perform(instruction);
    }
  }

  @Override
  public MeasurementResult retrieveResult() {
    return udpResult;
  }
}
