/*
 * Stand-in for the speed-test servers (test support, not part of the app).
 * A small HTTP server on 127.0.0.1 (free port) that does the work of the real hosts:
 *   GET  /config/back       the remote config; content.config.speedtest.test_config lists this server's
 *                           latency, download and upload endpoints
 *   HEAD|GET /latency       answers at once (200, empty body): the latency probe
 *   GET  /download          streams bytes until the client closes
 *   POST /upload            reads the whole (chunked) body and answers 200 with the byte count
 *   POST /android/v3/...    result uploads: gzip body signed with X-hmac (HMAC-SHA256, hex) by the key
 *                           set in hmacKey; a good signature is kept in received (path and body) and
 *                           answered 200, a bad one 401; the daily report is plain JSON signed the
 *                           same way with the UTF-8 bytes of the client secret set in clientSecret,
 *                           and kept likewise
 *   GET  /ip                the caller's address as text (the public IP lookup)
 * The app is pointed here by a setting, never by the API key: the "oscontribution" preference
 * "endpoint_override" = baseUrl() replaces the api and data endpoints (app.apikey.AppConfig.load).
 * Start: SpeedTestStandIn s = SpeedTestStandIn.start(); s.baseUrl(); ... s.stop();
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public final class SpeedTestStandIn {
    private final HttpServer server;
    public final AtomicLong bytesReceived = new AtomicLong();
    public volatile int configRequests;
    /** When true the upload path fails (500 before reading): lets tests check the engine's error path. */
    public volatile boolean failUploads;
    /** The hex key uploads are checked with, and the uploads that passed: "path\nunzipped body". */
    public volatile String hmacKey = "";
    /** The client secret whose UTF-8 bytes sign the plain (not gzip) daily report; empty: none accepted. */
    public volatile String clientSecret = "";
    /** The "background" section of the config served (the routine SDK's settings). */
    public volatile String backgroundConfig = "{}";
    /** The "video" section of the config served (the task SDK's video tests). */
    public volatile String videoConfig = "{\"tests\":[]}";
    /** The "tasks" section of the config served (the task SDK's tasks; none keeps the stored ones). */
    public volatile String tasksConfig = "[]";
    /** More sections of the config served, each led by a comma (",\"udp\":{...}"). */
    public volatile String moreConfig = "";
    public final java.util.List<String> received = new java.util.concurrent.CopyOnWriteArrayList<>();

    private SpeedTestStandIn(HttpServer server) {
        this.server = server;
    }

    public static SpeedTestStandIn start() throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 32);
        SpeedTestStandIn s = new SpeedTestStandIn(http);
        http.createContext("/config", s::config);
        http.createContext("/latency", s::latency);
        http.createContext("/download", s::download);
        http.createContext("/upload", s::upload);
        http.createContext("/android", s::results);
        http.createContext("/ip", s::ip);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        return s;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The config the app fetches, with this server's own addresses as the test servers; its hash follows its tasks. */
    public String configJson() {
        String b = baseUrl();
        String servers = "[{\"id\":1,\"name\":\"local\",\"endpoint\":\"%s\"}]";
        return "{\"content\":{\"metaId\":1,\"config_id\":1,\"config_hash\":\"" + Integer.toHexString(tasksConfig.hashCode()) + "\",\"lastModifiedAt\":\"0\","
                + "\"config\":{\"background\":" + backgroundConfig + ",\"video\":" + videoConfig + ",\"tasks\":" + tasksConfig + moreConfig + ",\"speedtest\":{"
                + "\"download_duration_fg\":2000,\"download_duration_fg_wifi\":2000,\"download_duration_bg\":2000,"
                + "\"upload_duration_fg\":2000,\"upload_duration_fg_wifi\":2000,\"upload_duration_bg\":2000,"
                + "\"download_threads\":2,\"upload_threads\":2,\"num_pings\":3,\"ping_timeout\":3000,\"ping_wait_time\":50,"
                + "\"ping_max_duration\":20000,\"download_timeout\":5000,\"upload_timeout\":5000,"
                + "\"test_config\":{\"server_selection_method\":\"max_latency_threshold\","
                + "\"wait_for_dns_resolution_before_starting_latency_test\":false,"
                + "\"latency_servers\":" + String.format(servers, b + "/latency")
                + ",\"download_servers\":" + String.format(servers, b + "/download")
                + ",\"upload_servers\":" + String.format(servers, b + "/upload") + "}}}}}";
    }

    private void config(HttpExchange ex) throws IOException {
        configRequests++;
        drain(ex.getRequestBody());
        byte[] body = configJson().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void latency(HttpExchange ex) throws IOException {
        drain(ex.getRequestBody());
        ex.sendResponseHeaders(200, -1);
        ex.close();
    }

    private void download(HttpExchange ex) throws IOException {
        drain(ex.getRequestBody());
        byte[] chunk = new byte[16 * 1024];
        new Random().nextBytes(chunk);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, 0); // chunked, no compression
        try (OutputStream out = ex.getResponseBody()) {
            while (true) {
                out.write(chunk);
            }
        } catch (IOException closedByClient) {
            // the client stops reading when its test time is over
        } finally {
            ex.close();
        }
    }

    private void upload(HttpExchange ex) throws IOException {
        if (failUploads) {
            ex.sendResponseHeaders(500, -1);
            ex.close();
            return;
        }
        long n;
        try {
            n = drain(ex.getRequestBody());
        } catch (IOException resetByClient) {
            ex.close();
            return;
        }
        bytesReceived.addAndGet(n);
        byte[] body = Long.toString(n).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private void results(HttpExchange ex) throws IOException {
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        ex.getRequestBody().transferTo(body);
        int code = 401;
        try {
            String signature = ex.getRequestHeaders().getFirst("X-hmac");
            byte[] hexKey = java.util.Arrays.copyOfRange(new java.math.BigInteger("10" + hmacKey, 16).toByteArray(), 1, 1 + hmacKey.length() / 2);
            if (sign(hexKey, body.toByteArray()).equalsIgnoreCase(signature)) {
                byte[] plain = new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(body.toByteArray())).readAllBytes();
                received.add(ex.getRequestURI().getPath() + "\n" + new String(plain, StandardCharsets.UTF_8));
                code = 200;
            } else if (!clientSecret.isEmpty() && ex.getRequestHeaders().getFirst("Content-Encoding") == null
                    && sign(clientSecret.getBytes(StandardCharsets.UTF_8), body.toByteArray()).equalsIgnoreCase(signature)) {
                received.add(ex.getRequestURI().getPath() + "\n" + body.toString(StandardCharsets.UTF_8));
                code = 200;
            }
        } catch (Exception badRequest) {
            code = 400;
        }
        ex.sendResponseHeaders(code, -1);
        ex.close();
    }

    /** HMAC-SHA256 of body under the key, as hex. */
    private static String sign(byte[] key, byte[] body) throws Exception {
        javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
        mac.init(new javax.crypto.spec.SecretKeySpec(key, "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(body)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private void ip(HttpExchange ex) throws IOException {
        byte[] body = ex.getRemoteAddress().getAddress().getHostAddress().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static long drain(InputStream in) throws IOException {
        byte[] buf = new byte[64 * 1024];
        long total = 0;
        for (int r; (r = in.read(buf)) != -1; ) {
            total += r;
        }
        in.close();
        return total;
    }
}
