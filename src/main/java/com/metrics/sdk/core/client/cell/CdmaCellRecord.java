package com.metrics.sdk.core.client.cell;

import android.telephony.CellIdentityCdma;
import android.telephony.CellInfoCdma;
import android.telephony.CellSignalStrengthCdma;

import app.cache.ClientProvider;

public class CdmaCellRecord extends CellInfoRecord {

    public CdmaCellRecord(CellInfoCdma cellInfo, ClientProvider clientProvider) {
        super(cellInfo, "CDMA", clientProvider);
        CellIdentityCdma identity = cellInfo.getCellIdentity();
        put("CN_CDMA_BSID", identity.getBasestationId());
        put("CN_CDMA_SYS_ID", identity.getSystemId());
        put("CN_CDMA_NET_ID", identity.getNetworkId());
        put("CN_CDMA_LAT", identity.getLatitude());
        put("CN_CDMA_LNG", identity.getLongitude());
        CellSignalStrengthCdma signal = cellInfo.getCellSignalStrength();
        put("CN_CDMA_ASU", signal.getAsuLevel());
        put("CN_CDMA_DBM", signal.getCdmaDbm());
        put("CN_CDMA_ECIO", signal.getCdmaEcio());
        put("CN_CDMA_LEVEL", signal.getCdmaLevel());
        put("CN_EVDO_DBM", signal.getEvdoDbm());
        put("CN_EVDO_ECIO", signal.getEvdoEcio());
        put("CN_EVDO_LEVEL", signal.getEvdoLevel());
        put("CN_EVDO_SNR", signal.getEvdoSnr());
    }
}
