/*
 * Runs the app's entry screen. It first reads the published version from the store listing, and
 * only when that matches the installed versionName does it go on to the intro, the permission
 * request or startApp. startApp sets up the MyDB request queue and the shared progress dialog,
 * then either syncs a saved student or shows the login form. From that form the user logs in, or
 * starts registration by choosing an institute. The requestType field records which request is in
 * flight so onMyResponse knows how to read the JSON reply, pendingAction records which step to
 * retry after the no-network prompt, and results go into the SharedPreferences opened in onCreate
 * before the handler opens the next screen.
 */
package com.solteto.visiongroup.activities;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.AdmissionBean;
import com.solteto.visiongroup.beans.InstituteBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponse;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener, MyResponse, MyResponseListener {

    /**
     * Singleton from MyDB.getMyDB(); it stays null until initDatabase runs from startApp or
     * onActivityResult, so every request method depends on that having happened first.
     */
    MyDB database;
    TextView registerView;
    EditText usernameField, passwordField;
    Button loginButton;
    CheckBox showPasswordCheck;

    /**
     * username and password hold the trimmed field text taken in onClick; token is the Firebase
     * instance token read in loginUser.
     */
    String username, password, token;

    Gson gson;

    /**
     * requestType is set just before each request (1 login, 2 sync, 3 institute list) and read in
     * onMyResponse. selectedAdminId is the spinner choice in the register dialog. approved becomes
     * 1 once an approved admission is found on the chosen branch, and is passed to HomeActivity.
     */
    int loginState, requestType,selectedAdminId, approved;
    SharedPreferences prefs;
    /**
     * One editor is shared by every write in this class, so changes reach storage only at the
     * commit calls.
     */
    SharedPreferences.Editor prefsEditor;

    /**
     * True while the register dialog is in institute-code mode, false in spinner mode.
     */
    boolean useAdminCode;
    StudentBean student;
    Dialog branchPicker;

    /**
     * admissions holds every admission from the last login or sync reply; institutes holds the
     * list handed to HomeActivity.
     */
    ArrayList<AdmissionBean> admissions;
    ArrayList<InstituteBean> institutes;

    boolean permissionsGranted = false;

    /**
     * Filled by showBranchPicker with the first admission of each distinct branch name, appended
     * in the same order as the dialog items.
     */
    ArrayList<AdmissionBean> branchAdmissions = new ArrayList<>();


    private int pendingAction = 0; // 1 for login,2 for register,3 for start

    /**
     * Both start as "0"; StoreVersionTask sets playstoreVersion, and onPostExecute compares the
     * two strings.
     */
    String installedVersion = "0";
    String playstoreVersion = "0";

    /**
     * Created as a field while the activity is built on the main thread, so each message is
     * handled there only after the sending code has returned.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages 101 (after a sync) and 102 (after login or a branch choice) build the same
            // home intent; 103 opens the intro.
            if (msg.what == 101) {

                Intent startHomeIntent = new Intent(SplashActivity.this, HomeActivity.class);
                // approved and institutes are read when the message is handled, not when it was
                // sent.
                startHomeIntent.putExtra("approved", approved);
                startHomeIntent.putExtra("institute_list", institutes);
                startActivity(startHomeIntent);
                finish();
            } else if (msg.what == 102) {

                Intent homeIntent = new Intent(SplashActivity.this, HomeActivity.class);
                homeIntent.putExtra("approved", approved);
                homeIntent.putExtra("institute_list", institutes);
                startActivity(homeIntent);
                finish();
            } else if (msg.what == 103) {

                startActivity(new Intent(SplashActivity.this, IntroActivity.class));
                finish();
            }


        }
    };

    /**
     * Registers this activity as the receiver of request replies and prepares the request queue;
     * processRequest must not run before this.
     */
    void initDatabase() {
        database = MyDB.getMyDB();
        database.registerMyListener(this);
        database.initRequestQueue(this);
    }

    void bindLoginViews() {

        registerView = (TextView) findViewById(R.id.textViewRegister);
        registerView.setOnClickListener(this);

        usernameField = (EditText) findViewById(R.id.etxt_username);
        passwordField = (EditText) findViewById(R.id.etxt_password);
        loginButton = (Button) findViewById(R.id.btn_login);
        showPasswordCheck = (CheckBox) findViewById(R.id.cbShowPwd);


        loginButton.setOnClickListener(this);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A null transformation shows the password as typed; unchecking restores the
                // masking.
                passwordField.setTransformationMethod(b ? null : PasswordTransformationMethod.getInstance());
            }
        });

        // Reads the package info again so the login form can store versionCode under
        // Utility.shpVersionCode.
        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        installedVersion = pinfo.versionName;
        int versionCode = pinfo.versionCode;
        prefsEditor.putInt(Utility.shpVersionCode,versionCode);
        prefsEditor.commit();
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gson = new Gson();
        // Login flag, saved student, admissions and branch choice all live in this app-private
        // preferences file.
        prefs = getSharedPreferences("AlchemyTutorials", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        PackageInfo pinfo = null;
        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        installedVersion = pinfo.versionName;
        int versionCode = pinfo.versionCode;
        String packageName = getApplicationContext().getPackageName();

        // Both branches start the version check. Only the second shows the fade-in splash at once;
        // when this flag is 1, no layout is set until routeByLoginState sets one.
        if (prefs.getInt("shpintroseen", 0) == 1) {
            // The task fetches the page off the main thread, then continues on it in
            // onPostExecute.
            new StoreVersionTask().execute( "https://play.google.com/store/apps/details?id=" + packageName + "&hl=en");
        } else {
            setContentView(R.layout.activity_splash);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            findViewById(R.id.splashLayout).setAnimation(animation);
            new StoreVersionTask().execute( "https://play.google.com/store/apps/details?id=" + packageName + "&hl=en");
        }

    }

    /**
     * Request code 101 is matched in onRequestPermissionsResult. The two network permissions are
     * normal-level and granted at install, which is why onPostExecute checks only the other four.
     */
    void requestAppPermissions()
    {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.INTERNET,
                Manifest.permission.CAMERA,
                Manifest.permission.CALL_PHONE
        }, 101);
    }

    /**
     * initPD comes first because the login and register requests show Utility.pd. initDatabase
     * must precede routing because a saved login sends the sync request at once.
     */
    void startApp()
    {
        Utility.initPD(SplashActivity.this);
        initDatabase(); // Connecting MyDB -> Singleton Class
        routeByLoginState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode)
        {
            case 101:
                // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the
                // order in requestAppPermissions; a denial asks again, unless the user chose never
                // to be asked, in which case the splash closes.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    permissionsGranted = true;
                    startApp();
                }
                else if(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    requestAppPermissions();
                }
                else
                {
                    Toast.makeText(this, "Allow the permissions in Settings to use the app", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
        }
    }

    void routeByLoginState() {
        // "login" is set to 1 after a successful login, either a success code of 2 or a branch
        // choice; any other value, including the default 0, shows the login form.
        loginState = prefs.getInt("login", 0);
        if (loginState == 1) {
            setContentView(R.layout.activity_splash);
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
            findViewById(R.id.splashLayout).setAnimation(animation);
            // Restores the student saved as JSON; syncUser needs its branch id, email and student
            // id.
            student = new Gson().fromJson(prefs.getString("studentbean", ""), StudentBean.class);
            if (Utility.isNetworkConnected(SplashActivity.this)) {
                syncUser();
            } else {
                // Offline: prompt through Utility with pendingAction 3, so a choice of 1 retries
                // syncUser.
                requestNetworkForStart();
            }

        } else {
            setContentView(R.layout.splash_login);
            bindLoginViews();
        }
    }

    /**
     * requestType is set before sending so the reply is read as a sync. No progress dialog is
     * shown here; onMyResponse dismisses it only if it is showing.
     */
    void syncUser() {
        JSONObject object = new JSONObject();
        try {
            requestType = 2;
            object.put("branch_id", student.getBranchId());
            object.put("email", student.getEmail());
            object.put("stu_id", student.getStudentId());
            database.processRequest(Request.Method.POST, "https://api.example/user/sync_user.php", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 105 with result 106 is RegisterActivity, started from showInstituteDialog,
        // returning; this activity is registered again as MyDB's listener and the progress dialog
        // is rebuilt.
        if (requestCode == 101) {
            routeByLoginState();
        } else if ((requestCode == 105) && (resultCode == 106)) {
            initDatabase(); // Connecting MyDB -> Singleton Class
            Utility.initPD(this);
        }
    }

    @Override
    public void onMyResponse(JSONObject jsonObject) {
        // Dismissed before parsing, so any reply, even one that fails to parse, ends the spinner.
        if (Utility.pd != null && Utility.pd.isShowing()) {
            Utility.pd.dismiss();
        }
        try
        {
            if (jsonObject.getInt("success") == 1)
            {
                // Login answered with success 1: the admissions are stored and the user must pick
                // a branch. "login" is not written until that choice is made.
                if (requestType == 1) {
                    Gson gson = new Gson();
                    JSONArray instituteArray = jsonObject.getJSONArray("institutes");
                    institutes = gson.fromJson(instituteArray.toString(), new TypeToken<ArrayList<InstituteBean>>() {}.getType());
                    JSONArray studentArray = jsonObject.getJSONArray("student");
                    ArrayList<StudentBean> studentList = gson.fromJson(studentArray.toString(), new TypeToken<ArrayList<StudentBean>>() {}.getType());
                    // Only the first element of the student array is used.
                    student = studentList.get(0);
                    JSONArray admissionsArray = jsonObject.getJSONArray("admission");
                    admissions = gson.fromJson(admissionsArray.toString(), new TypeToken<ArrayList<AdmissionBean>>() {}.getType());
                    prefsEditor.putString("admissions", new Gson().toJson(admissions));
                    prefsEditor.commit();
                    showBranchPicker();
                } else if (requestType == 2) {
                    JSONArray array = jsonObject.getJSONArray("institutes");
                    institutes = gson.fromJson(array.toString(), new TypeToken<ArrayList<InstituteBean>>() {}.getType());
                    JSONArray studentJArray = jsonObject.getJSONArray("student");
                    ArrayList<StudentBean> studentBeanList = gson.fromJson(studentJArray.toString(), new TypeToken<ArrayList<StudentBean>>() {}.getType());
                    student = studentBeanList.get(0);

                    // The server's admin, batch and branch ids are replaced by those saved at the
                    // branch choice, so a sync keeps the branch the user picked.
                    student.setAdminId(prefs.getInt("shpprefadmin",0));
                    student.setBatchId(prefs.getInt("shpprefbatch",0));
                    student.setBranchId(prefs.getInt("shpprefbranch",0));

                    // studentBeanList.get(0) is the same object as student, so the saved JSON
                    // already carries the restored ids.
                    prefsEditor.putString("studentbean", gson.toJson(studentBeanList.get(0)));
                    JSONArray admissionsJArray = jsonObject.getJSONArray("admission");
                    admissions = gson.fromJson(admissionsJArray.toString(), new TypeToken<ArrayList<AdmissionBean>>() {}.getType());
                    prefsEditor.putString("admissions", gson.toJson(admissions));
                    try
                    {
                        int branchId = prefs.getInt("shpprefbranch", 0);
                        ArrayList<AdmissionBean> prefAdmissions = new ArrayList<AdmissionBean>();
                        // With saved branch 5 and admissions (branch 5, not approved), (5,
                        // approved), (7, approved), only the second is kept. approved becomes 1,
                        // and its branch name is saved as shpinstiname.
                        for (int i = 0; i < admissions.size(); i++)
                        {
                            AdmissionBean bean = admissions.get(i);
                            if (branchId == bean.getBranchId())
                            {
                                if (bean.getAdmApproved() == 1)
                                {
                                    prefAdmissions.add(admissions.get(i));
                                    if (approved == 0)
                                    {
                                        approved = 1;
                                    }
                                }
                            }
                        }
                        // With no approved admission on the saved branch, approved stays 0 and
                        // the guest home opens.
                        if (prefAdmissions.size() > 0) {
                            prefsEditor.putString("shpinstiname", prefAdmissions.get(0).getBranchName());
                        }
                        prefsEditor.putString("prefadmissions", gson.toJson(prefAdmissions));
                        prefsEditor.commit();
                        // Committed before the message, so HomeActivity can read the new
                        // preferences.
                        handler.sendEmptyMessage(101);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // requestType 3: the institute list is shown so the user can pick one to
                    // register with.
                    JSONArray array = jsonObject.getJSONArray("institutes");
                    ArrayList<InstituteBean> instituteBeanArrayList = gson.fromJson(array.toString(), new TypeToken<ArrayList<InstituteBean>>() {}.getType());
                    showInstituteDialog(instituteBeanArrayList);
                }
            }
            else if (jsonObject.getInt("success") == 0)
            {
                // Failure messages are chosen by the same requestType that sent the request.
                if (requestType == 1)
                {
                    Toast.makeText(this, "Invalid Credentials,Please Try Again", Toast.LENGTH_LONG).show();
                }
                else if (requestType == 2)
                {
                    Toast.makeText(this, "Error Syncing User,Please Try Again", Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(this, "No Institutes Found,Please Try Again", Toast.LENGTH_LONG).show();
                }
            }
            else if (jsonObject.getInt("success") == 2)
            {
                // Success 2 completes the login without a branch choice. The student is saved and
                // home opens with approved at its current value.
                prefsEditor.putInt("login", 1);
                JSONArray studentArray = jsonObject.getJSONArray("student");
                ArrayList<StudentBean> studentList = gson.fromJson(studentArray.toString(), new TypeToken<ArrayList<StudentBean>>() {}.getType());
                student = studentList.get(0);
                prefsEditor.putString("studentbean", gson.toJson(student));
                prefsEditor.commit();
                handler.sendEmptyMessage(102);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The picker cannot be cancelled, so the user must choose a branch or leave the app.
     */
    void showBranchPicker() {
        AlertDialog.Builder pickerBuilder = new AlertDialog.Builder(this);
        pickerBuilder.setTitle("Select a Branch");
        ArrayList<String> branches = new ArrayList<>();
        for (int i = 0; i < admissions.size(); i++) {
            AdmissionBean bean = admissions.get(i);
            String branchName = bean.getBranchName();
            // Deduplication is by name. For example, admissions A (North), B (North), C (South)
            // give the items North and South and add A and C to branchAdmissions.
            if (!branches.contains(branchName)) {
                branches.add(branchName);
                branchAdmissions.add(bean);
            }
        }

        CharSequence[] branchNames = new CharSequence[branches.size()];
        for (int i = 0; i < branches.size(); i++) {
            branchNames[i] = branches.get(i);
        }
        pickerBuilder.setItems(branchNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The chosen item's first admission supplies the admin, branch and batch ids saved
                // to preferences and the student. The approved list is filtered by branch id, so
                // in the example above choosing North keeps B if B is approved, even though A was
                // the one listed.
                prefsEditor.putInt("login", 1);
                AdmissionBean bean = branchAdmissions.get(i);
                ArrayList<AdmissionBean> admissionsList = new ArrayList<AdmissionBean>();
                int branchId = bean.getBranchId();

                for (int j = 0; j < admissions.size(); j++) {
                    if (admissions.get(j).getBranchId() == branchId) {
                        if (admissions.get(j).getAdmApproved() == 1) {
                            admissionsList.add(admissions.get(j));
                        }
                    }
                }

                prefsEditor.putString("shpinstiname", bean.getBranchName());
                prefsEditor.putString("prefadmissions", gson.toJson(admissionsList));
                prefsEditor.putInt("shpprefadmin", bean.getAdminId());
                prefsEditor.putInt("shpprefbranch", bean.getBranchId());
                prefsEditor.putInt("shpprefbatch", bean.getBatchId());
                student.setAdminId(bean.getAdminId());
                student.setBranchId(bean.getBranchId());
                student.setBatchId(bean.getBatchId());
                prefsEditor.putString("studentbean", gson.toJson(student));
                prefsEditor.commit();

                // approved is set after sendEmptyMessage, but the message runs only after this
                // click handler returns, so the home intent still sees 1.
                if (admissionsList.size() > 0) {
                    handler.sendEmptyMessage(102);
                    approved = 1;
                } else {
                    // The branch has no approved admission: the user is offered a guest entry
                    // instead.
                    showUnapprovedDialog();
                }
            }
        });
        pickerBuilder.setCancelable(false);
        branchPicker = pickerBuilder.create();
        branchPicker.show();
    }

    /**
     * YES opens home with approved 0. NO reopens the branch picker, which showBranchPicker must
     * have created already.
     */
    void showUnapprovedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("You are not approved for this institute. Would you like to continue as a guest?");
        builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                approved = 0;
                handler.sendEmptyMessage(102);
            }
        });
        builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                branchPicker.show();
            }
        });
        builder.create().show();
    }

    @Override
    public void onClick(View view) {
        // Text is trimmed before validation, so surrounding spaces never count.
        if (view.getId() == R.id.btn_login) {
            username = usernameField.getText().toString().trim();
            password = passwordField.getText().toString().trim();
            if (validateInputs()) {
                if (Utility.isNetworkConnected(SplashActivity.this)) {
                    loginUser();
                } else {
                    requestNetworkForLogin();
                }
            }
        } else if (view.getId() == R.id.textViewRegister) {

            // Registration needs the network to fetch the institute list.
            if (Utility.isNetworkConnected(SplashActivity.this)) {
                retrieveInstitutes();
            } else {
                requestNetworkForRegister();
            }

        }
    }

    /**
     * Sends no body; the reply is handled as requestType 3 in onMyResponse, which calls
     * showInstituteDialog.
     */
    void retrieveInstitutes() {
        requestType = 3;
        Utility.pd.show();
        database.processRequest(Request.Method.POST, "https://api.example/user/retrieve_institutes.php", null);
    }

    /**
     * A placeholder is placed at spinner index 0, so item i maps to instituteList.get(i - 1). For
     * institutes X (admin 4) and Y (admin 9), picking Y at index 2 sets selectedAdminId to 9.
     */
    void showInstituteDialog(final ArrayList<InstituteBean> instituteList) {
        ArrayList<String> instituteNames = new ArrayList<String>();
        instituteNames.add("--Select an Institute--");
        for (int i = 0; i < instituteList.size(); i++) {
            instituteNames.add(instituteList.get(i).getAdminInstitudeName());
        }
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_select_institute, null);
        RadioButton codeMode = (RadioButton) dialogView.findViewById(R.id.radioCode);
        RadioButton spinnerMode = (RadioButton) dialogView.findViewById(R.id.radioSpinner);
        final EditText codeField = (EditText) dialogView.findViewById(R.id.edtCode);
        final Spinner instituteSpinner = (Spinner) dialogView.findViewById(R.id.spinnerInstitutes);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, instituteNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        instituteSpinner.setAdapter(adapter);
        instituteSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i != 0) {
                    selectedAdminId = instituteList.get(i - 1).getAdminId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The dialog opens in code mode, with the spinner disabled until its radio button is
        // checked.
        useAdminCode = true;
        codeField.setEnabled(true);
        instituteSpinner.setEnabled(false);
        codeMode.setChecked(true);
        Button submitButton = (Button) dialogView.findViewById(R.id.btnSubmit);
        codeMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    useAdminCode = true;
                    codeField.setEnabled(true);
                    instituteSpinner.setEnabled(false);
                }
            }
        });
        spinnerMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    useAdminCode = false;
                    codeField.setEnabled(false);
                    instituteSpinner.setEnabled(true);
                }
            }
        });
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        final Dialog dialog = builder.create();
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent registerIntent = new Intent(SplashActivity.this, RegisterActivity.class);
                if (useAdminCode) {
                    // Both sides are upper-cased, so "ab12" matches an institute code "AB12"; the
                    // first match wins.
                    String code = codeField.getText().toString().trim().toUpperCase();
                    int codeAdminId = 0;
                    for (int i = 0; i < instituteList.size(); i++) {
                        if (instituteList.get(i).getInstitute_code().toUpperCase().equals(code)) {
                            codeAdminId = instituteList.get(i).getAdminId();
                            break;
                        }
                    }
                    // 0 means the code matched no institute, whatever was chosen before.
                    if (codeAdminId == 0) {
                        codeField.setError("Enter a Valid Institute Code");
                    } else {
                        registerIntent.putExtra("admin_id", codeAdminId);
                        // Request code 105 routes the result to onActivityResult.
                        startActivityForResult(registerIntent, 105);
                        dialog.dismiss();
                    }
                } else {
                    // 0 is the field's default, meaning no institute has been picked from the
                    // spinner.
                    if (selectedAdminId == 0) {
                        Toast.makeText(SplashActivity.this, "Select an Institute to Continue", Toast.LENGTH_LONG).show();
                    } else {
                        registerIntent.putExtra("admin_id", selectedAdminId);
                        startActivityForResult(registerIntent, 105);
                        dialog.dismiss();
                    }
                }
            }
        });
        dialog.show();
    }

    void loginUser() {
        // getToken can return null before a token exists, and org.json's put with a null value
        // removes the key, so the request may carry no token.
        token = FirebaseInstanceId.getInstance().getToken();

        JSONObject object = new JSONObject();
        try {
            requestType = 1;
            object.put("username", username);
            object.put("password", password);
            object.put("token", token);
            Utility.pd.show();
            database.processRequest(Request.Method.POST, "https://api.example/user/login_user.php", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both checks always run, so both fields can show errors at the same time.
     */
    boolean validateInputs() {
        boolean valid = true;

        if (username.isEmpty() == false && username.matches("[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {

        } else {
            usernameField.setError("Invalid Username");
            valid = false;
        }

        // The length check alone already excludes empty text; "abc" fails and "abcd" passes.
        if (password.isEmpty() == false && password.length() >= 4) {

        } else {
            passwordField.setError("Invalid Password");
            valid = false;
        }

        return valid;
    }

    /**
     * pendingAction 1 makes the user's choice from Utility's prompt, delivered to
     * onMyResponse(int), go to onLoginChoice.
     */
    void requestNetworkForLogin() {
        pendingAction = 1;
        Utility myUtil = Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(this);
    }

    /**
     * A choice of 1 retries the request and 0 shows the prompt again; any other value ends the
     * flow.
     */
    void onLoginChoice(int choice) {
        if (choice == 1) {
            loginUser();
        } else if (choice == 0) {
            requestNetworkForLogin();
        }
    }

    void requestNetworkForRegister() {
        pendingAction = 2;
        Utility myUtil = Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(this);
    }

    void onRegisterChoice(int choice) {
        if (choice == 1) {
            retrieveInstitutes();
        } else if (choice == 0) {
            requestNetworkForRegister();
        }
    }

    void requestNetworkForStart() {
        pendingAction = 3;
        Utility myUtil = Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(this);
    }

    void onStartChoice(int choice) {

        if (choice == 1) {
            syncUser();
        } else if (choice == 0) {
            requestNetworkForStart();
        }
    }

    @Override
    public void onMyResponse(int choice) {
        if (pendingAction == 1) {
            onLoginChoice(choice);
        }
        if (pendingAction == 2) {
            onRegisterChoice(choice);
        }
        if (pendingAction == 3) {
            onStartChoice(choice);
        }
    }

    /**
     * Fetches the store listing HTML and takes the version shown there.
     */
    public class StoreVersionTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Waits up to 30 s with a desktop user agent. jsoup reports HTTP error statuses as
                // IOException subclasses, so those land in the catch below too.
                Document doc = Jsoup.connect(strings[0]).timeout(30 * 1000).userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").referrer("http://www.google.com").get();
                Element versionElement = doc.select("div[itemprop=softwareVersion]").first();
                // ownText() keeps only the element's own text, so the result is compared as a
                // plain string against versionName in onPostExecute. A page without the version
                // tells none, and the installed one is taken as current.
                playstoreVersion = versionElement != null ? versionElement.ownText() : installedVersion;
            } catch (IOException e) {
                e.printStackTrace();
                // Offline, or the listing unreachable: the app starts with the installed version.
                playstoreVersion = installedVersion;
            }


            // The result travels in playstoreVersion; the returned value is unused.
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The app only proceeds when the version scraped from the store page equals
            // versionName exactly; a listing that can't be read counts as the installed version.
            if (playstoreVersion.equals(installedVersion)) {
                // Once this flag is 1, the app starts when permissions are granted; otherwise the
                // intro opens after the splash.
                if (prefs.getInt("shpintroseen", 0) == 1) {

                    // All four runtime permissions must already be granted to skip the request
                    // dialog.
                    if((ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                            (ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) &&
                            (ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) &&
                            (ActivityCompat.checkSelfPermission(SplashActivity.this,Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED))
                    {
                        startApp();
                    }
                    else
                    {
                        requestAppPermissions();
                    }

                } else {
                    // The 2.5 s delay keeps the fade-in splash, set in onCreate, on screen.
                    handler.sendEmptyMessageDelayed(103, 2500L);
                }
            }
            else {
                // Any difference leads here, including an installed version newer than the
                // listing.
                AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
                builder.setMessage("Update your app from Playstore");
                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String packageName = getPackageName();
                        try {
                            // The market scheme opens the store app. If no activity handles it,
                            // ActivityNotFoundException falls back to the web listing.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                        } catch (ActivityNotFoundException anfe) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                        }
                        finish();

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // Cancel also closes the splash, so the app cannot be used until the
                        // versions match.
                        finish();
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

}
