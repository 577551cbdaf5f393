package app.speedtest.database;

/**
 * Empty marker interface implemented by the generated data access class.
 */
public interface AppChoiceDao {
}
