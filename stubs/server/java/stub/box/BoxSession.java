/*
 * Part of the TV box stand-in (see BoxServer): one TCP session on the box's TV service. Frames
 * are four big-endian ints (0, control type, total length, body length) and a JSON body, as
 * packet/BasePacket writes them and connection/session/SocketConnection reads them.
 */
package stub.box;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers each packet type the app sends:
 * 100 handshake → 100 (version, playing, HTTP port); 37 ping → 37; 102 key → kept;
 * 18 open app → 26; 19 uninstall → 27; 41 uninstall several → 27 each; 30 memory → 30;
 * 22 clean memory → 22; 32 download/update → 15 (progress) and 11 (downloaded, installed);
 * 23 open with panel → 26, after the download when the app is missing (a game app of box.json's
 * "games" then announces its game port, see BoxGame); 36 cancels a download;
 * 1 (and 38) play list → 13 and 16, after installing the player app when it is missing.
 * Every other type is only kept.
 */
final class BoxSession implements Runnable {

    private static final int MAX_BODY = 1 << 20;
    /** Between the frames of one answer, so that the app reads them one by one. */
    private static final long STEP_MS = 150;

    private final BoxServer box;
    private final Socket socket;
    private final Object writeLock = new Object();
    private OutputStream out;
    /** Packages whose download the app cancelled (type 36). */
    private final Set<String> cancelled = ConcurrentHashMap.newKeySet();

    BoxSession(BoxServer box, Socket socket) {
        this.box = box;
        this.socket = socket;
    }

