/*
 * Each test logs in through AppHost, clicks a home card and follows into AllBatchActivity. It
 * waits for the expected tab count, then drives pages, rows and toolbar items through the static
 * helpers, letting the app settle with AppHost.idle between steps. Expected texts, counts and
 * marks come from the stub backend's fixed data, so a change there changes these numbers. Dialogs
 * and toasts are read back through Robolectric's shadows, and private library fields through
 * ReflectionHelpers.
 */
package com.solteto.visiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.solteto.stubs.StubBackend;
import com.solteto.visiongroup.activities.AllBatchActivity;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.fragments.AssignmentFragment;
import com.solteto.visiongroup.fragments.RankingsFragment;
import com.solteto.visiongroup.fragments.TestFragment;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.List;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SelectedValue;
import lecho.lib.hellocharts.view.LineChartView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Inbox, media, tests and rankings: AllBatchActivity from the home screen's cards. */
public class AllBatchTest extends AppTest {

    AllBatchActivity open(int card, int tabs) throws Exception {
        // Uses the default student's login and branch. Tests that need another student build their
        // own HomeActivity and call the static overload.
        return open(AppHost.home("asha@example.org", "asha1234", "North Star Central"), card, tabs);
    }

    static AllBatchActivity open(HomeActivity home, int card, int tabs) throws Exception {
        home.findViewById(card).performClick();
        // follow returns the activity the click started. Waiting on the tab count means the tabs
        // were built from the backend reply before any test reads them.
        AllBatchActivity batches = AppHost.follow(home);
        waitForTabs(batches, tabs);
        return batches;
    }

    static void waitForTabs(Activity batches, int tabs) throws Exception {
        // Polls for an exact count, so a screen that builds too many tabs times out just as one
        // still loading does.
        AppHost.waitFor("the tabs", () -> ((TabLayout) batches.findViewById(R.id.sliding_tabs)).getTabCount() == tabs);
    }

    static List<String> tabs(Activity a) {
        TabLayout layout = a.findViewById(R.id.sliding_tabs);
        List<String> out = new ArrayList<>();
        // String.valueOf turns a tab with no text into "null" instead of throwing, so the list
        // comparison fails with a readable value.
        for (int i = 0; i < layout.getTabCount(); i++) out.add(String.valueOf(layout.getTabAt(i).getText()));
        return out;
    }

