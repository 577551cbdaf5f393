/*
 * Holds one reflection measurement (test name, time and the reflection JSON text) and writes it
 * into ContentValues under the names of ReflectionResultKey's constants.
 */
package d.c.a.n.reflection;

import android.content.ContentValues;

import app.cache.store.MetricField;
import app.util2.AppContext;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

public class ReflectionResult implements MeasurementResult {

    public String testName;
    public long time;
    public String reflection;

    public enum ReflectionResultKey implements MetricField {

        TEST_NAME(3052000, String.class),
        NAME(3057000, String.class),
        TIME(3052000, Long.class),
        REFLECTION(3052000, String.class),
        ;

        public final Class type;
        public final int version;

        <T> ReflectionResultKey(int version, Class type) {
            this.type = type;
            this.version = version;
        }

        @Override
        public Class getType() {
            return type;
        }

        @Override
        public int getVersionAdded() {
            return version;
        }

        @Override
        public String getName() {
            return name();
        }

    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        // Walks the keys in declaration order and hands each name and value to
        // AppContext.putValue, so all four names are written on every call, even when a field is
        // null.
        for (ReflectionResultKey key : ReflectionResultKey.values()) {
            String keyName = key.getName();
            Object value = null;
            switch (key) {
                case TEST_NAME:
                    // fall through
                case NAME:
                    // TEST_NAME and NAME both carry testName, so the same text lands under two
                    // names.
                    value = testName;
                    break;
                case TIME:
                    // Autoboxed to Long, matching the type TIME declares.
                    value = time;
                    break;
                case REFLECTION:
                    value = reflection;
                    break;
            }

            AppContext.putValue(values, keyName, value);
        }

        return values;
    }

    @Override
    public String toString() {
        return "ReflectionMeasurementResult{" +
                "reflection='" + reflection + '\'' +
                ", time=" + time +
                ", name='" + testName + '\'' +
                '}';
    }

    @Override
    public FetchStatus getFetchStatus() {
        // No fetch status is tracked; callers receive null.
        return null;
    }
}
