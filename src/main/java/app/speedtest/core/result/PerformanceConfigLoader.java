/*
 * Loads the bundled app-performance JSON once, builds a name-sorted list of AppConfig entries, and
 * merges their overall requirements into one strictest set. It also pairs each app with its saved
 * choice from the database. ensureLoaded is the entry point: it reads and parses only while apps
 * is null, and parseConfig then calls loadResults to fill allResults and ratedResults. Callers
 * read those lists or rate a result against the merged set.
 */
package app.speedtest.core.result;

import android.content.Context;

import app.util2.AppContext;
import app.speedtest2.ChoiceLoader;
import app.speedtest2.SpeedTestResult;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import meteor.test.and.grade.internet.connection.speed.R;
import meteor.test.and.grade.internet.connection.speed.database.SpeedTestDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PerformanceConfigLoader {

    public final Context context;

    /**
     * Null until a load succeeds; ensureLoaded uses this as its loaded flag.
     */
    public List<AppConfig> apps;
    public List<ChoiceLoader> allResults = new ArrayList<>();
    public List<ChoiceLoader> ratedResults = new ArrayList<>();

    public PerformanceRequirements overallRequirements;

    public PerformanceConfigLoader(Context context) {
        this.context = context;
    }

    public static int compareByName(AppConfig o1, AppConfig o2) {
        return o1.name.compareTo(o2.name);
    }

    /**
     * Copies the raw resource as UTF-8 in 1024-char chunks. A read error is logged and the text
     * read so far is still parsed, which may then throw JSONException. The stream is closed in
     * every case.
     */
    public JSONObject readConfigJson() throws IOException, JSONException {
        InputStream stream = this.context.getResources().openRawResource(R.raw.app_performance_config);
        Writer writer = new StringWriter();
        char[] buffer = new char[1024];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(stream, "UTF-8"));

            int n;
            while((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
        } catch(IOException ex) {
            AppContext.logError("PerformanceConfig", ex);
        } finally {
            stream.close();
        }


        return new JSONObject(writer.toString());
    }

    /**
     * Rebuilds both lists from scratch and queries the database again on each call. ratedResults
     * keeps only apps that have a saved entry whose position is not -1.
     */
    public List<ChoiceLoader> loadResults() {
        this.ensureLoaded();
        List<AppConfig> apps = this.apps;
        this.allResults.clear();
        this.ratedResults.clear();

        for(AppConfig a : apps) {
            ChoiceLoader app = new ChoiceLoader(a, SpeedTestDatabase.getInstance(this.context).appChoiceDao());
            this.allResults.add(app);
            if(app.hasSavedChoice && app.savedPosition != -1) {
                this.ratedResults.add(app);
            }
        }

        return this.allResults;
    }

    /**
     * ensureLoaded returns true only when it has just loaded, and in that case parseConfig has
     * already filled the lists. Otherwise the lists are rebuilt here, which refreshes the saved
     * choices on every later call.
     */
    public List<ChoiceLoader> getRatedApps() {
        if(!this.ensureLoaded()) {
            this.loadResults();
        }

        return this.ratedResults;
    }

    public Rating rateResult(SpeedTestResult result) {
        this.ensureLoaded();
        return AppConfig.rateResult(this.overallRequirements, result);
    }

    public void parseConfig(JSONObject json) throws JSONException {
        // An empty object leaves apps null, so the next ensureLoaded reads the file again.
        if(json.length() != 0) {
            // apps is set before the nested ensureLoaded and loadResults calls below, so those
            // calls see it as non-null and do not reread the file. Assigning it after them would
            // make ensureLoaded and parseConfig call each other without end.
            this.apps = new ArrayList<>();
            JSONArray apps = json.getJSONArray("apps");

            for (int i = 0; i < apps.length(); ++i) {
                JSONObject app = apps.getJSONObject(i);
                this.apps.add(new AppConfig(app));
            }

            Collections.sort(this.apps, PerformanceConfigLoader::compareByName);
            ArrayList<PerformanceRequirements> commonRequirements = new ArrayList<>();
            this.ensureLoaded();
            List<AppConfig> orderedApps = this.apps;
            if(orderedApps.size() == 0) {
                this.ensureLoaded();
                orderedApps = this.apps;
            }

            for(AppConfig app : orderedApps) {
                commonRequirements.add(app.overallRequirements);
            }

            // If one app needs 5000 download for OK and another needs 8000, the merged OK entry
            // requires 8000.
            this.overallRequirements = new PerformanceRequirements(commonRequirements);
            this.loadResults();
        }
    }

    /**
     * Returns false both when the config is already loaded and when loading fails; the failure is
     * logged, not thrown.
     */
    public final boolean ensureLoaded() {
        if(this.apps == null) {
            try {
                JSONObject config = this.readConfigJson();
                this.parseConfig(config);
                return true;
            } catch(IOException | JSONException ex) {
                AppContext.logError("PerformanceConfig", ex);
                return false;
            }
        }

        return false;
    }
}
