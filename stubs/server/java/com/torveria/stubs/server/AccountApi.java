/*
 * Registers handlers for a school server's account calls in the map given to register. Each
 * handler reads fields through Req, reads or changes the shared State (users, login tokens, SMS
 * codes, schools), and either returns the reply data or throws Req.Fail with a message. Salted
 * login takes two calls. get_user_salt stores a fresh token mapped to the user, and user_login
 * removes that token, so each token works only once. Without a token, user_login compares the md5
 * of salt-password-salt with the stored hash. Registration and password reset need a code first
 * sent by the matching send call; the code is checked with checkSms and removed once it is used.
 * Adding or editing a child and binding classes check that the school, grade and teacher exist
 * before fields are copied onto the user map. The pickers filter by the caller's host and the
 * search text, and page their rows with Req.page.
 */
package com.torveria.stubs.server;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static com.torveria.stubs.server.State.find;
import static com.torveria.stubs.server.State.list;
import static com.torveria.stubs.server.State.map;
import static com.torveria.stubs.server.State.s;
import static com.torveria.stubs.server.State.strings;

/**
 * Stand-in backend (not the real server): a school server's account methods - login (plain and
 * salted), registration and password reset by SMS code, profile, children, lesson and grade
 * binding, and the school and grade pickers.
 */
final class AccountApi extends Api {
    static final String PASSWORD = "[A-Za-z0-9.*+\\-]{8,16}";

    @Override
    void register(Map<String, Function<Req, Object>> h) {
        h.put("get_user_salt", this::salt);
        h.put("user_login", this::login);
        h.put("user_get", r -> st().loginJson(st().schoolUser(r)));
        h.put("user_patriarch_register_send_msg", r -> sms(r, "register"));
        h.put("user_patriarch_register", this::registerPatriarch);
        h.put("user_patriarch_forget_password_send_msg", r -> sms(r, "reset"));
        h.put("user_patriarch_forget_password_verify_code", r -> {
            st().checkSms(r.host, r.need("phone", "请输入手机号"), "reset", r.p("verifyCode"));
            return "";
        });
        h.put("user_patriarch_forget_password_new_password", this::newPassword);
        h.put("user_edit_patriarch_message", this::editPatriarch);
        h.put("user_add_children_message", r -> child(r, false));
        h.put("user_edit_children_message", r -> child(r, true));
        h.put("user_choice_classes", this::choiceClasses);
        h.put("app_school_get", this::schoolList);
        h.put("app_patriarch_grade_getList", this::patriarchGrades);
        h.put("app_teacher_grade_getList", this::teacherGrades);
        h.put("app_class_get", this::classes);
    }

    private Map<String, Object> known(Req r, String phoneField) {
        Map<String, Object> u = st().userByPhone(r.host, r.need(phoneField, "请输入手机号"));
        if (u == null) throw new Req.Fail("用户不存在");
        return u;
    }

    private Object salt(Req r) {
        Map<String, Object> u = known(r, "userName");
        String loginToken = st().newToken();
        st().loginTokens.put(loginToken, u);
        return map("salt", s(u, "salt"), "login_token", loginToken);
    }

    /** Plain: md5(salt-password-salt) must equal the stored hash. Salted (loginToken sent):
     *  HMAC-SHA256 keyed with the one-time login token over that hash followed by the phone. */
    private Object login(Req r) {
        Map<String, Object> u = known(r, "mPhone");
        String password = r.need("password", "请输入密码");
        String hash = s(u, "passwordHash");
        String loginToken = r.p("loginToken");
        boolean ok;
        if (loginToken != null) {
            Map<String, Object> owner = st().loginTokens.remove(loginToken);
            ok = owner == u && hmac(loginToken, hash + s(u, "phone")).equals(password);
        } else {
            ok = State.md5(s(u, "salt") + "-" + password + "-" + s(u, "salt")).equals(hash);
        }
        if (!ok) throw new Req.Fail("密码错误");
        if (s(u, "token") == null) u.put("token", st().newToken());
        return st().loginJson(u);
    }

