/*
 * Holds one fetch's HTTPS connection and an atomic cancellation flag that several threads can
 * share.
 */
package app.net;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

public class FetchConnection {
    public HttpsURLConnection connection = null;
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
}
