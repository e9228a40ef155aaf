package com.torveria.torveria_teacher;

import android.content.Context;
import android.os.Looper;

import com.torveria.stubs.server.StubServer;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.torveria_teacher.Business.LiveTMHelper;
import com.torveria.torveria_teacher.Business.LoginHelper;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LoginUser;
import com.torveria.torveria_teacher.Data.ServerData;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.Helper.ParamsBuilder;
import com.torveria.torveria_teacher.Helper.ResolveDataHelperLib;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: starts the backend stand-in with its seed, chooses a school server
 * and signs a seeded user in through the app's own LoginHelper.
 */
public class TestBackend {
    /**
     * Used as the server home in start and again as the server argument of the live_login request.
     */
    public static final String SCHOOL = "prod.server.example";

    public static Context start() {
        StubServer.start();
        StubServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        ApplicationData.applicationContext = app;
        ServerData server = new ServerData();
        server.setServerHome(SCHOOL);
        server.setServerType("2.0");
        ApplicationData.setServerData(server);
        return app;
    }

    public static UserWrapper signIn(String phone, String password) {
        // Always restarts, which drops any state an earlier logIn built up; call logIn alone to
        // keep it.
        start();
        UserWrapper user = logIn(phone, password);
        assertTrue("login refused", user != null);
        ApplicationData.setUserWrapper(user);
        return user;
    }

    /** Logs in through LoginHelper on the running stand-in, keeping its state; null when refused. */
    public static UserWrapper logIn(String phone, String password) {
        // One-slot arrays let the anonymous callback write results while the captured locals stay
        // effectively final.
        final LoginUser[] user = new LoginUser[1];
        final boolean[] done = new boolean[1];
        LoginHelper helper = new LoginHelper(ApplicationData.applicationContext, "2.0");
        helper.setCallBack(new LoginHelper.CallBack() {
            @Override
            public void succeed(LoginUser loginUser) {
                user[0] = loginUser;
                done[0] = true;
            }

            @Override
            public void fail() {
                // Only done is set, so the wait ends with user[0] still null, which becomes the
                // null return.
                done[0] = true;
            }
        });
        helper.start(phone, password);
        waitFor(() -> done[0]);
        return user[0] == null ? null : user[0].getUserWrapper();
    }

    /** signIn, then the live login as LoginActivity does it: live account, room and chat client. */
    public static LiveHomeDetail signInLive(String phone, String password) {
        UserWrapper user = signIn(phone, password);
        Context app = ApplicationData.applicationContext;
        final LiveHomeDetail[] live = new LiveHomeDetail[1];
        ResolveDataHelperLib helper = new ResolveDataHelperLib(app, new LiveHomeDetail(),
                new ParamsBuilder(app).setMethod("live_login").build());
        helper.setUrlType(1);
        helper.setRequestFlag(2);
        helper.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                live[0] = (LiveHomeDetail) data;
            }

            // Nothing is recorded here, so a refused live login leaves live[0] null and waitFor
            // fails with "timed out" after about ten seconds.
            @Override
            public void onFail(String msg) {
            }
        });
        helper.StartGetData(user.getToken(), SCHOOL);
        waitFor(() -> live[0] != null);
        ApplicationData.setLiveHomeDetail(live[0]);
        LiveTMHelper.initRongYun(live[0].getRongyunToken());
        // Runs the main looper once more, because waitFor idles it before checking even a
        // condition that is already true.
        waitFor(() -> true);
        return live[0];
    }

    /** A list from the live server through the app's request layer (request flag 1 of the bean). */
    @SuppressWarnings("unchecked")
    public static <T> List<T> liveList(com.torveria.lzclib.Data.Bean bean, String method, String... args) {
        Context app = ApplicationData.applicationContext;
        final Object[] out = new Object[1];
        ResolveDataHelperLib helper = new ResolveDataHelperLib(app, bean, new ParamsBuilder(app).setMethod(method).build());
        helper.setUrlType(1);
        helper.setDateType(1);
        helper.setRequestFlag(1);
        helper.setOnResolveDataFinish(new onResolveDataFinish() {
            @Override
            public void resolveFinish(Object data) {
                out[0] = data;
            }

            @Override
            public void onFail(String msg) {
                // The message fills the slot too, so the wait ends on failure as well as on
                // success.
                out[0] = msg;
            }
        });
        helper.StartGetData(args);
        waitFor(() -> out[0] != null);
        return (List<T>) out[0];
    }

    /** Runs the main looper until the condition holds; real threads get up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                // Idling runs the work posted to the main thread before each check of the
                // condition.
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                // This AssertionError is an Error, not an Exception, so it leaves the catch
                // unwrapped; at 20 ms a pass, ten seconds allow roughly 500 checks.
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception from the condition or an interrupted sleep fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
    }
}