    @Override
    public void run() {
        try {
            out = socket.getOutputStream();
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            while (box.isRunningBox()) {
                in.readInt();
                int type = in.readInt();
                in.readInt();
                int length = in.readInt();
                if (length < 0 || length > MAX_BODY) {
                    break;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                handle(type, new String(body, StandardCharsets.UTF_8));
            }
        } catch (EOFException e) {
            // the app closed the session
        } catch (IOException e) {
            // cut by stop() or by the app
        } finally {
            BoxServer.closeQuietly(socket);
        }
    }

    private void handle(int type, String body) {
        box.keep(type, body);
        final JsonObject json = parse(body);
        if (type == 32 || type == 23) {
            // a cancel read from here on stops this download, one read before it does not
            cancelled.remove(BoxServer.string(json, "packageName"));
        }
        switch (type) {
            case 100:
                handshake();
                break;
            case 37:
                send(37, new JsonObject());
                break;
            case 102:
                box.keepKey(json.has("keyCode") ? json.get("keyCode").getAsInt() : 0);
                break;
            case 18:
                openApp(BoxServer.string(json, "packageName"), BoxServer.string(json, "appName"));
                break;
            case 19:
                uninstall(BoxServer.string(json, "packageName"));
                break;
            case 41:
                later(new Runnable() {
                    @Override
                    public void run() {
                        JsonArray datas = json.has("datas") ? json.getAsJsonArray("datas") : new JsonArray();
                        for (JsonElement e : datas) {
                            if (e.isJsonObject() && uninstall(BoxServer.string(e.getAsJsonObject(), "packageName"))) {
                                if (!box.pause(STEP_MS)) {
                                    return;
                                }
                            }
                        }
                    }
                });
                break;
            case 30:
                memoryInfo();
                break;
            case 22:
                cleanMemory();
                break;
            case 32:
                later(new Runnable() {
                    @Override
                    public void run() {
                        download(json, 32);
                    }
                });
                break;
            case 23:
                later(new Runnable() {
                    @Override
                    public void run() {
                        String pkg = BoxServer.string(json, "packageName");
                        if (box.findApp(pkg) != null || download(json, 23)) {
                            openApp(pkg, BoxServer.string(json, "appName"));
                        }
                    }
                });
                break;
            case 36:
                cancelled.add(BoxServer.string(json, "packageName"));
                break;
            case 1:
            case 38:
                later(new Runnable() {
                    @Override
                    public void run() {
                        play(json);
                    }
                });
                break;
            default:
                break;
        }
    }

    // ------------------------------------------------------------------ answers

    private void handshake() {
        Map<String, Object> info = box.info();
        JsonObject answer = new JsonObject();
        answer.addProperty("versionCode", (Integer) info.get("versionCode"));
        answer.addProperty("isPlayActivity", Boolean.TRUE.equals(box.playingState().get("isPlaying")));
        answer.addProperty("httpPort", (Integer) info.get("httpPort"));
        send(100, answer);
    }

    /** 26 with resultCode 1 when the app is installed (it becomes the app in front), else 0. */
    private void openApp(String packageName, String appName) {
        Map<String, Object> app = box.findApp(packageName);
        JsonObject answer = new JsonObject();
        answer.addProperty("packageName", packageName);
        if (app != null) {
            answer.addProperty("appId", (String) app.get("appId"));
            answer.addProperty("appName", (String) app.get("appName"));
            answer.addProperty("type", (Integer) app.get("type"));
            answer.addProperty("resultCode", 1);
            box.playingState().put("foreground", packageName);
            useMemory(64L * 1024 * 1024);
        } else {
            answer.addProperty("appName", appName);
            answer.addProperty("resultCode", 0);
        }
        send(26, answer);
        if (app != null && box.game.entry(packageName) != null) {
            try {
                box.game.start(packageName);
            } catch (IOException e) {
                // no game port: the phone gets no announcement
            }
        }
    }

    /** Removes an installed, removable app and reports it with 27; false when nothing was removed. */
    private boolean uninstall(String packageName) {
        Map<String, Object> app = box.findApp(packageName);
        if (app == null || !Boolean.TRUE.equals(app.get("canUninstall"))) {
            return false;
        }
        box.apps().remove(app);
        JsonObject answer = new JsonObject();
        answer.addProperty("packageName", packageName);
        answer.addProperty("appName", (String) app.get("appName"));
        send(27, answer);
        return true;
    }

    private void memoryInfo() {
        Map<String, Long> memory = box.memory();
        long total;
        long used;
        synchronized (memory) {
            total = memory.get("totalMemory");
            used = memory.get("usedMemory");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalMemory", total);
        answer.addProperty("availMemory", total - used);
        answer.addProperty("usedMemory", used);
        answer.addProperty("usedPercent", String.format(Locale.US, "%.1f", used * 100.0 / total));
        send(30, answer);
    }

    /** Frees a third of the used memory and of the processes; 22 reports before and after. */
    private void cleanMemory() {
        Map<String, Long> memory = box.memory();
        JsonObject answer = new JsonObject();
        synchronized (memory) {
            long total = memory.get("totalMemory");
            long before = memory.get("usedMemory");
            long processes = memory.get("processes");
            long cleaned = before / 3;
            long cleanedProcesses = processes / 3;
            memory.put("usedMemory", before - cleaned);
            memory.put("processes", processes - cleanedProcesses);
            answer.addProperty("beforeMem", before);
            answer.addProperty("cleanMem", cleaned);
            answer.addProperty("lastMem", before - cleaned);
            answer.addProperty("totalMem", total);
            answer.addProperty("totalProcess", processes);
            answer.addProperty("cleanProcess", cleanedProcesses);
        }
        send(22, answer);
    }

    private void useMemory(long bytes) {
        Map<String, Long> memory = box.memory();
        synchronized (memory) {
            long total = memory.get("totalMemory");
            memory.put("usedMemory", Math.min(total * 95 / 100, memory.get("usedMemory") + bytes));
        }
    }

    /**
     * Downloads and installs the app the packet describes (appId, packageName, appName,
     * versionCode, versionName, appSize), reporting 15 (waiting, then progress) and 11 (status 0
     * downloaded, then status 1 installed) with the given type. False when cancelled or stopped.
     */
    private boolean download(JsonObject app, int type) {
        String pkg = BoxServer.string(app, "packageName");
        if (pkg.isEmpty()) {
            return false;
        }
        int[][] steps = {{0, 0}, {50, 1}, {100, 1}};
        for (int[] step : steps) {
            JsonObject task = describe(app, type);
            task.addProperty("progress", step[0]);
            task.addProperty("status", step[1]);
            send(15, task);
            if (!box.pause(STEP_MS) || cancelled.remove(pkg)) {
                return false;
            }
        }
        JsonObject done = describe(app, type);
        done.addProperty("status", 0);
        send(11, done);
        install(app);
        if (!box.pause(STEP_MS)) {
            return false;
        }
        JsonObject installed = describe(app, type);
        installed.addProperty("status", 1);
        send(11, installed);
        return box.pause(STEP_MS);
    }

    private JsonObject describe(JsonObject app, int type) {
        JsonObject o = new JsonObject();
        o.addProperty("appId", BoxServer.string(app, "appId"));
        o.addProperty("packageName", BoxServer.string(app, "packageName"));
        o.addProperty("appName", BoxServer.string(app, "appName"));
        o.addProperty("versionCode", app.has("versionCode") ? app.get("versionCode").getAsInt() : 0);
        o.addProperty("versionName", BoxServer.string(app, "versionName"));
        o.addProperty("appSize", app.has("appSize") ? app.get("appSize").getAsLong() : 0L);
        o.addProperty("type", type);
        return o;
    }

    /** Adds the app, or updates the version of the installed one. */
    private void install(JsonObject app) {
        Map<String, Object> installed = box.findApp(BoxServer.string(app, "packageName"));
        if (installed == null) {
            box.apps().add(BoxServer.appEntry(app));
        } else {
            installed.put("versionCode", app.has("versionCode") ? app.get("versionCode").getAsInt() : 0);
            installed.put("versionName", BoxServer.string(app, "versionName"));
        }
    }

    /**
     * Plays the first entry of the list ("playList", or the packet itself for a single entry):
     * installs its app first when missing (type 1), then reports 13 (appId, videoType, id) and
     * 16 (playing, appId).
     */
    private void play(JsonObject json) {
        JsonObject entry = json;
        if (json.has("playList") && json.get("playList").isJsonArray()) {
            JsonArray list = json.getAsJsonArray("playList");
            if (list.size() == 0) {
                return;
            }
            entry = list.get(0).getAsJsonObject();
        }
        String pkg = BoxServer.string(entry, "packageName");
        cancelled.remove(pkg);
        if (!pkg.isEmpty() && box.findApp(pkg) == null && !download(entry, 1)) {
            return;
        }
        String appId = BoxServer.string(entry, "appId");
        String id = entry.has("id") ? BoxServer.string(entry, "id") : BoxServer.string(entry, "videoId");
        Map<String, Object> playing = box.playingState();
        playing.put("isPlaying", Boolean.TRUE);
        playing.put("appId", appId);
        playing.put("packageName", pkg);
        playing.put("playName", BoxServer.string(entry, "playName"));
        playing.put("foreground", pkg);

        JsonObject started = new JsonObject();
        started.addProperty("appId", appId);
        started.addProperty("videoType", BoxServer.string(entry, "videoType"));
        started.addProperty("id", id);
        send(13, started);
        if (!box.pause(STEP_MS)) {
            return;
        }
        JsonObject state = new JsonObject();
        state.addProperty("isPlaying", true);
        state.addProperty("appId", appId);
        send(16, state);
    }

    // ------------------------------------------------------------------ frames

    private void later(Runnable task) {
        try {
            box.workers.execute(task);
        } catch (RuntimeException e) {
            // the box is stopping
        }
    }

    /**
     * Writes one frame. A frame whose length is a multiple of 1024 gets one more space in its
     * body, because the app's reader takes a full 1024-byte read as "more to come".
     */
    void send(int type, JsonObject answer) {
        if (!answer.has("msg")) {
            answer.addProperty("msg", "");
        }
        String text = answer.toString();
        byte[] body = text.getBytes(StandardCharsets.UTF_8);
        if ((16 + body.length) % 1024 == 0) {
            body = (text + " ").getBytes(StandardCharsets.UTF_8);
        }
        ByteBuffer frame = ByteBuffer.allocate(16 + body.length);
        frame.putInt(0);
        frame.putInt(type);
        frame.putInt(16 + body.length);
        frame.putInt(body.length);
        frame.put(body);
        synchronized (writeLock) {
            try {
                out.write(frame.array());
                out.flush();
            } catch (IOException e) {
                BoxServer.closeQuietly(socket);
            }
        }
    }

    private static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body);
            if (e.isJsonObject()) {
                return e.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
            // not JSON: kept as text only
        }
        return new JsonObject();
    }
}
