package app.telephony.net;

import app.connectivity.PacketSender;
import app.connectivity.RequestResult;
import app.connectivity.TrafficStatsTagger;
import sdk.signal.http.HttpCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * An HTTP POST on the calling thread, its traffic tagged; the callback gets Started, then Success
 * with the response body or UnknownError.
 */
final class HttpPostRequest implements PacketSender {

    private final TrafficStatsTagger tagger;
    private final HttpCallback httpCallback;
    private volatile Callback callback;

    HttpPostRequest(TrafficStatsTagger tagger, HttpCallback httpCallback) {
        this.tagger = tagger;
        this.httpCallback = httpCallback;
    }

    @Override
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Posts data to destination with the properties as request headers; value is the connect and
     * read timeout in milliseconds.
     */
    @Override
    public void sendPacket(String destination, byte[] data, Map<String, String> properties, int value) {
        Callback target = callback;
        if (target != null) target.onSettingsChanged(RequestResult.Started.INSTANCE);
        Thread thread = Thread.currentThread();
        HttpURLConnection connection = null;
        RequestResult result;
        tagger.startTagging(thread);
        try {
            httpCallback.onUrlResolved(destination);
            connection = (HttpURLConnection) new URL(destination).openConnection();
            connection.setConnectTimeout(value);
            connection.setReadTimeout(value);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            for (Map.Entry<String, String> property : properties.entrySet()) {
                connection.setRequestProperty(property.getKey(), property.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            byte[] body = HttpGetRequest.readAll(httpCallback.wrapStream(connection, connection.getInputStream()));
            httpCallback.onResponse(connection, body);
            result = new RequestResult.Success(body);
        } catch (IOException e) {
            httpCallback.onError(e);
            result = new RequestResult.UnknownError(e, e.getMessage());
        } finally {
            if (connection != null) connection.disconnect();
            tagger.stopTagging(thread);
            httpCallback.onComplete();
        }
        target = callback;
        if (target != null) target.onSettingsChanged(result);
    }
}
