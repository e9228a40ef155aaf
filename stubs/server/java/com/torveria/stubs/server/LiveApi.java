package com.torveria.stubs.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.torveria.stubs.server.State.find;
import static com.torveria.stubs.server.State.list;
import static com.torveria.stubs.server.State.map;
import static com.torveria.stubs.server.State.s;
import static com.torveria.stubs.server.State.strings;

/**
 * Stand-in backend (not the real server): the live server (live accounts, rooms, broadcasts,
 * replays, follows, recommendations, real-name auth, the match list) and the school server's
 * match recording calls. Streams and chat rooms are only named here, not served.
 */
final class LiveApi extends Api {
    static final long COOLDOWN = 180;

    @Override
    void register(Map<String, Function<Req, Object>> h) {
        h.put("live_login", this::login);
        h.put("live_home_getDetailById", r -> {
            Map<String, Object> me = liveUser(r);
            Map<String, Object> room = room(r.need("liveHomeId", "直播间不存在"));
            return map("liveHome", roomJson(me, room), "liveUser", userJson(me, liveUserById(s(room, "owner")), false));
        });
        h.put("live_start_live", this::start);
        h.put("live_stop_live", this::stop);
        h.put("live_edit_match_score", this::roomScore);
        h.put("live_people_count", r -> {
            Map<String, Object> room = ownRoom(r, liveUser(r));
            long n = r.num("peopleCount", 0);
            room.put("liveHomeCurrentNumOfPeople", n);
            room.put("peak", Math.max(n, num(room, "peak")));
            return "";
        });
        h.put("live_home_getTotalCount", r -> {
            Map<String, Object> room = ownRoom(r, liveUser(r));
            return map("totalCount", String.valueOf(Math.max(num(room, "peak"), strings(room, "viewers").size())));
        });
        h.put("live_home_getList", this::rooms);
        h.put("live_replay_getList", this::replays);
        h.put("live_recommend_getList", this::recommends);
        h.put("live_change_attention", this::attention);
        h.put("live_delete_replay", r -> {
            st().replays.remove(ownReplay(r));
            return "";
        });
        h.put("live_change_replay_limit", r -> {
            Map<String, Object> replay = ownReplay(r);
            String limit = r.p("limit");
            if (!"0".equals(limit) && !"1".equals(limit)) throw new Req.Fail("limit must be 0 or 1");
            replay.put("liveReplayLimit", limit);
            return "";
        });
        h.put("live_add_history", this::history);
        h.put("live_real_auth", this::realAuth);
        h.put("live_real_auth_get_result", this::realAuthResult);
        h.put("matchItem_getList", this::matchItems);
        h.put("start_record_video", r -> record(r, "1"));
        h.put("pause_record_video", r -> record(r, "2"));
        h.put("stop_record_video", r -> record(r, "0"));
        h.put("edit_match_score", r -> {
            scores(r, match(r, recorder(r)));
            return "";
        });
    }

    static long num(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0;
    }

    // ---- live accounts and follows ----

    private Map<String, Object> liveUser(Req r) {
        Map<String, Object> lu = find(st().liveUsers, "token", r.p("token"));
        if (lu == null) throw new Req.Fail("token invalid");
        return lu;
    }

    private Map<String, Object> liveUserById(String id) {
        return find(st().liveUsers, "userLiveId", id);
    }

    private Map<String, Object> liveUserOf(Map<String, Object> schoolUser) {
        Map<String, Object> lu = find(st().liveUsers, "userId", s(schoolUser, "userId"));
        if (lu == null) {
            lu = map("userLiveId", st().newId("L"), "userId", s(schoolUser, "userId"), "token", st().newToken());
            st().liveUsers.add(lu);
        }
        return lu;
    }

    private boolean follows(Map<String, Object> viewer, String userLiveId) {
        return st().follows.contains(Arrays.asList((Object) s(viewer, "userLiveId"), userLiveId));
    }

    private Map<String, Object> userJson(Map<String, Object> viewer, Map<String, Object> lu, boolean withToken) {
        Map<String, Object> u = st().user(s(lu, "userId"));
        Map<String, Object> out = map();
        if (withToken) out.put("token", s(lu, "token"));
        out.put("userLiveId", s(lu, "userLiveId"));
        out.put("userName", State.fullName(u, "userLastName", "userFirstName"));
        out.put("headImg", State.url(s(u, "server"), s(u, "headImg")));
        out.put("liveUserAttention", follows(viewer, s(lu, "userLiveId")) ? "1" : "0");
        return out;
    }

