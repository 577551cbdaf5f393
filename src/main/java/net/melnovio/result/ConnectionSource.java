package net.melnovio.result;

import java.net.HttpURLConnection;

/**
 * Opens the connections of a step's worker threads to the selected test server.
 */
public interface ConnectionSource {
    String getHost();

    String getUrl();

    HttpURLConnection openConnection();
}
