package app.upload.net;

import android.content.Context;

import app.cache.store.TaskContext;
import app.net.NetworkUtil;
import app.net.TlsSocketFactory;
import app.permission.PermissionHelper;
import app.speed.sdk.engine.core.config.Endpoint;
import net.melnovio.result.ConnectionSource;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the POST connections of the upload step to the selected upload server.
 */
public class UploadRequest implements ConnectionSource {
    public final Context context;
    public final TaskContext telephony;
    public final PermissionHelper permissions;
    public Endpoint endpoint;
    public int timeout = 5000;

    public UploadRequest(Context context, TaskContext telephony, PermissionHelper permissions) {
        this.context = context;
        this.telephony = telephony;
        this.permissions = permissions;
    }

    @Override
    public String getHost() {
        return endpoint != null ? endpoint.name : null;
    }

    @Override
    public String getUrl() {
        return endpoint != null ? endpoint.url : null;
    }

    /** A POST connection ready for output, or null when the URL is unusable. */
    @Override
    public HttpURLConnection openConnection() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(endpoint.url).openConnection();
            if (NetworkUtil.isHttps(endpoint.url)) {
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory());
            }
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            connection.setRequestProperty("Accept-Encoding", "identity");
            return connection;
        } catch (Exception e) {
            return null;
        }
    }
}
