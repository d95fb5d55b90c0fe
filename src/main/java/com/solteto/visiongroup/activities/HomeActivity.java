/*
 * Runs the student's main screen: a navigation drawer swaps fragments into the content frame or
 * opens AllBatchActivity, and a chain of dialogs lets the student ask to be linked to an
 * institute. The link flow goes from showInstituteDialog to requestBranches;
 * onMyResponse(JSONObject) fills the shared name lists and opens showLinkDialog, whose spinners
 * call requestCourses and requestBatches, and whose button calls requestLinkInstitute. The
 * requestType field tells onMyResponse which reply it is reading, and pendingAction tells
 * onMyResponse(int) which request to repeat after the offline prompt. SharedPreferences holds the
 * student bean and admissions, which the drawer header and the branch switch read back.
 */
package com.solteto.visiongroup.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.AdmissionBean;
import com.solteto.visiongroup.beans.BatchBean;
import com.solteto.visiongroup.beans.BranchBean;
import com.solteto.visiongroup.beans.CourseBean;
import com.solteto.visiongroup.beans.InstituteBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.fragments.AboutUsFragment;
import com.solteto.visiongroup.fragments.DetailsFragment;
import com.solteto.visiongroup.fragments.DigitalBoardFragment;
import com.solteto.visiongroup.fragments.FeeDetailsFragment;
import com.solteto.visiongroup.fragments.GuestUserFragment;
import com.solteto.visiongroup.fragments.HistoryFragment;
import com.solteto.visiongroup.fragments.HomeFragment;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponse;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for MyDB replies through the JSONObject callback and for retry prompts
 * through the int callback, so both kinds of answer come back to this one activity.
 */
public class HomeActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MyResponse, MyResponseListener {

    /**
     * Duration text such as "30 days", copied from the duration field when a course is picked and
     * sent with the link request.
     */
    String duration;
    /**
     * Kind of the last request sent: 2 branches, 3 courses, 4 batches, 5 link. Only one value is
     * held, so onMyResponse reads each reply as if it answered the most recent request.
     */
    int requestType;
    /**
     * Static, so it is one field shared by every instance of this class, reassigned each time
     * onCreate runs.
     */
    public static Toolbar toolbar;
    DrawerLayout drawerLayout;
    NavigationView navigationView;

    TextView emailText, nameText;
    ImageView studentImage;
    SharedPreferences preferences;
    SharedPreferences.Editor prefsEditor;
    StudentBean student;
    Gson gson;
    FragmentManager fragmentManager;

    Spinner branchSpinner;
    Spinner monthSpinner;
    Spinner courseSpinner;
    Spinner batchSpinner;
    Button linkButton;
    ArrayAdapter branchAdapter;
    ArrayAdapter courseAdapter;
    ArrayAdapter batchAdapter;
    ArrayAdapter monthAdapter;
    /**
     * Spinner position of the chosen course; because row 0 is a placeholder, the course itself is
     * courseList element position - 1.
     */
    int selectedCoursePosition;
    /**
     * Zero means nothing chosen; the institute dialog and validateLinkSelection both test for 0.
     */
    int selectedInstituteId, branchId, courseId, batchId;
    ArrayList<InstituteBean> instituteList;
    ArrayList<BranchBean> branches;

    ArrayList<CourseBean> courseList;
    ArrayList<BatchBean> batchList;
    /**
     * Fee of the chosen course as a whole number, parsed from the course bean's fee text.
     */
    int courseFees;
    EditText courseDurationInput;
    EditText courseFeeInput;
    /**
     * True while the institute dialog is in code-entry mode and false in spinner mode; the submit
     * button branches on it.
     */
    boolean selectByCode;
    MyDB db;
    /**
     * Taken from the launching intent and defaulting to 0; 1 enables the drawer toggle and the
     * home screen, and any other value shows the guest screen.
     */
    int approved;
    /**
     * Which request waits for the offline prompt's answer: 1 branches, 2 courses, 3 batches, 4
     * link, 0 none yet.
     */
    int pendingAction = 0;
    /**
     * Holds one admission per distinct branch name, in the same order as the rows of the branch
     * dialog, so a row index picks its admission directly.
     */
    ArrayList<AdmissionBean> admissions = new ArrayList<>();
    /**
     * Backing lists for the spinner adapters. Each keeps a placeholder at index 0, so spinner
     * position p maps to element p - 1 of the matching bean list.
     */
    ArrayList<String> branchNames = new ArrayList<>();
    ArrayList<String> courseNames = new ArrayList<>();
    ArrayList<String> batchNames = new ArrayList<>();
    ArrayList<String> monthNames = new ArrayList<>();


