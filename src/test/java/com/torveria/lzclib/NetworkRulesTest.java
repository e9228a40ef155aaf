/*
 * Robolectric tests for HttpUtil and for the download path through DownLoadManger and
 * DownloadService, run against a real local HttpServer. For every request the server records the
 * Host, path, Content-Type, Range header and body. It answers with a fixed JSON body or a
 * 100000-byte file, honours a byte-offset Range, and can hold a /slow request on a latch so that
 * cancelling it can be observed. Replies arrive through the main looper, so each test polls while
 * idling the looper. After each test the latch and the proxy properties are reset.
 */
package com.torveria.lzclib;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torveria.lzclib.Data.DownLoadMsg;
import com.torveria.lzclib.Helper.DownLoadManger;
import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Service.DownloadService;
import com.torveria.lzclib.Untils.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** HttpUtil posts and cancels, and the update download through DownLoadManger and DownloadService. */
@RunWith(RobolectricTestRunner.class)
public class NetworkRulesTest {
    private HttpServer server;
    private String base;
    /**
     * Synchronized because the server's thread pool appends to it while the test thread reads it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Filled with a repeating pattern in startServer, so a resumed file can be compared with it
     * byte for byte.
     */
    private final byte[] apk = new byte[100000];
    /**
     * Volatile because the handler threads read it. While it is null, /slow answers at once.
     */
    private volatile CountDownLatch hold;

