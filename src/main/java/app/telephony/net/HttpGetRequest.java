package app.telephony.net;

import android.net.Uri;

import app.connectivity.NetworkEventListener;
import app.connectivity.RequestResult;
import app.connectivity.TrafficStatsTagger;
import sdk.signal.http.HttpCallback;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An HTTP GET on the calling thread, its traffic tagged; every listener gets Started, then Success
 * with the body or UnknownError.
 */
final class HttpGetRequest implements NetworkEventListener {

    private final TrafficStatsTagger tagger;
    private final HttpCallback callback;
    private final List<StateCallback> listeners = new CopyOnWriteArrayList<>();

    HttpGetRequest(TrafficStatsTagger tagger, HttpCallback callback) {
        this.tagger = tagger;
        this.callback = callback;
    }

    @Override
    public void addListener(StateCallback stateCallback) {
        listeners.add(stateCallback);
    }

    /**
     * Requests the event's URL with the params as query parameters; value is the connect and read
     * timeout in milliseconds.
     */
    @Override
    public void notifyEvent(String event, Map<String, String> params, int value) {
        for (StateCallback listener : listeners) listener.onSettingsChanged(RequestResult.Started.INSTANCE);
        Uri.Builder uri = Uri.parse(event).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        Thread thread = Thread.currentThread();
        HttpURLConnection connection = null;
        RequestResult result;
        tagger.startTagging(thread);
        try {
            String url = uri.build().toString();
            callback.onUrlResolved(url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(value);
            connection.setReadTimeout(value);
            byte[] body = readAll(callback.wrapStream(connection, connection.getInputStream()));
            callback.onResponse(connection, body);
            result = new RequestResult.Success(body);
        } catch (IOException e) {
            callback.onError(e);
            result = new RequestResult.UnknownError(e, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
            tagger.stopTagging(thread);
            callback.onComplete();
        }
        for (StateCallback listener : listeners) listener.onSettingsChanged(result);
    }

    static byte[] readAll(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[2048];
        int read;
        while ((read = input.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }
}
