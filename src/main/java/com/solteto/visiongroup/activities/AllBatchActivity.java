/*
 * Shows one tab per enrolled batch for a single data type (inbox, media, tests or rankings),
 * chosen by the fragment_type intent extra. onCreate reads the admissions from shared preferences
 * to build the tab titles and the parallel batchIds and admissionIds lists, then sends the
 * matching POST request through the shared MyDB instance. The reply comes back in onMyResponse,
 * which uses currentType to tell which request it answers. It parses the JSON arrays, splits them
 * per batch into Bundles, builds one fragment per tab and attaches a fresh BatchPagerAdapter.
 * Pull-to-refresh sends the same request again.
 */
package com.solteto.visiongroup.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.AdmissionBean;
import com.solteto.visiongroup.beans.AnalyticsBean;
import com.solteto.visiongroup.beans.AssignmentBean;
import com.solteto.visiongroup.beans.MessageBean;
import com.solteto.visiongroup.beans.RankingMarksBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.beans.SubjectMarksBean;
import com.solteto.visiongroup.beans.TestBean;
import com.solteto.visiongroup.beans.TestSubjectBean;
import com.solteto.visiongroup.fragments.AssignmentFragment;
import com.solteto.visiongroup.fragments.InboxFragment;
import com.solteto.visiongroup.fragments.RankingsFragment;
import com.solteto.visiongroup.fragments.TestFragment;
import com.solteto.visiongroup.helper.MyDB;
import com.solteto.visiongroup.helper.MyResponseListener;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One activity serves as both the swipe-refresh listener and the server-reply listener, so every
 * request and every reply goes through its shared fields.
 */
public class AllBatchActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, MyResponseListener {

    MyDB myDb;
    Gson gson;
    SharedPreferences prefs;
    SwipeRefreshLayout swipeRefreshLayout;

    ViewPager viewPager;
    TabLayout tabLayout;

    BatchPagerAdapter pagerAdapter;
    ArrayList<AdmissionBean> admissions;
    /**
     * batchIds and admissionIds run in parallel: index i in both comes from the same
     * AdmissionBean, and the test split depends on that pairing.
     */
    ArrayList<Integer> batchIds = new ArrayList<Integer>();
    ArrayList<Integer> admissionIds = new ArrayList<Integer>();
    ArrayList<Bundle> bundles = new ArrayList<Bundle>();
    /**
     * Rebuilt on each successful reply; its size must equal tabTitles.length, because the adapter
     * counts tabs by titles but takes pages from this list.
     */
    ArrayList<Fragment> fragments = new ArrayList<Fragment>();

    /**
     * Last parsed server lists; each reply replaces them, and the per-tab fragments get their own
     * filtered copies.
     */
    ArrayList<MessageBean> messages;
    ArrayList<AssignmentBean> assignments;
    ArrayList<AnalyticsBean> analytics;
    ArrayList<TestSubjectBean> testSubjects;
    ArrayList<TestBean> tests;
    ArrayList<AnalyticsBean> rankings;
    ArrayList<RankingMarksBean> topMarks;
    ArrayList<SubjectMarksBean> subjectMarks;

    String[] tabTitles;
    /**
     * fragmentType is the screen chosen at launch; currentType is the kind of the last request
     * sent and routes the reply; studentId is set only by requestInbox.
     */
    int fragmentType, currentType, studentId;

    /**
     * Must run before any request method, since they all send through myDb; registering this
     * activity is what routes replies to onMyResponse.
     */
    void initDataAccess(){
        myDb = MyDB.getMyDB();
        myDb.initRequestQueue(this);
        myDb.registerMyListener(this);
    }