    /**
     * Gets the shared MyDB, registers this activity to receive its replies and sets up the request
     * queue with this context. Only requestBranches calls it, so the other request methods depend
     * on a branch request having run first.
     */
    void initDatabase(){
        db = MyDB.getMyDB();
        db.registerMyListener(this);
        db.initRequestQueue(this);
    }

    /**
     * Must run after onCreate has set toolbar, approved and student, because the drawer toggle
     * depends on approved and the header text on student.
     */
    void setupViews(){
        // Month choices are a placeholder followed by 1 to 12, thirteen rows in all.
        monthNames.add("--Select times--");
        monthNames.add("1");
        monthNames.add("2");
        monthNames.add("3");
        monthNames.add("4");
        monthNames.add("5");
        monthNames.add("6");
        monthNames.add("7");
        monthNames.add("8");
        monthNames.add("9");
        monthNames.add("10");
        monthNames.add("11");
        monthNames.add("12");
        fragmentManager = getSupportFragmentManager();
        // Placeholder rows shown before any data arrives; onMyResponse replaces them as each level
        // loads.
        branchNames.add("--No Branch Available--");
        courseNames.add("--Select Branch First--");
        batchNames.add("--Select Course First--");
        // Creates the shared progress dialog that requestCourses and requestBatches show without
        // creating one of their own.
        Utility.initPD(this);
        Utility.alertDownloadSuccess(this);
        // The adapters wrap these same lists, so onMyResponse can clear and refill a list in place
        // and then notify its adapter.
        monthAdapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, monthNames);
        branchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, branchNames);
        courseAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, courseNames);
        batchAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, batchNames);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        View header = navigationView.getHeaderView(0);
        emailText = (TextView) header.findViewById(R.id.textViewEmail);
        nameText = (TextView) header.findViewById(R.id.textViewName);
        studentImage = (ImageView) header.findViewById(R.id.imageViewStudent);
        // Only approved students get the toolbar button that opens the drawer; guests get no
        // toggle.
        if(approved==1) {
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }
        // Each time the drawer opens, the header is reloaded from preferences, so name, email and
        // photo saved elsewhere, for example by a branch switch, show up.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                updateContent();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // The header is filled here only when a stored student was read; updateContent refills it
        // later.
        if(student!=null){
            emailText.setText(student.getEmail());
            nameText.setText(student.getStuName());
        }
    }

    /**
     * Shows a one-button dialog with the notification text.
     */
    void showNotification(String message){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("New Notification");
        builder.setMessage(message);
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        preferences = getSharedPreferences("AlchemyTutorials", MODE_PRIVATE);
        prefsEditor = preferences.edit();
        gson = new Gson();
        // Rebuilds the student from the JSON saved under the studentbean key.
        student = gson.fromJson(preferences.getString("studentbean", ""), StudentBean.class);
        approved = getIntent().getIntExtra("approved", 0);
        // Absent when no institute list was passed, leaving it null; the link item in the drawer
        // checks for that.
        instituteList = (ArrayList<InstituteBean>) getIntent().getSerializableExtra("institute_list");
        // Views are set up only after the student, approved flag and toolbar are in place, since
        // setupViews reads all three.
        setupViews();
        // A notification launch opens the home screen with the drawer unlocked even when approved
        // is not 1; otherwise approved chooses between home and the guest screen, whose drawer is
        // locked closed.
        if(getIntent().hasExtra("notification_flag")){
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else if(approved==1) {
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        else{
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, GuestUserFragment.newInstance(getApplicationContext())).commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent.hasExtra("notification_flag")){
            showNotification(intent.getStringExtra("message"));
            getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Built up front for every item but started only by the four launching cases.
        Intent intent = new Intent(this, AllBatchActivity.class);
        switch(item.getItemId()){
            case R.id.nav_item_home:
                getSupportActionBar().setTitle("Home");
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_digital:
                getSupportActionBar().setTitle("Digital Board");
                fragmentManager.beginTransaction().replace(R.id.content_frame, DigitalBoardFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_inbox:
                intent.putExtra("fragment_type", 1);
                startActivity(intent);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_assignments:
                intent.putExtra("fragment_type", 2);
                startActivity(intent);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_tests:
                intent.putExtra("fragment_type", 3);
                startActivity(intent);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_details:
                getSupportActionBar().setTitle("Profile");
                fragmentManager.beginTransaction().replace(R.id.content_frame, DetailsFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_ranking:
                intent.putExtra("fragment_type", 4);
                startActivity(intent);
                getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_switch:
                // The drawer stays open here; the branch dialog closes it once a branch is chosen.
                showBranchDialog();
                break;

            case R.id.nav_item_link:
                // A student signed in without admissions was handed no institutes.
                if (instituteList != null) showInstituteDialog(instituteList);
                else Toast.makeText(this, "Problem Loading Institutes, Try Again later.", Toast.LENGTH_LONG).show();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_history:
                getSupportActionBar().setTitle("History");
                fragmentManager.beginTransaction().replace(R.id.content_frame, HistoryFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_fee_detail:
                getSupportActionBar().setTitle("Fee Detail");
                fragmentManager.beginTransaction().replace(R.id.content_frame, FeeDetailsFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_about:
                getSupportActionBar().setTitle("About Us");
                fragmentManager.beginTransaction().replace(R.id.content_frame, AboutUsFragment.newInstance(getApplicationContext())).commit();
                drawerLayout.closeDrawer(navigationView);
                break;

            case R.id.nav_item_logout:
                confirmLogout();
                break;
        }
        return true;
    }

    /**
     * Offers one row per distinct branch name from the saved admissions. Picking a row makes that
     * branch the preferred one only if the branch has at least one approved admission.
     */
    void showBranchDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a Branch");
        // Reads the admissions list that was stored as JSON under the admissions key.
        final ArrayList<AdmissionBean> admissionList = gson.fromJson(preferences.getString("admissions", ""), new TypeToken<ArrayList<AdmissionBean>>() {
        }.getType());
        ArrayList<String> branchNames = new ArrayList<>();
        admissions.clear();
        // Keeps the first admission for each branch name. Example: North(id 3, approved), North(id
        // 3, pending), South(id 5, pending) gives two rows, North and South.
        for(int i=0; i<admissionList.size(); i++){
            AdmissionBean admissionBean = admissionList.get(i);
            String branchName = admissionBean.getBranchName();
            if(!branchNames.contains(branchName)) {
                branchNames.add(branchName);
                admissions.add(admissionBean);
            }
        }
        CharSequence[] names = new CharSequence[branchNames.size()];
        for(int i=0; i<branchNames.size(); i++){
            names[i] = branchNames.get(i);
        }
        builder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Row i matches admissions.get(i) because both were filled in the same loop.
                final AdmissionBean admissionBean = admissions.get(i);
                drawerLayout.closeDrawer(navigationView);
                ArrayList<AdmissionBean> preferredAdmissions = new ArrayList<>();
                int preferredBranch = admissionBean.getBranchId();
                // Gathers every approved admission with the chosen branch id from the full list.
                // In the example above, South collects nothing, so the not-approved dialog is
                // shown; North collects one.
                for (int j = 0; j < admissionList.size(); j++) {
                    if (admissionList.get(j).getBranchId() == preferredBranch && admissionList.get(j).getAdmApproved()==1) {
                        preferredAdmissions.add(admissionList.get(j));
                    }
                }
                Log.i("preferredList", preferredAdmissions.toString());
                if (preferredAdmissions.size() > 0) {
                    // The preferred branch name, admissions and ids are stored, and the student
                    // bean is updated and saved. commit writes synchronously, so everything is
                    // stored before the fragment refresh below.
                    prefsEditor.putString("shpinstiname", preferredAdmissions.get(0).getBranchName());
                    prefsEditor.putString("prefadmissions", gson.toJson(preferredAdmissions));
                    prefsEditor.putInt("shpprefadmin", admissionBean.getAdminId());
                    prefsEditor.putInt("shpprefbranch", admissionBean.getBranchId());
                    prefsEditor.putInt("shpprefbatch", admissionBean.getBatchId());
                    student.setAdminId(admissionBean.getAdminId());
                    student.setBranchId(admissionBean.getBranchId());
                    student.setBatchId(admissionBean.getBatchId());
                    prefsEditor.putString("studentbean", gson.toJson(student));
                    prefsEditor.commit();
                    getSupportActionBar().setTitle("Home");
                    // If home is already shown, detaching and reattaching it makes the existing
                    // fragment rebuild its view instead of adding a new instance; any other screen
                    // is replaced with a new HomeFragment.
                    Fragment shown = getSupportFragmentManager().findFragmentById(R.id.content_frame);
                    if (shown instanceof HomeFragment) {
                        getSupportFragmentManager().beginTransaction().detach(shown).commit();
                        getSupportFragmentManager().beginTransaction().attach(shown).commit();
                    } else {
                        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
                    }
                } else {
                    showNotApprovedDialog();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Tells the student that the chosen branch has no approved admission yet.
     */
    void showNotApprovedDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You are not yet approved in this institute. Please contact the respective institute for your approval.");
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Asks for confirmation; only YES goes on to logout.
     */
    void confirmLogout(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Are you sure you want to logout?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                logout();
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Clears every stored preference and then writes the intro-seen flag back, so that one key
     * survives logout. Then it returns to SplashActivity and closes this screen.
     */
    void logout(){
        prefsEditor.clear();
        prefsEditor.putInt("shpintroseen", 1);
        prefsEditor.commit();
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }

    /**
     * Lets the student choose an institute either by typing its code or from a spinner, then
     * fetches that institute's branches. The chosen id is kept in selectedInstituteId so
     * retryBranches can reuse it.
     */
    void showInstituteDialog(final ArrayList<InstituteBean> instituteList){
        final ArrayList<String> instituteNames = new ArrayList<>();
        // Placeholder at index 0, so spinner position p maps to instituteList element p - 1.
        instituteNames.add("--Select an Institute--");
        for(int i=0; i<instituteList.size(); i++){
            instituteNames.add(instituteList.get(i).getAdminInstitudeName());
        }

        View view = getLayoutInflater().inflate(R.layout.dialog_select_institute, null);
        final RadioButton codeRadio = (RadioButton) view.findViewById(R.id.radioCode);
        final RadioButton spinnerRadio = (RadioButton) view.findViewById(R.id.radioSpinner);
        final EditText codeInput = (EditText) view.findViewById(R.id.edtCode);
        final Spinner instituteSpinner = (Spinner) view.findViewById(R.id.spinnerInstitutes);
        ArrayAdapter spinnerAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, instituteNames);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        instituteSpinner.setAdapter(spinnerAdapter);
        instituteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Choosing the placeholder leaves selectedInstituteId at its previous value.
                if(position!=0){
                    selectedInstituteId = instituteList.get(position - 1).getAdminId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Each time the dialog opens it starts in code mode, with the code field enabled and the
        // spinner disabled.
        selectByCode = true;
        codeInput.setEnabled(true);
        instituteSpinner.setEnabled(false);
        codeRadio.setChecked(true);

        final Button submitButton = (Button) view.findViewById(R.id.btnSubmit);

        // Each radio listener acts only when its button becomes checked, enabling its own input
        // and disabling the other one.
        codeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    selectByCode = true;
                    codeInput.setEnabled(true);
                    instituteSpinner.setEnabled(false);
                }
            }
        });

        spinnerRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    selectByCode = false;
                    codeInput.setEnabled(false);
                    instituteSpinner.setEnabled(true);
                }
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        // The dialog is created before the submit listener so the listener can dismiss it.
        final Dialog dialog = builder.create();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectByCode) {
                    // Matching ignores case and surrounding spaces: " ab12 " becomes "AB12" and
                    // matches a stored code "ab12". The first match wins.
                    String enteredCode = codeInput.getText().toString().trim().toUpperCase();
                    int codeInstituteId = 0;
                    for(int i=0; i<instituteList.size(); i++){
                        if(instituteList.get(i).getInstitute_code().toUpperCase().equals(enteredCode)){
                            codeInstituteId = instituteList.get(i).getAdminId();
                            break;
                        }
                    }
                    // An id of 0 means no code matched; the dialog stays open and shows an error
                    // on the field.
                    if(codeInstituteId==0){
                        codeInput.setError("Enter a Valid Institute Code");
                    }
                    else {
                        selectedInstituteId = codeInstituteId;
                        // Online, the branches are requested; offline, the retry prompt takes
                        // over. Either way the dialog closes.
                        if (Utility.isNetworkConnected(HomeActivity.this)) {
                            requestBranches(selectedInstituteId);
                        } else {
                            showBranchesRetryPrompt();
                        }
                        dialog.dismiss();
                    }
                }
                else {
                    // In spinner mode an id of 0 means no institute has been chosen, and the
                    // dialog stays open.
                    if(selectedInstituteId==0){
                        Toast.makeText(HomeActivity.this,"Select an Institute to Continue",Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (Utility.isNetworkConnected(HomeActivity.this)) {
                            requestBranches(selectedInstituteId);
                        } else {
                            showBranchesRetryPrompt();
                        }
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    /**
     * Reloads the student from preferences and refreshes the drawer header. An image value without
     * a dot gets the app icon; otherwise that value is loaded, skipping the memory cache for both
     * reading and storing, and any exception falls back to the icon.
     */
    public void updateContent(){
        student = gson.fromJson(preferences.getString("studentbean", ""), StudentBean.class);
        emailText.setText(student.getEmail());
        nameText.setText(student.getStuName());
        if(!student.getImage().contains(".")) {
            try {
                Picasso.with(this).load(R.drawable.app_icon).placeholder(R.drawable.app_icon).memoryPolicy(MemoryPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_STORE).fit().into(studentImage);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        else {
            try {
                Picasso.with(this).load(student.getImage()).placeholder(R.drawable.app_icon).memoryPolicy(MemoryPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_STORE).fit().into(studentImage);
            }
            catch (Exception exception){
                try{
                    Picasso.with(this).load(R.drawable.app_icon).placeholder(R.drawable.app_icon).memoryPolicy(MemoryPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_STORE).fit().into(studentImage);
                }
                catch (Exception exc){
                    Picasso.with(this).load(R.drawable.app_icon).placeholder(R.drawable.app_icon).memoryPolicy(MemoryPolicy.NO_CACHE).memoryPolicy(MemoryPolicy.NO_STORE).fit().into(studentImage);
                }
            }
        }
    }


    /**
     * Opened from onMyResponse once branches arrive. The spinners fill one level at a time:
     * picking a branch fetches its courses, picking a course fetches its batches, and the button
     * sends the link request once all three ids are set.
     */
    void showLinkDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Link Institute");
        View view = getLayoutInflater().inflate(R.layout.dialog_select_branch_course, null);
        // The view fields are reassigned every time the dialog opens, so the listeners always work
        // on the current dialog's views.
        courseDurationInput = (EditText) view.findViewById(R.id.edtCourseDura);
        courseFeeInput = (EditText) view.findViewById(R.id.txtCourseFee);
        monthSpinner = (Spinner) view.findViewById(R.id.spnCourseMonth);
        branchSpinner = (Spinner) view.findViewById(R.id.spnBranches);
        courseSpinner = (Spinner) view.findViewById(R.id.spnCourses);
        batchSpinner = (Spinner) view.findViewById(R.id.spnBatches);
        linkButton = (Button) view.findViewById(R.id.btnAddLink);
        builder.setView(view);
        final Dialog dialog = builder.create();

        // The shared adapters are attached, so lists refilled by onMyResponse appear in these
        // spinners.
        monthSpinner.setAdapter(monthAdapter);
        courseSpinner.setAdapter(courseAdapter);
        batchSpinner.setAdapter(batchAdapter);
        branchSpinner.setAdapter(branchAdapter);
        branchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the placeholder and is ignored. Position 2 picks branches element
                // 1. Resetting the course and batch ids makes earlier picks fail validation until
                // the student chooses again under the new branch.
                if (position > 0) {
                    branchId = branches.get(position - 1).getBranchId();
                    courseId = batchId = 0;
                    if(Utility.isNetworkConnected(HomeActivity.this)) {
                        requestCourses(branchId);
                    }
                    else {
                        showCoursesRetryPrompt();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        courseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                if (position > 0) {
                    selectedCoursePosition = position;
                    // Fills the fee and duration fields from the chosen course. A course duration
                    // of 30 shows "30 days", and that text becomes duration.
                    courseFeeInput.setText(courseList.get(selectedCoursePosition-1).getCourseFees());
                    courseDurationInput.setText(courseList.get(selectedCoursePosition-1).getCourseDuration() + " days");
                    duration = courseDurationInput.getText().toString();
                    courseId = courseList.get(position - 1).getBranCourId();
                    // The course fee text must parse as a whole number to become courseFees.
                    courseFees = Integer.parseInt(courseList.get(position - 1).getCourseFees());
                    // Clears the batch id so a batch from the previous course can't pass
                    // validation.
                    batchId = 0;
                    if(Utility.isNetworkConnected(HomeActivity.this)) {
                        requestBatches(branchId, courseId);
                    }
                    else {
                        showBatchesRetryPrompt();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        batchSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position p picks batchList element p - 1; the placeholder leaves batchId
                // unchanged.
                if (position > 0) {
                    batchId = batchList.get(position - 1).getBatchId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Choosing a month has no effect on any field.
        monthSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        linkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When validation fails the dialog stays open. Otherwise it closes, whether the
                // request was sent or the offline prompt was shown.
                if (validateLinkSelection()) {
                    if (Utility.isNetworkConnected(HomeActivity.this)) {
                        requestLinkInstitute();
                    } else {
                        showLinkRetryPrompt();
                    }
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Runs all three checks and shows one toast for each missing id, so with nothing chosen the
     * student sees three toasts and gets false.
     */
    boolean validateLinkSelection(){
        boolean flag = true;
        if(branchId==0){
            Toast.makeText(this, "Select a branch to continue", Toast.LENGTH_LONG).show();
            flag = false;
        }
        if(courseId==0){
            Toast.makeText(this, "Select a course to continue", Toast.LENGTH_LONG).show();
            flag = false;
        }
        if(batchId==0){
            Toast.makeText(this, "Select a batch to continue", Toast.LENGTH_LONG).show();
            flag = false;
        }
        return flag;
    }

    /**
     * Creates and shows a new progress dialog, marks the request as a branch request and sets up
     * MyDB before posting the institute's admin id.
     */
    void requestBranches(int adminInstituteId){
        Utility.initPD(this);
        Utility.pd.show();
        requestType = 2;
        initDatabase();
        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("admin_id", adminInstituteId);
        }catch (JSONException e){
            e.printStackTrace();
        }
        db.processRequest(Request.Method.POST, "https://portal.example/api/user/retrieve_branches.php", jsonObject);
    }

    /**
     * Reuses the progress dialog and MyDB already set up, and posts the branch id.
     */
    void requestCourses(int branchId){
        Utility.pd.show();
        requestType = 3;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("branchId", branchId);
            // The post sits inside the try, so it is skipped if building the body fails.
            db.processRequest(Request.Method.POST, "https://portal.example/api/user/retrieve_courses.php", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts both the branch id and the course id, since batches belong to a course within a
     * branch.
     */
    void requestBatches(int branchId, int courseId){
        Utility.pd.show();
        requestType = 4;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("branchId", branchId);
            jsonObject.put("branCourId", courseId);
            db.processRequest(Request.Method.POST, "https://portal.example/api/user/retrieve_batches.php", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the chosen branch, course and batch ids with the student id, course fee and duration
     * as a request to join the institute.
     */
    void requestLinkInstitute(){
        Utility.initPD(this);
        requestType = 5;
        JSONObject jsonObject = new JSONObject();
        try {
            Utility.pd.show();
            Date date = new Date();
            jsonObject.put("branch_id", branchId);
            jsonObject.put("course_id", courseId);
            jsonObject.put("batch_id", batchId);
            jsonObject.put("student_id", student.getStudentId());
            jsonObject.put("course_fees", courseFees);
            // The date and the course start are both today's date in year-month-day form. The
            // course_times value is fixed and does not depend on any spinner.
            jsonObject.put("date", new SimpleDateFormat("yyyy-MM-dd").format(date));
            jsonObject.put("course_times", "1 Times");
            jsonObject.put("coursestarting", new SimpleDateFormat("yyyy-MM-dd").format(date));
            // A nonzero courseId, which validation requires, can only come from picking a course,
            // and picking a course also set duration.
            jsonObject.put("duration", duration);
            db.processRequest(Request.Method.POST, "https://portal.example/api/user/link_institute.php", jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Utility.alertDownloadSuccess(this);
    }

    @Override
    public void onBackPressed() {
        if(drawerLayout.isDrawerOpen(GravityCompat.START)){
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else {
            if(getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof HomeFragment || getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof GuestUserFragment){
                finish();
            }

            else {
                if (approved == 1) {
                    getSupportActionBar().setTitle("Home");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, HomeFragment.newInstance(getApplicationContext())).commit();
                    drawerLayout.closeDrawer(navigationView);
                } else {
                    getSupportActionBar().setTitle("Home");
                    getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, GuestUserFragment.newInstance(getApplicationContext())).commit();
                }
            }
        }
    }

    @Override
    public void onMyResponse(JSONObject response) {
        Utility.pd.dismiss();
        try {
            if (response.getInt("success") == 1) {
                if(requestType!=1){
                    if(requestType==2){
                        // The branch list is rebuilt after its placeholder, the course and batch
                        // lists go back to their placeholders, and all three ids are reset. Only
                        // then does the link dialog open with these lists.
                        branchNames.clear();
                        branchNames.add("--Select Branch--");
                        branches = gson.fromJson(response.getJSONArray("branches").toString(), new TypeToken<ArrayList<BranchBean>>() {}.getType());
                        for(int i=0; i<branches.size(); i++){
                            branchNames.add(branches.get(i).getBranchName());
                        }
                        // Sets the dropdown row layout on all four adapters before the dialog
                        // shows them.
                        monthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        branchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        courseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        batchAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        courseNames.clear();
                        courseNames.add("--Select Branch First--");
                        batchNames.clear();
                        batchNames.add("--Select Course First--");
                        branchId = courseId = batchId = 0;
                        showLinkDialog();
                    }

                    else if(requestType==3){
                        // The course names are rebuilt behind a new placeholder, and the adapter
                        // is notified so the open course spinner shows them.
                        courseNames.clear();
                        courseNames.add("--Select Course--");
                        courseList = gson.fromJson(response.getJSONArray("courses").toString(), new TypeToken<ArrayList<CourseBean>>() {}.getType());
                        for(int i=0; i<courseList.size(); i++){
                            courseNames.add(courseList.get(i).getCourseName());
                        }
                        courseAdapter.notifyDataSetChanged();
                    }

                    else if(requestType==4){
                        // The batch names are rebuilt the same way, using each batch's title.
                        batchNames.clear();
                        batchNames.add("--Select Batch--");
                        batchList = gson.fromJson(response.getJSONArray("batches").toString(), new TypeToken<ArrayList<BatchBean>>() {}.getType());
                        for(int i=0; i<batchList.size(); i++){
                            batchNames.add(batchList.get(i).getBatch_title());
                        }
                        batchAdapter.notifyDataSetChanged();
                    }

                    else{
                        // Any other successful requestType, which is 5 for the link request,
                        // confirms that the request went to the admin.
                        showRequestSentDialog();
                    }
                }
            }

            else if(response.getInt("success")==0){
                if(requestType==1){
                    Toast.makeText(this, "Problem Loading Institutes, Try Again later.", Toast.LENGTH_LONG).show();
                }

                else if(requestType==2){
                    Toast.makeText(this, "Problem Loading Branches, Try Again later.", Toast.LENGTH_LONG).show();
                }

                else if(requestType==3){
                    Toast.makeText(this, "Problem Loading Courses, Try Again later.", Toast.LENGTH_LONG).show();
                }

                else if(requestType==4){
                    Toast.makeText(this, "Problem Loading Batches, Try Again later.", Toast.LENGTH_LONG).show();
                }

                else{
                    Toast.makeText(this, "Problem Linking Institute, Try Again later.", Toast.LENGTH_LONG).show();
                }
            }

            else{
                // A success value that is neither 0 nor 1 is read as the student already being
                // linked to this institute.
                Toast.makeText(this, "Already Linked to This Institute!", Toast.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms that the link request was sent.
     */
    void showRequestSentDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Request Sent Successfully to Admin for Approval!");
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Records that branches are waiting, registers this activity with the shared Utility and shows
     * its message. The answer comes back through onMyResponse(int).
     */
    void showBranchesRetryPrompt() {
        pendingAction = 1;
        Utility myUtil = Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(this);
    }

    /**
     * An answer of 1 resends the branch request with the stored institute id, 0 shows the prompt
     * again, and any other value does nothing.
     */
    void retryBranches(int action){
        if(action == 1){
            requestBranches(selectedInstituteId);
        }

        else if(action == 0){
            showBranchesRetryPrompt();
        }
    }

    /**
     * Marks courses as waiting and shows the same prompt.
     */
    void showCoursesRetryPrompt() {
        pendingAction = 2;
        Utility myUtil = Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(this);
    }

    /**
     * Resends the course request for the stored branchId, or prompts again on 0.
     */
    void retryCourses(int action){
        if(action == 1){
            requestCourses(branchId);
        }

        else if(action ==0){
            showCoursesRetryPrompt();
        }
    }

    /**
     * Marks batches as waiting and shows the same prompt.
     */
    void showBatchesRetryPrompt() {
        pendingAction = 3;
        Utility myUtil = Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(this);
    }

    /**
     * Resends the batch request for the stored branch and course ids, or prompts again on 0.
     */
    void retryBatches(int action){
        if(action == 1){
            requestBatches(branchId,courseId);
        }

        else if(action == 0){
            showBatchesRetryPrompt();
        }
    }

    /**
     * Marks the link request as waiting and shows the same prompt.
     */
    void showLinkRetryPrompt() {
        pendingAction = 4;
        Utility myUtil = Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(this);
    }

    /**
     * Resends the link request with the stored selections, or prompts again on 0.
     */
    void retryLink(int action){
        if(action == 1){
            requestLinkInstitute();
        }

        else if(action == 0){
            showLinkRetryPrompt();
        }
    }

    @Override
    public void onMyResponse(int action) {
        if (pendingAction == 1) {
            retryBranches(action);
        }

        if (pendingAction == 2) {
            retryCourses(action);
        }

        if (pendingAction == 3) {
            retryBatches(action);
        }

        if (pendingAction == 4) {
            retryLink(action);
        }
    }
}
