package app.cache.store;

import android.annotation.SuppressLint;
import android.telephony.SubscriptionInfo;

import app.cache.ClientProvider;

/**
 * The values of one active subscription (android.telephony.SubscriptionInfo), read once when the
 * record is made. cardId (API 29+) and isEmbedded (API 28+) stay null on older releases.
 */
public class SubscriptionRecord {
    public final int subscriptionId;
    public final String iccId;
    public final String mcc;
    public final String mnc;
    public final int dataRoaming;
    public final String carrierName;
    public final String displayName;
    public final int slotIndex;
    public final Integer cardId;
    public final Boolean isEmbedded;

    @SuppressLint("NewApi")
    public SubscriptionRecord(SubscriptionInfo info, ClientProvider clientProvider) {
        subscriptionId = info.getSubscriptionId();
        iccId = info.getIccId();
        // The string forms (API 29+) keep an MNC's leading zero ("030"); older releases only
        // give the number.
        mcc = clientProvider.versionInfo.getAtLeastQ() ? info.getMccString() : String.valueOf(info.getMcc());
        mnc = clientProvider.versionInfo.getAtLeastQ() ? info.getMncString() : String.valueOf(info.getMnc());
        dataRoaming = info.getDataRoaming();
        carrierName = info.getCarrierName() != null ? info.getCarrierName().toString() : null;
        displayName = info.getDisplayName() != null ? info.getDisplayName().toString() : null;
        slotIndex = info.getSimSlotIndex();
        cardId = clientProvider.versionInfo.getAtLeastQ() ? info.getCardId() : null;
        isEmbedded = clientProvider.versionInfo.getAtLeastPie() ? info.isEmbedded() : null;
    }
}
