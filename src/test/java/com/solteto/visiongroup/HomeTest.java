package com.solteto.visiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import com.daimajia.slider.library.SliderLayout;
import com.solteto.visiongroup.activities.AllBatchActivity;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.activities.SplashActivity;
import com.solteto.visiongroup.fragments.AboutUsFragment;
import com.solteto.visiongroup.fragments.DetailsFragment;
import com.solteto.visiongroup.fragments.DigitalBoardFragment;
import com.solteto.visiongroup.fragments.FeeDetailsFragment;
import com.solteto.visiongroup.fragments.HistoryFragment;
import java.util.Collections;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Home, digital board, switch branch, About Us and logout. */
public class HomeTest extends AppTest {

    /**
     * Idling first lets a pending fragment transaction from the last click commit; without it the
     * lookup could still return the fragment that was there before.
     */
    static Fragment shownFragment(HomeActivity home) {
        AppHost.idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * performIdentifierAction runs the menu's selection handling as a drawer tap would, without
     * opening the drawer; the idle lets the resulting transaction or activity start settle.
     */
    static void drawer(HomeActivity home, int item) {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        AppHost.idle();
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks a new start; the
     * extra falls back to 0 when it is absent, which no card expects.
     */
    static int startedType(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(AllBatchActivity.class.getName(), next.getComponent().getClassName());
        return next.getIntExtra("fragment_type", 0);
    }

    @Test
    public void homeShowsQuoteAndSlidesAndItsCardsOpenEachScreen() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        AppHost.waitForText(home, "Practice makes perfect.");
        SliderLayout slider = home.findViewById(R.id.slider);
        assertEquals("http://backend.example/images/slide1.png", slider.getCurrentSlider().getUrl());
        assertNull("installed version is the latest", AppHost.shown(home, "A new version is available"));
        // Each pair is a card view and the fragment_type its click must pass to AllBatchActivity;
        // for example cvTest must start it with 3.
        int[][] cards = {{R.id.cvInbox, 1}, {R.id.cvAssignment, 2}, {R.id.cvTest, 3}, {R.id.cvRanking, 4}};
        for (int[] card : cards) {
            home.findViewById(card[0]).performClick();
            assertEquals(card[1], startedType(home));
        }
        // The Profile and Digital cards swap the content fragment inside HomeActivity instead of
        // starting an activity, and the title is read from the static HomeActivity.toolbar.
        home.findViewById(R.id.cvProfile).performClick();
        assertTrue(shownFragment(home) instanceof DetailsFragment);
        assertEquals("Profile", HomeActivity.toolbar.getTitle());
        // The wait is needed because cvDigital exists again only once the back press has restored
        // the home layout.
        home.onBackPressed();
        AppHost.waitFor("home again", () -> home.findViewById(R.id.cvDigital) != null);
        home.findViewById(R.id.cvDigital).performClick();
        assertTrue(shownFragment(home) instanceof DigitalBoardFragment);
        assertEquals("Digital Board", HomeActivity.toolbar.getTitle());
    }

    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        int[][] batches = {{R.id.nav_item_inbox, 1}, {R.id.nav_item_assignments, 2}, {R.id.nav_item_tests, 3}, {R.id.nav_item_ranking, 4}};
        for (int[] item : batches) {
            drawer(home, item[0]);
            assertEquals(item[1], startedType(home));
        }
        // Each row gives a drawer item, the fragment class it shows, the action bar title and a
        // seed-data text that fragment must display; for example Fee Detail must show 24000.
        Object[][] screens = {{R.id.nav_item_history, HistoryFragment.class, "History", "Not Approved"},
                {R.id.nav_item_fee_detail, FeeDetailsFragment.class, "Fee Detail", "24000"}, {R.id.nav_item_details, DetailsFragment.class, "Profile", "Asha Verma"},
                {R.id.nav_item_digital, DigitalBoardFragment.class, "Digital Board", "The library now stays open until 8 PM."},
                {R.id.nav_item_about, AboutUsFragment.class, "About Us", "Version 1.0"}};
        for (Object[] screen : screens) {
            drawer(home, (Integer) screen[0]);
            assertEquals(screen[1], shownFragment(home).getClass());
            assertEquals(screen[2], home.getSupportActionBar().getTitle());
            AppHost.waitForText(home, (String) screen[3]);
        }
        assertNotNull(AppHost.shown(home, "Vision Group"));
    }

