package com.ixvoza.stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * STAND-IN for the portal backend (the app's api url, the profile's WebUrl, the poll URLs), which
 * can't be had here. A plain HTTP server (com.sun.net.httpserver) on 127.0.0.1 that answers from
 * data files and keeps what is posted to it. Not part of the app.
 *
 * <h3>How request paths map to files</h3>
 * The data root is {@code stubs/portal/} (or the given root). The query string is ignored. For a
 * request path {@code /a/b/c} the first of these that is a file is served:
 * <ol>
 * <li>{@code <root>/a/b/c} (exact name, e.g. images {@code /img/logo.png}, pages {@code /web/index.html})</li>
 * <li>{@code <root>/a/b/c.json}</li>
 * <li>{@code <root>/a/b/c/index.html}, then {@code <root>/a/b/c/index.json} (a directory)</li>
 * </ol>
 * Nothing found: 404. The app is pointed at the server with the debug config file
 * ({@code apiurl:http://127.0.0.1:<port>/ssp/api}), so the api's files live under
 * {@code stubs/portal/ssp/api/}: the profile {@code GET <apiurl>/profile/<mcc>} is
 * {@code ssp/api/profile/<mcc>.json}, a profile attribute {@code <apiurl>/profile/<mcc>/<name>} is
 * {@code ssp/api/profile/<mcc>/<name>.json}; services lists, dashboards and poll documents go
 * under the path the app asks for in the same way. Other areas add new files only.
 *
 * <h3>Content</h3>
 * In text files (.json, .html, .htm, .txt, .js, .css, .xml) every {@code ${base}} is replaced by
 * the server's own address {@code http://127.0.0.1:<port>}, so data can name URLs of this server
 * (the profile's WebUrl, image and poll URLs) without knowing its port. Content types by
 * extension: .json {@code application/vnd.ssp.widget+json; version=1.0; charset=UTF-8} (a file
 * ending {@code .plain.json} gets {@code application/json; charset=UTF-8}), .html/.htm
 * {@code text/html; charset=UTF-8}, .png/.jpg/.jpeg/.gif/.webp {@code image/...}.
 *
 * <h3>Caching headers</h3>
 * Every answer carries {@code Date} (now), {@code Expires} (now + the expiry, default 3600 s, see
 * {@link #setExpirySeconds(long)}) and {@code Cache-Control: max-age=<expiry>}. Files carry an
 * {@code ETag} computed from the served bytes (SHA-1); a request whose {@code If-None-Match}
 * names that ETag (or {@code *}) gets {@code 304 Not Modified} with no body.
 *
 * <h3>Posts</h3>
 * A POST (or PUT) body is kept in memory ({@link #getPosts()}). A post is answered with the file its
 * path maps to (200), else {@code 204 No Content}. {@link #getRequests()} lists every request.
 *
 * <h3>Use</h3>
 * Tests: {@code PortalServer server = new PortalServer(new File("stubs/portal"), 0).start();}
 * ... {@code server.getBaseUrl()} ... {@code server.stop();}.
 */
public class PortalServer {

    /** One request as received. */
    public static class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;
        public final int status;

        Request(String method, String path, String query, Map<String, String> headers, String body, int status) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.status = status;
        }

        /** A header by its name, any case; null if not sent. */
        public String header(String name) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                if (e.getKey().equalsIgnoreCase(name)) {
                    return e.getValue();
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " -> " + status;
        }
    }

    private final File root;
    private final int requestedPort;
    private HttpServer server;
    private ExecutorService executor;
    private volatile long expirySeconds = 3600;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());

    /**
     * @param root the data files' folder (stubs/portal)
     * @param port the port, 0 for a free one
     */
    public PortalServer(File root, int port) {
        this.root = root;
        this.requestedPort = port;
    }

    public PortalServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newFixedThreadPool(8);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** {@code http://127.0.0.1:<port>}, what {@code ${base}} stands for in the data files. */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + getPort();
    }

    public void setExpirySeconds(long expirySeconds) {
        this.expirySeconds = expirySeconds;
    }

    /** Every request so far, in order. */
    public List<Request> getRequests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    /** The POST/PUT requests so far, with their bodies. */
    public List<Request> getPosts() {
        List<Request> posts = new ArrayList<Request>();
        for (Request r : getRequests()) {
            if (r.method.equals("POST") || r.method.equals("PUT")) {
                posts.add(r);
            }
        }
        return posts;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String method = exchange.getRequestMethod().toUpperCase(Locale.US);
            String path = uri.getPath();
            byte[] in = readFully(exchange.getRequestBody());
            String body = new String(in, StandardCharsets.UTF_8);
            boolean posted = method.equals("POST") || method.equals("PUT");

            Headers out = exchange.getResponseHeaders();
            long now = System.currentTimeMillis();
            out.set("Date", httpDate(now));
            out.set("Expires", httpDate(now + expirySeconds * 1000L));
            out.set("Cache-Control", "max-age=" + expirySeconds);

            File file = path.contains("..") ? null : find(path);
            int status;
            byte[] content = null;
            if (file == null) {
                status = posted ? 204 : 404;
            } else {
                content = Files.readAllBytes(file.toPath());
                String type = contentType(file.getName());
                if (type.startsWith("text/") || type.contains("json") || file.getName().endsWith(".js")) {
                    content = new String(content, StandardCharsets.UTF_8).replace("${base}", getBaseUrl())
                            .getBytes(StandardCharsets.UTF_8);
                }
                String etag = "\"" + sha1(content) + "\"";
                out.set("ETag", etag);
                if (!posted && matches(exchange.getRequestHeaders().getFirst("If-None-Match"), etag)) {
                    status = 304;
                    content = null;
                } else {
                    status = 200;
                    out.set("Content-Type", type);
                }
            }

            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
                headers.put(e.getKey(), String.join(", ", e.getValue()));
            }
            requests.add(new Request(method, path, uri.getRawQuery(), headers, body, status));

            if (content == null || method.equals("HEAD")) {
                exchange.sendResponseHeaders(status, -1);
            } else {
                exchange.sendResponseHeaders(status, content.length);
                OutputStream os = exchange.getResponseBody();
                os.write(content);
                os.close();
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private File find(String path) {
        String[] candidates = { path, path + ".json", path + "/index.html", path + "/index.json" };
        for (String candidate : candidates) {
            File f = new File(root, candidate);
            if (f.isFile()) {
                return f;
            }
        }
        return null;
    }

    private static boolean matches(String ifNoneMatch, String etag) {
        if (ifNoneMatch == null) {
            return false;
        }
        for (String tag : ifNoneMatch.split(",")) {
            tag = tag.trim();
            if (tag.startsWith("W/")) {
                tag = tag.substring(2);
            }
            if (tag.equals("*") || tag.equals(etag)) {
                return true;
            }
        }
        return false;
    }

    static String contentType(String name) {
        String n = name.toLowerCase(Locale.US);
        if (n.endsWith(".plain.json")) return "application/json; charset=UTF-8";
        if (n.endsWith(".json")) return "application/vnd.ssp.widget+json; version=1.0; charset=UTF-8";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=UTF-8";
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".gif")) return "image/gif";
        if (n.endsWith(".webp")) return "image/webp";
        if (n.endsWith(".txt")) return "text/plain; charset=UTF-8";
        if (n.endsWith(".css")) return "text/css; charset=UTF-8";
        if (n.endsWith(".xml")) return "text/xml; charset=UTF-8";
        if (n.endsWith(".js")) return "application/javascript; charset=UTF-8";
        return "application/octet-stream";
    }

    private static String httpDate(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(millis));
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    private static byte[] readFully(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

}
