/*
 * Opens connections with HttpConnector's timeouts and identity encoding, then sets a
 * TlsSocketFactory on each one. DownloadStep picks this class only when NetworkUtil.isHttps
 * accepts the endpoint URL, and the cast to HttpsURLConnection depends on that.
 */
package app.download.http;

import app.speed.sdk.engine.core.config.Endpoint;
import app.net.TlsSocketFactory;

import java.net.HttpURLConnection;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * ConnectionSource for HTTPS URLs. Installs a {@link TlsSocketFactory} on
 * each connection it opens.
 */
public class HttpsConnector extends HttpConnector {
    public HttpsConnector(Endpoint endpoint) {
        super(endpoint);
    }

    @Override
    public HttpURLConnection openConnection() {
        HttpsURLConnection connection = (HttpsURLConnection) super.openConnection();
        try {
            connection.setSSLSocketFactory(new TlsSocketFactory());
        } catch (NullPointerException | NoSuchAlgorithmException | KeyManagementException ex) {
        }
        return connection;
    }
}
