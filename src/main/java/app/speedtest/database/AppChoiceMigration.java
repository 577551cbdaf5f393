/*
 * Room migration that moves the saved app choices from the app_choice_cache database into the
 * app_choice table. It creates the target table if it is absent, reads the old names sorted by
 * KEY_ORDER and closes the old database. It then inserts each non-empty name with its list index
 * as the position and deletes the old database file. A read error is logged, and the names read
 * before the failure are still inserted.
 */
package app.speedtest.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.util2.AppContext;

import java.util.ArrayList;

public class AppChoiceMigration extends Migration {

    public final Context context;
    public AppChoiceCacheHelper mDBHelper;

    public AppChoiceMigration(Context context, int startVersion, int endVersion, AppChoiceCacheHelper dbHelper) {
        super(startVersion, endVersion);
        this.context = context;
        this.mDBHelper = dbHelper;
    }

    // Copies the entries of the old helper database into the app_choice table, keeping their order.
    @Override public void migrate(SupportSQLiteDatabase database) {
        String startMessage = "migrate() called with: database = [" + database + "]";
        database.execSQL("CREATE TABLE IF NOT EXISTS app_choice ('name' TEXT  PRIMARY KEY NOT NULL, 'position' INTEGER NOT NULL)");
        AppChoiceCacheHelper dbHelper = mDBHelper;
        ArrayList<String> arrayList = new ArrayList<>();
        // If the old file does not exist, opening it for writing creates it through onCreate with
        // an empty table, so the loop reads nothing.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("select * from app_choice_cache order by " + "KEY_ORDER" + " ", null);
        try {
            // On an empty result moveToFirst fails and isAfterLast is true, so the loop body never
            // runs.
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                arrayList.add(cursor.getString(cursor.getColumnIndex("KEY_NAME")));
                cursor.moveToNext();
            }
        } catch (Exception e) {
            AppContext.logError("AppChoiceCache", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        String listMessage = "migrate() called with: AppChoice list  [" + arrayList + "]";
        if (!arrayList.isEmpty()) {
            for (int index = 0; index < arrayList.size(); index++) {
                String name = arrayList.get(index);
                // Skipped empty names still use up an index, so positions can have gaps. For
                // example, names A, "" and B get positions 0 and 2.
                if (!TextUtils.isEmpty(name)) {
                    String sql = "INSERT INTO app_choice (name, position) VALUES (?,?)";
                    database.execSQL(sql, new Object[]{name, String.valueOf(index)});
                }
            }
        }
        // Deletes the old file after the copy, including a file that getWritableDatabase has just
        // created.
        context.deleteDatabase("app_choice_cache");
    }
}
