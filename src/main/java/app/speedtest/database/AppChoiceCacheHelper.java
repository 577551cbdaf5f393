/*
 * SQLite helper for a database named app_choice_cache that holds a table of the same name with a
 * name column and an order column. AppChoiceMigration reads the names from it, sorted by the order
 * column.
 */
package app.speedtest.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppChoiceCacheHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "app_choice_cache";

    private static final int DATABASE_VERSION = 2;

    private static final String KEY_NAME = "KEY_NAME";

    private static final String KEY_ORDER = "KEY_ORDER";

    public AppChoiceCacheHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The columns are declared without types, so SQLite accepts a value of any type in them.
        db.execSQL("create table " + DATABASE_NAME + " (" + KEY_NAME + "," + KEY_ORDER + ")");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
