package app.speedtest.database;

import c.s.c_2;
import c.s.h_2;
import c.s.l_2;
import c.u.a.f.f_2;

import app.speedtest2.ChoiceEntry;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AppChoiceDaoImpl implements AppChoiceDao {

    public final c_2 < ChoiceEntry > __insertionAdapterOfAppChoiceEntry;
    public final l_2 __preparedStmtOfDeleteAll;
    public final h_2 __db;

    public AppChoiceDaoImpl(h_2 database) {
        this.__db = database;
        this.__insertionAdapterOfAppChoiceEntry = new c_2 < ChoiceEntry >(database) {
            public String b() {
                // INSERT OR REPLACE makes a duplicate name overwrite the existing row's position
                // rather than fail.
                return "INSERT OR REPLACE INTO `app_choice` (`name`,`position`) VALUES (?,?)";
            }

            public void d(f_2 statement, ChoiceEntry choiceEntry) {
                String str = choiceEntry.name;
                if (str == null) {
                    // A null name is bound as SQL NULL; the table declares name NOT NULL, so such
                    // an insert is rejected.
                    statement.b.bindNull(1);
                } else {
                    statement.b.bindString(1, str);
                }
                statement.b.bindLong(2, choiceEntry.position);
            }
        };
        new AtomicBoolean(false);
        // Reusable statement that clears every row of app_choice.
        this.__preparedStmtOfDeleteAll = new l_2(database) {
            public String b() {
                return "DELETE FROM app_choice";
            }
        };
    }
}
