// Stand-in for the campaign (ad) server, which can't be had: a small local HTTP server
// answering the app's push/beacon requests from a JSON data file, serving generated
// PNGs for any picture URL (also as an HTTP proxy), and recording every request.
package pl.zenteno.android.stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.imageio.ImageIO;

public class CampaignServer {

    /** One request as received. */
    public record Received(String method, String path, String query, String body) {
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final String push;
    private final String region;
    private final String uuids;
    private final byte[] png;
    private final List<Received> received = new ArrayList<>();

    private CampaignServer(HttpServer server, ExecutorService executor, JsonObject data, byte[] png) {
        this.server = server;
        this.executor = executor;
        this.push = data.getAsJsonObject("push").toString();
        this.region = data.getAsJsonObject("region").toString();
        this.uuids = data.getAsJsonObject("uuids").toString();
        this.png = png;
    }

    public static CampaignServer start(int port, Path dataFile) throws IOException {
        JsonObject data;
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(r).getAsJsonObject();
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "campaign-server");
            t.setDaemon(true);
            return t;
        });
        CampaignServer s = new CampaignServer(http, executor, data, makePng());
        http.createContext("/", s::handle);
        http.setExecutor(executor);
        http.start();
        return s;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized List<Received> received() {
        return new ArrayList<>(received);
    }

    /** Bodies of the requests to exactly this path, in order. */
    public synchronized List<String> bodies(String path) {
        List<String> out = new ArrayList<>();
        for (Received r : received) {
            if (r.path().equals(path)) {
                out.add(r.body());
            }
        }
        return out;
    }

    /** Waits for the first request to this path; null on timeout. */
    public synchronized Received await(String path, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            for (Received r : received) {
                if (r.path().equals(path)) {
                    return r;
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return null;
            }
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    private synchronized void record(Received r) {
        received.add(r);
        notifyAll();
    }

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getRawQuery();
            String body;
            try (InputStream in = ex.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            record(new Received(method, path, query, body));
            System.out.println("campaign-server: " + method + " " + path
                    + (query == null ? "" : "?" + query) + " " + body.replace('\r', ' ').replace('\n', ' '));

            String lower = path.toLowerCase(Locale.ROOT);
            if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")
                    || lower.endsWith(".gif")) {
                send(ex, 200, "image/png", png);
            } else if (method.equals("GET") && path.equals("/push")) {
                sendText(ex, 200, "application/json", push);
            } else if (method.equals("GET") && path.equals("/uuids")) {
                sendText(ex, 200, "application/json", uuids);
            } else if (method.equals("POST") && (path.equals("/beacon") || path.equals("/region"))) {
                sendText(ex, 200, "application/json", region);
            } else if (method.equals("POST") && (path.equals("/push/clicks") || path.equals("/beacon/clicks"))) {
                sendText(ex, 200, "text/plain", "OK");
            } else {
                sendText(ex, 404, "text/plain", "Not found");
            }
        }
    }

    private static void sendText(HttpExchange ex, int code, String type, String text) throws IOException {
        send(ex, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A 64x64 solid-colour PNG. */
    private static byte[] makePng() throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(0x33, 0x99, 0xCC).getRGB();
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path data = Path.of(args.length > 1 ? args[1] : "stubs/server/campaign.json");
        start(port, data);
        System.out.println("campaign-server: listening on 127.0.0.1:" + port);
    }
}
