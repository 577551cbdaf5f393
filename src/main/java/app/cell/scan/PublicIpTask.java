/*
 * Builds a PublicIpResult without any I/O. perform reads the ip_collection_enabled flag from the
 * background config, defaulting to true when the key is absent, and pairs it with the shared
 * IpPreferences instance. retrieveResult signals finish and returns that result, or null if
 * perform has not run.
 */
package app.cell.scan;

import app.measurement.MeasurementResult;
import app.config2.AppConfig;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.telemetry.storage.IpPreferences;

public class PublicIpTask extends FinishNotifier implements ResultTask {

  public PublicIpResult result;

  @Override public MeasurementType getType() {
    return MeasurementType.LAST_PUBLIC_IP;
  }

  @Override public void perform(MeasurementInstruction instruction) {

    final boolean ipCollectionEnabled =
        AppConfig.getInstance().config.backgroundConfig.getBooleanOr("ip_collection_enabled", true);
    final IpPreferences ipPreferences = IpPreferences.AppContextProvider.INSTANCE;
    result = new PublicIpResult(ipCollectionEnabled, ipPreferences);
  }

  @Override public MeasurementResult retrieveResult() {
    notifyFinish();
    return result;
  }

  @Override public int getTimeRequired() {
    // Zero because perform finishes synchronously.
    return 0;
  }
}