    @Before
    public void startServer() throws Exception {
        // Each byte is i*31 truncated to eight bits; for example, i = 9 gives 279, which is stored
        // as 23. Neighbouring offsets therefore hold different values.
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) (i * 31);
        // Port 0 lets the system pick a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        // Releasing the latch frees any handler thread still waiting on it before the server
        // stops.
        if (hold != null) hold.countDown();
        server.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    private void handle(HttpExchange ex) throws java.io.IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        // The whole request body is read before any reply is sent, and it becomes part of the
        // request record.
        for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
        String range = ex.getRequestHeaders().getFirst("Range");
        // Each record is Host, path, Content-Type and Range separated by spaces, with a missing
        // header printed as null, then a newline and the body decoded as UTF-8.
        requests.add(ex.getRequestHeaders().getFirst("Host") + " " + ex.getRequestURI().getPath() + " "
                + ex.getRequestHeaders().getFirst("Content-Type") + " " + range + "\n" + body.toString("UTF-8"));
        // Only /slow waits, and for at most five seconds, so a test that never releases the latch
        // still finishes.
        if (ex.getRequestURI().getPath().equals("/slow") && hold != null) {
            try {
                hold.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }
        byte[] reply = ex.getRequestURI().getPath().equals("/update.apk") ? apk : "{\"status\":1}".getBytes("UTF-8");
        int from = 0;
        // Only the open-ended form is read here; for example, "bytes=40000-" becomes 40000.
        if (range != null) from = Integer.parseInt(range.replaceAll("bytes=(\\d+)-", "$1"));
        // A nonzero offset is answered with 206 and the remaining length, for example 100000 -
        // 40000 = 60000 bytes. Otherwise the answer is 200 with the full reply.
        ex.sendResponseHeaders(from > 0 ? 206 : 200, reply.length - from);
        OutputStream out = ex.getResponseBody();
        out.write(reply, from, reply.length - from);
        out.close();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper before each check
     * so posted callbacks can run. It idles once more at the end.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Keeps the success text, the failure as "status message", and the latest pair of upload
     * progress values.
     */
    private static class Reply extends HttpUtil.ResponseCallBack {
        String text, error;
        long uploaded, uploadTotal;

        @Override
        public void onSuccess(String reply) {
            text = reply;
        }

        @Override
        public void onFailure(int statusCode, String error) {
            this.error = statusCode + " " + error;
        }

        @Override
        public void onUploadProgress(long bytesWritten, long totalSize) {
            uploaded = bytesWritten;
            uploadTotal = totalSize;
        }
    }

    @Test
    public void formPostGoesThroughTheJvmProxyAndLeavesNullsOut() throws Exception {
        // the app's own server addresses reach the local server through the proxy settings
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy port is the local server's port, so a request to any host name arrives here
        // with that name in its Host header.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        RequestParams params = new RequestParams();
        params.put("method", "app_update");
        params.put("name", "张 三&x");
        // A null value is expected to be left out of the encoded body entirely.
        params.put("token", (String) null);
        Reply reply = new Reply();
        HttpUtil.post(RuntimeEnvironment.getApplication(), "http://sync.app.example/school_server_api.mpl", params, "t", reply);
        waitFor(() -> reply.text != null || reply.error != null);
        assertEquals("{\"status\":1}", reply.text);
        String req = requests.get(0);
        assertTrue(req, req.startsWith("sync.app.example /school_server_api.mpl application/x-www-form-urlencoded"));
        // The body must be UTF-8 form encoding in insertion order, with the space written as + and
        // the ampersand escaped, and with no token field.
        assertTrue(req, req.endsWith("\nmethod=app_update&name=%E5%BC%A0+%E4%B8%89%26x"));
    }

    @Test
    public void filesMakeAMultipartUploadWithProgress() throws Exception {
        File img = File.createTempFile("head", ".jpg");
        Files.write(img.toPath(), "JPEGDATA".getBytes("UTF-8"));
        RequestParams params = new RequestParams();
        params.put("method", "user_upload_head");
        // One key holding two files is expected to produce two parts under the same name.
        params.put("imgs", new File[]{img, img});
        Reply reply = new Reply();
        HttpUtil.post(RuntimeEnvironment.getApplication(), base + "/api", params, "t", reply);
        waitFor(() -> reply.text != null || reply.error != null);
        // The message argument is the failure text, so a failed upload reports its reason.
        assertNotNull(reply.error, reply.text);
        String req = requests.get(0);
        assertTrue(req, req.contains("multipart/form-data; boundary="));
        assertTrue(req, req.contains("name=\"method\"\r\n\r\nuser_upload_head\r\n"));
        // Splitting on the full part text and subtracting one counts how often it appears. It must
        // appear twice, each time with the image/jpeg type and the file's bytes.
        assertEquals(2, req.split("name=\"imgs\"; filename=\"" + img.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\nJPEGDATA\r\n").length - 1);
        // Once the upload has finished, the last progress report must equal the total size.
        assertEquals(reply.uploadTotal, reply.uploaded);
    }

    @Test
    public void cancelByTagOrByContextDropsTheReply() throws Exception {
        // While the latch is set, all three /slow requests block in the server until countDown.
        hold = new CountDownLatch(1);
        // The activity is only built, not set up; it serves as the context key for cancelling.
        Activity screen = Robolectric.buildActivity(Activity.class).get();
        Reply byTag = new Reply(), byContext = new Reply(), other = new Reply();
        HttpUtil.post(RuntimeEnvironment.getApplication(), base + "/slow", new RequestParams(), "login", byTag);
        HttpUtil.post(screen, base + "/slow", new RequestParams(), "x", byContext);
        HttpUtil.post(RuntimeEnvironment.getApplication(), base + "/slow", new RequestParams(), "other", other);
        // Cancelling waits until all three requests have reached the server, so the cancel acts on
        // requests already in flight.
        waitFor(() -> requests.size() == 3);
        HttpUtil.cancelAllHttpRequest("login");
        HttpUtil.cancelAllHttpRequest(screen);
        hold.countDown();
        // The request that was not cancelled must still succeed. The extra sleep and idle give any
        // wrongly delivered callback time to land before the nulls are checked.
        waitFor(() -> other.text != null);
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        assertEquals("{\"status\":1}", other.text);
        assertNull(byTag.text);
        assertNull(byTag.error);
        assertNull(byContext.text);
        assertNull(byContext.error);

        // A reply already waiting for the main thread is dropped too.
        Reply late = new Reply();
        HttpUtil.post(RuntimeEnvironment.getApplication(), base + "/api", new RequestParams(), "late", late);
        // Loops until the main looper has work queued, meaning the reply has been posted. It then
        // cancels before idling, so the queued delivery itself must be dropped.
        for (int i = 0; i < 500 && shadowOf(getMainLooper()).isIdle(); i++) Thread.sleep(10);
        Thread.sleep(50);
        HttpUtil.cancelAllHttpRequest("late");
        shadowOf(getMainLooper()).idle();
        assertNull(late.text);
    }

    /**
     * Clears the private static instance by reflection, so that getInstance builds a new manager.
     */
    private DownLoadManger freshManager(Application app) throws Exception {
        // a new process: the singleton is gone and the tasks come back from the database
        Field f = DownLoadManger.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        return DownLoadManger.getInstance(app);
    }

    @Test
    public void forcedUpdateResumesItsPartialFileAndIsStillFinishedAfterARestart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        // Routes bindService for DownloadService to the binder of this already created service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent()));
        File target = new File(app.getExternalFilesDir(null), "downLoad/update_2.apk");
        target.getParentFile().mkdirs();
        // The first 40000 bytes are written in advance, as a partial file already on disk.
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write(apk, 0, 40000);
        }
        DownLoadManger manager = freshManager(app);
        DownLoadMsg msg = new DownLoadMsg.DownLoadBuilder().setTargetFilePath(target.getPath())
                .setUrl(base + "/update.apk").setConfig(new DownLoadManger.DownLoadConfig(true, true)).build();
        manager.addDownLoadTask(msg);
        final List<Object> events = Collections.synchronizedList(new ArrayList<>());
        // Events are recorded in order: "start", then integer progress values, then the finished
        // File or an error string.
        manager.registerMsgCallBack(msg.uuid, new DownLoadManger.MsgCallBack() {
            public void onStart() { events.add("start"); }
            public void onPause() { events.add("pause"); }
            public void callBackMsg(DownLoadMsg m) { }
            public void onEnd(File f) { events.add(f); }
            public void onError(String error) { events.add("error " + error); }
            public void onProgress(int progress) { events.add(progress); }
            public void onDelete() { }
        });
        // The start is handed to prepare as its completion callback instead of being called
        // directly.
        manager.prepare(app, () -> manager.startDownload(msg.uuid, app));
        waitFor(() -> events.contains(target) || events.toString().contains("error"));
        assertEquals("start", events.get(0));
        // progress counts the part already on disk
        assertTrue(events.toString(), (int) events.get(1) >= 40 && (int) events.get(1) < 100);
        // The last two events must be a progress of 100 and then the target file itself.
        assertEquals(100, events.get(events.size() - 2));
        assertEquals(target, events.get(events.size() - 1));
        // The first request must ask for bytes=40000-, so only the missing 60000 bytes are
        // fetched. The first progress value is therefore at least 40000/100000 = 40.
        assertTrue(requests.get(0), requests.get(0).contains(" bytes=40000-"));
        assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
        // A second fresh manager reads the task back from storage and must still see it as Finish.
        assertEquals(DownLoadMsg.DownLoadState.Finish, freshManager(app).getDownLoadTask(msg.uuid).currentState);
    }

    @Test
    public void aTaskWithoutItsFileFailsAndTheServiceStops() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                service.onBind(new Intent()));
        DownLoadManger manager = freshManager(app);
        // Unlike the previous test, the target file is never created.
        DownLoadMsg msg = new DownLoadMsg.DownLoadBuilder().setTargetFilePath(new File(app.getCacheDir(), "gone.apk").getPath())
                .setUrl(base + "/update.apk").setConfig(new DownLoadManger.DownLoadConfig(true, true)).build();
        manager.addDownLoadTask(msg);
        manager.prepare(app, () -> manager.startDownload(msg.uuid, app));
        // Once the task reaches Fail, the service is expected to have stopped itself.
        waitFor(() -> manager.getDownLoadTask(msg.uuid).currentState == DownLoadMsg.DownLoadState.Fail);
        assertEquals(DownLoadMsg.DownLoadState.Fail, manager.getDownLoadTask(msg.uuid).currentState);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void wifiOnlyTaskIsPausedOnMobileData() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a network going away is still listed, but has no info any more
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).addNetwork(ShadowNetwork.newInstance(99), null);
        // The watchdog must report this state as mobile data, which is the condition the task
        // below is paused for.
        assertTrue(com.torveria.lzclib.Helper.NetWatchdog.isMobileConnect(app));
        DownLoadManger manager = freshManager(app);
        // Unlike the other download tests, the second DownLoadConfig flag is false here.
        DownLoadMsg msg = new DownLoadMsg.DownLoadBuilder().setTargetFilePath(new File(app.getCacheDir(), "u.apk").getPath())
                .setUrl(base + "/update.apk").setConfig(new DownLoadManger.DownLoadConfig(true, false)).build();
        manager.addDownLoadTask(msg);
        // startDownload is called directly, without prepare, and the state must be Pause at once.
        manager.startDownload(msg.uuid, app);
        assertEquals(DownLoadMsg.DownLoadState.Pause, manager.getDownLoadTask(msg.uuid).currentState);
        // The short wait gives a wrongly started download time to reach the server before the test
        // checks that no request arrived.
        Thread.sleep(50);
        assertEquals(Arrays.asList(), requests);
    }
}
