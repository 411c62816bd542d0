/*
 * Stand-in for the app's server, which cannot be had here. Plain Java on the JDK alone
 * (com.sun.net.httpserver); not part of the app's classes: the app reaches it only over HTTP,
 * through the hosts that the system properties main.host, log.host and upload.host name.
 *
 * Answers the service paths the app builds (/bama[.wl]/service/s.php, livebc, paycore, social,
 * /im/service.php: the "type" parameter picks the handler; /opera/service/s.php: "ac"), the log
 * request, uploads (/up/...), media files (/media/<name>, byte ranges) and the web pages the app
 * opens (plain HTML). Answers are computed from the store (store/*.json, see Store.java); the
 * handlers of each part of the app are registered by Watching, People, Money, Karaoke and Opera.
 * Tests and the start runner load it with the working folder at the project's top (stubs/server/store).
 *
 * Run alone: java -cp target/test-classes server.Server [port]   (0 or none = a free port)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public final class Server {

    /** A handler of one request type: returns a Map or List (sent as JSON), a String or a Raw. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** Bytes with their content type. */
    public static final class Raw {
        final byte[] bytes;
        final String contentType;

        public Raw(byte[] bytes, String contentType) {
            this.bytes = bytes;
            this.contentType = contentType;
        }
    }

    /** One request: its path, query and form parameters, body, and the signed-in user. */
    public final class Request {
        public final String path;
        public final String method;
        public final Map<String, String> params;
        public final byte[] body;
        public final Map<String, List<String>> headers;

        Request(String path, String method, Map<String, String> params, byte[] body, Map<String, List<String>> headers) {
            this.path = path;
            this.method = method;
            this.params = params;
            this.body = body;
            this.headers = headers;
        }

        public String get(String name) {
            return params.getOrDefault(name, "");
        }

        public int num(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name).trim());
            } catch (Exception e) {
                return fallback;
            }
        }

        /** The user that suid and utoken (issued at sign-in) name, or null. */
        public Map<String, Object> user() {
            String suid = tokens.get(get("utoken"));
            if (suid == null || !suid.equals(get("suid"))) return null;
            return store.find("users", "suid", suid);
        }

        public Store store() {
            return store;
        }

        public Server server() {
            return Server.this;
        }
    }

    public final Store store;
    final Map<String, Handler> types = new ConcurrentHashMap<>();
    final Map<String, Handler> actions = new ConcurrentHashMap<>();
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private HttpServer http;
    private java.net.ServerSocket front;
    private String base;

    public Server(Store store) {
        this.store = store;
        Watching.register(this);
        People.register(this);
        Money.register(this);
        Karaoke.register(this);
        Opera.register(this);
    }

    /** The main app's request types (the "type" parameter). */
    public void type(String name, Handler handler) {
        types.put(name, handler);
    }

    /** Opera's actions (the "ac" parameter). */
    public void action(String name, Handler handler) {
        actions.put(name, handler);
    }

    /** A new token for the user; requests that carry it with the user's suid are that user's. */
    public String issueToken(Object suid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, String.valueOf(suid));
        return token;
    }

    /** The address the app reaches this server at, such as http://127.0.0.1:8080. */
    public String base() {
        return base;
    }

    /** The full address of a path of this server (a media file, a page). */
    public String url(String path) {
        return base + path;
    }

    public static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    public Server start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
        front = new java.net.ServerSocket(port, 50, java.net.InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> front(front, http.getAddress().getPort()), "stand-in-front");
        accept.setDaemon(true);
        accept.start();
        base = "http://127.0.0.1:" + front.getLocalPort();
        return this;
    }

    /**
     * The front the app talks to: a query sent unencoded, which
     * a real server takes but the JDK server refuses (400, java.net.URI); the front percent-encodes
     * those characters in each connection's request line and relays the rest (replies close the
     * connection, see send).
     */
    private static void front(java.net.ServerSocket front, int port) {
        while (true) {
            try {
                java.net.Socket client = front.accept();
                java.net.Socket back = new java.net.Socket("127.0.0.1", port);
                InputStream in = client.getInputStream();
                Thread up = new Thread(() -> {
                    try {
                        StringBuilder line = new StringBuilder();
                        for (int c; (c = in.read()) >= 0 && c != '\n'; ) line.append("{}|\\^`\"<>".indexOf(c) >= 0 ? String.format("%%%02X", c) : String.valueOf((char) c));
                        back.getOutputStream().write((line + "\n").getBytes(StandardCharsets.ISO_8859_1));
                        in.transferTo(back.getOutputStream());
                        back.shutdownOutput();
                    } catch (IOException ignored) {
                    }
                }, "stand-in-front");
                up.setDaemon(true);
                up.start();
                Thread down = new Thread(() -> {
                    try (java.net.Socket c = client; java.net.Socket b = back) {
                        b.getInputStream().transferTo(c.getOutputStream());
                    } catch (IOException ignored) {
                    }
                }, "stand-in-front");
                down.setDaemon(true);
                down.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    public void stop() {
        if (http != null) http.stop(0);
        try {
            if (front != null) front.close();
        } catch (IOException ignored) {
        }
    }

    /** A server on the store files of stubs/server/store (or the folder that store.path names). */
    public static Server load() throws IOException {
        Path dir = Paths.get(System.getProperty("store.path", "stubs/server/store"));
        List<String> files = new ArrayList<>();
        try (java.util.stream.Stream<Path> paths = Files.list(dir)) {
            for (Path file : (Iterable<Path>) paths.sorted()::iterator) {
                if (file.toString().endsWith(".json")) files.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
            }
        }
        return new Server(new Store(files));
    }

    private static Server shared;

    /**
     * One server for this JVM, started on a free port on first call, with the host properties
     * pointed at it; later calls (also from other class loaders) find it through the properties.
     */
    public static synchronized String startShared() throws IOException {
        if (System.getProperty("main.host") == null) {
            shared = load().start(0);
            System.setProperty("main.host", shared.base());
            System.setProperty("log.host", shared.base());
            System.setProperty("upload.host", shared.base());
        }
        return System.getProperty("main.host");
    }

    public static void main(String[] args) throws IOException {
        Server server = load().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in server listening at " + server.base());
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseQuery(ex.getRequestURI().getRawQuery(), params);
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8), params);
            }
            String plain = params.containsKey("data") ? ShadowNativeDES.decrypt(params.get("data")) : null;
            Object fields = plain == null ? null : Json.parse(plain);
            if (fields instanceof Map) {
                // an encrypted post (NativeDES): its fields are the request's parameters
                params.put("data", plain);
                for (Map.Entry<?, ?> e : ((Map<?, ?>) fields).entrySet()) {
                    params.putIfAbsent(String.valueOf(e.getKey()), e.getValue() instanceof String ? (String) e.getValue() : Json.write(e.getValue()));
                }
            }
            Request request = new Request(path, ex.getRequestMethod(), params, body, ex.getRequestHeaders());
            if (path.startsWith("/up/")) {
                if (body.length > 0) {
                    uploads.put(path, body);
                    send(ex, 200, Json.write(map("status", 0, "url", url(path))).getBytes(StandardCharsets.UTF_8), "application/json");
                } else {
                    sendBytes(ex, uploads.get(path), "application/octet-stream");
                }
            } else if (path.startsWith("/media/")) {
                sendBytes(ex, media(path.substring("/media/".length())), mediaType(path));
            } else if (path.endsWith("/logs/log.php")) {
                send(ex, 200, Json.write(map("status", 0)).getBytes(StandardCharsets.UTF_8), "application/json");
            } else if (path.startsWith("/opera/")) {
                String ac = path.endsWith("/report.php") ? "report" : request.get("ac");
                answer(ex, actions.get(ac), "ac", ac, request);
            } else if (path.endsWith("/s.php") || path.endsWith("_serv.php") || path.equals("/im/service.php")) {
                String type = request.get("type");
                if (type.isEmpty() && request.get("data").startsWith("{")) type = String.valueOf(((Map<?, ?>) Json.parse(request.get("data"))).get("Act")); // the IM service's
                answer(ex, types.get(type), "type", type, request);
            } else if (path.endsWith(".html") || path.endsWith(".htm") || path.endsWith(".php")) {
                send(ex, 200, page(path).getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
            } else {
                send(ex, 404, new byte[0], "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            ex.close();
        }
    }

    private void answer(HttpExchange ex, Handler handler, String param, String name, Request request) throws Exception {
        Object reply = handler == null
                ? map("status", -1, "code", -1, "msg", "unknown " + param + ": " + name)
                : handler.handle(request);
        if (reply instanceof Raw) {
            send(ex, 200, ((Raw) reply).bytes, ((Raw) reply).contentType);
        } else if (reply instanceof String) {
            send(ex, 200, ((String) reply).getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        } else {
            send(ex, 200, Json.write(absolute(reply)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
        }
    }

    /** A copy of a reply in which the store's paths of this server ("/media/...", "/up/...") are full addresses. */
    private Object absolute(Object v) {
        if (v instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) copy.put(String.valueOf(e.getKey()), absolute(e.getValue()));
            return copy;
        }
        if (v instanceof List) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (List<?>) v) copy.add(absolute(o));
            return copy;
        }
        if (v instanceof String && (((String) v).startsWith("/media/") || ((String) v).startsWith("/up/"))) return base + v;
        return v;
    }

    /** A plain page for the web views: its title is the page's path. */
    private String page(String path) {
        return "<html><head><meta charset=\"utf-8\"><title>" + path + "</title></head><body><h1>"
                + path + "</h1><p>stand-in page</p></body></html>";
    }

    /**
     * A media file the store names (kind "files", by "name"): its "text" as UTF-8 when it has
     * one (lyrics), else "size" bytes (default 256 KiB) made from its name; null when unknown.
     */
    public byte[] media(String name) {
        Map<String, Object> file = store.find("files", "name", name);
        if (file == null) return null;
        if (file.get("text") != null) return file.get("text").toString().getBytes(StandardCharsets.UTF_8);
        long size = file.get("size") == null ? 262144 : Store.number(file.get("size"));
        byte[] bytes = new byte[(int) size];
        long seed = name.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            seed = seed * 6364136223846793005L + 1442695040888963407L;
            bytes[i] = (byte) (seed >>> 56);
        }
        return bytes;
    }

    private static String mediaType(String path) {
        if (path.endsWith(".mp4")) return "video/mp4";
        if (path.endsWith(".mp3")) return "audio/mpeg";
        if (path.endsWith(".m4a")) return "audio/mp4";
        if (path.endsWith(".lrc") || path.endsWith(".txt")) return "text/plain; charset=utf-8";
        if (path.endsWith(".jpg") || path.endsWith(".png")) return "image/" + path.substring(path.lastIndexOf('.') + 1);
        return "application/octet-stream";
    }

    /** Whole or a byte range ("Range: bytes=a-b"), 404 when there is nothing. */
    private void sendBytes(HttpExchange ex, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            send(ex, 404, new byte[0], "text/plain");
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=")) {
            String[] ab = range.substring(6).split("-", -1);
            int from = ab[0].isEmpty() ? bytes.length - Integer.parseInt(ab[1]) : Integer.parseInt(ab[0]);
            int to = ab[0].isEmpty() || ab[1].isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(ab[1]), bytes.length - 1);
            if (from >= bytes.length || from > to) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, new byte[0], type);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
            send(ex, 206, Arrays.copyOfRange(bytes, from, to + 1), type);
            return;
        }
        send(ex, 200, bytes, type);
    }

    private static void send(HttpExchange ex, int status, byte[] bytes, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length == 0 ? -1 : bytes.length);
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null) return;
        for (String pair : query.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
                into.put(key, value);
            }
        }
    }

    /** One page of a list in the app's list shape: status 0, list, hasmore (1 or 0), curpage. */
    public static Map<String, Object> pageOf(List<Map<String, Object>> all, int pg, int ps, int startPage) {
        List<Map<String, Object>> page = Store.page(all, pg, ps, startPage);
        boolean more = (long) (pg - startPage + 1) * ps < all.size();
        return map("status", 0, "list", page, "hasmore", more ? 1 : 0, "curpage", pg);
    }

    /** The store's records of a kind, as a new list (for paging and sorting by a handler). */
    public List<Map<String, Object>> list(String kind) {
        synchronized (store) {
            return new ArrayList<>(store.all(kind));
        }
    }
}
