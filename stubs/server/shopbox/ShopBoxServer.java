/*
 * Stand-in for the shop-box API server (api.shopbox.example) that the SnailBox TV app talks to.
 * It is a small working server with real state (devices, binding, messages, collections, statistics,
 * heartbeats) over the seed data in shopbox/seed.json, built on the JDK's HttpServer and Gson 2.8.5 only.
 *
 * Start it by hand (port 8099 unless -Dstandin.port names another):
 *   mvn -B -q test-compile exec:java@stand-in
 * From a test: ShopBoxServer s = new ShopBoxServer(0); s.start(); use s.baseUrl() as the API base URL;
 * s.bind(deviceId) plays the shop's phone app scanning the QR code (or GET /standin/bind?id=N); s.stop().
 *
 * Every /v2/... request must carry Signature = md5("0|0|" + rawPathAndQuery + "||" + Request-Time header);
 * tvUuid names the device (the id answered by v2/box/device2qr). GET /files/NAME serves the seed's pictures,
 * videos and fonts; "{base}" in seed.json is replaced by baseUrl() when the seed is loaded.
 *
 * When javax.net.ssl.keyStore names a keystore (the build's target/standin.p12, as in the README's start and the
 * tests), it also answers HTTPS on 127.0.0.1:443 for the fixed hosts that stubs/hosts points here (files.example,
 * static.example): any .png/.jpg path gets the picture of /files/ named by the path's last segment.
 */
package shopbox;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;
import javax.net.ssl.SSLContext;

public final class ShopBoxServer {

    /** A failed request: answered as HTTP 200 with this code and message (an IllegalArgumentException for Java callers). */
    static final class Fail extends IllegalArgumentException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    interface Endpoint {
        JsonElement handle(Req r);
    }

    /** One API request: decoded query, JSON body (empty object for GET) and the device named by tvUuid (or null). */
    static final class Req {
        final Map<String, String> q;
        final JsonObject body;
        final Device device;

        Req(Map<String, String> q, JsonObject body, Device device) {
            this.q = q;
            this.body = body;
            this.device = device;
        }

        String opt(String k) {
            return q.get(k);
        }

        String str(String k) {
            String v = q.get(k);
            return v == null ? "" : v;
        }

        String need(String k) {
            String v = q.get(k);
            if (v == null || v.isEmpty()) throw new Fail(400, "缺少参数 " + k);
            return v;
        }

        int num(String k, int def) {
            String v = q.get(k);
            if (v == null || v.isEmpty()) return def;
            try {
                return Integer.parseInt(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "参数错误 " + k);
            }
        }

        int bodyNum(String k, int def) {
            JsonElement v = body.get(k);
            if (v == null || v.isJsonNull()) return def;
            try {
                return v.getAsInt();
            } catch (RuntimeException e) {
                throw new Fail(400, "参数错误 " + k);
            }
        }
    }

    static final class Device {
        final int id;
        final String uuid;
        boolean bound;
        final Deque<Integer> messages = new ArrayDeque<>();
        final Set<Integer> posters = new LinkedHashSet<>();
        final Set<Integer> materials = new LinkedHashSet<>();
        int heartbeats;
        long lastPing;

        Device(int id, String uuid) {
            this.id = id;
            this.uuid = uuid;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final byte[] PLACEHOLDER = "shopbox stand-in placeholder data\n".getBytes(StandardCharsets.UTF_8);
    private static final int DEFAULT_LIMIT = 15;

    private final HttpServer http;
    private final HttpsServer https;
    private final ExecutorService pool;
    private final JsonObject seed;
    private final Map<String, Endpoint> api = new HashMap<>();
    private final Map<Integer, Device> devices = new LinkedHashMap<>();
    private final Map<String, Device> byUuid = new HashMap<>();
    private final List<JsonObject> stats = new ArrayList<>();
    private final Map<String, byte[]> pictures = new HashMap<>();
    private Optional<Path> font;

    public ShopBoxServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https = System.getProperty("javax.net.ssl.keyStore") == null ? null
                    : HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
            if (https != null) https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        seed = loadSeed();
        routes();
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "shopbox-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        if (https != null) {
            https.setExecutor(pool);
            https.createContext("/", ex -> serveFile(ex, ex.getRequestURI().getPath().replaceFirst(".*/", "")));
        }
    }

    public void start() {
        http.start();
        if (https != null) https.start();
    }

