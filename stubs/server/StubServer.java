/*
 * Stand-in for every server the app calls (run as: java stubs/server/StubServer.java <data dir>).
 * Listens on 127.0.0.1:80 (HTTP) and :443 (HTTPS, key stubs/server/stub.p12); stubs/hosts points the
 * app's host names here. Each endpoint does its work from the files in the data dir; every POST body
 * is recorded as <data dir>/received/<seq>-<host><path with '/' as '_'>.bin so a run can read it back.
 * Any other GET is served from the file <data dir>/<host><path> when it exists.
 * Ad SDK (com.zendanex.adsdk): api.adsdk.example/api/getADResource?oid=<oid> answers the ad stored as
 * <data dir>/ads/<oid>.json (404 when there is none); collect.adsdk.example/log/receive takes the SDK's
 * event uploads (recorded like every POST) and answers 200.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {
    static final String KEYSTORE_PASSWORD = "stubpass";

    static Path data;
    static Path received;
    static final AtomicInteger seq = new AtomicInteger();

    public static void main(String[] args) throws Exception {
        data = Paths.get(args[0]).toAbsolutePath();
        received = data.resolve("received");
        Files.createDirectories(received);
        String keystore = args.length > 1 ? args[1] : "stubs/server/stub.p12";

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/", StubServer::handle);
        http.setExecutor(Executors.newCachedThreadPool());

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
        https.createContext("/", StubServer::handle);
        https.setExecutor(Executors.newCachedThreadPool());

        http.start();
        https.start();
        System.out.println("StubServer ready on 127.0.0.1:80 and :443, data " + data);
    }

    static SSLContext sslContext(String keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            byte[] body = ex.getRequestBody().readAllBytes();
            if ("POST".equals(ex.getRequestMethod())) {
                String name = seq.incrementAndGet() + "-" + host + path.replace('/', '_') + ".bin";
                // Written aside, then moved in whole, so a reader never sees a half-written body.
                Path part = Files.write(received.resolve(name + ".part"), body);
                Files.move(part, received.resolve(name), StandardCopyOption.ATOMIC_MOVE);
            }
            route(ex, host, path, query, body);
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void route(HttpExchange ex, String host, String path, Map<String, String> query, byte[] body)
            throws Exception {
        if (host.equals("api.adsdk.example") && path.equals("/api/getADResource")) {
            adResource(ex, query.get("oid"));
            return;
        }
        if (host.equals("collect.adsdk.example") && path.equals("/log/receive")) {
            reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (host.equals("collect.agent.example") && path.equals("/agent/events")) {
            reply(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (host.equals("api.theme.example") && path.equals("/v1/themes/recommend")) {
            reply(ex, 200, "application/json", recommend());
            return;
        }
        if (host.equals("wallpaper-api.example") && path.equals("/wallpaper/category/1/")) {
            reply(ex, 200, "application/json", wallpaperPage(query).getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (host.equals("api.theme.example") && path.equals("/v1/layout/home")) {
            reply(ex, 200, "application/json", homeLayout());
            return;
        }
        Path file = data.resolve(host + path).normalize();
        if (file.startsWith(data) && Files.isRegularFile(file)) {
            reply(ex, 200, contentType(file), Files.readAllBytes(file));
            return;
        }
        reply(ex, 404, "text/plain", ("no stand-in for " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Wallpaper list. The images are the files in <data dir>/wallpaper-api.example/wallpaper/images/, each
     * named after the day it was published (yyyy-MM-dd, e.g. 2026-12-01.png) and served from there as files.
     * A page holds the newest page_size images published before the time cursor (epoch seconds; the day
     * starts at midnight in the client's tz hour offset; 0 means now), and has_next tells whether older
     * ones remain.
     */
    static String wallpaperPage(Map<String, String> query) throws IOException {
        long time = Long.parseLong(query.getOrDefault("time", "0"));
        int pageSize = Integer.parseInt(query.getOrDefault("page_size", "20"));
        ZoneOffset tz = ZoneOffset.ofHours(Integer.parseInt(query.getOrDefault("tz", "0")));
        List<String> older = new ArrayList<>();
        Path dir = data.resolve("wallpaper-api.example/wallpaper/images");
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path f : (Iterable<Path>) files::iterator) {
                    String name = f.getFileName().toString();
                    long pub = LocalDate.parse(name.substring(0, 10)).atStartOfDay(tz).toEpochSecond();
                    if (time == 0 || pub < time) {
                        older.add(name);
                    }
                }
            }
        }
        older.sort(Comparator.reverseOrder());
        StringBuilder images = new StringBuilder();
        for (String name : older.subList(0, Math.min(pageSize, older.size()))) {
            images.append(images.length() == 0 ? "" : ",").append("{\"image_url\":\"").append(name)
                    .append("\",\"pub_time\":\"").append(name, 0, 10).append("\"}");
        }
        return "{\"data\":{\"base_url\":\"https://wallpaper-api.example/wallpaper/images/\",\"has_next\":"
                + (older.size() > pageSize) + ",\"images\":[" + images + "]}}";
    }

    /** The theme API's home layout: ResultData<LayoutList> around the groups in <data>/theme/home_layout.json (none without it). */
    static byte[] homeLayout() throws IOException {
        Path file = data.resolve("theme/home_layout.json");
        String groups = Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "[]";
        return ("{\"data\":{\"layoutList\":" + groups + "}}").getBytes(StandardCharsets.UTF_8);
    }

    /** The recommended themes: ResultData<ResourceList> around the items in <data>/theme/recommend.json (none without it). */
    static byte[] recommend() throws IOException {
        Path file = data.resolve("theme/recommend.json");
        String items = Files.isRegularFile(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8).trim() : "[]";
        return ("{\"data\":{\"resourceList\":" + items + "}}").getBytes(StandardCharsets.UTF_8);
    }

    /** The ad SDK's ad for an oid: the file ads/<oid>.json of the data dir. */
    static void adResource(HttpExchange ex, String oid) throws IOException {
        Path ads = data.resolve("ads");
        Path file = ads.resolve(oid + ".json").normalize();
        if (oid != null && file.getParent().equals(ads) && Files.isRegularFile(file)) {
            reply(ex, 200, "application/json", Files.readAllBytes(file));
        } else {
            reply(ex, 404, "text/plain", ("no ad for oid " + oid).getBytes(StandardCharsets.UTF_8));
        }
    }

    static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) {
            return "application/json";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        return "application/octet-stream";
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    static void reply(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }
}
