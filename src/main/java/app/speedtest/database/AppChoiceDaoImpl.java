/*
 * Room-style implementation of the choice DAO over the app_choice table, which has name and
 * position columns. Each write runs inside a transaction that is marked successful only after its
 * statement returns, so a throwing statement is rolled back. Reads bind the name, run the query
 * without a cancellation signal and map the first row, if there is one, to a ChoiceEntry.
 */
package app.speedtest.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.speedtest2.ChoiceEntry;

public final class AppChoiceDaoImpl implements AppChoiceDao {

    public final EntityInsertionAdapter < ChoiceEntry > __insertionAdapterOfAppChoiceEntry;
    public final SharedSQLiteStatement __preparedStmtOfDeleteAll;
    public final RoomDatabase __db;

    public AppChoiceDaoImpl(RoomDatabase database) {
        this.__db = database;
        // The migration creates name as the primary key, so inserting a name that already exists
        // replaces that row's position instead of failing.
        this.__insertionAdapterOfAppChoiceEntry = new EntityInsertionAdapter < ChoiceEntry >(database) {
            public String createQuery() {
                return "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)";
            }

            public void bind(SupportSQLiteStatement statement, ChoiceEntry choiceEntry) {
                String str = choiceEntry.name;
                // A null name is bound as SQL NULL instead of throwing.
                if (str == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, str);
                }
                statement.bindLong(2, choiceEntry.position);
            }
        };
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM app_choice";
            }
        };
    }

    @Override
    public void deleteAllAppChoices() {
        // Room throws here if the call is made inside a suspending transaction on this database.
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            // Ending the transaction rolls it back when setTransactionSuccessful was not reached.
            // Releasing in finally returns the shared statement to its pool even when the delete
            // throws.
            __db.endTransaction();
            __preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void insertAppChoice(ChoiceEntry entry) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            __insertionAdapterOfAppChoiceEntry.insert(entry);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ChoiceEntry textAndChoiceSync(String name) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM app_choice WHERE name = ?", 1);
        // A NULL argument makes `name = ?` match no row, because NULL never compares equal in SQL,
        // so the method returns null.
        if (name == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, name);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "position");
            ChoiceEntry _result = null;
            // Only the first row is mapped. With no match the result stays null.
            if (_cursor.moveToFirst()) {
                _result = new ChoiceEntry(_cursor.getString(_cursorIndexOfName), _cursor.getInt(_cursorIndexOfPosition));
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
