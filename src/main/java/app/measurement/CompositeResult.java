package app.measurement;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of the core ("cells") measurement: the results of PingTask's sub-tasks for one phone,
 * keyed by result class. Its columns are those of every result plus the routine name.
 */
public class CompositeResult implements MeasurementResult {

    public static final String NAME_COLUMN = "name";

    public static class Builder {
        public String name;
        public final Map<Class, MeasurementResult> results = new LinkedHashMap<>();
    }

    public String name;
    public final Map<Class, MeasurementResult> results;

    public CompositeResult(Builder builder) {
        this.name = builder.name;
        this.results = builder.results;
    }

    public MeasurementResult get(Class type) {
        return results.get(type);
    }

    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues values) {
        values.put(NAME_COLUMN, name);
        for (MeasurementResult result : results.values()) {
            result.toContentValues(values);
        }
        return values;
    }
}
