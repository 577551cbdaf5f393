package app.cell.scan;

import android.content.ContentValues;

import java.util.LinkedHashMap;
import java.util.Map;

import app.cache.store.MetricField;
import app.measurement.FetchStatus;
import app.measurement.MeasurementResult;
import app.util2.AppContext;

/**
 * Result of a core sub-task whose columns are plain values: one value per field, written under
 * the field's name (an empty value when the task could not read it).
 */
public class FieldResult implements MeasurementResult {
    public final MetricField[] fields;
    public final Map<String, Object> values = new LinkedHashMap<>();

    public FieldResult(MetricField[] fields) {
        this.fields = fields;
    }

    public FieldResult set(MetricField field, Object value) {
        values.put(field.getName(), value);
        return this;
    }

    public Object get(MetricField field) {
        return values.get(field.getName());
    }

    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    @Override
    public ContentValues toContentValues(ContentValues contentValues) {
        for (MetricField field : fields) {
            AppContext.putValue(contentValues, field.getName(), values.get(field.getName()));
        }
        return contentValues;
    }
}