    /**
     * Expects the preferences to hold a JSON array of admissions under prefadmissions. It must run
     * before any request method, because those use gson, prefs, swipeRefreshLayout and batchIds
     * set here.
     */
    void loadBatches(){

        Utility.alertDownloadSuccess(this);
        gson = new Gson();
        prefs =  getSharedPreferences("AlchemyTutorials", MODE_PRIVATE);

        admissions = gson.fromJson(prefs.getString("prefadmissions",""),
                new TypeToken<ArrayList<AdmissionBean>>(){}.getType());

        // Inbox and media get one extra tab (personal / all)
        int tabsCount = admissions.size();
        // For example, three admissions on the inbox screen give four titles; the fourth slot
        // stays null until the reply names it PERSONAL (inbox) or ALL (media).
        if(fragmentType==1 || fragmentType==2)
            tabsCount++;
        tabTitles = new String[tabsCount];

        // These lists are appended to below, so clearing them keeps a second call from doubling
        // the tabs.
        batchIds.clear();    admissionIds.clear();    bundles.clear();
        for(int i=0; i<admissions.size(); i++){
            AdmissionBean bean = admissions.get(i);
            Log.i("admissionBean", bean.toString());
            tabTitles[i] = bean.getBatch_title().toUpperCase();
            batchIds.add(bean.getBatchId());
            admissionIds.add(bean.getAdmissionId());
        }

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Starts disabled; only enableDisableSwipe turns pull-to-refresh on.
        swipeRefreshLayout.setEnabled(false);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        // Keeps one page on each side of the visible one alive, so neighbouring batch tabs are not
        // rebuilt on every swipe.
        viewPager.setOffscreenPageLimit(1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_batch);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initDataAccess();
        // Any value outside 1 to 4 sends no request, so the pager never gets an adapter and stays
        // empty.
        fragmentType = getIntent().getIntExtra("fragment_type",0);

        // Comes before the dispatch because the request methods read the fields it fills.
        loadBatches();

        switch(fragmentType){

            case 1:
                getSupportActionBar().setTitle("Inbox");
                requestInbox();
                break;

            case 2:
                getSupportActionBar().setTitle("Media");
                requestAssignments();
                break;

            case 3:
                getSupportActionBar().setTitle("My Tests");
                requestTests();
                break;

            case 4:
                getSupportActionBar().setTitle("Ranking Board");
                requestRankings();
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow simply closes this screen.
        if(item.getItemId() == android.R.id.home){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Besides sending the request, this stores studentId in the field that the inbox reply later
     * uses to pick out personal messages.
     */
    void requestInbox(){

        JSONObject jsonObj = new JSONObject();
        try {
            // Set before sending so that onMyResponse and the adapter treat the reply as inbox
            // data.
            currentType = 1;
            swipeRefreshLayout.setRefreshing(true);

            StudentBean bean = gson.fromJson(prefs.getString("studentbean", ""), StudentBean.class);
            studentId = bean.getStudentId();
            jsonObj.put("personal", 1);
            jsonObj.put("student_id", studentId);
            // The whole batchIds list goes in one request, so a single reply covers every tab.
            jsonObj.put("batch_ids", new JSONArray(batchIds));
            jsonObj.put("branch_id", bean.getBranchId());

            // The call only sends the request; the result arrives later in onMyResponse.
            myDb.processRequest(Request.Method.POST, "https://school.example/app/user/retrieve_messages.php", jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only batch and branch ids are sent, so the media lists are the same for every student in
     * those batches.
     */
    void requestAssignments(){

        JSONObject jsonObj = new JSONObject();
        try {
            currentType = 2;
            swipeRefreshLayout.setRefreshing(true);

            StudentBean bean = gson.fromJson(prefs.getString("studentbean", ""), StudentBean.class);

            jsonObj.put("batch_ids", new JSONArray(batchIds));
            jsonObj.put("branch_id", bean.getBranchId());

            myDb.processRequest(Request.Method.POST, "https://school.example/app/user/retrieve_assignments.php", jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Here studentId is a local variable that hides the field, so the field set by requestInbox is
     * left unchanged.
     */
    void requestTests(){

        currentType = 3;
        StudentBean bean = gson.fromJson(prefs.getString("studentbean", ""), StudentBean.class);
        int studentId = bean.getStudentId();
        JSONObject jsonObj = new JSONObject();
        try {
            swipeRefreshLayout.setRefreshing(true);
            jsonObj.put("batch_ids", new JSONArray(batchIds));
            jsonObj.put("student_id", studentId);
            jsonObj.put("branch_id", bean.getBranchId());

            myDb.processRequest(Request.Method.POST, "https://school.example/app/user/retrieve_tests.php", jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other requests, this one sends the student id under the key studentId instead of
     * student_id.
     */
    void requestRankings(){

        currentType = 4;
        swipeRefreshLayout.setRefreshing(true);
        // Clearing the adapter empties the pager until setupPager attaches this response's.
        viewPager.setAdapter(null);
        StudentBean bean = gson.fromJson(prefs.getString("studentbean", ""), StudentBean.class);
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("studentId", bean.getStudentId());
            jsonObj.put("batch_ids", new JSONArray(batchIds));
            jsonObj.put("branch_id", bean.getBranchId());

            myDb.processRequest(Request.Method.POST, "https://school.example/app/user/retrieve_rankings.php", jsonObj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the replies to all four request kinds; currentType decides how the reply is parsed
     * and split into tabs.
     */
    @Override
    public void onMyResponse(JSONObject jsonObject) {

        try {
            // Stopping the spinner first covers success, failure and the case where reading the
            // reply throws.
            swipeRefreshLayout.setRefreshing(false);
            // A reply without a success key throws JSONException, which is only logged, so no
            // toast appears and the pages stay as they were.
            if(jsonObject.getInt("success")==1) {
                // Each reply builds the pages anew, so a refresh shows what it brought.
                fragments.clear();
                switch (currentType) {

                    case 1: {

                        if (messages != null) {
                            if (messages.size() > 0)
                                messages.clear();
                        }
                        messages = gson.fromJson(jsonObject.getJSONArray("message").toString(),
                                new TypeToken<ArrayList<MessageBean>>() {
                                }.getType());

                        // BATCHWISE MESSAGES
                        for (int j = 0; j < batchIds.size(); j++) {

                            int batchId = batchIds.get(j);
                            ArrayList<MessageBean> tempMessages = new ArrayList<MessageBean>();
                            for (int i = 0; i < messages.size(); i++) {
                                MessageBean bean = messages.get(i);
                                if (bean.getAudience() == batchId) {
                                    tempMessages.add(bean);
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("messageList", tempMessages);
                            InboxFragment fragment = InboxFragment.newInstance(getApplicationContext());
                            fragment.setArguments(bundle);
                            fragments.add(fragment);
                        }

                        // PERSONAL MESSAGES
                        ArrayList<MessageBean> tempMessages = new ArrayList<MessageBean>();
                        for (int i = 0; i < messages.size(); i++) {
                            MessageBean bean = messages.get(i);
                            // The audience is compared with the student id. A message whose
                            // audience equals both a batch id and the student id therefore shows
                            // up in both tabs.
                            if (bean.getAudience() == studentId) {
                                tempMessages.add(bean);
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("messageList", tempMessages);
                        InboxFragment fragment = InboxFragment.newInstance(getApplicationContext());
                        fragment.setArguments(bundle);
                        fragments.add(fragment);

                        // Fills the extra slot that loadBatches reserved for inbox screens.
                        tabTitles[tabTitles.length-1] = "PERSONAL";
                        setupPager();

                        break;
                    }

                    case 2: {

                        if (assignments != null) {
                            if (assignments.size() > 0)
                                assignments.clear();
                        }
                        assignments = gson.fromJson(jsonObject.getJSONArray("assignments").toString(),
                                new TypeToken<ArrayList<AssignmentBean>>() {
                                }.getType());

                        // BATCHWISE ASSIGNMENTS
                        for (int i = 0; i < batchIds.size(); i++) {
                            int batchId = batchIds.get(i);
                            ArrayList<AssignmentBean> tempAssignments = new ArrayList<AssignmentBean>();
                            for (int j = 0; j < assignments.size(); j++) {
                                AssignmentBean bean = assignments.get(j);
                                if (bean.getBatchId() == batchId) {
                                    tempAssignments.add(bean);
                                }
                            }
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("assignmentList", tempAssignments);
                            AssignmentFragment fragment = AssignmentFragment.newInstance(getApplicationContext());
                            fragment.setArguments(bundle);
                            fragments.add(fragment);
                        }

                        // ALL ASSIGNMENTS
                        ArrayList<AssignmentBean> tempAssignments = new ArrayList<AssignmentBean>();
                        for (int j = 0; j < assignments.size(); j++) {
                            AssignmentBean bean = assignments.get(j);
                            // An assignment with batch id 0 goes only to the ALL tab, since no
                            // real batch id matches it in the loop above.
                            if (bean.getBatchId() == 0) {
                                tempAssignments.add(bean);
                            }
                        }
                        Bundle assignmentBundle = new Bundle();
                        assignmentBundle.putSerializable("assignmentList", tempAssignments);
                        AssignmentFragment fragment = AssignmentFragment.newInstance(getApplicationContext());
                        fragment.setArguments(assignmentBundle);
                        fragments.add(fragment);

                        // Fills the extra slot that loadBatches reserved for media screens.
                        tabTitles[tabTitles.length-1] = "ALL";
                        setupPager();

                        break;
                    }

                    case 3:

                        // The old lists are emptied only when both of them hold entries; the
                        // fields are then pointed at the newly parsed lists either way.
                        if(analytics != null && analytics.size()>0 && testSubjects != null
                                && testSubjects.size() > 0){
                            analytics.clear();
                            testSubjects.clear();
                        }

                        analytics = gson.fromJson(jsonObject.getJSONArray("analytics").toString(),
                                new TypeToken<ArrayList<AnalyticsBean>>(){}.getType());
                        testSubjects = gson.fromJson(jsonObject.getJSONArray("subjects").toString(),
                                new TypeToken<ArrayList<TestSubjectBean>>(){}.getType());

                        for(int i=0; i<batchIds.size(); i++){

                            int batchId = batchIds.get(i);
                            ArrayList<AnalyticsBean> tempAnalytics = new ArrayList<>();
                            ArrayList<TestSubjectBean> tempTestSubjects = new ArrayList<>();
                            for(int j=0; j< analytics.size(); j++){
                                // An analytics row must match both the batch and the admission at
                                // the same index i, so rows from another admission in the same
                                // batch are left out.
                                if(analytics.get(j).getBatchId() == batchId && analytics.get(j).getAdmissionId() == admissionIds.get(i))
                                    tempAnalytics.add(analytics.get(j));
                            }

                            // Subjects are matched by batch alone, with no admission check.
                            for(int j=0; j< testSubjects.size(); j++){
                                if(testSubjects.get(j).getBatchId() == batchId)
                                    tempTestSubjects.add(testSubjects.get(j));
                            }

                            Bundle bundle = new Bundle();
                            bundle.putSerializable("analyticsList", tempAnalytics);
                            bundle.putSerializable("testSubjectList", tempTestSubjects);
                            TestFragment fragment = TestFragment.newInstance(getApplicationContext());
                            fragment.setArguments(bundle);
                            fragments.add(fragment);
                        }
                        // Test screens have no extra tab, so the fragment count equals the
                        // admission count and matches tabTitles.
                        setupPager();
                        break;

                    case 4:

                        if(tests != null && tests.size() > 0 && rankings!=null && rankings.size()>0
                                && topMarks != null && topMarks.size() > 0 && subjectMarks != null
                                && subjectMarks.size() > 0){
                            tests.clear();
                            subjectMarks.clear();
                            rankings.clear();
                            topMarks.clear();
                        }

                        tests = gson.fromJson(jsonObject.getJSONArray("tests").toString(),
                                new TypeToken<ArrayList<TestBean>>(){}.getType());
                        rankings = gson.fromJson(jsonObject.getJSONArray("finalRankings").toString(),
                                new TypeToken<ArrayList<AnalyticsBean>>(){}.getType());
                        topMarks = gson.fromJson(jsonObject.getJSONArray("topMarks").toString(),
                                new TypeToken<ArrayList<RankingMarksBean>>(){}.getType());
                        subjectMarks = gson.fromJson(jsonObject.getJSONArray("marks").toString(),
                                new TypeToken<ArrayList<SubjectMarksBean>>(){}.getType());

                        // Ranking is the 1-based position in topMarks, among the entries of the
                        // same test, whose score equals this entry's score. If the scores are
                        // [90, 80] and the entry has 80, its ranking is 2. With duplicate scores
                        // the first match wins, and with no match the ranking stays unset.
                        for(int i=0; i<rankings.size(); i++) {
                            AnalyticsBean bean = rankings.get(i);
                            int rank = 0;
                            for(int j=0; j<topMarks.size(); j++) {
                                if(bean.getTestAssignId() != topMarks.get(j).getTestAssignId())
                                    continue;
                                rank++;
                                if(bean.getMarksScored() == topMarks.get(j).getMarksScored()) {
                                    // The ranking is written into the shared bean, so the
                                    // per-batch lists built below carry it without copying.
                                    rankings.get(i).setRanking(rank);
                                    break;
                                }
                            }
                        }

                        // Each of the four lists is filtered by the same batch id, so every
                        // rankings tab sees only its own batch's tests, rankings, top marks and
                        // subject marks.
                        for(int i=0; i<batchIds.size(); i++) {

                            int batchId = batchIds.get(i);
                            ArrayList<AnalyticsBean> tempRankings = new ArrayList<>();
                            ArrayList<RankingMarksBean> tempTopMarks = new ArrayList<>();
                            ArrayList<SubjectMarksBean> tempSubjectMarks = new ArrayList<>();
                            ArrayList<TestBean> tempTests = new ArrayList<>();

                            for(int j=0; j< rankings.size(); j++){
                                AnalyticsBean bean = rankings.get(j);
                                if(bean.getBatchId() == batchId){
                                    tempRankings.add(bean);
                                }
                            }

                            for(int j=0; j< topMarks.size(); j++) {
                                RankingMarksBean bean = topMarks.get(j);
                                if(bean.getBatchId() == batchId)
                                    tempTopMarks.add(bean);
                            }

                            for(int j=0; j< subjectMarks.size(); j++){
                                SubjectMarksBean bean = subjectMarks.get(j);
                                if(bean.getBatchId() == batchId)
                                    tempSubjectMarks.add(bean);
                            }

                            for(int j=0; j< tests.size(); j++){
                                TestBean bean = tests.get(j);
                                if(bean.getBatchId() == batchId)
                                    tempTests.add(bean);
                            }
                            // All four filtered lists travel in one Bundle per tab, under keys the
                            // rankings fragment reads.
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("testList", tempTests);
                            bundle.putSerializable("rankingList", tempRankings);
                            bundle.putSerializable("rankingMarksList", tempTopMarks);
                            bundle.putSerializable("subjectMarksList", tempSubjectMarks);
                            RankingsFragment fragment = RankingsFragment.newInstance(getApplicationContext());
                            fragment.setArguments(bundle);
                            fragments.add(fragment);
                        }
                        setupPager();
                        break;
                }
            }
            else {
                // On failure the fragments and adapter are left alone, so earlier pages stay
                // visible. The exception is rankings, whose request already removed the adapter.
                switch (currentType) {
                    case 1:
                        Toast.makeText(this, "No Messages Found!", Toast.LENGTH_LONG).show();
                        break;

                    case 2:
                        Toast.makeText(this, "No Assignments Found!", Toast.LENGTH_LONG).show();
                        break;

                    case 3:
                        Toast.makeText(this, "No Tests Found!", Toast.LENGTH_LONG).show();
                        break;

                    case 4:
                        Toast.makeText(this, "No Rankings Found!", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new adapter on every successful reply; it reads fragments and tabTitles from the
     * activity when the pager asks for pages.
     */
    void setupPager(){
        pagerAdapter = new BatchPagerAdapter(getSupportFragmentManager());
        // Every response attaches a new adapter, which drops the pages of the one before.
        viewPager.setAdapter(pagerAdapter);
        // Rebuilds the tabs from getPageTitle, so tab labels always match tabTitles.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public void onRefresh() {

        // Repeats the dispatch from onCreate using the launch-time fragmentType, so a refresh
        // never switches the screen to another data type.
        switch(fragmentType){

            case 1:
                getSupportActionBar().setTitle("Inbox");
                requestInbox();
                break;

            case 2:
                getSupportActionBar().setTitle("Media");
                requestAssignments();
                break;

            case 3:
                getSupportActionBar().setTitle("My Tests");
                requestTests();
                break;

            case 4:
                getSupportActionBar().setTitle("Ranking Board");
                requestRankings();
                break;

            default:
                break;
        }
    }

    /**
     * An inner class, so it reads currentType, fragments and tabTitles from the activity each time
     * the pager calls it.
     */
    class BatchPagerAdapter extends FragmentStatePagerAdapter{

        public BatchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // All four types read the same list; a currentType outside 1 to 4 yields null.
            switch (currentType){
                case 1:
                    fragment = fragments.get(position);
                    break;

                case 2:
                    fragment = fragments.get(position);
                    break;

                case 3:
                    fragment = fragments.get(position);
                    break;

                case 4:
                    fragment = fragments.get(position);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // With two admissions on the inbox screen, this returns 3, and position 2 maps to the
            // PERSONAL fragment added last.
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }
    }

    /**
     * Swipe refresh is allowed only while the list shows its first item at the top.
     */
    public void enableDisableSwipe(int firstVisibleItem){
        // Position 0 turns refresh on and any other position turns it off; until a call arrives,
        // refresh stays disabled as loadBatches left it.
        if(firstVisibleItem==0)
            swipeRefreshLayout.setEnabled(true);
        else
            swipeRefreshLayout.setEnabled(false);
    }
}
