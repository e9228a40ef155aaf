package com.torveria.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.torveria.stubs.server.State.find;
import static com.torveria.stubs.server.State.list;
import static com.torveria.stubs.server.State.map;
import static com.torveria.stubs.server.State.s;
import static com.torveria.stubs.server.State.strings;

/**
 * Stand-in backend (not the real server): a school server's teaching content - lessons and their
 * items, the teaching units of a child's or a grade's lesson, and the tactic, technique, video
 * and news catalogs with their filters and title search.
 */
final class TeachingApi extends Api {
    @Override
    void register(Map<String, Function<Req, Object>> h) {
        h.put("lesson_getList", this::lessons);
        h.put("lesson_getContent", this::content);
        h.put("schedule_getLessonList_patriarch", r -> units(r, true));
        h.put("schedule_getLessonList_teacher", r -> units(r, false));
        h.put("tactical_getList", r -> catalog(r, st().tactics, "tacticalName", "tacticalTitle", "tacticalType", "technologyType"));
        h.put("technology_getList", r -> catalog(r, st().techniques, "technologyName", "technologyTitle",
                "technologyType", "technologyContentType", "technologyLevelType"));
        h.put("video_getList", r -> catalog(r, st().videos, "videoName", "videoTitle", "videoType", "videoLevel"));
        h.put("news_getList", this::news);
    }

    /** A copy of a record with its stored paths made into URLs on this host. */
    static Map<String, Object> withUrls(Req r, Map<String, Object> m) {
        Map<String, Object> out = map();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof String ? r.url((String) v) : v);
        }
        return out;
    }

    private Map<String, Object> lessonJson(Req r, Map<String, Object> u, Map<String, Object> lesson, boolean items) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> item : list(lesson, "lessonItems")) list.add(withUrls(r, item));
        Map<String, Object> out = map("lessonId", s(lesson, "lessonId"), "lessonName", s(lesson, "lessonName"),
                "lessonChapter", s(lesson, "lessonChapter"), "lessonSemester", s(lesson, "lessonSemester"),
                "lessonPress", s(lesson, "lessonPress"), "lessonImage", r.url(s(lesson, "lessonImage")),
                "timeUp", s(lesson, "timeUp"), "lessonItemsCount", String.valueOf(list.size()),
                "lessonGrade", s(lesson, "lessonGrade"), "tag", s(lesson, "tag"),
                "isUser", s(lesson, "lessonId").equals(s(u, "lessonId")) ? "1" : "0");
        if (items) out.put("lessonItems", list);
        return out;
    }

    private Object lessons(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> lesson : st().lessons) {
            if (State.contains(s(lesson, "lessonName"), r.p("lessonTitle"))
                    && (r.p("lessonType") == null || r.p("lessonType").equals(s(lesson, "lessonType")))
                    && (r.p("gradeType") == null || r.p("gradeType").equals(s(lesson, "lessonGrade")))) {
                out.add(lessonJson(r, u, lesson, false));
            }
        }
        return r.page(out);
    }

    /** A lesson with its items; a teaching unit's id (ScheduleListData.teachingId) works too. */
    private Object content(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        String id = r.need("lessonId", "课程不存在");
        Map<String, Object> lesson = st().lesson(id);
        if (lesson != null) return lessonJson(r, u, lesson, true);
        for (Map<String, Object> l : st().lessons) {
            Map<String, Object> unit = find(list(l, "units"), "teachingId", id);
            if (unit != null) {
                Map<String, Object> out = lessonJson(r, u, l, false);
                List<Object> items = new ArrayList<>();
                for (Map<String, Object> item : list(unit, "lessonItems")) items.add(withUrls(r, item));
                out.put("lessonId", id);
                out.put("lessonName", s(unit, "teachingName"));
                out.put("lessonImage", r.url(s(unit, "teachingImg")));
                out.put("lessonItemsCount", String.valueOf(items.size()));
                out.put("lessonItems", items);
                return out;
            }
        }
        throw new Req.Fail("课程不存在");
    }

    /** The units of the lesson and term the child's teacher (or the calling teacher) is bound to. */
    private Object units(Req r, boolean patriarch) {
        Map<String, Object> u = st().schoolUser(r);
        Map<String, Object> teacher;
        if (patriarch) {
            Map<String, Object> child = find(list(u, "children"), "childId", r.need("childId", "孩子不存在"));
            if (child == null) throw new Req.Fail("孩子不存在");
            teacher = st().user(s(child, "childTeacherId"));
            if (teacher == null) {
                for (Map<String, Object> t : st().users) {
                    if (st().role(t) != 2 && strings(t, "gradeIds").contains(s(child, "childGradeId"))) {
                        teacher = t;
                        break;
                    }
                }
            }
        } else {
            String gradeId = r.need("gradeId", "班级不存在");
            Map<String, Object>[] sg = st().grade(gradeId);
            if (sg == null || !(strings(u, "gradeIds").contains(gradeId) || st().role(u) == 4 && s(sg[0], "server").equals(r.host))) {
                throw new Req.Fail("班级不存在");
            }
            teacher = u;
        }
        List<Object> out = new ArrayList<>();
        Map<String, Object> lesson = teacher == null ? null : st().lesson(s(teacher, "lessonId"));
        if (lesson != null) {
            String volumes = s(teacher, "volumesId") == null ? "1" : s(teacher, "volumesId");
            for (Map<String, Object> unit : list(lesson, "units")) {
                if (volumes.equals(s(unit, "volumesId"))) {
                    out.add(map("teachingId", s(unit, "teachingId"), "teachingName", s(unit, "teachingName"),
                            "teachingIndex", s(unit, "teachingIndex"), "teachingImg", r.url(s(unit, "teachingImg"))));
                }
            }
        }
        return r.page(out);
    }

    /** Items whose name holds the search text and whose filter fields equal the given filters. */
    private Object catalog(Req r, List<Map<String, Object>> items, String nameKey, String searchField, String... filters) {
        st().schoolUser(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            boolean ok = State.contains(s(item, nameKey), r.p(searchField));
            for (String f : filters) ok &= r.p(f) == null || r.p(f).equals(s(item, f));
            if (ok) out.add(withUrls(r, item));
        }
        return r.page(out);
    }

    /** Newest first; type t (1-3) asks for dynamicType t-1. */
    @SuppressWarnings("unchecked")
    private Object news(Req r) {
        st().schoolUser(r);
        String type = r.p("type");
        String dynamicType = type == null ? null : String.valueOf(r.num("type", 0) - 1);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> n : st().news) {
            if (State.contains(s(n, "dynamicTitle"), r.p("title")) && (dynamicType == null || dynamicType.equals(s(n, "dynamicType")))) {
                out.add(withUrls(r, n));
            }
        }
        out.sort((a, b) -> s((Map<String, Object>) b, "dynamicPublishTime").compareTo(s((Map<String, Object>) a, "dynamicPublishTime")));
        return r.page(out);
    }
}
