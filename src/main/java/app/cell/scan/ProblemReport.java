/*
 * Serializes a problem report into ContentValues with one entry per ProblemReportField, keyed by
 * the constant's name. Numeric and boolean fields get fixed defaults, the manual location context
 * is written as its integer code, and the app-experience values come from this object's public
 * fields. The remaining fields are passed as null.
 */
package app.cell.scan;

import android.content.ContentValues;

import app.measurement.MeasurementResult;
import app.cache.store.MetricField;
import app.measurement.FetchStatus;
import app.util2.AppContext;
public class ProblemReport implements MeasurementResult {

    /**
     * Each constant pairs the number returned by getVersionAdded with the Java type of its value;
     * getName returns the constant name, so renaming a constant changes the stored key.
     */
    public enum ProblemReportField implements MetricField {
        RP_PROBLEM_TYPE(3000000, String.class),
        RP_PROBLEM_TYPE_INT(3000000, Integer.class),
        RP_PROBLEM_SUBTYPE(3000000, String.class),
        RP_PROBLEM_SUBTYPE_INT(3000000, Integer.class),
        RP_SENTIMENT_ADJ(3000000, Boolean.class),
        RP_SENTIMENT(3000000, String.class),
        RP_SENTIMENT_INT(3000000, Integer.class),
        RP_DETAIL_ADJ(3000000, Boolean.class),
        RP_DETAIL(3000000, String.class),
        RP_LOC_ADJ(3000000, Boolean.class),
        RP_MAN_LAT(3000000, Double.class),
        RP_MAN_LNG(3000000, Double.class),
        RP_MAN_LOC_CONTEXT(3019000, Integer.class),
        RP_APPQOE_PACKAGE(3022000, String.class),
        RP_APPQOE_ACTIVITY(3022000, String.class),
        RP_APPQOE_LAST_USED(3022000, Integer.class),
        RP_APPQOE_EXPERIENCE(3022000, String.class),
        RP_APPQOE_COMMENT(3022000, String.class),
        RP_CUST_QUESTION_ID(3024000, String.class),
        RP_CUST_QUESTION_TXT(3024000, String.class),
        RP_CUST_RESPONSE_ID(3024000, String.class),
        RP_CUST_RESPONSE_TXT(3024000, String.class);

        public final Class type;
        public final int version;

        ProblemReportField(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public int getVersionAdded() {
            return this.version;
        }

        @Override
        public String getName() {
            return name();
        }

        @Override
        public Class getType() {
            return this.type;
        }
    }

    public enum LocationContext {
        UNKNOWN(-1),
        INDOORS(0),
        OUTDOORS(1);
        
        public int intRepresentation = -1;

        LocationContext(int intRepresentation) {
            this.intRepresentation = intRepresentation;
        }

        public int getIntValue() {
            return this.intRepresentation;
        }

        /**
         * Inverse of getIntValue for the known codes: 0 gives INDOORS, 1 gives OUTDOORS, and any
         * other value, including -1, gives UNKNOWN.
         */
        public static LocationContext from(int intRepresentation) {
            switch (intRepresentation) {
                case 0:
                    return INDOORS;
                case 1:
                    return OUTDOORS;
                default:
                    return UNKNOWN;
            }
        }
    }

    public LocationContext location;
    public String appqoeActivity;
    public Integer appqoeLastUsed;
    public String appqoeComment;
    public String appqoePackage;
    public String appqoeExperience;

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // The switch below matches on ordinal positions, so inserting or reordering
        // ProblemReportField constants changes which field receives which value; for instance,
        // ordinal 12 is RP_MAN_LOC_CONTEXT and ordinal 13 is RP_APPQOE_PACKAGE.
        for (ProblemReportField reportField : ProblemReportField.values()) {
            String key = reportField.getName();
            Object obj = null;
            switch (reportField.ordinal()) {
                // Ordinals 1, 3 and 6 are the three _INT fields, written as 0; ordinals 4, 7 and 9
                // are the _ADJ flags, written as false; ordinals 10 and 11 are the manual latitude
                // and longitude, written as 0.0.
                case 1:
                case 3:
                case 6:
                    obj = Integer.valueOf(0);
                    break;
                case 4:
                case 7:
                case 9:
                    obj = Boolean.valueOf(false);
                    break;
                case 10:
                case 11:
                    obj = Double.valueOf(0.0d);
                    break;
                case 12:
                    // A null location leaves the value null instead of writing UNKNOWN's -1.
                    if (this.location != null) {
                        obj = Integer.valueOf(this.location.getIntValue());
                        break;
                    }
                    break;
                case 13:
                    obj = this.appqoePackage;
                    break;
                case 14:
                    obj = this.appqoeActivity;
                    break;
                case 15:
                    obj = this.appqoeLastUsed;
                    break;
                case 16:
                    obj = this.appqoeExperience;
                    break;
                case 17:
                    obj = this.appqoeComment;
                    break;
            }
            // Ordinals with no case, such as 0, 2, 5, 8 and 18 to 21, reach this call with a null
            // value.
            AppContext.putValue(values, key, obj);
        }
        return values;
    }

    @Override
    public FetchStatus getFetchStatus() {
        return null;
    }
}