    /** The school token and its server name the user; its live account is made on first login. */
    private Object login(Req r) {
        Map<String, Object> u = st().userByToken(r.p("token"));
        if (u == null || !s(u, "server").equals(r.p("serverUrl"))) throw new Req.Fail("token invalid");
        Map<String, Object> lu = liveUserOf(u);
        Map<String, Object> room = find(st().liveHomes, "owner", s(lu, "userLiveId"));
        return map("liveHome", room == null ? null : roomJson(lu, room), "liveUser", userJson(lu, lu, true),
                "rongyunToken", "rc-" + State.md5(s(lu, "userLiveId")).substring(0, 16));
    }

    private Object attention(Req r) {
        Map<String, Object> me = liveUser(r);
        Map<String, Object> target = liveUserById(r.need("beHandleUserId", "用户不存在"));
        if (target == null) throw new Req.Fail("用户不存在");
        if (target == me) throw new Req.Fail("不能关注自己");
        List<Object> pair = Arrays.asList((Object) s(me, "userLiveId"), s(target, "userLiveId"));
        String attention = r.p("attention");
        st().follows.remove(pair);
        if ("0".equals(attention)) st().follows.add(new ArrayList<>(pair));
        else if (!"1".equals(attention)) throw new Req.Fail("attention must be 0 or 1");
        return "";
    }

    // ---- rooms ----

    private Map<String, Object> room(String id) {
        Map<String, Object> room = find(st().liveHomes, "liveHomeId", id);
        if (room == null) throw new Req.Fail("直播间不存在");
        return room;
    }

    private Map<String, Object> ownRoom(Req r, Map<String, Object> lu) {
        Map<String, Object> room = room(r.need("liveHomeId", "直播间不存在"));
        if (!s(room, "owner").equals(s(lu, "userLiveId"))) throw new Req.Fail("不是你的直播间");
        return room;
    }

    /** "1" live, "2" stopped less than three minutes ago, "3" banned, "0" idle. */
    private static String state(Map<String, Object> room) {
        String st = s(room, "liveHomeState");
        if ("1".equals(st) || "3".equals(st)) return st;
        return State.now() - num(room, "lastStop") < COOLDOWN ? "2" : "0";
    }

    private Map<String, Object> roomJson(Map<String, Object> viewer, Map<String, Object> room) {
        String id = s(room, "liveHomeId"), host = StubServer.LIVE_HOST;
        boolean live = "1".equals(state(room));
        boolean own = s(room, "owner").equals(s(viewer, "userLiveId"));
        return map("liveHomeId", id, "liveHomeName", s(room, "liveHomeName"), "liveHomeNickname", s(room, "liveHomeNickname"),
                "liveHomeImgUrl", State.url(host, s(room, "liveHomeImgUrl")),
                "liveHomePushUrl", own && live ? pushUrl(room) : "",
                "liveHomePullUrl", live ? "rtmp://" + host + "/live/" + id : "",
                "liveHomeState", state(room), "liveType", s(room, "liveType"), "liveHomeConfig", room.get("liveHomeConfig"),
                "liveHomeWebUrl", State.url(host, s(room, "liveHomeWebUrl")),
                "liveHomeCurrentNumOfPeople", live ? num(room, "liveHomeCurrentNumOfPeople") : 0,
                "liveHomeCommitsId", "chatroom_" + id, "startLiveTime", s(room, "startLiveTime"));
    }

    private static String pushUrl(Map<String, Object> room) {
        return "rtmp://" + StubServer.LIVE_HOST + "/push/" + s(room, "liveHomeId") + "?key=" + s(room, "pushKey");
    }

