/*
 * Shows a list of messages passed in through the fragment's arguments and opens the full text of a
 * tapped message in a dialog. onCreateView inflates the layout, and setupList reads the stored
 * admissions to set Utility.INBOX_IMG_URL and attaches the tap listener. The "messageList"
 * argument then becomes both the adapter's data and the list the tap handler indexes into. The
 * refresh menu item only sets a flag, and both response callbacks are empty.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.adapters.MessageAdapter;
import com.solteto.visiongroup.beans.AdmissionBean;
import com.solteto.visiongroup.beans.MessageBean;
import com.solteto.visiongroup.helper.MyResponse;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.RecyclerItemClickListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONObject;

public class InboxFragment extends Fragment implements MyResponse, MyResponseListener {

    /**
     * Static and set by newInstance; used for preferences, the adapter and the layout manager, so
     * newInstance must run before the view is created.
     */
    static Context context;
    View rootView;
    SharedPreferences prefs;
    MessageAdapter adapter;
    RecyclerView recyclerView;
    boolean refreshRequested = false;
    /**
     * Replaced in onCreateView by the argument list; the tap handler reads this field when tapped,
     * so it sees the replacement.
     */
    ArrayList<MessageBean> messages = new ArrayList<>();
    Gson gson = new Gson();

    public InboxFragment() {
    }

    /**
     * Unlike HomeFragment, each call builds a new fragment; the caller must also supply arguments
     * holding "messageList", because onCreateView reads them.
     */
    public static InboxFragment newInstance(Context ctx) {
        context = ctx;
        return new InboxFragment();
    }

    void setupList() {
        Utility.initPD(getActivity());
        prefs = context.getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        ArrayList<AdmissionBean> admissions = gson.fromJson(prefs.getString("prefadmissions", ""), new TypeToken<ArrayList<AdmissionBean>>() {}.getType());
        // Reads index 0, so at least one stored admission is required; an empty list throws
        // IndexOutOfBoundsException here.
        Log.i("admission", admissions.get(0).toString());
        // The first admission's image URL is written to the static Utility.INBOX_IMG_URL before
        // the adapter is built.
        Utility.INBOX_IMG_URL = admissions.get(0).getImg_url();

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerViewGeneral);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The touch listener's position indexes messages directly, so it matches only
                // while the adapter shows that same list.
                showMessage(messages.get(position).getMessage());
            }
        }));
    }

    void showMessage(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(msg);
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, the options-menu callbacks below are not delivered to this fragment.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the refresh item sets the flag; every item still goes to the default handling,
        // whose result is returned.
        if(item.getItemId() == R.id.action_refresh)
            refreshRequested = true;
        return super.onOptionsItemSelected(item);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_inbox, container, false);

        // Must precede the adapter setup below, because setupList is where recyclerView is found.
        setupList();

        messages = (ArrayList<MessageBean>)getArguments().getSerializable("messageList");

        adapter = new MessageAdapter(messages, context, 2);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(llm);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onMyResponse(JSONObject jsonObject) {}
    @Override
    public void onMyResponse(int state) {}
}
