package app.cell.scan;

import android.content.ContentValues;

import app.util2.AppContext;
import app.cache.store.MetricField;
import app.measurement.MeasurementResult;
import app.measurement.FetchStatus;

import java.io.Serializable;

/**
 *
 * Abstract class for measurement results that are stored field by field.
 */
public abstract class AbstractMeasurementResult implements MeasurementResult, Serializable {
    /**
     * Shared by every subclass, though only the light sensor result reads them.
     */
    public float lightValue, lightAccValue;

    /**
     * Each implementation should have its own {@link MetricField} with the corresponding getter.
     * @return an array of those fields.
     */
    public abstract MetricField[] getFields();

    /**
     * Where we get the field according to its type. Difference between this and the getter of the field itself is this needs to return the contained value.
     * @param field the exact field this result is filling
     * @return the filling value for the given field
     */
    public abstract Object getValue(MetricField field);

    /**
     * Only default implemented.
     * @return assuming always empty.
     */
    @Override
    public FetchStatus getFetchStatus() {
        return FetchStatus.EMPTY;
    }

    /**
     * Switch the values into database
     * @param out the {@link ContentValues} object to insert below
     * @return the same {@link ContentValues} object after putting all results inside.
     */
    @Override
    public ContentValues toContentValues(ContentValues out) {
        // Each field is written under its getName(); a null from getValue() is passed through to
        // putValue unchanged.
        for (MetricField field : getFields()){
            AppContext.putValue(out, field.getName(), getValue(field));
        }
        return out;
    }
}
