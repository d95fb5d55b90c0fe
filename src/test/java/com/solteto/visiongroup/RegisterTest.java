/*
 * Drives the registration screen from start to finish. Each test opens the login screen, asks to
 * register, passes the institute dialog and follows the started RegisterActivity, then uses its
 * spinners, form fields and dialogs as a user would. The helpers depend on order: openRegister
 * waits for the branch list, and chooseCourse waits for each list a choice brings before making
 * the next choice. Assertions check the body the backend received, the toasts and field errors the
 * activity showed, and the result it hands back to the splash.
 */
package com.solteto.visiongroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import com.solteto.stubs.StubBackend;
import com.solteto.visiongroup.activities.RegisterActivity;
import com.solteto.visiongroup.helper.Utility;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Registration: the institute dialog, the course choices, the form's checks and the answers. */
public class RegisterTest extends AppTest {

    /**
     * The activity that started registration; registrationIsSentAndLeadsBackToTheSplash hands it
     * the register screen's result to check where the app lands.
     */
    Activity splash;
    /**
     * Kept so the test can later deliver the register screen's result against the same intent the
     * splash started.
     */
    Intent registerIntent;

    /**
     * Types the code into the institute dialog, submits it and returns the register screen. It
     * returns only once the branch spinner holds more than one entry, so the branch list has
     * arrived on top of the spinner's first entry; every later branch choice relies on this wait.
     */
    RegisterActivity openRegister(String code) throws Exception {
        splash = AppHost.toLogin();
        AppHost.tap(splash, "Register");
        AppHost.waitForText(splash, "Institute Code");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edtCode)).setText(code);
        AppHost.tap(splash, "Submit");
        // Peeked before the activity is followed, so the intent is still on hand for
        // receiveResult.
        registerIntent = shadowOf(splash).peekNextStartedActivity();
        RegisterActivity register = AppHost.follow(splash);
        AppHost.waitFor("the branches", () -> spinner(register, R.id.spnBranches).getCount() > 1);
        return register;
    }

    static Spinner spinner(Activity a, int id) {
        return a.findViewById(id);
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Picks a branch, a course and a batch in that order, each after the previous list has loaded.
     * A null branch keeps the current branch, and a null batch leaves the batch spinner as it
     * loaded. A load is noticed when the spinner holds a different adapter object than before the
     * choice, so the old reference must be read before choosing.
     */
    static void chooseCourse(RegisterActivity r, String branch, String course, String batch) throws Exception {
        if (branch != null) {
            Object courses = spinner(r, R.id.spnCourses).getAdapter();
            AppHost.choose(spinner(r, R.id.spnBranches), branch);
            AppHost.waitFor("the courses", () -> spinner(r, R.id.spnCourses).getAdapter() != courses);
        }
        Object batches = spinner(r, R.id.spnBatches).getAdapter();
        AppHost.choose(spinner(r, R.id.spnCourses), course);
        // The batch list counts as loaded only once Utility.pd, the progress dialog, is also
        // closed, so the next choice is not made while the request is still running.
        AppHost.waitFor("the batches", () -> spinner(r, R.id.spnBatches).getAdapter() != batches && !Utility.pd.isShowing());
        if (batch != null) AppHost.choose(spinner(r, R.id.spnBatches), batch);
    }

    static void fillForm(RegisterActivity r, String email) throws Exception {
        type(r, R.id.txtFName, "Nina Rao");
        type(r, R.id.txtFatherName, "Vikram Rao");
        r.findViewById(R.id.txtBirthDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 here reaches the backend as 03 in the dob
        // that the first test checks.
        picker.updateDate(2003, 2, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        r.findViewById(R.id.radioFemale).performClick();
        type(r, R.id.txtAddress, "21 Canal Road");
        type(r, R.id.txtEmail, email);
        type(r, R.id.txtMobile, "9900011122");
        type(r, R.id.txtParentNumber, "9900000000");
        addEducation(r);
    }

    /**
     * Fills every education field, then taps add. formChecksMarkWhatIsMissingAndSendNothing shows
     * that an entry with only the exam filled is not added, so every field here is needed for the
     * list to reach one entry.
     */
    static void addEducation(RegisterActivity r) {
        type(r, R.id.txtExam, "Class 12");
        type(r, R.id.txtBoard, "State Board");
        type(r, R.id.txtUniversity, "City School");
        type(r, R.id.txtSubjects, "Maths, Physics");
        type(r, R.id.txtPassYear, "2020");
        type(r, R.id.txtPercentage, "88.5");
        type(r, R.id.txtEngMarks, "80");
        type(r, R.id.txtMathsMarks, "92");
        type(r, R.id.txtRegularPrivate, "Regular");
        r.findViewById(R.id.btnAddStuEdu).performClick();
    }

    /**
     * Covers the full successful path. Fee and duration come from the chosen course, and the
     * request body carries the form under the backend's key names. The activity ends with result
     * 106, and the splash answers it by showing its login button.
     */
    @Test
    public void registrationIsSentAndLeadsBackToTheSplash() throws Exception {
        // The lower-case code must open the same institute as NSA01 does in the other tests.
        RegisterActivity r = openRegister("nsa01");
        chooseCourse(r, "North Star Central", "Physics", "Physics Weekday");
        assertEquals("9000", ((TextView) r.findViewById(R.id.txtCourseFee)).getText().toString());
        assertEquals("60 days", ((TextView) r.findViewById(R.id.edtCourseDura)).getText().toString());
        fillForm(r, "nina@example.org");
        // The father-name spinner's choice is put in front of the typed name, which gives "Spouse
        // Name Vikram Rao" as the sent fatherName.
        AppHost.choose(spinner(r, R.id.spnFatherName), "Spouse Name");
        r.findViewById(R.id.ivRegister).performClick();
        AppHost.tap(r, "DONE");
        JSONObject sent = AppHost.lastBody("register_student.php");
        assertEquals("Nina Rao", sent.getString("stuName"));
        assertEquals("Spouse Name Vikram Rao", sent.getString("fatherName"));
        assertEquals("2003-03-07", sent.getString("dob"));
        assertEquals("Female", sent.getString("gender"));
        assertEquals(1004, sent.getInt("batchId"));
        assertEquals(9000, sent.getInt("courseFees"));
        // jsonarray1 carries the education entries, here the single one from addEducation.
        assertEquals(1, sent.getJSONArray("jsonarray1").length());
        assertEquals(106, shadowOf(r).getResultCode());
        assertTrue(r.isFinishing());
        AppHost.allOverTls();
        // Delivers the register screen's result code and intent to the splash, as the system does
        // when the register screen returns.
        shadowOf(splash).receiveResult(registerIntent, 106, shadowOf(r).getResultIntent());
        assertTrue(splash.findViewById(R.id.btn_login).isShown());
        // The activity's own bean holds a registration id built from today's date. It stops at the
        // trailing dash, so the student number the backend appends is not part of it.
        String regId = ((com.solteto.visiongroup.beans.StudentBean) ReflectionHelpers.getField(r, "studentBean")).getRegId();
        assertEquals("FINTO-" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "-", regId);
    }

    /**
     * The first attempt picks a batch whose seats are taken. After switching batches, the e-mail
     * of an existing student is refused even in different letter case, because StubBackend.find
     * compares strings with equalsIgnoreCase.
     */
    @Test
    public void fullBatchAndKnownEmailAreRefused() throws Exception {
        RegisterActivity r = openRegister("NSA01");
        chooseCourse(r, "North Star Central", "Physics", "Physics Weekend");
        fillForm(r, "nina@example.org");
        r.findViewById(R.id.ivRegister).performClick();
        AppHost.waitFor("a toast", () -> "Seats for Selected Batch is Full".equals(ShadowToast.getTextOfLatestToast()));
        AppHost.choose(spinner(r, R.id.spnBatches), "Physics Weekday");
        type(r, R.id.txtEmail, "ASHA@example.org");
        r.findViewById(R.id.ivRegister).performClick();
        AppHost.waitFor("a toast", () -> "Email id already exists".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Walks through both modes of the dialog. An unknown code marks the field, and list mode with
     * nothing chosen gives a toast. A choice made in list mode does not count once code mode is
     * back. Only a list submit with a choice starts the register screen, passing the institute's
     * admin_id.
     */
    @Test
    public void instituteDialogWantsAValidCodeOrAChoice() throws Exception {
        splash = AppHost.toLogin();
        AppHost.tap(splash, "Register");
        AppHost.waitForText(splash, "Institute Code");
        EditText code = ShadowDialog.getLatestDialog().findViewById(R.id.edtCode);
        code.setText("NOPE");
        AppHost.tap(splash, "Submit");
        assertEquals("Enter a Valid Institute Code", String.valueOf(code.getError()));
        AppHost.tap(splash, "Select from List");
        AppHost.tap(splash, "Submit");
        assertEquals("Select an Institute to Continue", ShadowToast.getTextOfLatestToast());
        AppHost.choose(ShadowDialog.getLatestDialog().findViewById(R.id.spinnerInstitutes), "Lakeside Tutorials");
        ShadowDialog.getLatestDialog().findViewById(R.id.radioCode).performClick();
        AppHost.tap(splash, "Submit");
        assertEquals("a code that matches nothing, after a choice", "Enter a Valid Institute Code", String.valueOf(code.getError()));
        // None of the three refused submits has started an activity.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        AppHost.tap(splash, "Select from List");
        AppHost.tap(splash, "Submit");
        // getNextStartedActivity takes the intent off the queue. 2 is the admin_id Lakeside
        // Tutorials carries, and the default 0 would show the extra was missing.
        assertEquals(2, shadowOf(splash).getNextStartedActivity().getIntExtra("admin_id", 0));
    }

    @Test
    public void courseChoicesFollowTheBackend() throws Exception {
        RegisterActivity r = openRegister("NSA01");
        chooseCourse(r, "North Star Central", "Mathematics", "Maths Evening");
        // 4 is the number of entries the spinner shows once courses with an inactive status are
        // left out.
        assertEquals("only active courses", 4, spinner(r, R.id.spnCourses).getCount());
        // A month count of 3 multiplies both values: the one-month fee of 12000 becomes 36000.0,
        // and the duration becomes 270 days, 90 for each of the 3.
        AppHost.choose(spinner(r, R.id.spnCourseMonth), "3");
        assertEquals("36000.0", ((TextView) r.findViewById(R.id.txtCourseFee)).getText().toString());
        assertEquals("270 days", ((TextView) r.findViewById(R.id.edtCourseDura)).getText().toString());
        // Back at 1, the fee text returns to the whole number 12000, not the decimal form of the
        // multiplied case.
        AppHost.choose(spinner(r, R.id.spnCourseMonth), "1");
        assertEquals("12000", ((TextView) r.findViewById(R.id.txtCourseFee)).getText().toString());
        // The null branch keeps North Star Central; the null batch is used because Chemistry's
        // batch list has nothing to choose.
        chooseCourse(r, null, "Chemistry", null);
        assertEquals("--No Batch is Available --", spinner(r, R.id.spnBatches).getItemAtPosition(0));
        // The backend answers the courses of an inactive branch with success 2, and the activity
        // shows its toast and finishes.
        AppHost.choose(spinner(r, R.id.spnBranches), "North Star Old Town");
        AppHost.waitFor("a toast", () -> "Branch is Deactivated".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(r.isFinishing());
    }

    @Test
    public void failedBatchListKeepsNoBatchOfAnEarlierCourse() throws Exception {
        RegisterActivity r = openRegister("NSA01");
        chooseCourse(r, "North Star Central", "Mathematics", "Maths Evening");
        // From here every .php script answers 503 until the next reset, so the batch request for
        // Physics fails.
        StubBackend.goDown();
        AppHost.choose(spinner(r, R.id.spnCourses), "Physics");
        // chooseCourse is not used here; this wait checks only that the progress dialog has
        // closed, not that a new batch adapter arrived.
        AppHost.waitFor("the failed batches", () -> !Utility.pd.isShowing());
        // One entry and a batchId of 0 show that the Maths Evening batch chosen earlier is not
        // kept for the new course.
        assertEquals(1, spinner(r, R.id.spnBatches).getCount());
        assertEquals(0, ((com.solteto.visiongroup.beans.StudentBean) ReflectionHelpers.getField(r, "studentBean")).getBatchId());
    }

    @Test
    public void formChecksMarkWhatIsMissingAndSendNothing() throws Exception {
        RegisterActivity r = openRegister("NSA01");
        r.findViewById(R.id.ivRegister).performClick();
        // Missing choices are named in one toast in this order, while the empty name fields get
        // Utility.error as their error.
        assertEquals("Kindly select:\nEnter Qualification\nSelect a Batch\nSelect a Course\nGender\nDate of Birth",
                ShadowToast.getTextOfLatestToast());
        assertEquals(Utility.error, String.valueOf(((TextView) r.findViewById(R.id.txtFName)).getError()));
        assertEquals(Utility.error, String.valueOf(((TextView) r.findViewById(R.id.txtFatherName)).getError()));
        // Five digits and an address without an @ fail the form's own checks and show as field
        // errors.
        type(r, R.id.txtMobile, "12345");
        type(r, R.id.txtEmail, "nina.example.org");
        r.findViewById(R.id.ivRegister).performClick();
        assertEquals("Invalid Number", String.valueOf(((TextView) r.findViewById(R.id.txtMobile)).getError()));
        assertEquals("Invalid E-mail", String.valueOf(((TextView) r.findViewById(R.id.txtEmail)).getError()));
        // No registration request went out while the checks failed.
        assertEquals(0, AppHost.sent("register_student.php"));

        type(r, R.id.txtExam, "Class 12");
        // Only the exam is filled, so no entry is added and the board field is marked.
        r.findViewById(R.id.btnAddStuEdu).performClick();
        assertEquals("View List(0)", ((TextView) r.findViewById(R.id.tvViewEduList)).getText().toString());
        assertEquals(Utility.error, String.valueOf(((TextView) r.findViewById(R.id.txtBoard)).getError()));
        addEducation(r);
        assertEquals("View List(1)", ((TextView) r.findViewById(R.id.tvViewEduList)).getText().toString());
        // Opens the education list by its label; tapping the entry removes it, which brings the
        // count back to 0.
        AppHost.tap(r, "View List(1)");
        AppHost.tap(r, "Class 12");
        assertEquals("View List(0)", ((TextView) r.findViewById(R.id.tvViewEduList)).getText().toString());

        // The experience add button starts disabled and is enabled by the yes choice.
        assertFalse("experience waits for yes", r.findViewById(R.id.btnAddStuExper).isEnabled());
        r.findViewById(R.id.rbtnExpYes).performClick();
        type(r, R.id.txtCompanyName, "Acme");
        // A company name alone adds nothing; designation, years and income are also needed before
        // an entry is added.
        r.findViewById(R.id.btnAddStuExper).performClick();
        assertEquals("View List(0)", ((TextView) r.findViewById(R.id.tvViewExpList)).getText().toString());
        type(r, R.id.txtDesignation, "Intern");
        type(r, R.id.txtExperYear, "1");
        type(r, R.id.txtIncome, "1000");
        r.findViewById(R.id.btnAddStuExper).performClick();
        assertEquals("View List(1)", ((TextView) r.findViewById(R.id.tvViewExpList)).getText().toString());
    }

    /**
     * Back asks for confirmation. NO keeps the screen open, while YES returns 106, the same code
     * as a finished registration, and finishes the activity.
     */
    @Test
    public void backAsksBeforeLeaving() throws Exception {
        RegisterActivity r = openRegister("NSA01");
        r.onBackPressed();
        AppHost.tap(r, "NO");
        assertFalse(r.isFinishing());
        r.onBackPressed();
        AppHost.waitForText(r, "Are you sure you want to go back?");
        AppHost.tap(r, "YES");
        assertEquals(106, shadowOf(r).getResultCode());
        assertTrue(r.isFinishing());
    }
}
