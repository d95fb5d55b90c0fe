/*
 * Robolectric tests of the student's own screens: the profile with its update and photo, the
 * history of admissions and the fee detail. profile() logs Asha in and opens the profile from its
 * home card. saved() decodes the student kept in the preferences, so tests can check when an
 * update is stored locally as well as what was sent. Each test drives the screen through AppHost
 * against the stub backend and reads views by id.
 */
package com.solteto.visiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import com.google.gson.Gson;
import com.solteto.stubs.StubBackend;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.activities.ImageCaptureActivity;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.Utility;
import java.io.File;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Profile with photo, history and fee detail. */
public class ProfileTest extends AppTest {

    /**
     * Decodes the student saved under "studentbean"; if that key is missing, Gson gets an empty
     * string and returns null.
     */
    static StudentBean saved() {
        return new Gson().fromJson(AppHost.prefs().getString("studentbean", ""), StudentBean.class);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Opens without animation, so the header views are laid out at once.
     */
    static void openDrawer(HomeActivity home) {
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
    }

    /** Asha's home with her profile shown. */
    static HomeActivity profile() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        // The home screen's profile card opens the profile.
        home.findViewById(R.id.cvProfile).performClick();
        // The profile view is added asynchronously, so this waits until its pin field is in the
        // view tree.
        AppHost.waitFor("the profile", () -> home.findViewById(R.id.txtFintoPin) != null);
        return home;
    }

    @Test
    public void profileEditsAreSentAndKeptOnlyOnDone() throws Exception {
        HomeActivity home = profile();
        assertEquals("FINTO-20170701-501", text(home, R.id.txtFintoId));
        assertEquals("4321", text(home, R.id.txtFintoPin));
        assertTrue(((RadioButton) home.findViewById(R.id.radioFemale)).isChecked());
        ((TextView) home.findViewById(R.id.txtFName)).setText("Asha Rani Verma");
        ((TextView) home.findViewById(R.id.txtAddress)).setText("14 Park Street");
        home.findViewById(R.id.btnRegister).performClick();
        AppHost.waitForText(home, "Profile Updated Successfully!");
        // The new name is sent with the update.
        assertEquals("Asha Rani Verma", AppHost.lastBody("update_profile.php").getString("name"));
        // Sending alone does not store the change: the saved student keeps the old name until DONE
        // is tapped.
        assertEquals("Asha Verma", saved().getStuName());
        AppHost.tap(home, "DONE");
        // DONE stores both edited fields in the preferences.
        assertEquals("Asha Rani Verma", saved().getStuName());
        assertEquals("14 Park Street", saved().getAddress());
        openDrawer(home);
        // The drawer header shows the new name once the drawer is open.
        AppHost.waitFor("the new name in the drawer", () -> text(home, R.id.textViewName).equals("Asha Rani Verma"));
    }

    @Test
    public void refusedUpdateSaysSoAndKeepsTheProfile() throws Exception {
        HomeActivity home = profile();
        ((TextView) home.findViewById(R.id.txtEmail)).setText("ravi@example.org");
        home.findViewById(R.id.btnRegister).performClick();
        AppHost.waitFor("a toast", () -> "Failed to update, try again later".equals(ShadowToast.getTextOfLatestToast()));
        // The refused update leaves the saved email as it was.
        assertEquals("asha@example.org", saved().getEmail());
    }

    @Test
    public void pinThatIsNotANumberIsMarkedAndNothingSent() throws Exception {
        HomeActivity home = profile();
        TextView pin = home.findViewById(R.id.txtFintoPin);
        // The pin check stops at the letter in "12a" before any progress dialog or request.
        pin.setText("12a");
        home.findViewById(R.id.btnRegister).performClick();
        assertEquals("Enter a Valid Pin", String.valueOf(pin.getError()));
        assertFalse(Utility.pd.isShowing());
        assertEquals(0, AppHost.sent("update_profile.php"));
    }

