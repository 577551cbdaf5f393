package com.metrics.sdk.core.client.cell;

import android.annotation.TargetApi;
import android.telephony.CellIdentityTdscdma;
import android.telephony.CellInfoTdscdma;
import android.telephony.CellSignalStrengthTdscdma;

import app.cache.ClientProvider;

/** Built only on API 29+ (CellLocationTask checks the level first). */
@TargetApi(29)
public class TdscdmaCellRecord extends CellInfoRecord {

    public TdscdmaCellRecord(CellInfoTdscdma cellInfo, ClientProvider clientProvider) {
        super(cellInfo, "TDSCDMA", clientProvider);
        CellIdentityTdscdma identity = cellInfo.getCellIdentity();
        put("CN_TDSCDMA_CID", identity.getCid());
        put("CN_TDSCDMA_LAC", identity.getLac());
        put("CN_TDSCDMA_CPID", identity.getCpid());
        put("CN_TDSCDMA_UARFCN", identity.getUarfcn());
        put("CN_TDSCDMA_MCC", identity.getMccString());
        put("CN_TDSCDMA_MNC", identity.getMncString());
        CellSignalStrengthTdscdma signal = cellInfo.getCellSignalStrength();
        put("CN_TDSCDMA_ASU", signal.getAsuLevel());
        put("CN_TDSCDMA_DBM", signal.getDbm());
        put("CN_TDSCDMA_LEVEL", signal.getLevel());
        put("CN_TDSCDMA_RSCP", signal.getRscp());
    }
}