    @Test
    public void finishedDownloadIsAnnouncedOnTheHomeScreen() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        // The broadcast goes through the activity's context, so the home screen's registered
        // receiver is what shows the message.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        AppHost.waitForText(home, "File Successfully Downloaded");
    }

    @Test
    public void newerPublishedVersionOffersTheUpdate() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionCode = 0;
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        AppHost.tap(home, "Update");
        assertEquals("market://details?id=com.solteto.visiongroup", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void digitalBoardShowsTheBranchMessagesAndReloads() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        drawer(home, R.id.nav_item_digital);
        AppHost.waitForText(home, "The library now stays open until 8 PM.");
        RecyclerView grid = home.findViewById(R.id.recyclerViewGeneral);
        // This branch has two seeded messages, and the date and time are expected in the formats
        // shown.
        assertEquals(2, grid.getAdapter().getItemCount());
        assertNotNull(AppHost.shown(home, "14 Aug 2017"));
        assertNotNull(AppHost.shown(home, "02:05 PM"));
        // The listener is taken from SwipeRefreshLayout's private mListener field and called
        // directly, as a pull would; the reload counts as done only at the second
        // retrieve_messages.php request, the first coming from opening the board, and once the
        // refresh indicator has stopped.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(home.findViewById(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
        AppHost.waitFor("the reload", () -> AppHost.sent("retrieve_messages.php") == 2
                && !((SwipeRefreshLayout) home.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
    }

    @Test
    public void digitalBoardOfABranchWithoutMessages() throws Exception {
        // This account's branch has no seeded messages, and the only sign of that is a toast.
        HomeActivity home = AppHost.home("dev@example.org", "dev12345", "Lakeside Main");
        drawer(home, R.id.nav_item_digital);
        AppHost.waitFor("a toast", () -> "No Messages".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void switchKeepsOnlyApprovedAdmissionsOfTheChosenBranch() throws Exception {
        // This account is approved at North Star East, so the switch must store that name and
        // branch id 12 and keep only the one admission of that branch, batch 1021.
        HomeActivity home = AppHost.home("ravi@example.org", "ravi1234", "North Star Central");
        drawer(home, R.id.nav_item_switch);
        AppHost.tap(home, "North Star East");
        assertEquals("North Star East", AppHost.prefs().getString("shpinstiname", ""));
        assertEquals(12, AppHost.prefs().getInt("shpprefbranch", 0));
        assertEquals(1021, LoginTest.savedAdmissions().get(0).getBatchId());
        assertEquals(1, LoginTest.savedAdmissions().size());
        assertEquals("Home", home.getSupportActionBar().getTitle());
    }

    @Test
    public void switchToAnUnapprovedBranchIsRefused() throws Exception {
        // This account is not approved at North Star East, so the refusal must leave the stored
        // institute name as it was.
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        drawer(home, R.id.nav_item_switch);
        AppHost.tap(home, "North Star East");
        AppHost.waitForText(home, "You are not yet approved in this institute");
        assertEquals("North Star Central", AppHost.prefs().getString("shpinstiname", ""));
    }

    @Test
    public void logoutAsksThenKeepsOnlyTheIntroSeen() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        drawer(home, R.id.nav_item_logout);
        // NO only closes the dialog and leaves the activity running; the second request is
        // confirmed with YES, which must clear every preference except shpintroseen and start
        // SplashActivity, which then shows login because the intro flag remains.
        AppHost.tap(home, "NO");
        assertFalse(home.isFinishing());
        drawer(home, R.id.nav_item_logout);
        AppHost.waitForText(home, "Are you sure you want to logout?");
        AppHost.tap(home, "YES");
        assertEquals(Collections.singleton("shpintroseen"), AppHost.prefs().getAll().keySet());
        Activity splash = AppHost.follow(home);
        assertEquals(SplashActivity.class, splash.getClass());
        AppHost.waitFor("the login screen", () -> splash.findViewById(R.id.btn_login) != null);
    }
}
