/*
 * Supplies an SQLiteDatabase to code that needs database access.
 */
package app.telemetry.storage;

import android.database.sqlite.SQLiteDatabase;

public interface DatabaseProvider {
   SQLiteDatabase getDatabase();
}
