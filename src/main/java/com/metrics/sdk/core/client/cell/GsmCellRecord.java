package com.metrics.sdk.core.client.cell;

import android.telephony.CellIdentityGsm;
import android.telephony.CellInfoGsm;
import android.telephony.CellSignalStrengthGsm;

import app.cache.ClientProvider;

public class GsmCellRecord extends CellInfoRecord {

    public GsmCellRecord(CellInfoGsm cellInfo, ClientProvider clientProvider) {
        super(cellInfo, "GSM", clientProvider);
        CellIdentityGsm identity = cellInfo.getCellIdentity();
        put("CN_GSM_CID", identity.getCid());
        put("CN_GSM_LAC", identity.getLac());
        put("CN_GSM_MCC", identity.getMcc());
        put("CN_GSM_MNC", identity.getMnc());
        if (clientProvider.isAndroid24OrLater()) {
            put("CN_GSM_ARFCN", identity.getArfcn());
            put("CN_GSM_BSIC", identity.getBsic());
        }
        CellSignalStrengthGsm signal = cellInfo.getCellSignalStrength();
        put("CN_GSM_ASU", signal.getAsuLevel());
        put("CN_GSM_DBM", signal.getDbm());
        put("CN_GSM_LEVEL", signal.getLevel());
    }
}