    static View page(Activity a, int index) {
        ViewPager pager = a.findViewById(R.id.viewPager);
        // Selecting the page and idling first lets the pager create that fragment's view; without
        // that, getView would be null for a page never built.
        pager.setCurrentItem(index);
        AppHost.idle();
        // Reads the fragment the adapter hands back for that index. The refresh test relies on
        // that object changing when the data is reloaded.
        return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    static void tapRow(RecyclerView list, int position) {
        View row = list.getLayoutManager().findViewByPosition(position);
        // Touches the centre of the row; for example, a row with top 0 and height 120 is hit at y
        // 60.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same point, which a GestureDetector reads
        // as a single tap, not a long press.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        AppHost.idle();
    }

    static void menu(Activity a, int item) {
        // Idles first so the toolbar menu exists, then runs the item's action as a selection
        // would, with no menu opened. Idling afterwards lets any dialog or toast it posts appear.
        AppHost.idle();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
        AppHost.idle();
    }

    /** The address Picasso is asked to load into the subject dialog's photo after the tap (its memory cache emptied first). */
    static String photoAsked(Activity board, Runnable tap) {
        // Clearing Picasso's private memory cache through reflection makes the photo load anew, so
        // its request is still pending when read below.
        Picasso picasso = Picasso.with(board);
        ((com.squareup.picasso.Cache) ReflectionHelpers.getField(picasso, "cache")).clear();
        tap.run();
        ImageView photo = ShadowDialog.getLatestDialog().findViewById(R.id.imageViewCircle);
        // targetToAction is Picasso's private map from a target view to its pending load; that
        // load's request uri is the address asked for.
        Object action = ((java.util.Map<?, ?>) ReflectionHelpers.getField(picasso, "targetToAction")).get(photo);
        // With no pending action for the photo view, the marker text is returned instead, and no
        // expected address equals it.
        if (action == null) return "a cached picture";
        return ((com.squareup.picasso.Request) ReflectionHelpers.getField(action, "request")).uri.toString();
    }

    @Test
    public void inboxGroupsMessagesByBatchAndPersonallyAndShowsAWholeMessage() throws Exception {
        AllBatchActivity inbox = open(R.id.cvInbox, 3);
        // Two batch tabs plus a tab for messages addressed to the student alone.
        assertEquals(List.of("MATHS MORNING", "MATHS EVENING", "PERSONAL"), tabs(inbox));
        String[] expected = {"Maths test on Monday", "Evening class moves to 6 PM", "Asha, please collect your ID card"};
        for (int i = 0; i < 3; i++) {
            RecyclerView list = page(inbox, i).findViewById(R.id.recyclerViewGeneral);
            assertEquals(1, list.getAdapter().getItemCount());
            TextView text = list.getLayoutManager().findViewByPosition(0).findViewById(R.id.txtMsg);
            // Compared with startsWith because the row may show the message cut short; the full
            // text is expected only in the dialog the tap opens.
            assertTrue(text.getText().toString().startsWith(expected[i]));
        }
        tapRow(page(inbox, 0).findViewById(R.id.recyclerViewGeneral), 0);
        AppHost.waitForText(inbox, "Maths test on Monday, bring your calculators.");
        AppHost.tap(inbox, "DONE");
    }

    @Test
    public void pullToRefreshShowsTheNewReply() throws Exception {
        AllBatchActivity inbox = open(R.id.cvInbox, 3);
        ViewPager pager = inbox.findViewById(R.id.viewPager);
        Object before = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0);
        // The refresh listener is read from the layout's private mListener and called directly, so
        // no swipe gesture is needed.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(inbox.findViewById(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
        // A second send of retrieve_messages.php marks the refresh request. The spinner must also
        // have stopped before the pages are checked.
        AppHost.waitFor("the new reply", () -> AppHost.sent("retrieve_messages.php") == 2
                && !((SwipeRefreshLayout) inbox.findViewById(R.id.swipe_refresh_layout)).isRefreshing());
        // A different fragment object shows the pager was rebuilt from the new reply rather than
        // left in place.
        assertNotSame(before, ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(0));
        assertEquals(1, ((RecyclerView) page(inbox, 0).findViewById(R.id.recyclerViewGeneral)).getAdapter().getItemCount());
    }

    @Test
    public void pagesComeBackAfterTheProcessWasEnded() throws Exception {
        // Each row holds a home card, its tab count and the fragment class handed to
        // afterProcessDeath.
        Object[][] screens = {{R.id.cvTest, 2, TestFragment.class}, {R.id.cvAssignment, 3, AssignmentFragment.class},
                {R.id.cvRanking, 2, RankingsFragment.class}};
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        for (Object[] screen : screens) {
            AllBatchActivity before = open(home, (Integer) screen[0], (Integer) screen[1]);
            // The rebuilt screen must create its tabs and a populated pager again without the
            // earlier activity's in-memory state.
            AllBatchActivity after = AppHost.afterProcessDeath(before, (Class<?>) screen[2], "appContext");
            waitForTabs(after, (Integer) screen[1]);
            assertTrue(((ViewPager) after.findViewById(R.id.viewPager)).getChildCount() > 0);
            // Finishing each restored screen before the next card keeps only one AllBatchActivity
            // open at a time.
            after.finish();
        }
    }

