/*
 * Maps one ServiceState snapshot and its update time onto database columns. toContentValues walks
 * every ServiceStateField and stores what getValue gives for it. getValue reads ServiceState
 * accessors, parses its text form or builds JSON, depending on the field. The static helpers hand
 * the same field list to AppContext to build column definitions and alter statements.
 */
package app.cell.scan;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.os.Build;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;

import app.util2.AppContext;
import app.cache.ClientProvider;
import app.cache.store.MetricField;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

import java.sql.Time;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Provide the result for {@link ServiceStateProbe}.
 *
 */
public class ServiceStateResult implements MeasurementResult {

    /**
     * Finds the carrier aggregation flag in ServiceState.toString(), accepting the prefixes mIs,
     * is and Is and spaces around the equals sign, e.g. "mIsUsingCarrierAggregation = true".
     */
    public static final Pattern carrierAggregationPattern = Pattern.compile("(mIs|is|Is)UsingCarrierAggregation\\s*=\\s*(true|false)");
    /**
     * Column definitions for every ServiceStateField, built by AppContext.
     */
    public static String joinFieldNames() {
        return AppContext.columnDefinitions(ServiceStateField.values());
    }

    /**
     * Passes size, importance and name together with all fields to AppContext, which returns the
     * statements as a list.
     */
    public static List<String> fieldNamesList(int size, int importance, String name) {
        return AppContext.buildAlterStatements(size, importance, name, ServiceStateField.values());
    }

    public ServiceState serviceState;
    /**
     * Wall-clock milliseconds set by ServiceStateProbe.recordState; 0 until then.
     */
    public long updateTimeMillis = 0L;

    /**
     * Auto-magic saving to database ContentValues object
     */
    @Override
    public ContentValues toContentValues(ContentValues outValues) {
        for (ServiceStateField field : ServiceStateField.values())
            AppContext.putValue(outValues, field.getName(), getValue(field));
        return outValues;
    }

    /**
     * Column names equal the constant names; the integer is the value reported by getVersionAdded.
     */
    public enum ServiceStateField implements MetricField {
        SS_OPERATOR_ALPHA(3000000, String.class),
        SS_OPERATOR_ALPHA_LNG(3000000, String.class),
        SS_IS_MANUAL(3000000, Boolean.class),
        SS_OPERATOR_NUM(3000000, String.class),
        SS_ROAMING(3000000, Integer.class),
        SS_STATE(3000000, Integer.class),
        SS_CELL_BANDWIDTHS(3047000, String.class),
        SS_STRING_VALUE(3048000, String.class),
        SS_IS_USING_CARRIER_AGGREGATION(3048000, Boolean.class),
        SS_UPDATE_TIME(3059000, Time.class),
        NETWORK_REGISTRATION_INFO(3061000, String.class),
        ;

        public final Class type;
        public final int version;

        ServiceStateField(final int version, final Class type) {
            this.type = type;
            this.version = version;
        }

        /**
         * Field name in database
         */
        @Override
        public String getName() {
            return this.name();
        }

        /**
         * Field type
         */
        @Override
        public Class getType() {
            return this.type;
        }

        /**
         * Version number when this feature is added, used for field selection
         */
        @Override
        public int getVersionAdded() {
            return this.version;
        }

    }

    /**
     * Where we get the field according to its type. Difference between this and the getter of the field itself is this needs to return the contained value.
     *
     * @param origin the exact field this result is filling
     * @return the filling value for the given field
     */
    @SuppressLint("NewApi")
    public Object getValue(MetricField origin) {
        // With no state every field, SS_UPDATE_TIME included, returns null.
        if (serviceState == null)
            return null;
        // Throws ClassCastException for a MetricField that is not a ServiceStateField.
        ServiceStateField field = (ServiceStateField) origin;
        Object value;
        switch (field) {
            case SS_CELL_BANDWIDTHS:
                String arr = null;
                if (serviceState != null) {
                    // Throws NullPointerException when ClientProvider.getRegistry() returns null.
                    // Below Android P the column stays null; from P on the array is written as
                    // text, e.g. {20000, 5000} becomes "[20000, 5000]".
                    if (ClientProvider.getRegistry() == null)
                        throw new NullPointerException();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        arr = Arrays.toString(serviceState.getCellBandwidths());
                }
                value = arr;
                break;
            case SS_IS_MANUAL:
                value = serviceState.getIsManualSelection();
                break;
            case SS_OPERATOR_ALPHA:
                value = serviceState.getOperatorAlphaShort();
                break;
            case SS_OPERATOR_ALPHA_LNG:
                value = serviceState.getOperatorAlphaLong();
                break;
            case SS_OPERATOR_NUM:
                value = serviceState.getOperatorNumeric();
                break;
            case SS_ROAMING:
                value = serviceState.getRoaming();
                break;
            case SS_STATE:
                value = serviceState.getState();
                break;
            case SS_STRING_VALUE:
                // The full text form, which the carrier aggregation case also parses.
                value = serviceState != null ? serviceState.toString() : "";
                break;
            case SS_IS_USING_CARRIER_AGGREGATION: {
                value = null;
                String stringValue = serviceState != null ? serviceState.toString() : "";
                // find searches anywhere in the text and the first match decides, e.g.
                // "isUsingCarrierAggregation=false" gives false. No match leaves the value null
                // instead of false.
                Matcher m = carrierAggregationPattern.matcher(stringValue);
                Boolean isUsingCA = null;
                if (m.find()) {
                    isUsingCA = m.group().contains("true");
                }
                if (isUsingCA != null) {
                    value = isUsingCA;
                }
                break;
            }
            case SS_UPDATE_TIME:
                // Stored as the long millisecond count, boxed to Long.
                value = updateTimeMillis;
                break;
            case NETWORK_REGISTRATION_INFO: {
                value = null;
                if (serviceState != null) {
                    // Same registry check as for bandwidths; below Android R the column stays
                    // null.
                    if (ClientProvider.getRegistry() == null)
                        throw new NullPointerException();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        List<NetworkRegistrationInfo> ni_info_list = serviceState.getNetworkRegistrationInfoList();
                        JSONArray ni_list = new JSONArray();
                        // One JSON object per registration entry, in list order; an empty list
                        // gives "[]".
                        for (NetworkRegistrationInfo network_info : ni_info_list) {
                            try {
                                JSONObject ni_obj = new JSONObject();
                                ni_obj.put("domain", network_info.getDomain());
                                ni_obj.put("transport_type", network_info.getTransportType());
                                ni_obj.put("registration_state", network_info.isRegistered());
                                ni_obj.put("roaming_type", network_info.isRoaming());
                                ni_obj.put("access_network_technology", network_info.getAccessNetworkTechnology());
                                ni_obj.put("available_services", network_info.getAvailableServices());
                                ni_obj.put("cell_identity", network_info.getCellIdentity());

                                ni_list.put(ni_obj);
                            } catch (JSONException e) {}
                        }
                        value = ni_list.toString();
                    }
                }
                break;
            }
            default:
                value = null;
                break;
        }
        return value;

    }

    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }
}
