package com.torveria.torveria_teacher;

import android.content.Context;
import android.os.Looper;

import com.torveria.stubs.server.StubServer;
import com.torveria.torveria_teacher.Business.LoginHelper;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LoginUser;
import com.torveria.torveria_teacher.Data.ServerData;
import com.torveria.torveria_teacher.Data.UserWrapper;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the screen tests: starts the backend stand-in with its seed, chooses a school server
 * and signs a seeded user in through the app's own LoginHelper.
 */
public class TestBackend {
    public static final String SCHOOL = "prod.server.example";

    public static Context start() {
        StubServer.start();
        StubServer.reset();
        Context app = RuntimeEnvironment.getApplication();
        ApplicationData.applicationContent = app;
        ServerData server = new ServerData();
        server.setServerHome(SCHOOL);
        server.setServerType("2.0");
        ApplicationData.setServerData(server);
        return app;
    }

    public static UserWrapper signIn(String phone, String password) {
        start();
        UserWrapper user = logIn(phone, password);
        assertTrue("login refused", user != null);
        ApplicationData.setUserWrapper(user);
        return user;
    }

    /** Logs in through LoginHelper on the running stand-in, keeping its state; null when refused. */
    public static UserWrapper logIn(String phone, String password) {
        final LoginUser[] user = new LoginUser[1];
        final boolean[] done = new boolean[1];
        LoginHelper helper = new LoginHelper(ApplicationData.applicationContent, "2.0");
        helper.setCallBack(new LoginHelper.CallBack() {
            @Override
            public void succeed(LoginUser loginUser) {
                user[0] = loginUser;
                done[0] = true;
            }

            @Override
            public void fail() {
                done[0] = true;
            }
        });
        helper.start(phone, password);
        waitFor(() -> done[0]);
        return user[0] == null ? null : user[0].getUserWrapper();
    }

    /** Runs the main looper until the condition holds; real threads get up to ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                assertTrue("timed out", System.currentTimeMillis() < end);
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
