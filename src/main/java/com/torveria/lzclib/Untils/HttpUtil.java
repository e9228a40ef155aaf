/*
 * Runs POSTs and resumable downloads on a cached pool of daemon threads and posts every result and
 * progress callback through one main-looper Handler. Each request is a Call kept in the shared
 * calls list until it finishes; cancelling sets its flag, unlists it and disconnects its live
 * connection, and deliver checks the flag when the callback runs, so nothing reaches the caller
 * after a cancel. post drives doPost, which measures the whole body, streams it with upload
 * progress and reads the reply with download progress; downloadResume gives the Call to the
 * FileDownloadCallBack and streams into its target file through download. A non-2xx reply to a
 * POST becomes an HttpStatusException so its status reaches onFailure.
 */
package com.torveria.lzclib.Untils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.torveria.lzclib.Helper.FileDownloadCallBack;
import com.torveria.lzclib.Helper.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * HTTP on HttpURLConnection (so the JVM's proxy settings apply). Requests run on worker threads
 * and report on the main thread. Every request has a tag and may have an owner Context; cancelling
 * by either stops it and drops its callbacks.
 */
public class HttpUtil {

    /**
     * Milliseconds: 15 s to connect, and 30 s for each blocking read to wait, not for the whole
     * transfer.
     */
    public static final int CONNECT_TIMEOUT = 15000;
    public static final int READ_TIMEOUT = 30000;
    /** onFailure code when the connection failed or the reply could not be read. */
    public static final int ERROR_NETWORK = 0;
    /** FileDownloadCallBack.onFailure code when the target file could not be written. */
    public static final int ERROR_FILE = -101;

    /** The reply of a post, on the main thread. */
    public static abstract class ResponseCallBack {
        public abstract void onSuccess(String reply);

        /** statusCode: the HTTP status, or ERROR_NETWORK. */
        public abstract void onFailure(int statusCode, String error);

        public void onUploadProgress(long bytesWritten, long totalSize) {
        }

        /** totalSize is -1 when the server does not tell the length. */
        public void onDownloadProgress(long bytesRead, long totalSize) {
        }
    }

    /** One request in flight. */
    public static class Call {
        private final String tag;
        /**
         * Held weakly so a pending request does not keep an Activity alive; once collected the
         * owner matches no context in cancelAllHttpRequest.
         */
        private final WeakReference<Context> owner;
        /**
         * Written on whichever thread cancels and read on the worker and the main thread, hence
         * volatile.
         */
        private volatile boolean cancelled;
        /**
         * Set by open on the worker so a cancel on another thread can disconnect it, which makes a
         * blocked read or write throw.
         */
        private volatile HttpURLConnection connection;

        private Call(String tag, Context owner) {
            this.tag = tag;
            this.owner = new WeakReference<>(owner);
        }

        /**
         * Repeat calls are harmless: the flag stays set, removal finds nothing and disconnect runs
         * again.
         */
        public void cancel() {
            cancelled = true;
            calls.remove(this);
            HttpURLConnection c = connection;
            if (c != null) {
                c.disconnect();
            }
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public String getTag() {
            return tag;
        }
    }

    /**
     * Copy-on-write lets the cancel loops call cancel, which removes from this list, while
     * iterating, and lets workers add and remove concurrently.
     */
    private static final List<Call> calls = new CopyOnWriteArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Daemon threads do not keep the process alive; the cached pool reuses idle threads and adds
     * one for each concurrent request.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "HttpUtil");
            t.setDaemon(true);
            return t;
        }
    });

    /**
     * Posts params to url: urlencoded (UTF-8), or multipart/form-data when params hold files.
     */
    public static Call post(Context owner, final String url, final RequestParams params, String tag,
                            final ResponseCallBack callBack) {
        // owner may be null, and then the call can be cancelled only by tag or through the
        // returned Call.
        final Call call = new Call(tag, owner);
        calls.add(call);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A cancel's disconnect surfaces as an exception in one of the catches below,
                    // and deliver then drops the failure.
                    final String reply = doPost(call, url, params, callBack);
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(reply);
                        }
                    });
                } catch (final HttpStatusException e) {
                    deliverFailure(call, callBack, e.status, e.getMessage());
                } catch (Exception e) {
                    // Falls back to the exception's toString when it has no message, so error
                    // never reads "null".
                    deliverFailure(call, callBack, ERROR_NETWORK, String.valueOf(e.getMessage() == null ? e : e.getMessage()));
                } finally {
                    // Unlisted only after its reply has run, so a cancel until then still stops it.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            calls.remove(call);
                        }
                    });
                }
            }
        });
        return call;
    }

    /**
     * A null tag cancels nothing; tags are compared with equals, so every call sharing a tag is
     * cancelled.
     */
    public static void cancelAllHttpRequest(String tag) {
        for (Call call : calls) {
            if (tag != null && tag.equals(call.tag)) {
                call.cancel();
            }
        }
    }

    /**
     * Owners are compared by identity with the weakly held Context, so a collected owner never
     * matches.
     */
    public static void cancelAllHttpRequest(Context context) {
        for (Call call : calls) {
            if (context != null && call.owner.get() == context) {
                call.cancel();
            }
        }
    }

    /**
     * Downloads url into callBack's target file, carrying on after the bytes already in it
     * (Range). The target file must exist.
     */
    public static Call downloadResume(final String url, final FileDownloadCallBack callBack, String tag) {
        // No owner, so only the tag or the returned Call can cancel it; addCall hands the Call to
        // the callback before the work starts.
        final Call call = new Call(tag, null);
        calls.add(call);
        callBack.addCall(call);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(call, url, callBack);
                } finally {
                    // Unlisted here on the worker, so once download returns a cancel by tag no
                    // longer reaches callbacks still queued on the main thread.
                    calls.remove(call);
                }
            }
        });
        return call;
    }

    /**
     * Extends IOException so it passes through doPost's throws clause; post catches it before
     * Exception to keep the status.
     */
    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /**
     * The cancelled check runs when the Runnable executes, not when it is posted, so a cancel
     * between the two still suppresses the callback.
     */
    private static void deliver(final Call call, final Runnable r) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!call.cancelled) {
                    r.run();
                }
            }
        });
    }

    private static void deliverFailure(Call call, final ResponseCallBack cb, final int status, final String error) {
        deliver(call, new Runnable() {
            @Override
            public void run() {
                cb.onFailure(status, error);
            }
        });
    }

    /**
     * openConnection does not connect yet; the connection is made on the first request for output
     * or a response.
     */
    private static HttpURLConnection open(Call call, String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(CONNECT_TIMEOUT);
        c.setReadTimeout(READ_TIMEOUT);
        // Stored before the flag is read: a cancel that came earlier makes this throw, and one
        // that comes later finds the connection to disconnect.
        call.connection = c;
        if (call.cancelled) {
            throw new IOException("cancelled");
        }
        return c;
    }

    /**
     * The body is collected as byte[] and File parts first so its exact length is known before any
     * byte is sent.
     */
    private static String doPost(final Call call, String url, RequestParams params, final ResponseCallBack cb) throws IOException {
        HttpURLConnection c = open(call, url);
        try {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            List<Object> parts = new ArrayList<>();
            // Without files the body is one urlencoded part, for example texts a=1 and b="x y"
            // give "a=1&b=x+y".
            if (params.getFiles().isEmpty()) {
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                StringBuilder sb = new StringBuilder();
                for (Map.Entry<String, String> e : params.getTexts().entrySet()) {
                    if (sb.length() > 0) {
                        sb.append('&');
                    }
                    sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                parts.add(sb.toString().getBytes("UTF-8"));
            } else {
                // A random boundary makes a clash with the field or file content unlikely.
                String boundary = "----lzc" + UUID.randomUUID().toString().replace("-", "");
                c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                // Text values go into the multipart body as UTF-8 without any escaping.
                for (Map.Entry<String, String> e : params.getTexts().entrySet()) {
                    parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File[]> e : params.getFiles().entrySet()) {
                    for (File file : e.getValue()) {
                        // The content type is guessed from the file name's extension; an unknown
                        // one falls back to application/octet-stream.
                        String type = URLConnection.guessContentTypeFromName(file.getName());
                        parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: "
                                + (type == null ? "application/octet-stream" : type) + "\r\n\r\n").getBytes("UTF-8"));
                        parts.add(file);
                        parts.add("\r\n".getBytes("UTF-8"));
                    }
                }
                // The closing delimiter carries the trailing "--" that ends the multipart body.
                parts.add(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
            long total = 0;
            for (Object part : parts) {
                // Files count by their length on disk and byte arrays by their size, e.g. two
                // 100-byte headers, a 5000-byte file and a 2-byte CRLF give 5202.
                total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
            }
            // Fixed-length streaming sends this Content-Length and streams without buffering the
            // body in memory; the bytes written must add up to exactly total or the connection
            // throws.
            c.setFixedLengthStreamingMode(total);
            final long totalSize = total;
            OutputStream out = c.getOutputStream();
            long written = 0;
            byte[] buf = new byte[8192];
            for (Object part : parts) {
                if (part instanceof File) {
                    InputStream in = new FileInputStream((File) part);
                    try {
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            written += n;
                            // Upload progress is posted after every chunk of up to 8192 file
                            // bytes; byte-array parts are counted but not reported until the final
                            // call below.
                            postUpload(call, cb, written, totalSize);
                        }
                    } finally {
                        in.close();
                    }
                } else {
                    out.write((byte[]) part);
                    written += ((byte[]) part).length;
                }
            }
            out.close();
            postUpload(call, cb, written, totalSize);

            // Reading the response code completes the request and waits for the status line.
            int status = c.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new HttpStatusException(status, "HTTP " + status + " " + c.getResponseMessage());
            }
            // Taken before reading the body so every download progress call carries the same
            // total, -1 when unknown.
            final long length = contentLength(c);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                int n;
                long read = 0;
                while ((n = in.read(buf)) != -1) {
                    body.write(buf, 0, n);
                    read += n;
                    final long r = read;
                    // One main-thread post per chunk read, each carrying the running byte count.
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            cb.onDownloadProgress(r, length);
                        }
                    });
                }
            } finally {
                in.close();
            }
            // The whole reply is held in memory and decoded as UTF-8 whatever charset the server
            // names.
            return body.toString("UTF-8");
        } finally {
            // Disconnects on success, failure and cancel alike.
            c.disconnect();
        }
    }

    /**
     * A missing header makes parseLong(null) throw, and that, like an unparsable value, yields -1.
     */
    private static long contentLength(HttpURLConnection c) {
        try {
            return Long.parseLong(c.getHeaderField("Content-Length"));
        } catch (Exception e) {
            return -1;
        }
    }

    private static void postUpload(Call call, final ResponseCallBack cb, final long written, final long total) {
        deliver(call, new Runnable() {
            @Override
            public void run() {
                cb.onUploadProgress(written, total);
            }
        });
    }

    /**
     * failCode follows the current step, so the catch can tell a network failure from a file
     * failure.
     */
    private static void download(final Call call, String url, final FileDownloadCallBack cb) {
        final File file = cb.getTargetFile();
        HttpURLConnection c = null;
        RandomAccessFile raf = null;
        int failCode = ERROR_NETWORK;
        try {
            // Bytes already on disk decide where to resume; a missing file has length 0, so the
            // request asks for everything.
            long have = file.length();
            c = open(call, url);
            if (have > 0) {
                c.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int status = c.getResponseCode();
            // A 200 means the server ignored the Range header and sends the whole file, so writing
            // restarts from byte 0.
            if (status == HttpURLConnection.HTTP_OK) {
                have = 0; // the server sends the whole file
            } else if (status != HttpURLConnection.HTTP_PARTIAL) {
                failCode = status;
                throw new IOException("HTTP " + status);
            }
            long length = contentLength(c);
            // Total is what will be on disk at the end, e.g. 400 bytes kept plus a Content-Length
            // of 600 gives 1000; an unknown length gives -1.
            final long total = length < 0 ? -1 : have + length;
            String name = Uri.parse(url).getLastPathSegment();
            // Uses the last path segment of the url, or the target file's own name when the url
            // has none.
            final String fileName = name == null ? file.getName() : name;
            deliver(call, new Runnable() {
                @Override
                public void run() {
                    cb.ontStart(total, fileName);
                }
            });
            InputStream in = c.getInputStream();
            failCode = ERROR_FILE;
            raf = new RandomAccessFile(file, "rw");
            // Cuts the file to the bytes being kept, which on a 200 empties it, and positions
            // writing right after them.
            raf.setLength(have);
            raf.seek(have);
            byte[] buf = new byte[8192];
            long done = have;
            int lastPercent = -1;
            while (true) {
                int n;
                // Switched before every read and every write so a failure is reported with the
                // step that failed.
                failCode = ERROR_NETWORK;
                n = in.read(buf);
                if (n == -1) {
                    break;
                }
                failCode = ERROR_FILE;
                raf.write(buf, 0, n);
                done += n;
                // Percent of the known total, e.g. done 500 of 1000 is 50; it is posted only when
                // the whole number changes, and an unknown total stays at 0 and is posted once.
                final int percent = total > 0 ? (int) (done * 100 / total) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    deliver(call, new Runnable() {
                        @Override
                        public void run() {
                            cb.onProgress(percent);
                        }
                    });
                }
            }
            raf.close();
            // Nulled so the finally block does not close it a second time.
            raf = null;
            in.close();
            deliver(call, new Runnable() {
                @Override
                public void run() {
                    cb.onSuccess(file);
                }
            });
        } catch (IOException e) {
            final int code = failCode;
            deliver(call, new Runnable() {
                @Override
                public void run() {
                    cb.onFailure(code, file);
                }
            });
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (IOException ignored) {
                }
            }
            if (c != null) {
                c.disconnect();
            }
        }
    }
}
