package com.metrics.sdk.core.client.cell;

import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfoWcdma;
import android.telephony.CellSignalStrengthWcdma;

import app.cache.ClientProvider;

public class WcdmaCellRecord extends CellInfoRecord {

    public WcdmaCellRecord(CellInfoWcdma cellInfo, ClientProvider clientProvider) {
        super(cellInfo, "WCDMA", clientProvider);
        CellIdentityWcdma identity = cellInfo.getCellIdentity();
        put("CN_WCDMA_CID", identity.getCid());
        put("CN_WCDMA_LAC", identity.getLac());
        put("CN_WCDMA_MCC", identity.getMcc());
        put("CN_WCDMA_MNC", identity.getMnc());
        put("CN_WCDMA_PSC", identity.getPsc());
        if (clientProvider.isAndroid24OrLater()) {
            put("CN_WCDMA_UARFCN", identity.getUarfcn());
        }
        CellSignalStrengthWcdma signal = cellInfo.getCellSignalStrength();
        put("CN_WCDMA_ASU", signal.getAsuLevel());
        put("CN_WCDMA_DBM", signal.getDbm());
        put("CN_WCDMA_LEVEL", signal.getLevel());
    }
}
