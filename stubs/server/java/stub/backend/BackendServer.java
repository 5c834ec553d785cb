// Stand-in for the app's backend (the https://....example hosts the code names, one service under
// several placeholder names): a small working HTTPS server on 127.0.0.1:443 (test scope). The test
// JVM maps every backend host name to 127.0.0.1 with -Djdk.net.hosts.file=stubs/hosts and trusts
// the key pair that build/keys.sh makes. Every answer is computed from the data file
// stubs/backend.json and from the requests that clients sent before (all kept, readable through
// requests/posted/lastRequest); nothing is canned. Paths are served under /jitvui, /webui and /ui
// alike.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;

/**
 * The backend replacement. {@link #start()} starts it once per JVM and returns the running
 * instance (later calls, also from another class loader such as a second Robolectric sandbox,
 * return a handle on the same server and the same request log).
 *
 * <p>Settings (system properties): {@code stub.backend.data} (default {@code stubs/backend.json}),
 * {@code stub.backend.keystore} (default {@code target/stubs/keystore.jks}),
 * {@code stub.backend.keystorePassword} (default {@code changeit}), {@code stub.backend.port}
 * (default 443, what the app's https URLs use).
 */
public final class BackendServer {

    /** Key in System properties under which the running server's shared state lives. */
    private static final String SHARED_KEY = "stub.backend.shared";

    /** Keys of a recorded request besides its parameters. */
    public static final String METHOD = "_method";
    public static final String HOST = "_host";
    public static final String PATH = "_path";
    public static final String BODY = "_body";
    public static final String STATUS = "_status";

    private static final String[] PREFIXES = {"/jitvui", "/webui", "/ui"};
    private static final String FILE_SERVER_IMG = "/jitvfileserver/action/img/";

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    /**
     * Shared between class loaders, so only JDK types: "server" the HttpsServer, "requests" a
     * synchronized List of Map<String,String>, "failures" a synchronized Map<String,Integer>.
     */
    private final Map<String, Object> shared;

    private BackendServer(Map<String, Object> shared) {
        this.shared = shared;
    }

    // ------------------------------------------------------------------ lifecycle

    /**
     * Starts the server on 127.0.0.1 (port 443) unless it already runs in this JVM, and returns it.
     */
    public static synchronized BackendServer start() {
        synchronized (System.getProperties()) {
            @SuppressWarnings("unchecked")
            Map<String, Object> running = (Map<String, Object>) System.getProperties().get(SHARED_KEY);
            if (running != null) {
                return new BackendServer(running);
            }
            Map<String, Object> state = Collections.synchronizedMap(new HashMap<String, Object>());
            state.put("requests", Collections.synchronizedList(new ArrayList<Map<String, String>>()));
            state.put("failures", Collections.synchronizedMap(new LinkedHashMap<String, Integer>()));
            BackendServer server = new BackendServer(state);
            try {
                state.put("server", server.open());
            } catch (Exception e) {
                throw new IllegalStateException("backend replacement could not start: " + e, e);
            }
            System.getProperties().put(SHARED_KEY, state);
            return server;
        }
    }

    /** Stops the server; a later {@link #start()} starts a new one with an empty request log. */
    public void stop() {
        synchronized (System.getProperties()) {
            Object server = shared.get("server");
            if (server instanceof HttpsServer) {
                ((HttpsServer) server).stop(0);
            }
            Object executor = shared.get("executor");
            if (executor instanceof ExecutorService) {
                ((ExecutorService) executor).shutdownNow();
            }
            if (System.getProperties().get(SHARED_KEY) == shared) {
                System.getProperties().remove(SHARED_KEY);
            }
        }
    }

