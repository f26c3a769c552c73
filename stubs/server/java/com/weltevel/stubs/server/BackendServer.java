/*
 * Builds its answers on demand from catalogue.json, which start loads together with the RSA public
 * key before the HTTP server opens, so no request can arrive before both are set. Each request
 * goes through handle, which decodes the body as a form, picks a branch by path, and closes the
 * exchange whatever happens, answering 500 with the exception text for any throwable. Content
 * routes reach bm only when the sign header checks out; otherwise an encrypted 401 error object is
 * sent instead. The pool threads share the catalogue and the per-path image cache, and access to
 * the image cache is synchronized.
 */
package com.weltevel.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: a small replacement server on loopback that serves the
 * login-info server (/ub/), the content server (/bm/), the fallback address list (/oss/urls),
 * the VOD config (/vod/config), placeholder images (/img/), a placeholder media file (/media/)
 * and files from the data dir (/files/). Answers are computed from the request and the
 * catalogue in the data dir, and encrypted the way the app reads them:
 * <ul>
 * <li>ub: {code,msg,data:{sign,iv}} with sign = Base64(AES/CBC/PKCS5(UB key, iv, json));</li>
 * <li>bm: "Base64(AES/CBC/PKCS5(k, iv=k, json)).Base64(RSA/ECB/PKCS1(public key, k))", k a fresh
 * 16-char key; the sign header must equal md5(token-body-time), plain or lowercased;</li>
 * <li>oss: {sign,iv} with the OSS key.</li>
 * </ul>
 * The device is never registered: login info always answers deviceType 0.
 * With the system property stub.probe.port set (e.g. 80; off by default), it also stands in for the
 * public sites that the app probes for reachability (stubs/server/hosts points them here): any
 * request on that port gets 200.
 * JDK + Gson only. Run: java -cp ... com.weltevel.stubs.server.BackendServer [port] [dataDir] [loginInfoOverrides.json]
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 17080;

    static final String HEADER_TOKEN = "bm_oauth_token";
    static final String HEADER_TIME = "bm_timestamp";
    static final String HEADER_SIGN = "bm_sign";

    private static final String UB_AES_KEY = "JebQrblNyj6lGqz0";
    private static final String OSS_AES_KEY = "2lMJFJv4gnoFDQwx";
    private static final String RSA_PUBLIC_KEY =
            "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAvVKUcY7/6vwlfy1C7v8YatDDw2392yYnD3WGFFXVkk90HfGvtCl8" +
            "XKvJriPauKCPTABgAjKbik3KP3fLTlEiS1hP6o9rvjFUURix8r0twH/jDCjP2Nc/UiaKG6McugUfyiX6mma4h7/17jzVSvj6" +
            "AWUgtBvqoRqQhZPUL5MneUu1I7DjBjFFWH2V1F7bg+WtADupszLDkEStyCzVVTdify2WJD+rtcASofoqaDCEDbUI2ssBkV1C" +
            "2p7su3uwo6f0WprrASlwKg8e24iRxzDPRn+ZoG+wLy8KxYKxMwhUX90DIjaH/3QsFZyko/xL9BSUX4S1mRiFjT4EnEv4crxi" +
            "FwIDAQAB";

    private static final SecureRandom RANDOM = new SecureRandom();

    private final int port;
    private final File dataDir;
    private final JsonObject loginInfoOverrides;
    private final Map<String, byte[]> images = new HashMap<>();
    private JsonObject data;
    private PublicKey publicKey;
    private HttpServer server;
    private HttpServer probe;
    private ExecutorService executor;

    public BackendServer(int port, File dataDir) {
        this(port, dataDir, null);
    }

    /**
     * @param loginInfoOverrides fields put over the data file's login_info (e.g. an app_update to
     *                           offer, ads, companion apps); null for none
     */
    public BackendServer(int port, File dataDir, JsonObject loginInfoOverrides) {
        this.port = port;
        this.dataDir = dataDir;
        this.loginInfoOverrides = loginInfoOverrides;
    }

    public void start() throws Exception {
        try (Reader reader = Files.newBufferedReader(new File(dataDir, "catalogue.json").toPath(), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(RSA_PUBLIC_KEY)));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        Integer probePort = Integer.getInteger("stub.probe.port");
        if (probePort != null) {
            probe = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), probePort), 0);
            probe.createContext("/", ex -> {
                send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
                ex.close();
            });
            probe.setExecutor(executor);
            probe.start();
        }
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            if (probe != null) probe.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        File dataDir = new File(args.length > 1 ? args[1] : System.getProperty("stub.data", "stubs/server/data"));
        JsonObject overrides = null;
        if (args.length > 2) {
            overrides = JsonParser.parseString(new String(Files.readAllBytes(new File(args[2]).toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        }
        new BackendServer(port, dataDir, overrides).start();
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/");
    }

    //-------------------------dispatch------------------------

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            File file = new File(new File(dataDir, "files"), new File(path).getName());
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host == null ? "127.0.0.1:" + port : host) + "/";
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = parseForm(body);
            if (path.startsWith("/ub/")) {
                send(ex, 200, "application/json", ub(path.substring(4), params, base).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/bm/")) {
                String token = orEmpty(ex.getRequestHeaders().getFirst(HEADER_TOKEN));
                String time = orEmpty(ex.getRequestHeaders().getFirst(HEADER_TIME));
                String plain = token + "-" + body + "-" + time;
                String sign = ex.getRequestHeaders().getFirst(HEADER_SIGN);
                JsonObject answer = sign != null && (sign.equals(md5(plain)) || sign.equals(md5(plain.toLowerCase())))
                        ? bm(path.substring(4), params, base) : error(401, "簽名錯誤");
                send(ex, 200, "text/plain", encryptBm(answer.toString()).getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/oss/urls")) {
                JsonObject urls = new JsonObject();
                urls.add("loginApiUrlList", array(base + "ub/"));
                urls.add("apiUrlList", array(base + "bm/"));
                send(ex, 200, "application/json", aesEnvelope(OSS_AES_KEY, urls.toString()).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/vod/config")) {
                JsonObject config = data.getAsJsonObject("vod_config").deepCopy();
                config.add("api_urls", array(base + "bm/"));
                absolutize(config, base);
                send(ex, 200, "application/json", config.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                send(ex, 200, "image/png", image(path));
            } else if (path.startsWith("/media/")) {
                send(ex, 200, "audio/wav", media());
            } else if (path.startsWith("/files/") && file.isFile()) {
                sendFile(ex, Files.readAllBytes(file.toPath()));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Throwable e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    //-------------------------ub: login info------------------------

    private String ub(String route, Map<String, String> p, String base) throws Exception {
        if (!route.equals("api/login_info")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 404);
            answer.addProperty("msg", "接口不存在");
            return answer.toString();
        }
        JsonObject info = new JsonObject();
        info.addProperty("token", md5("play-" + p.getOrDefault("mac", "") + "-" + p.getOrDefault("model", "")));
        info.addProperty("app_iflytek", 1);
        info.addProperty("app_enable", 1);
        info.addProperty("app_service_qr", base + "img/qr_service.png");
        info.addProperty("app_service_qr1", base + "img/qr_service1.png");
        info.addProperty("app_service_qr2", base + "img/qr_service2.png");
        merge(info, data.getAsJsonObject("login_info"));
        merge(info, loginInfoOverrides);
        // the replacement never registers a device
        info.addProperty("deviceType", 0);
        absolutize(info, base);
        JsonObject answer = new JsonObject();
        answer.addProperty("code", 200);
        answer.addProperty("msg", "ok");
        answer.add("data", aesEnvelope(UB_AES_KEY, info.toString()));
        return answer.toString();
    }

    //-------------------------bm: content------------------------

    private JsonObject bm(String route, Map<String, String> p, String base) throws Exception {
        JsonObject d = new JsonObject();
        switch (route) {
            case "api/login": {
                String mac = p.getOrDefault("mac", "");
                if (mac.isEmpty()) return error(400, "缺少設備MAC");
                JsonObject token = new JsonObject();
                token.addProperty("token", md5("bm-" + mac));
                token.addProperty("expired_time", System.currentTimeMillis() / 1000 + 7 * 24 * 3600);
                d.add("token", token);
                break;
            }
            case "api/invite_code": {
                String mac = p.getOrDefault("mac", ""), sn = p.getOrDefault("sn", "");
                if (mac.isEmpty() || sn.isEmpty()) return error(400, "缺少設備信息");
                d.addProperty("invitation_code", String.format("%06d", Long.parseLong(md5(mac + "|" + sn).substring(0, 8), 16) % 1000000));
                break;
            }
            case "api/category_list":
                d.add("category_list", data.get("categories"));
                break;
            case "api/filter_list":
                for (String key : new String[]{"regions", "years", "tags", "mosaic"}) {
                    JsonArray items = new JsonArray();
                    for (JsonElement e : data.getAsJsonArray(key)) {
                        JsonObject item = e.getAsJsonObject().deepCopy();
                        String name = item.get("name").getAsString();
                        if (!item.has("sim")) item.addProperty("sim", name);
                        if (!item.has("tr")) item.addProperty("tr", name);
                        items.add(item);
                    }
                    d.add(key, items);
                }
                d.add("states", new JsonArray());
                break;
            case "api/video_list":
                page(d, "video_list", videos(p, matches(p)), p, base);
                break;
            case "api/video_hot_list":
                page(d, "video_hot_list", sorted(videos(p, v -> true), "hot"), p, base);
                break;
            case "api/video_latest_list":
                page(d, "video_latest_list", sorted(videos(p, v -> true), "year"), p, base);
                break;
            case "api/video_update_list":
                page(d, "video_latest_list", sorted(videos(p, v -> true), "updated"), p, base);
                break;
            case "api/video_rank_list":
                page(d, "video_rank_list", sorted(videos(p, v -> v.get("hd").getAsInt() == 1), "score"), p, base);
                d.add("video_latest_list", d.get("video_rank_list"));
                break;
            case "api/video_recommend_list": {
                String keyword = p.getOrDefault("keyword", "");
                String category = p.getOrDefault("category_id", "");
                List<JsonObject> list = videos(p, v -> true);
                // same title words first, then the same sub-category, then the most watched
                list.sort(Comparator.comparingInt((JsonObject v) -> (!keyword.isEmpty() && str(v, "title").toLowerCase().contains(keyword) ? 2 : 0)
                        + (str(v, "category_id").equals(category) ? 1 : 0)).thenComparingInt(v -> v.get("hot").getAsInt()).reversed());
                d.add("video_recommend_list", out(list.subList(0, Math.min(12, list.size())), base));
                break;
            }
            case "api/video_info": {
                JsonObject video = video(p.get("id"));
                if (video == null) return error(404, "視頻不存在");
                d.add("video", out(video, base));
                JsonArray fragments = new JsonArray();
                for (int i = 1; i <= video.get("episodes").getAsInt(); i++) {
                    JsonObject fragment = new JsonObject();
                    fragment.addProperty("id", video.get("id").getAsLong() * 1000 + i);
                    fragment.addProperty("symbol", String.valueOf(i));
                    fragment.addProperty("index", i - 1);
                    fragments.add(fragment);
                }
                d.add("video_fragment_list", fragments);
                break;
            }
            case "api/video_source": {
                JsonObject video = video(p.get("id"));
                long fragment = parseLong(p.get("fragment_id"), -1);
                int hd = (int) parseLong(p.get("hd"), -1);
                if (video == null) return error(404, "視頻不存在");
                long index = fragment - video.get("id").getAsLong() * 1000;
                if (index < 1 || index > video.get("episodes").getAsInt()) return error(404, "分集不存在");
                if (hd < 1 || hd > 4) return error(400, "線路不存在");
                JsonObject source = new JsonObject();
                source.addProperty("url", String.format("%smedia/%s/%s/line%s.wav", base, video.get("id").getAsLong(), fragment, hd));
                d.add("video_soruce", source);
                break;
            }
            default:
                return error(404, "接口不存在");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("error", 0);
        answer.addProperty("message", "ok");
        answer.add("data", d);
        return answer;
    }

    /** The list filters: sub-category, region, year, tag, mosaic, hd and keyword (title words, pinyin initials). */
    private static Predicate<JsonObject> matches(Map<String, String> p) {
        return v -> same(p, v, "category_id") && same(p, v, "region") && same(p, v, "year") && same(p, v, "tag")
                && same(p, v, "mosaic") && (!"1".equals(p.get("hd")) || v.get("hd").getAsInt() == 1)
                && (p.getOrDefault("keyword", "").isEmpty() || (str(v, "title") + "|" + str(v, "title_en") + "|" + str(v, "py"))
                .toLowerCase().replace(" ", "").contains(p.get("keyword")));
    }

    private static boolean same(Map<String, String> p, JsonObject v, String key) {
        String wanted = p.get(key);
        return wanted == null || wanted.isEmpty() || wanted.equalsIgnoreCase(str(v, key));
    }

    /** Videos of the requested parent category (all when absent or -1) that pass the filter. */
    private List<JsonObject> videos(Map<String, String> p, Predicate<JsonObject> filter) {
        long parent = parseLong(p.get("parent_category_id"), -1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("videos")) {
            JsonObject v = e.getAsJsonObject();
            if ((parent == -1 || v.get("parent_category_id").getAsLong() == parent) && filter.test(v)) list.add(v);
        }
        return list;
    }

    /** Highest first by a number (hot, score) or a text (year, updated date), newest id on ties. */
    private static List<JsonObject> sorted(List<JsonObject> list, String key) {
        list.sort(Comparator.comparing((JsonObject v) -> v.get(key).getAsJsonPrimitive().isNumber()
                ? String.format("%012.3f", v.get(key).getAsDouble()) : v.get(key).getAsString())
                .thenComparingLong(v -> v.get("id").getAsLong()).reversed());
        return list;
    }

    private void page(JsonObject d, String key, List<JsonObject> list, Map<String, String> p, String base) {
        int page = (int) Math.max(1, parseLong(p.get("page"), 1));
        int size = (int) Math.max(1, parseLong(p.get("pagesize"), 20));
        int from = Math.min(list.size(), (page - 1) * size);
        d.addProperty("video_total", list.size());
        d.add(key, out(list.subList(from, Math.min(list.size(), from + size)), base));
    }

    private JsonObject video(String id) {
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject out(JsonObject v, String base) {
        JsonObject copy = v.deepCopy();
        copy.addProperty("pic", base + "img/poster_" + v.get("id").getAsLong() + ".png");
        return copy;
    }

    private static JsonArray out(List<JsonObject> list, String base) {
        JsonArray array = new JsonArray();
        for (JsonObject v : list) array.add(out(v, base));
        return array;
    }

    private static JsonObject error(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("error", code);
        answer.addProperty("message", message);
        return answer;
    }

    //-------------------------placeholders------------------------

    private synchronized byte[] image(String path) throws IOException {
        byte[] png = images.get(path);
        if (png == null) {
            boolean poster = path.contains("poster");
            BufferedImage img = new BufferedImage(poster ? 120 : 160, poster ? 180 : 160, BufferedImage.TYPE_INT_RGB);
            Color color = Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.45f, 0.85f);
            for (int y = 0; y < img.getHeight(); y++) {
                for (int x = 0; x < img.getWidth(); x++) {
                    img.setRGB(x, y, ((x / 20 + y / 20) % 2 == 0 ? color : color.darker()).getRGB());
                }
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bytes);
            png = bytes.toByteArray();
            images.put(path, png);
        }
        return png;
    }

    /** A one-second 8 kHz mono 8-bit WAV tone. */
    private static byte[] media() {
        int rate = 8000;
        byte[] wav = new byte[44 + rate];
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + rate).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(rate);
        for (int i = 0; i < rate; i++) b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return wav;
    }

    //-------------------------crypto & helpers------------------------

    private String encryptBm(String json) throws Exception {
        String key = randomKey();
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);
        return aes(key, key, json) + "." + Base64.getEncoder().encodeToString(rsa.doFinal(key.getBytes(StandardCharsets.UTF_8)));
    }

    private static JsonObject aesEnvelope(String key, String json) throws Exception {
        String iv = randomKey();
        JsonObject envelope = new JsonObject();
        envelope.addProperty("sign", aes(key, iv, json));
        envelope.addProperty("iv", iv);
        return envelope;
    }

    private static String aes(String key, String iv, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) key.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return key.toString();
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    /** Relative url fields (url, enUrl, jpUrl, androidUrl, iosUrl) are served from here. */
    private static void absolutize(JsonElement e, String base) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) absolutize(item, base);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonPrimitive() && entry.getKey().matches("url|enUrl|jpUrl|androidUrl|iosUrl")
                        && !value.getAsString().isEmpty() && !value.getAsString().startsWith("http")) {
                    entry.setValue(new com.google.gson.JsonPrimitive(base + value.getAsString()));
                } else {
                    absolutize(value, base);
                }
            }
        }
    }

    private static void merge(JsonObject target, JsonObject source) {
        if (source == null) return;
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) target.add(entry.getKey(), entry.getValue().deepCopy());
    }

    private static JsonArray array(String value) {
        JsonArray array = new JsonArray();
        array.add(value);
        return array;
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return Long.parseLong(value);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String str(JsonObject v, String key) {
        JsonElement e = v.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    /** As a file server does: HEAD tells the length, a range "bytes=first-[last]" gets 206 and Content-Range. */
    private static void sendFile(HttpExchange ex, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(orEmpty(ex.getRequestHeaders().getFirst("Range")));
        if ("HEAD".equals(ex.getRequestMethod()) || !range.matches()) {
            send(ex, 200, "application/octet-stream", bytes);
            return;
        }
        long first = Long.parseLong(range.group(1));
        long last = range.group(2).isEmpty() ? bytes.length - 1 : Math.min(Long.parseLong(range.group(2)), bytes.length - 1);
        if (first > last) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(ex, 416, "text/plain", "range not satisfiable".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + bytes.length);
        send(ex, 206, "application/octet-stream", Arrays.copyOfRange(bytes, (int) first, (int) last + 1));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type + ("image/png".equals(type) || type.startsWith("audio") ? "" : "; charset=utf-8"));
        if ("HEAD".equals(ex.getRequestMethod())) {
            // the JDK server drops a length handed to sendResponseHeaders for HEAD, but keeps the header
            ex.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            ex.sendResponseHeaders(status, -1);
            return;
        }
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