    private Object start(Req r) {
        Map<String, Object> room = ownRoom(r, liveUser(r));
        String state = state(room);
        if ("3".equals(state)) throw new Req.Fail("直播间已被封禁");
        if ("2".equals(state)) throw new Req.Fail("三分钟内不能连续开启直播");
        if (!"1".equals(state)) {
            String title = r.need("liveTitle", "请输入直播标题");
            String orientation = r.p("liveHomeOrientation");
            if (!"0".equals(orientation) && !"1".equals(orientation)) throw new Req.Fail("请选择横屏或竖屏");
            room.put("liveHomeName", title);
            ((Map<String, Object>) room.get("liveHomeConfig")).put("liveHomeOrientation", orientation);
            room.put("liveHomeState", "1");
            room.put("pushKey", st().newToken());
            room.put("startedAt", State.now());
            room.put("startLiveTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            room.put("liveHomeCurrentNumOfPeople", 0L);
            room.put("peak", 0L);
            room.put("viewers", new ArrayList<String>());
        }
        return map("liveHomePushUrl", pushUrl(room));
    }

    /** Ends the broadcast, starts the cooldown and keeps the broadcast as a public replay. */
    private Object stop(Req r) {
        Map<String, Object> room = ownRoom(r, liveUser(r));
        if (!"1".equals(state(room))) throw new Req.Fail("直播未开始");
        long seconds = State.now() - num(room, "startedAt");
        room.put("liveHomeState", "0");
        room.put("lastStop", State.now());
        room.put("liveHomeCurrentNumOfPeople", 0L);
        String id = st().newId("p");
        String video = "/uploads/replay/" + id + ".mp4", page = "/pages/replay/" + id + ".html";
        st().putFile(video, ("stand-in replay " + id).getBytes(), "video/mp4");
        st().putFile(page, State.page(s(room, "liveHomeName"), null), "text/html; charset=utf-8");
        st().replays.add(map("liveReplayId", id, "owner", s(room, "owner"), "room", s(room, "liveHomeId"),
                "liveReplayName", s(room, "liveHomeName"), "liveReplayImgUrl", s(room, "liveHomeImgUrl"),
                "liveReplayTimeLength", String.format("%02d:%02d", seconds / 60, seconds % 60),
                "liveReplayTime", State.now(), "liveReplayPlayCount", 0L, "liveReplayLimit", "0",
                "liveReplayUrl", video, "liveReplayWebUrl", page));
        return "";
    }

    private static void scores(Req r, Map<String, Object> target) {
        for (String k : new String[]{"hostTeamScore", "guestTeamScore", "hostTeamPenaltyScore", "guestTeamPenaltyScore"}) {
            if (r.num(k, 0) < 0) throw new Req.Fail("比分不能为负");
            target.put(k, (long) r.num(k, 0));
        }
    }

    /** Sent with the school token, as the app does. */
    private Object roomScore(Req r) {
        Map<String, Object> u = st().userByToken(r.p("token"));
        if (u == null) throw new Req.Fail("token invalid");
        scores(r, ownRoom(r, liveUserOf(u)));
        return "";
    }

    private boolean contentFilter(Req r, Map<String, Object> room) {
        String type = r.p("liveHomeOrientation");
        return type == null || type.equals(s(room, "liveType"));
    }

    /** requestType "0" the preview (live rooms first), "1" all, "2" rooms of followed users. */
    private Object rooms(Req r) {
        Map<String, Object> me = liveUser(r);
        String search = r.p("searchText");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> room : st().liveHomes) {
            Map<String, Object> owner = st().user(s(liveUserById(s(room, "owner")), "userId"));
            boolean found = search == null || State.contains(s(room, "liveHomeName"), search)
                    || State.contains(s(room, "liveHomeNickname"), search)
                    || State.contains(State.fullName(owner, "userLastName", "userFirstName"), search);
            if ("3".equals(state(room)) || !found || !contentFilter(r, room)) continue;
            if ("2".equals(r.p("requestType")) && !follows(me, s(room, "owner"))) continue;
            if ("1".equals(r.p("isLive")) && !"1".equals(state(room))) continue;
            all.add(room);
        }
        all.sort(Comparator.comparing((Map<String, Object> m) -> "1".equals(state(m)) ? 0 : 1)
                .thenComparing(m -> -num(m, "startedAt")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> room : r.page(all)) {
            out.add(map("liveHome", roomJson(me, room), "liveUser", userJson(me, liveUserById(s(room, "owner")), false)));
        }
        return out;
    }

    private Map<String, Object> replayJson(Map<String, Object> me, Map<String, Object> p) {
        Map<String, Object> room = find(st().liveHomes, "liveHomeId", s(p, "room"));
        @SuppressWarnings("unchecked")
        Map<String, Object> config = room == null ? map() : (Map<String, Object>) room.get("liveHomeConfig");
        String host = StubServer.LIVE_HOST, id = s(p, "liveReplayId");
        Map<String, Object> replay = map("liveReplayId", id, "liveReplayName", s(p, "liveReplayName"),
                "liveReplayCommitId", "chatroom_" + id, "liveReplayUrl", State.url(host, s(p, "liveReplayUrl")),
                "liveReplayImgUrl", State.url(host, s(p, "liveReplayImgUrl")),
                "liveReplayWebUrl", State.url(host, s(p, "liveReplayWebUrl")),
                "liveReplayTimeLength", s(p, "liveReplayTimeLength"), "liveReplayTime", s(p, "liveReplayTime"),
                "liveReplayPlayCount", s(p, "liveReplayPlayCount"), "liveHomeOrientation", s(config, "liveHomeOrientation"),
                "liveHomeNickName", s(room, "liveHomeNickname"), "liveReplayLimit", s(p, "liveReplayLimit"));
        return map("liveReplay", replay, "liveUser", userJson(me, liveUserById(s(p, "owner")), false));
    }

    /** Newest first; private replays only for their owner. */
    private Object replays(Req r) {
        Map<String, Object> me = liveUser(r);
        String search = r.p("searchText"), owner = r.p("userId");
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> p : st().replays) {
            Map<String, Object> room = find(st().liveHomes, "liveHomeId", s(p, "room"));
            boolean mine = s(p, "owner").equals(s(me, "userLiveId"));
            if ("1".equals(s(p, "liveReplayLimit")) && !mine) continue;
            if (owner != null && !owner.equals(s(p, "owner"))) continue;
            if (room != null && !contentFilter(r, room)) continue;
            if ("2".equals(r.p("requestType")) && !follows(me, s(p, "owner"))) continue;
            if (!State.contains(s(p, "liveReplayName"), search)) continue;
            all.add(0, p);
        }
        all.sort(Comparator.comparing((Map<String, Object> m) -> -num(m, "liveReplayTime")));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : r.page(all)) out.add(replayJson(me, p));
        return out;
    }

    private Object recommends(Req r) {
        Map<String, Object> me = liveUser(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> rec : st().recommends) {
            boolean room = "0".equals(s(rec, "type"));
            Map<String, Object> target = find(room ? st().liveHomes : st().replays, room ? "liveHomeId" : "liveReplayId", s(rec, "id"));
            if (target == null || (room ? "3".equals(state(target)) : "1".equals(s(target, "liveReplayLimit")))) continue;
            Object skip = room ? map("liveHome", roomJson(me, target), "liveUser", userJson(me, liveUserById(s(target, "owner")), false))
                    : replayJson(me, target);
            out.add(map("type", rec.get("type"), "imgUrl", State.url(StubServer.LIVE_HOST, s(rec, "imgUrl")), "skipLive", skip));
        }
        return out;
    }

    private Map<String, Object> ownReplay(Req r) {
        Map<String, Object> me = liveUser(r);
        Map<String, Object> p = find(st().replays, "liveReplayId", r.need("liveReplay", "回放不存在"));
        if (p == null || !s(p, "owner").equals(s(me, "userLiveId"))) throw new Req.Fail("回放不存在");
        return p;
    }

    /** A viewer entering a room joins its viewers; opening a replay counts a play. */
    private Object history(Req r) {
        Map<String, Object> me = r.p("token") == null ? null : liveUser(r);
        String type = r.need("type", "type missing").trim(), id = r.need("id", "id missing");
        if (type.equals("live_room")) {
            Map<String, Object> room = room(id);
            List<String> viewers = strings(room, "viewers");
            if (me != null && !viewers.contains(s(me, "userLiveId"))) viewers.add(s(me, "userLiveId"));
        } else if (type.equals("live_replay")) {
            Map<String, Object> p = find(st().replays, "liveReplayId", id);
            if (p == null) throw new Req.Fail("回放不存在");
            p.put("liveReplayPlayCount", num(p, "liveReplayPlayCount") + 1);
        } else {
            throw new Req.Fail("unknown type " + type);
        }
        return "";
    }

    /** Teachers and school admins without a room may ask for one; the order is granted at once. */
    private Object realAuth(Req r) {
        Map<String, Object> me = liveUser(r);
        int role = st().role(st().user(s(me, "userId")));
        if (role != 1 && role != 3) throw new Req.Fail("只有老师可以开通直播");
        if (find(st().liveHomes, "owner", s(me, "userLiveId")) != null) throw new Req.Fail("已开通直播间");
        r.need("realName", "请输入真实姓名");
        if (r.p("idCard") == null || !r.p("idCard").matches("\\d{17}[\\dXx]")) throw new Req.Fail("身份证号不正确");
        String order = st().newToken();
        st().authOrders.put(order, s(me, "userLiveId"));
        String page = "/pages/auth/" + order + ".html";
        st().putFile(page, State.page("实名认证", null), "text/html; charset=utf-8");
        return map("zhimaxinyongUrl", State.url(StubServer.LIVE_HOST, page), "diz_no", order);
    }

    private Object realAuthResult(Req r) {
        Map<String, Object> me = liveUser(r);
        String order = r.need("diz_no", "认证不存在");
        if (!s(me, "userLiveId").equals(st().authOrders.get(order))) throw new Req.Fail("认证不存在");
        st().authOrders.remove(order);
        Map<String, Object> room = find(st().liveHomes, "owner", s(me, "userLiveId"));
        if (room == null) {
            Map<String, Object> u = st().user(s(me, "userId"));
            String id = st().newId("r");
            room = map("liveHomeId", id, "owner", s(me, "userLiveId"),
                    "liveHomeName", State.fullName(u, "userLastName", "userFirstName") + "的直播间",
                    "liveHomeNickname", id.substring(1), "liveHomeImgUrl", "/uploads/live/" + id + ".png", "liveType", "2",
                    "liveHomeConfig", map("liveHomeOrientation", "0", "liveHomeRatioLevel", "1"), "liveHomeState", "0",
                    "startLiveTime", "", "liveHomeWebUrl", "/pages/live/" + id + ".html");
            st().putFile("/uploads/live/" + id + ".png", State.png(64, 64, id.hashCode()), "image/png");
            st().putFile("/pages/live/" + id + ".html", State.page(s(room, "liveHomeName"), null), "text/html; charset=utf-8");
            st().liveHomes.add(room);
        }
        return roomJson(me, room);
    }

    // ---- matches ----

    /** For recording ("1", school token) the items the caller may record; else every item. */
    private Object matchItems(Req r) {
        boolean record = "1".equals(r.p("isRecord"));
        Map<String, Object> u = null;
        if (record || r.p("token") != null) {
            u = st().userByToken(r.p("token"));
            if (u == null) throw new Req.Fail("token invalid");
        }
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : st().matchItems) {
            boolean recorder = u != null && strings(m, "recorders").contains(s(u, "userId"));
            if (record && !recorder) continue;
            out.add(map("matchItemId", s(m, "matchItemId"), "matchItemName", s(m, "matchItemName"),
                    "matchItemImg", r.url(s(m, "matchItemImg")), "matchItemUrl", r.url(s(m, "matchItemUrl")),
                    "matchItemAccessEnter", record || "1".equals(s(m, "open")) ? "1" : "0"));
        }
        return r.page(out);
    }

    private Map<String, Object> recorder(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        Map<String, Object> item = find(st().matchItems, "matchItemId", r.need("matchItemId", "赛事不存在"));
        if (item == null) throw new Req.Fail("赛事不存在");
        if (!strings(item, "recorders").contains(s(u, "userId"))) throw new Req.Fail("没有录制权限");
        return item;
    }

    private Map<String, Object> match(Req r, Map<String, Object> item) {
        Map<String, Object> match = find(list(item, "matches"), "matchId", r.need("matchId", "比赛不存在"));
        if (match == null) throw new Req.Fail("比赛不存在");
        return match;
    }

    /** "1" recording, "2" paused, "0" stopped; only a started recording can pause or stop. */
    private Object record(Req r, String state) {
        Map<String, Object> item = recorder(r);
        Map<String, Object> match = match(r, item);
        String key = s(item, "matchItemId") + "_" + s(match, "matchId");
        if (!state.equals("1") && !"1".equals(s(match, "recordState")) && !"2".equals(s(match, "recordState"))) {
            throw new Req.Fail("录制未开始");
        }
        match.put("recordState", state);
        return state.equals("1") ? map("matchRecordUrl", "rtmp://" + StubServer.LIVE_HOST + "/match/" + key) : "";
    }
}
