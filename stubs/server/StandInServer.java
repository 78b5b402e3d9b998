// Stand-in for the app's backend, WeChat's sign-in service and the OSS object store: one small HTTP server whose
// state lives in memory, seeded from /server/seed.json. Run: java server.StandInServer [port] (or -Dserver.port=...).
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public final class StandInServer {
    static final int OK = 200, BAD_REQUEST = 400, NEED_LOGIN = 401, NOT_FOUND = 404;
    static final String BUCKET = "qingqu-avatar";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer http;

    // ---- state, as seeded ----
    static class Seed { List<WxId> wechat; List<User> users; List<Video> videos; List<Tag> tags; List<List<String>> reportReasons; }
    static class WxId { String openid, unionid, nickname, headimgurl; }
    static class User {
        int uid, fans;
        String nickName, avatarUrl, unionid;
        List<Integer> follows = new ArrayList<>();
        transient Map<Integer, Long> followTimes = new HashMap<>(), favourites = new HashMap<>(), playRecords = new HashMap<>();
    }
    static class Video {
        int id, uid, playCount, width, height, totalTime, shareCount, shareCountFriend, favoriteds;
        String title, created, cover, path;
        transient long time;
    }
    static class Tag { int id; String name; List<Integer> users; }
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    private final Seed seed;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Video> videos = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Map<String, String> wxTokens = new HashMap<>();
    private final Set<String> ossTokens = new HashSet<>();
    private final Map<String, byte[]> objects = new HashMap<>();
    private final Map<String, String> objectTypes = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final int port;
    private long lastTime;
    private String host;

    private StandInServer(int port) throws IOException {
        this.port = port;
        try (InputStream in = StandInServer.class.getResourceAsStream("/server/seed.json")) {
            seed = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (Video v : seed.videos) {
            try {
                v.time = format.parse(v.created).getTime();
            } catch (java.text.ParseException e) {
                throw new IOException(e);
            }
            videos.put(v.id, v);
        }
        long t = System.currentTimeMillis() - 3600_000L;
        for (User u : seed.users) {
            users.put(u.uid, u);
            for (Integer f : u.follows) u.followTimes.put(f, t--);
        }
    }

    public static synchronized void start(int port) throws IOException {
        stop();
        System.setProperty("java.awt.headless", "true");
        StandInServer state = new StandInServer(port);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", state::handle);
        http.start();
    }

    public static synchronized void stop() {
        if (http != null) http.stop(0);
        http = null;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("server.port", 18080);
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    // ---- HTTP plumbing ----
    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "localhost:" + port;
            String path = ex.getRequestURI().getPath();
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(ex.getRequestMethod())) {
                ossPut(ex, path, body);
                return;
            }
            Map<String, List<String>> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), q);
            if (path.startsWith("/sns/")) {
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(wechat(path, q)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/media/") || path.startsWith("/share/cover/")) {
                image(ex, path, q);
            } else if (path.startsWith("/" + BUCKET + "/") && objects.containsKey(path.substring(BUCKET.length() + 2))) {
                String key = path.substring(BUCKET.length() + 2);
                send(ex, 200, objectTypes.get(key), objects.get(key));
            } else {
                Map<String, Object> reply = new LinkedHashMap<>();
                try {
                    Object data = api(path, q, ex.getRequestHeaders().getFirst("accessToken"));
                    reply.put("code", OK);
                    reply.put("message", "success");
                    reply.put("data", data);
                } catch (Fail f) {
                    reply.put("code", f.code);
                    reply.put("message", f.getMessage());
                } catch (NumberFormatException e) {
                    reply.put("code", BAD_REQUEST);
                    reply.put("message", "参数错误");
                }
                send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Fail f) {
            send(ex, f.code, "text/plain", f.getMessage().getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, List<String>> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.computeIfAbsent(k, x -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static String str(Map<String, List<String>> q, String name) {
        List<String> v = q.get(name);
        if (v == null || v.isEmpty()) throw new Fail(BAD_REQUEST, "缺少参数 " + name);
        return v.get(0);
    }

    private static int num(Map<String, List<String>> q, String name) { return Integer.parseInt(str(q, name)); }

    private static long cursor(Map<String, List<String>> q) { return q.containsKey("lastTimestamp") ? Long.parseLong(str(q, "lastTimestamp")) : 0; }

    private String abs(String path) { return path == null || path.startsWith("http") ? path : "http://" + host + "/" + path; }

    /** A time later than any handed out before, so timestamp cursors never tie. */
    private long now() { return lastTime = Math.max(lastTime + 1, System.currentTimeMillis()); }

    // ---- backend ----
    private Object api(String path, Map<String, List<String>> q, String token) {
        User caller = token == null ? null : users.get(tokens.get(token));
        switch (path) {
            case "/user/login": return login(str(q, "unionid"), str(q, "openid"), q.containsKey("nickname") ? str(q, "nickname") : "", q.containsKey("headimgurl") ? str(q, "headimgurl") : null);
            case "/user/update": {
                User me = signedIn(caller);
                String nick = str(q, "nickName").trim();
                if (nick.isEmpty() || nick.length() > 20) throw new Fail(BAD_REQUEST, "昵称需为1到20个字");
                me.nickName = nick;
                if (q.containsKey("avatarUrl") && !str(q, "avatarUrl").isEmpty()) me.avatarUrl = str(q, "avatarUrl");
                return me.nickName;
            }
            case "/oss/token": return ossToken(signedIn(caller));
            case "/user/homepageHead": {
                User u = user(num(q, "uid"));
                Map<String, Object> m = creator(u, caller);
                m.put("follows", u.followTimes.size());
                return m;
            }
            case "/user/shareCover": return abs("share/cover/" + user(num(q, "uid")).uid + ".png");
            case "/user/hotVideos": {
                int size = num(q, "pageSize"), page = Math.max(1, num(q, "pageNum"));
                return userVideos(user(num(q, "uid")), num(q, "videoId"))
                        .sorted(Comparator.comparingInt((Video v) -> -v.playCount).thenComparingInt(v -> v.id))
                        .skip((long) (page - 1) * size).limit(size).map(v -> video(v, caller, v.time)).collect(Collectors.toList());
            }
            case "/user/latestVideos": {
                Map<Integer, Long> times = userVideos(user(num(q, "uid")), num(q, "videoId")).collect(Collectors.toMap(v -> v.id, v -> v.time));
                return page(times, cursor(q), num(q, "pageSize"), caller);
            }
            case "/video/feed": return page(videos.values().stream().collect(Collectors.toMap(v -> v.id, v -> v.time)), cursor(q), num(q, "pageSize"), caller);
            case "/video/favorites": return page(signedIn(caller).favourites, cursor(q), num(q, "pageSize"), caller);
            case "/video/playRecords": return page(signedIn(caller).playRecords, cursor(q), num(q, "pageSize"), caller);
            case "/video/detail": {
                Video v = video(num(q, "videoId"));
                if (q.containsKey("userId") && num(q, "userId") > 0) user(num(q, "userId"));
                return video(v, caller, v.time);
            }
            case "/video/favorite":
            case "/video/unfavorite": {
                User me = signedIn(caller);
                Video v = video(num(q, "videoId"));
                if (path.endsWith("/favorite")) me.favourites.putIfAbsent(v.id, now()); else me.favourites.remove(v.id);
                return favouriteCount(v);
            }
            case "/user/follow":
            case "/user/unfollow": {
                User me = signedIn(caller), u = user(num(q, "uid"));
                if (me == u) throw new Fail(BAD_REQUEST, "不能关注自己");
                if (path.endsWith("/follow")) me.followTimes.putIfAbsent(u.uid, now()); else me.followTimes.remove(u.uid);
                return fanCount(u);
            }
            case "/user/follows":
                return signedIn(caller).followTimes.entrySet().stream().sorted(Map.Entry.<Integer, Long>comparingByValue().reversed()).map(e -> {
                    User u = users.get(e.getKey());
                    Map<String, Object> m = person(u);
                    m.put("videos", userVideos(u, 0).count());
                    m.put("lastVideoTime", userVideos(u, 0).mapToLong(v -> v.time).max().orElse(0));
                    return m;
                }).collect(Collectors.toList());
            case "/video/playRecord": {
                User me = signedIn(caller);
                long t = now();
                me.playRecords.put(video(num(q, "videoId")).id, t);
                return t;
            }
            case "/video/browseReport": {
                List<Video> seen = q.getOrDefault("videoIds", Collections.emptyList()).stream().map(id -> video(Integer.parseInt(id))).collect(Collectors.toList());
                seen.forEach(v -> v.playCount++);
                return seen.size();
            }
            case "/video/report": {
                Video v = video(num(q, "videoId"));
                String reason = str(q, "reason").trim();
                if (reason.isEmpty()) throw new Fail(BAD_REQUEST, "请输入举报理由");
                reports.add(v.id + ":" + reason + ":" + (caller == null ? 0 : caller.uid));
                return reports.size();
            }
            case "/report/reasons":
                return seed.reportReasons.stream().map(r -> Collections.singletonMap("reasons", r)).collect(Collectors.toList());
            case "/user/recommendTags":
                return seed.tags.stream().map(t -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("tagId", t.id);
                    m.put("tagName", t.name);
                    m.put("users", t.users.stream().map(uid -> creator(users.get(uid), caller)).collect(Collectors.toList()));
                    return m;
                }).collect(Collectors.toList());
            case "/search": {
                String k = str(q, "keyword").trim().toLowerCase();
                if (k.isEmpty()) throw new Fail(BAD_REQUEST, "搜索内容不能为空");
                List<Object> vs = videos.values().stream().filter(v -> v.title != null && v.title.toLowerCase().contains(k))
                        .sorted(Comparator.comparingLong((Video v) -> -v.time)).map(v -> video(v, caller, v.time)).collect(Collectors.toList());
                List<Object> us = users.values().stream().filter(u -> u.nickName.toLowerCase().contains(k)).map(u -> creator(u, caller)).collect(Collectors.toList());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("videos", result(vs));
                m.put("user", result(us));
                return m;
            }
            default: throw new Fail(NOT_FOUND, "接口不存在: " + path);
        }
    }

    private static Map<String, Object> result(List<Object> list) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", list.size());
        m.put("list", list);
        return m;
    }

    private static User signedIn(User caller) {
        if (caller == null) throw new Fail(NEED_LOGIN, "请先登录");
        return caller;
    }

    private User user(int uid) {
        User u = users.get(uid);
        if (u == null) throw new Fail(NOT_FOUND, "用户不存在");
        return u;
    }

    private Video video(int id) {
        Video v = videos.get(id);
        if (v == null) throw new Fail(NOT_FOUND, "视频不存在");
        return v;
    }

    private Stream<Video> userVideos(User u, int leaveOut) { return videos.values().stream().filter(v -> v.uid == u.uid && v.id != leaveOut); }

    private int favouriteCount(Video v) { return v.favoriteds + (int) users.values().stream().filter(u -> u.favourites.containsKey(v.id)).count(); }

    private int fanCount(User t) { return t.fans + (int) users.values().stream().filter(u -> u.followTimes.containsKey(t.uid)).count(); }

    /** Videos whose cursor time is before lastTimestamp (0: any), latest first. */
    private List<Object> page(Map<Integer, Long> times, long lastTimestamp, int size, User caller) {
        return times.entrySet().stream().filter(e -> lastTimestamp <= 0 || e.getValue() < lastTimestamp)
                .sorted(Map.Entry.<Integer, Long>comparingByValue().reversed()).limit(size)
                .map(e -> video(videos.get(e.getKey()), caller, e.getValue())).collect(Collectors.toList());
    }

    private Map<String, Object> person(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("uid", u.uid);
        m.put("nickName", u.nickName);
        m.put("avatarUrl", abs(u.avatarUrl));
        return m;
    }

    private Map<String, Object> creator(User u, User caller) {
        Map<String, Object> m = person(u);
        m.put("followed", caller != null && caller.followTimes.containsKey(u.uid));
        m.put("videos", userVideos(u, 0).count());
        m.put("fans", fanCount(u));
        return m;
    }

    private Map<String, Object> video(Video v, User caller, long cursor) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", v.id);
        m.put("title", v.title);
        m.put("videoPath", abs(v.path));
        m.put("coverImg", Collections.singletonMap("coverImgPath", abs(v.cover)));
        m.put("realWidth", v.width);
        m.put("realHeight", v.height);
        m.put("playCount", v.playCount);
        m.put("totalTime", v.totalTime);
        m.put("user", creator(users.get(v.uid), caller));
        m.put("favorited", caller != null && caller.favourites.containsKey(v.id));
        m.put("favoriteds", favouriteCount(v));
        m.put("shareCount", v.shareCount);
        m.put("shareCountFriend", v.shareCountFriend);
        m.put("gmtCreate", v.time);
        m.put("gmtCreateDescr", describe(v.time));
        m.put("lastTimestamp", cursor);
        return m;
    }

    private static String describe(long time) {
        long minutes = (System.currentTimeMillis() - time) / 60_000;
        if (minutes < 1) return "刚刚";
        if (minutes < 60) return minutes + "分钟前";
        if (minutes < 24 * 60) return minutes / 60 + "小时前";
        if (minutes < 7 * 24 * 60) return minutes / (24 * 60) + "天前";
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
    }

    private Map<String, Object> login(String unionid, String openid, String nickname, String headimgurl) {
        boolean known = seed.wechat.stream().anyMatch(w -> w.openid.equals(openid) && w.unionid.equals(unionid));
        if (!known) throw new Fail(NEED_LOGIN, "微信身份无效");
        User u = users.values().stream().filter(x -> unionid.equals(x.unionid)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.uid = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
            u.unionid = unionid;
            u.nickName = nickname;
            u.avatarUrl = headimgurl;
            users.put(u.uid, u);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.uid);
        Map<String, Object> m = person(u);
        m.put("accessToken", token);
        return m;
    }

    // ---- WeChat sign-in (its own JSON, errcode on failure) ----
    private Object wechat(String path, Map<String, List<String>> q) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (path.equals("/sns/oauth2/access_token")) {
            String code = q.containsKey("code") ? str(q, "code") : "";
            WxId id = seed.wechat.stream().filter(w -> code.equals("code-" + w.openid)).findFirst().orElse(null);
            if (id == null) return error(40029, "invalid code");
            String token = "wx-" + UUID.randomUUID();
            wxTokens.put(token, id.openid);
            m.put("access_token", token);
            m.put("expires_in", 7200);
            m.put("refresh_token", "wxr-" + UUID.randomUUID());
            m.put("openid", id.openid);
            m.put("scope", "snsapi_userinfo");
            m.put("unionid", id.unionid);
        } else if (path.equals("/sns/userinfo")) {
            String openid = q.containsKey("access_token") ? wxTokens.get(str(q, "access_token")) : null;
            if (openid == null || !q.containsKey("openid") || !openid.equals(str(q, "openid"))) {
                return error(40001, "invalid credential, access_token is invalid or not latest");
            }
            WxId id = seed.wechat.stream().filter(w -> w.openid.equals(openid)).findFirst().get();
            m.put("openid", id.openid);
            m.put("nickname", id.nickname);
            m.put("sex", 0);
            m.put("headimgurl", abs(id.headimgurl));
            m.put("unionid", id.unionid);
        } else {
            return error(40066, "invalid url");
        }
        return m;
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("errcode", code);
        m.put("errmsg", message);
        return m;
    }

    // ---- OSS ----
    private Map<String, Object> ossToken(User me) {
        String security = UUID.randomUUID().toString();
        ossTokens.add(security);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("accessKeyId", "STS." + UUID.randomUUID().toString().substring(0, 8));
        m.put("accessKeySecret", UUID.randomUUID().toString());
        m.put("securityToken", security);
        m.put("expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)));
        // The OSS SDK puts an IP endpoint in path style with a null Host header, so the endpoint names this machine
        // by name: it then PUTs to http://localhost:<port>/<objectKey>.
        m.put("endPoint", "http://localhost:" + port);
        m.put("bucketName", BUCKET);
        m.put("objectKey", "avatar/" + me.uid + "/" + now() + ".png");
        m.put("uploadDomain", "http://" + host + "/" + BUCKET + "/");
        return m;
    }

    /** Stores a PUT object; the bucket may come in the Host (virtual-host style) or as the first path segment. */
    private void ossPut(HttpExchange ex, String path, byte[] body) throws IOException {
        if (!ossTokens.contains(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            send(ex, 403, "application/xml", "<Error><Code>InvalidSecurityToken</Code><Message>The security token you provided is invalid.</Message></Error>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = path.substring(1);
        if (!host.startsWith(BUCKET + ".") && key.startsWith(BUCKET + "/")) key = key.substring(BUCKET.length() + 1);
        objects.put(key, body);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        objectTypes.put(key, type != null ? type : "application/octet-stream");
        ex.getResponseHeaders().set("ETag", "\"" + UUID.nameUUIDFromBytes(body).toString().replace("-", "").toUpperCase() + "\"");
        ex.getResponseHeaders().set("x-oss-request-id", UUID.randomUUID().toString());
        send(ex, 200, "text/plain", new byte[0]);
    }

    // ---- images ----
    /** /media/<name>.png?w=&h=: a plain image coloured by its name; /share/cover/<uid>.png: the user's share cover. */
    private void image(HttpExchange ex, String path, Map<String, List<String>> q) throws IOException {
        if (!path.endsWith(".png")) throw new Fail(NOT_FOUND, "no such file");
        BufferedImage img;
        if (path.startsWith("/share/cover/")) {
            User u = user(Integer.parseInt(path.substring("/share/cover/".length(), path.length() - 4)));
            img = new BufferedImage(360, 640, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colour(u.nickName));
            g.fillRect(0, 0, 360, 640);
            List<Video> list = userVideos(u, 0).sorted(Comparator.comparingLong((Video v) -> -v.time)).limit(4).collect(Collectors.toList());
            for (int i = 0; i < list.size(); i++) {
                g.setColor(colour(list.get(i).title + list.get(i).id));
                g.fillRect(20 + (i % 2) * 170, 280 + (i / 2) * 170, 150, 150);
            }
            g.dispose();
        } else {
            int w = q.containsKey("w") ? num(q, "w") : 160, h = q.containsKey("h") ? num(q, "h") : 160;
            img = new BufferedImage(Math.min(w, 1000), Math.min(h, 1000), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(colour(path));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        send(ex, 200, "image/png", out.toByteArray());
    }

    private static Color colour(String s) { return Color.getHSBColor((s.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f); }
}
