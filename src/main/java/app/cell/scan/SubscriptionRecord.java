/*
 * Snapshot of the device's SIM subscriptions, flattened into ContentValues columns. When a
 * subscription reader and phone-state permission are available, the constructor gathers the active
 * subscription count and an mcc+mnc list across all subscriptions. Then, on Android 22 or later
 * per ClientProvider, it fetches the record that matches the given TelephonyManager.
 * toContentValues walks every SubscriptionField and writes one entry per field, computing each
 * value from those stored results; a field whose source is missing is written as null. The
 * SubscriptionField enum supplies each column's key, its value class and the number that
 * getVersionAdded reports.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.cache.ClientProvider;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;
import app.cache.store.MetricField;
import app.cache.store.SubscriptionInfoReader;
import app.cache.store.TaskContext;
import app.permission.PermissionHelper;

public class SubscriptionRecord implements MeasurementResult {

    /**
     * Gates the default SMS, data, voice and default-SIM comparisons in toContentValues on
     * ClientProvider's Android 24 check.
     */
    public static boolean supportsDefaultSubscriptions() {
        if ((ClientProvider.get().isAndroid24OrLater())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stays 0 when there is no reader or no phone-state permission.
     */
    public int activeCount;
    /**
     * Holds JSON array text, or null when no subscription was listed.
     */
    public String mccmncList;
    public app.cache.store.SubscriptionRecord simInfo;
    /**
     * Boxed so that a missing record leaves it null, which the default-SIM checks test before
     * comparing.
     */
    public Integer subscriptionId;

    @Override
    public FetchStatus getFetchStatus() {
        // Returns EMPTY for every instance, whatever the constructor gathered.
        return FetchStatus.EMPTY;
    }

    @SuppressLint("NewApi")
    public SubscriptionRecord(TaskContext dataCollector, TelephonyManager telephonyManager) {
        android.content.Context context = app.util2.AppContext.appContext;

        SubscriptionInfoReader subscriptionManager = dataCollector
                .getSubscriptionReader(context);
        if (subscriptionManager != null &&
            PermissionHelper.PermissionRegistry.INSTANCE.hasPhoneState()) {
            // Checks phone-state permission a second time, through the reader's own helper; if
            // that check fails the count is 0 even though the global check passed.
            activeCount = !((PermissionHelper) subscriptionManager.permissionHelper).hasPhoneState()
                ? 0 : subscriptionManager.subscriptionManager.getActiveSubscriptionInfoCount();
            List<app.cache.store.SubscriptionRecord> infos = subscriptionManager.getSubscriptions();
            List<String> mccMncPairs = new ArrayList<>();
            for (app.cache.store.SubscriptionRecord simInfo : infos) {
                // Each entry is the mcc text followed directly by the mnc text, with no separator.
                Object pair = "" + simInfo.mcc + simInfo.mnc;
                mccMncPairs.add((String) pair);
            }
            // An empty subscription list leaves mccmncList null, and toContentValues writes that
            // as an empty string.
            if (mccMncPairs.size() > 0) {
                JSONArray list = new JSONArray(mccMncPairs);
                mccmncList = list.toString();
            }
        }

        if ((ClientProvider.get().isAndroid22OrLater())) {
            // Below Android 22, simInfo and subscriptionId stay null, so every field that depends
            // on them is written as null.
            simInfo = dataCollector.getSubscriptionRecord(context, telephonyManager);
            if (simInfo != null) {
                subscriptionId = simInfo.subscriptionId;
            }
        }
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        for (MetricField field : SubscriptionField.values()) {
            String key = field.getName();
            Object fieldValue = null;
            // Each constant of the enum passes through the switch once; a constant without a case
            // reaches default and is written as null.
            switch ((SubscriptionField) field) {

                case SB_IS_SMS_SIM :
                    if (supportsDefaultSubscriptions() &&
                            subscriptionId != null) {
                        // subscriptionId is unboxed for the int comparison, which is why the null
                        // check comes first. For example, a default SMS id of 2 with
                        // subscriptionId 2 gives true, and with subscriptionId 3 gives false.
                        fieldValue = SubscriptionManager.getDefaultSmsSubscriptionId() ==
                                subscriptionId;
                    }
                    break;

                case SB_IS_DATA_SIM :
                    if (supportsDefaultSubscriptions() &&
                            subscriptionId != null) {
                        fieldValue = SubscriptionManager.getDefaultDataSubscriptionId() ==
                                subscriptionId;
                    }
                    break;

                case SB_IS_VOICE_SIM :
                    if (supportsDefaultSubscriptions() &&
                            subscriptionId != null) {
                        fieldValue = SubscriptionManager.getDefaultVoiceSubscriptionId() ==
                                subscriptionId;
                    }
                    break;

                case SB_IS_DEFAULT_SIM :
                    if (supportsDefaultSubscriptions() &&
                            subscriptionId != null) {
                        fieldValue = SubscriptionManager.getDefaultSubscriptionId() ==
                                subscriptionId;
                    }
                    break;

                case SB_ID:
                    fieldValue = subscriptionId;
                    break;

                case SB_ACTIVE_COUNT:
                    fieldValue = activeCount;
                    break;

                case SB_MCCMNC_LIST:
                    // Unlike the other fields, this one is never null: a missing list becomes an
                    // empty string.
                    String defaultString = mccmncList != null ? mccmncList : "";
                    fieldValue = defaultString;
                    break;

                case SB_DATA_ROAMING:
                    if (simInfo != null) {
                        fieldValue = simInfo.dataRoaming;
                    }
                    break;

                case SB_CARRIER_NAME:
                    if (simInfo != null) {
                        fieldValue = simInfo.carrierName;
                    }
                    break;

                case SB_DISPLAY_NAME:
                    if (simInfo != null) {
                        fieldValue = simInfo.displayName;
                    }
                    break;

                case SB_NETWORK_ID:
                    if (simInfo != null) {
                        // Same mcc-then-mnc text as the entries in mccmncList, but for the current
                        // subscription only.
                        fieldValue = "" + simInfo.mcc + "" + simInfo.mnc ;
                    }
                    break;

                case SB_SLOT_INDEX:
                    if (simInfo != null) {
                        fieldValue = simInfo.slotIndex;
                    }
                    break;

                case SB_CARD_ID:
                    if (simInfo != null) {
                        fieldValue = simInfo.cardId;
                    }
                    break;

                case SB_IS_EMBEDDED:
                    if (simInfo != null) {
                        fieldValue = simInfo.isEmbedded;
                    }
                    break;

                default:
            }
            // Stores the value under the field's name
            app.util2.AppContext.putValue(contentValues, key, fieldValue);
        }
        return contentValues;
    }

    /**
     * Column definitions: the constructor's first argument is only stored and then returned by
     * getVersionAdded, and the second is the value class returned by getType.
     */
    public enum SubscriptionField implements MetricField {
        // Active subscriptions count
        SB_ACTIVE_COUNT(3000000, Integer.class),
        // List of active subscription mccmnc: "[310030,310040]"
        SB_MCCMNC_LIST(3000000, JSONObject.class),
        /// Information about the current subscription.
        // The subscription ID for the current subscription
        SB_ID(3021000, Integer.class),
        // Is the current subscription the default SIM card
        SB_IS_DEFAULT_SIM(3021000, Boolean.class),
        // Is the current subscription used for voice
        SB_IS_VOICE_SIM(3021000, Boolean.class),
        // Is the current subscription used for data
        SB_IS_DATA_SIM(3021000, Boolean.class),
        // Is the current subscription used for SMS
        SB_IS_SMS_SIM(3021000, Boolean.class),
        // The data roaming value for the current subscription
        SB_DATA_ROAMING(3021000, Integer.class),
        // The carrier name for the current subscription
        SB_CARRIER_NAME(3021000, String.class),
        // The display name for the current subscription
        SB_DISPLAY_NAME(3021000, String.class),
        // The network ID (mcc + mnc) for the current subscription
        SB_NETWORK_ID(3021000, String.class),
        // The slot index the current subscription is mapped to
        SB_SLOT_INDEX(3021000, Integer.class),
        // The card ID for the current subscription
        SB_CARD_ID(3054000, Integer.class),
        // True if this is an e-sim, false otherwise.
        SB_IS_EMBEDDED(3056000, Boolean.class),
        ;

        public final int version;
        public final Class type;

        SubscriptionField(int version, Class type) {
            this.version = version;
            this.type = type;
        }

        @Override
        public String getName() {
            // The constant's own name is the ContentValues key, so renaming a constant changes the
            // stored column name.
            return this.name();
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }
    }

}
