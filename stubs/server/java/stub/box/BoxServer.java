/*
 * Stand-in for the TV box on the Wi-Fi LAN (GUIDE section 4): the device the app finds, connects
 * to and remote-controls. It runs beside the app on 127.0.0.1 only and plays one box type of the
 * backend's box list at a time, with its state (apps, memory, what plays) from stubs/box.json:
 *  - discovery: it answers the app's own probes for the type it plays (BoxDiscovery), replying
 *    to the probe's source port;
 *  - the TV service on servicePort (TvConnector.serverPort, 25852): the frame format of
 *    packet/BasePacket and connection/session/SocketConnection, answered by BoxSession; the device
 *    SDK stand-in (com.rendara.tvhelper.TvHelper) links to the same port;
 *  - HTTP on httpPort: the app list /applist/test (and ?uninstall=1) and app icons; for box type 1
 *    (Xiaomi) the capture endpoint /controller?action=capturescreen on capturePort with the image
 *    it names (BoxHttp);
 *  - games: after the app opens a game app of box.json's "games", a game port announced over UDP
 *    to the phone's port 10033 that keeps the commands it receives (BoxGame).
 * Every packet received is kept (keys separately) so that a run can read it back.
 */
package stub.box;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/**
 * The static API for tests and the launcher: {@link #start()} / {@link #start(int)},
 * {@link #stop()}, and what a run reads back ({@link #keys()}, {@link #received(int)},
 * {@link #installedPackages()}, ...). One box runs per JVM; its state lives in the system
 * properties under JDK types only, so a second class loader (another Robolectric sandbox) sees the
 * same box.
 *
 * <p>Settings (system properties): {@code stub.box.data} (default {@code stubs/box.json}),
 * {@code stub.backend.data} (default {@code stubs/backend.json}, read for the box types' ports).
 */
public final class BoxServer implements Runnable {

    private static final String SHARED_KEY = "stub.box.shared";
    static final String LOOPBACK = "127.0.0.1";

    /**
     * Shared between class loaders, so only JDK types: "stop" (Runnable), "packets"
     * (List of Map: type, body), "keys" (List of Integer), "apps" (List of Map), "info" (Map:
     * play, name, servicePort, httpPort, capturePort, versionCode), "memory" (Map of Long),
     * "playing" (Map), "sessions" (AtomicInteger), "captures" (AtomicInteger), "push" (BiConsumer
     * of type and JSON body: a packet the box sends on its own to every open session).
     */
    final Map<String, Object> shared;
    final JsonObject data;
    final int play;

    private ServerSocket service;
    private Thread acceptor;
    private final List<Socket> sockets = Collections.synchronizedList(new ArrayList<Socket>());
    private final List<BoxSession> sessions = Collections.synchronizedList(new ArrayList<BoxSession>());
    private BoxHttp http;
    private BoxDiscovery discovery;
    final BoxGame game = new BoxGame(this);
    /** Runs the answers that take several frames, one thread each. */
    final ExecutorService workers;
    private volatile boolean running = true;

