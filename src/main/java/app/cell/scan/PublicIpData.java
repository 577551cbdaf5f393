/*
 * Result holding one public IP string, plus a MetricField enum that describes its storage column
 * for building the column list and upgrade statements.
 */
package app.cell.scan;

import android.content.ContentValues;

import java.util.List;

import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;
import app.cache.store.MetricField;
import app.util2.AppContext;
public class PublicIpData implements MeasurementResult {

    public enum PublicIpField implements MetricField {
        /**
         * The number is what getVersionAdded reports for this column, and the field is typed as
         * String.
         */
        PUBLIC_IP(3006000, String.class);
        public final int version;
        public final Class type;

        PublicIpField(int firstVersion, Class type) {
            this.type = type;
            this.version = firstVersion;
        }

        @Override
        public String getName() {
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

    public String publicIp;


    public static String getFieldNames() {
        // Builds the column definitions from every enum value through AppContext.
        return AppContext.columnDefinitions(PublicIpField.values());
    }

    public static List<String> getFieldNamesForRange(final int fromVersion,
                                                     final int toVersion,
                                                     final String keyPrefix) {

        // Passes the version range, the key prefix and every enum value to
        // AppContext.buildAlterStatements.
        return AppContext.buildAlterStatements(fromVersion, toVersion, keyPrefix, PublicIpField.values());
    }

    @Override
    public FetchStatus getFetchStatus() {
        // Always reports EMPTY, whatever publicIp holds.
        return FetchStatus.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValue) {
        for (PublicIpField publicIpField : PublicIpField.values()) {
            final String fieldName = publicIpField.getName();
            // PUBLIC_IP is the only value, so only this branch runs; any field added later would
            // be written as null.
            if (publicIpField == PublicIpField.PUBLIC_IP) {
                AppContext.putValue(contentValue, fieldName, publicIp);
            } else {
                AppContext.putValue(contentValue, fieldName, null);
            }
        }
        return contentValue;
    }
}
