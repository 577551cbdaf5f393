package app.download.http;

import app.speed.sdk.engine.core.config.Endpoint;
import net.melnovio.result.ConnectionSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * ConnectionSource backed by an HttpURLConnection. The URL / host are
 * resolved once at construction; {@link #openConnection()} is called by
 * each worker thread to create its own live connection.
 */
public class HttpConnector implements ConnectionSource {
    public Endpoint settings;
    public URL url;

    /**
     * The endpoint is kept as given. If its URL cannot be parsed, url stays null and every
     * openConnection call returns null.
     */
    public HttpConnector(Endpoint endpoint) {
        this.settings = endpoint;
        try {
            this.url = new URL(this.settings.url);
        } catch (MalformedURLException ex) {
        }
    }

    @Override
    public String getHost() {
        return this.settings.name;
    }

    @Override
    public String getUrl() {
        return this.settings.url;
    }

    @Override
    public HttpURLConnection openConnection() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(1000);
            connection.setRequestProperty("Accept-Encoding", "identity");
        } catch (IOException | NullPointerException | IllegalStateException ex) {
        }
        return connection;
    }
}
