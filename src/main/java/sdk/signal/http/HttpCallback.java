/*
 * Callbacks for an HTTP exchange: the resolved URL, response bytes, an IO error, completion, and a
 * hook that can replace the response input stream.
 */
package sdk.signal.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public interface HttpCallback {
    void onUrlResolved(String url);

    void onResponse(HttpURLConnection connection, byte[] response);

    void onError(IOException ex);

    void onComplete();

    InputStream wrapStream(HttpURLConnection connection, InputStream input);
}
