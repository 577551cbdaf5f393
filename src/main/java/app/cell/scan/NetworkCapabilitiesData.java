/*
 * Turns the capabilities and transports that a CapabilityReader reports into one Boolean column
 * per NetworkCapabilityKey. NetworkCapabilitiesInstruction supplies the reader. Each key maps to
 * one reader call, paired with the Android constant and a minimum API level. The resulting values
 * are written in key declaration order.
 */
package app.cell.scan;

import static android.net.NetworkCapabilities.*;

import android.content.ContentValues;

import java.io.Serializable;

import app.util2.AppContext;
import app.sdk.core.data.model.collect.network.capability.CapabilityReader;
import app.measurement.MeasurementResult;
import app.cache.store.MetricField;
import app.measurement.FetchStatus;

/**
 * Contains result and field information from a {@link NetworkCapabilitiesInstruction}.
 */
public class NetworkCapabilitiesData implements MeasurementResult, Serializable {
    /**
     * Transient, so Java serialization does not keep it. It must be set again, as perform does,
     * before toContentValues runs.
     */
    public transient CapabilityReader capabilities;

    // The first argument of each check is the minimum API level it applies to.
    @Override
    public ContentValues toContentValues(ContentValues cv) {
        // Calls capabilities for every key, so the reader must be non-null here.
        for (NetworkCapabilityKey key : NetworkCapabilityKey.values()) {
            // Stays null only for a key with no case in the switch. Otherwise it holds what the
            // reader returns.
            Boolean fieldValue = null;
            switch (key) {
                case NC_IS_CAPTIVE_PORTAL:
                    // Most capability checks use API level 23. The exceptions are NOT_CONGESTED,
                    // NOT_ROAMING and NOT_SUSPENDED, which use 28.
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_CAPTIVE_PORTAL);
                    break;
                case NC_IS_CBS_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_CBS);
                    break;
                case NC_IS_DUN_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_DUN);
                    break;
                case NC_IS_EIMS_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_EIMS);
                    break;
                case NC_IS_FOREGROUND_APPS:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_FOREGROUND);
                    break;
                case NC_IS_FOTA_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_FOTA);
                    break;
                case NC_IS_IA_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_IA);
                    break;
                case NC_IS_IMS_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_IMS);
                    break;
                case NC_IS_INTERNET_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_INTERNET);
                    break;
                case NC_IS_MMS_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_MMS);
                    break;
                case NC_IS_RCS_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_RCS);
                    break;
                case NC_IS_SUPL_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_SUPL);
                    break;
                case NC_IS_WIFI_P2P_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_WIFI_P2P);
                    break;
                case NC_IS_XCAP_AVAILABLE:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_XCAP);
                    break;
                case NC_IS_NOT_CONGESTED:
                    // Uses 28, unlike NOT_METERED and NOT_RESTRICTED just below, which use 23.
                    fieldValue = capabilities.hasCapability(28, NET_CAPABILITY_NOT_CONGESTED);
                    break;
                case NC_IS_NOT_METERED:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_NOT_METERED);
                    break;
                case NC_IS_NOT_RESTRICTED:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_NOT_RESTRICTED);
                    break;
                case NC_IS_NOT_ROAMING:
                    fieldValue = capabilities.hasCapability(28, NET_CAPABILITY_NOT_ROAMING);
                    break;
                case NC_IS_NOT_SUSPENDED:
                    fieldValue = capabilities.hasCapability(28, NET_CAPABILITY_NOT_SUSPENDED);
                    break;
                case NC_IS_NOT_VPN:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_NOT_VPN);
                    break;
                case NC_IS_TRUSTED:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_TRUSTED);
                    break;
                case NC_IS_VALIDATED:
                    fieldValue = capabilities.hasCapability(23, NET_CAPABILITY_VALIDATED);
                    break;
                case NC_IS_TRANSPORT_BLUETOOTH:
                    // Transport checks go through hasTransport instead of hasCapability, with the
                    // same first-argument rule.
                    fieldValue = capabilities.hasTransport(23, TRANSPORT_BLUETOOTH);
                    break;
                case NC_IS_TRANSPORT_CELLULAR:
                    fieldValue = capabilities.hasTransport(23, TRANSPORT_CELLULAR);
                    break;
                case NC_IS_TRANSPORT_ETHERNET:
                    fieldValue = capabilities.hasTransport(23, TRANSPORT_ETHERNET);
                    break;
                case NC_IS_TRANSPORT_LOWPAN:
                    // LoWPAN is checked with level 27.
                    fieldValue = capabilities.hasTransport(27, TRANSPORT_LOWPAN);
                    break;
                case NC_IS_TRANSPORT_VPN:
                    fieldValue = capabilities.hasTransport(23, TRANSPORT_VPN);
                    break;
                case NC_IS_TRANSPORT_WIFI:
                    fieldValue = capabilities.hasTransport(23, TRANSPORT_WIFI);
                    break;
                case NC_IS_TRANSPORT_WIFI_AWARE:
                    // Wi-Fi Aware is checked with level 26. The other transports use 23.
                    fieldValue = capabilities.hasTransport(26, TRANSPORT_WIFI_AWARE);
                    break;
            }
            // One entry is written for each of the 29 keys, so every key name is passed to
            // putValue on every call.
            AppContext.putValue(cv, key.getName(), fieldValue);
        }

        return cv;
    }

    @Override
    public FetchStatus getFetchStatus() {
        // Returns null rather than a FetchStatus value.
        return null;
    }

    /**
     * From API 23+: [ NetworkCapabilityKey.version >= 3040000 ]
     */
    public enum NetworkCapabilityKey implements MetricField {
        /**
         * Every key shares the same added version, so none is introduced later than the others.
         */
        NC_IS_CAPTIVE_PORTAL    (3040000, Boolean.class),
        NC_IS_CBS_AVAILABLE     (3040000, Boolean.class),
        NC_IS_DUN_AVAILABLE     (3040000, Boolean.class),
        NC_IS_EIMS_AVAILABLE    (3040000, Boolean.class),
        NC_IS_FOREGROUND_APPS   (3040000, Boolean.class),
        NC_IS_FOTA_AVAILABLE    (3040000, Boolean.class),
        NC_IS_IA_AVAILABLE      (3040000, Boolean.class),
        NC_IS_IMS_AVAILABLE     (3040000, Boolean.class),
        NC_IS_INTERNET_AVAILABLE(3040000, Boolean.class),
        NC_IS_MMS_AVAILABLE     (3040000, Boolean.class),
        NC_IS_RCS_AVAILABLE     (3040000, Boolean.class),
        NC_IS_SUPL_AVAILABLE    (3040000, Boolean.class),
        NC_IS_WIFI_P2P_AVAILABLE(3040000, Boolean.class),
        NC_IS_XCAP_AVAILABLE    (3040000, Boolean.class),

        NC_IS_NOT_CONGESTED     (3040000, Boolean.class),
        NC_IS_NOT_METERED       (3040000, Boolean.class),
        NC_IS_NOT_RESTRICTED    (3040000, Boolean.class),
        NC_IS_NOT_ROAMING       (3040000, Boolean.class),
        NC_IS_NOT_SUSPENDED     (3040000, Boolean.class),
        NC_IS_NOT_VPN           (3040000, Boolean.class),
        NC_IS_TRUSTED           (3040000, Boolean.class),
        NC_IS_VALIDATED         (3040000, Boolean.class),

        NC_IS_TRANSPORT_BLUETOOTH(3040000, Boolean.class),
        NC_IS_TRANSPORT_CELLULAR (3040000, Boolean.class),
        NC_IS_TRANSPORT_ETHERNET (3040000, Boolean.class),
        NC_IS_TRANSPORT_LOWPAN   (3040000, Boolean.class),
        NC_IS_TRANSPORT_VPN      (3040000, Boolean.class),
        NC_IS_TRANSPORT_WIFI     (3040000, Boolean.class),
        NC_IS_TRANSPORT_WIFI_AWARE(3040000, Boolean.class);

        public final Class type;
        public final int version;

        NetworkCapabilityKey(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        /**
         * The constant name doubles as the column name.
         */
        @Override
        public String getName() {
            return this.name();
        }

        @Override
        public int getVersionAdded() {
            return version;
        }

        @Override
        public Class getType() {
            return type;
        }
    }

}
