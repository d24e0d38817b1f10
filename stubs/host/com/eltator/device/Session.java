/*
 * Stand-in for the device: starts the platform server stand-in, boots the demo app under Robolectric
 * with its launcher Activity and runs typed commands (tap, type, back, show, wait, allow, deny, quit),
 * printing new windows, toasts, started Activities and permission requests. Not a test (no "Test" name).
 */
package com.eltator.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.eltator.standin.PlatformServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class Session {
    private static final String MAIN = "com.eltator.tanwanh5demo.MainActivity";

    /** An Activity on the back stack: built (ctrl/act set) or only recorded (a foreign screen). */
    static class Entry {
        Intent intent;
        int requestCode;
        Activity starter, act;
        ActivityController<? extends Activity> ctrl;
        boolean paused;
    }

    private Application app;
    private final List<Entry> stack = new ArrayList<>();
    private final Map<View, String> windows = new IdentityHashMap<>();
    private Intent permission;
    private Activity permissionStarter;
    private int toasts;

    /** Where the device prints; exec(..) points it at a buffer. */
    static PrintStream out = System.out;
    public PlatformServer server;

    @Test
    public void run() throws Exception {
        startServer();
        launch();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
            while (true) {
                out.print("> ");
                out.flush();
                String line = in.readLine();
                if (line == null || line.trim().equals("quit")) break;
                if (!line.trim().isEmpty()) out.print(exec(line));
            }
        } finally {
            server.stop();
        }
    }

    /** Starts the server stand-in at the port of the app's server address. */
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Bundle meta = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        server = PlatformServer.start(new URI(meta.getString("ELTATOR_HOST")).getPort());
    }

    public void launch() throws Exception {
        ShadowChoreographer.setPaused(true);
        // The SIM's own line number (the one-click sign-in stands for it).
        shadowOf((TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE)).setLine1Number("13800001111");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName(app, MAIN);
        Entry main = new Entry();
        main.ctrl = Robolectric.buildActivity(Class.forName(MAIN).asSubclass(Activity.class), launch).setup();
        main.act = main.ctrl.get();
        stack.add(main);
        settle();
    }

    /** Runs one command line, lets the app settle, and returns what the device printed meanwhile. */
    public String exec(String line) {
        PrintStream old = out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        out = new PrintStream(buf, true);
        try {
            command(line.trim().split("\\s+", 3));
        } catch (Throwable t) {
            out.println("error: " + t);
            t.printStackTrace(out);
        }
        settle();
        out = old;
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private void command(String[] w) throws Exception {
        String arg = w.length > 1 ? w[1] : null, rest = w.length > 2 ? w[2] : null;
        switch (w[0]) {
            case "tap":
                tap(arg, rest == null ? -1 : Integer.parseInt(rest.trim()));
                break;
            case "type":
                List<View> found = find(arg, EditText.class);
                if (found.isEmpty()) out.println("no visible EditText " + arg);
                else ((EditText) found.get(0)).setText(rest == null ? "" : rest);
                break;
            case "back":
                back();
                break;
            case "show":
                for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
                    out.println("[" + name(root) + "]" + (root.isShown() ? "" : " (hidden)"));
                    dump(root, false);
                }
                break;
            case "wait":
                pump(Long.parseLong(arg) * 1000, Long.parseLong(arg) * 1000);
                break;
            case "allow":
            case "deny":
                // allow and deny answer every requested permission at once; on a device the user
                // can grant some and deny others.
                answerPermission(w[0].equals("allow"));
                break;
            default:
                out.println("commands: tap ID [N] | type ID TEXT | back | show | wait SECONDS | allow | deny | quit");
        }
    }

    // ---- time ----

    private void settle() {
        try {
            pump(0, 3000);
        } catch (Throwable t) {
            out.println("error: " + t);
            t.printStackTrace(out);
        }
    }

    /** Pumps the main looper with the real time elapsed until nothing ran for 300 ms (at least min, at most max ms). */
    private void pump(long min, long max) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long start = real(), last = start, quiet = start;
        while (true) {
            long now = real(), step = Math.max(1, now - last);
            last = now;
            Duration next = looper.getNextScheduledTaskTime();
            boolean ran = !looper.isIdle() || (!next.isZero() && next.toMillis() <= SystemClock.uptimeMillis() + step);
            looper.idleFor(Duration.ofMillis(step));
            ran |= drain();
            // An answer still on its way counts as work: the app has not settled before it lands.
            if (server != null && !server.quietFor(100)) ran = true;
            if (ran) quiet = now;
            if (now - start >= min && (now - quiet >= 300 || now - start >= max)) return;
            Thread.sleep(10);
        }
    }

    /** Real wall-clock time (System.currentTimeMillis is the fake clock inside the sandbox). */
    private static long real() {
        return Instant.now().toEpochMilli();
    }

    // ---- what is new ----

    private boolean drain() {
        boolean news = false;
        ShadowApplication sa = shadowOf(app);
        List<Toast> shown = sa.getShownToasts();
        for (; toasts < shown.size(); toasts++, news = true) {
            Toast t = shown.get(toasts);
            Object text = ReflectionHelpers.getField(Shadow.extract(t), "text");
            if (text == null && t.getView() != null) text = texts(t.getView());
            out.println("toast: " + text);
        }
        for (ShadowActivity.IntentForResult r; (r = sa.getNextStartedActivityForResult()) != null; news = true) {
            sa.getNextStartedActivity();
            started(r.intent, r.requestCode);
        }
        for (int k = stack.size() - 1; k >= 0; k--) {
            Entry e = stack.get(k);
            if (e.act == null || !e.act.isFinishing()) continue;
            news = true;
            stack.remove(k);
            e.ctrl.pause().stop().destroy();
            ShadowActivity s = shadowOf(e.act);
            out.println("finished: " + e.act.getClass().getSimpleName() + " result " + s.getResultCode());
            if (e.starter != null) returnTo(e, s.getResultCode(), s.getResultIntent());
        }
        List<View> now = WindowManagerGlobal.getInstance().getWindowViews();
        for (View root : now) {
            if (windows.containsKey(root)) continue;
            windows.put(root, name(root));
            out.println("window: + " + windows.get(root));
            news = true;
        }
        for (View root : new ArrayList<>(windows.keySet())) {
            if (now.contains(root)) continue;
            out.println("window: - " + windows.remove(root));
            news = true;
        }
        return news;
    }

    private void started(Intent i, int requestCode) {
        Entry top = null;
        for (Entry e : stack) if (e.act != null) top = e;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(i.getAction())) {
            permission = i;
            permissionStarter = top.act;
            out.println("permission request: " + Arrays.toString(i.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            return;
        }
        StringBuilder b = new StringBuilder("started: ");
        ComponentName c = i.getComponent();
        b.append(c != null ? c.getClassName() : i.getAction());
        if (i.getData() != null) b.append(' ').append(i.getData());
        Bundle x = i.getExtras();
        if (x != null) for (String k : x.keySet()) b.append(' ').append(k).append('=').append(x.get(k));
        out.println(b.append(requestCode >= 0 ? " (request " + requestCode + ")" : ""));
        Entry e = new Entry();
        e.intent = i;
        e.requestCode = requestCode;
        e.starter = top.act;
        // The starter is only paused, never stopped, while another Activity is on top; Android
        // also stops an Activity that an opaque one fully covers.
        if (!top.paused) top.ctrl.pause();
        top.paused = true;
        stack.add(e);
        // An Intent for another package is only recorded and shows no screen, whereas a device
        // would open the other app's Activity.
        if (c == null || !c.getPackageName().equals(app.getPackageName())) return;
        try {
            e.ctrl = Robolectric.buildActivity(Class.forName(c.getClassName()).asSubclass(Activity.class), i).setup();
            e.act = e.ctrl.get();
        } catch (ClassNotFoundException notOurs) {
            // recorded only, like a foreign screen
        }
    }

    /** Hands a closed Activity's result to its starter and resumes the starter. */
    private void returnTo(Entry e, int code, Intent data) {
        if (e.requestCode >= 0) shadowOf(e.starter).receiveResult(e.intent, code, data);
        for (Entry s : stack) {
            if (s.act != e.starter || !s.paused || s.act.isFinishing()) continue;
            s.paused = false;
            s.ctrl.resume();
        }
    }

    // ---- commands ----

    private void tap(String id, int n) {
        List<View> found = find(id, View.class);
        View v = found.isEmpty() ? null : found.get(0) instanceof AdapterView || n < 0 ? found.get(0) : n < found.size() ? found.get(n) : null;
        if (v == null) {
            out.println("no visible view " + id + (n >= 0 ? " #" + n : ""));
        } else if (v instanceof AdapterView && n >= 0) {
            AdapterView<?> av = (AdapterView<?>) v;
            View row = av.getChildAt(n - av.getFirstVisiblePosition());
            av.performItemClick(row != null ? row : av.getAdapter().getView(n, null, av), n, av.getItemIdAtPosition(n));
        } else {
            click(v);
        }
    }

    /** Clicks the view, or the nearest ancestor that listens, or the list row that holds it. */
    private static void click(View v) {
        for (View t = v; ; t = (View) t.getParent()) {
            if (!t.isEnabled()) {
                out.println("disabled: " + idName(t));
                return;
            }
            if (t.hasOnClickListeners()) {
                t.performClick();
                return;
            }
            if (t.getParent() instanceof AdapterView) {
                AdapterView<?> av = (AdapterView<?>) t.getParent();
                int pos = av.getPositionForView(t);
                av.performItemClick(t, pos, av.getItemIdAtPosition(pos));
                return;
            }
            if (!(t.getParent() instanceof View)) break;
        }
        v.performClick();
    }

    private void back() {
        Entry e = stack.get(stack.size() - 1);
        if (e.act == null) {
            stack.remove(e);
            out.println("closed: " + (e.intent.getComponent() != null ? e.intent.getComponent().getClassName() : e.intent.getAction()));
            // Backing out of such a recorded screen always gives RESULT_CANCELED with no data,
            // while a real Activity of another app could set its own result.
            returnTo(e, Activity.RESULT_CANCELED, null);
            return;
        }
        View top = null;
        for (View root : topDown()) {
            if ((((WindowManager.LayoutParams) root.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                top = root;
                break;
            }
        }
        if (top == null) {
            out.println("no window takes the key");
            return;
        }
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        if (e.starter != null && top == e.act.getWindow().getDecorView() && !e.act.isFinishing()) e.act.finish();
    }

    private void answerPermission(boolean allow) {
        if (permission == null) {
            out.println("no permission request");
            return;
        }
        String[] names = permission.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) shadowOf(app).grantPermissions(names);
        else shadowOf(app).denyPermissions(names);
        Intent request = permission;
        permission = null;
        shadowOf(permissionStarter).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
    }

    // ---- windows and views ----

    private static List<View> topDown() {
        List<View> list = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) if (root.isShown()) list.add(0, root);
        return list;
    }

    /** The matching visible views of the top-most window that has any. */
    private static List<View> find(String id, Class<?> type) {
        List<View> found = new ArrayList<>();
        for (View root : topDown()) {
            collect(root, id, type, found);
            if (!found.isEmpty()) break;
        }
        return found;
    }

    private static void collect(View v, String id, Class<?> type, List<View> out) {
        if (!v.isShown()) return;
        // A view is named by its id, or, when it has none, by its text.
        String text = v instanceof TextView && v.getId() == View.NO_ID ? ((TextView) v).getText().toString() : null;
        if (type.isInstance(v) && (id.equals(idName(v)) || id.equals(text))) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, type, out);
    }

    /** Prints the visible texts (with id names), lists and tappable ids under v. */
    private static void dump(View v, boolean detached) {
        if (detached ? v.getVisibility() != View.VISIBLE : !v.isShown()) return;
        String id = idName(v);
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String text = t.getText().length() == 0 && t instanceof EditText ? "[" + t.getHint() + "]" : t.getText().toString();
            if (v instanceof CompoundButton) text += ((CompoundButton) v).isChecked() ? " [x]" : " [ ]";
            if (id != null || !text.isEmpty()) out.println("  " + (id == null ? "-" : id) + ": " + text);
        } else if (v instanceof AdapterView) {
            AdapterView<?> av = (AdapterView<?>) v;
            int count = av.getAdapter() == null ? 0 : av.getAdapter().getCount();
            out.println("  " + id + ": list of " + count);
            for (int i = 0; i < count; i++) {
                View row = av.getChildAt(i - av.getFirstVisiblePosition());
                out.println("  #" + i);
                dump(row != null ? row : av.getAdapter().getView(i, null, av), detached || row == null);
            }
            return;
        } else if (v instanceof WebView) {
            out.println("  " + id + ": " + ((WebView) v).getUrl());
        } else if (id != null && v.isClickable()) {
            out.println("  " + id + " [tap]");
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), detached);
    }

    private static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i))).append(' ');
        return b.toString().trim();
    }

    private static String idName(View v) {
        if (v.getId() == View.NO_ID) return null;
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return null;
        }
    }

    /** The window's owner: Activity, DialogFragment (or Dialog), PopupWindow, else the root view's class. */
    private String name(View root) {
        Object owner = root;
        try {
            owner = ((Window) ReflectionHelpers.getField(root, "mWindow")).getCallback();
        } catch (RuntimeException notDecor) {
            try {
                owner = ReflectionHelpers.getField(root, "this$0");
            } catch (RuntimeException notPopup) {
                // a view added through WindowManager
            }
        }
        for (Entry e : stack) {
            Fragment f = e.act == null || !(owner instanceof Dialog) ? null : fragmentOf(e.act.getFragmentManager(), (Dialog) owner);
            if (f != null) owner = f;
        }
        String n = owner.getClass().getName();
        return n.substring(n.lastIndexOf('.') + 1);
    }

    private static Fragment fragmentOf(FragmentManager fm, Dialog d) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() == d) return f;
            Fragment c = fragmentOf(f.getChildFragmentManager(), d);
            if (c != null) return c;
        }
        return null;
    }
}
