package com.ixvoza.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the SecLib events server (the hosts of com.ixvoza.lib.sec.Configuration.Env), which
 * can't be had here. Tests and the start runner use it; it is not part of the app.
 *
 * What it serves (HTTPS, on the loopback address):
 * - GET "/" or "/sec": the home document, {"links": {rel: {"href": url}}} with the submit-events,
 *   submit-events-anonymously and settings links that LifecycleCache.setHomedoc reads. The links
 *   are built from the request's Host header, so they point back at this server by host name.
 * - GET "/settings": the client settings, the file settings.json of the data folder (stubs/events).
 * - POST "/submit" and "/submit-anonymously": a batch of events (a JSON array, gzipped when the
 *   Content-Encoding header says so) as SecEventRequest sends it. Each event is kept with the
 *   request's path and headers (see received()); the answer is the status set by setSubmitStatus
 *   (200 unless told otherwise), and a batch answered with an error status is not kept.
 *
 * How the app reaches it: the URLs are fixed in Configuration.Env (https, default port), so the JVM
 * running the app maps their host names to this machine and trusts this server's certificate:
 *   -Djdk.net.hosts.file=src/test/resources/tracking/hosts
 *   -Djavax.net.ssl.trustStore=src/test/resources/tracking/events.p12
 *   -Djavax.net.ssl.trustStorePassword=changeit
 * The server serves the same keystore: a self-signed certificate for the Env host names. It ships
 * ready made because the JVM reads its trust store when it first sets up https, which may be
 * before any test starts this server.
 * Under Robolectric the app's https must be the JDK's own: run with @ConscryptMode(OFF) (with
 * Robolectric's Conscrypt the JDK's TLS classes fail to load).
 * Start it with start(443): the default https port, which needs root.
 */
public final class EventsServer {

    public static final String REL_SUBMIT = "http://a42.ixvoza.com/rels/sec/submit-events";
    public static final String REL_SUBMIT_ANONYMOUSLY = "http://a42.ixvoza.com/rels/sec/submit-events-anonymously";
    public static final String REL_SETTINGS = "http://a42.ixvoza.com/rels/sec/settings";

    /** One event as it was received. */
    public static final class Received {
        public final String path;
        public final Map<String, String> headers;
        public final JSONObject event;

        Received(String path, Map<String, String> headers, JSONObject event) {
            this.path = path;
            this.headers = headers;
            this.event = event;
        }
    }

    private final File dataDir;
    private final File keyStore;
    private final char[] password;
    private final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private volatile int submitStatus = 200;
    private HttpsServer server;

    /**
     * @param dataDir  folder of the data files (stubs/events)
     * @param keyStore PKCS12 keystore holding the server's key
     * @param password the keystore's password
     */
    public EventsServer(File dataDir, File keyStore, String password) {
        this.dataDir = dataDir;
        this.keyStore = keyStore;
        this.password = password.toCharArray();
    }

    /**
     * The server configured by the JVM's trust store settings (javax.net.ssl.trustStore and
     * javax.net.ssl.trustStorePassword), serving the data files of stubs/events.
     */
    public static EventsServer fromSystemProperties() {
        String trustStore = System.getProperty("javax.net.ssl.trustStore");
        String password = System.getProperty("javax.net.ssl.trustStorePassword");
        if (trustStore == null || password == null || System.getProperty("jdk.net.hosts.file") == null) {
            throw new IllegalStateException("Run with -Djdk.net.hosts.file, -Djavax.net.ssl.trustStore and"
                    + " -Djavax.net.ssl.trustStorePassword set (see the top comment)");
        }
        return new EventsServer(new File("stubs/events"), new File(trustStore), password);
    }

    /**
     * Starts serving on the loopback address at the given port.
     */
    public void start(int port) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            store.load(in, password);
        }
        // the JDK's own TLS, also where Robolectric put Conscrypt first among the providers
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keyManagers.init(store, password);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Status answered to the next submits. */
    public void setSubmitStatus(int status) {
        submitStatus = status;
    }

    /** The events kept so far, oldest first. */
    public List<Received> received() {
        synchronized (received) {
            return new ArrayList<Received>(received);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && ("/".equals(path) || "/sec".equals(path))) {
                send(exchange, 200, homeDocument(exchange.getRequestHeaders().getFirst("Host")).toString());
            } else if ("GET".equals(method) && "/settings".equals(path)) {
                send(exchange, 200, new String(Files.readAllBytes(new File(dataDir, "settings.json").toPath()),
                        StandardCharsets.UTF_8));
            } else if ("POST".equals(method) && ("/submit".equals(path) || "/submit-anonymously".equals(path))) {
                submit(exchange, path);
            } else {
                send(exchange, 404, "");
            }
        } catch (JSONException e) {
            send(exchange, 400, String.valueOf(e.getMessage()));
        } finally {
            exchange.close();
        }
    }

    private JSONObject homeDocument(String host) throws JSONException {
        String base = "https://" + host;
        JSONObject links = new JSONObject();
        links.put(REL_SUBMIT, new JSONObject().put("href", base + "/submit"));
        links.put(REL_SUBMIT_ANONYMOUSLY, new JSONObject().put("href", base + "/submit-anonymously"));
        links.put(REL_SETTINGS, new JSONObject().put("href", base + "/settings"));
        return new JSONObject().put("links", links);
    }

    private void submit(HttpExchange exchange, String path) throws IOException, JSONException {
        InputStream body = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        JSONArray events = new JSONArray(new String(body.readAllBytes(), StandardCharsets.UTF_8));
        int status = submitStatus;
        if (status < 300) {
            Map<String, String> headers = new HashMap<String, String>();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            for (int i = 0; i < events.length(); i++) {
                received.add(new Received(path, headers, events.getJSONObject(i)));
            }
        }
        send(exchange, status, "");
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
