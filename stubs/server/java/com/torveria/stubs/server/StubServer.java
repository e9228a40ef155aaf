package com.torveria.stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Executors;
import java.util.function.Function;

/**
 * Stand-in for the app's backend (the public server, the school servers, the live server and the
 * media hosts), not the real server. It runs in the tests' JVM (or alone through main) on a free
 * loopback port and keeps its state in memory, seeded from backend-seed.json; every reply is
 * computed from the request and that state.
 *
 * The wire format (decided, shared with the app's request layer):
 * - Every API call is an HTTP POST to the endpoint URL: the public server
 *   http://sync.app.example/school_server_api.mpl, the school server
 *   "http://" + serverHome + "/school_server_api.mpl" of the chosen ServerData, or the live server
 *   http://live.app.example/live_server_api.mpl (setUrlType(1) and matchItem_getList). The body is
 *   application/x-www-form-urlencoded (UTF-8), or multipart/form-data when the RequestParams hold
 *   files (each File under its key; a File[] repeats the key).
 * - Fields: method (the setMethod name), version when setVersion was called, then the parameters.
 *   A null parameter is left out; the server treats absent, "" and "null" alike.
 * - Signing (on unless setNeedSignAndVerify(false)): the app adds sign = lower-case hex MD5 of the
 *   text fields other than sign, sorted by name, joined as name=value&name=value. The server
 *   checks a sign that is present and answers status 0 "sign error" when it does not match.
 * - Reply: always HTTP 200 with a JSON object {"status":1,"msg":"","data":<payload>}. status 1 is
 *   success and data (object, array, string, or absent = "") goes to the Data class; any other
 *   status is a failure and msg is the text shown to the user. HTTP errors or unreadable replies
 *   are failures too.
 * - Tokens: the Data classes send token themselves; the server answers status 0 "token invalid"
 *   for an unknown token where one is needed.
 * - Files (launch image, avatars, uploads, update apk, web pages) are plain GETs of paths on
 *   whichever host the app names; they are served from the state whatever the Host header is.
 * - Tests and the start command reach this server through the JVM proxy settings
 *   http.proxyHost=127.0.0.1, http.proxyPort=port, so no address in the code changes.
 *
 * Which host answers which method: sync.app.example the public methods, live.app.example the live
 * ones (live_* and matchItem_getList), any other host is the school server whose serverHome it
 * is. Lists page with pageNum counted from 0 and pageData items per page; cursor lists (circles,
 * comments) return the items after lastCircleId / lastCommentId, newest first.
 *
 * Tests: int port = StubServer.start(); StubServer.smsCode(phone) gives the last SMS code sent
 * to a phone (also printed to stdout); StubServer.videoLength(url) the length listed for a video; StubServer.reset() reseeds; StubServer.stop() ends it.
 */
public final class StubServer {
    static final String PUBLIC_HOST = "sync.app.example";
    static final String LIVE_HOST = "live.app.example";
    static final Set<String> PUBLIC_METHODS = new HashSet<>(Arrays.asList("get_start_img", "app_update",
            "app_upload_dev_info", "app_upload_error", "app_current_server_get", "app_server_get"));

    private static HttpServer server;
    private static State state;
    private static final Map<String, Function<Req, Object>> handlers = new HashMap<>();

    static {
        new PublicApi().register(handlers);
        new AccountApi().register(handlers);
        new CircleApi().register(handlers);
        new TeachingApi().register(handlers);
        new LiveApi().register(handlers);
    }

    private StubServer() {
    }

    /** Starts the server once (later calls return the same port) and points the JVM proxy at it. */
    public static synchronized int start() {
        if (server == null) {
            try {
                state = new State();
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", StubServer::serve);
            server.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        String port = String.valueOf(server.getAddress().getPort());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Drops every change and reloads the seed. */
    public static synchronized void reset() {
        state = new State();
    }

    /** The last SMS code sent to this phone, or null. */
    public static synchronized String smsCode(String phone) {
        return state == null ? null : state.lastSms.get(phone);
    }

    /** The length in ms that the state lists for the video served at this URL, or -1. */
    public static synchronized int videoLength(String url) {
        return state == null ? -1 : state.videoLength(url.replaceFirst("^[a-z]+://[^/]*", ""));
    }

    public static void main(String[] args) throws Exception {
        System.out.println("[stub-server] listening on 127.0.0.1:" + start());
        Thread.currentThread().join();
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = uri.getHost();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            if (path.endsWith("_api.mpl")) {
                Req req = new Req(host);
                Forms.parse(ex, req);
                byte[] reply = Json.write(call(req)).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
            } else {
                sendFile(ex, path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> call(Req req) {
        String method = req.p("method");
        try {
            synchronized (StubServer.class) {
                checkSign(req);
                Function<Req, Object> h = handlers.get(method);
                boolean isPublic = PUBLIC_METHODS.contains(method);
                boolean isLive = method != null && (method.startsWith("live_") || method.equals("matchItem_getList"));
                boolean hostOk = req.host.equals(PUBLIC_HOST) ? isPublic
                        : req.host.equals(LIVE_HOST) ? isLive : !isPublic && !isLive;
                if (h == null || !hostOk) throw new Req.Fail("unknown method " + method);
                Object data = h.apply(req);
                return State.map("status", 1, "msg", "", "data", data == null ? "" : data);
            }
        } catch (Req.Fail f) {
            System.out.println("[stub-server] " + req.host + " " + method + " refused: " + f.getMessage());
            return State.map("status", 0, "msg", f.getMessage());
        }
    }

    private static void checkSign(Req req) {
        String sign = req.fields.get("sign");
        if (sign == null) return;
        List<String> parts = new ArrayList<>();
        for (Map.Entry<String, String> e : new TreeMap<>(req.fields).entrySet()) {
            if (!e.getKey().equals("sign")) parts.add(e.getKey() + "=" + e.getValue());
        }
        if (!State.md5(String.join("&", parts)).equals(sign)) throw new Req.Fail("sign error");
    }

    /** A stored file, with Range support for the resumable update download. */
    private static void sendFile(HttpExchange ex, String path) throws IOException {
        byte[] data;
        String type;
        synchronized (StubServer.class) {
            data = state.files.get(URLDecoder.decode(path, "UTF-8"));
            type = state.fileTypes.get(URLDecoder.decode(path, "UTF-8"));
        }
        if (data == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            from = Integer.parseInt(range.substring(6).split("-")[0].trim());
            if (from >= data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
        }
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, head ? -1 : data.length - from);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(data, from, data.length - from);
        }
    }

    static State state() {
        return state;
    }
}