    private BoxServer(Map<String, Object> shared, JsonObject data, int play) {
        this.shared = shared;
        this.data = data;
        this.play = play;
        final AtomicInteger count = new AtomicInteger();
        this.workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "box-stub-worker-" + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    // ------------------------------------------------------------------ lifecycle

    /** Starts the box playing the type box.json names, unless a box already runs. */
    public static void start() {
        start(-1);
    }

    /**
     * Starts the box playing boxType (an id of the backend's box list; -1 for box.json's "play").
     * A box already running is stopped first when it plays another type.
     */
    public static void start(int boxType) {
        synchronized (System.getProperties()) {
            Map<String, Object> running = shared();
            if (running != null) {
                if (boxType == -1 || ((Integer) info(running).get("play")) == boxType) {
                    return;
                }
                stop();
            }
            JsonObject data = readJson(dataFile());
            int play = boxType == -1 ? data.get("play").getAsInt() : boxType;
            Map<String, Object> state = newState(data, play);
            BoxServer box = new BoxServer(state, data, play);
            try {
                box.open();
            } catch (IOException e) {
                box.run();
                throw new IllegalStateException("box stand-in could not start: " + e, e);
            }
            state.put("stop", box);
            final BoxServer pushing = box;
            state.put("push", new BiConsumer<Integer, String>() {
                @Override
                public void accept(Integer type, String body) {
                    pushing.push(type, body);
                }
            });
            System.getProperties().put(SHARED_KEY, state);
        }
    }

    /** Stops the box: every listener closes and open sessions are cut. Nothing when none runs. */
    public static void stop() {
        synchronized (System.getProperties()) {
            Map<String, Object> running = shared();
            if (running != null) {
                ((Runnable) running.get("stop")).run();
                System.getProperties().remove(SHARED_KEY);
            }
        }
    }

    /**
     * The box sends a packet of its own (for example 39, "the player app is needed") to every
     * open session; false when no session is open.
     */
    @SuppressWarnings("unchecked")
    public static boolean send(int type, String jsonBody) {
        Map<String, Object> s = required();
        int open = openSessions();
        ((BiConsumer<Integer, String>) s.get("push")).accept(type, jsonBody);
        return open > 0;
    }

    public static boolean isRunning() {
        return shared() != null;
    }

    /** Runs the box until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : -1);
        System.out.println("box stand-in playing box type " + playing() + ": TV service on " + LOOPBACK + ":"
                + servicePort() + ", HTTP on " + httpPort() + ", data " + dataFile().getAbsolutePath());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ what a run reads back

    /** The box type played, -1 when no box runs. */
    public static int playing() {
        Map<String, Object> s = shared();
        return s == null ? -1 : (Integer) info(s).get("play");
    }

    public static int servicePort() {
        return (Integer) info(required()).get("servicePort");
    }

    public static int httpPort() {
        return (Integer) info(required()).get("httpPort");
    }

    /** Key codes received (type 102, from the app's session or the device SDK), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<Integer> keys() {
        List<Integer> keys = (List<Integer>) required().get("keys");
        synchronized (keys) {
            return new ArrayList<>(keys);
        }
    }

    /** Every packet received, oldest first: "type" and "body" (the JSON text). */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> received() {
        List<Map<String, String>> packets = (List<Map<String, String>>) required().get("packets");
        List<Map<String, String>> copy = new ArrayList<>();
        synchronized (packets) {
            for (Map<String, String> p : packets) {
                copy.add(new LinkedHashMap<>(p));
            }
        }
        return copy;
    }

    /** The bodies of the packets of one control type received, oldest first. */
    public static List<String> received(int type) {
        List<String> bodies = new ArrayList<>();
        for (Map<String, String> p : received()) {
            if (String.valueOf(type).equals(p.get("type"))) {
                bodies.add(p.get("body"));
            }
        }
        return bodies;
    }

    /** Commands received on the game port ("@serial#key#...$"), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> gameCommands() {
        List<String> commands = (List<String>) required().get("gameCommands");
        synchronized (commands) {
            return new ArrayList<>(commands);
        }
    }

    /** Forgets the packets, keys and game commands received so far. */
    @SuppressWarnings("unchecked")
    public static void clearReceived() {
        Map<String, Object> s = required();
        ((List<Object>) s.get("packets")).clear();
        ((List<Object>) s.get("keys")).clear();
        ((List<Object>) s.get("gameCommands")).clear();
    }

    /** Package names of the apps installed on the box, in list order. */
    @SuppressWarnings("unchecked")
    public static List<String> installedPackages() {
        List<Map<String, Object>> apps = (List<Map<String, Object>>) required().get("apps");
        List<String> names = new ArrayList<>();
        synchronized (apps) {
            for (Map<String, Object> app : apps) {
                names.add((String) app.get("packageName"));
            }
        }
        return names;
    }

    /** Installed version code of a package, -1 when it is not installed. */
    @SuppressWarnings("unchecked")
    public static int installedVersion(String packageName) {
        List<Map<String, Object>> apps = (List<Map<String, Object>>) required().get("apps");
        synchronized (apps) {
            for (Map<String, Object> app : apps) {
                if (packageName.equals(app.get("packageName"))) {
                    return ((Number) app.get("versionCode")).intValue();
                }
            }
        }
        return -1;
    }

    /** TCP sessions open on the TV service now. */
    public static int openSessions() {
        return ((AtomicInteger) required().get("sessions")).get();
    }

    /** Screenshots taken through the capture endpoint. */
    public static int captures() {
        return ((AtomicInteger) required().get("captures")).get();
    }

    // ------------------------------------------------------------------ the running box

    private void open() throws IOException {
        InetAddress loopback = InetAddress.getByName(LOOPBACK);
        int servicePort = (Integer) info(shared).get("servicePort");
        service = new ServerSocket();
        service.setReuseAddress(true);
        service.bind(new InetSocketAddress(loopback, servicePort));
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptSessions();
            }
        }, "box-stub-service");
        acceptor.setDaemon(true);
        acceptor.start();

        http = new BoxHttp(this);
        http.open();
        discovery = new BoxDiscovery(this);
        discovery.open();
    }

    private void acceptSessions() {
        while (running) {
            try {
                final Socket socket = service.accept();
                sockets.add(socket);
                // Taken while the box was stopping, after stop closed the open sessions: closed
                // here, or it would hold the service port when the box starts again.
                if (!running) {
                    closeQuietly(socket);
                    return;
                }
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AtomicInteger sessions = (AtomicInteger) shared.get("sessions");
                        sessions.incrementAndGet();
                        BoxSession session = new BoxSession(BoxServer.this, socket);
                        BoxServer.this.sessions.add(session);
                        try {
                            session.run();
                        } finally {
                            BoxServer.this.sessions.remove(session);
                            sessions.decrementAndGet();
                            sockets.remove(socket);
                        }
                    }
                }, "box-stub-session");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    /** Stops this box (the "stop" entry of the shared state). */
    @Override
    public void run() {
        running = false;
        closeQuietly(service);
        // The port is released only once the thread blocked in accept() has left it: waited for,
        // so that a box started right after this one can listen on the same port.
        if (acceptor != null && acceptor != Thread.currentThread()) {
            try {
                acceptor.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (sockets) {
            for (Socket s : sockets) {
                closeQuietly(s);
            }
            sockets.clear();
        }
        if (http != null) {
            http.close();
        }
        if (discovery != null) {
            discovery.close();
        }
        game.close();
        workers.shutdownNow();
    }

    private void push(int type, String body) {
        JsonObject json = JsonParser.parseString(body).getAsJsonObject();
        synchronized (sessions) {
            for (BoxSession session : sessions) {
                session.send(type, json.deepCopy());
            }
        }
    }

    boolean isRunningBox() {
        return running;
    }

    // ------------------------------------------------------------------ state

    private static Map<String, Object> newState(JsonObject data, int play) {
        Map<String, Object> state = Collections.synchronizedMap(new HashMap<String, Object>());
        state.put("packets", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
        state.put("keys", Collections.synchronizedList(new ArrayList<Integer>()));
        state.put("gameCommands", Collections.synchronizedList(new ArrayList<String>()));
        state.put("sessions", new AtomicInteger());
        state.put("captures", new AtomicInteger());

        Map<String, Object> info = Collections.synchronizedMap(new HashMap<String, Object>());
        info.put("play", play);
        info.put("servicePort", data.get("servicePort").getAsInt());
        info.put("httpPort", data.get("httpPort").getAsInt());
        info.put("capturePort", data.get("capturePort").getAsInt());
        info.put("versionCode", data.get("versionCode").getAsInt());
        state.put("info", info);

        List<Map<String, Object>> apps = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
        for (JsonElement e : data.getAsJsonArray("apps")) {
            apps.add(appEntry(e.getAsJsonObject()));
        }
        state.put("apps", apps);

        JsonObject m = data.getAsJsonObject("memory");
        Map<String, Long> memory = Collections.synchronizedMap(new HashMap<String, Long>());
        memory.put("totalMemory", m.get("totalMemory").getAsLong());
        memory.put("usedMemory", m.get("usedMemory").getAsLong());
        memory.put("processes", m.get("processes").getAsLong());
        state.put("memory", memory);

        Map<String, Object> playing = Collections.synchronizedMap(new HashMap<String, Object>());
        playing.put("isPlaying", Boolean.FALSE);
        state.put("playing", playing);
        return state;
    }

    /** An installed app as the app list serves it (AppInfoModel fields plus appId). */
    static Map<String, Object> appEntry(JsonObject o) {
        Map<String, Object> app = Collections.synchronizedMap(new LinkedHashMap<String, Object>());
        app.put("appId", string(o, "appId"));
        app.put("packageName", string(o, "packageName"));
        app.put("appName", string(o, "appName"));
        app.put("versionCode", o.has("versionCode") ? o.get("versionCode").getAsInt() : 0);
        app.put("versionName", string(o, "versionName"));
        app.put("appSize", o.has("appSize") ? o.get("appSize").getAsLong() : 0L);
        app.put("type", o.has("type") ? o.get("type").getAsInt() : 0);
        app.put("canUninstall", !o.has("canUninstall") || o.get("canUninstall").getAsBoolean());
        app.put("panelUrl", string(o, "panelUrl"));
        return app;
    }

    @SuppressWarnings("unchecked")
    List<Map<String, Object>> apps() {
        return (List<Map<String, Object>>) shared.get("apps");
    }

    Map<String, Object> findApp(String packageName) {
        List<Map<String, Object>> apps = apps();
        synchronized (apps) {
            for (Map<String, Object> app : apps) {
                if (app.get("packageName").equals(packageName)) {
                    return app;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    Map<String, Long> memory() {
        return (Map<String, Long>) shared.get("memory");
    }

    @SuppressWarnings("unchecked")
    Map<String, Object> playingState() {
        return (Map<String, Object>) shared.get("playing");
    }

    Map<String, Object> info() {
        return info(shared);
    }

    @SuppressWarnings("unchecked")
    void keep(int type, String body) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("type", String.valueOf(type));
        p.put("body", body);
        ((List<Map<String, String>>) shared.get("packets")).add(p);
    }

    @SuppressWarnings("unchecked")
    void keepGameCommand(String command) {
        ((List<String>) shared.get("gameCommands")).add(command);
    }

    @SuppressWarnings("unchecked")
    void keepKey(int keyCode) {
        ((List<Integer>) shared.get("keys")).add(keyCode);
    }

    /** The discovery entry of box.json for the played type ({"discovery":"none"} if absent). */
    JsonObject typeEntry() {
        JsonObject types = data.getAsJsonObject("types");
        String key = String.valueOf(play);
        if (types != null && types.has(key)) {
            return types.getAsJsonObject(key);
        }
        JsonObject none = new JsonObject();
        none.addProperty("discovery", "none");
        return none;
    }

    /**
     * The played type's port in the backend's box list (what the app's TCP probe targets), else
     * the port box.json gives it; 0 when neither names one.
     */
    int typePort() {
        File backend = new File(System.getProperty("stub.backend.data", "stubs/backend.json"));
        if (backend.isFile()) {
            JsonObject b = readJson(backend);
            if (b.has("boxes")) {
                for (JsonElement e : b.getAsJsonArray("boxes")) {
                    JsonObject box = e.getAsJsonObject();
                    if (box.has("id") && box.get("id").getAsInt() == play && box.has("port")) {
                        return box.get("port").getAsInt();
                    }
                }
            }
        }
        JsonObject entry = typeEntry();
        return entry.has("port") ? entry.get("port").getAsInt() : 0;
    }

    // ------------------------------------------------------------------ helpers

    @SuppressWarnings("unchecked")
    private static Map<String, Object> shared() {
        return (Map<String, Object>) System.getProperties().get(SHARED_KEY);
    }

    private static Map<String, Object> required() {
        Map<String, Object> s = shared();
        if (s == null) {
            throw new IllegalStateException("the box stand-in is not running");
        }
        return s;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> info(Map<String, Object> state) {
        return (Map<String, Object>) state.get("info");
    }

    static File dataFile() {
        return new File(System.getProperty("stub.box.data", "stubs/box.json"));
    }

    static JsonObject readJson(File file) {
        try (Reader in = new InputStreamReader(Files.newInputStream(file.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file.getAbsolutePath() + ": " + e, e);
        }
    }

    static String string(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Waits ms; false when the box stopped meanwhile. */
    boolean pause(long ms) {
        try {
            TimeUnit.MILLISECONDS.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
        return running;
    }
}
