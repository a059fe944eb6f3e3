// StubServer: a stand-in for the app's real server, which cannot be had.
// Keeps users, groups, posts, comments, favourites, feedback and files in memory only; every op does
// its real work on that state. Answers proxy-form requests too, so every host the app names ends here.
// SMS and voice codes are printed as "code for PHONE: CODE" instead of being sent.
// Run: java stubs/server/StubServer.java [port]   (port 0 or none = a free port)

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

public class StubServer implements HttpHandler {

    // Fixed endpoints; on /api.do (and any other path) the op is the "op" parameter
    static final Map<String, String> ENDPOINTS = Map.of("/login.do", "1001", "/code.do", "1002",
            "/voice.do", "1003", "/register.do", "1004", "/forget.do", "1005", "/resetpw.do", "1006",
            "/avatar.do", "1007", "/comment.do", "3002", "/share.do", "3004");
    // Ops whose answer is the gzip of the JSON (no Content-Encoding header)
    static final Set<String> GZIP = Set.of("1001", "2001", "2005", "2006", "2007", "2008", "2101",
            "2102", "2103", "3000", "3007", "3008");
    // Ops that need no user (no token)
    static final Set<String> OPEN = Set.of("1001", "1002", "1003", "1004", "1005", "1006", "1008",
            "3009", "5555");
    static final long CODE_LIFE = 10 * 60 * 1000L;
    // Texts the app URL-encodes twice and decodes twice for display: kept as they came, not decoded
    static final Set<String> RAW = Set.of("summary", "content");

    static class User {
        long id;
        String phone, password, name, gender = "0", avatarFile;
        int avatarVer;
    }

    static class Group {
        long id, admin;
        String name, code;
        List<Long> members = new ArrayList<>(); // join order: the longest-standing first
    }

    static class Post {
        long id, gid, uid;
        String summary, time, file;
    }

    static class Comment {
        long id, tid, uid;
        String content, time;
    }

    static class Sent {
        String code;
        long time;
    }

    static class Req {
        Map<String, String> p = new HashMap<>();
        byte[] file;
        String fileName;
        User user;
    }

