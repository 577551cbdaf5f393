package com.raltatia.datacollection;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Settings store of the collector SDK, shared by the app process and the SDK process. A row is
 * addressed as content://&lt;authority&gt;/settings/&lt;key&gt;; a query returns one row with
 * one column named after the key. Values live in the "oscontribution" preferences of the process
 * that hosts this provider (the SDK keeps its other settings there too).
 */
public class RaltatiaContentProvider extends ContentProvider {

    private static final String AUTHORITY_SUFFIX = ".raltatiaprovider";
    private static final String PREFS = "oscontribution";

    public static Uri getContentUri(Context context) {
        return Uri.parse("content://" + context.getPackageName() + AUTHORITY_SUFFIX + "/settings");
    }

    public static ContentValues createApiKeyValues(String apiKey) {
        ContentValues values = new ContentValues(1);
        values.put("api_key", apiKey);
        return values;
    }

    /**
     * The device id made from the first run time is kept by DeviceInfo under this preference key,
     * and the API key under the one app.apikey.AppConfig reads.
     */
    private static String prefKey(String key) {
        if ("api_key".equals(key)) {
            return "key_client_key";
        }
        return "device_id_time".equals(key) ? "DEVICE_ID_TIME" : key;
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String key = uri.getLastPathSegment();
        if (key == null) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[]{key}, 1);
        String value = prefs().getString(prefKey(key), null);
        if (value != null) {
            cursor.addRow(new Object[]{value});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        update(uri, values, null, null);
        return uri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String key = uri.getLastPathSegment();
        if (key == null) {
            return 0;
        }
        prefs().edit().remove(prefKey(key)).commit();
        return 1;
    }

    /**
     * Stores every given value under its own key (ApiKeyUpdateTask sends {api_key: key}).
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (values == null) {
            return 0;
        }
        SharedPreferences.Editor editor = prefs().edit();
        for (String key : values.keySet()) {
            editor.putString(prefKey(key), values.getAsString(key));
        }
        editor.commit();
        return values.size();
    }
}
