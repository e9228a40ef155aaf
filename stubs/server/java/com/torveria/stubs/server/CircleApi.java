/*
 * Serves a class circle over State's circles, comments, tags and channels. The feed and comment
 * lists sort newest first by time. They then skip entries up to and including the cursor id and
 * return at most pageData items (10 by default); a cursor that matches nothing gives an empty
 * page. Praise, comment-list and comment calls first resolve the post through circle(). That only
 * finds posts in a channel the caller can see, or the caller's own posts. A new post stores its
 * uploads under paths built from the post's new id: either pictures with their decoded size (0
 * when unreadable), or a cover and a video. The post is appended to circles last, so a failed
 * check leaves nothing behind.
 */
package com.torveria.stubs.server;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.imageio.ImageIO;

import static com.torveria.stubs.server.State.find;
import static com.torveria.stubs.server.State.list;
import static com.torveria.stubs.server.State.map;
import static com.torveria.stubs.server.State.s;
import static com.torveria.stubs.server.State.strings;

/**
 * Stand-in backend (not the real server): a school server's class circle - the feed by channel,
 * praise, comments, tags and posting pictures or a video.
 */
final class CircleApi extends Api {
    @Override
    void register(Map<String, Function<Req, Object>> h) {
        h.put("circle_getList", this::feed);
        h.put("circle_setPraise", this::praise);
        h.put("circle_getCommentList", this::comments);
        h.put("circle_setComment", this::comment);
        h.put("circle_getCommentTag", r -> {
            st().schoolUser(r);
            return new ArrayList<Object>(st().tags);
        });
        h.put("circle_send_patriarch", r -> send(r, true));
        h.put("circle_send_teacher", r -> send(r, false));
    }