    @Test
    public void testTheStudentDidNotTakeShowsNoRankForThem() throws Exception {
        AllBatchActivity board = open(AppHost.home("dev@example.org", "dev12345", "North Star Central"), R.id.cvRanking, 1);
        View page = page(board, 0);
        // This student ranks 3 on the first test. The exact text, with the space before the line
        // break, is what is compared.
        assertEquals("Rank \n3", ((TextView) page.findViewById(R.id.txtUserRank)).getText().toString());
        menu(board, R.id.action_switch);
        AppHost.tap(board, "Unit Test 2");
        // On a test the student did not take, rank and marks both read N.A, this time with the
        // space after the line break.
        assertEquals("Rank\n N.A", ((TextView) page.findViewById(R.id.txtUserRank)).getText().toString());
        assertEquals("Marks\n N.A", ((TextView) page.findViewById(R.id.txtUserMarks)).getText().toString());
        page.findViewById(R.id.txtUserName).performClick();
        // Tapping their own name then finds no subject marks to show, so only a toast appears.
        assertEquals("No Records Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaGroupsByBatchAndOpensEachTypeItsWay() throws Exception {
        AllBatchActivity media = open(R.id.cvAssignment, 3);
        assertEquals(List.of("MATHS MORNING", "MATHS EVENING", "ALL"), tabs(media));
        // The first batch holds two items and the ALL tab holds one of its own.
        assertEquals(2, ((android.widget.GridView) page(media, 0).findViewById(R.id.gridView)).getCount());
        assertEquals(1, ((android.widget.GridView) page(media, 2).findViewById(R.id.gridView)).getCount());
        page(media, 0);
        AppHost.tap(media, "Algebra worksheet");
        Intent pdf = shadowOf(media).getNextStartedActivity();
        // A PDF opens through a web document viewer, with its address URL-encoded as the url
        // parameter and type text/html.
        assertEquals("https://docs.google.com/viewer?url=http%3A%2F%2Fbackend.example%2Ffiles%2Falgebra.pdf", pdf.getDataString());
        assertEquals("text/html", pdf.getType());
        AppHost.tap(media, "Geometry lecture");
        Intent audio = shadowOf(media).getNextStartedActivity();
        assertEquals("http://backend.example/files/geometry.mp3", audio.getDataString());
        assertEquals("audio/*", audio.getType());
        page(media, 1);
        AppHost.tap(media, "Graph notes");
        // An image item starts no activity; it opens a dialog titled with the item's name once the
        // picture has been fetched.
        AppHost.waitFor("the picture", () -> StubBackend.requests().stream().filter(r -> r.contains("/images/graph.png")).count() >= 2);
        assertNotNull("titled", AppHost.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Graph notes", true));
        page(media, 2);
        assertNotNull(AppHost.shown(media, "Exam timetable"));
    }

    @Test
    public void testsChartAveragesEachTestAndShowsATappedPoint() throws Exception {
        AllBatchActivity tests = open(R.id.cvTest, 2);
        assertEquals(List.of("MATHS MORNING", "MATHS EVENING"), tabs(tests));
        View page = page(tests, 0);
        LineChartView chart = page.findViewById(R.id.chartStats);
        // The chart fills after the data arrives, so the test waits for its single line before
        // reading any points.
        AppHost.waitFor("the chart", () -> chart.getLineChartData().getLines().size() == 1);
        List<PointValue> points = chart.getLineChartData().getLines().get(0).getValues();
        // Three points: index 0 has no test behind it, so selecting it toasts "No Test Found!",
        // while points 1 and 2 carry the two tests' average marks, 35 and 45.
        assertEquals(3, points.size());
        assertEquals(35f, points.get(1).getY(), 0.001);
        assertEquals(45f, points.get(2).getY(), 0.001);
        chart.selectValue(new SelectedValue(0, 1, SelectedValue.SelectedValueType.NONE));
        assertEquals("Unit Test 1", ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString());
        // With no subject chosen, the marks line shows the test's average followed by "(Average
        // Marks)". A test without a comment shows "No Comment".
        assertEquals("35.0(Average Marks)", ((TextView) page.findViewById(R.id.textViewMarks)).getText().toString());
        assertEquals("Good work", ((TextView) page.findViewById(R.id.textViewDesc)).getText().toString());
        chart.selectValue(new SelectedValue(0, 2, SelectedValue.SelectedValueType.NONE));
        assertEquals("No Comment", ((TextView) page.findViewById(R.id.textViewDesc)).getText().toString());
        chart.selectValue(new SelectedValue(0, 0, SelectedValue.SelectedValueType.NONE));
        assertEquals("No Test Found!", ShadowToast.getTextOfLatestToast());

        AppHost.idle();
        Spinner subjects = (Spinner) ((Toolbar) tests.findViewById(R.id.toolbar)).getMenu().findItem(R.id.spinner).getActionView();
        // Choosing a subject in the toolbar spinner redraws the same line with that subject's
        // marks, 40 and 48. The marks line then reads scored over total, as in 48.0/50.0.
        AppHost.choose(subjects, "Algebra");
        points = chart.getLineChartData().getLines().get(0).getValues();
        assertEquals(40f, points.get(1).getY(), 0.001);
        assertEquals(48f, points.get(2).getY(), 0.001);
        chart.selectValue(new SelectedValue(0, 2, SelectedValue.SelectedValueType.NONE));
        assertEquals("48.0/50.0", ((TextView) page.findViewById(R.id.textViewMarks)).getText().toString());
        assertEquals("Unit Test 2", ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString());
        // The date appears in its yyyy-MM-dd form, not as getFormattedDate would render it.
        assertEquals("2017-08-15", ((TextView) page.findViewById(R.id.textViewDate)).getText().toString());
        assertEquals("No Comment", ((TextView) page.findViewById(R.id.textViewDesc)).getText().toString());
    }

    @Test
    public void rankingsShareRanksOnEqualTotalsAndShowEachStudentsMarks() throws Exception {
        AllBatchActivity board = open(R.id.cvRanking, 2);
        View page = page(board, 0);
        ListView list = page.findViewById(R.id.listViewRanking);
        assertEquals(4, list.getAdapter().getCount());
        // Equal totals share a rank, and the next total takes the next number with no gap: 1, 2,
        // 2, 3 rather than 1, 2, 2, 4.
        String[] ranks = {"1", "2", "2", "3"};
        for (int i = 0; i < 4; i++) {
            assertEquals(ranks[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.txtRank)).getText().toString());
        }
        ImageView gold = list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewMedal);
        // The top row's medal is checked by the drawable resource its background was created from,
        // here the gold one.
        assertEquals(R.drawable.medal_gold, shadowOf(gold.getBackground()).getCreatedFromResId());
        assertEquals("Rank \n2", ((TextView) page.findViewById(R.id.txtUserRank)).getText().toString());
        // The logged-in student is one of the pair tied at rank 2, with 70.0 marks.
        assertEquals("Marks\n70.0", ((TextView) page.findViewById(R.id.txtUserMarks)).getText().toString());

        // Tapping a name opens that student's subject-wise dialog, one line per subject as name:
        // scored/total.
        AppHost.tap(board, "Ravi Kumar");
        AppHost.waitForText(board, "Subject wise performance:");
        assertNotNull(AppHost.shown(board, "Algebra: 45.0/50.0"));
        assertNotNull(AppHost.shown(board, "No Comment"));
        AppHost.stopDialogs();

        menu(board, R.id.action_info);
        AppHost.waitForText(board, "Unit Test 1 Test");
        AppHost.tap(board, "DONE");
        // After a test with no results, the list of tests stays open once the alert's DONE is
        // tapped, so Unit Test 2 can be chosen without reopening it. That test has three rows and
        // ranks this student 1.
        menu(board, R.id.action_switch);
        AppHost.tap(board, "Unit Test 3");
        AppHost.waitForText(board, "No rankings found for this test");
        AppHost.tap(board, "DONE");
        AppHost.tap(board, "Unit Test 2");
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Rank \n1", ((TextView) page.findViewById(R.id.txtUserRank)).getText().toString());
        menu(board, R.id.action_info);
        AppHost.waitForText(board, "Unit Test 2 Test");
        AppHost.tap(board, "DONE");

        // Row 0 is now this student, so the row tap and the tap on their own name must ask for the
        // same photo.
        assertEquals("http://backend.example/images/asha.png", photoAsked(board, () -> list.performItemClick(null, 0, 0)));
        AppHost.stopDialogs();
        assertEquals("http://backend.example/images/asha.png", photoAsked(board, () -> page.findViewById(R.id.txtUserName).performClick()));
        AppHost.stopDialogs();

        page(board, 1);
        menu(board, R.id.action_switch);
        // The second batch has no other test, so switching offers nothing and only toasts.
        assertEquals("No Test to Switch", ShadowToast.getTextOfLatestToast());
    }
}
