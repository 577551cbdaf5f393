/*
 * Resolves the host of a URL string to an IP address and a canonical name on an AsyncTask worker
 * thread, so the callback also runs on that thread.
 */
package app.net;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class HostResolver extends AsyncTask {

    /**
     * Held weakly so a pending lookup does not keep the subscriber alive; a subscriber that has
     * been collected gets no notice.
     */
    public WeakReference<HostCallback> callback;

    public HostResolver(HostCallback callback) {
        this.callback = new WeakReference<>(callback);
    }

    @Override
    public Object doInBackground(Object[] objects) {

        // Only the first parameter, the URL, is used.
        String rawUrl = (String) objects[0];

        // Fetched once up front; this strong local keeps the subscriber for the rest of the
        // lookup.
        HostCallback subscriber = this.callback.get();

        if (rawUrl == null) {
            if (subscriber != null) {
                subscriber.onFailure();
            }
            return null;
        }

        try {
            URL url = new URL(rawUrl);
            InetAddress address = InetAddress.getByName(url.getHost());
            String ipAddress = address.getHostAddress();
            String canonicalHost = address.getCanonicalHostName();
            if (subscriber != null) {
                // The third argument is the whole raw URL, not just the host.
                subscriber.onResolved(ipAddress, canonicalHost, rawUrl);
            }
        } catch (UnknownHostException | SecurityException | MalformedURLException ignore) {
            if (subscriber != null) {
                subscriber.onFailure();
            }
        }

        return null;
    }
}
