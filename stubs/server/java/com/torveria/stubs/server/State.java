package com.torveria.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in backend (not the real server): everything it knows, in plain collections seeded from
 * backend-seed.json, and the lookups the handlers share. Records are the seed's JSON objects
 * (maps), changed in place by the calls.
 */
@SuppressWarnings("unchecked")
final class State {
    static final String SEED = "/backend-seed.json";

    final Map<String, Object> seed;
    final List<Map<String, Object>> servers, schools, channels, tags, users, circles, comments,
            lessons, tactics, techniques, videos, news, liveUsers, liveHomes, replays, recommends,
            matchItems;
    final List<List<Object>> follows;
    final List<String> relations;
    final List<Map<String, Object>> devLog = new ArrayList<>(), errorLog = new ArrayList<>();
    /** key server|phone|purpose -> code; phone -> last code sent, for tests. */
    final Map<String, String> smsCodes = new LinkedHashMap<>(), lastSms = new LinkedHashMap<>();
    /** one-time login token from get_user_salt -> user */
    final Map<String, Map<String, Object>> loginTokens = new LinkedHashMap<>();
    /** real-name auth order diz_no -> live user id */
    final Map<String, String> authOrders = new LinkedHashMap<>();
    /** path -> bytes and content type of every file it serves */
    final Map<String, byte[]> files = new LinkedHashMap<>();
    final Map<String, String> fileTypes = new LinkedHashMap<>();
    final Random random = new Random();
    private int nextId = 1000;

    State() {
        try (InputStream in = State.class.getResourceAsStream(SEED)) {
            seed = (Map<String, Object>) Json.parse(new String(readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + SEED, e);
        }
        servers = list(seed, "servers");
        schools = list(seed, "schools");
        channels = list(seed, "channels");
        tags = list(seed, "tags");
        users = list(seed, "users");
        circles = list(seed, "circles");
        comments = list(seed, "comments");
        lessons = list(seed, "lessons");
        tactics = list(seed, "tactics");
        techniques = list(seed, "techniques");
        videos = list(seed, "videos");
        news = list(seed, "news");
        liveUsers = list(seed, "liveUsers");
        liveHomes = list(seed, "liveHomes");
        replays = list(seed, "replays");
        recommends = list(seed, "recommends");
        matchItems = list(seed, "matchItems");
        follows = (List<List<Object>>) seed.get("follows");
        relations = (List<String>) seed.get("relations");
        scan(seed, null, null);
    }

    // ---- small helpers over maps and lists ----

    static List<Map<String, Object>> list(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) {
            v = new ArrayList<>();
            m.put(key, v);
        }
        return (List<Map<String, Object>>) v;
    }

    static List<String> strings(Map<String, Object> m, String key) {
        Object v = m.get(key);
        if (v == null) {
            v = new ArrayList<>();
            m.put(key, v);
        }
        return (List<String>) v;
    }

