package com.torveria.stubs.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend (not the real server): one API call as the dispatcher hands it to a handler,
 * the host it was sent to, its text fields and its uploaded files.
 */
final class Req {
    /** A refused call: the reply is status 0 with this message. */
    static final class Fail extends RuntimeException {
        Fail(String msg) {
            super(msg);
        }
    }

    static final class Upload {
        final String fileName;
        final byte[] data;

        Upload(String fileName, byte[] data) {
            this.fileName = fileName;
            this.data = data;
        }
    }

    final String host;
    final Map<String, String> fields = new LinkedHashMap<>();
    final Map<String, List<Upload>> files = new LinkedHashMap<>();

    Req(String host) {
        this.host = host;
    }

    void addFile(String name, Upload upload) {
        files.computeIfAbsent(name, k -> new ArrayList<>()).add(upload);
    }

    /** The field, or null when it is absent, "" or "null" (the three mean the same). */
    String p(String name) {
        String v = fields.get(name);
        return v == null || v.isEmpty() || v.equals("null") ? null : v;
    }

    String need(String name, String msg) {
        String v = p(name);
        if (v == null) throw new Fail(msg);
        return v;
    }

    int num(String name, int dflt) {
        String v = p(name);
        if (v == null) return dflt;
        try {
            return Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            throw new Fail(name + " is not a number");
        }
    }

    List<Upload> files(String name) {
        List<Upload> l = files.get(name);
        return l == null ? new ArrayList<>() : l;
    }

    /** An absolute URL on this host for a stored path; full URLs are kept. */
    String url(String path) {
        return State.url(host, path);
    }

    /** The page of a list the call asks for: pageNum counts from 0, pageData is the page size. */
    <T> List<T> page(List<T> all) {
        int size = num("pageData", 10);
        int page = num("pageNum", 0);
        if (size <= 0 || page < 0) throw new Fail("bad page");
        long from = (long) page * size;
        if (from >= all.size()) return new ArrayList<>();
        return new ArrayList<>(all.subList((int) from, (int) Math.min(all.size(), from + size)));
    }
}