    /** Runs the server until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start();
        System.out.println("backend replacement on https://127.0.0.1:" + server.port()
                + " with data " + dataFile().getAbsolutePath());
        Thread.currentThread().join();
    }

    public int port() {
        return ((HttpsServer) shared.get("server")).getAddress().getPort();
    }

    private HttpsServer open() throws Exception {
        String keystorePath = System.getProperty("stub.backend.keystore", "target/stubs/keystore.jks");
        char[] password = System.getProperty("stub.backend.keystorePassword", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(keystorePath)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        int port = Integer.getInteger("stub.backend.port", 443);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        final AtomicInteger count = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stub-" + count.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        shared.put("executor", executor);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        return server;
    }

    // ------------------------------------------------------------------ what tests read back

    @SuppressWarnings("unchecked")
    private List<Map<String, String>> log() {
        return (List<Map<String, String>>) shared.get("requests");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Integer> failures() {
        return (Map<String, Integer>) shared.get("failures");
    }

    /**
     * Every request so far whose path (after /jitvui, /webui or /ui) ends with pathSuffix, oldest
     * first: its parameters (query and form or JSON body) plus _method, _host, _path, _status and,
     * for a body that is neither form nor JSON object, _body. An empty suffix gives all.
     */
    public List<Map<String, String>> requests(String pathSuffix) {
        List<Map<String, String>> result = new ArrayList<>();
        synchronized (log()) {
            for (Map<String, String> r : log()) {
                if (r.get(PATH).endsWith(pathSuffix)) {
                    result.add(new LinkedHashMap<>(r));
                }
            }
        }
        return result;
    }

