/*
 * Abstraction for obtaining the list of cells from a TelephonyManager.
 */
package app.network.telephony;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public interface CellInfoProvider {
    List<CellInfo> getCellInfo(TelephonyManager telephonyManager);
}
