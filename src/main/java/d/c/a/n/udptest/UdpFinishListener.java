/*
 * Completes a UDP test run once UdpMeasurement signals its end. It clears the static running flag
 * in UdpTestInstruction. It then combines each non-null ping result with the UDP values and the
 * UdpTask result into a UdpTestResult, stores it on the owner and, when the instruction asks,
 * inserts it into the UDP database. Next it starts an immediate upload when the upload policy
 * enables CORE_X_UDP, and finally it notifies the owner's own finish listeners.
 */
package d.c.a.n.udptest;

import android.content.ContentValues;

import app.util2.AppContext;
import app.config2.AppConfig;
import app.config2.AppSettings;
import app.measurement.FinishListener;
import app.measurement.CompositeResult;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import app.measurement.PingTask;
import app.cell.scan.UdpTask;
import app.report.UploadPolicy;
import app.report.Uploader;
import app.telemetry.storage.IpPreferences;
import app.measurement.MeasurementResult;

import java.util.Collection;
import java.util.Map;

public class UdpFinishListener implements FinishListener {
  public final UdpTestInstruction owner;
  public final PingTask measurementConfig;
  public final MeasurementInstruction instruction;
  public final UdpMeasurement measurement;
  public final UdpTask resultFactory;

  public UdpFinishListener(UdpTestInstruction owner, PingTask previousStep,
      MeasurementInstruction instruction, UdpMeasurement measurement, UdpTask resultFactory) {
    this.owner = owner;
    this.measurementConfig = previousStep;
    this.instruction = instruction;
    this.measurement = measurement;
    this.resultFactory = resultFactory;
  }

  @Override
  public void onFinish() {
    // Cleared first, so another instruction may start even if a later step here throws.
    UdpTestInstruction.running = false;
    Map results = measurementConfig.getTelephonyResults();
    for (MeasurementResult result : (Collection<MeasurementResult>) results.values()) {
      if (result == null) {
        continue;
      }
      // Each ping result is cast to CompositeResult; with several results, owner.udpResult keeps
      // the last one built, and each one is saved as its own row.
      CompositeResult data = (CompositeResult) result;
      data.name = instruction.name;

      UdpTestResult.Builder builder = new UdpTestResult.Builder();
      builder.addListener(measurement.result);
      builder.addListener(data);
      UdpTask resultFactory = this.resultFactory;
      // The return value is ignored; the result field is read afterwards.
      resultFactory.retrieveResult();
      builder.addListener(resultFactory.result);
      owner.udpResult = new UdpTestResult(builder);

      if (instruction.saveToDb) {
        UdpTestResult udpTestResult = owner.udpResult;
        UdpDatabase database = UdpDatabase.InstanceHolder.instance;
        ContentValues values = new ContentValues();
        AppContext.fillContentValues(values);
        udpTestResult.toContentValues(values);
        database.database.insert("udp", null, values);
      }
    }
    AppSettings settings = AppConfig.getInstance().config;
    UploadPolicy uploadPolicy = UploadPolicy.SingletonHolder.INSTANCE;
    // The policy singleton is given the current settings before isExtended is asked.
    uploadPolicy.settings = settings;
    if (uploadPolicy.isExtended(MeasurementType.CORE_X_UDP)) {
      app.apikey.AppConfig uploadClient = app.apikey.AppConfig.load(IpPreferences.AppContextProvider.INSTANCE);
      Uploader uploader = Uploader.InstanceHolder.instance;
      uploader.config = uploadClient;
      uploader.send(MeasurementType.CORE_X_UDP, owner, UdpDatabase.InstanceHolder.instance,
          Uploader.Frequency.IMMEDIATE, settings);
    }
    // Runs after saving and after any upload is started, whether or not any ping result existed.
    owner.notifyFinish();
  }
}
