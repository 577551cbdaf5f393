/*
 * Maps rows of the broadcast_receivers table to and from BroadcastReceiverTableRow objects for the
 * shared QueryHelper base: fromCursor reads a row, toContentValues builds the values to write, and
 * getIdColumn returns the create-table statement.
 */
package app.database.tables;

import android.content.ContentValues;
import android.database.Cursor;
import app.storage.rows.BroadcastReceiverTableRow;
import model.QueryHelper;

public final class BroadcastReceiversTable extends QueryHelper {

    public final String tableName = "broadcast_receivers";

    @Override
    public Object fromCursor(Cursor cursor) {
        long id = getLong("id", cursor);
        String name = getString("name", cursor);
        // A null name becomes an empty string, so the row object never carries null there.
        return new BroadcastReceiverTableRow(id, name != null ? name : "");
    }

    @Override
    public String getTableName() {
        return tableName;
    }

    @Override
    public ContentValues toContentValues(Object obj) {
        // The cast throws ClassCastException for any other type, because this helper extends the
        // unparameterised QueryHelper.
        BroadcastReceiverTableRow brTableData = (BroadcastReceiverTableRow) obj;
        ContentValues values = new ContentValues();
        values.put("id", brTableData.id);
        values.put("name", brTableData.name);
        return values;
    }

    @Override
    public String getIdColumn() {
        StringBuilder createTableQuery = new StringBuilder("create table if not exists broadcast_receivers (");
        createTableQuery.append("id TEXT NOT NULL PRIMARY KEY, ");
        createTableQuery.append("name TEXT NOT NULL);");
        return createTableQuery.toString();
    }
}
