/*
 * Stand-in for the game platform's servers (config, sns/kobox, open/rocket, user and pay hosts), which
 * can't be had. Not the real servers: a small loopback HTTP server that answers the paths the app calls
 * with JSON shaped as the app's own response classes read it, from the data files in
 * stubs/standin/server/data and from what the client sent (see Routes).
 */
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The stand-in server: start() binds 127.0.0.1 on the given port (0 = any free port), getBaseUrl() tells
 * where it listens, serverConfigJson() is the ServerConfig JSON that points every host of the app at it.
 */
public class StandInServer {

    private final int requestedPort;
    private final Routes routes;
    private HttpServer server;
    private ServerSocket front;
    private ExecutorService executor;
    /** The app's open connections: stop() closes them, as a server that goes away does, so no client waits on one. */
    private final java.util.Set<Socket> clients = java.util.concurrent.ConcurrentHashMap.newKeySet();

    public StandInServer() {
        this(0, defaultDataDir());
    }

    public StandInServer(int port, File dataDir) {
        this.requestedPort = port;
        this.routes = new Routes(new DataStore(dataDir));
    }

    /** The data folder: system property standin.data, else stubs/standin/server/data under the project dir. */
    public static File defaultDataDir() {
        String dir = System.getProperty("standin.data");
        if (dir == null || dir.isEmpty()) {
            dir = System.getProperty("user.dir") + "/stubs/standin/server/data";
        }
        return new File(dir);
    }

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        front = new ServerSocket(requestedPort, 50, InetAddress.getLoopbackAddress());
        final ServerSocket accepting = front;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                while (!accepting.isClosed()) {
                    try {
                        final Socket client = accepting.accept();
                        clients.add(client);
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                relay(client);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    } catch (RuntimeException e) {
                        // the executor was shut down by stop()
                    }
                }
            }
        });
        routes.setBaseUrl(getBaseUrl());
    }

    /**
     * The app sends some addresses with characters a URI may not hold (ExchangeManager puts raw JSON in
     * the query), which a real server takes and com.sun.net.httpserver refuses with 400. So the port the
     * app calls is this relay: it escapes those characters in the request line, asks for one request per
     * connection, and hands the connection on to the HTTP server.
     */
    private void relay(Socket client) {
        Socket back = null;
        try {
            final InputStream in = new java.io.BufferedInputStream(client.getInputStream());
            in.mark(1);
            if (in.read() == GamepadRoutes.STATS_FIRST_BYTE) {
                in.reset();
                routes.gamepad.takeStats(in);
                return;
            }
            in.reset();
            back = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int last4 = 0;
            while (last4 != 0x0d0a0d0a && (b = in.read()) != -1) {
                head.write(b);
                last4 = (last4 << 8) | b;
            }
            String[] lines = new String(head.toByteArray(), StandardCharsets.ISO_8859_1).split("\r\n");
            StringBuilder out = new StringBuilder(escapeTarget(lines[0])).append("\r\n");
            for (int i = 1; i < lines.length; i++) {
                if (!lines[i].isEmpty() && !lines[i].toLowerCase().startsWith("connection:")) {
                    out.append(lines[i]).append("\r\n");
                }
            }
            out.append("Connection: close\r\n\r\n");
            final OutputStream toServer = back.getOutputStream();
            toServer.write(out.toString().getBytes(StandardCharsets.ISO_8859_1));
            toServer.flush();
            final Socket server = back;
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    pipe(in, toServer, server);
                }
            });
            pipe(back.getInputStream(), client.getOutputStream(), client);
        } catch (Exception e) {
            // the client or the server went away
        } finally {
            closeQuietly(client);
            clients.remove(client);
            closeQuietly(back);
        }
    }

    /** "GET /a?data={"x":1} HTTP/1.1" to "GET /a?data=%7B%22x%22:1%7D HTTP/1.1". */
    private static String escapeTarget(String requestLine) {
        int from = requestLine.indexOf(' ') + 1;
        int to = requestLine.lastIndexOf(' ');
        if (from <= 0 || to < from) {
            return requestLine;
        }
        StringBuilder sb = new StringBuilder(requestLine.substring(0, from));
        for (int i = from; i < to; i++) {
            char c = requestLine.charAt(i);
            if (c > 0x7e || c < 0x21 || "\"{}|\\^<>`".indexOf(c) >= 0) {
                sb.append(String.format("%%%02X", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append(requestLine.substring(to)).toString();
    }

    private static void pipe(InputStream in, OutputStream out, Socket closeWhenDone) {
        byte[] buf = new byte[8192];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                out.flush();
            }
            closeWhenDone.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private static void closeQuietly(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    public synchronized void stop() {
        if (server != null) {
            try {
                front.close();
            } catch (IOException e) {
                // already closed
            }
            server.stop(0);
            executor.shutdownNow();
            for (Socket client : clients) {
                closeQuietly(client);
            }
            server = null;
            front = null;
            executor = null;
        }
    }

    public synchronized String getBaseUrl() {
        if (server == null) {
            throw new IllegalStateException("stand-in server not started");
        }
        return "http://127.0.0.1:" + front.getLocalPort();
    }

    /** The ServerConfig JSON (keys api_url, sns_kobox_url, open_calvilio_url, ...) pointing at this server. */
    public String serverConfigJson() {
        return routes.serverConfig().toString();
    }

    /** The path of each request answered so far, in order. */
    public final java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** While on, the files under /download/ are held back (a slow line); off lets them through. */
    public void holdDownloads(boolean hold) {
        DownloadFiles.hold(hold);
    }

    /** Every token given so far expires: a login with one is answered with code 16 (token expired). */
    public void expireTokens() {
        routes.expireTokens();
    }

    /** The verification code in the last text message the Le coin service sent to phone, as its owner reads it. */
    public String lastText(String phone) {
        return routes.leRoutes.texts.get(phone);
    }

    /** The parameters of each call so far whose path ends with pathEnd, in order. */
    public java.util.List<JsonObject> received(String pathEnd) {
        java.util.List<JsonObject> out = new java.util.ArrayList<JsonObject>();
        for (Call call : routes.received) {
            if (call.path.endsWith(pathEnd)) {
                out.add(call.params);
            }
        }
        return out;
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] out;
        int status;
        String type = "application/json; charset=UTF-8";
        try {
            Call call = readCall(exchange);
            calls.add(call.path);
            Routes.Reply reply = routes.answer(call);
            if (reply == null) {
                status = 404;
                out = ("no route for " + call.path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain; charset=UTF-8";
            } else {
                status = reply.status;
                out = reply.body;
                type = reply.contentType;
                if (reply.location != null) {
                    exchange.getResponseHeaders().set("Location", reply.location);
                }
                if (reply.contentRange != null) {
                    exchange.getResponseHeaders().set("Content-Range", reply.contentRange);
                }
            }
        } catch (Exception e) {
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=UTF-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        try {
            os.write(out);
        } finally {
            os.close();
        }
    }

    /**
     * Reads the query string, then a form body or a JSON body, into one JSON object of parameters. A
     * "data" parameter (KORequest.generateJson4Params) holds the params as JSON, plain or encrypted with
     * cn.elreza.ko.util.EncryptUtils; its fields are merged in.
     */
    private Call readCall(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod();
        call.path = exchange.getRequestURI().getPath();
        call.range = exchange.getRequestHeaders().getFirst("Range");
        addForm(call.params, exchange.getRequestURI().getRawQuery());
        byte[] bodyBytes = readAll(exchange.getRequestBody());
        String body = new String(bodyBytes, StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        call.raw = bodyBytes;
        if (!body.trim().isEmpty() && (contentType == null || !contentType.startsWith("multipart/"))) {
            if (contentType != null && contentType.contains("json")) {
                JsonElement json = new JsonParser().parse(body);
                if (json.isJsonObject()) {
                    call.body = json.getAsJsonObject();
                    for (java.util.Map.Entry<String, JsonElement> e : call.body.entrySet()) {
                        call.params.add(e.getKey(), e.getValue());
                    }
                }
            } else {
                addForm(call.params, body);
            }
        }
        if (call.params.has("data") && call.params.get("data").isJsonPrimitive()) {
            String data = call.params.get("data").getAsString();
            JsonObject inner = parseObject(data);
            if (inner == null) {
                String plain = Crypto.decrypt(data);
                if (plain != null) {
                    inner = parseObject(plain);
                    call.encryptedParams = inner != null;
                }
            }
            if (inner != null) {
                for (java.util.Map.Entry<String, JsonElement> e : inner.entrySet()) {
                    call.params.add(e.getKey(), e.getValue());
                }
            }
        }
        return call;
    }

    static JsonObject parseObject(String text) {
        try {
            JsonElement e = new JsonParser().parse(text);
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void addForm(JsonObject params, String raw) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            params.addProperty(key.trim(), value.trim());
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        in.close();
        return bos.toByteArray();
    }

    /** What a request carried: method, path, and every parameter merged into one JSON object. */
    static final class Call {
        String method;
        String path;
        JsonObject params = new JsonObject();
        JsonObject body;
        byte[] raw;
        boolean encryptedParams;
        /** The Range header, for the files under /download/. */
        String range;

        String param(String key) {
            JsonElement e = params.get(key);
            return e == null || e.isJsonNull() ? null : (e.isJsonPrimitive() ? e.getAsString() : e.toString());
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(param(key));
            } catch (RuntimeException e) {
                return fallback;
            }
        }
    }

    /** Runs the server alone: java standin.server.StandInServer [port] [dataDir]. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dataDir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        StandInServer s = new StandInServer(port, dataDir);
        s.start();
        System.out.println("stand-in server at " + s.getBaseUrl());
        System.out.println("serverConfig JSON: " + s.serverConfigJson());
        Thread.currentThread().join();
    }
}
