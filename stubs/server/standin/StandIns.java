// Stands in for everything outside the app on the network: starts the app-server, data-source and iLight-hub stand-ins.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public final class StandIns {
    static final Path DATA = Paths.get("stubs", "data");
    static final List<Runnable> stops = new ArrayList<>();

    /** Starts the app server (127.0.0.2), the hub (127.0.0.3) and the data sources (127.0.0.4); returns once all listen. */
    public static synchronized void start() throws IOException {
        if (!stops.isEmpty()) return;
        try {
            AppServer.start();
            Hub.start();
            DataSources.start();
        } catch (IOException | RuntimeException e) {
            stop();
            throw e;
        }
    }

    public static synchronized void stop() {
        for (Runnable r : stops) r.run();
        stops.clear();
    }

    /** The crash reports the app server has received, each as "type version body". */
    public static List<String> crashes() { return AppServer.crashes(); }

    /** The frames the hub stand-in received so far (hex, oldest first); tests may clear it. */
    public static List<String> hubFrames() { return Hub.frames; }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-ins listening on 127.0.0.2 (app server), 127.0.0.3 (iLight hub), 127.0.0.4 (data sources)");
        Thread.currentThread().join();
    }

    interface Io { void run() throws Exception; }

    interface Handler { void handle(Req r) throws Exception; }

    static void daemon(Io io) {
        Thread t = new Thread(() -> { try { io.run(); } catch (Exception ignored) { } });
        t.setDaemon(true);
        t.start();
    }

    static void serve(String ip, int port, Handler h) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(ip, port), 0);
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r); t.setDaemon(true); return t; });
        s.createContext("/", ex -> {
            try {
                h.handle(new Req(ex));
            } catch (Exception e) {
                e.printStackTrace();
                try { ex.sendResponseHeaders(500, -1); } catch (IOException ignored) { }
            } finally {
                ex.close();
            }
        });
        s.setExecutor(pool);
        s.start();
        stops.add(() -> { s.stop(0); pool.shutdown(); });
    }

    /** Data file lines (| separated), without blank lines and # comments. */
    static List<String[]> data(String file) throws IOException {
        List<String[]> r = new ArrayList<>();
        for (String l : Files.readAllLines(DATA.resolve(file), UTF_8)) if (!l.isBlank() && !l.startsWith("#")) r.add(l.split("\\|", -1));
        return r;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }

    static String toJson(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        StringJoiner j;
        if (o instanceof Map) {
            j = new StringJoiner(",", "{", "}");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) j.add(toJson(String.valueOf(e.getKey())) + ":" + toJson(e.getValue()));
            return j.toString();
        }
        if (o instanceof Collection) {
            j = new StringJoiner(",", "[", "]");
            for (Object x : (Collection<?>) o) j.add(toJson(x));
            return j.toString();
        }
        StringBuilder b = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    record Part(String filename, byte[] data) { }

    /** One request: path, query and form parameters (first value wins), raw body. */
    static final class Req {
        final HttpExchange ex;
        final String path;
        final byte[] body;
        final Map<String, String> params = new LinkedHashMap<>();

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            body = ex.getRequestBody().readAllBytes();
            form(ex.getRequestURI().getRawQuery());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8));
        }

        private void form(String s) {
            if (s == null) return;
            for (String kv : s.split("&")) {
                int i = kv.indexOf('=');
                if (!kv.isEmpty()) params.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        }

        private static String dec(String s) {
            try { return URLDecoder.decode(s, UTF_8); } catch (IllegalArgumentException e) { return s; }
        }

        String get(String k) { return params.getOrDefault(k, ""); }

        /** multipart/form-data parts by name. */
        Map<String, Part> parts() {
            Map<String, Part> r = new LinkedHashMap<>();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            int i = ct == null ? -1 : ct.indexOf("boundary=");
            if (i < 0) return r;
            String b = "--" + ct.substring(i + 9).split(";")[0].replace("\"", "").trim();
            for (String part : new String(body, ISO_8859_1).split(Pattern.quote(b))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = new String(part.substring(0, h).getBytes(ISO_8859_1), UTF_8), d = part.substring(h + 4);
                if (d.endsWith("\r\n")) d = d.substring(0, d.length() - 2);
                String name = attr(head, "name");
                if (name != null) r.put(name, new Part(attr(head, "filename"), d.getBytes(ISO_8859_1)));
            }
            return r;
        }

        private static String attr(String head, String k) {
            Matcher m = Pattern.compile("[; ]" + k + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        void reply(int code, String type, byte[] b) throws IOException {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
            ex.getResponseBody().write(b);
        }

        void reply(int code, String type, String s) throws IOException { reply(code, type + ";charset=utf-8", s.getBytes(UTF_8)); }

        void json(Object o) throws IOException { reply(200, "application/json", toJson(o)); }

        void html(int code, String title, CharSequence body) throws IOException {
            reply(code, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
                    + title + "</h3>" + body + "</body></html>");
        }
    }
}
