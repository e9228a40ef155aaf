/*
 * Drives the app under Robolectric as a scripted session: run launches the launcher activity, then
 * for each action calls act and then show. act turns one action into input, and settle advances
 * the main looper while follow builds each activity the app started onto a private back stack.
 * stack, stopped, callers and permission are state shared by start, drop and follow, which keep
 * them consistent. The last element of stack is the screen in front. show prints that screen's
 * windows, any new notification and toast, and writes a numbered PNG.
 */
package com.torveria.torveria_teacher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.torveria.lzclib.Service.PressImgService;
import com.torveria.stubs.server.StubServer;

import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: surefire's patterns skip it). It starts the backend stand-in,
 * launches the launcher intent, follows each started activity, and after each step prints the
 * showing screen with its visible texts and writes a PNG of it.
 * <pre>
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dactions="wait:5;type:phone=13800000001;..."
 * </pre>
 * Actions, separated by ';' (the README describes each): type:ID=TEXT, clear:ID, ime:ID, sms:ID=PHONE,
 * click:ID or click:TEXT, tap:X,Y, hold:X,Y=SECONDS, wait:SECONDS, back, allow, deny, launch,
 * push:JSON [TEXT], notification, crash, page:HANDLER=DATA.
 * -Dshots=DIR chooses where the PNGs go (default target/start-shots). The phone (StartPhone): -Dalbum=DIR
 * its gallery, -Dnetwork=mobile mobile data instead of Wi-Fi, -DversionName=V the installed version.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w360dp-h640dp-xhdpi")
public class StartApp {
    /** The extras of Android's permission request intent and of its answer. */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    /**
     * The back stack in start order; the last element is the screen in front (top()), and empty
     * means no screen, which follow reports as a cached process with no task.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Controllers that got stop() because an opaque screen covered them; they get restart() only
     * when they come back on top, and drop skips pause() for them since they are already paused.
     */
    private final java.util.Set<ActivityController<? extends Activity>> stopped = new java.util.HashSet<>();
    private Application app;
    private File shots;
    /**
     * Counts calls to show and numbers the PNGs: 01.png is the "start" screen, 02.png follows the
     * first action.
     */
    private int step;
    /**
     * Compared by identity in show, so the same toast or notification is printed only once.
     */
    private CharSequence lastToast;
    private Notification lastNotification;
    /** For each screen started for a result: who asked and with which intent. */
    private final Map<Activity, Object[]> callers = new HashMap<>();
    /** The runtime permission request on screen: the asking activity and the request intent. */
    private Object[] permission;

