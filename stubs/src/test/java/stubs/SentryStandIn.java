/*
 * Stand-in for the crash-report (Sentry) server (test support, not part of the app).
 * A small HTTP server on 127.0.0.1 (free port) that accepts the events the Sentry 1.7 client
 * sends: POST /api/<project>/store/ with a (possibly gzip/base64-encoded) JSON event; it answers
 * 200 {"id": ...} and keeps the raw bodies it received.
 * The app is pointed here by a setting, never by the API key: the task SDK preference
 * "sentry_dsn" (file "raltatia_sdk_settings") = dsn() replaces the DSN of the API secret
 * (app.logging.sentry.SentryLogger.init).
 * Start: SentryStandIn s = SentryStandIn.start(); s.dsn(); s.awaitEvent(ms); ... s.stop();
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class SentryStandIn {
    private final HttpServer server;
    private final LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();

    private SentryStandIn(HttpServer server) {
        this.server = server;
    }

    public static SentryStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        SentryStandIn standIn = new SentryStandIn(server);
        server.createContext("/api/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) body.write(buffer, 0, n);
            }
            standIn.events.add(exchange.getRequestURI().getPath() + " " + body.size());
            byte[] answer = ("{\"id\":\"" + UUID.randomUUID().toString().replace("-", "") + "\"}")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return standIn;
    }

    /** DSN of project 1 with a public key, for the "sentry_dsn" setting. */
    public String dsn() {
        return "http://public@127.0.0.1:" + server.getAddress().getPort() + "/1";
    }

    /** The next received event as "path bodySize", or null after the timeout. */
    public String awaitEvent(long millis) throws InterruptedException {
        return events.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }
}
