package model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import app.core.AppSdk;

/**
 * A generic query helper that is subclassed by each db model object. A query
 * helper is responsible for converting an object to ContentValues (the db
 * equivalent of a java object) and provides a db table name and id column.
 */
public abstract class QueryHelper<RowItem> {

    public abstract String getTableName();

    public abstract String getIdColumn();

    public abstract ContentValues toContentValues(RowItem item);

    public abstract RowItem fromCursor(Cursor cursor);

    // method helpers
    public final int getInt(String columnName, Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndex(columnName));
    }

    /**
     * Unlike the other getters, this one does not throw on a failed read. The error goes to the
     * crash reporter with the column, the table and a dump of the cursor, and 0 is returned.
     */
    public final long getLong(String columnName, Cursor cursor) {
        long value = 0L;
        try {
            value = cursor.getLong(cursor.getColumnIndex(columnName));
        } catch (Exception e) {
            e.getLocalizedMessage();
            String cursorString = "";
            // Dumping the cursor can fail as well. That message replaces the dump, so the report
            // is still sent.
            try {
                cursorString = "Cursor: " +   DatabaseUtils.dumpCursorToString(cursor);
            } catch (Exception cursorException) {
                cursorException.getLocalizedMessage();
                cursorString = "Cursor: "+"Error dumping cursor: " + cursorException.getLocalizedMessage();

            }

            String errorMessage = "Error reading Column: " + columnName + " from table: " +
                    getTableName() + ". Exception: " + e.getLocalizedMessage() + " , "+cursorString;
            AppSdk
                    .instance
                    .getCrashReporter()
                    .log(errorMessage);

            // A failed read yields 0, so callers cannot tell it apart from a stored 0.
            value = 0L;
        }
        return value;
    }


    public final String getString(String columnName, Cursor cursor) {
        return cursor.getString(cursor.getColumnIndex(columnName));
    }

    public final boolean getBoolean(String columnName, Cursor cursor) {
        // Only a stored 1 reads as true, while 0, 2 or -1 all read as false.
        return cursor.getLong(cursor.getColumnIndex(columnName)) == 1;
    }

    /**
     * Called after every row of the table was deleted; tables that keep derived state reset it here.
     */
    public void onDeleteAll() {
    }

}
