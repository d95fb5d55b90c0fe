package com.solteto.visiongroup;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;
import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.solteto.stubs.StubBackend;
import com.squareup.picasso.Picasso;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the host's part for the tests and the start example: the stand-in backend, Firebase's init
 * provider, the permissions a user grants, starting the activities the app asks for, and a look at
 * what the screen shows.
 */
public final class AppHost {
    private AppHost() {}

    static final List<ActivityController<?>> STARTED = new ArrayList<>();

    /** A condition on what the app shows or has sent. */
    public interface Check {
        boolean holds() throws Exception;
    }

    /** Stand-in running on fresh seed data, Firebase set up as the manifest's provider would. */
    public static Application start() throws Exception {
        StubBackend.ensureStarted();
        StubBackend.reset();
        Application app = RuntimeEnvironment.getApplication();
        if (FirebaseApp.getApps(app).isEmpty()) {
            Robolectric.setupContentProvider(FirebaseInitProvider.class, app.getPackageName() + ".firebaseinitprovider");
        }
        return app;
    }

    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE);
    }

    /** Launches the activity that the manifest names as the launcher, as Android would. */
    public static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(main, 0);
        assertNotNull("no launcher activity", info);
        return start(main.setClassName(app, info.activityInfo.name));
    }

    /** Starts the activity an intent names, through its whole start-up. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        STARTED.add(controller);
        return controller.setup().get();
    }

    /** Recreates a running activity as Android does after its process was ended: the app's statics are gone. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T afterProcessDeath(T running, Class<?> holder, String staticField) {
        ReflectionHelpers.setStaticField(holder, staticField, null);
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == running) return (T) controller.recreate().get();
        }
        throw new AssertionError("not started here: " + running);
    }

    /** Hands a new intent to a running activity, as Android does for one that is singleTop and on top. */
    public static void deliver(Activity running, Intent intent) {
        for (ActivityController<?> controller : STARTED) {
            if (controller.get() == running) controller.newIntent(intent);
        }
        idle();
    }

    /** Ends every activity a test started, as Android does when their task goes away. */
    public static void stopAll() {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            try {
                STARTED.get(i).get().finish();
                STARTED.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // already ended by the app itself
            }
        }
        STARTED.clear();
    }

    /**
     * Shuts Picasso's singleton down, so that the next test gets a new one, as a new process would. Robolectric
     * empties every looper's queue after a test: a hunt that spans that loses its decode count, and Picasso 2.5.2,
     * which averages transformed bitmaps by that count, then kills its stats thread with a division by zero.
     */
    public static void stopPicasso() {
        Picasso old = ReflectionHelpers.getStaticField(Picasso.class, "singleton");
        ReflectionHelpers.setStaticField(Picasso.class, "singleton", null);
        if (old != null) old.shutdown();
        idle();
    }

    /** Starts the activity that {@code from} asked for last (startActivity or startActivityForResult). */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", next);
        return start(next);
    }

    /** A later launch: the intro seen once, the permissions granted, the login screen shown. */
    public static Activity toLogin() throws Exception {
        grantPermissions();
        Activity splash = launch();
        waitFor("the intro", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity intro = follow(splash);
        intro.findViewById(R.id.btnGetStarted).performClick();
        Activity login = follow(intro);
        waitFor("the login screen", () -> login.findViewById(R.id.btn_login) != null);
        return login;
    }

    /** Types the e-mail and password and presses Login. */
    public static void login(Activity splash, String email, String password) {
        ((TextView) splash.findViewById(R.id.etxt_username)).setText(email);
        ((TextView) splash.findViewById(R.id.etxt_password)).setText(password);
        splash.findViewById(R.id.btn_login).performClick();
        idle();
    }

    /** Signs in and picks the branch (none for a student the app sends straight home); returns the home screen. */
    public static <T extends Activity> T home(String email, String password, String branch) throws Exception {
        Activity splash = toLogin();
        login(splash, email, password);
        if (branch != null) tap(splash, branch);
        waitFor("the home screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return follow(splash);
    }

    /** Answers the activity's permission request as the system's dialog would, after the user's choice. */
    public static void answerPermissions(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) grantPermissions();
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The network as the app's ConnectivityManager reports it. */
    public static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The app's preferences file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
    }

    /** How many requests the stand-in has had for this script (path end) since the test began. */
    public static long sent(String script) throws IOException {
        return StubBackend.requests().stream().filter(r -> r.contains("/" + script + " ")).count();
    }

    /** Every script the app called since the test began went over TLS. */
    public static void allOverTls() throws IOException {
        for (String r : StubBackend.requests()) {
            if (r.contains(".php ")) assertTrue("sent in the clear: " + r, r.startsWith("https "));
        }
    }

    /** The JSON body of the last request for this script. */
    public static JSONObject lastBody(String script) throws Exception {
        String last = null;
        for (String r : StubBackend.requests()) if (r.contains("/" + script + " ")) last = r;
        assertNotNull("nothing sent to " + script, last);
        return new JSONObject(last.substring(last.indexOf(script) + script.length() + 1));
    }

    /** Picks the spinner entry that shows this text, once it is listed, as a user's choice would. */
    public static void choose(Spinner spinner, String text) throws Exception {
        waitFor("\"" + text + "\" in the list", () -> position(spinner, text) >= 0);
        spinner.setSelection(position(spinner, text));
        idle();
    }

    static int position(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (String.valueOf(spinner.getItemAtPosition(i)).equals(text)) return i;
        }
        return -1;
    }

    /** Runs the main looper, with the clock moving, until the condition holds. */
    public static void waitFor(String what, Check done) throws Exception {
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.holds()) return;
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out waiting for " + what + "; last toast: " + ShadowToast.getTextOfLatestToast()
                        + "; requests: " + StubBackend.requests());
            }
            Thread.sleep(5);
        }
    }

    /** Waits until the activity, or a dialog over it, shows this text. */
    public static void waitForText(Activity activity, String text) throws Exception {
        waitFor("\"" + text + "\" on screen", () -> shown(activity, text) != null);
    }

    /**
     * The view that shows this text (the whole text, else a part of it): in the newest showing dialog that
     * has it, else in the activity.
     */
    public static View shown(Activity activity, String text) {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = new ArrayList<>(ShadowDialog.getShownDialogs());
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(activity.getWindow().getDecorView());
        for (View root : roots) {
            View v = find(root, text, true);
            if (v == null) v = find(root, text, false);
            if (v != null) return v;
        }
        return null;
    }

    /** Taps the view that shows this text, as a finger would: on itself, its list row or its clickable parent. */
    public static void tap(Activity activity, String text) throws Exception {
        waitForText(activity, text);
        View v = shown(activity, text);
        View child = v;
        for (ViewParent p = v.getParent(); p instanceof View && !child.isClickable(); p = p.getParent()) {
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                idle();
                return;
            }
            child = (View) p;
        }
        child.performClick();
        idle();
    }

    /** Closes the dialogs that are showing, as the back key would. */
    public static void stopDialogs() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.dismiss();
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static View find(View root, String text, boolean whole) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView) {
            String shows = ((TextView) root).getText().toString();
            if (whole ? shows.equals(text) : shows.contains(text)) return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text, whole);
                if (found != null) return found;
            }
        }
        return null;
    }
}
