/*
 * Supplies a labelled cursor over stored test data and records network type and state.
 */
package d.c.a.n.task;

import android.database.Cursor;

import app.telemetry.storage.DatabaseProvider;

public interface TestDataSource {


    Cursor getCursor();

    String getLabel();


    DatabaseProvider getSource();

    void setNetworkState(int networkType, int networkState);
}
