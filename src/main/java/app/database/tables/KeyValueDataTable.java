/*
 * Reads and writes key/value string pairs in the key_value_data table, with the key stored in the
 * id column; it plugs into QueryHelper through fromCursor, toContentValues and the create
 * statement from getIdColumn.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import app.storage.rows.KeyValueTableRow;
import model.QueryHelper;

public final class KeyValueDataTable extends QueryHelper {

    public final String tableName = "key_value_data";

    @Override
    public Object fromCursor(Cursor cursor) {
        // Stays null when the id column reads as null, so callers must expect a null result for
        // such a row.
        KeyValueTableRow dbData = null;

        String id = getString("id", cursor);
        if (id != null) {
            String value = getString("value", cursor);
            dbData = new KeyValueTableRow(id, value != null ? value : "");
        }

        return dbData;
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        KeyValueTableRow kvTableRow = (KeyValueTableRow) obj;

        ContentValues values = new ContentValues();
        // A null row puts null for both columns instead of throwing.
        values.put("id", kvTableRow != null ? kvTableRow.key : null);
        values.put("value", kvTableRow != null ? kvTableRow.value : null);
        return values;
    }

    @Override
    public String getIdColumn() {
        StringBuilder createTableQuery = new StringBuilder("create table if not exists key_value_data (");
        createTableQuery.append("id TEXT NOT NULL PRIMARY KEY, ");
        createTableQuery.append("value TEXT NOT NULL);");
        return createTableQuery.toString();
    }
}
