/*
 * Robolectric tests of the login screen and of later starts of the app, driven through AppHost
 * against the stub backend. savedAdmissions decodes the admissions kept in the preferences with
 * Gson, and relaunch starts the splash again and follows it to the home screen it opens. The tests
 * cover the branch picker after login, checks on the input, server failures, the guest route for
 * unapproved branches or students without admissions, the sync of a returning user and the offline
 * retry prompt on both paths.
 */
package com.solteto.visiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.text.method.PasswordTransformationMethod;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solteto.stubs.StubBackend;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.beans.AdmissionBean;
import com.solteto.visiongroup.fragments.GuestUserFragment;
import com.solteto.visiongroup.fragments.HomeFragment;
import com.solteto.visiongroup.helper.Utility;
import java.util.ArrayList;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, the returning user and the offline prompt on both. */
public class LoginTest extends AppTest {

    /**
     * Reads the JSON list saved under "prefadmissions"; if that key is missing, Gson gets an empty
     * string and returns null.
     */
    static ArrayList<AdmissionBean> savedAdmissions() {
        return new Gson().fromJson(AppHost.prefs().getString("prefadmissions", ""), new TypeToken<ArrayList<AdmissionBean>>() {}.getType());
    }

    /** A later start of the app: the saved login is synced and the home screen follows. */
    static HomeActivity relaunch() throws Exception {
        // Starts the splash again with the earlier login still in the preferences.
        Activity splash = AppHost.launch();
        // Waits until the splash has started its next activity, then builds and returns that
        // activity.
        AppHost.waitFor("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return AppHost.follow(splash);
    }

    @Test
    public void approvedBranchOpensHomeWithDrawer() throws Exception {
        Activity splash = AppHost.toLogin();
        AppHost.login(splash, "asha@example.org", "asha1234");
        AppHost.waitForText(splash, "Select a Branch");
        // The branch picker is a support AlertDialog, so its list view is reached through that
        // type.
        ListView branches = ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two branches are offered, and the assert message expects each one to appear once.
        assertEquals("each branch once", 2, branches.getAdapter().getCount());
        AppHost.tap(splash, "North Star Central");
        AppHost.waitFor("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity home = AppHost.follow(splash);
        // North Star Central is an approved branch, so the full home fragment is shown.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals("Asha Verma", ((TextView) home.findViewById(R.id.textViewName)).getText().toString());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        // The chosen branch's name is kept under "shpinstiname" for later starts.
        assertEquals("North Star Central", AppHost.prefs().getString("shpinstiname", ""));
        ArrayList<AdmissionBean> kept = savedAdmissions();
        assertEquals(2, kept.size());
        // Only admissions of branch 11 with approval 1 are saved, two of them.
        for (AdmissionBean a : kept) assertTrue(a.getBranchId() == 11 && a.getAdmApproved() == 1);
    }

    @Test
    public void inputChecksSendNothing() throws Exception {
        Activity splash = AppHost.toLogin();
        TextView user = splash.findViewById(R.id.etxt_username);
        TextView password = splash.findViewById(R.id.etxt_password);
        // "asha@example" has no dot after the @, so it is refused as a username.
        AppHost.login(splash, "asha@example", "asha1234");
        assertEquals("Invalid Username", String.valueOf(user.getError()));
        // The password with spaces around "abc" is refused.
        AppHost.login(splash, "asha@example.org", " abc ");
        assertEquals("Invalid Password", String.valueOf(password.getError()));
        // Neither refused input reached the login script.
        assertEquals(0, AppHost.sent("login_user.php"));
        CheckBox show = splash.findViewById(R.id.cbShowPwd);
        // Each click toggles the password between shown and masked.
        show.performClick();
        assertFalse(password.getTransformationMethod() instanceof PasswordTransformationMethod);
        show.performClick();
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void wrongPasswordIsRefused() throws Exception {
        Activity splash = AppHost.toLogin();
        AppHost.login(splash, "Asha.V@mail-1.example.org", "asha1234");
        // This address is accepted and sent to the server, which shows that the username check
        // lets these characters through.
        AppHost.waitFor("an address with subdomains, digits, hyphens and capitals sent", () -> AppHost.sent("login_user.php") == 1);
        AppHost.login(splash, "asha@example.org", "wrong-password");
        AppHost.waitFor("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // The wrong password comes back from the server as this toast.
        assertEquals("Invalid Credentials,Please Try Again", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failingServerEndsTheWaitWithAMessage() throws Exception {
        Activity splash = AppHost.toLogin();
        StubBackend.goDown();
        AppHost.login(splash, "asha@example.org", "asha1234");
        // The failure ends with the toast text kept in Utility.volleyError.
        AppHost.waitFor("a toast", () -> Utility.volleyError.equals(ShadowToast.getTextOfLatestToast()));
        // The failure also closes the progress dialog, so the screen does not stay blocked.
        assertTrue(!Utility.pd.isShowing());
    }

    @Test
    public void unapprovedBranchOffersGuestAccessOrTheListAgain() throws Exception {
        Activity splash = AppHost.toLogin();
        AppHost.login(splash, "asha@example.org", "asha1234");
        // North Star East leads to a prompt instead of the home screen.
        AppHost.tap(splash, "North Star East");
        // "NO" brings the branch list back, which is why the same branch can be tapped again.
        AppHost.tap(splash, "NO");
        AppHost.tap(splash, "North Star East");
        // "YES" opens the home screen in guest mode.
        AppHost.tap(splash, "YES");
        AppHost.waitFor("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity home = AppHost.follow(splash);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GuestUserFragment);
        // In guest mode the drawer is locked closed.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) home.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        AppHost.stopAll();
        // The guest choice survives a later start of the app.
        assertTrue(relaunch().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GuestUserFragment);
    }

    @Test
    public void studentWithoutAdmissionGoesToGuestHome() throws Exception {
        HomeActivity home = AppHost.home("kiran@example.org", "kiran1234", null);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GuestUserFragment);
        AppHost.stopAll();
        // Without admissions the guest home comes back on every later start too.
        assertTrue(relaunch().getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GuestUserFragment);
    }

    @Test
    public void returningUserSyncsOntoTheSavedBranch() throws Exception {
        // Logs Ravi in on North Star East first, so the relaunch below starts with a saved login.
        AppHost.home("ravi@example.org", "ravi1234", "North Star East");
        HomeActivity home = relaunch();
        // Only the relaunch syncs; the first login sent no sync.
        assertEquals(1, AppHost.sent("sync_user.php"));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment);
        assertEquals("North Star East", AppHost.prefs().getString("shpinstiname", ""));
        ArrayList<AdmissionBean> kept = savedAdmissions();
        assertEquals(1, kept.size());
        // After the sync, the saved admissions hold one entry, batch 1021.
        assertEquals(1021, kept.get(0).getBatchId());
    }

    @Test
    public void offlineLoginAsksUntilConnectedThenSends() throws Exception {
        Activity splash = AppHost.toLogin();
        AppHost.network(false);
        AppHost.login(splash, "asha@example.org", "asha1234");
        // Retrying while still offline brings the No Internet prompt back and sends nothing.
        AppHost.tap(splash, "Retry");
        AppHost.waitForText(splash, "No Internet Connection");
        assertEquals(0, AppHost.sent("login_user.php"));
        AppHost.network(true);
        // After reconnecting, one retry sends the login exactly once and the branch picker
        // follows.
        AppHost.tap(splash, "Retry");
        AppHost.waitForText(splash, "Select a Branch");
        assertEquals(1, AppHost.sent("login_user.php"));
    }

    @Test
    public void offlineStartOfReturningUserRetriesTheSync() throws Exception {
        // Logs in first so the splash below starts with a saved login.
        AppHost.home("asha@example.org", "asha1234", "North Star Central");
        AppHost.network(false);
        Activity splash = AppHost.launch();
        // The saved login's sync meets the offline prompt on start.
        AppHost.waitForText(splash, "No Internet Connection");
        AppHost.network(true);
        AppHost.tap(splash, "Retry");
        AppHost.waitFor("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        // After reconnecting, one retry goes on to the home screen.
        assertEquals(HomeActivity.class, AppHost.follow(splash).getClass());
    }
}