    /** Newest first, after the cursor; the caller's channels (or one of them), or its own posts. */
    private Object feed(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        List<String> visible = new ArrayList<>();
        for (Map<String, Object> ch : st().userChannels(u)) visible.add(s(ch, "circleChannelId"));
        String channel = r.p("circleChannelId");
        if (channel != null && !visible.contains(channel)) throw new Req.Fail("没有查看该频道的权限");
        boolean mine = "2".equals(r.p("isMe"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> c : st().circles) {
            if (!s(st().user(s(c, "userId")), "server").equals(r.host)) continue;
            if (mine ? s(c, "userId").equals(s(u, "userId"))
                    : (channel == null ? visible.contains(s(c, "channelId")) : channel.equals(s(c, "channelId")))) {
                all.add(0, c);
            }
        }
        all.sort(Comparator.comparing((Map<String, Object> c) -> ((Number) c.get("time")).longValue()).reversed());
        List<Object> out = new ArrayList<>();
        String cursor = r.p("lastCircleId");
        boolean after = cursor == null;
        int size = r.num("pageData", 10);
        for (Map<String, Object> c : all) {
            if (after && out.size() < size) out.add(circleJson(r, u, c));
            if (!after && s(c, "circleId").equals(cursor)) after = true;
        }
        return out;
    }

    private Map<String, Object> circleJson(Req r, Map<String, Object> viewer, Map<String, Object> c) {
        List<String> praise = strings(c, "praise");
        int commentCount = 0;
        for (Map<String, Object> m : st().comments) if (s(m, "circleId").equals(s(c, "circleId"))) commentCount++;
        Map<String, Object> content = map("contentText", s(c, "contentText"));
        if ("1".equals(s(c, "circleType"))) {
            List<Object> imgs = new ArrayList<>();
            for (Map<String, Object> img : list(c, "imgs")) imgs.add(imgJson(r, img));
            content.put("Imgs", imgs);
        } else {
            @SuppressWarnings("unchecked")
            Map<String, Object> cover = (Map<String, Object>) c.get("videoImg");
            content.put("videoImg", imgJson(r, cover));
            content.put("videoUrl", r.url(s(c, "videoUrl")));
            content.put("videoTime", s(c, "videoTime"));
        }
        Map<String, Object> tag = find(st().tags, "tabId", s(c, "tagId"));
        Map<String, Object> channel = find(st().channels, "circleChannelId", s(c, "channelId"));
        return map("circleId", s(c, "circleId"), "circleType", s(c, "circleType"), "lastUpdateTime", s(c, "time"),
                "tag", s(tag, "tabName"), "havePaise", praise.contains(s(viewer, "userId")) ? "1" : "0",
                "circlePraise", String.valueOf(praise.size()), "circleCommit", String.valueOf(commentCount),
                "circleChannelName", s(channel, "circleChannelName"),
                "sendUser", st().userJson(st().user(s(c, "userId")), false), "circleContent", content);
    }

    private static Map<String, Object> imgJson(Req r, Map<String, Object> img) {
        return map("ImgUrl", r.url(s(img, "ImgUrl")), "imgWidth", img.get("imgWidth"), "imgHeight", img.get("imgHeight"),
                "imgRotate", img.get("imgRotate"));
    }

    private Map<String, Object> circle(Req r, Map<String, Object> u) {
        Map<String, Object> c = find(st().circles, "circleId", r.need("circleId", "圈子不存在"));
        List<String> visible = new ArrayList<>();
        for (Map<String, Object> ch : st().userChannels(u)) visible.add(s(ch, "circleChannelId"));
        if (c == null || !(visible.contains(s(c, "channelId")) || s(c, "userId").equals(s(u, "userId")))) {
            throw new Req.Fail("圈子不存在");
        }
        return c;
    }

    /** Idempotent: "1" adds the caller to the praisers, "2" removes it. */
    private Object praise(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        List<String> praise = strings(circle(r, u), "praise");
        String mode = r.p("isPraise");
        praise.remove(s(u, "userId"));
        if ("1".equals(mode)) praise.add(s(u, "userId"));
        else if (!"2".equals(mode)) throw new Req.Fail("isPraise must be 1 or 2");
        return "";
    }

    private Object comments(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        Map<String, Object> c = circle(r, u);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Map<String, Object> m : st().comments) if (s(m, "circleId").equals(s(c, "circleId"))) all.add(0, m);
        all.sort(Comparator.comparing((Map<String, Object> m) -> ((Number) m.get("time")).longValue()).reversed());
        String cursor = r.p("lastCommentId");
        boolean after = cursor == null;
        int size = r.num("pageData", 10);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : all) {
            if (after && out.size() < size) {
                out.add(map("commentId", s(m, "commentId"), "commentContent", s(m, "commentContent"),
                        "commentTime", s(m, "time"), "commentUser", st().userJson(st().user(s(m, "userId")), false)));
            }
            if (!after && s(m, "commentId").equals(cursor)) after = true;
        }
        return map("commentCount", all.size(), "commentList", out);
    }

    private Object comment(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        Map<String, Object> c = circle(r, u);
        String text = r.need("commentContent", "评论不能为空");
        if (text.trim().length() < 2) throw new Req.Fail("评论至少两个字");
        st().comments.add(map("commentId", st().newId(""), "circleId", s(c, "circleId"), "userId", s(u, "userId"),
                "commentContent", text, "time", State.now()));
        return "";
    }

    /** A new post: a parent posts for one of its children (in the child's class channel), a
     *  teacher into one of its channels; with 1-9 pictures or a cover and a video. */
    private Object send(Req r, boolean patriarch) {
        Map<String, Object> u = st().schoolUser(r);
        if (patriarch != (st().role(u) == 2)) throw new Req.Fail(patriarch ? "只有家长可以发布" : "家长请使用家长发布");
        String text = r.p("contentText") == null ? "" : r.p("contentText");
        if (text.length() > 40) throw new Req.Fail("内容不能超过40字");
        if (find(st().tags, "tabId", r.p("tagId")) == null) throw new Req.Fail("请选择标签");
        List<Map<String, Object>> mine = st().userChannels(u);
        String channelId, childId = null;
        if (patriarch) {
            Map<String, Object> child = find(list(u, "children"), "childId", r.need("childId", "请选择孩子"));
            if (child == null) throw new Req.Fail("孩子不存在");
            childId = s(child, "childId");
            Map<String, Object> ch = find(mine, "gradeId", s(child, "childGradeId"));
            if (ch == null) ch = find(mine, "schoolId", s(child, "childSchoolId"));
            if (ch == null) throw new Req.Fail("没有可发布的频道");
            channelId = s(ch, "circleChannelId");
        } else {
            channelId = r.need("channelId", "请选择频道");
            if (find(mine, "circleChannelId", channelId) == null) throw new Req.Fail("没有该频道的发布权限");
        }
        String id = st().newId("");
        Map<String, Object> c = map("circleId", id, "circleType", r.p("circleType"), "userId", s(u, "userId"),
                "channelId", channelId, "childId", childId, "tagId", r.p("tagId"), "time", State.now(),
                "contentText", text, "praise", new ArrayList<String>());
        if ("1".equals(r.p("circleType"))) {
            List<Req.Upload> imgs = r.files("imgs");
            if (imgs.isEmpty() || imgs.size() > 9) throw new Req.Fail("请选择1-9张图片");
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < imgs.size(); i++) list.add(storeImage("/uploads/circle/" + id + "_" + i, imgs.get(i).data));
            c.put("imgs", list);
        } else if ("2".equals(r.p("circleType"))) {
            List<Req.Upload> cover = r.files("videoImg"), video = r.files("video");
            if (cover.isEmpty() || video.isEmpty()) throw new Req.Fail("请选择视频");
            c.put("videoImg", storeImage("/uploads/circle/" + id + "_cover", cover.get(0).data));
            st().putFile("/uploads/circle/" + id + ".mp4", video.get(0).data, "video/mp4");
            c.put("videoUrl", "/uploads/circle/" + id + ".mp4");
            c.put("videoTime", r.p("videoTime"));
        } else {
            throw new Req.Fail("circleType must be 1 or 2");
        }
        st().circles.add(c);
        return "";
    }

    private Map<String, Object> storeImage(String path, byte[] data) {
        st().putImage(path, data);
        int w = 0, h = 0;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(data));
            if (img != null) {
                w = img.getWidth();
                h = img.getHeight();
            }
        } catch (Exception ignored) {
            // an unreadable picture is kept with no size
        }
        return map("ImgUrl", path, "imgWidth", (long) w, "imgHeight", (long) h, "imgRotate", 0L);
    }
}
