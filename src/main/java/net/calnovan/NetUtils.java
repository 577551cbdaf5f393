/*
 * Static helpers for plain HTTP calls with short timeouts. getResponseCode sends a HEAD request
 * and returns the status code, and fetchBody sends a GET over HTTPS and returns the whole body as
 * a string. Both reject invalid URLs before connecting and give a 1-second connect timeout and a
 * 1-second read timeout. Both call ValueCache.use before opening the connection and
 * ValueCache.unUse in finally, disconnecting the connection afterwards. All failures are turned
 * into a sentinel result instead of being thrown.
 */
package net.calnovan;

import android.webkit.URLUtil;

import app.net.detect.ValueCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

public class NetUtils {

    static {
        Charset.forName("UTF-8");
    }

    /**
     *  creates <code>HttpURLConnection</code> for given url
     *  makes http request
     * @param url
     * @return response code or -1
     */
    public static int getResponseCode(String url) {

        // Null, empty or malformed URLs return -1 without touching the network or ValueCache.
        if (!URLUtil.isValidUrl(url)) return -1;

        HttpURLConnection con = null;
        int responseCode;
        try {
            // Called inside try so that the matching unUse in finally runs however the request
            // ends, once the URL has passed the validity check.
            ValueCache.use();
            con = (HttpURLConnection) new URL(url).openConnection();
            int connectionTimeoutMillis = 1000;
            con.setConnectTimeout(connectionTimeoutMillis);
            int readTimeoutMillis = 1000;
            con.setReadTimeout(readTimeoutMillis);
            con.setRequestMethod("HEAD");
            responseCode = con.getResponseCode();
        } catch (IOException | RuntimeException e) {
            // Timeouts, connection errors and runtime errors all map to -1, the same value as an
            // invalid URL.
            responseCode = -1;
        }
        finally {
            ValueCache.unUse();
            if (con != null) con.disconnect();
        }
        return responseCode;
    }

    /**
     *  This helper tries to fetch resource body for url
     * @param url resource url
     * @return value of resource
     */
    public static String fetchBody(String url) {

        HashMap<String, String> headers = new HashMap<>();
        String res = null;

        if (!URLUtil.isValidUrl(url)) return res;

        HttpsURLConnection con = null;
        try {
            ValueCache.use();
            // The cast needs an HTTPS URL. An http URL throws ClassCastException, which is caught
            // below and gives null.
            con = (HttpsURLConnection) new URL(url).openConnection();
            int connectionTimeoutMillis = 1000;
            con.setConnectTimeout(connectionTimeoutMillis);
            int readTimeoutMillis = 1000;
            con.setReadTimeout(readTimeoutMillis);
            con.setRequestMethod("GET");
            Set<String> headerKeys = headers.keySet();
            for (String headerKey : headerKeys) {
                con.addRequestProperty(headerKey, headers.get(headerKey));
            }
            con.connect();
            //do loading
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            InputStream is = con.getInputStream();
            int nRead;
            // Reads until end of stream (-1). A read of 0 bytes writes nothing and the loop
            // continues.
            do{
                nRead = is.read(buffer);
                if (nRead > 0) {
                    baos.write(buffer, 0, nRead);
                }
            }
            while (nRead != -1);
            // res is set only after the whole body is read, so any failure part-way returns null
            // instead of a partial body. The bytes are decoded with the platform default charset.
            res = new String(baos.toByteArray());
        } catch (IOException | RuntimeException e) {
        }
        finally {
            ValueCache.unUse();
            if (con != null) con.disconnect();
        }
        return res;
    }

    public static boolean isHttps(String url) {
        return url.startsWith("https://");
    }
}
