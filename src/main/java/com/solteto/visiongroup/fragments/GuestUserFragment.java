/*
 * Runs the guest home screen. Six cards either open other fragments or show toasts, and the link
 * card walks the student through picking an institute, branch, course and batch before a link
 * request is sent. Data comes from MyDB, which posts requests and calls back onMyResponse. The
 * shared requestType field is set just before each request and tells that callback how to parse
 * the reply. The chain runs loadInstitutes at view creation, then loadBranches from the institute
 * dialog; that reply opens the branch/course dialog, whose spinners call loadCourses and
 * loadBatches, and the final button calls linkInstitute.
 */
package com.solteto.visiongroup.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.activities.HomeActivity;
import com.solteto.visiongroup.activities.SplashActivity;
import com.solteto.visiongroup.beans.BatchBean;
import com.solteto.visiongroup.beans.BranchBean;
import com.solteto.visiongroup.beans.CourseBean;
import com.solteto.visiongroup.beans.InstituteBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for all six cards and as the JSON response listener that
 * initDatabase registers with MyDB.
 */
public class GuestUserFragment extends Fragment
                            implements View.OnClickListener, MyResponseListener {

    /**
     * Only newInstance sets this. It is read by initViews, logout, onClick and the dialogs, so
     * newInstance must run before the view is created. Because the field is static, the last value
     * set is shared by every instance.
     */
    static Context context;
    private static GuestUserFragment sInstance = new GuestUserFragment();
    CardView linkCard,gamesCard,quizCard,profileCard,historyCard,aboutCard;

    ArrayList<InstituteBean> institutes;
    ArrayList<BranchBean>branches;
    ArrayList<CourseBean> courses;
    ArrayList<BatchBean> batches;
    /**
     * Each list backs one adapter below, so clearing and refilling it changes what that spinner
     * shows. Index 0 always holds a placeholder, so spinner position p maps to bean index p-1.
     */
    ArrayList<String> branchNames=new ArrayList<>();
    ArrayList<String> courseNames=new ArrayList<>();
    ArrayList<String> batchNames=new ArrayList<>();
    ArrayList<String>timeNames=new ArrayList<>();

    /**
     * Zero means nothing is chosen, and the submit checks rely on this, so an id of 0 from the
     * backend would count as no choice.
     */
    int adminId,branchId,courseId,batchId,courseFees;
    // Which request the next response belongs to: 1 institutes, 2 branches, 3 courses, 4 batches, 5 link
    int requestType;
    Button addLinkButton;
    Spinner branchSpinner,courseSpinner,batchSpinner,monthSpinner;
    EditText courseDuration,courseFee;
    int selectedCoursePosition;
    ArrayAdapter branchAdapter,courseAdapter,batchAdapter,timesAdapter;

    MyDB db;
    View rootView;
    boolean useInstituteCode;
    Gson gson;
    /**
     * Course length as shown in the dialog, for example "30 days"; linkInstitute sends it
     * unchanged.
     */
    String duration;

    StudentBean student;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // initViews creates Utility's progress dialog and initDatabase registers the listener and
        // queue. Both must run before loadInstitutes, which shows that dialog and posts the first
        // request.
        rootView = inflater.inflate(R.layout.fragment_guest_user, container, false);
        initViews();
        initDatabase();
        loadInstitutes();
        return rootView;
    }

    void initViews()
    {
        // A placeholder followed by the counts 1 to 12 for the month spinner.
        timeNames.add("--Select times--");
        timeNames.add("1");
        timeNames.add("2");
        timeNames.add("3");
        timeNames.add("4");
        timeNames.add("5");
        timeNames.add("6");
        timeNames.add("7");
        timeNames.add("8");
        timeNames.add("9");
        timeNames.add("10");
        timeNames.add("11");
        timeNames.add("12");
        // Starting placeholders, kept until a branch reply replaces them.
        branchNames.add("--No Branch Available--");
        courseNames.add("--Select Branch First--");
        batchNames.add("--Select Course First--");

        // Creates the progress dialog that each load shows and onMyResponse dismisses.
        Utility.initPD(getActivity());
        timesAdapter=new ArrayAdapter(context, android.R.layout.simple_dropdown_item_1line,timeNames);
        branchAdapter=new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,branchNames);
        courseAdapter=new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,courseNames);
        batchAdapter=new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,batchNames);

        gson = new Gson();
        preferences = context.getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        // Restores the saved student; linkInstitute sends this student's id.
        student = gson.fromJson(preferences.getString("studentbean", ""), StudentBean.class);
        linkCard=(CardView)rootView.findViewById(R.id.cvLink);
        gamesCard=(CardView)rootView.findViewById(R.id.cvGames);
        quizCard=(CardView)rootView.findViewById(R.id.cvQuiz);
        profileCard=(CardView)rootView.findViewById(R.id.cvProfile);
        historyCard=(CardView)rootView.findViewById(R.id.cvHistory);
        aboutCard=(CardView)rootView.findViewById(R.id.cvAbout);

        historyCard.setOnClickListener(this);
        aboutCard.setOnClickListener(this);
        linkCard.setOnClickListener(this);
        gamesCard.setOnClickListener(this);
        quizCard.setOnClickListener(this);
        profileCard.setOnClickListener(this);
    }


    public static GuestUserFragment newInstance(Context appContext) {
        context = appContext;
        return new GuestUserFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_guest_user, menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only logout is handled here. Every item still goes to the superclass, and its result is
        // returned.
        if(item.getItemId()==R.id.action_logout)
        {
            showLogoutDialog();
        }
        return super.onOptionsItemSelected(item);
    }
    void showLogoutDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("YES", new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                logout();
            }
        });
        builder.setNegativeButton("NO", new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Clears every stored preference synchronously with commit, so the saved student is gone
     * before the splash screen starts. It then finishes the hosting activity so Back cannot return
     * here.
     */
    void logout()
    {
        preferencesEditor.clear().commit();
        Intent splashIntent=new Intent(context, SplashActivity.class);
        context.startActivity(splashIntent);
        getActivity().finish();
    }
    void initDatabase()
    {
        db = MyDB.getMyDB();
        // Registering makes this fragment the receiver of onMyResponse for the requests posted
        // through db.
        db.registerMyListener(this);
        db.initRequestQueue(context);
    }
    void loadInstitutes()
    {
        // Set before the post, which carries no body, so the reply is parsed as the institute
        // list.
        requestType=1;
        Utility.pd.show();
        db.processRequest(Request.Method.POST,"https://backend.example/visionfinal/user/finto_retrieve_institutes.php",null);
    }
    @Override
    public void onMyResponse(JSONObject jsonObject) {
        // Every reply first dismisses the progress dialog. A success of 1 is parsed according to
        // requestType, a success of 0 shows an error toast for that type, and any other value is
        // read as already linked. For example, success 2 on a link request shows that toast. With
        // success 1, any type outside 1 to 4 is handled as the link reply.
        Utility.pd.dismiss();
        try {
            if(jsonObject.getInt("success")==1)
            {
                if(requestType==1) {
                // The list is only stored here; the institute dialog opens later, from the link
                // card.
                institutes = gson.fromJson(jsonObject.getJSONArray("institutes").toString(), new TypeToken<ArrayList<InstituteBean>>() {
                }.getType());
                }

                else if(requestType==2)
                {
                    // Rebuilds the branch list with a fresh placeholder. The dialog opened below
                    // attaches branchAdapter again, so the spinner reads the new contents without
                    // a notify.
                    branchNames.clear();
                    branchNames.add("--Select Branch--");
                    branches = gson.fromJson(jsonObject.getJSONArray("branches").toString(), new TypeToken<ArrayList<BranchBean>>() {
                    }.getType());
                    for (int i = 0; i < branches.size(); i++) {
                        branchNames.add(branches.get(i).getBranchName());
                    }
                    timesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    // Course and batch lists and ids are reset so choices from an earlier
                    // institute cannot carry into this one.
                    courseNames.clear();
                    courseNames.add("--Select Branch First--");
                    batchNames.clear();
                    batchNames.add("--Select Course First--");
                    branchId = courseId = batchId = 0;
                    showBranchCourseDialog();
                }
                else if(requestType==3)
                {
                    // The course spinner is already showing courseAdapter, so notifyDataSetChanged
                    // below makes it redraw the refilled list.
                    courseNames.clear();
                    courseNames.add("--Select Course--");
                    courses = gson.fromJson(jsonObject.getJSONArray("courses").toString(), new TypeToken<ArrayList<CourseBean>>() {
                    }.getType());

                    for (int i = 0; i < courses.size(); i++) {
                        courseNames.add(courses.get(i).getCourseName());
                    }
                    courseAdapter.notifyDataSetChanged();
                }
                else if(requestType==4)
                {
                    // Works the same way as the course case, for the batch spinner.
                    batchNames.clear();
                    batchNames.add("--Select Batch--");
                    batches = gson.fromJson(jsonObject.getJSONArray("batches").toString(), new TypeToken<ArrayList<BatchBean>>() {
                    }.getType());

                    for (int i = 0; i < batches.size(); i++) {
                        batchNames.add(batches.get(i).getBatch_title());
                    }
                    batchAdapter.notifyDataSetChanged();

                }
                else
                {
                    showRequestSentDialog();
                }
            }

            else if(jsonObject.getInt("success")==0)
            {
                if(requestType==1) {
                    Toast.makeText(getActivity(), "Problem Loading Institutes, Try Again later.", Toast.LENGTH_LONG).show();

                }

                else if(requestType==2)
                {
                    Toast.makeText(getActivity(), "Problem Loading Branches, Try Again later.", Toast.LENGTH_LONG).show();

                }
                else if(requestType==3)
                {
                    Toast.makeText(getActivity(), "Problem Loading Courses, Try Again later.", Toast.LENGTH_LONG).show();

                }
                else if(requestType==4)
                {
                    Toast.makeText(getActivity(), "Problem Loading Batches, Try Again later.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(getActivity(), "Problem Linking Institute, Try Again later.", Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Any success value other than 0 or 1 ends up here.
                Toast.makeText(getActivity(),"Already Linked to This Institute!",Toast.LENGTH_LONG).show();
            }

        }
        catch (JSONException je){

            // Missing or mistyped fields end here with the generic failure text.
            je.printStackTrace();
            Toast.makeText(getActivity(), Utility.failureError, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            // About, Profile and History replace the content frame and retitle the toolbar; Games
            // and Quiz only show a toast.
            case R.id.cvAbout:

                HomeActivity.toolbar.setTitle("About Us");
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,AboutUsFragment.newInstance(context)).commit();
                break;

            case R.id.cvProfile:

                HomeActivity.toolbar.setTitle("Profile");
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,DetailsFragment.newInstance(context)).commit();

                break;
            case R.id.cvGames:

                Toast.makeText(getActivity(),"Coming Soon!!",Toast.LENGTH_LONG).show();
                break;
            case R.id.cvHistory:

                HomeActivity.toolbar.setTitle("History");
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content_frame,HistoryFragment.newInstance(context)).commit();

                break;
            case R.id.cvLink:
                // Institutes that have not arrived (their request failed) are asked for again.
                if(institutes == null) loadInstitutes(); else showInstituteDialog(institutes);
                break;

            case R.id.cvQuiz:

                Toast.makeText(getActivity(),"Coming Soon!!",Toast.LENGTH_LONG).show();
                break;
        }
    }

    void showRequestSentDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setMessage("Request Sent Successfully to Admin for Approval!");
        builder.setPositiveButton("DONE", new Dialog.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    /**
     * Lets the student identify an institute either by typing its code or by picking it from a
     * spinner. The radio buttons switch which input is enabled and set the useInstituteCode flag
     * read on submit. A valid choice calls loadBranches and closes the dialog; an invalid one
     * keeps it open with an error.
     */
    void showInstituteDialog(final ArrayList<InstituteBean> instituteList)
    {
        final ArrayList<String>labels=new ArrayList<>();
        labels.add("--Select an Institute--");
        for(int i=0;i<instituteList.size();i++)
        {
            labels.add(instituteList.get(i).getAdminInstitudeName());
        }

        View dialogView=getActivity().getLayoutInflater().inflate(R.layout.dialog_select_institute,null);

        RadioButton radioCode=(RadioButton)dialogView.findViewById(R.id.radioCode);
        RadioButton radioSpinner=(RadioButton)dialogView.findViewById(R.id.radioSpinner);
        final EditText edtCode=(EditText)dialogView.findViewById(R.id.edtCode);
        final Spinner spinnerInstitutes=(Spinner)dialogView.findViewById(R.id.spinnerInstitutes);
        ArrayAdapter adapter=new ArrayAdapter(context, android.R.layout.simple_spinner_dropdown_item,labels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerInstitutes.setAdapter(adapter);


        spinnerInstitutes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so position 2 maps to instituteList.get(1).
                // adminId is a fragment field, so a pick made in an earlier dialog stays until it
                // is replaced.
                if(position!=0)
                {
                    adminId=instituteList.get(position-1).getAdminId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Code entry is the default mode. The state is set by hand because radioCode is checked
        // before its listener is attached.
        useInstituteCode=true;
        edtCode.setEnabled(true);
        spinnerInstitutes.setEnabled(false);
        radioCode.setChecked(true);

        final Button submitButton=(Button)dialogView.findViewById(R.id.btnSubmit);
        radioCode.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only the newly checked button acts; the unchecked button's callback with false
                // is ignored.
                if(isChecked)
                {
                    useInstituteCode=true;
                    edtCode.setEnabled(true);
                    spinnerInstitutes.setEnabled(false);
                }

            }
        });

        radioSpinner.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if(isChecked)
                {
                    useInstituteCode=false;
                    edtCode.setEnabled(false);
                    spinnerInstitutes.setEnabled(true);
                }
            }
        });


        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        final Dialog dialog=builder.create();


        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(useInstituteCode)
                {
                    // The input is trimmed and upper-cased and compared with upper-cased codes, so
                    // " ab12 " matches a stored "Ab12". The first match wins, and 0 means no
                    // match.
                    String instituteCode=edtCode.getText().toString().trim().toUpperCase();
                    int codeAdminId=0;

                    for(int i=0;i<instituteList.size();i++)
                    {
                        if(instituteList.get(i).getInstitute_code().toUpperCase().equals(instituteCode)) {
                            codeAdminId = instituteList.get(i).getAdminId();
                            break;
                        }
                    }

                    if(codeAdminId==0)
                    {
                        edtCode.setError("Enter a Valid Institute Code");
                    }
                    else
                    {
                        loadBranches(codeAdminId);
                        dialog.dismiss();
                    }
                }
                else
                {
                    // Spinner mode relies on the adminId field, which stays 0 until a real
                    // institute is picked.
                    if(adminId==0) {
                        Toast.makeText(getActivity(), "Select an Institute to Continue", Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        loadBranches(adminId);
                        dialog.dismiss();
                    }
                }

            }
        });
        dialog.show();

    }
    /**
     * Builds the link dialog around the shared adapters. Each spinner choice stores its id and
     * starts the next request: a branch loads courses, and a course fills in fee and duration and
     * loads batches. A batch choice only stores its id. The Add Link button calls linkInstitute
     * only after validateSelection passes.
     */
    void showBranchCourseDialog()
    {
        AlertDialog.Builder builder=new AlertDialog.Builder(getActivity());
        builder.setTitle("Link Institute");

        View dialogView=getActivity().getLayoutInflater().inflate(R.layout.dialog_select_branch_course,null);

        courseDuration=(EditText)dialogView.findViewById(R.id.edtCourseDura);
        courseFee=(EditText)dialogView.findViewById(R.id.txtCourseFee);
        monthSpinner=(Spinner)dialogView.findViewById(R.id.spnCourseMonth);
        branchSpinner=(Spinner)dialogView.findViewById(R.id.spnBranches);
        courseSpinner=(Spinner)dialogView.findViewById(R.id.spnCourses);
        batchSpinner=(Spinner)dialogView.findViewById(R.id.spnBatches);
        addLinkButton=(Button)dialogView.findViewById(R.id.btnAddLink);
        builder.setView(dialogView);
        final Dialog dialog=builder.create();

        monthSpinner.setAdapter(timesAdapter);
        courseSpinner.setAdapter(courseAdapter);
        batchSpinner.setAdapter(batchAdapter);
        branchSpinner.setAdapter(branchAdapter);
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the placeholder. Picking a branch clears the course and batch ids
                // so a stale pair from another branch cannot pass validation.
                if(position>0)
                {
                    branchId=branches.get(position-1).getBranchId();
                    courseId = batchId = 0;
                    loadCourses(branchId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(position>0)
                {
                    selectedCoursePosition=position;
                    // For a course with fee "5000" and duration 30, the fields show 5000 and "30
                    // days". The fee is also parsed to int for the request, so a non-numeric fee
                    // string throws NumberFormatException.
                    courseFee.setText(courses.get(selectedCoursePosition-1).getCourseFees());
                    courseDuration.setText(courses.get(selectedCoursePosition-1).getCourseDuration()+" days");
                    duration=courseDuration.getText().toString();
                    courseId=courses.get(position-1).getBranCourId();
                    courseFees=Integer.parseInt(courses.get(position-1).getCourseFees());
                    // The batch id is cleared before the new batch list arrives.
                    batchId = 0;
                    loadBatches(branchId,courseId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if(position>0)
                {
                    batchId=batches.get(position-1).getBatchId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The month choice is not read anywhere in this class; linkInstitute sends a fixed times
        // value.
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        addLinkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes only once all three ids are set.
                if(validateSelection())
                {
                    linkInstitute();
                    dialog.dismiss();
                }
            }
        });
        dialog.show();


    }
    /**
     * Checks every id instead of stopping at the first gap. With only a branch chosen, two toasts
     * appear (course and batch) and false is returned.
     */
    boolean validateSelection()
    {
        boolean valid=true;

        if(branchId==0)
        {
            Toast.makeText(getActivity(),"Select a branch to continue",Toast.LENGTH_LONG).show();
            valid=false;
        }
        if(courseId==0)
        {
            Toast.makeText(getActivity(),"Select a course to continue",Toast.LENGTH_LONG).show();
            valid=false;
        }
        if(batchId==0)
        {
            Toast.makeText(getActivity(),"Select a batch to continue",Toast.LENGTH_LONG).show();
            valid=false;
        }
        return valid;
    }
    /**
     * The parameter shadows the adminId field. The code path passes codeAdminId here without
     * changing that field.
     */
    void loadBranches(int adminId)
    {
        Utility.pd.show();
        requestType=2;
        JSONObject jsonObject=new JSONObject();
        try{
            jsonObject.put("admin_id",adminId);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
        db.processRequest(Request.Method.POST,"https://backend.example/visionfinal/user/alchemy_retrieve_branches.php",jsonObject);
    }

    /**
     * The post sits inside the try, so a JSON error here skips the request.
     */
    void loadCourses(int branchId)
    {
        Utility.pd.show();
        requestType=3;
        JSONObject object=new JSONObject();
        try {

            object.put("branchId",branchId);

            db.processRequest(Request.Method.POST,"https://backend.example/visionfinal/user/finto_retrieve_courses.php",object);

        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
    }
    /**
     * Sends the branch together with the branch-course id taken from the selected course.
     */
    void loadBatches(int branchId,int branchCourseId)
    {
        Utility.pd.show();
        requestType=4;
        JSONObject object=new JSONObject();
        try {

            object.put("branchId",branchId);
            object.put("branCourId",branchCourseId);

            db.processRequest(Request.Method.POST,"https://backend.example/visionfinal/user/finto_retrieve_batches.php",object);

        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
    }
    /**
     * Posts the chosen branch, course and batch along with the stored student's id, the parsed fee
     * and the duration text. Today's date, formatted yyyy-MM-dd in the device's default time zone,
     * is sent as both the request date and the course start. requestType 5 routes the reply to the
     * request-sent dialog or to an error toast.
     */
    void linkInstitute()
    {
        requestType=5;
        JSONObject object=new JSONObject();
        try {
            Utility.pd.show();
            Date date=new Date();
            object.put("branch_id",branchId);
            object.put("course_id",courseId);
            object.put("batch_id",batchId);
            object.put("student_id",student.getStudentId());
            object.put("course_fees",courseFees);
            object.put("date",new SimpleDateFormat("yyyy-MM-dd").format(date));
            object.put("course_times","1 Times");
            object.put("coursestarting",new SimpleDateFormat("yyyy-MM-dd").format(date));
            object.put("duration",duration);
            db.processRequest(Request.Method.POST,"https://backend.example/visionfinal/user/finto_link_institute.php",object);
        }
        catch (JSONException je)
        {
            je.printStackTrace();
        }
    }



}
