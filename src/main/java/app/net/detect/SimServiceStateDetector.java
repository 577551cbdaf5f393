/*
 * Service state detector that holds the identifier and the list of cell state checkers the
 * callback goes through. The legacy checker is always present, and the two NR checkers are added
 * only when allowClm is set.
 */
package app.net.detect;

import android.telephony.TelephonyManager;

import device.report.probe.ExtendedNrCellState;
import device.report.probe.LegacyCellState;
import device.report.probe.NetworkGenerationSource;
import device.report.probe.NrCellState;
import device.report.probe.CellState;

import java.util.ArrayList;

public class SimServiceStateDetector extends ServiceStateDetector {

  public String deviceId;
  public ArrayList<CellState> checkers;

  public SimServiceStateDetector(TelephonyManager telephonyManager, boolean allowClm, String id,
      NetworkGenerationSource reporter) {
    super(telephonyManager);

    this.deviceId = id;

    // Always register legacy state detector.
    this.checkers = new ArrayList<>();
    // Because the list is never empty, the callback always finds a best state.
    this.checkers.add(new LegacyCellState(reporter));

    // Order matters here: when two non-empty summaries have the same length, the callback keeps
    // the earlier checker.
    if (allowClm) {
      this.checkers.add(new ExtendedNrCellState(reporter));
      this.checkers.add(new NrCellState(reporter));
    }
  }
}
