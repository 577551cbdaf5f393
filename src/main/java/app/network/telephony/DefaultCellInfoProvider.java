/*
 * CellInfoProvider that returns an empty list for any TelephonyManager, so callers relying on it
 * see no cells at all.
 */
package app.network.telephony;

import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class DefaultCellInfoProvider implements CellInfoProvider {


    @Override
    public List<CellInfo> getCellInfo(TelephonyManager telephonyManager) {
        return CollectionsKt.emptyList();
    }


}
