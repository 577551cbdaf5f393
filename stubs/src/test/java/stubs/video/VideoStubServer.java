/*
 * Stand-in for the outside video services the video tests talk to (test use only).
 * One HTTPS server on 127.0.0.1 (self-signed certificate made with the JDK's keytool at start):
 *   GET  /get_video_info?video_id=ID  -> "player_response=<url-encoded JSON>" whose streamingData lists
 *                                        itag 18 and 22 (muxed) and 136/140 (video/audio) URLs on this server
 *   GET  /facebook/videos/ID           -> a page holding hd_src:"..." and sd_src:"..." URLs on this server
 *   HEAD|GET /media/ID.wav             -> a short generated WAV clip (ranges honoured)
 *   GET  /stall/ID.wav                 -> accepts the request and never answers (a stream that never starts)
 * Point the app here with the video config keys "youtube_url_template" / "facebook_url_template"
 * (see youtubeTemplate() / facebookTemplate()) or a test entry whose host is mediaUrl(..).
 * installTrust() makes this JVM's HttpsURLConnection trust the server's certificate.
 */
package stubs.video;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class VideoStubServer {

    private static final char[] PASSWORD = "stubpass".toCharArray();

    private final HttpsServer server;
    private final SSLContext ssl;
    private final byte[] clip;
    private final CountDownLatch stopped = new CountDownLatch(1);
    /** Media bytes sent so far. */
    public final AtomicLong bytesServed = new AtomicLong();

    private VideoStubServer(HttpsServer server, SSLContext ssl, byte[] clip) {
        this.server = server;
        this.ssl = ssl;
        this.clip = clip;
    }

    /** Starts the server on a free port of 127.0.0.1 with a clip of the given length. */
    public static VideoStubServer start(int clipSeconds) throws Exception {
        SSLContext ssl = selfSigned();
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool());
        VideoStubServer stub = new VideoStubServer(server, ssl, wav(clipSeconds));
        server.createContext("/", stub::handle);
        server.start();
        return stub;
    }

    public void stop() {
        stopped.countDown();
        server.stop(0);
    }

    public String base() {
        return "https://127.0.0.1:" + server.getAddress().getPort();
    }

    public String youtubeTemplate() {
        return base() + "/get_video_info?video_id=%s";
    }

    public String facebookTemplate() {
        return base() + "/facebook/videos/%s";
    }

    public String mediaUrl(String id) {
        return base() + "/media/" + id + ".wav";
    }

    public String stallingUrl(String id) {
        return base() + "/stall/" + id + ".wav";
    }

    /** Makes HttpsURLConnection in this JVM trust this server. */
    public void installTrust() {
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        try {
            if (path.equals("/get_video_info")) {
                String id = query(ex, "video_id");
                String json = "{\"streamingData\":{\"formats\":["
                        + "{\"itag\":18,\"url\":\"" + mediaUrl(id) + "\"},{\"itag\":22,\"url\":\"" + mediaUrl(id) + "\"}],"
                        + "\"adaptiveFormats\":[{\"itag\":136,\"url\":\"" + mediaUrl(id) + "\"},"
                        + "{\"itag\":140,\"url\":\"" + mediaUrl(id + "-audio") + "\"}]}}";
                text(ex, "status=ok&player_response=" + URLEncoder.encode(json, "UTF-8"));
            } else if (path.startsWith("/facebook/videos/")) {
                String id = path.substring("/facebook/videos/".length());
                text(ex, "<html><script>var v={sd_src:\"" + mediaUrl(id) + "\",hd_src:\"" + mediaUrl(id) + "\"};</script></html>");
            } else if (path.startsWith("/media/")) {
                media(ex);
            } else if (path.startsWith("/stall/")) {
                stopped.await();
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            ex.close();
        }
    }

    private void media(HttpExchange ex) throws IOException {
        int from = 0;
        int to = clip.length - 1;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring(6).split("-", -1);
            from = Integer.parseInt(parts[0]);
            if (parts.length > 1 && !parts[1].isEmpty()) {
                to = Math.min(to, Integer.parseInt(parts[1]));
            }
        }
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        int length = Math.max(0, to - from + 1);
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(clip.length));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + clip.length);
            ex.sendResponseHeaders(206, length);
        } else {
            ex.sendResponseHeaders(200, length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(clip, from, length);
        }
        bytesServed.addAndGet(length);
    }

    private static void text(HttpExchange ex, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String query(HttpExchange ex, String key) {
        String q = ex.getRequestURI().getQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                if (pair.startsWith(key + "=")) {
                    return pair.substring(key.length() + 1);
                }
            }
        }
        return "";
    }

    /** 16-bit mono PCM at 8 kHz: a 440 Hz tone. */
    private static byte[] wav(int seconds) {
        int rate = 8000;
        int samples = rate * seconds;
        int dataLength = samples * 2;
        byte[] b = new byte[44 + dataLength];
        put(b, 0, "RIFF");
        le(b, 4, 36 + dataLength, 4);
        put(b, 8, "WAVEfmt ");
        le(b, 16, 16, 4);
        le(b, 20, 1, 2);
        le(b, 22, 1, 2);
        le(b, 24, rate, 4);
        le(b, 28, rate * 2, 4);
        le(b, 32, 2, 2);
        le(b, 34, 16, 2);
        put(b, 36, "data");
        le(b, 40, dataLength, 4);
        for (int i = 0; i < samples; i++) {
            le(b, 44 + 2 * i, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / rate)), 2);
        }
        return b;
    }

    private static void put(byte[] b, int at, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[at + i] = (byte) s.charAt(i);
        }
    }

    private static void le(byte[] b, int at, int value, int size) {
        for (int i = 0; i < size; i++) {
            b[at + i] = (byte) (value >> (8 * i));
        }
    }

    /** A key pair and certificate for 127.0.0.1 from the JDK's keytool, loaded into a TLS context. */
    private static SSLContext selfSigned() throws Exception {
        File store = File.createTempFile("video-stub", ".p12");
        store.delete();
        store.deleteOnExit();
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }
}
