/*
 * Checks what happens when the app is launched. A first launch goes from SplashActivity to
 * IntroActivity; the splash it returns to asks for the runtime permissions before the login screen
 * appears. An installed versionName of 0.9 brings an update prompt instead. launchPastIntro is the
 * way in for the permission tests, since its Get Started tap records the intro as seen. Whether a
 * denial is asked again depends on the rationale flag set on the package manager before the
 * answer.
 */
package com.solteto.visiongroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import com.solteto.visiongroup.activities.IntroActivity;
import com.solteto.stubs.StubBackend;
import com.solteto.visiongroup.activities.SplashActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** The start: store check, intro on the first launch, permissions and the update prompt. */
public class StartTest extends AppTest {

    /**
     * The permissions the splash must request, in this order, since assertArrayEquals compares
     * them position by position.
     */
    static final String[] ASKED = {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.INTERNET", "android.permission.CAMERA",
            "android.permission.CALL_PHONE"};

    /**
     * Launches SplashActivity, follows it to IntroActivity and taps Get Started, which must store
     * 1 under shpintroseen. Returns the activity the intro starts, which the callers use as the
     * splash.
     */
    Activity launchPastIntro() throws Exception {
        Activity splash = AppHost.launch();
        assertEquals(SplashActivity.class, splash.getClass());
        assertNotNull(splash.findViewById(R.id.splashLayout));
        AppHost.waitFor("the intro", () -> shadowOf(splash).peekNextStartedActivity() != null);
        Activity intro = AppHost.follow(splash);
        assertEquals(IntroActivity.class, intro.getClass());
        intro.findViewById(R.id.btnGetStarted).performClick();
        assertEquals(1, AppHost.prefs().getInt("shpintroseen", 0));
        return AppHost.follow(intro);
    }

    /** The versionName the system reports for the installed app. */
    static void installedVersion(String name) {
        // Writes into Robolectric's mutable PackageInfo for the app's own package, which the
        // package manager then reports to the app.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
    }

    @Test
    public void firstLaunchShowsIntroThenLaterLaunchAsksPermissionsBeforeLogin() throws Exception {
        Activity splash = launchPastIntro();
        AppHost.waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(ASKED, request.requestedPermissions);
        // With a rationale to show, a denial leads to a second request instead of closing the
        // splash. permissionsDeniedForGoodCloseTheSplash covers the default value of false.
        shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        AppHost.answerPermissions(splash, false);
        // Compared by reference: a different PermissionsRequest object means a new request was
        // made.
        assertTrue("a denial asks again", shadowOf(splash).getLastRequestedPermission() != request);
        // The login screen is not shown while the permissions are still denied.
        assertTrue(splash.findViewById(R.id.btn_login) == null);
        AppHost.answerPermissions(splash, true);
        AppHost.waitFor("the login screen", () -> splash.findViewById(R.id.btn_login) != null);
    }

    /**
     * The rationale stays at Robolectric's default of false here, so one denial finishes the
     * splash and no further request follows.
     */
    @Test
    public void permissionsDeniedForGoodCloseTheSplash() throws Exception {
        Activity splash = launchPastIntro();
        AppHost.waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        AppHost.answerPermissions(splash, false);
        assertTrue("asked no more", shadowOf(splash).getLastRequestedPermission() == request);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void storeListingOutOfReachStillStartsTheApp() throws Exception {
        // StubBackend.goDown makes the store listing answer 503, yet the app must still pass the
        // intro and reach its permission request.
        StubBackend.goDown();
        Activity splash = launchPastIntro();
        AppHost.waitFor("the permission request", () -> shadowOf(splash).getLastRequestedPermission() != null);
    }

    @Test
    public void outdatedInstallIsSentToTheStoreListing() throws Exception {
        installedVersion("0.9");
        Activity splash = AppHost.launch();
        AppHost.tap(splash, "Update");
        Intent market = shadowOf(splash).getNextStartedActivity();
        // Robolectric does not check activities by default, so the market: intent counts as
        // started and the market listing is tried first.
        assertEquals("market://details?id=com.solteto.visiongroup", market.getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void outdatedInstallWithoutMarketAppOpensTheWebListing() throws Exception {
        installedVersion("0.9");
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(pm).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addDataScheme("https");
        web.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(pm).addIntentFilterForActivity(browser, web);
        // checkActivities(true) makes startActivity throw ActivityNotFoundException when nothing
        // resolves the intent. Only the browser added above handles https VIEW, so the market:
        // intent fails and the app falls back to the web listing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity splash = AppHost.launch();
        AppHost.tap(splash, "Update");
        assertEquals("https://play.google.com/store/apps/details?id=com.solteto.visiongroup",
                shadowOf(splash).getNextStartedActivity().getDataString());
    }

    @Test
    public void outdatedInstallCancelEndsTheApp() throws Exception {
        installedVersion("0.9");
        Activity splash = AppHost.launch();
        // Cancel on the update prompt closes the splash rather than moving on.
        AppHost.tap(splash, "Cancel");
        assertTrue(splash.isFinishing());
    }
}
