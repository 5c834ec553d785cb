/*
 * Part of the TV box stand-in (see BoxServer): the box's HTTP side. On httpPort (the port the
 * handshake reports) the installed apps, /applist/test (?uninstall=1 for the removable ones only,
 * as Model.AppFromTvModel reads them) and their icons; for box type 1 (Xiaomi) on capturePort the
 * screenshot endpoint /controller?action=capturescreen, whose JSON data.url names a PNG of the
 * screen that this side serves too.
 */
package stub.box;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

final class BoxHttp {

    private final BoxServer box;
    private final List<HttpServer> servers = new ArrayList<>();
    private ExecutorService executor;

    BoxHttp(BoxServer box) {
        this.box = box;
    }

    void open() throws IOException {
        final AtomicInteger count = new AtomicInteger();
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "box-stub-http-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
        HttpServer apps = server((Integer) box.info().get("httpPort"));
        apps.createContext("/applist/test", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                appList(exchange);
            }
        });
        apps.createContext("/icon/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/icon/".length());
                respond(exchange, 200, "image/png", png(icon(name)));
            }
        });
        if (box.play == 1) {
            HttpServer capture = server((Integer) box.info().get("capturePort"));
            capture.createContext("/controller", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    controller(exchange);
                }
            });
            capture.createContext("/screenshot/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    respond(exchange, 200, "image/png", png(screen()));
                }
            });
        }
        for (HttpServer s : servers) {
            s.start();
        }
    }

    void close() {
        for (HttpServer s : servers) {
            s.stop(0);
        }
        servers.clear();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    private HttpServer server(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(BoxServer.LOOPBACK, port), 0);
        s.setExecutor(executor);
        servers.add(s);
        return s;
    }

    private void appList(HttpExchange exchange) throws IOException {
        drain(exchange);
        String query = exchange.getRequestURI().getRawQuery();
        boolean removableOnly = query != null && query.contains("uninstall=1");
        String base = "http://" + BoxServer.LOOPBACK + ":" + exchange.getLocalAddress().getPort();
        JsonArray list = new JsonArray();
        List<Map<String, Object>> apps = box.apps();
        synchronized (apps) {
            for (Map<String, Object> app : apps) {
                if (removableOnly && !Boolean.TRUE.equals(app.get("canUninstall"))) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("appId", (String) app.get("appId"));
                o.addProperty("packageName", (String) app.get("packageName"));
                o.addProperty("appName", (String) app.get("appName"));
                o.addProperty("appSize", String.valueOf(app.get("appSize")));
                o.addProperty("appIcon", base + "/icon/" + app.get("packageName") + ".png");
                o.addProperty("canUninstall", (Boolean) app.get("canUninstall"));
                o.addProperty("versionCode", (Integer) app.get("versionCode"));
                o.addProperty("versionName", (String) app.get("versionName"));
                o.addProperty("type", (Integer) app.get("type"));
                o.addProperty("panelUrl", (String) app.get("panelUrl"));
                list.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("data", list);
        respond(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void controller(HttpExchange exchange) throws IOException {
        drain(exchange);
        String query = exchange.getRequestURI().getRawQuery();
        JsonObject answer = new JsonObject();
        if (query != null && query.contains("action=capturescreen")) {
            int n = ((AtomicInteger) box.shared.get("captures")).incrementAndGet();
            JsonObject data = new JsonObject();
            data.addProperty("url", "http://" + BoxServer.LOOPBACK + ":" + exchange.getLocalAddress().getPort()
                    + "/screenshot/capture-" + n + ".png");
            answer.addProperty("request_result", 200);
            answer.addProperty("msg", "success");
            answer.add("data", data);
            respond(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            answer.addProperty("request_result", 404);
            answer.addProperty("msg", "unknown action");
            respond(exchange, 404, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ pictures

    /** The TV picture: colour bars, and a band coloured after the app in front. */
    private BufferedImage screen() {
        int width = 320;
        int height = 180;
        JsonObject size = box.data.getAsJsonObject("screen");
        if (size != null) {
            width = size.get("width").getAsInt();
            height = size.get("height").getAsInt();
        }
        int[] bars = {0xC0C0C0, 0xC0C000, 0x00C0C0, 0x00C000, 0xC000C0, 0xC00000, 0x0000C0};
        Object foreground = box.playingState().get("foreground");
        int band = colourOf(foreground == null ? "" : foreground.toString());
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = y < height * 3 / 4 ? bars[x * bars.length / width] : band;
                image.setRGB(x, y, rgb);
            }
        }
        return image;
    }

    /** An app icon: a square in a colour taken from the package name, with a lighter centre. */
    private static BufferedImage icon(String name) {
        int size = 48;
        int colour = colourOf(name);
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                boolean centre = x >= size / 4 && x < size * 3 / 4 && y >= size / 4 && y < size * 3 / 4;
                image.setRGB(x, y, centre ? (colour | 0x808080) : colour);
            }
        }
        return image;
    }

    private static int colourOf(String text) {
        return (text.hashCode() * 0x9E3779B1) & 0x7F7F7F;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ helpers

    private static void drain(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        while (in.read(buffer) != -1) {
            // the request body carries nothing the box needs
        }
    }

    private static void respond(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
