/*
 * Room database callback that overrides nothing, so create and open events get no extra handling.
 */
package app.speedtest.database;

import androidx.room.RoomDatabase;

public final class SpeedTestDatabaseCallback extends RoomDatabase.Callback {
}
