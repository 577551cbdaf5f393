/*
 * Synchronous HTTP helpers: a HEAD probe that returns the status code, and a GET that returns the
 * body text. Both check the URL first and use one-second timeouts. Each reports its request's
 * start and end to CounterStore for the current thread, and returns -1 or null on any failure.
 */
package app.net;

import android.webkit.URLUtil;

import app.cache.store.CounterStore;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;

public class NetworkUtil {

    static {
        Charset.forName("UTF-8");
    }

    /**
     * Checks the status code of a given URL.
     *
     * @param url Raw request URL. Only valid urls accepted
     * @return -1 if connection fails by any reason.
     */
    public static int getStatusCode(String url) {

        if (!URLUtil.isValidUrl(url)) {
            return -1;
        }

        HttpURLConnection connection = null;
        try {
            // Paired with onRequestEnd in finally, which runs even if this call or the request
            // throws, so the counter sees an end for every attempt.
            CounterStore.Holder.instance.onRequestStart(Thread.currentThread());

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(1000);
            connection.setReadTimeout(1000);
            // HEAD asks only for the status line and headers, so no body is sent back.
            connection.setRequestMethod("HEAD");

            // Any status, including 4xx and 5xx, is returned as it is; only a failure to get a
            // response gives -1.
            return connection.getResponseCode();
        } catch (IOException | RuntimeException e) {
            return -1;
        } finally {
            CounterStore.Holder.instance.onRequestEnd(Thread.currentThread());

            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Fetch URL synchronously and expecting a text response.
     * @param url Raw request URL.
     * @return the body or null
     */
    public static String getBody(String url) {

        String body = null;

        HashMap<String, String> headers = new HashMap<>();

        if (URLUtil.isValidUrl(url)) {

            HttpsURLConnection connection = null;
            try {
                CounterStore.Holder.instance.onRequestStart(Thread.currentThread());

                // The cast succeeds only for https URLs; any other scheme throws
                // ClassCastException, which the catch below turns into a null result.
                connection = (HttpsURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(1000);
                connection.setReadTimeout(1000);
                connection.setRequestMethod("GET");
                for (String header : headers.keySet()) {
                    connection.addRequestProperty(header, headers.get(header));
                }
                connection.connect();

                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                byte[] bucket = new byte[2048];
                InputStream input = connection.getInputStream();
                int read;
                // Copies in 2048-byte chunks until read returns -1 at end of stream; a zero-length
                // read writes nothing and the loop goes on.
                do {
                    read = input.read(bucket);
                    if (read > 0) {
                        stream.write(bucket, 0, read);
                    }
                } while (read != -1);

                // Decoded with the platform default charset.
                body = new String(stream.toByteArray());

            } catch (IOException | RuntimeException e) {
                // ignore
            } finally {
                CounterStore.Holder.instance.onRequestEnd(Thread.currentThread());
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return body;
    }

    public static boolean isHttps(String url) {
        // Case-sensitive prefix check; a null url throws NullPointerException.
        return url.startsWith("https://");
    }
}