    public void stop() {
        http.stop(0);
        if (https != null) https.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The shop's phone app scanned device N's QR code: binds it to the seed's shop and queues message {type:1}. */
    public synchronized void bind(int deviceId) {
        Device d = devices.get(deviceId);
        if (d == null) throw new Fail(404, "设备不存在: " + deviceId);
        d.bound = true;
        d.messages.add(1);
    }

    /** Every uploaded statistics entry so far (copies), each with device_id, city and province added. */
    public synchronized List<JsonObject> statistics() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : stats) out.add(s.deepCopy());
        return out;
    }

    public synchronized int heartbeats(int deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? 0 : d.heartbeats;
    }

    /** Ids of the posters (types 1/2 and seed videos) the device collected, in collecting order. */
    public synchronized List<Integer> collectedPosterIds(int deviceId) {
        Device d = devices.get(deviceId);
        return d == null ? Collections.<Integer>emptyList() : new ArrayList<>(d.posters);
    }

    public synchronized boolean isBound(int deviceId) {
        Device d = devices.get(deviceId);
        return d != null && d.bound;
    }

    public static void main(String[] args) {
        ShopBoxServer s = new ShopBoxServer(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        s.start();
        System.out.println(s.baseUrl());
    }

    // ---------------------------------------------------------------- seed

    private JsonObject loadSeed() {
        InputStream in = ShopBoxServer.class.getResourceAsStream("/shopbox/seed.json");
        if (in == null) throw new IllegalStateException("/shopbox/seed.json is not on the classpath");
        String text;
        try {
            text = new String(readAll(in), StandardCharsets.UTF_8).replace("{base}", baseUrl());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        JsonObject s = new JsonParser().parse(text).getAsJsonObject();
        JsonArray posters = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("posters")) {
            JsonObject p = s.getAsJsonObject("poster_defaults").deepCopy();
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) p.add(f.getKey(), f.getValue());
            for (JsonElement c : s.getAsJsonArray("categories")) {
                if (str(c.getAsJsonObject(), "id").equals(str(p, "category_id"))) {
                    p.add("category_name", c.getAsJsonObject().get("name"));
                }
            }
            posters.add(p);
        }
        s.add("posters", posters);
        return s;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream i = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = i.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toByteArray();
        }
    }

    // ---------------------------------------------------------------- shared helpers

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static String str(JsonObject o, String field) {
        JsonElement v = o.get(field);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** Seed entries of KEY whose FIELD equals VALUE (all entries when VALUE is null). */
    private List<JsonObject> where(String key, String field, String value) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            if (value == null || str(e.getAsJsonObject(), field).equals(value)) out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject find(String key, String field, String value, String missing) {
        List<JsonObject> l = where(key, field, value);
        if (l.isEmpty()) throw new Fail(404, missing);
        return l.get(0);
    }

    private static JsonArray array(List<? extends JsonElement> l) {
        JsonArray a = new JsonArray();
        for (JsonElement e : l) a.add(e);
        return a;
    }

    /** {list, pager} for page/limit of the request; pager = {page, page_count, count, limit}. */
    private static JsonObject page(List<? extends JsonElement> all, Req r) {
        int limit = r.num("limit", DEFAULT_LIMIT);
        if (limit <= 0) limit = DEFAULT_LIMIT;
        int page = Math.max(1, r.num("page", 1));
        int count = all.size();
        long from = (long) (page - 1) * limit;
        JsonArray list = new JsonArray();
        for (long i = from; i < Math.min(count, from + limit); i++) list.add(all.get((int) i));
        JsonObject pager = new JsonObject();
        pager.addProperty("page", page);
        pager.addProperty("page_count", (count + limit - 1) / limit);
        pager.addProperty("count", count);
        pager.addProperty("limit", limit);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("pager", pager);
        return o;
    }

    private Device dev(Req r) {
        if (r.device == null) throw new Fail(403, "设备未登记");
        return r.device;
    }

    private Device bound(Req r) {
        Device d = dev(r);
        if (!d.bound) throw new Fail(1001, "设备未绑定门店");
        return d;
    }

    private static JsonObject login(Device d) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("qr", "shopbox://bind?device=" + d.id);
        return o;
    }

    private Set<Integer> collection(Device d, int type) {
        return type == 3 ? d.materials : d.posters;
    }

    private int collectors(int type, int id) {
        int n = 0;
        for (Device d : devices.values()) if (collection(d, type).contains(id)) n++;
        return n;
    }

    /** A seed poster as seen by device D: is_collection and collection_times = seed count + current collectors. */
    private JsonObject posterView(JsonObject p, Device d) {
        JsonObject v = p.deepCopy();
        int id = v.get("id").getAsInt();
        v.addProperty("is_collection", d != null && d.posters.contains(id) ? 1 : 0);
        v.addProperty("collection_times", v.get("collection_times").getAsInt() + collectors(2, id));
        return v;
    }

    private List<JsonObject> posterViews(List<JsonObject> posters, Device d) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : posters) out.add(posterView(p, d));
        return out;
    }

    /** A brand material shown as a Poster of type 3 whose picture is the material's url. */
    private JsonObject materialPoster(JsonObject m, Device d) {
        JsonObject v = seed.getAsJsonObject("poster_defaults").deepCopy();
        int id = m.get("id").getAsInt();
        JsonObject brand = find("brands", "id", str(m, "brand_id"), "品牌不存在");
        v.addProperty("id", id);
        v.addProperty("type", 3);
        v.add("picture", m.get("url"));
        v.add("logo", m.get("cover"));
        v.add("brand_id", m.get("brand_id"));
        v.add("is_online", m.get("is_online"));
        v.addProperty("name", str(brand, "name") + "素材" + id);
        v.addProperty("is_collection", d != null && d.materials.contains(id) ? 1 : 0);
        v.addProperty("collection_times", collectors(3, id));
        return v;
    }

    // ---------------------------------------------------------------- endpoints

    private void routes() {
        api.put("v2/box/device2qr", r -> {
            String uuid = r.need("uuid");
            Device d = byUuid.get(uuid);
            if (d == null) {
                d = new Device(devices.size() + 1, uuid);
                devices.put(d.id, d);
                byUuid.put(uuid, d);
            }
            return login(d);
        });
        api.put("v2/box/is_bind", r -> new JsonPrimitive(r.device != null && r.device.bound ? 1 : 0));
        api.put("v2/box/bind_info", r -> {
            bound(r);
            return seed.get("box");
        });
        api.put("v2/box/rebind_message", r -> login(bound(r)));
        api.put("v2/box/unbind", r -> {
            Device d = bound(r);
            d.bound = false;
            d.messages.add(2);
            return null;
        });
        api.put("v2/box/message", r -> {
            int type = r.num("type", 0);
            for (Iterator<Integer> it = dev(r).messages.iterator(); it.hasNext(); ) {
                int t = it.next();
                if (type == 0 || t == type) {
                    it.remove();
                    JsonObject m = new JsonObject();
                    m.addProperty("type", t);
                    return m;
                }
            }
            return null;
        });
        api.put("v2/box/store_info", r -> seed.get("shop"));
        api.put("v2/box/category_list", r -> {
            JsonArray out = new JsonArray();
            for (JsonObject c : where("categories", null, null)) {
                JsonObject v = c.deepCopy();
                v.add("posters", new JsonArray());
                out.add(v);
            }
            return out;
        });
        api.put("v2/box/recommend_poster_list", r -> page(posterViews(where("posters", null, null), r.device), r));
        api.put("v2/box/category_poster_list", r ->
                page(posterViews(where("posters", "category_id", r.need("category_id")), r.device), r));
        api.put("v2/box/all_poster_list", r -> {
            List<JsonObject> cats = new ArrayList<>();
            for (JsonObject c : where("categories", null, null)) {
                JsonObject v = c.deepCopy();
                v.add("posters", array(posterViews(where("posters", "category_id", str(c, "id")), r.device)));
                cats.add(v);
            }
            return page(cats, r);
        });
        api.put("v2/box/collections", r -> {
            Device d = dev(r);
            List<JsonObject> out = new ArrayList<>();
            for (int id : d.posters) out.add(posterView(find("posters", "id", "" + id, "海报不存在"), d));
            for (int id : d.materials) out.add(materialPoster(find("materials", "id", "" + id, "素材不存在"), d));
            return page(out, r);
        });
        api.put("v2/box/poster_detail", r -> {
            int type = r.num("type", 2);
            String id = r.need("id");
            if (type == 3) return materialPoster(find("materials", "id", id, "素材不存在"), r.device);
            if (type != 1 && type != 2) throw new Fail(400, "参数错误 type");
            return posterView(find("posters", "id", id, "海报不存在"), r.device);
        });
        api.put("v2/box/poster_action", r -> {
            Device d = dev(r);
            int type = r.bodyNum("type", 2), id = r.bodyNum("poster_id", -1), status = r.bodyNum("status", -1);
            find(type == 3 ? "materials" : "posters", "id", "" + id, "海报不存在");
            if (status == 1) collection(d, type).add(id);
            else if (status == 0) collection(d, type).remove(id);
            else throw new Fail(400, "参数错误 status");
            return null;
        });
        api.put("v2/box/poster/list", r -> {
            // the play list is the bound shop's: a box that is not bound has none
            boolean bound = dev(r).bound;
            int status = r.num("status", 0), play = r.num("is_play", 0);
            JsonArray out = new JsonArray();
            for (JsonObject e : bound ? where("play_list", null, null) : Collections.<JsonObject>emptyList()) {
                if (status != 0 && e.get("status").getAsInt() != status) continue;
                if (play == 1 && e.get("is_play").getAsInt() != 1) continue;
                JsonObject p = posterView(find("posters", "id", str(e, "poster_id"), "海报不存在"), r.device);
                p.add("log_id", e.get("id"));
                p.add("end_time", e.get("end_time"));
                JsonObject o = new JsonObject();
                o.add("id", e.get("id"));
                o.add("poster", p);
                for (String k : Arrays.asList("end_time", "status_name", "status", "is_play")) o.add(k, e.get(k));
                out.add(o);
            }
            return out;
        });
        api.put("v2/box/brand_list", r -> page(where("brands", null, null), r));
        api.put("v2/box/brand_fodder_list", r -> page(where("materials", "brand_id", r.need("brand_id")), r));
        api.put("v2/box/fodder_url_detail", r -> find("materials", "id", r.need("fodder_url_id"), "素材不存在"));
        api.put("v2/Basic/getBanner", r -> array(where("banners", "channel", r.opt("channel"))));
        api.put("v2/ad_banners/list", r -> {
            String province = r.str("province"), city = r.str("city");
            JsonArray out = new JsonArray();
            for (JsonObject a : where("ads", "channel", r.opt("channel"))) {
                boolean place = str(a, "is_all").equals("1") || (!province.isEmpty() && province.equals(str(a, "province"))
                        && (str(a, "city").isEmpty() || city.equals(str(a, "city"))));
                if (place) out.add(a);
            }
            return out;
        });
        api.put("v2/box/broadcast_status", r -> array(where("broadcast_settings", "type", r.opt("type"))));
        api.put("v2/box/hot_sale_product", r -> seed.get("hot_products"));
        api.put("v2/box/broadcast_roll", r -> seed.get("roll_broadcasts"));
        api.put("v2/box/question", r -> page(where("questions", null, null), r));
        api.put("v2/box/box_introduction", r -> seed.get("introductions"));
        api.put("v2/box/box_version_record", r -> seed.get("version_records"));
        api.put("v2/Basic/getNewestVersion", r -> {
            JsonObject best = null;
            for (JsonObject v : where("versions", "os", r.opt("os"))) {
                if (best == null || v.get("version_code").getAsInt() > best.get("version_code").getAsInt()) best = v;
            }
            return best;
        });
        api.put("v2/box/upload_log", r -> {
            Device d = dev(r);
            JsonElement list = r.body.get("list");
            if (list == null || !list.isJsonArray()) throw new Fail(400, "缺少参数 list");
            for (JsonElement e : list.getAsJsonArray()) {
                if (!e.isJsonObject()) throw new Fail(400, "参数错误 list");
            }
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject().deepCopy();
                s.addProperty("device_id", d.id);
                s.addProperty("city", r.body.has("city") ? str(r.body, "city") : "");
                s.addProperty("province", r.body.has("province") ? str(r.body, "province") : "");
                stats.add(s);
            }
            int count = 0;
            for (JsonObject s : stats) if (s.get("device_id").getAsInt() == d.id) count++;
            JsonObject o = new JsonObject();
            o.addProperty("count", count);
            return o;
        });
        api.put("v2/box/ping", r -> {
            Device d = dev(r);
            d.heartbeats++;
            d.lastPing = now();
            JsonObject o = new JsonObject();
            o.addProperty("count", d.heartbeats);
            o.addProperty("last", d.lastPing);
            return o;
        });
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            ex.getResponseHeaders().set("Server-Time", String.valueOf(now()));
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/files/")) {
                serveFile(ex, ex.getRequestURI().getPath().substring("/files/".length()));
                return;
            }
            JsonObject answer = new JsonObject();
            JsonElement data;
            int code = 0;
            String message = "ok";
            try {
                data = dispatch(ex, path);
            } catch (Fail f) {
                code = f.code;
                message = f.getMessage();
                data = null;
            } catch (RuntimeException e) {
                code = 500;
                message = "服务器错误: " + e;
                data = null;
            }
            answer.addProperty("error", code == 0 ? 0 : 1);
            answer.addProperty("code", code);
            answer.addProperty("message", message);
            answer.add("data", data == null ? JsonNull.INSTANCE : data);
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private JsonElement dispatch(HttpExchange ex, String path) throws IOException {
        String rawQuery = ex.getRequestURI().getRawQuery();
        Map<String, String> q = query(rawQuery);
        if (path.equals("/standin/bind")) {
            String id = q.get("id");
            if (id == null || !id.matches("\\d{1,9}")) throw new Fail(400, "缺少参数 id");
            bind(Integer.parseInt(id));
            return null;
        }
        Endpoint endpoint = path.length() > 1 ? api.get(path.substring(1)) : null;
        if (endpoint == null) throw new Fail(404, "接口不存在");
        String time = header(ex, "Request-Time");
        String pathAndQuery = path + (rawQuery != null ? "?" + rawQuery : "");
        if (!md5("0|0|" + pathAndQuery + "||" + time).equals(header(ex, "Signature"))) throw new Fail(401, "签名错误");
        JsonObject body = new JsonObject();
        String text = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (!text.isEmpty()) {
            try {
                JsonElement b = new JsonParser().parse(text);
                if (!b.isJsonObject()) throw new Fail(400, "请求体不是 JSON 对象");
                body = b.getAsJsonObject();
            } catch (JsonParseException e) {
                throw new Fail(400, "请求体不是 JSON");
            }
        }
        synchronized (this) {
            Device device = null;
            String uuid = header(ex, "tvUuid");
            if (uuid.matches("\\d{1,9}")) device = devices.get(Integer.parseInt(uuid));
            return endpoint.handle(new Req(q, body, device));
        }
    }

    private static String header(HttpExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) return q;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!q.containsKey(k)) q.put(k, v);
            }
        } catch (IllegalArgumentException | IOException e) {
            throw new Fail(400, "查询参数无法解析");
        }
        return q;
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    // ---------------------------------------------------------------- files

    private void serveFile(HttpExchange ex, String name) throws IOException {
        String lower = name.toLowerCase(Locale.ROOT);
        byte[] body = null;
        String type = "application/octet-stream";
        if (name.isEmpty() || name.contains("/")) {
            body = null;
        } else if (lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            body = picture(name);
            type = "image/png";
        } else if (lower.endsWith(".mp4")) {
            body = PLACEHOLDER;
            type = "video/mp4";
        } else if (lower.endsWith(".apk")) {
            body = PLACEHOLDER;
            type = "application/vnd.android.package-archive";
        } else if (lower.endsWith(".ttf")) {
            Path f = systemFont();
            body = f == null ? null : Files.readAllBytes(f);
            type = "font/ttf";
        }
        if (body == null) send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        else send(ex, 200, type, body);
    }

    /** A 320x180 PNG of one colour derived from the name. */
    private synchronized byte[] picture(String name) throws IOException {
        byte[] png = pictures.get(name);
        if (png == null) {
            int w = 320, h = 180;
            int[] pixels = new int[w * h];
            Arrays.fill(pixels, Color.HSBtoRGB((name.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f));
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            img.setRGB(0, 0, w, h, pixels, 0, w);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            png = out.toByteArray();
            pictures.put(name, png);
        }
        return png;
    }

    /** The smallest TrueType font of this machine (served for every font name), or null: the app then keeps its default font. */
    private synchronized Path systemFont() {
        if (font == null) {
            font = Optional.empty();
            for (String dir : Arrays.asList(System.getProperty("java.home") + "/lib/fonts", "/usr/share/fonts")) {
                if (!Files.isDirectory(Paths.get(dir)) || font.isPresent()) continue;
                try (Stream<Path> s = Files.walk(Paths.get(dir), 4)) {
                    font = s.filter(p -> p.toString().toLowerCase(Locale.ROOT).endsWith(".ttf") && Files.isRegularFile(p))
                            .min(Comparator.comparingLong(p -> p.toFile().length()));
                } catch (IOException | UncheckedIOException e) {
                    font = Optional.empty();
                }
            }
        }
        return font.orElse(null);
    }
}
