/*
 * An HttpCallback that ignores every event. wrapStream returns the input stream unchanged, so
 * responses are read as they arrive.
 */
package sdk.signal.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public final class EmptyHttpCallback implements HttpCallback {
    @Override public void onUrlResolved(String url) {
    }

    @Override public void onResponse(HttpURLConnection connection, byte[] response) {
    }

    @Override public void onError(IOException ex) {
    }

    @Override public void onComplete() {
    }

    @Override public InputStream wrapStream(HttpURLConnection connection, InputStream input) {
        return input;
    }
}
