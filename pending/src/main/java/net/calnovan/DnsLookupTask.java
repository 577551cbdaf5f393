/*
 * Resolves the host part of a URL off the main thread and reports the result through a
 * LookupListener. doInBackground takes the URL from the first parameter, parses it with
 * java.net.URL, resolves the host with InetAddress, and passes the textual IP, the canonical host
 * name and the original URL to onResolved. A null URL, a malformed URL, an unknown host or a
 * SecurityException each lead to onFailure.
 */
package net.calnovan;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 *
 * Creates an InetAddres for given host
 * and returns it's address and canonical host name
 */
public class DnsLookupTask extends AsyncTask<String, Integer, Void> {

    /**
     * Held weakly, so a pending lookup does not keep the listener alive.
     */
    public WeakReference<LookupListener> listenerRef;

    public DnsLookupTask(LookupListener listener) {
        this.listenerRef = new WeakReference<LookupListener>(listener);
    }

    @Override
    public Void doInBackground(String... params) {
        String url = params[0];
        // The listener is read once before any network work, so if it has already been collected,
        // the lookup still runs and its result is dropped.
        LookupListener listener = listenerRef.get();
        if (url != null) {
            try {
                URL url2 = new URL(url);
                String host = url2.getHost();
                // Blocking DNS query. Callbacks made after it run on the AsyncTask worker thread,
                // not the UI thread.
                InetAddress address = InetAddress.getByName(host);
                String hostAddress = address.getHostAddress();
                String canonicalHostName =
                        address.getCanonicalHostName();
                if (listener != null) {
                    listener.onResolved(hostAddress, canonicalHostName, url);
                }
            }
            catch (UnknownHostException | MalformedURLException | SecurityException e) {
                if (listener != null) {
                    listener.onFailure();
                }
            }
        }
        else {
            if (listener != null) {
                listener.onFailure();
            }
        }
        return null;
    }
}
