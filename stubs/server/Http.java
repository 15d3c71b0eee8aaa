/*
 * Part of the stand-in for the app's servers (stubs/server): the HTTP side on the JDK's
 * com.sun.net.httpserver, one plain and one HTTPS listener on 127.0.0.1 serving the same routes.
 * Requests are read into Http.Request (query, form, multipart and JSON bodies); routes answer
 * with Http.Response.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLContext;

final class Http {
    /** Answers one request. */
    interface Route {
        Response handle(Request request) throws Exception;
    }

    static final class Part {
        final String filename;
        final String contentType;
        final byte[] data;

        Part(String filename, String contentType, byte[] data) {
            this.filename = filename;
            this.contentType = contentType;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    static final class Request {
        final String method;
        /** Path without the leading slash, decoded. */
        final String path;
        final Map<String, String> query = new LinkedHashMap<>();
        final Map<String, String> form = new LinkedHashMap<>();
        final Map<String, Part> parts = new LinkedHashMap<>();
        final Map<String, String> pathVars = new LinkedHashMap<>();
        final byte[] body;
        final HttpExchange exchange;
        /** Scheme and authority the request came in on, e.g. "http://127.0.0.1:1234". */
        final String origin;

        Request(HttpExchange exchange, String origin) throws IOException {
            this.exchange = exchange;
            this.origin = origin;
            method = exchange.getRequestMethod();
            String p = exchange.getRequestURI().getRawPath();
            path = decode(p.startsWith("/") ? p.substring(1) : p);
            parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
            body = exchange.getRequestBody().readAllBytes();
            String type = header("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            } else if (type != null && type.startsWith("multipart/")) {
                parseMultipart(type, body, parts);
            }
        }

        String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** A parameter from the query, the form body or a multipart text part. */
        String param(String name) {
            if (query.containsKey(name)) {
                return query.get(name);
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
            Part part = parts.get(name);
            return part == null || part.filename != null ? null : part.text();
        }

        /** All query, form and text-part parameters. */
        Map<String, String> params() {
            Map<String, String> all = new LinkedHashMap<>(query);
            all.putAll(form);
            for (Map.Entry<String, Part> e : parts.entrySet()) {
                if (e.getValue().filename == null) {
                    all.put(e.getKey(), e.getValue().text());
                }
            }
            return all;
        }

        JSONObject json() {
            if (body.length == 0) {
                return new JSONObject();
            }
            return JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        }
    }

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(Object value) {
            return new Response(200, "application/json; charset=utf-8",
                    JSON.toJSONString(value).getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String text) {
            return new Response(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final class Entry {
        final String method;
        final String[] segments;
        final Route route;

        Entry(String method, String pattern, Route route) {
            this.method = method;
            this.segments = pattern.startsWith("/") ? pattern.substring(1).split("/") : pattern.split("/");
            this.route = route;
        }

        boolean matches(Request r) {
            if (method != null && !method.equalsIgnoreCase(r.method)) {
                return false;
            }
            String[] actual = r.path.split("/", -1);
            if (actual.length != segments.length) {
                return false;
            }
            Map<String, String> vars = new LinkedHashMap<>();
            for (int i = 0; i < segments.length; i++) {
                if (segments[i].startsWith("{") && segments[i].endsWith("}")) {
                    vars.put(segments[i].substring(1, segments[i].length() - 1), actual[i]);
                } else if (!segments[i].equals(actual[i])) {
                    return false;
                }
            }
            r.pathVars.putAll(vars);
            return true;
        }
    }

    private final List<Entry> routes = new ArrayList<>();
    private final boolean verbose;
    private HttpServer plain;
    private HttpsServer secure;
    private ExecutorService executor;

    Http(boolean verbose) {
        this.verbose = verbose;
    }

    /** method null: any method. pattern: path segments, "{name}" for a variable one. */
    void route(String method, String pattern, Route route) {
        routes.add(new Entry(method, pattern, route));
    }

    /** Starts both listeners; returns {plain port, https port}. */
    int[] start(int httpPort, int httpsPort, SSLContext tls) throws IOException {
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "http");
            t.setDaemon(true);
            return t;
        });
        plain = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        plain.createContext("/", exchange -> serve(exchange, "http://127.0.0.1:" + plain.getAddress().getPort()));
        plain.setExecutor(executor);
        plain.start();
        secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/", exchange -> serve(exchange, "https://127.0.0.1:" + secure.getAddress().getPort()));
        secure.setExecutor(executor);
        secure.start();
        return new int[]{plain.getAddress().getPort(), secure.getAddress().getPort()};
    }

    void stop() {
        if (plain != null) {
            plain.stop(0);
        }
        if (secure != null) {
            secure.stop(0);
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private void serve(HttpExchange exchange, String origin) throws IOException {
        Response response;
        try {
            Request request = new Request(exchange, origin);
            Entry found = null;
            for (Entry e : routes) {
                if (e.matches(request)) {
                    found = e;
                    break;
                }
            }
            response = found == null ? Response.text(404, "not found: " + request.path) : found.route.handle(request);
            if (verbose) {
                System.out.println("[http] " + request.method + " /" + request.path + " -> " + response.status);
            }
        } catch (Exception e) {
            if (verbose) {
                System.out.println("[http] " + exchange.getRequestURI() + " failed: " + e);
            }
            response = Response.text(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    private static void parseUrlEncoded(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /** Splits a multipart body into its parts by name. */
    private static void parseMultipart(String contentType, byte[] body, Map<String, Part> into) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.startsWith("boundary=")) {
                boundary = piece.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, next - 2));
            String name = null;
            String filename = null;
            String type = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = headerParam(line, "name");
                    filename = headerParam(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    type = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null) {
                into.put(name, new Part(filename, type, data));
            }
            pos = next;
        }
    }

    private static String headerParam(String line, String key) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(key + "=")) {
                return piece.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
