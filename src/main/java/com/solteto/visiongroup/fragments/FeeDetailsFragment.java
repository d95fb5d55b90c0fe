/*
 * Loads the student's fee history and shows one row per course plus totals for fees, received and
 * balance. onCreateView registers with MyDB, reads the stored student, then posts the request
 * behind a progress dialog. onMyResponse(JSONObject) dismisses that dialog and branches on
 * "success": 1 fills the list and totals, 2 shows a non-cancelable branch-restriction dialog, and
 * anything else shows a toast. As with the message board, newInstance stores a static context and
 * returns one shared instance.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.adapters.FeeDetailsAdapter;
import com.solteto.visiongroup.beans.FeeDetailBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FeeDetailsFragment extends Fragment implements MyResponseListener {

    /**
     * Static and set only by newInstance; initDatabase, initViews and the toast all depend on it.
     */
    static Context context;
    MyDB myDB;
    Gson gson;

    SharedPreferences prefs;

    StudentBean student;

    ListView feeListView;

    ArrayList<FeeDetailBean> feeDetails;
    FeeDetailsAdapter adapter;

    TextView totalText,receivedText,balanceText;
    /**
     * One instance shared by every newInstance call, so fields such as the totals carry over
     * between uses.
     */
    private static FeeDetailsFragment instance = new FeeDetailsFragment();
    View rootView;

    /**
     * Recomputed from scratch on each successful reply.
     */
    int totalFees,totalSubmitted,balance;

    public FeeDetailsFragment() {
    }

    void initDatabase(){
        myDB = MyDB.getMyDB();
        myDB.initRequestQueue(context);
        myDB.registerMyListener(this);
    }


    void initViews() {
        gson = new Gson();
        totalText = (TextView) rootView.findViewById(R.id.courseHisTotal);
        receivedText = (TextView) rootView.findViewById(R.id.courseHisReceive);
        balanceText = (TextView) rootView.findViewById(R.id.courseHisBalance);

        feeListView = (ListView) rootView.findViewById(R.id.listViewCourseHistory);
        prefs = context.getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        // Read once per view creation; fetchFeeDetails takes the student id from it.
        student = gson.fromJson(prefs.getString("studentbean", ""), StudentBean.class);
    }

    public static FeeDetailsFragment newInstance(Context con) {
        context = con;
        return instance;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fee_detail,container,false);
        // initDatabase and initViews must both run before fetchFeeDetails, which needs myDB, prefs
        // and student.
        initDatabase();
        initViews();
        fetchFeeDetails();
        return rootView;
    }


    void fetchFeeDetails(){
        JSONObject object = new JSONObject();

        try {
            // The progress dialog is created and shown before the request, and onMyResponse
            // dismisses it through the same Utility.pd field.
            Utility.initPD(getActivity());
            Utility.pd.show();
            object.put("studentId", student.getStudentId());
            // The branch id comes from a separate int preference, defaulting to 0 when absent, not
            // from the stored student.
            object.put("branchId",prefs.getInt("shpprefbranch",0));
            object.put("admissionId", 0);
            object.put("endUserFee", 1);
            myDB.processRequest(Request.Method.POST, "https://school-portal.example/final/ibal_select_stu_course_history.php", object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMyResponse(JSONObject jsonObject) {
        // Dismissed first, so the dialog closes for every "success" value.
        Utility.pd.dismiss();
        try {
            if(jsonObject.getInt("success")==1){
                Type type = new TypeToken<ArrayList<FeeDetailBean>>(){}.getType();
                feeDetails = gson.fromJson(jsonObject.getJSONArray("coursehistory").toString(),type);
                adapter = new FeeDetailsAdapter(getActivity(),R.layout.adapter_fee_details,feeDetails);

                // Totals are reset before summing so repeated replies don't accumulate; fees 5000
                // and 3000 with payments 5000 and 1000 give 8000 total, 6000 received and 2000
                // balance.
                totalFees = 0;
                totalSubmitted = 0;
                for(int i=0;i<feeDetails.size();i++){
                    totalFees += feeDetails.get(i).getCourseFees();
                    totalSubmitted += feeDetails.get(i).getSubmit_fees();
                }
                // Goes negative if payments exceed fees.
                balance = totalFees-totalSubmitted;

                // Concatenating with "" turns the int into text; passing an int to setText would
                // be read as a string resource id.
                totalText.setText(""+totalFees);
                receivedText.setText(""+totalSubmitted);
                balanceText.setText(""+balance);

                feeListView.setAdapter(adapter);
            }
            else if(jsonObject.getInt("success")==2){
                // fee details are not available for this branch
                showBranchRestrictionDialog();
            }
            else {
                Toast.makeText(context, "No Fee Record(s) Found!", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    void showBranchRestrictionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog can't be dismissed by back or an outside tap; only DONE closes it.
        builder.setCancelable(false);
        builder.setMessage("Fee details cannot be viewed in your branch, please contact your branch for further details.");
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