    final SecureRandom mRandom = new SecureRandom();
    final Map<Long, User> mUsers = new LinkedHashMap<>();
    final Map<String, User> mByPhone = new HashMap<>();
    final Map<String, User> mByToken = new HashMap<>();
    final Map<Long, Group> mGroups = new LinkedHashMap<>();
    final TreeMap<Long, Post> mPosts = new TreeMap<>();
    final TreeMap<Long, Comment> mComments = new TreeMap<>();
    final Map<String, String> mAliases = new HashMap<>();      // "uid/gid" -> the user's own alias
    final Map<Long, List<Long>> mFavorites = new HashMap<>();  // uid -> post ids, newest last
    final Map<String, Sent> mCodes = new HashMap<>();          // phone -> last code sent
    final Map<String, List<Long>> mSmsLog = new HashMap<>();
    final Map<String, List<Long>> mVoiceLog = new HashMap<>();
    final Map<String, byte[]> mFiles = new HashMap<>();        // "/files/yyyyMMdd/m/NAME" -> bytes
    final List<String> mFeedback = new ArrayList<>();
    long mUserSeq, mGroupSeq, mPostSeq, mCommentSeq;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", new StubServer());
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("StubServer listening on " + server.getAddress().getPort());
        System.out.flush();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();
            String path = uri.getPath() == null ? "/" : uri.getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/files/")) {
                byte[] data;
                synchronized (this) {
                    data = mFiles.get(path);
                }
                if (data == null) {
                    send(ex, 404, null, new byte[0]);
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
                }
                return;
            }
            Req r = new Req();
            parseParams(uri.getRawQuery(), r.p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, type, r);
            } else if (body.length > 0) {
                parseParams(new String(body, StandardCharsets.UTF_8), r.p);
            }
            String op = ENDPOINTS.get(path.substring(path.lastIndexOf('/')));
            if (op == null) {
                op = r.p.get("op") == null ? "" : r.p.get("op").trim();
            }
            Object answer;
            synchronized (this) {
                r.user = mByToken.get(ex.getRequestHeaders().getFirst("token"));
                if (r.user == null && !OPEN.contains(op)) {
                    answer = rt("10006");
                } else {
                    try {
                        answer = dispatch(op, r);
                    } catch (NumberFormatException e) {
                        answer = rt("20001");
                    }
                }
            }
            if (answer instanceof Map) {
                byte[] json = toJson(answer, new StringBuilder()).toString().getBytes(StandardCharsets.UTF_8);
                send(ex, 200, "application/json", GZIP.contains(op) ? gzip(json) : json);
            } else if (answer instanceof String) {
                // a redirect to a stored file, absolute with the host the request named
                String host = ex.getRequestHeaders().getFirst("Host");
                if (host == null) {
                    host = uri.getAuthority();
                }
                ex.getResponseHeaders().set("Location", "http://" + host + answer);
                send(ex, 302, null, new byte[0]);
            } else {
                send(ex, 404, null, new byte[0]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, null, new byte[0]);
        }
    }

    Object dispatch(String op, Req r) {
        switch (op) {
            case "1001": return login(r);
            case "1002": return sendCode(r, false);
            case "1003": return sendCode(r, true);
            case "1004": return register(r);
            case "1005": return forget(r);
            case "1006": return resetPassword(r);
            case "1007": return uploadAvatar(r);
            case "1008": {
                User u = mUsers.get(num(r, "uid"));
                return u == null || u.avatarFile == null ? null : u.avatarFile + "?v=" + u.avatarVer;
            }
            case "2001": return groupList(r);
            case "2005": return members(r);
            case "2006": return invite(r);
            case "2007": return removeMember(r);
            case "2008": return quit(r);
            case "2101": return transfer(r);
            case "2102": return setAlias(r);
            case "2103": return rename(r);
            case "3000": return shareList(r);
            case "3001": return deletePost(r);
            case "3002": return addComment(r);
            case "3003": return deleteComment(r);
            case "3004": return share(r);
            case "3005": return favorite(r, true);
            case "3006": return favorite(r, false);
            case "3007": return favoriteList(r);
            case "3008": return newCounts(r);
            case "3009": {
                Post post = mPosts.get(num(r, "id"));
                return post == null || post.file == null ? null : post.file + "?v=1";
            }
            case "5555":
                mFeedback.add(r.p.get("content"));
                return rt("1");
            default:
                return rt("90001");
        }
    }

    // ---- account ops ----

    Object login(Req r) {
        User u = mByPhone.get(r.p.get("phone"));
        if (u == null) {
            return rt("10005");
        }
        if (!u.password.equals(password(r.p.get("password")))) {
            return rt("10001");
        }
        return userAnswer(u);
    }

    Object sendCode(Req r, boolean voice) {
        String phone = r.p.get("phone");
        String type = r.p.get("type");
        if (phone == null || phone.isEmpty()) {
            return rt("20001");
        }
        if ("1".equals(type) && mByPhone.containsKey(phone)) {
            return rt("10004");
        }
        if ("3".equals(type) && !mByPhone.containsKey(phone)) {
            return rt("10005");
        }
        List<Long> log = (voice ? mVoiceLog : mSmsLog).computeIfAbsent(phone, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        if (!log.isEmpty() && now - log.get(log.size() - 1) < 60 * 1000L) {
            return rt("30005");
        }
        String today = format("yyyyMMdd", now);
        int sentToday = 0;
        for (long t : log) {
            if (format("yyyyMMdd", t).equals(today)) {
                sentToday++;
            }
        }
        if (sentToday >= (voice ? 3 : 8)) {
            return rt(voice ? "30006" : "30004");
        }
        log.add(now);
        Sent s = new Sent();
        s.code = String.format("%06d", mRandom.nextInt(1000000));
        s.time = now;
        mCodes.put(phone, s);
        System.out.println("code for " + phone + ": " + s.code);
        System.out.flush();
        return rt("1");
    }

    // null when the phone's last code matches and is fresh (it is then used up), else the error code
    String checkCode(String phone, String code) {
        Sent s = mCodes.get(phone);
        if (s == null || System.currentTimeMillis() - s.time > CODE_LIFE) {
            return "30001";
        }
        if (!s.code.equals(code == null ? "" : code.trim())) {
            return "30002";
        }
        mCodes.remove(phone);
        return null;
    }

    Object register(Req r) {
        String phone = r.p.get("phone");
        if (phone == null || phone.isEmpty()) {
            return rt("20001");
        }
        if (mByPhone.containsKey(phone)) {
            return rt("10004");
        }
        String err = checkCode(phone, r.p.get("code"));
        if (err != null) {
            return rt(err);
        }
        User u = new User();
        u.id = ++mUserSeq;
        u.phone = phone;
        u.password = password(r.p.get("password"));
        u.name = mask(phone);
        mUsers.put(u.id, u);
        mByPhone.put(phone, u);
        // the new user's own group
        Group g = new Group();
        g.id = ++mGroupSeq;
        g.name = mask(phone);
        g.admin = u.id;
        g.members.add(u.id);
        do {
            g.code = String.format("%06d", mRandom.nextInt(1000000));
        } while (groupByCode(g.code) != null);
        mGroups.put(g.id, g);
        return userAnswer(u);
    }

    Object forget(Req r) {
        String phone = r.p.get("phone");
        User u = mByPhone.get(phone);
        if (u == null) {
            return rt("10005");
        }
        String err = checkCode(phone, r.p.get("code"));
        if (err != null) {
            return rt(err);
        }
        u.password = password(r.p.get("password"));
        return rt("1");
    }

    Object resetPassword(Req r) {
        User u = mByPhone.get(r.p.get("phone"));
        if (u == null) {
            return rt("10005");
        }
        if (!u.password.equals(password(r.p.get("oldPass")))) {
            return rt("40002");
        }
        u.password = password(r.p.get("newPass"));
        return rt("1");
    }

    Object uploadAvatar(Req r) {
        if (r.file == null) {
            return rt("20001");
        }
        User u = r.user;
        if (u.avatarFile != null) {
            mFiles.remove(u.avatarFile);
        }
        u.avatarVer++;
        u.avatarFile = store("u" + u.id + "_" + u.avatarVer + extension(r.fileName), r.file);
        return rt("1", "avatar", avatar(u.id));
    }

    // a new token for every login; older ones stay valid
    Map<String, Object> userAnswer(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mByToken.put(token, u);
        return rt("1", "id", u.id, "token", token, "name", u.name, "avatar", avatar(u.id), "gender", u.gender);
    }

    // ---- group ops ----

    Object groupList(Req r) {
        List<Object> item = new ArrayList<>();
        for (Group g : mGroups.values()) {
            if (g.members.contains(r.user.id)) {
                long mid = 0;
                for (Post post : mPosts.values()) {
                    if (post.gid == g.id) {
                        mid = post.id;
                    }
                }
                item.add(obj("id", g.id, "name", g.name, "alias", alias(r.user.id, g.id), "uid", g.admin,
                        "code", g.code, "mid", mid));
            }
        }
        return rt("1", "item", item);
    }

    // the group named by gid when the user is one of its members, else null (-> 90004)
    Group myGroup(Req r, String key) {
        Group g = mGroups.get(num(r, key));
        return g != null && g.members.contains(r.user.id) ? g : null;
    }

    Object members(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        List<Object> item = new ArrayList<>();
        for (long id : g.members) {
            User u = mUsers.get(id);
            item.add(obj("id", u.id, "name", u.name, "phone", u.phone, "avatar", avatar(u.id),
                    "isadmin", g.admin == u.id ? "1" : "0"));
        }
        return rt("1", "item", item);
    }

    Object invite(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        User u = mByPhone.get(r.p.get("phone"));
        if (u == null) {
            return rt("10005");
        }
        if (g.members.contains(u.id)) {
            return rt("40003");
        }
        g.members.add(u.id);
        return rt("1");
    }

    Object removeMember(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        long uid = num(r, "uid");
        if (g.admin != r.user.id || uid == r.user.id || !g.members.contains(uid)) {
            return rt("90003");
        }
        leave(g, uid);
        return rt("1");
    }

    Object quit(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        leave(g, r.user.id);
        if (g.members.isEmpty()) {
            // the last one out deletes the group and its posts
            mGroups.remove(g.id);
            for (Post post : new ArrayList<>(mPosts.values())) {
                if (post.gid == g.id) {
                    dropPost(post);
                }
            }
        } else if (g.admin == r.user.id) {
            g.admin = g.members.get(0);
        }
        return rt("1");
    }

    void leave(Group g, long uid) {
        g.members.remove(Long.valueOf(uid));
        mAliases.remove(uid + "/" + g.id);
    }

    Object transfer(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        long uid = num(r, "uid");
        if (g.admin != r.user.id || !g.members.contains(uid)) {
            return rt("90003");
        }
        g.admin = uid;
        return rt("1");
    }

    Object setAlias(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        String alias = r.p.get("alias") == null ? "" : r.p.get("alias");
        if (alias.isEmpty()) {
            mAliases.remove(r.user.id + "/" + g.id);
            return rt("1");
        }
        if (shownElsewhere(r.user.id, g, alias)) {
            return rt("40003");
        }
        mAliases.put(r.user.id + "/" + g.id, alias);
        return rt("1");
    }

    Object rename(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        if (g.admin != r.user.id) {
            return rt("90003");
        }
        String name = r.p.get("name");
        if (name == null || name.isEmpty()) {
            return rt("20001");
        }
        if (shownElsewhere(r.user.id, g, name)) {
            return rt("40003");
        }
        g.name = name;
        return rt("1");
    }

    // true when another of the user's groups shows that name (its alias for the user, else its name)
    boolean shownElsewhere(long uid, Group g, String name) {
        for (Group other : mGroups.values()) {
            if (other != g && other.members.contains(uid)) {
                String alias = alias(uid, other.id);
                if (name.equals(alias.isEmpty() ? other.name : alias)) {
                    return true;
                }
            }
        }
        return false;
    }

    String alias(long uid, long gid) {
        String a = mAliases.get(uid + "/" + gid);
        return a == null ? "" : a;
    }

    // ---- posts, comments, favourites ----

    Object shareList(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        long ps = r.p.containsKey("ps") ? num(r, "ps") : 10;
        long pi = Math.max(1, r.p.containsKey("pi") ? num(r, "pi") : 1);
        long skip = (pi - 1) * ps;
        long shown = 0;
        List<Object> item = new ArrayList<>();
        for (Post post : mPosts.descendingMap().values()) {
            if (post.gid != g.id || skip-- > 0) {
                continue;
            }
            if (shown++ >= ps) {
                break;
            }
            // the post, then its comments (they carry tid, no gid)
            item.add(postJson(post, r.user.id));
            for (Comment c : mComments.values()) {
                if (c.tid == post.id) {
                    item.add(commentJson(c));
                }
            }
        }
        return rt("1", "item", item);
    }

    Map<String, Object> postJson(Post post, long viewer) {
        User u = mUsers.get(post.uid);
        List<Long> favs = mFavorites.get(viewer);
        return obj("id", post.id, "gid", post.gid, "uid", String.valueOf(post.uid), "uname", u.name,
                "phone", u.phone, "avatar", avatar(u.id), "image", "?op=3009&id=" + post.id,
                "summary", post.summary, "createtime", post.time,
                "isFavorite", favs != null && favs.contains(post.id) ? 1 : 0, "voice", null,
                "duration", "0", "size", 0);
    }

    Map<String, Object> commentJson(Comment c) {
        return obj("id", c.id, "tid", c.tid, "uid", String.valueOf(c.uid), "uname", mUsers.get(c.uid).name,
                "content", c.content, "createtime", c.time);
    }

    Object deletePost(Req r) {
        Post post = mPosts.get(num(r, "tid"));
        if (post == null) {
            return rt("40002");
        }
        if (post.uid != r.user.id) {
            return rt("90003");
        }
        dropPost(post);
        return rt("1");
    }

    void dropPost(Post post) {
        mPosts.remove(post.id);
        mComments.values().removeIf(c -> c.tid == post.id);
        for (List<Long> favs : mFavorites.values()) {
            favs.remove(Long.valueOf(post.id));
        }
        if (post.file != null) {
            mFiles.remove(post.file);
        }
    }

    Object addComment(Req r) {
        Post post = mPosts.get(num(r, "tid"));
        if (post == null) {
            return rt("40002");
        }
        if (!mGroups.get(post.gid).members.contains(r.user.id)) {
            return rt("90004");
        }
        Comment c = new Comment();
        c.id = ++mCommentSeq;
        c.tid = post.id;
        c.uid = r.user.id;
        c.content = r.p.get("content");
        c.time = format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        mComments.put(c.id, c);
        return rt("1", "id", c.id, "createtime", c.time, "uname", r.user.name);
    }

    Object deleteComment(Req r) {
        Comment c = mComments.get(num(r, "cid"));
        if (c == null) {
            return rt("40002");
        }
        if (c.uid != r.user.id) {
            return rt("90003");
        }
        mComments.remove(c.id);
        return rt("1");
    }

    Object share(Req r) {
        Group g = myGroup(r, "gid");
        if (g == null) {
            return rt("90004");
        }
        Post post = new Post();
        post.id = ++mPostSeq;
        post.gid = g.id;
        post.uid = r.user.id;
        post.summary = r.p.get("summary") == null ? "" : r.p.get("summary");
        post.time = format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
        if (r.file != null) {
            post.file = store("p" + post.id + extension(r.fileName), r.file);
        }
        mPosts.put(post.id, post);
        return rt("1", "id", post.id);
    }

    Object favorite(Req r, boolean add) {
        long tid = num(r, "tid");
        if (add && !mPosts.containsKey(tid)) {
            return rt("40002");
        }
        List<Long> favs = mFavorites.computeIfAbsent(r.user.id, k -> new ArrayList<>());
        favs.remove(Long.valueOf(tid));
        if (add) {
            favs.add(tid);
        }
        return rt("1");
    }

    Object favoriteList(Req r) {
        long ps = r.p.containsKey("ps") ? num(r, "ps") : 10;
        long pi = Math.max(1, r.p.containsKey("pi") ? num(r, "pi") : 1);
        List<Long> favs = mFavorites.computeIfAbsent(r.user.id, k -> new ArrayList<>());
        List<Object> item = new ArrayList<>();
        for (int i = favs.size() - 1 - (int) ((pi - 1) * ps); i >= 0 && item.size() < ps; i--) {
            Post post = mPosts.get(favs.get(i));
            User u = mUsers.get(post.uid);
            item.add(obj("id", post.id, "image", "?op=3009&id=" + post.id, "avatar", avatar(u.id),
                    "uname", u.name, "createtime", post.time));
        }
        return rt("1", "item", item);
    }

    // per group of the user: the posts newer than tid (the app's largest known post id)
    Object newCounts(Req r) {
        long tid = num(r, "tid");
        List<Object> item = new ArrayList<>();
        for (Group g : mGroups.values()) {
            if (!g.members.contains(r.user.id)) {
                continue;
            }
            int count = 0;
            for (Post post : mPosts.tailMap(tid, false).values()) {
                if (post.gid == g.id) {
                    count++;
                }
            }
            if (count > 0) {
                item.add(obj("gid", g.id, "name", g.name, "alias", alias(r.user.id, g.id), "count", count));
            }
        }
        return rt("1", "item", item);
    }

    // ---- helpers ----

    String store(String name, byte[] data) {
        String path = "/files/" + format("yyyyMMdd", System.currentTimeMillis()) + "/m/" + name;
        mFiles.put(path, data);
        return path;
    }

    Group groupByCode(String code) {
        for (Group g : mGroups.values()) {
            if (g.code.equals(code)) {
                return g;
            }
        }
        return null;
    }

    static String avatar(long uid) {
        return "?op=1008&uid=" + uid;
    }

    static String mask(String phone) {
        return phone.length() < 8 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    // Base64 passwords: line breaks dropped, a space read back as the "+" a query decode made of it
    static String password(String v) {
        return v == null ? "" : v.replace("\r", "").replace("\n", "").replace(' ', '+');
    }

    static String extension(String fileName) {
        String n = fileName == null ? "" : fileName.toLowerCase();
        return n.endsWith(".png") ? ".png" : ".jpg";
    }

    static long num(Req r, String key) {
        String v = r.p.get(key);
        return v == null || v.trim().isEmpty() ? 0 : Long.parseLong(v.trim());
    }

    static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> rt(String code, Object... kv) {
        Map<String, Object> m = obj("rt", code);
        m.putAll(obj(kv));
        return m;
    }

    // "a=b&c=d": each split at its first "=", the value URL-decoded once (RAW ones not)
    static void parseParams(String s, Map<String, String> p) {
        if (s == null) {
            return;
        }
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String k = decode(key).trim();
            p.put(k, eq < 0 ? "" : RAW.contains(k) ? pair.substring(eq + 1) : decode(pair.substring(eq + 1)));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    // multipart/form-data: the part with a filename is the upload, the others are text fields
    static void parseMultipart(byte[] body, String type, Req r) {
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (!bm.find()) {
            return;
        }
        byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // past the delimiter and its CRLF ("--" ends the body)
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                r.file = data;
                r.fileName = fileName;
            } else if (name != null) {
                r.p.put(name, new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    static String attribute(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) {
                if (a[i + j] != b[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static StringBuilder toJson(Object o, StringBuilder sb) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else if (o instanceof Map) {
            sb.append('{');
            String sep = "";
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                toJson(e.getKey(), sb.append(sep)).append(':');
                toJson(e.getValue(), sb);
                sep = ",";
            }
            sb.append('}');
        } else if (o instanceof List) {
            sb.append('[');
            String sep = "";
            for (Object v : (List<?>) o) {
                toJson(v, sb.append(sep));
                sep = ",";
            }
            sb.append(']');
        } else {
            sb.append('"');
            for (char c : o.toString().toCharArray()) {
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
        return sb;
    }

    static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gz = new GZIPOutputStream(out);
        gz.write(data);
        gz.close();
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        if (type != null) {
            ex.getResponseHeaders().set("Content-Type", type);
        }
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream os = ex.getResponseBody();
            os.write(body);
            os.close();
        }
        ex.close();
    }
}
