package com.torveria.stubs.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static com.torveria.stubs.server.State.map;
import static com.torveria.stubs.server.State.s;

/**
 * Stand-in backend (not the real server): the public server's methods - launch image, update
 * check, device and crash logs, and the list of school servers.
 */
final class PublicApi extends Api {
    @Override
    void register(Map<String, Function<Req, Object>> h) {
        h.put("get_start_img", r -> map("launchImg", r.url(s(st().seed, "launchImg"))));
        h.put("app_update", this::update);
        h.put("app_upload_dev_info", r -> log(st().devLog, r, "devName"));
        h.put("app_upload_error", r -> log(st().errorLog, r, "errInfo"));
        h.put("app_current_server_get", this::currentServer);
        h.put("app_server_get", this::servers);
    }

    /** {} when the app is up to date, else the release it should fetch. */
    private Object update(Req r) {
        String version = r.need("version", "version missing");
        @SuppressWarnings("unchecked")
        Map<String, Object> u = (Map<String, Object>) st().seed.get("update");
        if (compare(s(u, "version"), version) <= 0) return map();
        return map("version", s(u, "version"), "upPage", r.url(s(u, "upPage")), "dowUrl", r.url(s(u, "apk")),
                "fileKey", s(u, "fileKey"), "upInfo", s(u, "upInfo"), "fileLenght", s(u, "size"), "isForce", s(u, "isForce"));
    }

    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private Object log(List<Map<String, Object>> log, Req r, String required) {
        r.need(required, required + " missing");
        log.add(map("fields", new java.util.LinkedHashMap<>(r.fields), "time", State.now()));
        String[] lines = r.fields.get(required).split("\n");
        System.out.println("[stub-server] " + (log == st().errorLog ? "error report: " : "device report: ")
                + String.join(" | ", java.util.Arrays.copyOf(lines, Math.min(5, lines.length))));
        return map();
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> location(Req r) {
        Map<String, Object> where = (Map<String, Object>) st().seed.get("clientLocation");
        String province = r.p("province"), city = r.p("city");
        return province != null && city != null ? map("provinceName", province, "cityName", city) : where;
    }

    /** The server of the caller's province and city, or {} when none serves there. */
    private Object currentServer(Req r) {
        Map<String, Object> where = location(r);
        for (Map<String, Object> srv : st().servers) {
            if (!Boolean.TRUE.equals(srv.get("debug")) && s(srv, "serverProvince").equals(s(where, "provinceName"))
                    && s(srv, "serverCity").equals(s(where, "cityName"))) {
                return serverJson(r, srv);
            }
        }
        return map();
    }

    private Object servers(Req r) {
        boolean debug = "debug".equals(r.p("m"));
        String search = r.p("serverName");
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> srv : st().servers) {
            if ((debug || !Boolean.TRUE.equals(srv.get("debug"))) && State.contains(s(srv, "serverName"), search)) {
                list.add(serverJson(r, srv));
            }
        }
        Map<String, Object> where = location(r);
        return map("provinceName", s(where, "provinceName"), "cityName", s(where, "cityName"), "serverList", list);
    }

    private Map<String, Object> serverJson(Req r, Map<String, Object> srv) {
        Map<String, Object> out = map();
        for (String k : new String[]{"serverKey", "serverHome", "serverName", "serverContacts", "serverPhone",
                "serverProvince", "serverCity", "serverType"}) {
            out.put(k, s(srv, k));
        }
        out.put("serverImg", r.url(s(srv, "serverImg")));
        return out;
    }
}
