package app.speedtest.database;

import app.speedtest2.ChoiceEntry;

/**
 * Access to the app_choice table: the apps the user put in the chooser's slots.
 */
public interface AppChoiceDao {

    void deleteAllAppChoices();

    void insertAppChoice(ChoiceEntry entry);

    /** The saved choice stored under this app name, or null. */
    ChoiceEntry textAndChoiceSync(String name);
}