    /** Like {@link #requests(String)}, POSTs only. */
    public List<Map<String, String>> posted(String pathSuffix) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> r : requests(pathSuffix)) {
            if ("POST".equals(r.get(METHOD))) {
                result.add(r);
            }
        }
        return result;
    }

    /** The newest request whose path ends with pathSuffix, or null. */
    public Map<String, String> lastRequest(String pathSuffix) {
        List<Map<String, String>> all = requests(pathSuffix);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Waits up to timeoutMillis until at least count requests ending with pathSuffix have been
     * answered; returns whether they were.
     */
    public boolean awaitRequests(String pathSuffix, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (requests(pathSuffix).size() < count) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(10);
        }
        return true;
    }

    /** The next request whose path ends with pathSuffix is answered with this HTTP status. */
    public void failNext(String pathSuffix, int status) {
        failures().put(pathSuffix, status);
    }

    /** Forgets all recorded requests and pending failures. */
    public void reset() {
        log().clear();
        failures().clear();
    }

    // ------------------------------------------------------------------ request handling

    private static final class Answer {
        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer json(int status, JsonElement json) {
            return new Answer(status, "application/json; charset=UTF-8",
                    GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** What the handlers see of one request. */
    private static final class Request {
        String method;
        String host;
        String prefix;
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        String rawBody;

        String param(String name) {
            String value = params.get(name);
            return value == null ? null : value;
        }

        /** Absolute URL on this server for a data path such as /img/x.png. */
        String url(String dataPath) {
            if (dataPath == null || dataPath.isEmpty() || dataPath.startsWith("http")) {
                return dataPath;
            }
            return "https://" + host + prefix + dataPath;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        Map<String, String> record = new LinkedHashMap<>();
        try {
            Request request = read(exchange);
            record.putAll(request.params);
            record.put(METHOD, request.method);
            record.put(HOST, request.host);
            record.put(PATH, request.path);
            if (request.rawBody != null) {
                record.put(BODY, request.rawBody);
            }
            synchronized (log()) {
                Integer failure = takeFailure(request.path);
                if (failure != null) {
                    answer = error(failure, "failure asked for by a test");
                } else {
                    answer = route(request);
                }
                record.put(STATUS, String.valueOf(answer.status));
                log().add(record);
            }
        } catch (RuntimeException e) {
            answer = error(500, e.toString());
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(answer.status, head ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(answer.body);
            }
        }
    }

    private Integer takeFailure(String path) {
        synchronized (failures()) {
            for (Map.Entry<String, Integer> f : failures().entrySet()) {
                if (path.endsWith(f.getKey())) {
                    failures().remove(f.getKey());
                    return f.getValue();
                }
            }
        }
        return null;
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null || host.isEmpty()) {
            host = "www.tvportal.example";
        }
        if (host.endsWith(":443")) {
            host = host.substring(0, host.length() - 4);
        }
        request.host = host;
        String path = exchange.getRequestURI().getRawPath();
        path = URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
        request.prefix = "";
        for (String prefix : PREFIXES) {
            if (path.startsWith(prefix + "/")) {
                request.prefix = prefix;
                path = path.substring(prefix.length());
                break;
            }
        }
        request.path = path;
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);

        byte[] bytes;
        try (InputStream in = exchange.getRequestBody()) {
            bytes = in.readAllBytes();
        }
        if (bytes.length > 0) {
            String body = new String(bytes, StandardCharsets.UTF_8);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            String trimmed = body.trim();
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, request.params);
            } else if (trimmed.startsWith("{")) {
                try {
                    JsonObject json = JsonParser.parseString(trimmed).getAsJsonObject();
                    for (Map.Entry<String, JsonElement> e : json.entrySet()) {
                        JsonElement v = e.getValue();
                        request.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString()
                                : v.isJsonNull() ? "" : v.toString());
                    }
                } catch (RuntimeException notJson) {
                    request.rawBody = body;
                }
            } else {
                request.rawBody = body;
            }
        }
        return request;
    }

    private static void parseForm(String form, Map<String, String> into) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private Answer route(Request r) {
        JsonObject data = data();
        String p = r.path;
        if (r.prefix.isEmpty() && p.startsWith(FILE_SERVER_IMG)) {
            String name;
            try {
                name = new String(Base64.getDecoder().decode(p.substring(FILE_SERVER_IMG.length())),
                        StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                return error(400, "bad image id");
            }
            return image(data, name);
        }
        if (r.prefix.isEmpty()) {
            return error(404, "no such path: " + p);
        }
        switch (p) {
            case "/action/mobile/box/list.action":
                return boxList(data);
            case "/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action":
                return registerDevice(r);
            case "/action/user/validateToken.action":
                return validateToken(data, r);
            case "/action/mobile/play/list.action":
                return playList(data, r);
            case "/action/mobile/play/addplay.action":
                return addPlay(data, r);
            case "/action/behavior/installApp.action":
                return behaviour(r);
            case "/version/selectByTVAndMobile.action":
                return compatibility(data, r);
            case "/version/getLatestVersion.action":
                return latestVersion(data, r);
            case "/action/updateStatus.action":
                return pushStatus(r);
            case "/action/collect/selectCollect.action":
                return selectCollect(data, r);
            case "/action/feedback/getFeedback.action":
                return feedback(r);
            case "/action/appliction/getUpdateAplication.action":
                return updates(data, r, "app");
            case "/action/appliction/getUpdateGame.action":
                return updates(data, r, "game");
            case "/action/tv/recommend/selectRecommendType.action":
                return tabs(data, r);
            case "/action/selectLMDefaultSearch.action":
                return searchHints(data, r);
            case "/action/selectNewRecommend.action":
                return newRecommend(data, r);
            case "/action/insertRecording.action":
            case "/action/insertNetwork.action":
            case "/action/insertUpdateInfo.action":
                return telemetry(r);
            case "/action/app/get/tv/high.action":
                return apk(obj(data, "tvComponent"));
            case "/action/game/pane.action":
                return gamePane(data, r);
            default:
                break;
        }
        if (p.startsWith("/img/")) {
            return image(data, p.substring("/img/".length()));
        }
        if (p.startsWith("/download/")) {
            return download(data, p.substring("/download/".length()));
        }
        JsonObject pages = obj(data, "pages");
        if (pages.has(p)) {
            return page(pages.getAsJsonObject(p));
        }
        return error(404, "no such path: " + r.prefix + p);
    }

    // ------------------------------------------------------------------ endpoints

    /** Box types, as Model.BoxListServer reads them. */
    private static Answer boxList(JsonObject data) {
        JsonObject answer = ok();
        answer.add("list", arr(data, "boxes").deepCopy());
        return Answer.json(200, answer);
    }

    /** Push registration of the phone: deviceId (required) and deviceType. */
    private Answer registerDevice(Request r) {
        String deviceId = r.param("deviceId");
        if (isEmpty(deviceId)) {
            return error(400, "deviceId missing");
        }
        Set<String> known = new LinkedHashSet<>();
        for (Map<String, String> earlier : earlier("/addOrUpDeviceRegisterByDeviceId.action")) {
            known.add(earlier.get("deviceId"));
        }
        boolean created = !known.contains(deviceId);
        known.add(deviceId);
        JsonObject answer = ok();
        answer.addProperty("deviceId", deviceId);
        answer.addProperty("deviceType", r.param("deviceType"));
        answer.addProperty("created", created);
        answer.addProperty("devices", known.size());
        return Answer.json(200, answer);
    }

    /** Model.ValidateTokenResponse: userToken set for a token a user of the data holds, else empty. */
    private static Answer validateToken(JsonObject data, Request r) {
        String token = r.param("userToken");
        JsonObject answer = new JsonObject();
        for (JsonElement u : arr(data, "users")) {
            JsonObject user = u.getAsJsonObject();
            if (!isEmpty(token) && token.equals(str(user, "token"))) {
                answer.addProperty("result", "1");
                answer.addProperty("userToken", token);
                answer.addProperty("userId", str(user, "userId"));
                answer.addProperty("name", str(user, "name"));
                return Answer.json(200, answer);
            }
        }
        answer.addProperty("result", "0");
        answer.addProperty("userToken", "");
        answer.addProperty("errorMessage", "token invalid");
        return Answer.json(200, answer);
    }

    /**
     * Model.PlayListServer for a PlayListParam (boxId, playInfo, ctrlType): the programme named by
     * playInfo's id (or videoId), played by the first of its sources that serves the box type
     * (playInfo's appId first). "select_play" plays the episode playInfo's videoNum names,
     * anything else the programme from that episode (default the first) on.
     */
    private static Answer playList(JsonObject data, Request r) {
        String ctrlType = r.param("ctrlType");
        int boxId = parseInt(r.param("boxId"), 1);
        JsonObject playInfo;
        try {
            playInfo = JsonParser.parseString(String.valueOf(r.param("playInfo"))).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, "playInfo is not a JSON object");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ctrlType", ctrlType);
        JsonArray list = new JsonArray();
        answer.add("list", list);
        String programmeId = str(playInfo, "id");
        if (isEmpty(programmeId)) {
            programmeId = str(playInfo, "videoId");
        }
        JsonObject programme = findById(arr(data, "programmes"), "id", programmeId);
        if (programme == null) {
            answer.addProperty("result", "0");
            answer.addProperty("msg", "no programme " + programmeId);
            return Answer.json(200, answer);
        }
        JsonObject source = null;
        String wantedApp = str(playInfo, "appId");
        for (JsonElement s : arr(programme, "sources")) {
            JsonObject candidate = s.getAsJsonObject();
            if (!servesBox(candidate, boxId)) {
                continue;
            }
            if (source == null || (!isEmpty(wantedApp) && wantedApp.equals(str(candidate, "appId"))
                    && !wantedApp.equals(str(source, "appId")))) {
                source = candidate;
            }
        }
        if (source == null) {
            answer.addProperty("result", "0");
            answer.addProperty("msg", "no source of " + programmeId + " for box type " + boxId);
            return Answer.json(200, answer);
        }
        JsonArray episodes = arr(programme, "episodes");
        String wantedNum = str(playInfo, "videoNum");
        int from = 0;
        for (int i = 0; i < episodes.size(); i++) {
            if (!isEmpty(wantedNum) && wantedNum.equals(str(episodes.get(i).getAsJsonObject(), "videoNum"))) {
                from = i;
            }
        }
        int to = "select_play".equals(ctrlType) ? Math.min(from + 1, episodes.size()) : episodes.size();
        for (int i = from; i < to; i++) {
            JsonObject episode = episodes.get(i).getAsJsonObject();
            JsonObject entry = new JsonObject();
            entry.addProperty("id", str(programme, "id"));
            entry.addProperty("series", str(programme, "series"));
            entry.addProperty("appId", str(source, "appId"));
            entry.addProperty("packageName", str(source, "packageName"));
            entry.addProperty("appName", str(source, "appName"));
            entry.addProperty("versionCode", parseInt(str(source, "versionCode"), 0));
            entry.addProperty("versionName", str(source, "versionName"));
            entry.addProperty("downloadUrl", r.url("/download/" + apkName(source)));
            entry.addProperty("playType", parseInt(str(source, "playType"), 1));
            entry.addProperty("videoId", str(episode, "videoId"));
            entry.addProperty("videoNum", str(episode, "videoNum"));
            entry.addProperty("videoType", str(programme, "videoType"));
            entry.addProperty("playName", str(programme, "name"));
            entry.addProperty("showIndex", String.valueOf(i + 1));
            entry.addProperty("url", str(episode, "url"));
            entry.addProperty("imgUrl", r.url(str(programme, "imgUrl")));
            entry.addProperty("beforeName", i > 0 ? episodeName(programme, episodes.get(i - 1)) : "");
            entry.addProperty("afterName", i + 1 < episodes.size() ? episodeName(programme, episodes.get(i + 1)) : "");
            list.add(entry);
        }
        answer.addProperty("result", "1");
        answer.addProperty("msg", "ok");
        answer.addProperty("pageNo", "1");
        answer.addProperty("pageSize", list.size());
        return Answer.json(200, answer);
    }

    /** Play report from the box (deviceId, userToken, id, vType). */
    private Answer addPlay(JsonObject data, Request r) {
        String id = r.param("id");
        if (isEmpty(id)) {
            return error(400, "id missing");
        }
        int plays = 1;
        for (Map<String, String> earlier : earlier("/addplay.action")) {
            if (same(earlier.get("deviceId"), r.param("deviceId"))) {
                plays++;
            }
        }
        JsonObject answer = ok();
        answer.addProperty("id", id);
        JsonObject programme = findById(arr(data, "programmes"), "id", id);
        answer.addProperty("name", programme == null ? "" : str(programme, "name"));
        answer.addProperty("plays", plays);
        return Answer.json(200, answer);
    }

    /** Behaviour report (device, behavior, packName, appName, deviceCode, useId). */
    private Answer behaviour(Request r) {
        String behavior = r.param("behavior");
        if (isEmpty(behavior)) {
            return error(400, "behavior missing");
        }
        int reports = 1;
        for (Map<String, String> earlier : earlier("/installApp.action")) {
            if (same(earlier.get("packName"), r.param("packName"))) {
                reports++;
            }
        }
        JsonObject answer = ok();
        answer.addProperty("behavior", behavior);
        answer.addProperty("packName", r.param("packName"));
        answer.addProperty("reports", reports);
        return Answer.json(200, answer);
    }

    /**
     * CompVerParam (tVersion, mVersion): result -1 when no rule of the data covers the box's
     * version, 1 when the phone's version is below what the rule asks, else 0.
     */
    private static Answer compatibility(JsonObject data, Request r) {
        int tv;
        int mobile;
        try {
            tv = Integer.parseInt(r.param("tVersion"));
            mobile = Integer.parseInt(r.param("mVersion"));
        } catch (NumberFormatException e) {
            return error(400, "tVersion and mVersion must be numbers");
        }
        int result = -1;
        for (JsonElement e : arr(data, "compatibility")) {
            JsonObject rule = e.getAsJsonObject();
            if (tv >= rule.get("tvVersionFrom").getAsInt() && tv <= rule.get("tvVersionTo").getAsInt()) {
                result = mobile < rule.get("mobileVersionFrom").getAsInt() ? 1 : 0;
                break;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", result);
        answer.addProperty("tVersion", tv);
        answer.addProperty("mVersion", mobile);
        return Answer.json(200, answer);
    }

    /** UpdateModel: result 1 and info (the phone app's latest version and its APK address). */
    private static Answer latestVersion(JsonObject data, Request r) {
        JsonObject app = obj(data, "mobileApp");
        JsonObject info = new JsonObject();
        info.addProperty("versionCode", parseInt(str(app, "versionCode"), 0));
        info.addProperty("versionName", str(app, "versionName"));
        info.addProperty("mustUpdate", parseInt(str(app, "mustUpdate"), 0));
        info.addProperty("updateContent", str(app, "updateContent"));
        info.addProperty("address", r.url("/download/" + str(app, "apk")));
        info.addProperty("packageName", str(app, "packageName"));
        JsonObject answer = new JsonObject();
        answer.addProperty("result", 1);
        answer.add("info", info);
        return Answer.json(200, answer);
    }

    /** Push switch (deviceId, status "Push" or "noPush"); answers the previous status too. */
    private Answer pushStatus(Request r) {
        String status = r.param("status");
        if (!"Push".equals(status) && !"noPush".equals(status)) {
            return error(400, "status must be Push or noPush");
        }
        String previous = "Push";
        for (Map<String, String> earlier : earlier("/updateStatus.action")) {
            if (same(earlier.get("deviceId"), r.param("deviceId")) && "200".equals(earlier.get(STATUS))) {
                previous = earlier.get("status");
            }
        }
        JsonObject answer = ok();
        answer.addProperty("deviceId", r.param("deviceId"));
        answer.addProperty("status", status);
        answer.addProperty("previous", previous);
        return Answer.json(200, answer);
    }

    /** CollectParam (resourceId, deviceId): ok 1 when the data lists that favourite. */
    private static Answer selectCollect(JsonObject data, Request r) {
        String resourceId = r.param("resourceId");
        String deviceId = r.param("deviceId");
        int found = 0;
        for (JsonElement e : arr(data, "collects")) {
            JsonObject c = e.getAsJsonObject();
            if (same(str(c, "resourceId"), resourceId) && same(str(c, "deviceId"), deviceId)) {
                found = 1;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("ok", found);
        answer.addProperty("resourceId", resourceId);
        answer.addProperty("deviceId", deviceId);
        return Answer.json(200, answer);
    }

    /** FeedbackParam (type, resourceId, name, videoSource, problem). */
    private Answer feedback(Request r) {
        if (isEmpty(r.param("resourceId"))) {
            return error(400, "resourceId missing");
        }
        int count = 1;
        for (Map<String, String> earlier : earlier("/getFeedback.action")) {
            if (same(earlier.get("resourceId"), r.param("resourceId"))) {
                count++;
            }
        }
        JsonObject answer = ok();
        answer.addProperty("resourceId", r.param("resourceId"));
        answer.addProperty("problem", r.param("problem"));
        answer.addProperty("count", count);
        return Answer.json(200, answer);
    }

    /**
     * UpdateAppInfoModel: of the box's apps posted as JSON in "data", those the data has a newer
     * version of (kind "app" or "game"), as AppInfoBean entries.
     */
    private static Answer updates(JsonObject data, Request r, String kind) {
        JsonElement posted;
        try {
            posted = JsonParser.parseString(String.valueOf(r.param("data")));
        } catch (RuntimeException e) {
            return error(400, "data is not JSON");
        }
        Map<String, Integer> installed = new HashMap<>();
        collectInstalled(posted, installed);
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "tvApps")) {
            JsonObject app = e.getAsJsonObject();
            String pkg = str(app, "packageName");
            Integer have = installed.get(pkg);
            if (!kind.equals(str(app, "kind")) || have == null
                    || have >= parseInt(str(app, "versionCode"), 0)) {
                continue;
            }
            JsonObject bean = new JsonObject();
            for (String key : new String[]{"appId", "appName", "packageName", "versionName", "appInfo",
                    "appScore", "appDownloadVolume"}) {
                bean.addProperty(key, str(app, key));
            }
            bean.addProperty("versionCode", parseInt(str(app, "versionCode"), 0));
            bean.addProperty("appSize", Long.parseLong(str(app, "appSize")));
            bean.addProperty("appIcon", r.url(str(app, "appIcon")));
            bean.addProperty("downloadUrl", r.url("/download/" + apkName(app)));
            bean.addProperty("installedVersionCode", have);
            list.add(bean);
        }
        JsonObject answer = ok();
        answer.add("data", list);
        return Answer.json(200, answer);
    }

    /** TabModel: list of HomeTabInfo (name, id, resourceId, img). */
    private static Answer tabs(JsonObject data, Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "tabs")) {
            JsonObject tab = e.getAsJsonObject().deepCopy();
            tab.addProperty("img", r.url(str(tab, "img")));
            list.add(tab);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return Answer.json(200, answer);
    }

    /** RecPageInfo: list, each programme as PhonePlayInfo {name, imgUrl, url of its detail page}. */
    private static Answer newRecommend(JsonObject data, Request r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : arr(data, "programmes")) {
            JsonObject programme = e.getAsJsonObject();
            JsonObject info = new JsonObject();
            info.addProperty("name", str(programme, "name"));
            info.addProperty("imgUrl", r.url(str(programme, "imgUrl")));
            info.addProperty("url", r.url("/page/detail/detail.html?resourceId=" + str(programme, "id") + "&nextPage=1"));
            list.add(info);
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        return Answer.json(200, answer);
    }

    /** TabHintModel: result, the hints of the tab type (HomeTabHintParam "type") as {name}. */
    private static Answer searchHints(JsonObject data, Request r) {
        String type = r.param("type");
        JsonArray result = new JsonArray();
        JsonObject hints = obj(data, "searchHints");
        if (type != null && hints.has(type)) {
            for (JsonElement h : hints.getAsJsonArray(type)) {
                JsonObject hint = new JsonObject();
                hint.addProperty("name", h.getAsString());
                result.add(hint);
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.add("result", result);
        return Answer.json(200, answer);
    }

    /** insertRecording / insertNetwork / insertUpdateInfo: the encrypted "info" is kept. */
    private Answer telemetry(Request r) {
        String info = r.param("info");
        if (isEmpty(info)) {
            return error(400, "info missing");
        }
        String endpoint = r.path.substring(r.path.lastIndexOf('/'));
        int uploads = 1 + earlier(endpoint).size();
        JsonObject answer = ok();
        answer.addProperty("received", info.length());
        answer.addProperty("uploads", uploads);
        return Answer.json(200, answer);
    }

    /**
     * Game pane of the data, named by "name", or by a game's "appId" or "packageName" whose
     * gamePane names it: {"dto":{"info":"<pane JSON as a string>"}} with image paths made absolute.
     */
    private static Answer gamePane(JsonObject data, Request r) {
        String name = r.param("name");
        if (isEmpty(name)) {
            for (JsonElement e : arr(data, "tvApps")) {
                JsonObject app = e.getAsJsonObject();
                if ((r.param("appId") != null && r.param("appId").equals(str(app, "appId")))
                        || (r.param("packageName") != null && r.param("packageName").equals(str(app, "packageName")))) {
                    name = str(app, "gamePane");
                }
            }
        }
        JsonObject panes = obj(data, "gamePanes");
        if (isEmpty(name) || !panes.has(name)) {
            return error(404, "no game pane " + name);
        }
        JsonObject pane = panes.getAsJsonObject(name).deepCopy();
        absolutise(pane, r);
        JsonObject dto = new JsonObject();
        dto.addProperty("name", name);
        dto.addProperty("info", GSON.toJson(pane));
        JsonObject answer = ok();
        answer.add("dto", dto);
        return Answer.json(200, answer);
    }

    private static void absolutise(JsonElement element, Request r) {
        if (element.isJsonObject()) {
            JsonObject o = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/img/")) {
                    o.add(e.getKey(), new JsonPrimitive(r.url(v.getAsString())));
                } else {
                    absolutise(v, r);
                }
            }
        } else if (element.isJsonArray()) {
            for (JsonElement v : element.getAsJsonArray()) {
                absolutise(v, r);
            }
        }
    }

    /** PNG of the size and colour the data gives the image. */
    private static Answer image(JsonObject data, String name) {
        JsonObject images = obj(data, "images");
        if (!images.has(name)) {
            return error(404, "no image " + name);
        }
        JsonObject spec = images.getAsJsonObject(name);
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        BufferedImage picture = new BufferedImage(spec.get("width").getAsInt(), spec.get("height").getAsInt(),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        g.setColor(Color.decode(str(spec, "color")));
        g.fillRect(0, 0, picture.getWidth(), picture.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", png);
        } catch (IOException e) {
            return error(500, e.toString());
        }
        return new Answer(200, "image/png", png.toByteArray());
    }

    /** An APK named as apkName() gives it: the phone app, the TV component, a TV app or a source. */
    private static Answer download(JsonObject data, String file) {
        List<JsonObject> candidates = new ArrayList<>();
        candidates.add(obj(data, "mobileApp"));
        candidates.add(obj(data, "tvComponent"));
        for (JsonElement e : arr(data, "tvApps")) {
            candidates.add(e.getAsJsonObject());
        }
        for (JsonElement p : arr(data, "programmes")) {
            for (JsonElement s : arr(p.getAsJsonObject(), "sources")) {
                candidates.add(s.getAsJsonObject());
            }
        }
        for (JsonObject c : candidates) {
            if (file.equals(apkName(c))) {
                return apk(c);
            }
        }
        return error(404, "no file " + file);
    }

    private static String apkName(JsonObject app) {
        String apk = str(app, "apk");
        return isEmpty(apk) ? str(app, "packageName") + "-" + str(app, "versionCode") + ".apk" : apk;
    }

    /**
     * The package archive the build made for it (build/update-apk.sh: the phone app's update, in
     * target/stubs); any other is not an installable APK: a zip whose manifest names the package
     * and version the data gives, enough for a download to be counted and compared.
     */
    private static Answer apk(JsonObject app) {
        if (app.size() == 0) {
            return error(404, "no such app");
        }
        File built = new File("target/stubs", apkName(app));
        if (built.isFile()) {
            try {
                return new Answer(200, "application/vnd.android.package-archive", Files.readAllBytes(built.toPath()));
            } catch (IOException e) {
                return error(500, e.toString());
            }
        }
        Manifest manifest = new Manifest();
        Attributes main = manifest.getMainAttributes();
        main.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        main.putValue("Package", str(app, "packageName"));
        main.putValue("Version-Code", str(app, "versionCode"));
        main.putValue("Version-Name", str(app, "versionName"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes, manifest)) {
            jar.putNextEntry(new ZipEntry("assets/app.json"));
            jar.write(GSON.toJson(app).getBytes(StandardCharsets.UTF_8));
            jar.closeEntry();
        } catch (IOException e) {
            return error(500, e.toString());
        }
        return new Answer(200, "application/vnd.android.package-archive", bytes.toByteArray());
    }

    private static Answer page(JsonObject spec) {
        String title = escape(str(spec, "title"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + escape(str(spec, "text"))
                + "</p></body></html>";
        return new Answer(200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ------------------------------------------------------------------ helpers

    /** Earlier answered requests (status 200) whose path ends with suffix; caller holds log(). */
    private List<Map<String, String>> earlier(String suffix) {
        List<Map<String, String>> result = new ArrayList<>();
        for (Map<String, String> r : log()) {
            if (r.get(PATH).endsWith(suffix) && "200".equals(r.get(STATUS))) {
                result.add(r);
            }
        }
        return result;
    }

    private static void collectInstalled(JsonElement e, Map<String, Integer> into) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                collectInstalled(item, into);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            String pkg = firstOf(o, "packageName", "pkgname", "pkgName", "package", "apk_package");
            if (pkg != null) {
                into.put(pkg, parseInt(firstOf(o, "versionCode", "versioncode", "vercode", "version_code"), 0));
            } else {
                for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                    if (child.getValue().isJsonArray() || child.getValue().isJsonObject()) {
                        collectInstalled(child.getValue(), into);
                    }
                }
            }
        }
    }

    private static String firstOf(JsonObject o, String... keys) {
        for (String k : keys) {
            if (o.has(k) && o.get(k).isJsonPrimitive()) {
                return o.get(k).getAsString();
            }
        }
        return null;
    }

    private static String episodeName(JsonObject programme, JsonElement episode) {
        return str(programme, "name") + " " + str(episode.getAsJsonObject(), "videoNum");
    }

    private static boolean servesBox(JsonObject source, int boxId) {
        for (JsonElement id : arr(source, "boxIds")) {
            if (id.getAsInt() == boxId) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject findById(JsonArray list, String key, String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : list) {
            if (id.equals(str(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject ok() {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "1");
        return answer;
    }

    private static Answer error(int status, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "0");
        answer.addProperty("errorMessage", message);
        return Answer.json(status, answer);
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return text == null ? otherwise : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ------------------------------------------------------------------ data file

    private static File dataFile() {
        return new File(System.getProperty("stub.backend.data", "stubs/backend.json"));
    }

    private static final Object DATA_LOCK = new Object();
    private static long dataStamp = -1;
    private static JsonObject dataCache;

    /** The data file, read again whenever it changes. */
    private static JsonObject data() {
        File file = dataFile();
        synchronized (DATA_LOCK) {
            long stamp = file.lastModified() ^ file.length();
            if (dataCache == null || stamp != dataStamp) {
                try {
                    dataCache = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    dataStamp = stamp;
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read " + file.getAbsolutePath() + ": " + e, e);
                }
            }
            return dataCache;
        }
    }
}
