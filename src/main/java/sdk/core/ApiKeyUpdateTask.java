package sdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Process;

import com.raltatia.datacollection.RaltatiaContentProvider;

import app.util2.AppContext;
public class ApiKeyUpdateTask extends AsyncTask<Bundle, Void, Void> {

    public String apiKey;
    public boolean enabled;

    public ApiKeyUpdateTask(String apiKey, boolean enabled) {
        this.apiKey = apiKey;
        this.enabled = enabled;
    }

    @Override
    public Void doInBackground(Bundle... params) {
        Process.myPid();
        updateApiKey(AppContext.appContext, apiKey);
        // Passes 2 when enabled and -1 when disabled.
        AppContext.scheduleRemoteConfigRetry(AppContext.appContext, enabled ? 2 : -1);
        return null;
    }

    /**
     * Does nothing without a context, and any failure of the provider update is swallowed.
     */
    private static void updateApiKey(Context applicationContext, String apiKey) {

        if (applicationContext != null) {
            try {
                ContentValues cv = RaltatiaContentProvider.createApiKeyValues(apiKey);
                Uri apiKeyUri = Uri.withAppendedPath(
                        RaltatiaContentProvider.getContentUri(applicationContext), "api_key");
                applicationContext.getContentResolver().update(apiKeyUri, cv, null, null);

            } catch (Exception ignored) {
            }

        }

    }
}
