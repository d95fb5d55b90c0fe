/*
 * Shows the saved student's admission history in a list. On view creation it posts the student id
 * through MyDB if the network is up, and onMyResponse(JSONObject) parses the reply into admissions
 * and binds a new adapter. Swipe-to-refresh repeats the same request. Without a network it shows
 * Utility's message and waits for its int callback: 1 retries the load and 0 shows the message
 * again.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.adapters.HistoryAdapter;
import com.solteto.visiongroup.beans.AdmissionBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponse;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MyResponse, MyResponseListener {
    /**
     * Only newInstance sets this, and the toasts and adapter use it, so newInstance must run
     * first. Being static, it is shared by every instance.
     */
    static Context context;
    private static HistoryFragment sInstance = new HistoryFragment();
    MyDB db;
    View rootView;
    StudentBean student;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    Gson gson;
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    // Set to 1 once the no-network dialog has been shown
    int awaitingNetwork=0;

    ArrayList<AdmissionBean>admissions=new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView= inflater.inflate(R.layout.fragment_history_layout,container,false);
        initViews();
        initDatabase();

        // The network is checked only here; a swipe refresh posts without checking.
        if(Utility.isNetworkConnected(getActivity()))
        {
            loadHistory();
        }
        else{
            showNetworkDialog();
        }

        return rootView;
    }

    public static HistoryFragment newInstance(Context appContext) {
        context = appContext;
        return new HistoryFragment();
    }

    void initDatabase(){
        db = MyDB.getMyDB();
        db.registerMyListener(this);
        db.initRequestQueue(context);
    }

    void initViews(){
        gson = new Gson();
        preferences = getActivity().getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        student = gson.fromJson(preferences.getString("studentbean", ""), StudentBean.class);

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerViewHistory);
        refreshLayout=(SwipeRefreshLayout)rootView.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
    }
    void loadHistory(){
        // The indicator is turned off again in onMyResponse.
        refreshLayout.setRefreshing(true);

        JSONObject jsonObject=new JSONObject();

        try{
            jsonObject.put("stu_id",student.getStudentId());
            db.processRequest(Request.Method.POST,"https://backend.example/visionfinal/user/finto_retrieve_history.php",jsonObject);
        }
        catch (JSONException je){
            je.printStackTrace();
        }
    }

    @Override
    public void onMyResponse(JSONObject jsonObject) {

        refreshLayout.setRefreshing(false);
        try {
            // Any success value other than 1 is reported as no records.
            if(jsonObject.getInt("success")==1)
            {
                admissions = gson.fromJson(jsonObject.getJSONArray("history").toString(), new TypeToken<ArrayList<AdmissionBean>>() {
                }.getType());
                showHistory();
            }

            else
            {
                Toast.makeText(context,"No Enquiries Found!",Toast.LENGTH_SHORT).show();
            }
        }
        catch (JSONException je){

            je.printStackTrace();
            Toast.makeText(context, Utility.failureError, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * A new adapter and layout manager are bound on every successful load. An empty list only
     * shows a toast and leaves any previously bound rows on screen.
     */
    void showHistory(){

        if(admissions.size()>0)
        {
                HistoryAdapter historyAdapter=new HistoryAdapter(admissions,context);
                LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
                recyclerView.setLayoutManager(linearLayoutManager);
                recyclerView.setAdapter(historyAdapter);
        }
        else
        {
            Toast.makeText(context,"No Enquiries Found!",Toast.LENGTH_LONG).show();
        }

    }
    @Override
    public void onRefresh() {
        loadHistory();
    }

    /**
     * Registers for Utility's int callback before showing the message, so the answer reaches
     * onMyResponse(int).
     */
    void showNetworkDialog()
    {
        awaitingNetwork=1;
        Utility myUtil=Utility.getMyUtil();
        myUtil.registerMyListener(this);
        myUtil.showMsg(getActivity());
    }
    /**
     * Values other than 0 and 1 are ignored.
     */
    void handleNetworkResult(int response)
    {
        if(response==1)
        {
            loadHistory();
        }
        else if(response==0)
        {
            showNetworkDialog();
        }
    }

    @Override
    public void onMyResponse(int response) {

        if(awaitingNetwork==1)
            handleNetworkResult(response);
    }
}
