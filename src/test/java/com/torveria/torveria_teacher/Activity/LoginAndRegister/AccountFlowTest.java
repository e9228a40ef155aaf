/*
 * Runs the registration and password-reset screens against TestBackend, which each test starts
 * first and whose SMS codes StubServer returns by phone number. Helpers open the activity the
 * previous screen started, type into FocusEditText fields, click by id and wait for toasts, since
 * server answers arrive later on other threads. Code screens are closed through destroy, which
 * waits past one more tick of their countdown.
 */
package com.torveria.torveria_teacher.Activity.LoginAndRegister;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.torveria.lzclib.Activity.WebActivity;
import com.torveria.lzclib.Fragment.WebFragment;
import com.torveria.stubs.server.StubServer;
import com.torveria.torveria_teacher.R;
import com.torveria.torveria_teacher.TestBackend;
import com.torveria.torveria_teacher.View.FocusEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Registration and password reset against the stand-in, with their code and password rules. */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {
    /**
     * NEW_PARENT registers here, so it must not exist yet; PARENT must already be registered with
     * the password parent1234, which the reset test checks.
     */
    static final String NEW_PARENT = "13800000099", PARENT = "13800000002";

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the screen the last one started, as the system would. */
    static <T extends Activity> ActivityController<T> open(Class<T> c) {
        // Takes the next started intent off the queue, so each call uses one up, and fails if that
        // intent is not for c.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(c.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(c, intent).setup();
    }

    static void type(Activity a, int id, String text) {
        ((FocusEditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void waitToast(String text) {
        // Polls through TestBackend.waitFor until the latest toast shows exactly this text.
        TestBackend.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String wrong(String code) {
        // A six-digit code sure to differ from the real one: 111111 if the real code is 000000,
        // otherwise 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void parentRegistersWithAnSmsCodeAndThenLogsIn() {
        TestBackend.start();
        ActivityController<PatriarchRegisterActivity> c = Robolectric.buildActivity(PatriarchRegisterActivity.class).setup();
        PatriarchRegisterActivity a = c.get();
        click(a, R.id.user_agreement);
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(((WebFragment.Data) web.getSerializableExtra("data")).html.contains("用户协议"));
        // The box starts ticked: one click disables post, and a second click enables it again.
        click(a, R.id.check);
        assertFalse(a.findViewById(R.id.post).isEnabled());
        click(a, R.id.check);
        assertTrue(a.findViewById(R.id.post).isEnabled());

        type(a, R.id.phone, NEW_PARENT);
        click(a, R.id.send_msg);
        TextView send = (TextView) a.findViewById(R.id.send_msg);
        // The send button is disabled once the request is accepted and the countdown starts, and
        // only then is the code read.
        TestBackend.waitFor(() -> !send.isEnabled());
        String code = StubServer.smsCode(NEW_PARENT);
        assertNotNull(code);
        // The cooldown survives leaving the screen.
        destroy(c.pause().stop());
        c = Robolectric.buildActivity(PatriarchRegisterActivity.class).setup();
        a = c.get();
        TextView send2 = (TextView) a.findViewById(R.id.send_msg);
        // A fresh screen must take up the running countdown: the button text shows the resend text
        // with the seconds in brackets.
        TestBackend.waitFor(() -> send2.getText().toString().matches("重新发送\\(\\d+\\)"));
        assertFalse(send2.isEnabled());

        type(a, R.id.phone, NEW_PARENT);
        type(a, R.id.verify_code, code);
        type(a, R.id.password, "abc123");
        click(a, R.id.post);
        // abc123 is refused before any request is sent, so the toast can be checked at once;
        // abc12345 passes the format check.
        assertEquals(a.getString(R.string.password_format_fail), ShadowToast.getTextOfLatestToast());
        type(a, R.id.password, "abc12345");
        // A wrong code must bring the server's error and keep the screen open; only the real code
        // finishes it.
        type(a, R.id.verify_code, wrong(code));
        click(a, R.id.post);
        waitToast("验证码错误");
        assertFalse(a.isFinishing());
        type(a, R.id.verify_code, code);
        click(a, R.id.post);
        TestBackend.waitFor(a::isFinishing);
        destroy(c);
        assertNotNull(TestBackend.logIn(NEW_PARENT, "abc12345"));
    }

    @Test
    public void forgottenPasswordIsReplacedAndTheFlowEndsWhereNextClassSays() {
        TestBackend.start();
        // nextClass decides which screen step three opens when it finishes; set to
        // ChildListActivity, it is checked at the end.
        ForgetPassword3Activity.nextClass = ChildListActivity.class; // Login or Main in the app
        ActivityController<ForgetPassword1Activity> c1 = Robolectric.buildActivity(ForgetPassword1Activity.class).setup();
        type(c1.get(), R.id.edit_text, PARENT);
        click(c1.get(), R.id.post);
        // Step one starts step two only after the code request succeeds, so the test waits for a
        // started activity before reading the code.
        TestBackend.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        String oldCode = StubServer.smsCode(PARENT);
        // This first start is thrown away; the second request below must start step two again.
        shadowOf(app()).getNextStartedActivity();
        // Asking again from step one makes the first code stale.
        click(c1.get(), R.id.post);
        TestBackend.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        String code = StubServer.smsCode(PARENT);
        assertNotEquals(oldCode, code);
        ActivityController<ForgetPassword2Activity> c2 = open(ForgetPassword2Activity.class);
        ForgetPassword2Activity a2 = c2.get();
        TestBackend.waitFor(() -> a2.<TextView>findViewById(R.id.send_msg).getText().toString().startsWith("重新发送"));
        assertFalse(a2.findViewById(R.id.send_msg).isEnabled());
        type(a2, R.id.edit_text, oldCode);
        click(a2, R.id.post);
        waitToast("验证码错误");
        type(a2, R.id.edit_text, code);
        click(a2, R.id.post);
        TestBackend.waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        ActivityController<ForgetPassword3Activity> c3 = open(ForgetPassword3Activity.class);
        ForgetPassword3Activity a3 = c3.get();
        // A password with a space fails the format check, while newpass1 passes.
        type(a3, R.id.edit_text, "new pass1");
        click(a3, R.id.post);
        assertEquals("密码格式错误！", ShadowToast.getTextOfLatestToast());
        type(a3, R.id.edit_text, "newpass1");
        click(a3, R.id.post);
        TestBackend.waitFor(a3::isFinishing);
        assertEquals(ChildListActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        destroy(c2);
        assertNull(TestBackend.logIn(PARENT, "parent1234"));
        assertNotNull(TestBackend.logIn(PARENT, "newpass1"));
    }

    @Test
    public void resendIsOfferedAgainSixtySecondsAfterTheLastCode() {
        TestBackend.start();
        // Backdates the last send to 61 seconds ago, just past the 60-second cooldown, so the
        // screen opens with sending allowed.
        ForgetPassword2Activity.setHaveSendMsg(app(), System.currentTimeMillis() - 61000);
        ActivityController<ForgetPassword2Activity> c = Robolectric.buildActivity(ForgetPassword2Activity.class,
                new Intent(app(), ForgetPassword2Activity.class).putExtra("phone", PARENT)).setup();
        TextView send = (TextView) c.get().findViewById(R.id.send_msg);
        TestBackend.waitFor(() -> send.isEnabled() && send.getText().toString().equals("获取验证码"));
        send.performClick();
        waitToast("验证码发送成功，请查收！");
        assertFalse(send.isEnabled());
        destroy(c);
    }

    /** Closes a code screen and lets its tick thread post its last tick while the screen is still held. */
    private static void destroy(ActivityController<?> controller) {
        controller.destroy();
        try {
            // 1100 ms is a little over one second, long enough for one more tick to be posted.
            Thread.sleep(1100);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        TestBackend.waitFor(() -> true);
    }
}
