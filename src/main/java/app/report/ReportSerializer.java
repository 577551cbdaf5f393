package app.report;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import d.c.a.n.device.DeviceInfo;

/**
 * Upload bodies: a batch of stored rows as a gzip-compressed JSON array (one object per row,
 * column name to value), and the daily report (what was sent during the last day).
 */
public class ReportSerializer {

    /**
     * Serialises every row of the cursor, from its first row on, and gzips the UTF-8 JSON text.
     */
    public byte[] serializeCursorToGzip(Cursor cursor) throws IOException {
        JSONArray rows = new JSONArray();
        if (cursor.moveToFirst()) {
            do {
                rows.put(rowToJson(cursor));
            } while (cursor.moveToNext());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(rows.toString().getBytes("UTF-8"));
        }
        return bytes.toByteArray();
    }

    public static JSONObject rowToJson(Cursor cursor) {
        JSONObject row = new JSONObject();
        try {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                switch (cursor.getType(i)) {
                    case Cursor.FIELD_TYPE_NULL:
                        row.put(name, JSONObject.NULL);
                        break;
                    case Cursor.FIELD_TYPE_INTEGER:
                        row.put(name, cursor.getLong(i));
                        break;
                    case Cursor.FIELD_TYPE_FLOAT:
                        row.put(name, cursor.getDouble(i));
                        break;
                    case Cursor.FIELD_TYPE_BLOB:
                        row.put(name, Base64.encodeToString(cursor.getBlob(i), Base64.NO_WRAP));
                        break;
                    default:
                        row.put(name, cursor.getString(i));
                        break;
                }
            }
        } catch (JSONException ignored) {
        }
        return row;
    }

    /**
     * The daily report: the device (its first-run id), the time, and the upload log of the last
     * 24 hours (the sending table).
     */
    public JSONObject buildPayload() {
        JSONObject payload = new JSONObject();
        try {
            long now = System.currentTimeMillis();
            payload.put("time", now);
            payload.put("device_id_time", DeviceInfo.getInstance().getDeviceIdFromTime2());
            JSONArray sending = new JSONArray();
            StatsDatabase.getInstance();
            SQLiteDatabase database = StatsDatabase.database;
            if (database != null) {
                Cursor cursor = database.rawQuery("select * from sending where TIME >= ?",
                        new String[]{String.valueOf(now - 86_400_000L)});
                try {
                    while (cursor.moveToNext()) {
                        sending.put(rowToJson(cursor));
                    }
                } finally {
                    cursor.close();
                }
            }
            payload.put("sending", sending);
        } catch (JSONException | RuntimeException ignored) {
        }
        return payload;
    }
}