    @Test
    public void run() throws Exception {
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        // Makes bindService for PressImgService hand back the binder of a service built and
        // created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PressImgService.class),
                Robolectric.buildService(PressImgService.class).create().get().onBind(new Intent()));
        // Runs before the first activity is built, so that activity already sees the phone setup.
        StartPhone.install(app);
        shots = new File(System.getProperty("shots", "target/start-shots"));
        shots.mkdirs();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A request code of -1 records no caller, so the first screen returns its result to no
        // one.
        start(launch, -1);
        show("start");
        // The default "wait:5" is 50 looper steps of 100 ms.
        String actions = System.getProperty("actions", "wait:5");
        for (String action : actions.split(";")) {
            action = action.trim();
            // Skips empty pieces, such as the one after a trailing ';'.
            if (action.isEmpty())
                continue;
            act(action);
            show(action);
        }
    }

    private void act(String action) throws Exception {
        // Example: "type:phone=138" gives arg "phone=138" and value "138"; "back" gives both
        // empty. Both split at the first ':' and '=', so a value may itself hold '=' or ':'.
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
        if (action.startsWith("wait:")) {
            // "wait:0.5" becomes 5 steps of 100 ms.
            settle(Double.parseDouble(arg));
        } else if (action.equals("back")) {
            // Needs a screen on the stack; the back press goes to the top activity only.
            top().get().onBackPressed();
            settle(1);
        } else if (action.startsWith("type:") || action.startsWith("sms:")) {
            // type and sms need "ID=" in arg; the part before '=' names the field by id or shown
            // text.
            EditText edit = field(arg.substring(0, arg.indexOf('=')));
            edit.requestFocus();
            edit.setSelection(edit.length());
            // A keyboard types at the cursor, through the field's input filters.
            edit.getText().append(action.startsWith("sms:") ? StubServer.smsCode(value) : value);
            settle(0.2);
        } else if (action.startsWith("clear:")) {
            field(arg).getText().clear();
            settle(0.2);
        } else if (action.startsWith("ime:")) {
            EditText edit = field(arg);
            EditorInfo info = new EditorInfo();
            edit.onCreateInputConnection(info);
            // Masks imeOptions down to the action (for example IME_ACTION_DONE) and sends it as
            // the keyboard's action key would.
            edit.onEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
            settle(1.5);
        } else if (action.startsWith("click:")) {
            View v = find(arg);
            if (v == null)
                throw new IllegalArgumentException("nothing to click: " + arg);
            View target = v;
            // Climbs to the nearest clickable ancestor, so a label inside a clickable row clicks
            // the row.
            while (!target.isClickable() && target.getParent() instanceof View)
                target = (View) target.getParent();
            if (target.isClickable()) {
                target.performClick();
                settle(1.5);
            } else { // a word laid over its control: touch where it shows
                int[] at = new int[2];
                v.getLocationOnScreen(at);
                // Touches the centre of the found view in screen pixels for 0.1 s, so the window
                // that shows there gets the event.
                touch(at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0.1);
            }
        } else if (action.startsWith("tap:") || action.startsWith("hold:")) {
            String[] xy = (action.startsWith("tap:") ? arg : arg.substring(0, arg.indexOf('='))).split(",");
            // Coordinates are in dp. With the xhdpi qualifier the density is 2, so "tap:100,200"
            // touches pixel (200, 400). For hold, value is the number of seconds the finger stays
            // down.
            float density = app.getResources().getDisplayMetrics().density;
            touch(Float.parseFloat(xy[0]) * density, Float.parseFloat(xy[1]) * density,
                    action.startsWith("tap:") ? 0.1 : Double.parseDouble(value));
        } else if (action.equals("allow") || action.equals("deny")) {
            if (permission == null)
                throw new IllegalArgumentException("no permission request showing");
            Intent request = (Intent) permission[1];
            String[] names = request.getStringArrayExtra(PERMISSION_NAMES);
            // A new int array holds zeros, which is PERMISSION_GRANTED. "allow" keeps them and
            // also grants the names to the app, while "deny" fills every slot with
            // PERMISSION_DENIED.
            int[] results = new int[names.length];
            if (action.equals("allow"))
                shadowOf(app).grantPermissions(names);
            else
                java.util.Arrays.fill(results, android.content.pm.PackageManager.PERMISSION_DENIED);
            Activity asking = (Activity) permission[0];
            // Cleared before the result is delivered; the asking screen is then resumed only if it
            // is still in front.
            permission = null;
            shadowOf(asking).receiveResult(request, Activity.RESULT_OK, new Intent()
                    .putExtra(PERMISSION_NAMES, names)
                    .putExtra(PERMISSION_RESULTS, results));
            if (!stack.isEmpty() && top().get() == asking)
                top().resume();
            settle(1.5);
        } else if (action.equals("launch")) {
            // Starts the launcher only when no screen is left, for example after a crash or a back
            // press that finished the last one.
            if (stack.isEmpty())
                start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            else // the app's task comes to the front as it was
                System.out.println("  (the app is already in front)");
            settle(1.5);
        } else if (action.startsWith("push:")) {
            // The JSON is everything up to the last '}', and the trimmed rest is the message.
            // "push:{"a":1} hi" sends extra {"a":1} and message "hi". With no '}', end is 0, so
            // the extra is empty and the whole arg is the message.
            int end = arg.lastIndexOf('}') + 1;
            app.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(app.getPackageName())
                    .putExtra(JPushInterface.EXTRA_EXTRA, arg.substring(0, end))
                    .putExtra(JPushInterface.EXTRA_MESSAGE, arg.substring(end).trim()));
            settle(1);
        } else if (action.equals("notification")) {
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            StatusBarNotification latest = latestNotification();
            if (latest == null)
                throw new IllegalArgumentException("no notification");
            // Cancels an auto-cancel notification before firing its intent, as tapping it would;
            // the activity it starts is picked up by follow during settle.
            if ((latest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
                nm.cancel(latest.getTag(), latest.getId());
            latest.getNotification().contentIntent.send();
            settle(1.5);
        } else if (action.equals("crash")) {
            // The uncaught exception goes to whatever default handler is installed; only if that
            // handler killed the process is the state reset.
            Thread worker = new Thread(() -> {
                throw new IllegalStateException("crash on a background thread (start command)");
            }, "crash");
            worker.start();
            worker.join();
            if (ShadowProcess.wasKilled(Process.myPid())) {
                // The process ends with its screens; Android starts it again for what it asked to start.
                System.out.println("  (the process ends)");
                ShadowProcess.clearKilledProcesses();
                // The stack, stopped set, callers and permission are emptied without destroying
                // controllers, so the next start begins as a fresh process with no screens.
                stack.clear();
                stopped.clear();
                callers.clear();
                permission = null;
            }
            settle(1.5);
        } else if (action.startsWith("page:")) {
            // Looks for a WebView only in the activity's own window (index 0), not in its dialogs
            // or popups.
            WebView web = firstOf(windows().get(0), WebView.class);
            if (web == null)
                throw new IllegalArgumentException("no page showing");
            // What the page's bridge script does: the ready signal, then the message as a navigation.
            android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
            client.shouldOverrideUrlLoading(web, "torveriabridge://ready");
            // "page:share=x" sends {"handlerName":"share","data":"x"}, URI-encoded after the
            // message prefix, right after the ready signal.
            client.shouldOverrideUrlLoading(web, "torveriabridge://message/" + Uri.encode(new JSONObject()
                    .put("handlerName", arg.substring(0, arg.indexOf('='))).put("data", value).toString()));
            settle(1.5);
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /**
     * The view found by id or text may be a container; firstOf returns it if it is an EditText,
     * else the first EditText inside it.
     */
    private EditText field(String name) throws Exception {
        View v = find(name);
        EditText edit = v == null ? null : firstOf(v, EditText.class);
        if (edit == null)
            throw new IllegalArgumentException("no field " + name);
        return edit;
    }

    /** A finger on the screen at (x, y) in pixels for the given seconds, in the window that shows there. */
    private void touch(float x, float y, double seconds) throws Exception {
        // Searches the windows from the topmost popup down to index 1; the first whose box holds
        // the point gets the touch, else the activity's decor view. The coordinates are then made
        // local to that window's origin.
        List<View> roots = windows();
        View decor = roots.get(0);
        View target = decor;
        int[] origin = {0, 0};
        for (int r = roots.size() - 1; r >= 1 && target == decor; r--) {
            int[] o = origin(roots.get(r), decor);
            View w = roots.get(r);
            if (x >= o[0] && x < o[0] + w.getWidth() && y >= o[1] && y < o[1] + w.getHeight()) {
                target = w;
                origin = o;
            }
        }
        float px = x - origin[0], py = y - origin[1];
        long down = SystemClock.uptimeMillis();
        // Down and up share one downTime, and settle(seconds) runs between them, so "hold" gives a
        // long press while "tap" lasts 0.1 s.
        target.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px, py, 0));
        settle(seconds);
        target.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0));
        settle(1.5);
    }

    /** Runs the looper in small steps (simulated time) and lets real threads finish. */
    private void settle(double seconds) throws Exception {
        // Runs ceil(seconds × 10) steps: 1.5 gives 15, 0.2 gives 2 and 0.25 gives 3. The 30 ms
        // real sleep lets background threads post their results, and follow picks up the screens
        // started in each step.
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            follow();
        }
        // The final follow also covers a zero-second settle, whose loop runs no steps.
        follow();
    }

    /**
     * Builds each activity the app started, drops the ones that finished (handing a result to who
     * asked for it), and tells the activity manager what shows.
     */
    private void follow() {
        ShadowActivity.IntentForResult next;
        // Takes each start from both of the application shadow's queues so the two stay in step.
        while ((next = shadowOf(app).getNextStartedActivityForResult()) != null) {
            shadowOf(app).getNextStartedActivity();
            start(next.intent, next.requestCode);
        }
        // Walks from the top down so that removing an entry does not shift entries not yet
        // visited.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                Object[] caller = callers.remove(c.get());
                // The screen below gets restart() before it receives the result and resume() after
                // it, the onRestart, onActivityResult, onResume order of a device. A screen still
                // open behind a permission request is not resumed.
                if (wasTop && !stack.isEmpty() && stopped.remove(top()))
                    top().restart();
                if (caller != null && !((Activity) caller[0]).isDestroyed())
                    shadowOf((Activity) caller[0]).receiveResult((Intent) caller[1],
                            shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                if (wasTop && !stack.isEmpty() && permission == null)
                    top().resume();
            }
        }
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), Process.myPid(), new String[]{app.getPackageName()});
        // The process and task seen through ActivityManager follow the stack: foreground with the
        // top activity as topActivity, or cached with no task when empty.
        process.importance = stack.isEmpty() ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        am.setProcesses(Collections.singletonList(process));
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        if (!stack.isEmpty())
            task.topActivity = top().get().getComponentName();
        am.setTasks(stack.isEmpty() ? Collections.emptyList() : Collections.singletonList(task));
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent, int requestCode) {
        // A permission request is not built as an activity; the top screen is paused and
        // remembered until "allow" or "deny". With no screen, the intent takes the normal path.
        if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction()) && !stack.isEmpty()) {
            permission = new Object[]{top().get(), intent};
            top().pause();
            return;
        }
        ComponentName cn = intent.getComponent();
        // An implicit intent is resolved, and only a match in the app's own package is kept;
        // anything else leaves cn null and is printed as leaving the app.
        ResolveInfo resolved = cn == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (resolved != null && app.getPackageName().equals(resolved.activityInfo.packageName))
            cn = new ComponentName(app, resolved.activityInfo.name);
        if (cn == null) {
            System.out.println("  (leaves the app: " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                while (!stack.isEmpty())
                    drop(top());
            }
            int launchMode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
            for (int i = stack.size() - 1; i >= 0; i--) {
                boolean onTop = i == stack.size() - 1;
                // Reuses the nearest existing instance: singleTask matches at any depth, while
                // singleTop or FLAG_ACTIVITY_SINGLE_TOP match only the top screen. Otherwise a new
                // instance is pushed.
                if (stack.get(i).get().getClass() == cls && (launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                        || onTop && (launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                        || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0))) {
                    // The activity there takes the intent; those above it go.
                    while (stack.size() > i + 1)
                        drop(top());
                    if (stopped.remove(top()))
                        top().restart();
                    top().newIntent(intent);
                    return;
                }
            }
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : top();
            if (below != null)
                below.pause();
            // setup() runs the create, start and resume steps before the screen is added to the
            // stack.
            stack.add(Robolectric.buildActivity(cls, intent).setup());
            StartPhone.onScreen(top().get());
            // A caller is recorded only for a request code of 0 or more with a screen below; that
            // screen receives the result when this one finishes.
            if (below != null && requestCode >= 0)
                callers.put(top().get(), new Object[]{below.get(), intent});
            // A screen under a translucent one (the share screen) is paused only, as on a device.
            android.content.res.TypedArray a = top().get().getTheme().obtainStyledAttributes(
                    new int[]{android.R.attr.windowIsTranslucent});
            if (below != null && !a.getBoolean(0, false)) {
                below.stop();
                stopped.add(below);
            }
            a.recycle();
        } catch (ClassNotFoundException | android.content.pm.PackageManager.NameNotFoundException e) {
            System.out.println("  (not in the build: " + cn.getClassName() + ")");
        }
    }

    /** Finishes and destroys a screen that an intent clears away. */
    private void drop(ActivityController<? extends Activity> c) {
        stack.remove(c);
        callers.remove(c.get());
        c.get().finish();
        // Stopped screens are already paused, so only the others get pause() before stop and
        // destroy.
        if (!stopped.remove(c))
            c.pause();
        c.stop().destroy();
    }

    private ActivityController<? extends Activity> top() {
        return stack.get(stack.size() - 1);
    }

    /** The windows on screen: the top activity, then its dialogs and popups. */
    private List<View> windows() throws Exception {
        List<View> out = new ArrayList<>();
        if (stack.isEmpty())
            return out;
        View decor = top().get().getWindow().getDecorView();
        out.add(decor);
        // Reads WindowManagerGlobal's private view list by reflection to find dialogs and popups,
        // and iterates over a copy.
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        Object global = wmg.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = wmg.getDeclaredField("mViews");
        f.setAccessible(true);
        for (Object o : new ArrayList<>((List<?>) f.get(global))) {
            View v = (View) o;
            // Keeps only shown, attached, non-activity windows whose context unwraps to the top
            // activity, so windows of screens below are left out.
            if (v != decor && v.isShown() && v.getWindowToken() != null
                    && v.getLayoutParams() instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) v.getLayoutParams()).type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION
                    && v.getContext() != null && belongsToTop(v))
                out.add(v);
        }
        return out;
    }

    private boolean belongsToTop(View v) {
        android.content.Context c = v.getContext();
        // Unwraps ContextWrapper layers, such as a dialog's themed context, until the top activity
        // is found or the chain ends.
        while (c instanceof android.content.ContextWrapper) {
            if (c == top().get())
                return true;
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return false;
    }

    private View find(String name) throws Exception {
        List<View> roots = windows();
        // getIdentifier gives 0 when no such id exists, which skips the id search and leaves only
        // the text search. Both searches check the topmost window first.
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        for (int r = roots.size() - 1; r >= 0 && id != 0; r--) {
            View v = roots.get(r).findViewById(id);
            if (v != null && v.isShown())
                return v;
        }
        for (int r = roots.size() - 1; r >= 0; r--) {
            View v = byText(roots.get(r), name);
            if (v != null)
                return v;
        }
        return null;
    }

    /**
     * Depth-first, exact whole-text match; hidden subtrees are skipped.
     */
    private static View byText(View v, String text) {
        if (!v.isShown())
            return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Depth-first and includes hidden views; the first match in child order wins.
     */
    private static <T extends View> T firstOf(View v, Class<T> type) {
        if (type.isInstance(v))
            return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = firstOf(((ViewGroup) v).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Clears view animations in the whole tree so the drawing shows their end state.
     */
    private static void endAnimations(View v) {
        if (v.getAnimation() != null)
            v.clearAnimation();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                endAnimations(((ViewGroup) v).getChildAt(i));
    }

    /**
     * Collects visible TextViews depth-first. A password field shows one '*' per character, so
     * "ab" becomes "**". An empty EditText shows its hint in brackets, and newlines become spaces
     * so each window prints on one line.
     */
    private static void texts(View v, List<String> out) {
        if (!v.isShown())
            return;
        if (v instanceof TextView && v.getGlobalVisibleRect(new android.graphics.Rect())) {
            TextView t = (TextView) v;
            String s = t.getText().toString().trim();
            if (t.getTransformationMethod() instanceof android.text.method.PasswordTransformationMethod)
                s = s.replaceAll(".", "*");
            if (s.isEmpty() && t.getHint() != null && v instanceof EditText)
                s = "[" + t.getHint() + "]";
            if (!s.isEmpty())
                out.add(s.replace('\n', ' '));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                texts(((ViewGroup) v).getChildAt(i), out);
    }

    /**
     * Picks the active notification with the latest post time; on a tie the later one in the array
     * wins.
     */
    private StatusBarNotification latestNotification() {
        StatusBarNotification latest = null;
        for (StatusBarNotification n : ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications())
            if (latest == null || n.getPostTime() >= latest.getPostTime())
                latest = n;
        return latest;
    }

    /** Where a dialog or popup window shows on the screen. */
    private static int[] origin(View w, View decor) {
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
        // Always centres horizontally, ignoring lp.x. Vertically it uses bottom, top plus lp.y, or
        // centre. A 600×400 dialog on a 720×1280 decor gets (60, 440).
        int x = (decor.getWidth() - w.getWidth()) / 2, y = (decor.getHeight() - w.getHeight()) / 2;
        int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        if (vertical == Gravity.BOTTOM)
            y = decor.getHeight() - w.getHeight();
        else if (vertical == Gravity.TOP)
            y = lp.y;
        return new int[]{x, y};
    }

    private void show(String action) throws Exception {
        step++;
        List<View> roots = windows();
        System.out.println("== " + step + " " + action + " -> "
                + (stack.isEmpty() ? "(no screen)" : top().get().getClass().getSimpleName()));
        for (View root : roots) {
            List<String> t = new ArrayList<>();
            texts(root, t);
            System.out.println("   " + (root == roots.get(0) ? "screen" : "window") + ": " + String.join(" | ", t));
        }
        if (permission != null)
            System.out.println("   window: permission request: " + String.join(", ", ((Intent) permission[1])
                    .getStringArrayExtra(PERMISSION_NAMES)) + " (allow | deny)");
        StatusBarNotification latest = latestNotification();
        Notification n = latest == null ? null : latest.getNotification();
        if (n != null && n != lastNotification)
            System.out.println("   notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        lastNotification = n;
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast)
            System.out.println("   toast: " + toast);
        lastToast = toast;
        // With no screen nothing is drawn, but step was still counted, so that PNG number is
        // skipped.
        if (roots.isEmpty())
            return;
        View decor = roots.get(0);
        // View animations here keep their first frame (nothing moves the drawing time): end them,
        // as a device would have by now. A first draw starts Fresco's fade-in; the second shows its end.
        endAnimations(decor);
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // One second of simulated time between the two draws lets the first draw's fade-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        float alpha = top().get().getWindow().getAttributes().alpha;
        if (alpha < 1) // a sheet dims the screen behind it through the window's alpha
            canvas.drawColor(Color.argb((int) ((1 - alpha) * 255), 0, 0, 0));
        for (View w : roots.subList(1, roots.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            // Each popup dims what is under it by its dimAmount (0.5 gives 127) and is drawn at
            // its origin, in window order, so later windows cover earlier ones.
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            int[] o = origin(w, decor);
            canvas.save();
            canvas.translate(o[0], o[1]);
            w.draw(canvas);
            canvas.restore();
        }
        // Two-digit names keep files in order up to 99: step 3 writes 03.png, and step 100 writes
        // 100.png.
        File png = new File(shots, String.format("%02d.png", step));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + png.getPath());
    }
}
