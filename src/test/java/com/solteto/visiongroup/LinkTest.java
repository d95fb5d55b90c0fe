/*
 * Robolectric tests of linking a student to an institute, run through the AppHost and HomeTest
 * helpers against the stub backend. linkDialog answers the first dialog with an institute code and
 * returns the branch, course and batch dialog that follows. linkBiology and
 * switchCourseAfterABatch fill that dialog fully or partly, and guestHome brings up a student with
 * no admissions. The tests check what reached the backend, counted and read back per script name,
 * and which toasts and dialogs follow. The guest home's link is checked under script names with
 * the finto_ prefix, the drawer's under plain ones.
 */
package com.solteto.visiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.solteto.stubs.StubBackend;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.activities.SplashActivity;
import com.solteto.visiongroup.fragments.AboutUsFragment;
import com.solteto.visiongroup.fragments.DetailsFragment;
import com.solteto.visiongroup.helper.Utility;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Linking an institute from the drawer and from the guest home, and the guest home. */
public class LinkTest extends AppTest {

    /** The institute dialog answered with a code; returns the branch/course/batch dialog that follows. */
    static Dialog linkDialog(Activity host, String code) throws Exception {
        // The first dialog's title text is what shows it is up, so waiting for it keeps the code
        // field from being looked up too early.
        AppHost.waitForText(host, "Institute Code");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtCode)).setText(code);
        AppHost.tap(host, "Submit");
        // The second dialog only appears after the backend answers the code, so this polls and
        // re-reads the latest dialog each time until one with a branch spinner is found.
        AppHost.waitFor("the link dialog", () -> ShadowDialog.getLatestDialog().findViewById(R.id.spnBranches) != null);
        // The latest dialog is now the link dialog, not the institute dialog the code was typed
        // into.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Picks Lakeside Main, Biology and Biology Morning and presses add, without waiting for any
     * answer. The spinners must first hold a single entry each, so a course or batch left over
     * from an earlier link fails the test.
     */
    static void linkBiology(Activity host, String code) throws Exception {
        Dialog dialog = linkDialog(host, code);
        assertEquals("no course or batch of an earlier link", 1, ((Spinner) dialog.findViewById(R.id.spnCourses)).getCount());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.spnBatches)).getCount());
        AppHost.choose(dialog.findViewById(R.id.spnBranches), "Lakeside Main");
        AppHost.choose(dialog.findViewById(R.id.spnCourses), "Biology");
        // Choosing the course fills its fee and duration, the same values the drawer test later
        // expects in the request body.
        assertEquals("6000", ((TextView) dialog.findViewById(R.id.txtCourseFee)).getText().toString());
        assertEquals("30 days", ((TextView) dialog.findViewById(R.id.edtCourseDura)).getText().toString());
        AppHost.choose(dialog.findViewById(R.id.spnBatches), "Biology Morning");
        dialog.findViewById(R.id.btnAddLink).performClick();
    }

    @Test
    public void drawerLinkSendsTheRequestOnceAndKnowsWhatIsLinked() throws Exception {
        // The third argument is the branch picked at login; the guest tests pass null.
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        HomeTest.drawer(home, R.id.nav_item_link);
        // The code is typed in lower case here and in upper case further down.
        linkBiology(home, "lake02");
        AppHost.waitForText(home, "Request Sent Successfully to Admin for Approval!");
        // The body of the last link request carries the chosen batch's id and the course fee as a
        // number, although the dialog shows it as text.
        JSONObject sent = AppHost.lastBody("link_institute.php");
        assertEquals(2001, sent.getInt("batch_id"));
        assertEquals(6000, sent.getInt("course_fees"));
        assertEquals("30 days", sent.getString("duration"));
        AppHost.tap(home, "DONE");
        HomeTest.drawer(home, R.id.nav_item_link);
        // The half-filled dialog in between sends no link, so the next attempt meets only the
        // Lakeside link made above.
        switchCourseAfterABatch(home);
        HomeTest.drawer(home, R.id.nav_item_link);
        // The upper-case code reaches the institute linked above with "lake02", so the attempt
        // ends in the already-linked toast instead of a second request.
        linkBiology(home, "LAKE02");
        AppHost.waitFor("a toast", () -> "Already Linked to This Institute!".equals(ShadowToast.getTextOfLatestToast()));
        // allOverTls is run over the whole test's traffic, after every request above was sent.
        AppHost.allOverTls();
    }

    /** A batch chosen, then another course: the link waits for a batch of that course. */
    static void switchCourseAfterABatch(Activity host) throws Exception {
        // Uses the North Star code, so its courses and batches differ from the Lakeside ones.
        Dialog dialog = linkDialog(host, "NSA01");
        AppHost.choose(dialog.findViewById(R.id.spnBranches), "North Star Central");
        AppHost.choose(dialog.findViewById(R.id.spnCourses), "Mathematics");
        AppHost.choose(dialog.findViewById(R.id.spnBatches), "Maths Morning");
        // Changing the course after a batch was chosen must drop that batch.
        AppHost.choose(dialog.findViewById(R.id.spnCourses), "Physics");
        // The Physics batches arrive asynchronously, so this waits until "Physics Weekday" has a
        // position in the batch spinner.
        AppHost.waitFor("the physics batches", () -> AppHost.position(dialog.findViewById(R.id.spnBatches), "Physics Weekday") >= 0);
        dialog.findViewById(R.id.btnAddLink).performClick();
        // Maths Morning stays visible until the new list arrives, but it is not kept: add is
        // refused with the batch toast and the dialog stays open.
        assertEquals("Select a batch to continue", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // The refused dialog is still showing, so it is closed here before the caller opens the
        // drawer again.
        AppHost.stopDialogs();
    }

    /** The guest home of a student without admissions, once its institutes have arrived. */
    static HomeActivity guestHome() throws Exception {
        // Kiran logs in with no branch and lands on the guest home.
        HomeActivity home = AppHost.home("kiran@example.org", "kiran1234", null);
        // Waits for exactly one institutes request and for the shared progress dialog Utility.pd
        // to close, so the institute list is loaded before a test taps anything.
        AppHost.waitFor("the institutes", () -> AppHost.sent("finto_retrieve_institutes.php") == 1 && !Utility.pd.isShowing());
        return home;
    }

    @Test
    public void batchOfAnEarlierCourseIsNotLinked() throws Exception {
        HomeActivity home = guestHome();
        AppHost.tap(home, "Link Institute");
        switchCourseAfterABatch(home);
        // The guest home sent no link request for the refused dialog.
        assertEquals(0, AppHost.sent("finto_link_institute.php"));
        HomeTest.drawer(home, R.id.nav_item_link);
        // On the guest home the drawer's link entry ends in this toast.
        assertEquals("Problem Loading Institutes, Try Again later.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestHomeComesBackWhole() throws Exception {
        HomeActivity home = guestHome();
        // Leaving for About Us and coming back rebuilds the guest home, which fetches the
        // institutes a second time.
        AppHost.tap(home, "About Us");
        home.onBackPressed();
        AppHost.waitFor("the institutes again", () -> AppHost.sent("finto_retrieve_institutes.php") == 2 && !Utility.pd.isShowing());
        AppHost.tap(home, "Link Institute");
        // The month spinner must still hold 13 entries after the second load; a list filled again
        // on top of the first would be longer.
        assertEquals("no times twice", 13, ((Spinner) linkDialog(home, "LAKE02").findViewById(R.id.spnCourseMonth)).getCount());
        AppHost.stopDialogs();

        // With the backend down, the third fetch on return fails.
        StubBackend.goDown();
        AppHost.tap(home, "About Us");
        home.onBackPressed();
        AppHost.waitFor("the failed institutes", () -> AppHost.sent("finto_retrieve_institutes.php") == 3 && !Utility.pd.isShowing());
        AppHost.tap(home, "Link Institute");
        // After the failed load, tapping Link Institute asks for the institutes a fourth time.
        AppHost.waitFor("the institutes asked again", () -> AppHost.sent("finto_retrieve_institutes.php") == 4);
    }

    @Test
    public void linkWantsABranchCourseAndBatch() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        HomeTest.drawer(home, R.id.nav_item_link);
        AppHost.waitForText(home, "Institute Code");
        Dialog institutes = ShadowDialog.getLatestDialog();
        // Switches the institute dialog to list mode and picks an institute, then back to code
        // mode with an unknown code.
        AppHost.tap(home, "Select from List");
        AppHost.choose(institutes.findViewById(R.id.spinnerInstitutes), "Lakeside Tutorials");
        institutes.findViewById(R.id.radioCode).performClick();
        ((EditText) institutes.findViewById(R.id.edtCode)).setText("NOPE");
        AppHost.tap(home, "Submit");
        // The unknown code is marked on the field itself and the dialog stays open, so linkDialog
        // can reuse it below.
        assertEquals("Enter a Valid Institute Code", String.valueOf(((EditText) institutes.findViewById(R.id.edtCode)).getError()));
        Dialog dialog = linkDialog(home, "LAKE02");
        // Presses add with nothing chosen.
        dialog.findViewById(R.id.btnAddLink).performClick();
        // showedToast looks at every toast shown so far, so all three missing choices are
        // reported, not only the latest.
        assertTrue(ShadowToast.showedToast("Select a branch to continue"));
        assertTrue(ShadowToast.showedToast("Select a course to continue"));
        assertTrue(ShadowToast.showedToast("Select a batch to continue"));
        assertTrue(dialog.isShowing());
        // None of the refused adds reached the link script.
        assertEquals(0, AppHost.sent("link_institute.php"));
    }

    @Test
    public void offlineBatchChoiceRetriesTheBatches() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        HomeTest.drawer(home, R.id.nav_item_link);
        Dialog dialog = linkDialog(home, "LAKE02");
        AppHost.choose(dialog.findViewById(R.id.spnBranches), "Lakeside Main");
        // The network is cut after the branch, so only the batch request for the chosen course
        // meets the offline prompt.
        AppHost.network(false);
        AppHost.choose(dialog.findViewById(R.id.spnCourses), "Biology");
        // Retrying while still offline brings the No Internet prompt back.
        AppHost.tap(home, "Retry");
        AppHost.waitForText(home, "No Internet Connection");
        AppHost.network(true);
        AppHost.tap(home, "Retry");
        // After reconnecting, one retry sends the batch request exactly once.
        AppHost.waitFor("the batches", () -> AppHost.sent("retrieve_batches.php") == 1 && !Utility.pd.isShowing());
        // The retry does not fetch the courses again.
        assertEquals(1, AppHost.sent("retrieve_courses.php"));
    }

    @Test
    public void guestHomeLinksThroughTheGuestScriptsAndOffersItsCards() throws Exception {
        HomeActivity home = guestHome();
        AppHost.tap(home, "Link Institute");
        linkBiology(home, "LAKE02");
        AppHost.waitForText(home, "Request Sent Successfully to Admin for Approval!");
        // Kiran's student id is sent with the guest link.
        assertEquals(504, AppHost.lastBody("finto_link_institute.php").getInt("student_id"));
        // The guest link fetched the branches once.
        assertEquals(1, AppHost.sent("alchemy_retrieve_branches.php"));
        AppHost.tap(home, "DONE");
        AppHost.allOverTls();

        // Games and Quiz only answer with a toast.
        AppHost.tap(home, "Games");
        assertEquals("Coming Soon!!", ShadowToast.getTextOfLatestToast());
        AppHost.tap(home, "Quiz");
        assertEquals("Coming Soon!!", ShadowToast.getTextOfLatestToast());
        AppHost.tap(home, "About Us");
        assertTrue(HomeTest.shownFragment(home) instanceof AboutUsFragment);
        // The title is read from the static toolbar field of HomeActivity.
        assertEquals("About Us", HomeActivity.toolbar.getTitle());
        home.onBackPressed();
        AppHost.tap(home, "Profile");
        assertTrue(HomeTest.shownFragment(home) instanceof DetailsFragment);
        // Kiran's name arrives asynchronously, so this waits for it.
        AppHost.waitForText(home, "Kiran Das");
    }

    @Test
    public void guestMenuLogsOutToTheSplash() throws Exception {
        HomeActivity home = AppHost.home("kiran@example.org", "kiran1234", null);
        // The toolbar menu is only there after the looper has run, so the logout action is fired
        // after idling.
        AppHost.idle();
        ((Toolbar) home.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_logout, 0);
        AppHost.tap(home, "YES");
        // Confirming logout empties the shared preferences, starts the splash and finishes the
        // home screen.
        assertTrue(AppHost.prefs().getAll().isEmpty());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
