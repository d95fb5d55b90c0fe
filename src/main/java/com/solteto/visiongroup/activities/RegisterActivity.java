/*
 * Registers a student through a form with personal details, a branch, a course and batch picked
 * from chained spinners, a list of qualifications and an optional list of work experience. Picking
 * a branch fetches its courses, and picking a course fetches its batches. Each response rebuilds
 * parallel lists whose index 0 is a placeholder, so one spinner position indexes all of them at
 * once. The register button copies the fields into studentBean, validates them and posts
 * everything as one JSON object, and the reply decides between a success dialog and error toasts.
 * Network-failure prompts answer through onMyResponse(int), routed by pendingAction, while the
 * branch list arrives through onMyResponse(JSONObject).
 */
package com.solteto.visiongroup.activities;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.adapters.StuEduAdapter;
import com.solteto.visiongroup.adapters.StuExpAdapter;
import com.solteto.visiongroup.beans.BatchBean;
import com.solteto.visiongroup.beans.BranchBean;
import com.solteto.visiongroup.beans.CourseBean;
import com.solteto.visiongroup.beans.StuEduBean;
import com.solteto.visiongroup.beans.StuExpBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponse;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the two add buttons, the item-click listener for list rows, and
 * the receiver of both callback interfaces used by MyDB and Utility.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener,MyResponse,MyResponseListener {


    EditText firstName;
    EditText fatherName;
    EditText birthDate;
    EditText courseStartDate;
    EditText address;
    EditText email;
    EditText mobile;
    EditText telephone;
    EditText parentPhone;
    EditText exam;
    EditText board;
    EditText university;
    EditText subjects;
    EditText passYear;
    EditText percentage;
    EditText courseFee;
    EditText companyName;
    EditText designation;
    EditText experYear;
    EditText englishMarks;
    EditText mathMarks;
    EditText studyMode;
    EditText courseDuration;
    EditText income;


    Spinner fNamePrefixSpinner;
    /**
     * Position chosen in the name-prefix spinner, updated on every selection.
     */
    int prefixPosition=0;
    Spinner fatherNameSpinner;
    /**
     * Index into fatherItems, so 0 labels the entered name as "Father Name" and 1 as "Spouse Name"
     * when fillStudentBean builds the full value.
     */
    int fatherPosition=0;
    Spinner courseSpinner;
    Spinner batchSpinner;
    Spinner courseMonthSpinner;
    Spinner branchSpinner;

    TextView eduListView;
    TextView expListView;

    RadioGroup genderGroup;
    RadioButton maleRadio;
    RadioButton femaleRadio;

    RadioButton expYesRadio;
    RadioButton expNoRadio;


    Button registerButton;
    Button addEduButton;
    Button addExpButton;

    CardView courseCard;

    ImageView studentImage;

    MyDB dbHelper;

    JsonObjectRequest jsonRequest;
    RequestQueue requestQueue;

    ArrayList prefixItems;
    ArrayList fatherItems;
    /**
     * Branches from the last branch response in server order; spinner position p maps to
     * branches.get(p - 1) because position 0 is the placeholder.
     */
    ArrayList<BranchBean> branches=new ArrayList<>();
    /**
     * Selected branch id, sent with the course, batch and registration requests; it stays 0 until
     * a non-placeholder branch is picked.
     */
    int branchId;

    ArrayList courseItems;
    ArrayList courseFirstItems;
    /**
     * Course spinner position, used as a shared index into courseNames, courseFees, courseIds and
     * durationDays; only positions above 0 are stored here.
     */
    int courseIndex=0;
    int batchIndex=0;

    DatePickerDialog birthDatePicker;
    int listType=0;
    int day;
    int month;
    int monthPosition=0;
    String monthText;
    int year;
    /**
     * 1 means an education row awaits removal, 2 an experience row, 0 nothing; removeSelectedItem
     * resets it to 0 after removing.
     */
    int removeType=0;
    /**
     * Base fee of the selected course as an integer; while it is 0 the month spinner changes
     * nothing, and a fee string that fails to parse leaves the previous value in place.
     */
    int courseFeeValue=0;
    /**
     * 1 when the launching intent carries a "user" extra, otherwise 0; it is sent as guestUser and
     * makes the code skip branch loading, course and batch checks and the courseFees parameter.
     */
    int guestMode;

    StuExpBean expBean;
    ArrayList<StuExpBean> expList;
    StuEduBean eduBean;
    ArrayList<StuEduBean> eduList;
    ArrayList<String> courseNames;
    /**
     * Filled in step with courseNames, courseIds and durationDays by loadCourses, so the same
     * index names one course in all four lists.
     */
    ArrayList<String> courseFees;
    ArrayList<CourseBean> courses;

    /**
     * batchTitles and batchIds are filled together by loadBatches, index 0 being a placeholder
     * with id 0.
     */
    ArrayList<String> batchTitles;
    ArrayList<BatchBean> batches;
    ArrayList<Integer> batchIds;
    ArrayList<Integer> courseIds;
    /**
     * Entry i for i from 1 to 12 is the string of i, so a month spinner position doubles as its
     * multiplier.
     */
    ArrayList<String> durationOptions;
    ArrayList<String> durationDays;
    StudentBean studentBean;
    String dayText;
    /**
     * Field the shared date picker writes to: 1 birth date, 3 course start date, 2 none.
     */
    int datePickTarget=0;
    boolean extraFlag=false;
    String dateValue="";
    SharedPreferences preferences;
    SharedPreferences registeredPrefs;
    String regId;
    String courseDurationText;
    String courseFeeText;
    /**
     * Sent unchanged as the "image" field of the registration request.
     */
    String imageData="";
    StuEduAdapter eduAdapter;
    StuExpAdapter expAdapter;
    /**
     * eduRemovePos and expRemovePos hold the row picked in onItemClick until removeSelectedItem
     * uses them.
     */
    int eduRemovePos;
    int expRemovePos;
    /**
     * Which retry prompt is open: 1 registration, 2 batches, 4 courses; onMyResponse(int) routes
     * the user's answer by this value.
     */
    int pendingAction;

    /**
     * Between finger down and finger up the parent is asked not to intercept, so the touched view
     * keeps the whole gesture; on release the parent may take events again. Every event is still
     * handed to the view's own onTouchEvent, and true is always returned, marking it consumed.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Keep the parent from intercepting touch events.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;

                case MotionEvent.ACTION_UP:
                    // Let the parent intercept touch events again.
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Pass the event on to the view itself.

            v.onTouchEvent(event);
            return true;
        }
    };


    /**
     * Stores the gender text on studentBean from the clicked radio's id; validateStudent later
     * reads the bean, not the radio group.
     */
    View.OnClickListener genderListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(v.getId()==R.id.radioMale)
            {
                studentBean.setGender("Male");
                Log.i("test",studentBean.getGender());
            }
            if(v.getId()==R.id.radioFemale)
            {
                studentBean.setGender("Female");
                Log.i("test",studentBean.getGender());
            }
        }
    };

    /**
     * Turns a picked date into a zero-padded yyyy-MM-dd string and writes it to the field chosen
     * by datePickTarget.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months start at 0, hence the +1; monthOfYear 2 and dayOfMonth 7 become
            // "03" and "07".
            int monthNo=monthOfYear+1;
            if(dayOfMonth<=9)
            {
                dayText="0"+dayOfMonth;
            }
            else
            {
                dayText=String.valueOf(dayOfMonth);
            }

            if(monthNo<=9)
            {
                monthText="0"+monthNo;
            }
            else
            {
                monthText=String.valueOf(monthNo);
            }

            dateValue = year+"-"+monthText+"-"+dayText;
            // Target 2 still sets dateValue but writes to no field.
            if(datePickTarget==1) {
                birthDate.setText(dateValue);
            }
            else if(datePickTarget==2)
            {

            }
            else if(datePickTarget==3)
            {
                courseStartDate.setText(dateValue);
            }
        }
    };

    /**
     * Takes the shared MyDB instance, gives it a request queue bound to this activity and
     * registers the activity as its listener; onCreate calls it before loadBranches, which sends
     * its request through dbHelper.
     */
    void initDatabase()
    {
        dbHelper = MyDB.getMyDB();
        dbHelper.initRequestQueue(this);
        dbHelper.registerMyListener(this);
    }

    /**
     * Checks studentBean, filled just before by fillStudentBean, plus the two lists. Bad text
     * fields get an error and request focus; missing choices are appended to alertMsg and shown in
     * one long toast. Because each failing field calls requestFocus, the last failing check keeps
     * the focus: with both address and first name empty, focus ends on firstName. Both flags must
     * stay true to pass.
     */
    boolean validateStudent()
    {
        // isValid tracks field errors, isSelected tracks missing selections listed in the toast
        boolean isValid=true;
        boolean isSelected=true;
        String alertMsg="Kindly select:";

        // Experience entries are demanded only when the Yes radio is checked.
        if(expYesRadio.isChecked()==true)
        {
            if(expList.size()==0)
            {
                alertMsg=alertMsg+"\nEnter Experience";
                isSelected=false;
            }
        }

        if(eduList.size()==0)
        {
            alertMsg=alertMsg+"\nEnter Qualification";
            isSelected=false;
        }

        // In guest mode the course card is hidden, so batch, fee and course are not checked.
        if(guestMode==1)
        {

        }
        else
        {
            if (studentBean.getBatchId()==0)
            {
                alertMsg=alertMsg+"\nSelect a Batch";
                isSelected=false;
            }

            // The bean's fee is set when a course is chosen and reset to 0 by choosing the course
            // placeholder.
            if (studentBean.getCourseFees()==0) {
                courseFee.setError(Utility.error);
                courseFee.requestFocus();
                isValid = false;
            }

            if (studentBean.getBranCourId()==0)
            {
                alertMsg=alertMsg+"\nSelect a Course";
                isSelected=false;
            }
        }

        if (studentBean.getParentPhone().isEmpty()) {
            parentPhone.setError(Utility.error);
            parentPhone.requestFocus();
            isValid = false;
        }

        if (studentBean.getParentPhone().isEmpty()) {
            parentPhone.setError(Utility.error);
            parentPhone.requestFocus();
            isValid = false;
        } else {
            // Only the length is checked, so any ten or more characters pass.
            if (studentBean.getParentPhone().length() < 10) {
                parentPhone.setError("Invalid Number");
                parentPhone.requestFocus();
                isValid = false;
            }
        }


        if(studentBean.getPhone().isEmpty())
        {
            mobile.setError(Utility.error);
            mobile.requestFocus();
            isValid=false;
        }
        else
        {
            if (studentBean.getPhone().length()<10)
            {
                mobile.setError("Invalid Number");
                mobile.requestFocus();
                isValid=false;
            }
        }

        if(studentBean.getEmail().isEmpty())
        {
            email.setError(Utility.error);
            email.requestFocus();
            isValid=false;
        }
        else
        {
            if(studentBean.getEmail().contains("@")==false || studentBean.getEmail().contains(".")==false)
            {
                email.setError("Invalid E-mail");
                email.requestFocus();
                isValid=false;
            }
        }

        if(studentBean.getAddress().isEmpty())
        {
            address.setError(Utility.error);
            address.requestFocus();
            isValid=false;
        }

        // Gender and date of birth count both as missing selections, which puts them in the toast,
        // and as invalid input.
        if(studentBean.getGender().isEmpty())
        {

            alertMsg=alertMsg+"\nGender";
            isSelected=false;
            isValid=false;
        }

        if(studentBean.getDob().isEmpty())
        {

            alertMsg=alertMsg+"\nDate of Birth";
            isSelected=false;
            isValid=false;
        }

        if(studentBean.getFatherName().isEmpty())
        {
            fatherName.setError(Utility.error);
            fatherName.requestFocus();
            isValid=false;
        }

        if(studentBean.getStuName().isEmpty())
        {
            firstName.setError(Utility.error);
            firstName.requestFocus();
            isValid=false;
        }

        // The toast appears only for missing selections; field errors alone show only on the
        // fields.
        if(isSelected==false)
        {
            Toast.makeText(RegisterActivity.this,alertMsg,Toast.LENGTH_LONG).show();
        }

        Log.i("studentbean",String.valueOf(isValid)+String.valueOf(isSelected)+alertMsg);
        return isSelected && isValid;
    }

    /**
     * Validates eduBean after onClick copied the inputs into it. The percent check rejects "0",
     * empty and anything starting with "0.0", which covers the "0.0" clearEduFields leaves behind.
     * A finish year of 0, which is also what a blank or unparsable pass year becomes, is rejected.
     * The university value comes from the board field and schoolName from the university field,
     * and the errors follow the same pairing, so both places must change together.
     */
    boolean validateEducation()
    {
        boolean isValid=true;
        if (eduBean.getPercent().equals("0") || eduBean.getPercent().isEmpty()==true || eduBean.getPercent().startsWith("0.0")) {
            percentage.setError(Utility.error);
            percentage.requestFocus();
            isValid = false;
        }

        if (eduBean.getFinishYear()==0) {
            passYear.setError(Utility.error);
            passYear.requestFocus();
            isValid = false;

        }
        if (eduBean.getSubjects().isEmpty()) {
            subjects.setError(Utility.error);
            subjects.requestFocus();
            isValid = false;
        }

        if (eduBean.getUniversity().isEmpty()) {
            board.setError(Utility.error);
            board.requestFocus();
            isValid = false;
        }

        if (eduBean.getExamin().isEmpty()) {
            exam.setError(Utility.error);
            exam.requestFocus();
            isValid = false;
        }

        if (eduBean.getSchoolName().isEmpty()) {
            university.setError(Utility.error);
            university.requestFocus();
            isValid = false;
        }

        if (eduBean.getEnglishMarks().isEmpty()) {
            englishMarks.setError(Utility.error);
            englishMarks.requestFocus();
            isValid = false;
        }

        if (eduBean.getMathMarks().isEmpty()) {
            mathMarks.setError(Utility.error);
            mathMarks.requestFocus();
            isValid = false;
        }

        if (eduBean.getStudyMode().isEmpty()) {
            studyMode.setError(Utility.error);
            studyMode.requestFocus();
            isValid = false;
        }
        return isValid;
    }

    /**
     * Duration "0" or empty fails, covering the "0" clearExpFields writes; income is checked only
     * for emptiness, so its reset value "0" passes.
     */
    boolean validateExperience()
    {
        boolean isValid=true;
        if (expBean.getDuration().equals("0") || expBean.getDuration().isEmpty()) {
            experYear.setError(Utility.error);
            experYear.requestFocus();
            isValid = false;
        }

        if (expBean.getDesignation().isEmpty()) {
            designation.setError(Utility.error);
            designation.requestFocus();
            isValid = false;
        }

        if (expBean.getCompanyname().isEmpty()) {
            companyName.setError(Utility.error);
            companyName.requestFocus();
            isValid = false;
        }

        if (expBean.getIncome().isEmpty()) {
            income.setError(Utility.error);
            income.requestFocus();
            isValid = false;
        }
        Log.i("StuExpList","validate");
        return isValid;
    }

    /**
     * Binds views, creates the lists and beans and wires the listeners. It must run before
     * setupSpinnerItems, which adds to lists created here, and it sets guestMode, which onCreate
     * reads right after.
     */
    void initViews()
    {
        board=(EditText)findViewById(R.id.txtBoard);
        englishMarks=(EditText)findViewById(R.id.txtEngMarks);
        mathMarks=(EditText)findViewById(R.id.txtMathsMarks);
        studyMode=(EditText)findViewById(R.id.txtRegularPrivate);
        income=(EditText)findViewById(R.id.txtIncome);
        courseCard=(CardView)findViewById(R.id.cardViewCourse);

        // The launching intent's "user" extra switches on guest mode and hides the course section.
        if(getIntent().hasExtra("user"))
        {
            courseCard.setVisibility(View.GONE);
            guestMode=1;
        }

        branchSpinner=(Spinner)findViewById(R.id.spnBranches);
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the "--Select Branch--" placeholder and is ignored; position 2,
                // for example, selects branches.get(1). Every real pick reloads the courses of
                // that branch.
                if(position!=0)
                {
                    branchId=branches.get(position-1).getBranchId();
                    loadCourses();

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        courseStartDate=(EditText)findViewById(R.id.txtcoursestartdate);

        eduListView=(TextView)findViewById(R.id.tvViewEduList);
        expListView=(TextView)findViewById(R.id.tvViewExpList);

        // Today's date becomes the picker's starting date.
        final Calendar cal = Calendar.getInstance();

        day = cal.get(Calendar.DAY_OF_MONTH);
        month = cal.get(Calendar.MONTH);
        year = cal.get(Calendar.YEAR);
        expYesRadio=(RadioButton)findViewById(R.id.rbtnExpYes);

        expNoRadio=(RadioButton)findViewById(R.id.rbtnExpNo);
        courseMonthSpinner=(Spinner)findViewById(R.id.spnCourseMonth);

        studentImage=(ImageView)findViewById(R.id.imageViewStudent);




        durationOptions=new ArrayList<>();
        durationDays=new ArrayList<>();
        batchTitles=new ArrayList<>();
        batchIds=new ArrayList<>();
        courseNames=new ArrayList<>();
        courseFees=new ArrayList<>();
        courseIds=new ArrayList<>();
        requestQueue = Volley.newRequestQueue(this);
        registeredPrefs=getSharedPreferences("AlchemyTutorials",MODE_PRIVATE);
        courseItems=new ArrayList();
        courseFirstItems=new ArrayList();
        expBean=new StuExpBean();
        expList=new ArrayList<>();
        eduBean=new StuEduBean();
        eduList=new ArrayList<>();
        fatherItems=new ArrayList();
        prefixItems=new ArrayList();


        firstName=(EditText)findViewById(R.id.txtFName);
        fatherName=(EditText)findViewById(R.id.txtFatherName);

        birthDate=(EditText)findViewById(R.id.txtBirthDate);
        // TYPE_NULL keeps the soft keyboard closed, so the date is entered through the picker the
        // click listener opens.
        birthDate.setInputType(InputType.TYPE_NULL);

        address=(EditText)findViewById(R.id.txtAddress);
        email=(EditText)findViewById(R.id.txtEmail);
        mobile=(EditText)findViewById(R.id.txtMobile);
        telephone=(EditText)findViewById(R.id.txtTele);
        parentPhone=(EditText)findViewById(R.id.txtParentNumber);
        exam=(EditText)findViewById(R.id.txtExam);

        university=(EditText)findViewById(R.id.txtUniversity);
        subjects=(EditText)findViewById(R.id.txtSubjects);
        passYear=(EditText)findViewById(R.id.txtPassYear);
        percentage=(EditText)findViewById(R.id.txtPercentage);
        courseFee=(EditText)findViewById(R.id.txtCourseFee);
        courseDuration=(EditText)findViewById(R.id.edtCourseDura);


        companyName=(EditText)findViewById(R.id.txtCompanyName);
        designation=(EditText)findViewById(R.id.txtDesignation);
        experYear=(EditText)findViewById(R.id.txtExperYear);

        fNamePrefixSpinner=(Spinner)findViewById(R.id.spnFNamePrefix);
        fNamePrefixSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                prefixPosition=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        fatherNameSpinner=(Spinner)findViewById(R.id.spnFatherName);
        fatherNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                fatherPosition=position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        courseSpinner=(Spinner)findViewById(R.id.spnCourses);
        batchSpinner=(Spinner)findViewById(R.id.spnBatches);

        maleRadio=(RadioButton)findViewById(R.id.radioMale);
        femaleRadio=(RadioButton)findViewById(R.id.radioFemale);

        maleRadio.setOnClickListener(genderListener);
        femaleRadio.setOnClickListener(genderListener);

        addEduButton=(Button)findViewById(R.id.btnAddStuEdu);
        addExpButton=(Button)findViewById(R.id.btnAddStuExper);

        addEduButton.setOnClickListener(this);
        addExpButton.setOnClickListener(this);

        registerButton=(Button)findViewById(R.id.ivRegister);
        genderGroup=(RadioGroup)findViewById(R.id.radioGender);

        // One dialog serves both date fields; each click handler sets datePickTarget so
        // dateSetListener knows which field to fill.
        birthDatePicker=new DatePickerDialog(this,dateSetListener,year,month,day);

        birthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthDatePicker.show();
                datePickTarget=1;
            }
        });

        courseStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                birthDatePicker.show();
                datePickTarget=3;
            }
        });
        // Created here, before any click or spinner selection can write gender, course, fee or
        // batch into it.
        studentBean=new StudentBean();

        // When No starts checked the experience inputs and add button are disabled; the two radio
        // click listeners then toggle the same four views.
        if(expNoRadio.isChecked()==true)
        {
            companyName.setEnabled(false);
            designation.setEnabled(false);
            experYear.setEnabled(false);
            addExpButton.setEnabled(false);
        }

        expYesRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                companyName.setEnabled(true);
                designation.setEnabled(true);
                experYear.setEnabled(true);
                addExpButton.setEnabled(true);
            }
        });

        expNoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                companyName.setEnabled(false);
                designation.setEnabled(false);
                experYear.setEnabled(false);
                addExpButton.setEnabled(false);

            }
        });

        // Position p means p times the course. Nothing happens while courseFeeValue is 0 or the
        // placeholder is chosen. Position 1 restores the course's own fee and day strings; for p >
        // 1 the days become p × course days and the fee p × courseFeeValue as a double. A 30-day
        // course at 5000 with position 3 shows "90 days" and "15000.0". Only the two text fields
        // change; studentBean keeps the fee set on course selection.
        courseMonthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                monthPosition=position;

                if(courseFeeValue==0)
                {

                }
                else
                {

                    if(position>0)
                    {
                        if(position==1)
                        {
                            courseFee.setText(courseFees.get(courseIndex));
                            courseDuration.setText(durationDays.get(courseIndex)+" days");
                        }
                        else
                        {
                            int baseDays=Integer.parseInt(durationDays.get(courseIndex));
                            int selectedMonth=Integer.parseInt(durationOptions.get(position));
                            int totalDays=selectedMonth*baseDays;
                            courseDuration.setText(totalDays+" days");
                            Double actualFees=(Double.parseDouble(durationOptions.get(position))*courseFeeValue);
                            courseFee.setText(""+actualFees);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The experience list opens only with Yes checked and at least one entry; listType records
        // which list was opened.
        expListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listType=2;
                if(expYesRadio.isChecked()==true)
                {
                    if(expList.size()>0) {
                        showExpListDialog();
                    }
                    else
                    {
                        Toast.makeText(RegisterActivity.this,"List is empty",Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(RegisterActivity.this,"Select yes to see list",Toast.LENGTH_SHORT).show();
                }

            }
        });

        eduListView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listType=1;
                if(eduList.size()>0) {
                    showEduListDialog();
                }
                else
                {
                    Toast.makeText(RegisterActivity.this,"List is empty",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Fills the fixed spinner lists and attaches adapters; until loadCourses runs, the course
     * spinner shows "-- No Course--" and the batch spinner "--Select Course First--".
     */
    void setupSpinnerItems()
    {
        prefixItems.add("Mr.");
        prefixItems.add("Mrs.");
        prefixItems.add("Ms.");

        fatherItems.add("Father Name");
        fatherItems.add("Spouse Name");

        courseItems.add("-- No Course--");
        courseFirstItems.add("--Select Course First--");
        durationOptions.add("--Select Times--");
        durationOptions.add("1");
        durationOptions.add("2");
        durationOptions.add("3");
        durationOptions.add("4");
        durationOptions.add("5");
        durationOptions.add("6");
        durationOptions.add("7");
        durationOptions.add("8");
        durationOptions.add("9");
        durationOptions.add("10");
        durationOptions.add("11");
        durationOptions.add("12");

        ArrayAdapter monthAdapter=new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_dropdown_item_1line,durationOptions);
        courseMonthSpinner.setAdapter(monthAdapter);

        ArrayAdapter batchAdapter=new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_dropdown_item_1line,courseFirstItems);
        batchSpinner.setAdapter(batchAdapter);

        ArrayAdapter courseAdapter=new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_dropdown_item_1line,courseItems);
        courseSpinner.setAdapter(courseAdapter);

        ArrayAdapter adapter=new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_dropdown_item_1line,prefixItems);
        fNamePrefixSpinner.setAdapter(adapter);

        ArrayAdapter fatherAdapter=new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_dropdown_item_1line,fatherItems);
        fatherNameSpinner.setAdapter(fatherAdapter);
    }

    /**
     * Posts branchId and, on success code 1, rebuilds the four parallel course lists, then
     * installs a fresh adapter and a fresh selection listener on the course spinner. Code 2 means
     * the branch is deactivated, so the activity closes. A null or empty course array brings up
     * showCourseAlert, and a JSON error is only logged.
     */
    void loadCourses()
    {
        Utility.pd.show();
        String url="https://server.example/user/retrieve_courses.php";

        JSONObject params=new JSONObject();
        try {
            params.put("branchId", branchId);
        }
        catch (Exception ex)
        {

        }
        Log.i("courseList",params.toString());

        jsonRequest=new JsonObjectRequest(Request.Method.POST, url, params, (new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Utility.pd.dismiss();
                Log.i(Utility.TAG,response.toString());

                try {
                    int status=response.getInt("success");
                    if(status==1)
                    {
                        // Placeholders go in first so spinner position p addresses the same course
                        // in all four lists; its id is 0 and its duration "".
                        courseNames.clear();
                        courseNames.add("--Select Course--");
                        courseFees.clear();
                        courseFees.add("--Select Course First--");
                        courseIds.clear();
                        courseIds.add(0);
                        durationDays.clear();
                        durationDays.add("");

                        JSONArray jsonArray=response.getJSONArray("courses");

                        Type listType = new TypeToken<List<CourseBean>>(){}.getType();
                        Gson gson = new Gson();

                        courses=gson.fromJson(jsonArray.toString(),listType);

                        if(courses!=null && courses.size()>0)
                        {
                            for(CourseBean cb:courses)
                            {
                                // Inactive courses are skipped in all four lists at once, which
                                // keeps their indices aligned; if every course is inactive only
                                // the placeholder remains.
                                if(cb.getCourseStatus()==1)
                                {
                                    courseNames.add(cb.getCourseName());
                                    courseFees.add(cb.getCourseFees());
                                    courseIds.add(cb.getBranCourId());
                                    durationDays.add(cb.getCourseDuration());
                                }

                            }




                            ArrayAdapter courseAdapter=new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_dropdown_item_1line,courseNames);
                            courseSpinner.setAdapter(courseAdapter);

                            courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // A real course copies its fee and duration into the fields
                                    // and the bean, then starts loading its batches.
                                    if(position>0)
                                    {
                                        Log.i("position","course - pos");
                                        courseIndex=position;
                                        Log.i("selectedcourse",position+courseNames.get(position)+"--"+courseIds.get(position));
                                        try{
                                            // The guarded parse only feeds courseFeeValue for the
                                            // month spinner; a non-numeric fee leaves the earlier
                                            // value.
                                            courseFeeValue=Integer.parseInt(courseFees.get(courseIndex));
                                        }catch(Exception ex){
                                            ex.printStackTrace();
                                        }

                                        courseDurationText=durationDays.get(courseIndex)+" days";
                                        courseFeeText=courseFees.get(courseIndex);
                                        courseFee.setText(courseFees.get(courseIndex));
                                        courseDuration.setText(durationDays.get(courseIndex)+" days");
                                        studentBean.setBranCourId(courseIds.get(courseIndex));
                                        studentBean.setCourseFees(Integer.parseInt(courseFees.get(courseIndex)));
                                        // The batches of the course chosen before are dropped until this course's arrive.
                                        studentBean.setBatchId(0);
                                        batchSpinner.setAdapter(new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_dropdown_item_1line,courseFirstItems));
                                        // Batches load only when online; otherwise the retry
                                        // prompt opens with pendingAction 2.
                                        if(Utility.isNetworkConnected(RegisterActivity.this))
                                        {
                                            loadBatches();
                                        }
                                        else
                                        {
                                            showBatchNetworkError();
                                        }

                                    }
                                    else
                                    if(position==0) {
                                        // Choosing the placeholder clears fee, duration, course id
                                        // and bean fee, and puts the batch spinner back to its
                                        // "select course first" entry.
                                        courseFee.setText("");
                                        courseDuration.setText("");
                                        studentBean.setBranCourId(0);
                                        studentBean.setCourseFees(0);
                                        ArrayAdapter batchAdapter=new ArrayAdapter(RegisterActivity.this,android.R.layout.simple_dropdown_item_1line,courseFirstItems);
                                        batchSpinner.setAdapter(batchAdapter);
                                        batchSpinner.setSelection(0);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                        }
                        else
                        {
                            showCourseAlert();
                        }
                    }
                    else
                    if(status==2)
                    {
                        Utility.pd.dismiss();
                        Toast.makeText(RegisterActivity.this,"Branch is Deactivated",Toast.LENGTH_LONG).show();
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }),new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.pd.dismiss();
                Toast.makeText(RegisterActivity.this,Utility.volleyError,Toast.LENGTH_SHORT).show();
            }
        });

        requestQueue.add(jsonRequest);
    }

    /**
     * Posts branchId and the course id at courseIndex, so courseIndex must already point at a real
     * course. On success the batch lists are rebuilt with a placeholder at 0, keeping only active
     * batches. Other codes show showBatchAlert; a JSON error shows a failure toast.
     */
    void loadBatches()
    {
        JSONObject params=new JSONObject();

        try {
            params.put("branchId", branchId);
            params.put("branCourId", courseIds.get(courseIndex));
            Log.i("request", params.toString());
            Log.i(Utility.TAG, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utility.pd.show();
        jsonRequest=new JsonObjectRequest(
                Request.Method.POST,"https://server.example/user/retrieve_batches.php",params,
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Utility.pd.dismiss();

                try {
                    Log.i(Utility.TAG, response.toString());
                    int status = response.getInt("success");
                    if (status == 1) {

                        batchTitles.clear();
                        batchTitles.add("--Select Batch--");
                        batchIds.clear();
                        batchIds.add(0);

                        JSONArray jsonArray = response.getJSONArray("batches");
                        Type listType = new TypeToken<List<BatchBean>>() {
                        }.getType();
                        Gson gson = new Gson();

                        batches = gson.fromJson(jsonArray.toString(), listType);
                        for (BatchBean bb : batches) {

                            if(bb.getBatchStatus()==1) {
                                batchTitles.add(bb.getBatch_title());
                                batchIds.add(bb.getBatchId());
                            }
                        }

                        // With no active batch the list holds only a "no batch" entry with id 0,
                        // so the bean's batch id stays 0 and validateStudent asks for a batch.
                        if(batchTitles.size()==1)
                        {
                            batchTitles.clear();
                            batchTitles.add("--No Batch is Available --");
                            batchIds.clear();
                            batchIds.add(0);
                        }

                        ArrayAdapter batchAdapter = new ArrayAdapter(RegisterActivity.this, android.R.layout.simple_dropdown_item_1line, batchTitles);
                        batchSpinner.setAdapter(batchAdapter);

                        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Position 0, whether placeholder or "no batch" entry, sets batch
                                // id 0.
                                if (position > 0) {
                                    batchIndex = position;
                                    Log.i("position", "batch - click");
                                    studentBean.setBatchId(batchIds.get(batchIndex));

                                }
                                else {
                                    studentBean.setBatchId(0);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }
                    else
                    {
                        showBatchAlert();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(RegisterActivity.this,Utility.failureError,Toast.LENGTH_SHORT).show();
                }

            }
        },new Response.ErrorListener(){

            @Override
            public void onErrorResponse(VolleyError error) {
                Utility.pd.dismiss();
                Toast.makeText(RegisterActivity.this,Utility.volleyError,Toast.LENGTH_SHORT).show();
            }
        });

        // Volley's DefaultRetryPolicy with a 120-second initial timeout, up to two retries and a
        // backoff multiplier of 1.0; submitRegistration uses the same policy.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0f));
        requestQueue.add(jsonRequest);
    }

    /**
     * Copies the form into studentBean before validation; regId is rebuilt on every press. Name
     * and course start date are trimmed; the rest is copied as typed.
     */
    void fillStudentBean()
    {
        generateRegId();
        studentBean.setStuName(firstName.getText().toString().trim());
        // The chosen label ("Father Name" or "Spouse Name") goes before the name; no name stays empty.
        studentBean.setFatherName(fatherName.getText().toString().trim().isEmpty() ? "" : fatherItems.get(fatherPosition) + " " + fatherName.getText().toString());
        studentBean.setDob(birthDate.getText().toString());
        studentBean.setAddress(address.getText().toString());
        studentBean.setEmail(email.getText().toString());
        studentBean.setPhone(mobile.getText().toString());
        studentBean.setParentPhone(parentPhone.getText().toString());
        // Branch id from the branch spinner, still 0 in guest mode where branches are never
        // loaded.
        studentBean.setBranchId(branchId);

        studentBean.setDatefrom(courseStartDate.getText().toString().trim());
    }

    /**
     * Sends the intent's admin_id (0 when absent) through dbHelper instead of requestQueue; the
     * branch array is parsed in onMyResponse(JSONObject).
     */
    void loadBranches()
    {
        Utility.pd.show();
        JSONObject params = new JSONObject();
        try {
            params.put("admin_id",getIntent().getIntExtra("admin_id",0));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dbHelper.processRequest(Request.Method.POST,"https://server.example/user/retrieve_branches.php",params);
    }

    /**
     * Order matters: Utility.initPD must come before any method shows the progress dialog,
     * initDatabase before loadBranches uses dbHelper, and initViews before setupSpinnerItems and
     * before guestMode is read. Starting offline opens the prompt with pendingAction 4, whose
     * retry calls loadCourses.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        Utility.initPD(RegisterActivity.this);
        preferences=getSharedPreferences("AlchemyTutorials",MODE_PRIVATE);
        setSupportActionBar((Toolbar)findViewById(R.id.toolbar));

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initDatabase();
        initViews();
        setupSpinnerItems();

        if(Utility.isNetworkConnected(this))
        {
            if(guestMode==1)
            {

            }
            else
            {
                loadBranches();
            }
        }
        else
        {
            showCourseNetworkError();
        }





        // The progress dialog opens before validation and is dismissed here only when validation
        // fails; after submitRegistration its callbacks dismiss it.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utility.pd.show();
                fillStudentBean();
                Log.i("studentbean","--"+studentBean.toString());
                if(validateStudent()==true)
                {
                    Log.i("studentbean","test");
                    if(Utility.isNetworkConnected(RegisterActivity.this))
                    {
                        submitRegistration();
                    }
                    else
                    {
                        showRegisterNetworkError();
                    }

                }
                else
                {
                    Utility.pd.dismiss();
                }
            }
        });
    }



    /**
     * Builds fixed text, the year, a two-digit month, a two-digit day and a trailing dash; the
     * four branches zero-pad whichever of month and day is below 10. Month 3 with day 15 gives
     * "0315", month 11 with day 4 gives "1104". Calendar months start at 0, hence the +1.
     */
    void generateRegId()
    {
        // Prefix with the current date as yyyyMMdd
        Calendar calendar=Calendar.getInstance();
        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH)+1;
        int day=calendar.get(Calendar.DATE);

        if(day<10 && month<10) {
            regId = "FINTO-" + String.valueOf(year) + "0" + month + "0"+day+"-";
        }
        else if(month<10)
        {
            regId = "FINTO-" + String.valueOf(year) + "0" + month + day+"-";
        }
        else if(day<10)
        {
            regId = "FINTO-" + String.valueOf(year) + month + "0"+day+"-";
        }
        else {
            regId = "FINTO-" + String.valueOf(year) + month +day+"-";
        }
        studentBean.setRegId(regId);
    }

    /**
     * The reset values "0" and "0.0" are what validateEducation treats as missing, so pressing add
     * again without editing fails.
     */
    void clearEduFields()
    {
        exam.setText("");
        university.setText("");
        subjects.setText("");
        passYear.setText("0");
        percentage.setText("0.0");
        englishMarks.setText("");
        mathMarks.setText("");
        studyMode.setText("");
        board.setText("");
    }

    /**
     * The duration reset "0" fails validateExperience, while the income reset "0" passes it.
     */
    void clearExpFields()
    {
        companyName.setText("");
        designation.setText("");
        experYear.setText("0");
        income.setText("0");
    }

    /**
     * Builds one JSON body from studentBean, branchId and both lists; curDate and curTime come
     * from one Date, so they describe the same moment. A JSONException while building is only
     * logged and the request is sent with what was added. The reply code 1 opens the success
     * dialog, 2 reports a full batch, any other reply carrying "msg" reports an existing email,
     * and the rest get a generic failure toast.
     */
    void submitRegistration()
    {
        Date dateNow = new Date();

        JSONObject params=new JSONObject();

        try {

            params.put("type",2);
            // The device's Firebase instance ID token is included under "token".
            params.put("token", FirebaseInstanceId.getInstance().getToken());
            params.put("guestUser",guestMode);
            params.put("stuName",studentBean.getStuName());
            params.put("fatherName",studentBean.getFatherName());
            params.put("dob",studentBean.getDob());
            params.put("gender",studentBean.getGender());
            params.put("address",studentBean.getAddress());
            params.put("email",studentBean.getEmail());
            params.put("phone",  studentBean.getPhone());
            params.put("parentPhone",  studentBean.getParentPhone());
            params.put("branCourId",  studentBean.getBranCourId());
            params.put("batchId",  studentBean.getBatchId());
            params.put("branchId",  branchId);
            params.put("curDate",new SimpleDateFormat("yyyy-MM-dd").format(dateNow));
            params.put("curTime",new SimpleDateFormat("HH:mm:ss").format(dateNow));
            if(guestMode==1)
            {

            }
            else {
                // Sends the base fee string of the selected course parsed as an integer, not the
                // multiplied fee shown after a month choice.
                params.put("courseFees", Integer.parseInt(courseFees.get(courseIndex)));
            }

            JSONArray educationArray=new JSONArray();
            // A JSONException while building the rows skips jsonarray1, but jsonarray1size is
            // still sent.
            try {
                for (int j = 0; j < eduList.size(); j++) {
                    JSONObject obj=new JSONObject();
                    obj.put("examin",eduList.get(j).getExamin());
                    obj.put("schoolName",eduList.get(j).getSchoolName());
                    obj.put("percent",eduList.get(j).getPercent());
                    obj.put("subjects",eduList.get(j).getSubjects());
                    obj.put("university",eduList.get(j).getUniversity());
                    obj.put("finishYear",eduList.get(j).getFinishYear());
                    obj.put("englishMarks",eduList.get(j).getEnglishMarks());
                    obj.put("mathMarks",eduList.get(j).getMathMarks());
                    obj.put("studyMode",eduList.get(j).getStudyMode());
                    educationArray.put(obj);
                }
                params.put("jsonarray1",educationArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            params.put("jsonarray1size",eduList.size());
            JSONArray experienceArray=new JSONArray();

            // Experience rows go out only when Yes is checked; otherwise jsonarray2 is left out
            // and its size is sent as 0.
            if(expYesRadio.isChecked()==true) {

                try {
                for (int j = 0; j < expList.size(); j++) {
                    JSONObject obj=new JSONObject();
                    obj.put("duration",expList.get(j).getDuration());
                    obj.put("companyname",expList.get(j).getCompanyname());
                    obj.put("designation",expList.get(j).getDesignation());
                    obj.put("income",expList.get(j).getIncome());
                    experienceArray.put(obj);
                }
                params.put("jsonarray2",experienceArray);
                    Log.i("jsonarray2",experienceArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

                params.put("jsonarray2size", expList.size());
        }
        else {
                params.put("jsonarray2size", 0);
            }
            params.put("image",imageData);

            Log.i("studentBean",params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }



        jsonRequest=new JsonObjectRequest(
                Request.Method.POST, "https://server.example/user/register_student.php", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Utility.pd.dismiss();
                        try {
                            Log.i(Utility.TAG,response.toString());
                            int status = response.getInt("success");
                            if(status==1)
                            {
                                showSuccessDialog();

                            }
                            else
                            if(status==2)
                            {
                                Toast.makeText(RegisterActivity.this,"Seats for Selected Batch is Full",Toast.LENGTH_LONG).show();
                            }
                            else
                            if(response.has("msg"))
                            {
                                Toast.makeText(RegisterActivity.this,"Email id already exists",Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                Toast.makeText(RegisterActivity.this,Utility.failureError,Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utility.pd.dismiss();
                        Toast.makeText(RegisterActivity.this,Utility.volleyError,Toast.LENGTH_SHORT).show();
                    }
                }
        );
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(120000, 2, 1.0f));
        requestQueue.add(jsonRequest);
    }

    /**
     * Only hands the change to the superclass.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's Up arrow goes through onBackPressed, so it also asks for confirmation.
        if(item.getItemId()==android.R.id.home)
        {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back always opens the confirmation dialog rather than finishing at once.
     */
    @Override
    public void onBackPressed() {
        showBackConfirmDialog();

    }

    /**
     * YES returns result code 106 with register=1, the same result as the success dialog, but
     * without storing the registered flag in preferences.
     */
    void showBackConfirmDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(RegisterActivity.this);

        builder.setMessage("Are you sure you want to go back?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent=new Intent();
                intent.putExtra("register",1);
                setResult(106,intent);
                finish();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();
    }


    @Override
    public void onClick(View v) {
        // Copies the education inputs into eduBean, turning an unparsable pass year into 0. After
        // a pass the bean is added, the fields cleared and a new bean made; the list holds the
        // object itself, so reusing it would let the next entry overwrite the stored one. On
        // failure nothing is added.
        if(v.getId()==R.id.btnAddStuEdu)
        {
            eduBean.setExamin(exam.getText().toString().trim());
            eduBean.setPercent(percentage.getText().toString().trim());
            eduBean.setSubjects(subjects.getText().toString().trim());
            eduBean.setUniversity(board.getText().toString().trim());
            try {
                eduBean.setFinishYear(Integer.parseInt(passYear.getText().toString().trim()));
            }
            catch (Exception ex)
            {
                eduBean.setFinishYear(0);
            }
            eduBean.setEnglishMarks(englishMarks.getText().toString().trim());
            eduBean.setMathMarks(mathMarks.getText().toString().trim());
            eduBean.setStudyMode(studyMode.getText().toString().trim());
            eduBean.setSchoolName(university.getText().toString().trim());

            if(validateEducation()==true) {

                eduList.add(eduBean);
                clearEduFields();
                eduBean = new StuEduBean();
                eduListView.setText("View List(" + eduList.size() + ")");

            }


        }
        // Works like the education branch; the button is enabled only while Yes is chosen.
        if(v.getId()==R.id.btnAddStuExper) {

            expBean.setCompanyname(companyName.getText().toString().trim());
            expBean.setDesignation(designation.getText().toString().trim());
            expBean.setDuration(experYear.getText().toString().trim());
            expBean.setIncome(income.getText().toString().trim());


            if(validateExperience()==true) {

                expList.add(expBean);
                clearExpFields();
                expBean = new StuExpBean();
                expListView.setText("View List(" + expList.size() + ")");

            }


        }

    }

    /**
     * Picks the list by the clicked item view's id, records position and bean, and asks for
     * confirmation; removeType tells removeSelectedItem which list to change.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(view.getId()==R.id.lvQualif)
        {
            removeType=1;

            eduRemovePos=position;
            eduBean = eduList.get(position);
            showRemoveDialog();

        }
        if(view.getId()==R.id.lvExper)
        {
            removeType=2;
            expRemovePos=position;
            expBean = expList.get(position);
            showRemoveDialog();

        }
    }

    void showRemoveDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(RegisterActivity.this);

        builder.setTitle("Do you want to remove this?");
        builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                removeSelectedItem();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Removes at the recorded position and refreshes the adapter created by the matching list
     * dialog. Resetting removeType to 0 makes a second call remove nothing; only the experience
     * branch refreshes its counter text.
     */
    void removeSelectedItem()
    {
        if (removeType == 1) {
            eduList.remove(eduRemovePos);
            eduAdapter.notifyDataSetChanged();
            removeType=0;
        }

        if (removeType == 2) {
            expList.remove(expRemovePos);
            expAdapter.notifyDataSetChanged();
            removeType=0;
            expListView.setText("View List(" + expList.size() + ")");
        }
    }

    /**
     * A new adapter wraps eduList itself and is kept in a field so removeSelectedItem can refresh
     * it. Tapping a row removes it at once without confirmation and updates the counter text.
     */
    void showEduListDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(RegisterActivity.this);
        View layout=getLayoutInflater().inflate(R.layout.custom_edulist,null);

        builder.setTitle("Qualification List");

        final ListView lv=(ListView)layout.findViewById(R.id.lvQualif);

        eduAdapter=new StuEduAdapter(this,R.layout.adapter_stuedu_listitem,eduList
        );

        lv.setAdapter(eduAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    eduList.remove(position);
                    eduAdapter.notifyDataSetChanged();

                if(eduList.size()==0)
                {

                }

                eduListView.setText("View List("+eduList.size()+")");
            }
        });

        builder.setView(layout);
        AlertDialog dialog=builder.create();
        dialog.show();
    }

    /**
     * Same as the education dialog for expList: a tap removes the row immediately and updates the
     * counter.
     */
    void showExpListDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(RegisterActivity.this);
        View layout=getLayoutInflater().inflate(R.layout.custom_explist,null);
        builder.setTitle("Experience List");
        final ListView lv=(ListView)layout.findViewById(R.id.lvExper);

        expAdapter=new StuExpAdapter(this,R.layout.adapter_stuexp_listitem,expList);

        lv.setAdapter(expAdapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    expList.remove(position);
                    expAdapter.notifyDataSetChanged();

                if(expList.size()==0)
                {

                }
                expListView.setText("View List("+expList.size()+")");
            }
        });

        builder.setView(layout);
        AlertDialog dialog=builder.create();
        dialog.show();
    }


    /**
     * pendingAction is set before the prompt opens so onMyResponse routes the answer to
     * onRegisterRetry.
     */
    void showRegisterNetworkError()
    {
        pendingAction=1;
        Utility utility=Utility.getMyUtil();
        utility.registerMyListener(this);
        utility.showMsg(RegisterActivity.this);
    }

    /**
     * 1 resubmits without checking the network again, 0 reopens the prompt, and any other value
     * does nothing.
     */
    void onRegisterRetry(int choice)
    {
        if(choice==1)
        {
            submitRegistration();
        }
        else
        if(choice==0)
        {
            showRegisterNetworkError();
        }
    }

    /**
     * Sets pendingAction 2 so the prompt's answer reaches onBatchRetry.
     */
    void showBatchNetworkError()
    {
        pendingAction=2;
        Utility utility=Utility.getMyUtil();
        utility.registerMyListener(this);
        utility.showMsg(RegisterActivity.this);
    }

    /**
     * 1 reloads the batches of the current courseIndex, 0 reopens the prompt.
     */
    void onBatchRetry(int choice)
    {
        if(choice==1)
        {
            loadBatches();
        }
        else
        if(choice==0)
        {
            showBatchNetworkError();
        }
    }

    /**
     * Registers the activity as listener without changing pendingAction, so an int callback is
     * routed by the last prompt's value; before any prompt it is 0, which no case handles.
     */
    void showBatchAlert()
    {
        Utility utility=Utility.getMyUtil();
        utility.registerMyListener(this);
        utility.alertForBatch(RegisterActivity.this);
    }

    /**
     * Same as showBatchAlert but for the empty course list, with pendingAction likewise untouched.
     */
    void showCourseAlert()
    {
        Utility utility=Utility.getMyUtil();
        utility.registerMyListener(this);
        utility.alertForCourse(RegisterActivity.this);
    }

    /**
     * Sets pendingAction 4, so the retry reaches onCourseRetry and calls loadCourses.
     */
    void showCourseNetworkError()
    {
        pendingAction=4;
        Utility utility=Utility.getMyUtil();
        utility.registerMyListener(this);
        utility.showMsg(RegisterActivity.this);
    }

    /**
     * 1 reloads courses for the current branchId, 0 reopens the prompt.
     */
    void onCourseRetry(int choice)
    {
        if(choice==1)
        {
            loadCourses();
        }
        else
        if(choice==0)
        {
            showCourseNetworkError();
        }
    }

    /**
     * Values of pendingAction other than 1, 2 and 4 make the answer go unhandled.
     */
    @Override
    public void onMyResponse(int choice) {

        switch (pendingAction)
        {
            case 1:
                onRegisterRetry(choice);
                break;
            case 2:
                onBatchRetry(choice);
                break;
            case 4:
                onCourseRetry(choice);
                break;
        }
    }

    /**
     * On success code 1 fills the branch spinner with a placeholder followed by branch names,
     * storing branches in the same order so the branch listener's position - 1 lookup matches. Any
     * other code shows a connectivity toast, and a JSON error is only logged.
     */
    @Override
    public void onMyResponse(JSONObject response) {
        Utility.pd.dismiss();
        try {
            int status=response.getInt("success");
            if (status==1)
            {
                Gson gson=new Gson();
                ArrayList<String> branchNames=new ArrayList<>();
                branchNames.add("--Select Branch--");
                branches=gson.fromJson(response.getJSONArray("branches").toString(),new TypeToken<ArrayList<BranchBean>>(){}.getType());
                for (int i=0;i<branches.size();i++)
                {
                    branchNames.add(branches.get(i).getBranchName());
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_dropdown_item,branchNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                branchSpinner.setAdapter(adapter);
            }
            else
            {
                Toast.makeText(this, "Some Connectivity Error", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so only DONE closes it; DONE stores registered=1 through apply, which writes
     * in the background, then returns result 106 with register=1 and finishes.
     */
    void showSuccessDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(RegisterActivity.this);

        builder.setMessage("Registered successfully! Your will be given full access to app after approval.");
        builder.setCancelable(false);
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                registeredPrefs.edit().putInt("registered",1).apply();
                Intent intent=new Intent();
                intent.putExtra("register",1);
                setResult(106,intent);
                finish();
            }
        });

        AlertDialog dialog=builder.create();
        dialog.show();
    }
}
