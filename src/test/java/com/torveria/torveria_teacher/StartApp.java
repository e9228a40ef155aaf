package com.torveria.torveria_teacher;

import android.app.Activity;
import android.app.Application;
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

import com.torveria.lzclib.Service.DownloadService;
import com.torveria.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test: surefire's patterns skip it). It starts the backend stand-in,
 * launches the launcher intent, follows each started activity, and after each step prints the
 * showing screen with its visible texts and writes a PNG of it.
 * <pre>
 * mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dactions="wait:5;type:phone=13800000001;..."
 * </pre>
 * Actions, separated by ';': type:ID=TEXT (into the view with that id name, or the field inside it),
 * click:ID or click:TEXT (a view with that id name, else a shown text), wait:SECONDS, back.
 * -Dshots=DIR chooses where the PNGs go (default target/start-shots).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private File shots;
    private int step;
    private CharSequence lastToast;

    @Test
    public void run() throws Exception {
        StubServer.start();
        StubServer.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.buildService(DownloadService.class).create().get().onBind(new Intent()));
        shots = new File(System.getProperty("shots", "target/start-shots"));
        shots.mkdirs();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        start(launch);
        show("start");
        String actions = System.getProperty("actions", "wait:5");
        for (String action : actions.split(";")) {
            action = action.trim();
            if (action.isEmpty())
                continue;
            act(action);
            show(action);
        }
    }

    private void act(String action) throws Exception {
        String arg = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        if (action.startsWith("wait:")) {
            settle(Double.parseDouble(arg));
        } else if (action.equals("back")) {
            top().get().onBackPressed();
            settle(1);
        } else if (action.startsWith("type:")) {
            View v = find(arg.substring(0, arg.indexOf('=')));
            EditText edit = v instanceof EditText ? (EditText) v : firstEdit(v);
            if (edit == null)
                throw new IllegalArgumentException("no field " + arg);
            edit.requestFocus();
            edit.setText(arg.substring(arg.indexOf('=') + 1));
            settle(0.2);
        } else if (action.startsWith("click:")) {
            View v = find(arg);
            if (v == null)
                throw new IllegalArgumentException("nothing to click: " + arg);
            while (!v.isClickable() && v.getParent() instanceof View)
                v = (View) v.getParent();
            v.performClick();
            settle(1.5);
        } else {
            throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** Runs the looper in small steps (simulated time) and lets real threads finish. */
    private void settle(double seconds) throws Exception {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(30);
            follow();
        }
        follow();
    }

    /** Builds each activity the showing one started, and drops the ones that finished. */
    private void follow() {
        while (true) {
            Intent next = null;
            for (int i = stack.size() - 1; i >= 0 && next == null; i--)
                next = shadowOf(stack.get(i).get()).getNextStartedActivity();
            if (next == null)
                next = shadowOf(app).getNextStartedActivity();
            if (next == null)
                break;
            start(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing()) {
                boolean wasTop = i == stack.size() - 1;
                stack.remove(i);
                c.pause().stop().destroy();
                if (wasTop && !stack.isEmpty())
                    top().restart().resume();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void start(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (cn == null) {
            System.out.println("  (leaves the app: " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(cn.getClassName());
            if (!stack.isEmpty())
                top().pause().stop();
            stack.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("  (not in the build: " + cn.getClassName() + ")");
        }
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
        Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
        Object global = wmg.getMethod("getInstance").invoke(null);
        java.lang.reflect.Field f = wmg.getDeclaredField("mViews");
        f.setAccessible(true);
        for (Object o : new ArrayList<>((List<?>) f.get(global))) {
            View v = (View) o;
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
        while (c instanceof android.content.ContextWrapper) {
            if (c == top().get())
                return true;
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return false;
    }

    private View find(String name) throws Exception {
        List<View> roots = windows();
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

    private static EditText firstEdit(View v) {
        if (v instanceof EditText)
            return (EditText) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = firstEdit(((ViewGroup) v).getChildAt(i));
                if (e != null)
                    return e;
            }
        return null;
    }

    private static void endAnimations(View v) {
        if (v.getAnimation() != null)
            v.clearAnimation();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                endAnimations(((ViewGroup) v).getChildAt(i));
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown())
            return;
        if (v instanceof TextView) {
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
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && toast != lastToast)
            System.out.println("   toast: " + toast);
        lastToast = toast;
        if (roots.isEmpty())
            return;
        View decor = roots.get(0);
        // View animations here keep their first frame (nothing moves the drawing time): end them,
        // as a device would have by now. A first draw starts Fresco's fade-in; the second shows its end.
        endAnimations(decor);
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        for (View w : roots.subList(1, roots.size())) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) w.getLayoutParams();
            if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
                canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
            int x = (bmp.getWidth() - w.getWidth()) / 2, y = (bmp.getHeight() - w.getHeight()) / 2;
            int vertical = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
            if (vertical == Gravity.BOTTOM)
                y = bmp.getHeight() - w.getHeight();
            else if (vertical == Gravity.TOP)
                y = lp.y;
            canvas.save();
            canvas.translate(x, y);
            w.draw(canvas);
            canvas.restore();
        }
        File png = new File(shots, String.format("%02d.png", step));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   png: " + png.getPath());
    }
}
