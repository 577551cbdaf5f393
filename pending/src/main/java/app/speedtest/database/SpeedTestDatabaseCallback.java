package app.speedtest.database;

/**
 * Database callback with no overrides, so the base behaviour applies unchanged.
 */
public final class SpeedTestDatabaseCallback extends c.s.h_2.b_2 {
}
