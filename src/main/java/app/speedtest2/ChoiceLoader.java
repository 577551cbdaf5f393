/*
 * Pairs an AppConfig with the choice saved for it, which is read synchronously from the database
 * during construction.
 */
package app.speedtest2;

import app.speedtest.core.result.AppConfig;
import app.speedtest.database.AppChoiceDao;

public class ChoiceLoader {
   public AppConfig appConfig;
   public boolean hasSavedChoice;
   /**
    * Stays -1 when nothing is saved; PerformanceConfigLoader also treats a saved position of -1 as
    * unrated.
    */
   public int savedPosition = -1;

   public ChoiceLoader(AppConfig appConfig, AppChoiceDao repository) {
      this.appConfig = appConfig;
      // Looks up the saved choice stored under this app's name
      ChoiceEntry entry = repository.textAndChoiceSync(appConfig.name);
      if(entry != null) {
         this.hasSavedChoice = true;
         this.savedPosition = entry.position;
      }
   }
}