    static String s(Map<String, Object> m, String key) {
        Object v = m == null ? null : m.get(key);
        return v == null ? null : v.toString();
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> find(List<Map<String, Object>> l, String key, String value) {
        if (value == null) return null;
        for (Map<String, Object> m : l) if (value.equals(s(m, key))) return m;
        return null;
    }

    static boolean contains(String text, String part) {
        return part == null || (text != null && text.contains(part));
    }

    static String url(String host, String path) {
        if (path == null) return "";
        return path.startsWith("/") ? "http://" + host + path : path;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newId(String prefix) {
        return prefix + (nextId++);
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    static String md5(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- users ----

    Map<String, Object> user(String userId) {
        return find(users, "userId", userId);
    }

    Map<String, Object> userByPhone(String server, String phone) {
        for (Map<String, Object> u : users) {
            if (server.equals(s(u, "server")) && phone != null && phone.equals(s(u, "phone"))) return u;
        }
        return null;
    }

    /** The caller of a school call, by its token on this school server. */
    Map<String, Object> schoolUser(Req req) {
        String token = req.p("token");
        for (Map<String, Object> u : users) {
            if (token != null && token.equals(s(u, "token")) && req.host.equals(s(u, "server"))) return u;
        }
        throw new Req.Fail("token invalid");
    }

    /** A school user by token on any school server (the live server resolves school tokens so). */
    Map<String, Object> userByToken(String token) {
        return token == null ? null : find(users, "token", token);
    }

    int role(Map<String, Object> u) {
        return Integer.parseInt(s(u, "role"));
    }

    static String fullName(Map<String, Object> m, String last, String first) {
        String n = (s(m, last) == null ? "" : s(m, last)) + (s(m, first) == null ? "" : s(m, first));
        return n;
    }

    /** [school, grade] for a grade id. */
    Map<String, Object>[] grade(String gradeId) {
        for (Map<String, Object> school : schools) {
            Map<String, Object> g = find(list(school, "grades"), "gradeId", gradeId);
            if (g != null) return new Map[]{school, g};
        }
        return null;
    }

    Map<String, Object> lesson(String lessonId) {
        return find(lessons, "lessonId", lessonId);
    }

    /** The circle channels a user sees and may post to: school-wide ones and those of its grades. */
    List<Map<String, Object>> userChannels(Map<String, Object> u) {
        Set<String> schoolIds = new LinkedHashSet<>(), gradeIds = new LinkedHashSet<>();
        int role = role(u);
        if (role == 2) {
            for (Map<String, Object> c : list(u, "children")) {
                schoolIds.add(s(c, "childSchoolId"));
                gradeIds.add(s(c, "childGradeId"));
            }
        } else if (role == 4) {
            for (Map<String, Object> school : schools) {
                if (!s(school, "server").equals(s(u, "server"))) continue;
                schoolIds.add(s(school, "schoolId"));
                for (Map<String, Object> g : list(school, "grades")) gradeIds.add(s(g, "gradeId"));
            }
        } else {
            schoolIds.add(s(u, "schoolId"));
            gradeIds.addAll(strings(u, "gradeIds"));
            if (role == 3) {
                Map<String, Object> school = find(schools, "schoolId", s(u, "schoolId"));
                if (school != null) for (Map<String, Object> g : list(school, "grades")) gradeIds.add(s(g, "gradeId"));
            }
        }
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> ch : channels) {
            if (schoolIds.contains(s(ch, "schoolId")) || gradeIds.contains(s(ch, "gradeId"))) out.add(ch);
        }
        return out;
    }

    List<Object> channelsJson(String host, List<Map<String, Object>> l) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> ch : l) {
            out.add(map("circleChannelId", s(ch, "circleChannelId"), "circleChannelName", s(ch, "circleChannelName"),
                    "circleChannelImg", url(host, s(ch, "circleChannelImg"))));
        }
        return out;
    }

    Map<String, Object> childJson(Map<String, Object> c) {
        Map<String, Object>[] sg = grade(s(c, "childGradeId"));
        Map<String, Object> school = find(schools, "schoolId", s(c, "childSchoolId"));
        Map<String, Object> teacher = user(s(c, "childTeacherId"));
        return map("childId", s(c, "childId"), "childName", fullName(c, "childLastName", "childFirstName"),
                "childFirstName", s(c, "childFirstName"), "childLastName", s(c, "childLastName"),
                "childSex", s(c, "childSex") == null ? "1" : s(c, "childSex"),
                "childSchoolId", s(c, "childSchoolId"), "childSchoolName", s(school, "schoolName"),
                "childGradeId", s(c, "childGradeId"), "childGradeName", sg == null ? null : s(sg[1], "gradeName"),
                "childTeacherId", s(c, "childTeacherId"),
                "childTeacherName", teacher == null ? null : fullName(teacher, "userLastName", "userFirstName"));
    }

    Object bindLessonJson(Map<String, Object> u) {
        Map<String, Object> lesson = lesson(s(u, "lessonId"));
        if (lesson == null) return "";
        List<Object> grades = new ArrayList<>();
        for (String id : strings(u, "gradeIds")) {
            Map<String, Object>[] sg = grade(id);
            if (sg != null) grades.add(map("gradeId", id, "gradeName", s(sg[1], "gradeName")));
        }
        return map("lessonId", s(lesson, "lessonId"), "lessonName", s(lesson, "lessonName"),
                "volumesId", s(u, "volumesId") == null ? "1" : s(u, "volumesId"), "gradeList", grades);
    }

    /** The user object the app's UserWrapper parses; the token only for the user's own replies. */
    Map<String, Object> userJson(Map<String, Object> u, boolean withToken) {
        String host = s(u, "server");
        int role = role(u);
        Map<String, Object> masters = (Map<String, Object>) seed.get("masters");
        Map<String, Object> extra = map("showCircleChannelList", channelsJson(host, userChannels(u)),
                "sendCircleChannelList", channelsJson(host, userChannels(u)),
                "mastersProject", url(host, s(masters, "mastersProject")),
                "mastersProjectMine", url(host, s(masters, "mastersProjectMine")));
        if (role != 2) {
            Map<String, Object> lesson = lesson(s(u, "lessonId"));
            if (lesson == null) lesson = lessons.get(0);
            extra.put("defaultLessonId", s(lesson, "lessonId"));
            extra.put("defaultLessonName", s(lesson, "lessonName"));
        }
        Map<String, Object> identity;
        if (role == 2) {
            List<Object> kids = new ArrayList<>();
            for (Map<String, Object> c : list(u, "children")) kids.add(childJson(c));
            int rel = Integer.parseInt(s(u, "relation"));
            identity = map("relation", relations.get(Math.max(0, Math.min(relations.size(), rel) - 1)), "childList", kids);
        } else if (role == 4) {
            identity = map("level", u.get("level"), "bindLessonMsg", bindLessonJson(u));
        } else {
            Map<String, Object> school = find(schools, "schoolId", s(u, "schoolId"));
            identity = map("school", s(school, "schoolName"), "schoolId", s(u, "schoolId"),
                    "schoolImg", url(host, s(school, "schoolImg")), "bindLessonMsg", bindLessonJson(u));
        }
        Map<String, Object> out = map("userIdentity", String.valueOf(role));
        if (withToken) out.put("token", s(u, "token"));
        out.put("userName", fullName(u, "userLastName", "userFirstName"));
        out.put("userFirstName", s(u, "userFirstName"));
        out.put("userLastName", s(u, "userLastName"));
        out.put("headImg", url(host, s(u, "headImg")));
        out.put("userExtraMsg", extra);
        out.put("userIdentityMessage", identity);
        return out;
    }

    /** What user_login and user_get answer: "2" when the account still lacks grades or children. */
    Map<String, Object> loginJson(Map<String, Object> u) {
        int role = role(u);
        boolean incomplete = role == 2 ? list(u, "children").isEmpty()
                : (role == 1 || role == 3) && strings(u, "gradeIds").isEmpty();
        return map("needCompleteMessage", incomplete ? "2" : "1", "user", userJson(u, true));
    }

    // ---- video lengths ----

    /**
     * The listed length in ms of the video at this path: teaching videos, lesson videos (type 1
     * items), replays and circle clips (the videoTime the app sent) list "mm:ss". -1 for a path no
     * record lists.
     */
    int videoLength(String path) {
        for (Map<String, Object> v : videos) if (path.equals(s(v, "videoUrl"))) return minutes(s(v, "videoTime"));
        for (Map<String, Object> p : replays) if (path.equals(s(p, "liveReplayUrl"))) return minutes(s(p, "liveReplayTimeLength"));
        for (Map<String, Object> c : circles) if (path.equals(s(c, "videoUrl"))) return minutes(s(c, "videoTime"));
        for (Map<String, Object> l : lessons) {
            List<Map<String, Object>> items = new ArrayList<>(list(l, "lessonItems"));
            for (Map<String, Object> unit : list(l, "units")) items.addAll(list(unit, "lessonItems"));
            for (Map<String, Object> i : items) if (path.equals(s(i, "lessonItemInfo2"))) return minutes(s(i, "lessonItemTime"));
        }
        return -1;
    }

    private static int minutes(String mmss) {
        String[] t = mmss.split(":");
        return (Integer.parseInt(t[0]) * 60 + Integer.parseInt(t[1])) * 1000;
    }

    // ---- SMS ----

    String sendSms(String server, String phone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(server + "|" + phone + "|" + purpose, code);
        lastSms.put(phone, code);
        System.out.println("[stub-server] SMS to " + phone + " on " + server + " (" + purpose + "): code " + code);
        return code;
    }

    void checkSms(String server, String phone, String purpose, String code) {
        String want = smsCodes.get(server + "|" + phone + "|" + purpose);
        if (want == null || !want.equals(code)) throw new Req.Fail("验证码错误");
    }

    // ---- files ----

    void putFile(String path, byte[] data, String type) {
        files.put(path, data);
        fileTypes.put(path, type);
    }

    /** Stores an uploaded picture under path and the two sizes the app derives from it. */
    void putImage(String path, byte[] data) {
        putFile(path, data, "image/jpeg");
        putFile(path + "_xxImg.jpg", data, "image/jpeg");
        putFile(path + "_xxxImg.jpg", data, "image/jpeg");
    }

    /** Makes a small generated file for every path the seed names. */
    private void scan(Object v, String key, Map<String, Object> owner) {
        if (v instanceof Map) {
            for (Map.Entry<String, Object> e : new ArrayList<>(((Map<String, Object>) v).entrySet())) {
                scan(e.getValue(), e.getKey(), (Map<String, Object>) v);
            }
        } else if (v instanceof List) {
            for (Object o : (List<Object>) v) scan(o, key, owner);
        } else if (v instanceof String && (((String) v).startsWith("/uploads/") || ((String) v).startsWith("/pages/"))) {
            generate(((String) v).split("\\?")[0], key, owner);
        }
    }

    private void generate(String path, String key, Map<String, Object> owner) {
        if (path.endsWith(".html")) {
            putFile(path, page(title(owner, path), s(owner, "userName")), "text/html; charset=utf-8");
        } else if (path.endsWith(".apk")) {
            byte[] apk = new byte[Integer.parseInt(s(owner, "size"))];
            for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
            putFile(path, apk, "application/vnd.android.package-archive");
            owner.put("fileKey", md5(new String(apk, StandardCharsets.ISO_8859_1)));
        } else if (path.endsWith(".mp4") || path.endsWith(".u3d")) {
            putFile(path, ("stand-in media " + path).getBytes(StandardCharsets.UTF_8),
                    path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream");
        } else if ("ImgUrl".equals(key)) {
            putImage(path, png(num(owner, "imgWidth", 64), num(owner, "imgHeight", 64), path.hashCode()));
        } else {
            putFile(path, png(64, 64, path.hashCode()), "image/png");
        }
    }

    private static int num(Map<String, Object> m, String key, int dflt) {
        return m != null && m.get(key) instanceof Number ? ((Number) m.get(key)).intValue() : dflt;
    }

    static String title(Map<String, Object> owner, String dflt) {
        if (owner != null) {
            for (Map.Entry<String, Object> e : owner.entrySet()) {
                String k = e.getKey();
                if ((k.endsWith("Name") || k.endsWith("Title")) && e.getValue() instanceof String) return (String) e.getValue();
            }
        }
        return dflt;
    }

    /** A small web page; the share meta tags are what the app's match page reads. */
    static byte[] page(String title, String text) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + t + "</title>"
                + "<meta name=\"shareTitle\" content=\"" + t + "\"><meta name=\"shareContent\" content=\"" + t + "\">"
                + "</head><body><h3>" + t + "</h3><p>" + (text == null ? "" : text) + "</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    /** A solid-colour PNG of the given size. */
    static byte[] png(int w, int h, int rgb) {
        try {
            byte[] row = new byte[1 + w * 3];
            for (int x = 0; x < w; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            Deflater deflater = new Deflater();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int y = 0; y < h; y++) {
                deflater.setInput(row);
                while (!deflater.needsInput()) z.write(buf, 0, deflater.deflate(buf));
            }
            deflater.finish();
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            deflater.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                    (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws Exception {
        int n = data.length;
        out.write(new byte[]{(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n});
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        long c = crc.getValue();
        out.write(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
