/*
 * Shows the logged-in student's messages in a two-column staggered grid. onCreateView wires the
 * swipe layout and preferences, registers the fragment with MyDB, then either posts a message
 * request built from the stored student or, when offline, shows the network dialog from Utility.
 * Replies are handled in onMyResponse(JSONObject), which stops the spinner and rebuilds the grid
 * when "success" is 1. A swipe, the refresh menu item and the dialog's retry code all lead back to
 * fetchMessages. utilityMode gates onMyResponse(int), so dialog codes are acted on only after
 * showNetworkDialog has run.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.adapters.MessageAdapter;
import com.solteto.visiongroup.beans.MessageBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponse;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DigitalBoardFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener,MyResponse,MyResponseListener {

    MyDB myDB;
    View rootView;
    SharedPreferences prefs;
    MessageAdapter messageAdapter;
    RecyclerView recyclerView;
    ArrayList<MessageBean> messages;
    SwipeRefreshLayout swipeRefresh;


    // Refresh
    boolean refreshRequested=false;
    /**
     * Static and set only by newInstance; it feeds the request queue, the adapter and the toasts,
     * so newInstance must be called before the view is created.
     */
    static Context appContext;

    /**
     * Created once when the class loads and returned by every newInstance call, so all callers
     * share one fragment whose fields persist between uses.
     */
    private static DigitalBoardFragment instance = new DigitalBoardFragment();

    public static DigitalBoardFragment newInstance(Context con) {
        appContext = con;
        return instance;
    }


    void initDatabase(){
        myDB = MyDB.getMyDB();
        // Registering this fragment makes it MyDB's listener; request replies are handled in
        // onMyResponse(JSONObject).
        myDB.registerMyListener(this);
        myDB.initRequestQueue(appContext);
    }

    void initViews(){
        Utility.initPD(getActivity());
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefresh.setOnRefreshListener(this);
        prefs = getActivity().getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewGeneral);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The refresh item fetches and then still falls through to super, so the return value is
        // always super's.
        if(item.getItemId()==R.id.action_refresh){
            refreshRequested=true;
            fetchMessages();
        }
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_digitalboard,container,false);
        // initViews and initDatabase must run before fetchMessages, which uses swipeRefresh, prefs
        // and myDB.
        initViews();
        initDatabase();

        if(Utility.isNetworkConnected(getActivity())){
            fetchMessages();
        }
        else{
            showNetworkDialog();
        }
        return rootView;
    }

    void fetchMessages(){

        JSONObject object = new JSONObject();
        try {
            // The spinner is turned on here and turned off in onMyResponse(JSONObject).
            swipeRefresh.setRefreshing(true);
            StudentBean studentBean;
            Gson gson = new Gson();
            // The student JSON stored under "studentbean" supplies the student, batch and branch
            // ids sent in the request body.
            studentBean = gson.fromJson(prefs.getString("studentbean",""),StudentBean.class);
            object.put("personal",0);
            object.put("student_id",studentBean.getStudentId());
            object.put("batch_id",studentBean.getBatchId());
            object.put("branch_id",studentBean.getBranchId());
            myDB.processRequest(Request.Method.POST,"https://school-portal.example/final/user/retrieve_messages.php",object);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMyResponse(JSONObject jsonObject) {
        // Cleared first, so the spinner stops whatever "success" holds, and also when reading the
        // reply throws.
        swipeRefresh.setRefreshing(false);
        try {
            if(jsonObject.getInt("success")==1){

                Gson gson = new Gson();
                // Empties the list still held by the previous adapter before the field is replaced
                // by a newly parsed list.
                if(messages!=null){
                    Log.i("notnull","ok");
                    messages.clear();
                }
                Type type = new TypeToken<ArrayList<MessageBean>>(){}.getType();
                messages = gson.fromJson(jsonObject.getJSONArray("message").toString(),type);
                // Each successful reply builds a new adapter and layout manager rather than
                // updating the existing ones.
                messageAdapter = new MessageAdapter(messages,appContext,1);
                // Two columns laid out vertically, so items fill two side-by-side stacks.
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setAdapter(messageAdapter);
            }
            else {
                // Any "success" value other than 1 lands here; a missing "success" key makes
                // getInt throw JSONException instead.
                Toast.makeText(appContext, "No Messages", Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        fetchMessages();
    }

    /**
     * Starts at 0 and becomes 1 once showNetworkDialog has run; nothing in this class sets it
     * back.
     */
    int utilityMode = 0;
    void showNetworkDialog(){
        utilityMode = 1;
        Utility myUtil = Utility.getMyUtil();
        // Registering with Utility lets the user's choice in the dialog come back through
        // onMyResponse(int).
        myUtil.registerMyListener(this);
        myUtil.showMsg(getActivity());
    }

    // 1: retry the request, 0: show the network dialog again
    void handleNetworkResponse(int code){
        // Code 1 retries the fetch and code 0 shows the dialog again; any other code is ignored.
        if(code==1)
            fetchMessages();
        else if(code==0)
            showNetworkDialog();
    }

    @Override
    public void onMyResponse(int code) {
        // Codes arriving before the network dialog has been shown are dropped.
        if(utilityMode==1)
            handleNetworkResponse(code);
    }
}
