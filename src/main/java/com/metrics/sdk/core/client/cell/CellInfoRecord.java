package com.metrics.sdk.core.client.cell;

import android.telephony.CellInfo;

import org.json.JSONException;
import org.json.JSONObject;

import app.cache.ClientProvider;

/**
 * One reported cell as JSON (an entry of the CELLS_INFO array). Keys follow the CN_* column
 * names of the cell scan rows; the subclasses add the identity and signal of their technology.
 */
public abstract class CellInfoRecord {
    public final JSONObject json = new JSONObject();

    protected CellInfoRecord(CellInfo cellInfo, String type, ClientProvider clientProvider) {
        put("CN_TYPE", type);
        put("CN_REGISTERED", cellInfo.isRegistered());
        // nanoseconds since boot, as reported by the modem
        put("TIME", cellInfo.getTimeStamp());
        if (clientProvider.versionInfo.getAtLeastPie()) {
            put("CN_CONNECTION_STATUS", cellInfo.getCellConnectionStatus());
        }
    }

    protected final void put(String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            // only thrown for a null key or a non-finite number, which these values never are
        }
    }
}
