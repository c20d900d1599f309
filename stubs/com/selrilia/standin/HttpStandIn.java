// Stand-in for the app's web services (welcome image, update check, statistics upload, banners,
// ...): one in-process HTTP server on a free loopback port, set as the JVM's HTTP proxy, so
// every http:// request of HttpURLConnection and OkHttp/Retrofit reaches it instead of the hosts
// the app names. It answers from the data files stubs/http/*.json (directory set by the system
// property "stubs.dir", default "stubs"), by the request's host, path, method and parameters
// (query, form body or top-level fields of a JSON body):
//
// {
//   "service": "what the file stands in for",
//   "routes": [
//     {
//       "host": "update.example",        optional: only requests to this host (port ignored)
//       "path": "/getUpdateInfo",        exact path, or a prefix ending in "*" ("/album/*")
//       "method": "GET",                 optional
//       "answers": [                     the first whose "params" all equal the request's
//         {"params": {"lang": "zh"}, "json": {...}},
//         {"params": {"lang": "*"}, "status": 200, "text": "..."},     "*": any value present
//         {"file": "files/welcome.png", "contentType": "image/png"},   no params: any request
//       ]
//     }
//   ]
// }
//
// An answer gives "json" (sent as application/json), "text" or "file" (relative to
// stubs/http/), and optionally "status" (default 200) and "contentType". Without a matching
// route or answer the reply is 404. Endpoints whose answer has to be computed register a
// Responder for their host and path.
package com.selrilia.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpStandIn {

    /** One request as the stand-in saw it. */
    public static class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String host, String path, Map<String, String> params, String body) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " http://" + host + path + " " + params;
        }
    }

    /** Computes the answer of one endpoint; returns null to fall back to the data files. */
    public interface Responder {
        Answer respond(Request request) throws IOException;
    }

    public static class Answer {
        final int status;
        final String contentType;
        final byte[] body;

        public Answer(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static HttpServer sServer;
    private static ExecutorService sExecutor;
    private static final List<Request> sRequests = new CopyOnWriteArrayList<>();
    private static final Map<String, Responder> sResponders = new ConcurrentHashMap<>();

    /**
     * Starts the server once (later calls return the same port) and makes it the HTTP proxy of
     * this JVM.
     */
    public static synchronized int start() throws IOException {
        if (sServer == null) {
            sServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            sServer.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    answer(exchange);
                }
            });
            sExecutor = Executors.newCachedThreadPool();
            sServer.setExecutor(sExecutor);
            sServer.start();
        }
        int port = sServer.getAddress().getPort();
        System.setProperty("http.proxyHost", sServer.getAddress().getAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
            sExecutor.shutdown();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Answers requests to host (null: any host) and path with the responder. */
    public static void register(String host, String path, Responder responder) {
        sResponders.put((host == null ? "" : host) + path, responder);
    }

    /** The requests received so far, oldest first. */
    public static List<Request> getRequests() {
        return Collections.unmodifiableList(new ArrayList<>(sRequests));
    }

    private static File dataDir() {
        return new File(System.getProperty("stubs.dir", "stubs"), "http");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            Request request = readRequest(exchange);
            sRequests.add(request);
            answer = null;
            Responder responder = sResponders.get(request.host + request.path);
            if (responder == null) {
                responder = sResponders.get(request.path);
            }
            if (responder != null) {
                answer = responder.respond(request);
            }
            if (answer == null) {
                answer = answerFromData(request);
            }
        } catch (Exception e) {
            answer = new Answer(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.contentType);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer.body);
        out.close();
    }

    private static Request readRequest(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost();
        if (host == null) {
            host = exchange.getRequestHeaders().getFirst("Host");
            if (host != null && host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
        }
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(uri.getRawQuery(), params);
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body, params);
        } else if (body.trim().startsWith("{")) {
            JsonObject json = JsonParser.parseString(body).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                if (entry.getValue().isJsonPrimitive()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                }
            }
        }
        return new Request(exchange.getRequestMethod(), host == null ? "" : host, uri.getPath(), params, body);
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static Answer answerFromData(Request request) throws IOException {
        File[] files = dataDir().listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (!file.getName().endsWith(".json")) {
                    continue;
                }
                JsonObject data;
                Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8);
                try {
                    data = JsonParser.parseReader(reader).getAsJsonObject();
                } finally {
                    reader.close();
                }
                for (JsonElement element : data.getAsJsonArray("routes")) {
                    JsonObject route = element.getAsJsonObject();
                    if (!routeMatches(route, request)) {
                        continue;
                    }
                    for (JsonElement answer : route.getAsJsonArray("answers")) {
                        if (paramsMatch(answer.getAsJsonObject(), request)) {
                            return toAnswer(answer.getAsJsonObject());
                        }
                    }
                }
            }
        }
        return new Answer(404, "text/plain", new byte[0]);
    }

    private static boolean routeMatches(JsonObject route, Request request) {
        if (route.has("host") && !route.get("host").getAsString().equalsIgnoreCase(request.host)) {
            return false;
        }
        if (route.has("method") && !route.get("method").getAsString().equalsIgnoreCase(request.method)) {
            return false;
        }
        String path = route.get("path").getAsString();
        return path.endsWith("*") ? request.path.startsWith(path.substring(0, path.length() - 1))
                : request.path.equals(path);
    }

    private static boolean paramsMatch(JsonObject answer, Request request) {
        if (!answer.has("params")) {
            return true;
        }
        for (Map.Entry<String, JsonElement> entry : answer.getAsJsonObject("params").entrySet()) {
            String actual = request.params.get(entry.getKey());
            String wanted = entry.getValue().getAsString();
            if (actual == null || !("*".equals(wanted) || wanted.equals(actual))) {
                return false;
            }
        }
        return true;
    }

    private static Answer toAnswer(JsonObject answer) throws IOException {
        int status = answer.has("status") ? answer.get("status").getAsInt() : 200;
        String contentType = answer.has("contentType") ? answer.get("contentType").getAsString() : null;
        byte[] body;
        if (answer.has("json")) {
            body = answer.get("json").toString().getBytes(StandardCharsets.UTF_8);
            contentType = contentType == null ? "application/json; charset=utf-8" : contentType;
        } else if (answer.has("file")) {
            body = Files.readAllBytes(new File(dataDir(), answer.get("file").getAsString()).toPath());
            contentType = contentType == null ? "application/octet-stream" : contentType;
        } else {
            body = answer.has("text") ? answer.get("text").getAsString().getBytes(StandardCharsets.UTF_8) : new byte[0];
            contentType = contentType == null ? "text/plain; charset=utf-8" : contentType;
        }
        return new Answer(status, contentType, body);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }
}
