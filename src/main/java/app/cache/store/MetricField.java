package app.cache.store;

/**
 * One column of a stored measurement table: its name, its Java value type (mapped to the SQL type
 * by AppContext.sqlTypeOf) and the database version that added it (drives ALTER TABLE on upgrade).
 */
public interface MetricField {
    String getName();

    Class getType();

    int getVersionAdded();
}
