/*
 * End-to-end checks of the request helpers against a TestBackend server. Each test builds params
 * through ParamsBuilder with a method name and hands them, with a data class, to
 * ResolveDataHelperLib. It then reads the parsed bean, the list or the failure from a Result
 * callback. run is the shared path: it registers the callback, starts the request with its
 * positional arguments and waits until either callback has fired. Tests that need a user sign in
 * first and pass that user's token as the first argument.
 */
package com.torveria.torveria_teacher.Helper;

import android.content.Context;

import com.torveria.lzclib.Helper.RequestParams;
import com.torveria.lzclib.Helper.onResolveDataFinish;
import com.torveria.lzclib.Untils.HttpUtil;
import com.torveria.torveria_teacher.Data.ApplicationData;
import com.torveria.torveria_teacher.Data.LiveHomeDetail;
import com.torveria.torveria_teacher.Data.LoginUser;
import com.torveria.torveria_teacher.Data.MatchItem;
import com.torveria.torveria_teacher.Data.UserWrapper;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    /** Collects what the helper hands back. */
    static class Result extends onResolveDataFinish {
        /**
         * Holds what resolveFinish received: a single bean, or a List of beans when the helper is
         * set to list replies.
         */
        Object data;
        String fail;
        /**
         * Either callback sets this, so run stops waiting on success and on failure alike.
         */
        boolean done;

        @Override
        public void resolveFinish(Object data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFail(String fail) {
            this.fail = fail;
            done = true;
        }
    }

    /**
     * The arguments go to StartGetData in the given order, and the same Result is both registered
     * and returned, so callers read data or fail from it.
     */
    static Result run(ResolveDataHelperLib helper, String... args) {
        Result result = new Result();
        helper.setOnResolveDataFinish(result);
        helper.StartGetData(args);
        TestBackend.waitFor(() -> result.done);
        return result;
    }

    @Test
    public void objectAndListRepliesAreParsedByTheDataClass() {
        UserWrapper teacher = TestBackend.signIn("13800000001", "teach1234");
        assertTrue(teacher.isTeacher());
        assertNotNull(teacher.getToken());

        Context app = ApplicationData.applicationContext;
        ResolveDataHelperLib helper = new ResolveDataHelperLib(app, new MatchItem(),
                new ParamsBuilder(app).setMethod("matchItem_getList").build());
        // Date type 1 makes the helper return the reply as a list, which is why result.data is
        // cast to List below.
        helper.setDateType(1);
        helper.setRequestHTTP(app.getString(R.string.live_api_url));
        Result result = run(helper, teacher.getToken(), "0", "10", "0");
        assertNull(result.fail);
        List<?> items = (List<?>) result.data;
        assertFalse(items.isEmpty());
        assertTrue(items.get(0) instanceof MatchItem);
    }

    @Test
    public void liveUrlTypeReachesTheLiveServer() {
        UserWrapper teacher = TestBackend.signIn("13800000001", "teach1234");
        Context app = ApplicationData.applicationContext;
        ResolveDataHelperLib helper = new ResolveDataHelperLib(app, new LiveHomeDetail(),
                new ParamsBuilder(app).setMethod("live_login").build());
        // With request flag 2 and the default URL type, the call goes to the school server, which
        // refuses live methods, so fail is set.
        helper.setRequestFlag(2);
        Result school = run(helper, teacher.getToken(), TestBackend.SCHOOL);
        assertNotNull("live methods are refused by the school server", school.fail);

        helper = new ResolveDataHelperLib(app, new LiveHomeDetail(), new ParamsBuilder(app).setMethod("live_login").build());
        helper.setRequestFlag(2);
        // URL type 1 sends the same live_login call to the live server, and it then returns a
        // LiveHomeDetail.
        helper.setUrlType(1);
        LiveHomeDetail detail = (LiveHomeDetail) run(helper, teacher.getToken(), TestBackend.SCHOOL).data;
        assertNotNull(detail.getRongyunToken());
        assertNotNull(detail.getLiveUser().getUserLiveId());
    }

    @Test
    public void failureShowsTheServersMessageOnlyWhenAlerting() {
        Context app = TestBackend.start();
        ResolveDataHelperLib helper = new ResolveDataHelperLib(app, new LoginUser(),
                new ParamsBuilder(app).setMethod("user_login").setVersion("1").build());
        Result result = run(helper, "13800000001", "wrong");
        assertNotNull(result.fail);
        // The alerting helper shows the failure as a toast, and the toast text is the same string
        // that was passed to onFail.
        assertEquals(result.fail, ShadowToast.getTextOfLatestToast());

        // Clearing the recorded toast first is what lets the null assert below show that the
        // second helper posted none.
        ShadowToast.reset();
        // ResolveDataHelperNoAlertLib fits the same variable and reaches onFail in the same way,
        // but it shows no toast.
        helper = new ResolveDataHelperNoAlertLib(app, new LoginUser(),
                new ParamsBuilder(app).setMethod("user_login").setVersion("1").build());
        assertNotNull(run(helper, "13800000001", "wrong").fail);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledRequestCallsNothingBack() throws Exception {
        Context app = TestBackend.start();
        Result result = new Result();
        ResolveDataHelperLib helper = new ResolveDataHelperLib(app, new LoginUser(),
                new ParamsBuilder(app).setMethod("user_login").setVersion("1").build());
        // The tag ties this request to cancelAllRequest("login"), which runs right after the
        // start, before any reply.
        helper.setTAG("login");
        helper.setOnResolveDataFinish(result);
        helper.StartGetData("13800000001", "teach1234");
        ResolveDataHelperLib.cancelAllRequest("login");
        // The sleep gives a reply time to arrive, so done still being false afterwards shows that
        // the cancelled request called neither callback.
        Thread.sleep(500);
        TestBackend.waitFor(() -> true);
        assertFalse(result.done);
    }

    @Test
    public void multipartUploadStoresTheFile() throws Exception {
        TestBackend.signIn("13800000002", "parent1234");
        Context app = ApplicationData.applicationContext;
        File img = new File(app.getCacheDir(), "head.png");
        try (FileOutputStream out = new FileOutputStream(img)) {
            // Seven bytes with 3 as the last one, so the download below can be checked by its
            // length and its final byte.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        }
        RequestParams params = new ParamsBuilder(app).setMethod("user_edit_patriarch_message").build();
        // A File value in the params makes this a multipart upload.
        params.put("headImg", img);
        ResolveDataHelperLib helper = new ResolveDataHelperLib(app, new UserWrapper(), params);
        // The token is read from ApplicationData, where the user signed in above is held, rather
        // than taken from signIn's return value.
        UserWrapper user = (UserWrapper) run(helper, ApplicationData.getUserWrapper().getToken(), null, null, null).data;
        String head = user.getUser().getHeadImg();
        // The headImg returned is a URL to the stored copy, and reading it back shows that the
        // server kept the bytes.
        try (InputStream in = new URL(head).openStream()) {
            byte[] got = new byte[7];
            assertEquals(7, in.read(got));
            assertEquals(3, got[6]);
        }
    }
}
