/*
 * Reads eSIM state from the platform and stores it in one EsimStatusData that is created with the
 * instruction. perform fills the result; retrieveResult signals completion and hands back that
 * same object. Readings that the running API level does not support are stored as null.
 */
package app.cell.scan;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.telephony.euicc.EuiccInfo;
import android.telephony.euicc.EuiccManager;

import app.util2.AppContext;
import app.measurement.FinishNotifier;
import app.measurement.MeasurementInstruction;
import app.measurement.MeasurementType;
import d.c.a.n.task.ResultTask;
import app.measurement.MeasurementResult;
import app.cache.ClientProvider;

/**
 * A task that performs and records the result of eSIM status checks (API 28+, card id for the default eUICC on API 29+).
 * Also will return {@link EsimStatusData} upon {@link ResultTask#retrieveResult()} called.
 */
public class EsimStatusInstruction extends FinishNotifier implements ResultTask {
    public EsimStatusData result;

    public EsimStatusInstruction() {
        result = new EsimStatusData();
    }

    @Override
    public MeasurementType getType() {
        return MeasurementType.ESIM_STATUS;
    }

    @Override
    public int getTimeRequired() {
        return 0;
    }

    @Override
    public void perform(MeasurementInstruction instruction) {
        Context mContext = AppContext.appContext;
        EuiccManager euicc = null;
        // EuiccManager is requested only on API 28 or later. Otherwise euicc stays null and both
        // enabled and osVersion become null.
        if (Build.VERSION.SDK_INT >= 28) {
           euicc = (EuiccManager) mContext.getSystemService(Context.EUICC_SERVICE);
        }
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        ClientProvider clientProvider = ClientProvider.getInstance();
        // Boxed so that a missing manager gives null rather than false.
        result.enabled = euicc != null ? Boolean.valueOf(euicc.isEnabled()) : null;
        EuiccInfo euiccInfo = euicc != null ? euicc.getEuiccInfo() : null;
        result.osVersion = euiccInfo != null ? euiccInfo.getOsVersion() : null;
        // Requires API 29, a TelephonyManager and a non-null ClientProvider instance. If any is
        // missing, the card id is null. The provider is used here only in this check.
        result.cardIdForDefaultEuicc = tm != null && clientProvider != null && Build.VERSION.SDK_INT >= 29
                ? Integer.valueOf(tm.getCardIdForDefaultEuicc()) : null;
    }

    @Override
    public MeasurementResult retrieveResult() {
        // notifyFinish runs before the result is returned, on every call.
        notifyFinish();
        return result;
    }
}