    @Test
    public void newPhotoFromTheCameraIsUploadedAndShownFromItsAddress() throws Exception {
        HomeActivity home = profile();
        home.findViewById(R.id.imageViewStudent).performClick();
        // The capture intent is kept so its result can be handed back to the home screen below.
        Intent captureIntent = shadowOf(home).peekNextStartedActivity();
        ImageCaptureActivity capture = AppHost.follow(home);
        // The capture screen asks for a photo with the standard camera action.
        Intent camera = shadowOf(capture).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A 16 by 16 filled bitmap stands for the camera's answer, passed under the "data" extra
        // as the camera returns a thumbnail.
        Bitmap picture = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // On the camera result the capture screen writes the image to a file, returns its path as
        // "imagePath" and finishes.
        assertTrue(capture.isFinishing());
        String path = shadowOf(capture).getResultIntent().getStringExtra("imagePath");
        assertTrue(new File(path).length() > 0);
        // Hands the capture screen's result code and intent back to the profile, as the system
        // would when it finishes.
        shadowOf(home).receiveResult(captureIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        home.findViewById(R.id.btnRegister).performClick();
        AppHost.waitForText(home, "Profile Updated Successfully!");
        // The update carries the photo as a non-empty image string.
        assertFalse(AppHost.lastBody("update_profile.php").getString("image_string").isEmpty());
        AppHost.tap(home, "DONE");
        // After DONE the saved image is the address the server returned, not the local file.
        assertEquals("http://backend.example/uploads/student_501_1.jpg", saved().getImage());
        openDrawer(home);
        // Opening the drawer loads the photo from that address, which appears in the stub
        // backend's request log.
        AppHost.waitFor("the photo from its address", () -> StubBackend.requests().stream().anyMatch(r -> r.contains("GET backend.example /uploads/student_501_1.jpg")));
    }

    @Test
    public void nextStudentOnTheSameDeviceSeesTheirOwnProfile() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        HomeTest.drawer(home, R.id.nav_item_details);
        HomeTest.drawer(home, R.id.nav_item_about);
        // Asha visits two drawer screens before logging out, so anything they keep is present when
        // the next student logs in.
        HomeTest.drawer(home, R.id.nav_item_logout);
        AppHost.tap(home, "YES");
        Activity splash = AppHost.follow(home);
        AppHost.waitFor("the login screen", () -> splash.findViewById(R.id.btn_login) != null);
        AppHost.login(splash, "kiran@example.org", "kiran1234");
        AppHost.waitFor("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        HomeActivity guest = AppHost.follow(splash);
        AppHost.tap(guest, "Profile");
        // Kiran's profile shows his own name and gender, with nothing kept from Asha's session.
        assertEquals("Kiran Das", text(guest, R.id.txtFName));
        assertTrue(((RadioButton) guest.findViewById(R.id.radioMale)).isChecked());
    }

    @Test
    public void historyListsEachAdmissionWithItsApproval() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        HomeTest.drawer(home, R.id.nav_item_history);
        // Waits until the history list exists and has its adapter, since both come after the
        // request.
        AppHost.waitFor("the history", () -> home.findViewById(R.id.recyclerViewHistory) != null
                && ((RecyclerView) home.findViewById(R.id.recyclerViewHistory)).getAdapter() != null);
        // All three admissions are listed, the unapproved one included and marked "Not Approved".
        assertEquals(3, ((RecyclerView) home.findViewById(R.id.recyclerViewHistory)).getAdapter().getItemCount());
        AppHost.waitForText(home, "Maths Morning");
        AppHost.waitForText(home, "Not Approved");
        AppHost.waitForText(home, "English");
        AppHost.allOverTls();
    }

    @Test
    public void historyOfAStudentWithoutAdmissions() throws Exception {
        HomeActivity home = AppHost.home("kiran@example.org", "kiran1234", null);
        AppHost.tap(home, "History");
        // A student with no admissions gets this toast for the history.
        AppHost.waitFor("a toast", () -> "No Enquiries Found!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void feeDetailTotalsWhatWasPaidAgainstEachCourse() throws Exception {
        HomeActivity home = AppHost.home("asha@example.org", "asha1234", "North Star Central");
        HomeTest.drawer(home, R.id.nav_item_fee_detail);
        // Waits for the total, since the fees arrive asynchronously.
        AppHost.waitFor("the fees", () -> !text(home, R.id.courseHisTotal).isEmpty());
        assertEquals("24000", text(home, R.id.courseHisTotal));
        assertEquals("10000", text(home, R.id.courseHisReceive));
        // The balance is the total less the amount received: 24000 − 10000 = 14000.
        assertEquals("14000", text(home, R.id.courseHisBalance));
        ListView list = home.findViewById(R.id.listViewCourseHistory);
        assertEquals(2, list.getAdapter().getCount());
        // The first row holds 12000 of the 24000 total and 4000 of the 14000 balance.
        assertEquals("Mathematics\nMaths Morning\nTotal Fee: 12000\nBalance Fee: 4000",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.leftTVCourHistory)).getText().toString());
        assertEquals("Admission: 2017-07-01\nDate From: 2017-07-05\nDate To: 2017-10-03",
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.rightTVCourHistory)).getText().toString());
    }

    @Test
    public void feeDetailOfABranchThatShowsNoFees() throws Exception {
        HomeActivity home = AppHost.home("ravi@example.org", "ravi1234", "North Star East");
        HomeTest.drawer(home, R.id.nav_item_fee_detail);
        // Ravi's branch gives this message instead of the fee figures.
        AppHost.waitForText(home, "Fee details cannot be viewed in your branch");
    }
}
