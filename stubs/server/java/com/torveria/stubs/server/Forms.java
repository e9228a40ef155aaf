/*
 * Fills a Req from an HTTP exchange: query fields first, then the multipart or urlencoded body.
 * Because of putIfAbsent, the first value of a repeated name wins, so query fields beat body
 * fields. Multipart parts with a filename become uploads and the others become fields. The scan
 * stops at the closing boundary or at a malformed part.
 */
package com.torveria.stubs.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in backend (not the real server): reads the fields and files of a call from the query,
 * an urlencoded body or a multipart body.
 */
final class Forms {
    private Forms() {
    }

    static void parse(HttpExchange ex, Req req) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) urlencoded(query, req);
        byte[] body = State.readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/form-data")) {
            multipart(body, boundary(type), req);
        } else if (body.length > 0) {
            urlencoded(new String(body, StandardCharsets.UTF_8), req);
        }
    }

    private static void urlencoded(String text, Req req) throws IOException {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            req.fields.putIfAbsent(k, v);
        }
    }

    private static String boundary(String type) {
        for (String part : type.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) return part.substring(9).replace("\"", "");
        }
        throw new Req.Fail("multipart without boundary");
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary line
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delim, headEnd);
            if (headEnd < 0 || next < 0) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // CRLF before the next boundary
            byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name != null) {
                if (fileName != null) {
                    req.addFile(name, new Req.Upload(fileName, data));
                } else {
                    req.fields.putIfAbsent(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String head, String name) {
        String key = " " + name + "=\"";
        int i = head.indexOf(key);
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + key.length();
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        if (from < 0) return -1;
        outer:
        for (int i = from; i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
