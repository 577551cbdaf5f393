/*
 * Maps rows of the triggers table to TriggerTableRow objects holding an id and a name, maps them
 * back to column values, and returns the statement that creates that table.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import app.storage.rows.TriggerTableRow;
import model.QueryHelper;

public final class TableRegistryImpl extends QueryHelper<TriggerTableRow> {

    public final String tableName = "triggers";

    @Override
    public TriggerTableRow fromCursor(Cursor cursor) {
        long id = getLong("id", cursor);
        String name = getString("name", cursor);
        // A null name becomes an empty string.
        return new TriggerTableRow(id, name != null ? name : "");
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ContentValues toContentValues(TriggerTableRow obj) {
        TriggerTableRow triggerData = obj;
        ContentValues values = new ContentValues();
        values.put("id", triggerData.id);
        values.put("name", triggerData.name);
        return values;
    }

    @Override
    public String getIdColumn() {
        StringBuilder createTableQuery = new StringBuilder("create table if not exists triggers (");
        // SQLite stores the long id under TEXT affinity as its decimal text, and fromCursor reads
        // it back through getLong.
        createTableQuery.append("id TEXT NOT NULL PRIMARY KEY, ");
        createTableQuery.append("name TEXT NOT NULL);");
        return createTableQuery.toString();
    }
}
