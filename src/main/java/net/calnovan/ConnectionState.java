package net.calnovan;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.HttpsURLConnection;

/**
 * This class holds URL connection state
 */
public class ConnectionState {

    public HttpsURLConnection connection = null;

    /**
     * Atomic so one thread can cancel while another reads the flag.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean(false);
}
