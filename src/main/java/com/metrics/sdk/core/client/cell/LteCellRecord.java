package com.metrics.sdk.core.client.cell;

import android.telephony.CellIdentityLte;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthLte;

import app.cache.ClientProvider;

public class LteCellRecord extends CellInfoRecord {

    public LteCellRecord(CellInfoLte cellInfo, ClientProvider clientProvider) {
        super(cellInfo, "LTE", clientProvider);
        CellIdentityLte identity = cellInfo.getCellIdentity();
        put("CN_LTE_CI", identity.getCi());
        put("CN_LTE_MCC", identity.getMcc());
        put("CN_LTE_MNC", identity.getMnc());
        put("CN_LTE_PCI", identity.getPci());
        put("CN_LTE_TAC", identity.getTac());
        if (clientProvider.isAndroid24OrLater()) {
            put("CN_LTE_EARFCN", identity.getEarfcn());
        }
        CellSignalStrengthLte signal = cellInfo.getCellSignalStrength();
        put("CN_LTE_ASU", signal.getAsuLevel());
        put("CN_LTE_DBM", signal.getDbm());
        put("CN_LTE_LEVEL", signal.getLevel());
        put("CN_LTE_TIMING_ADVANCE", signal.getTimingAdvance());
        if (clientProvider.versionInfo.getAtLeastOreo()) {
            put("CN_LTE_RSRP", signal.getRsrp());
            put("CN_LTE_RSRQ", signal.getRsrq());
            put("CN_LTE_RSSNR", signal.getRssnr());
            put("CN_LTE_CQI", signal.getCqi());
        }
    }
}