    static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder b = new StringBuilder();
            for (byte x : mac.doFinal(text.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Object sms(Req r, String purpose) {
        String phone = r.need("phone", "请输入手机号");
        if (!phone.matches("1\\d{10}")) throw new Req.Fail("手机号格式不正确");
        boolean exists = st().userByPhone(r.host, phone) != null;
        if (purpose.equals("register") && exists) throw new Req.Fail("该手机号已注册");
        if (purpose.equals("reset") && !exists) throw new Req.Fail("用户不存在");
        st().sendSms(r.host, phone, purpose);
        return "";
    }

    private void setPassword(Map<String, Object> u, String password) {
        if (password == null || !password.matches(PASSWORD)) throw new Req.Fail("密码为8-16位字母、数字或.*+-");
        String salt = Integer.toHexString(st().random.nextInt());
        u.put("salt", salt);
        u.put("passwordHash", State.md5(salt + "-" + password + "-" + salt));
    }

    private Object registerPatriarch(Req r) {
        String phone = r.need("phone", "请输入手机号");
        if (st().userByPhone(r.host, phone) != null) throw new Req.Fail("该手机号已注册");
        st().checkSms(r.host, phone, "register", r.p("verifyCode"));
        Map<String, Object> u = map("userId", st().newId("u"), "server", r.host, "phone", phone, "role", 2L,
                "userLastName", "", "userFirstName", phone.substring(7), "headImg", "", "relation", 1L);
        setPassword(u, r.p("password"));
        st().users.add(u);
        st().smsCodes.remove(r.host + "|" + phone + "|register");
        return "";
    }

    private Object newPassword(Req r) {
        Map<String, Object> u = known(r, "phone");
        st().checkSms(r.host, s(u, "phone"), "reset", r.p("verifyCode"));
        setPassword(u, r.p("newPassword"));
        st().smsCodes.remove(r.host + "|" + s(u, "phone") + "|reset");
        return "";
    }

    private Map<String, Object> patriarch(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        if (st().role(u) != 2) throw new Req.Fail("只有家长可以修改");
        return u;
    }

    /** Names and relation, or (multipart) the avatar, kept under one URL per user. */
    private Object editPatriarch(Req r) {
        Map<String, Object> u = patriarch(r);
        List<Req.Upload> head = r.files("headImg");
        if (!head.isEmpty()) {
            String path = "/uploads/head/" + s(u, "userId") + ".jpg";
            st().putFile(path, head.get(0).data, "image/jpeg");
            u.put("headImg", path);
        } else {
            String first = r.need("patriarchFirstName", "名不能为空"), last = r.need("patriarchLastName", "姓不能为空");
            int relation = r.num("patriarchRelation", 0);
            if (relation < 1 || relation > st().relations.size()) throw new Req.Fail("请选择关系");
            u.put("userFirstName", first);
            u.put("userLastName", last);
            u.put("relation", (long) relation);
        }
        return st().userJson(u, true);
    }

    /** Adds or edits a child; a skipped form keeps what was filled in, a full one must be complete. */
    private Object child(Req r, boolean edit) {
        Map<String, Object> u = patriarch(r);
        boolean skip = "1".equals(r.p("isSkip"));
        List<Map<String, Object>> children = list(u, "children");
        Map<String, Object> c;
        if (edit) {
            c = find(children, "childId", r.need("studentId", "孩子不存在"));
            if (c == null) throw new Req.Fail("孩子不存在");
        } else {
            if (skip && r.p("studentFirstName") == null && r.p("studentLastName") == null) return st().userJson(u, true);
            if (children.size() >= 3) throw new Req.Fail("最多添加3个孩子");
            c = map("childId", st().newId("k"), "childSex", "1");
        }
        String schoolId = r.p("studentSchoolId"), gradeId = r.p("studentGradeId"), teacherId = r.p("studentTeacherId");
        if (!skip) {
            r.need("studentFirstName", "请输入名");
            r.need("studentLastName", "请输入姓");
            if (!"1".equals(r.p("studentSex")) && !"2".equals(r.p("studentSex"))) throw new Req.Fail("请选择性别");
            r.need("studentSchoolId", "请选择学校");
            if (gradeId == null && teacherId == null) throw new Req.Fail("请选择班级");
        }
        Map<String, Object>[] sg = st().grade(gradeId);
        if (gradeId != null && (sg == null || (schoolId != null && !schoolId.equals(s(sg[0], "schoolId"))))) {
            throw new Req.Fail("班级不存在");
        }
        if (teacherId != null && st().user(teacherId) == null) throw new Req.Fail("老师不存在");
        if (schoolId != null && find(st().schools, "schoolId", schoolId) == null) throw new Req.Fail("学校不存在");
        String[][] fields = {{"studentFirstName", "childFirstName"}, {"studentLastName", "childLastName"},
                {"studentSex", "childSex"}, {"studentSchoolId", "childSchoolId"}, {"studentGradeId", "childGradeId"},
                {"studentTeacherId", "childTeacherId"}};
        for (String[] f : fields) if (r.p(f[0]) != null) c.put(f[1], r.p(f[0]));
        if (sg != null) c.put("childSchoolId", s(sg[0], "schoolId"));
        if (!edit) children.add(c);
        return st().userJson(u, true);
    }

    /** Binds a teacher (or admin) to a lesson, a term and grades of its school. */
    private Object choiceClasses(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        if (st().role(u) == 2) throw new Req.Fail("家长不能选择课程");
        boolean skip = "1".equals(r.p("isSkip"));
        String lessonId = r.p("classId"), volumes = r.p("volumesId"), grades = r.p("gradeId");
        if (!skip) {
            if (st().lesson(lessonId) == null) throw new Req.Fail("课程不存在");
            if (!"1".equals(volumes) && !"2".equals(volumes)) throw new Req.Fail("请选择学期");
            if (grades == null) throw new Req.Fail("请选择班级");
        }
        List<String> ids = new ArrayList<>();
        if (grades != null) {
            for (String id : grades.split(",")) {
                Map<String, Object>[] sg = st().grade(id.trim());
                if (sg == null || !(st().role(u) == 4 ? s(sg[0], "server").equals(r.host) : s(sg[0], "schoolId").equals(s(u, "schoolId")))) {
                    throw new Req.Fail("班级不存在");
                }
                ids.add(id.trim());
            }
            u.put("gradeIds", ids);
        }
        if (lessonId != null && st().lesson(lessonId) != null) u.put("lessonId", lessonId);
        if (volumes != null) u.put("volumesId", volumes);
        return st().userJson(u, true);
    }

    private Object schoolList(Req r) {
        st().schoolUser(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> school : st().schools) {
            if (s(school, "server").equals(r.host) && State.contains(s(school, "schoolName"), r.p("schoolName"))) {
                out.add(map("schoolId", s(school, "schoolId"), "schoolName", s(school, "schoolName")));
            }
        }
        return r.page(out);
    }

    private Map<String, Object> school(Req r, String schoolId) {
        Map<String, Object> school = find(st().schools, "schoolId", schoolId);
        if (school == null || !s(school, "server").equals(r.host)) throw new Req.Fail("学校不存在");
        return school;
    }

    /** One row per grade of the school and teacher bound to it (optionally to one lesson). */
    private Object patriarchGrades(Req r) {
        st().schoolUser(r);
        Map<String, Object> school = school(r, r.need("schoolId", "请选择学校"));
        String search = r.p("searchText"), lessonId = r.p("lessonId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : list(school, "grades")) {
            for (Map<String, Object> t : st().users) {
                int role = st().role(t);
                if ((role != 1 && role != 3) || !strings(t, "gradeIds").contains(s(g, "gradeId"))) continue;
                Map<String, Object> lesson = st().lesson(s(t, "lessonId"));
                String teacherName = State.fullName(t, "userLastName", "userFirstName");
                if (lessonId != null && !lessonId.equals(s(t, "lessonId"))) continue;
                if (search != null && !State.contains(s(g, "gradeName"), search) && !State.contains(teacherName, search)) continue;
                out.add(map("gradeId", s(g, "gradeId"), "gradeName", s(g, "gradeName"), "teacherId", s(t, "userId"),
                        "teacherName", teacherName, "lessonId", s(lesson, "lessonId"), "lessonName", s(lesson, "lessonName")));
            }
        }
        return r.page(out);
    }

    private Object teacherGrades(Req r) {
        Map<String, Object> u = st().schoolUser(r);
        String schoolId = r.p("schoolId") != null ? r.p("schoolId") : s(u, "schoolId");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : list(school(r, schoolId), "grades")) {
            if (State.contains(s(g, "gradeName"), r.p("searchText"))) {
                out.add(map("gradeId", s(g, "gradeId"), "gradeName", s(g, "gradeName")));
            }
        }
        return r.page(out);
    }

    /** Old clients: the classes of a school as teams. */
    private Object classes(Req r) {
        st().schoolUser(r);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : list(school(r, r.need("schoolId", "请选择学校")), "grades")) {
            if (State.contains(s(g, "gradeName"), r.p("className"))) {
                out.add(map("teamId", s(g, "gradeId"), "teamName", s(g, "gradeName")));
            }
        }
        return r.page(out);
    }
}
