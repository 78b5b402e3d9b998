// Stand-in for the app's backend, WeChat's sign-in service and the OSS object store: one small HTTP server whose
// state lives in memory, seeded from /server/seed.json. Run: java server.StandInServer [port]
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

public final class StandInServer {
    static final int BAD_REQUEST = 400, NEED_LOGIN = 401, NOT_FOUND = 404;
    static final String BUCKET = "qingqu-avatar";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setDateFormat("yyyy-MM-dd HH:mm").create();
    private static HttpServer http;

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
        String title;
        Date created;
        transient long time;
    }
    static class Tag { String name; List<Integer> users; }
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
        // The seeded times keep their spacing, the newest one hour before the start.
        long t = System.currentTimeMillis() - 3600_000L;
        long shift = t - seed.videos.stream().mapToLong(v -> v.created.getTime()).max().orElse(0);
        for (Video v : seed.videos) {
            v.time = v.created.getTime() + shift;
            videos.put(v.id, v);
        }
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
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        start(port);
        System.out.println("Stand-in server on http://127.0.0.1:" + port + "/");
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "localhost:" + port;
            String path = ex.getRequestURI().getPath();
            String key = path.substring(1).replaceFirst("^" + BUCKET + "/", "");
            byte[] body = readAll(ex.getRequestBody());
            if ("PUT".equals(ex.getRequestMethod())) {
                ossPut(ex, key, body);
                return;
            }
            Map<String, List<String>> q = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), q);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) parseForm(new String(body, StandardCharsets.UTF_8), q);
            Object reply;
            if (path.startsWith("/sns/")) {
                reply = wechat(path, q);
            } else if (path.startsWith("/media/")) {
                int w = q.containsKey("w") ? num(q, "w") : 160, hh = q.containsKey("h") ? num(q, "h") : 160;
                BufferedImage img = new BufferedImage(Math.min(w, 1000), Math.min(hh, 1000), BufferedImage.TYPE_INT_RGB);
                int rgb = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f).getRGB();
                for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, "png", out);
                send(ex, 200, "image/png", out.toByteArray());
                return;
            } else if (path.startsWith("/" + BUCKET + "/") && objects.containsKey(key)) {
                send(ex, 200, objectTypes.get(key), objects.get(key));
                return;
            } else {
                try {
                    reply = map("code", 200, "message", "success", "data", api(path, q, ex.getRequestHeaders().getFirst("accessToken")));
                } catch (Fail f) {
                    reply = map("code", f.code, "message", f.getMessage());
                } catch (NumberFormatException e) {
                    reply = map("code", BAD_REQUEST, "message", "参数错误");
                }
            }
            send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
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

    private static String opt(Map<String, List<String>> q, String name) { return q.containsKey(name) ? str(q, name) : ""; }

    private static int num(Map<String, List<String>> q, String name) { return Integer.parseInt(str(q, name)); }

    private static long cursor(Map<String, List<String>> q) { return q.containsKey("lastTimestamp") ? Long.parseLong(str(q, "lastTimestamp")) : 0; }

    private String abs(String path) { return path == null || path.isEmpty() || path.startsWith("http") ? path : "http://" + host + "/" + path; }

    /** A time later than any handed out before, so timestamp cursors never tie. */
    private long now() { return lastTime = Math.max(lastTime + 1, System.currentTimeMillis()); }

    private Object api(String path, Map<String, List<String>> q, String token) {
        User caller = token == null ? null : users.get(tokens.get(token));
        switch (path) {
            case "/user/login": return login(str(q, "unionid"), str(q, "openid"), opt(q, "nickname"), opt(q, "headimgurl"));
            case "/user/update": {
                User me = signedIn(caller);
                String nick = str(q, "nickName").trim();
                if (nick.isEmpty() || nick.length() > 20) throw new Fail(BAD_REQUEST, "昵称需为1到20个字");
                me.nickName = nick;
                if (!opt(q, "avatarUrl").isEmpty()) me.avatarUrl = str(q, "avatarUrl");
                return me.nickName;
            }
            case "/oss/token": return ossToken(signedIn(caller));
            case "/user/homepageHead": {
                User u = user(num(q, "uid"));
                Map<String, Object> m = creator(u, caller);
                m.put("follows", u.followTimes.size());
                return m;
            }
            case "/user/shareCover": return abs("media/share/" + user(num(q, "uid")).uid + ".png?w=360&h=640");
            case "/user/hotVideos": {
                int size = num(q, "pageSize"), page = Math.max(1, num(q, "pageNum"));
                return userVideos(user(num(q, "uid")), num(q, "videoId"))
                        .sorted(Comparator.comparingInt((Video v) -> -v.playCount).thenComparingInt(v -> v.id))
                        .skip((long) (page - 1) * size).limit(size).map(v -> video(v, caller, v.time)).collect(Collectors.toList());
            }
            case "/user/latestVideos":
                return page(userVideos(user(num(q, "uid")), num(q, "videoId")), q, caller);
            case "/video/feed": return page(videos.values().stream(), q, caller);
            case "/video/favorites": return page(signedIn(caller).favourites, q, caller);
            case "/video/playRecords": return page(signedIn(caller).playRecords, q, caller);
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
                return signedIn(caller).followTimes.entrySet().stream().sorted(Map.Entry.<Integer, Long>comparingByValue().reversed())
                        .map(e -> creator(users.get(e.getKey()), caller)).collect(Collectors.toList());
            case "/video/playRecord": {
                long t = now();
                signedIn(caller).playRecords.put(video(num(q, "videoId")).id, t);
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
                return seed.reportReasons.stream().map(r -> map("reasons", r)).collect(Collectors.toList());
            case "/user/recommendTags":
                return seed.tags.stream().map(t -> map("tagName", t.name,
                        "users", t.users.stream().map(uid -> creator(users.get(uid), caller)).collect(Collectors.toList()))).collect(Collectors.toList());
            case "/search": {
                String k = str(q, "keyword").trim().toLowerCase();
                if (k.isEmpty()) throw new Fail(BAD_REQUEST, "搜索内容不能为空");
                List<Object> found = page(videos.values().stream().filter(v -> v.title.toLowerCase().contains(k)), q, caller);
                List<Object> people = users.values().stream().filter(u -> u.nickName.toLowerCase().contains(k)).map(u -> creator(u, caller)).collect(Collectors.toList());
                return map("videos", map("count", found.size(), "list", found), "user", map("count", people.size(), "list", people));
            }
            default: throw new Fail(NOT_FOUND, "接口不存在: " + path);
        }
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

    private List<Object> page(Stream<Video> list, Map<String, List<String>> q, User caller) {
        return page(list.collect(Collectors.toMap(v -> v.id, v -> v.time)), q, caller);
    }

    /** Videos whose cursor time is before lastTimestamp (0 or none: any), latest first, pageSize of them (none: all). */
    private List<Object> page(Map<Integer, Long> times, Map<String, List<String>> q, User caller) {
        long last = cursor(q);
        return times.entrySet().stream().filter(e -> last <= 0 || e.getValue() < last)
                .sorted(Map.Entry.<Integer, Long>comparingByValue().reversed()).limit(q.containsKey("pageSize") ? num(q, "pageSize") : Long.MAX_VALUE)
                .map(e -> video(videos.get(e.getKey()), caller, e.getValue())).collect(Collectors.toList());
    }

    private Map<String, Object> creator(User u, User caller) {
        return map("uid", u.uid, "nickName", u.nickName, "avatarUrl", abs(u.avatarUrl),
                "followed", caller != null && caller.followTimes.containsKey(u.uid), "videos", userVideos(u, 0).count(), "fans", fanCount(u));
    }

    private Map<String, Object> video(Video v, User caller, long cursor) {
        long minutes = (System.currentTimeMillis() - v.time) / 60_000;
        String descr = minutes < 1 ? "刚刚" : minutes < 60 ? minutes + "分钟前" : minutes < 24 * 60 ? minutes / 60 + "小时前"
                : minutes < 7 * 24 * 60 ? minutes / (24 * 60) + "天前" : new SimpleDateFormat("yyyy-MM-dd").format(new Date(v.time));
        return map("id", v.id, "title", v.title, "videoPath", abs("media/video/" + v.id + ".mp4"),
                "coverImg", map("coverImgPath", abs("media/cover/" + v.id + ".png?w=" + v.width / 8 + "&h=" + v.height / 8)),
                "realWidth", v.width, "realHeight", v.height, "playCount", v.playCount, "totalTime", v.totalTime,
                "user", creator(users.get(v.uid), caller), "favorited", caller != null && caller.favourites.containsKey(v.id),
                "favoriteds", favouriteCount(v), "shareCount", v.shareCount, "shareCountFriend", v.shareCountFriend,
                "gmtCreate", v.time, "gmtCreateDescr", descr, "lastTimestamp", cursor);
    }

    private Map<String, Object> login(String unionid, String openid, String nickname, String headimgurl) {
        if (seed.wechat.stream().noneMatch(w -> w.openid.equals(openid) && w.unionid.equals(unionid))) throw new Fail(NEED_LOGIN, "微信身份无效");
        User u = users.values().stream().filter(x -> unionid.equals(x.unionid)).findFirst().orElse(null);
        if (u == null) {
            u = new User();
            u.uid = users.size() + 1;
            u.unionid = unionid;
            u.nickName = nickname;
            u.avatarUrl = headimgurl;
            users.put(u.uid, u);
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, u.uid);
        Map<String, Object> m = creator(u, u);
        m.put("accessToken", token);
        return m;
    }

    /** WeChat's own JSON, errcode on failure. */
    private Object wechat(String path, Map<String, List<String>> q) {
        boolean info = path.equals("/sns/userinfo");
        String openid = wxTokens.get(opt(q, "access_token"));
        // WeChat's code exchange also needs appid, secret and grant_type and accepts each code
        // only once; this stub ignores those parameters and accepts "code-" plus a seeded openid
        // any number of times.
        WxId id = seed.wechat.stream().filter(w -> info ? w.openid.equals(openid) && w.openid.equals(opt(q, "openid"))
                : opt(q, "code").equals("code-" + w.openid)).findFirst().orElse(null);
        if (id == null) return map("errcode", info ? 40001 : 40029, "errmsg", info ? "invalid credential" : "invalid code");
        if (info) return map("openid", id.openid, "unionid", id.unionid, "nickname", id.nickname, "headimgurl", abs(id.headimgurl));
        String token = "wx-" + UUID.randomUUID();
        wxTokens.put(token, id.openid);
        // WeChat also returns expires_in, refresh_token and scope here, and its token lapses after
        // two hours; the tokens this stub hands out never expire.
        return map("access_token", token, "openid", id.openid);
    }

    private Map<String, Object> ossToken(User me) {
        String security = UUID.randomUUID().toString();
        ossTokens.add(security);
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The SDK would send an IP endpoint without a Host header, so the endpoint names this machine.
        return map("accessKeyId", "STS." + UUID.randomUUID().toString().substring(0, 8), "accessKeySecret", UUID.randomUUID().toString(),
                "securityToken", security, "expiration", iso.format(new Date(System.currentTimeMillis() + 3600_000L)),
                "endPoint", "http://localhost:" + port, "bucketName", BUCKET, "objectKey", "avatar/" + me.uid + "/" + now() + ".png",
                "uploadDomain", "http://" + host + "/" + BUCKET + "/");
    }

    private void ossPut(HttpExchange ex, String key, byte[] body) throws IOException {
        // OSS also checks the request's signature and the credential's expiry; this stub only
        // checks that the security token came from /oss/token, so the access key, secret and
        // expiration it hands out are never checked.
        if (!ossTokens.contains(ex.getRequestHeaders().getFirst("x-oss-security-token"))) {
            // OSS error bodies also carry Message, RequestId and HostId.
            send(ex, 403, "application/xml", "<Error><Code>InvalidSecurityToken</Code></Error>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        objects.put(key, body);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        objectTypes.put(key, type != null ? type : "application/octet-stream");
        // OSS answers a successful put with an ETag header; this stub sends an empty 200 with
        // none.
        send(ex, 200, "text/plain", new byte[0]);
    }
}
