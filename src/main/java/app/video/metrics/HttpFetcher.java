/*
 * Downloads a page with an HTTPS GET, lets a subclass parse it, and reports the outcome through
 * the stored callback. fetch blocks the calling thread: it cancels any earlier request recorded in
 * the shared FetchConnection, records and reads a new one, passes the body to parseResponse, then
 * calls onSuccess or onFailure while holding lock.
 */
package app.video.metrics;

import android.text.TextUtils;
import android.webkit.URLUtil;

import app.net.detect.NetworkStateProvider;
import app.measurement.MonitoredVideoTest;
import app.net.FetchConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public abstract class HttpFetcher {
    public final NetworkStateProvider settings;
    public final FetchConnection connection;
    public FetchCallback callback;
    /**
     * Callbacks run while this is held; being public, other code can synchronize on it too.
     */
    public final Object lock = new Object();

    public HttpFetcher(NetworkStateProvider settings, FetchConnection connection) {
        this.settings = settings;
        this.connection = connection;
    }

    /**
     * Receives null after a failed request or an invalid URL, and an empty string when source is
     * empty or isConnected returns false.
     */
    protected abstract FetchResult parseResponse(String responseBody);

    public void fetch(String source, String urlTemplate, FetchCallback callback) {
        this.callback = callback;
        String responseBody;
        if (!TextUtils.isEmpty(source) && settings.isConnected()) {
            // For example a template ending in ?id=%s with source abc yields a URL ending in
            // ?id=abc.
            String url = String.format(urlTemplate, source);
            Map<String, String> headers = new HashMap<>();
            headers.put("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) " +
                    "AppleWebKit/537.36 (KHTML, like Gecko) " +
                    "Chrome/39.0.2171.71 " +
                    "Safari/537.36 Edge/12.0");
            // Cancel and drop a connection left over from an earlier request
            if (connection.connection != null) {
                connection.cancelled.set(true);
                connection.connection.disconnect();
                connection.connection = null;
            }
            // Cleared before the new connection opens so the new read loop is not stopped by the
            // earlier cancel.
            connection.cancelled.set(false);
            responseBody = null;
            if (URLUtil.isValidUrl(url)) {
                HttpsURLConnection urlConnection = null;
                try {
                    // A URL whose connection is not an HttpsURLConnection, such as a plain http
                    // one, makes this cast throw ClassCastException, which the catch turns into a
                    // null body.
                    urlConnection = (HttpsURLConnection) new URL(url).openConnection();
                    connection.connection = urlConnection;
                    // Both the connect and each read give up after one second, surfacing as an
                    // IOException.
                    urlConnection.setConnectTimeout(1000);
                    urlConnection.setReadTimeout(1000);
                    urlConnection.setRequestMethod("GET");
                    for (String name : headers.keySet()) {
                        urlConnection.addRequestProperty(name, headers.get(name));
                    }
                    urlConnection.connect();
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    InputStream inputStream = urlConnection.getInputStream();
                    int read;
                    // Reading stops early once the request has been cancelled
                    do {
                        read = inputStream.read(buffer);
                        if (read > 0) {
                            stream.write(buffer, 0, read);
                        }
                    } while (read != -1 && !connection.cancelled.get());
                    // Decoded with the platform default charset; a cancelled read keeps whatever
                    // bytes arrived before the cancel.
                    responseBody = new String(stream.toByteArray());
                } catch (IOException | RuntimeException e) {
                    // A failed request leaves the body null
                    responseBody = null;
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        } else {
            responseBody = "";
        }
        FetchResult result = parseResponse(responseBody);
        synchronized (lock) {
            if (this.callback != null) {
                // A null or empty parsed body goes to onFailure.
                if (result.hasBody()) {
                    ((MonitoredVideoTest.PlaybackCallback) this.callback).onSuccess(result);
                } else
                    ((MonitoredVideoTest.PlaybackCallback) this.callback).onFailure();
            }
        }
    }
}
