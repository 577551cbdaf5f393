package com.metrics.sdk.core.client.cell;

import android.annotation.TargetApi;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrengthNr;

import app.cache.ClientProvider;

/** Built only on API 29+ (CellLocationTask checks the level first). */
@TargetApi(29)
public class NrCellRecord extends CellInfoRecord {

    public NrCellRecord(CellInfoNr cellInfo, ClientProvider clientProvider) {
        super(cellInfo, "NR", clientProvider);
        CellIdentityNr identity = (CellIdentityNr) cellInfo.getCellIdentity();
        put("CN_NR_NCI", identity.getNci());
        put("CN_NR_PCI", identity.getPci());
        put("CN_NR_TAC", identity.getTac());
        put("CN_NR_ARFCN", identity.getNrarfcn());
        put("CN_NR_MCC", identity.getMccString());
        put("CN_NR_MNC", identity.getMncString());
        CellSignalStrengthNr signal = (CellSignalStrengthNr) cellInfo.getCellSignalStrength();
        put("CN_NR_ASU", signal.getAsuLevel());
        put("CN_NR_DBM", signal.getDbm());
        put("CN_NR_LEVEL", signal.getLevel());
        put("CN_NR_SS_RSRP", signal.getSsRsrp());
        put("CN_NR_SS_RSRQ", signal.getSsRsrq());
        put("CN_NR_SS_SINR", signal.getSsSinr());
        put("CN_NR_CSI_RSRP", signal.getCsiRsrp());
        put("CN_NR_CSI_RSRQ", signal.getCsiRsrq());
        put("CN_NR_CSI_SINR", signal.getCsiSinr());
    }
}
