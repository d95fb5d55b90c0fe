/*
 * Shows the ranking list for one test at a time, with a header holding the signed-in student's
 * rank and marks. onCreateView reads the student from shared preferences and takes the full
 * result, ranking-marks, test and subject-marks lists from the arguments. It then shows the first
 * test, and loadTestRankings does the same for a test chosen from the menu. Both fill
 * filteredAnalytics and testRankingMarks for that test and call populateRankingList, which works
 * out the ranks and binds the list. Tapping a row or the student's name gathers that result's
 * subject marks and opens them in a dialog.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.activities.AllBatchActivity;
import com.solteto.visiongroup.adapters.CategorySubjectAdapter;
import com.solteto.visiongroup.adapters.RankingAdapter;
import com.solteto.visiongroup.beans.AnalyticsBean;
import com.solteto.visiongroup.beans.RankingMarksBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.beans.SubjectMarksBean;
import com.solteto.visiongroup.beans.TestBean;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RankingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Set by newInstance and shared by every instance of this fragment.
     */
    static Context appContext;
    View rootView;
    ListView listView;

    /**
     * analyticsList holds every result row from the arguments. filteredAnalytics holds only the
     * rows of the shown test, and it is the same list object the adapter displays, so changing it
     * in place and notifying the adapter updates the screen.
     */
    ArrayList<AnalyticsBean> analyticsList,filteredAnalytics;
    CircleImageView studentImage;
    TextView rankText,nameText,marksText;
    StudentBean student;
    /**
     * userIndex is the student's position in filteredAnalytics, set by populateRankingList and
     * read by the name click when userStatus is 1.
     */
    int studentId,userIndex;
    RankingAdapter rankingAdapter;
    int userStatus = -1 ;
    /**
     * These hold the previous test's lists while loadTestRankings runs, so they can be put back
     * when the new test has no rows.
     */
    ArrayList<AnalyticsBean> savedAnalytics = new ArrayList<>();
    ArrayList<TestBean> testList;
    ArrayList<SubjectMarksBean> subjectMarksList;
    ArrayList<RankingMarksBean> rankingMarksList;
    /**
     * The rankingMarksList entries of the shown test. Their order sets the ranks, since a rank is
     * the 1-based index of the first entry with equal marks.
     */
    ArrayList<RankingMarksBean> testRankingMarks = new ArrayList<>();
    ArrayList<RankingMarksBean> savedRankingMarks = new ArrayList<>();
    SharedPreferences prefs;
    Gson gson;
    /**
     * The student's own row for the shown test. It is kept here even after the row is removed from
     * filteredAnalytics.
     */
    AnalyticsBean userBean;

    /**
     * Must run after rootView is inflated, since every view lookup goes through it. A student must
     * already be saved as JSON under "studentbean", as its id and name are read right away.
     */
    void setupViews(){


        gson = new Gson();
        prefs = getActivity().getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        student = gson.fromJson(prefs.getString("studentbean", ""),StudentBean.class);
        // A fresh list on each view creation. filterAnalyticsByTest appends without clearing, so
        // this is what keeps the first load from stacking onto older rows.
        filteredAnalytics = new ArrayList<>();

        Utility.initPD(getActivity());

        studentId = student.getStudentId();

        studentImage = (CircleImageView)rootView.findViewById(R.id.imageViewStudent);

        // Picasso loads the photo asynchronously at 50x50 with a placeholder. Any exception thrown
        // while building the request is only logged, so the rest of the header is still set up.
        try {
            Picasso.with(getContext()).
                    load(student.getImage()).
                    placeholder(R.drawable.student).
                    resize(50,50).
                    into(studentImage);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        rankText = (TextView)rootView.findViewById(R.id.txtUserRank);
        nameText = (TextView)rootView.findViewById(R.id.txtUserName);
        marksText = (TextView)rootView.findViewById(R.id.txtUserMarks);
        // Placeholders until populateRankingList finds the student in the shown test.
        rankText.setText("Rank\n N.A");
        marksText.setText("Marks\n N.A");
        nameText.setText(student.getStuName());
        nameText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // userStatus is 1 when the student's marks matched a rank entry, 0 when the
                // student is in the list but got no rank, and -1 when the shown test has no row
                // of the student.
                if(userStatus == 1) {


                    // userIndex still points at the student's row here, because the row is only
                    // moved out of filteredAnalytics when userStatus is 0.
                    int resultId = filteredAnalytics.get(userIndex).getResultId();
                    ArrayList<SubjectMarksBean> list = new ArrayList<>();
                    // Subject marks are linked to a result by resultId. An empty match still opens
                    // the dialog, which then shows "No Comment".
                    for(int i=0;i<subjectMarksList.size();i++){
                        if(subjectMarksList.get(i).getResultId() == resultId){
                            list.add(subjectMarksList.get(i));
                        }
                    }

                    showSubjectMarksDialog(list,filteredAnalytics.get(userIndex).getImage());
                }
                else if(userStatus == 0){
                    // With status 0 the student's row is kept in userBean (and taken out of the
                    // first list built), so the result id comes from there.
                    int resultId = userBean.getResultId();
                    ArrayList<SubjectMarksBean> list = new ArrayList<>();
                    for(int i=0;i<subjectMarksList.size();i++){
                        if(subjectMarksList.get(i).getResultId() == resultId){
                            list.add(subjectMarksList.get(i));
                        }
                    }

                    showSubjectMarksDialog(list,userBean.getImage());
                }
                else{
                    Toast.makeText(getActivity(),"No Records Found",Toast.LENGTH_LONG).show();
                }
            }
        });
        listView = (ListView)rootView.findViewById(R.id.listViewRanking);

        listView.setOnItemClickListener(this);
        // Reports the first visible row to the host on every scroll so it can turn swiping on or
        // off. The cast requires the host activity to be an AllBatchActivity.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                ((AllBatchActivity)getActivity()).enableDisableSwipe(firstVisibleItem);
            }
        });

    }

    /**
     * The returned fragment still needs the four lists read in onCreateView set as its arguments.
     */
    public static RankingsFragment newInstance(Context context){
        appContext = context;
        return new RankingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked, so the info and switch items
        // would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_ranking_fragment,menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The info item shows the current test's title, read from the first shown row. With no
        // rows shown, nothing happens.
        if(item.getItemId() == R.id.action_info){
            if(filteredAnalytics != null  && filteredAnalytics.size() > 0) {
                showMessageDialog(filteredAnalytics.get(0).getTitle() + " Test");
            }
        }
        else if(item.getItemId() == R.id.action_switch){
            // A single test leaves nothing to switch to, so the selection dialog opens only for
            // two or more tests.
            if(testList != null){

                if(testList.size() == 1){
                    Toast.makeText(getActivity(),"No Test to Switch",Toast.LENGTH_LONG).show();
                }
                else {
                    showTestSelectionDialog();
                }
            }
            else{
                Toast.makeText(getActivity(),"No Test Found!",Toast.LENGTH_LONG).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shown when a test has no result rows. It cannot be dismissed by tapping outside, so the user
     * must pick DONE to choose another test or CANCEL to keep the current screen.
     */
    void showNoRankingsDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("No rankings found for this test. Please select another test to continue.");
        builder.setCancelable(false);
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTestSelectionDialog();
                dialog.dismiss();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    void showTestSelectionDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Select a Test");
        // Titles are listed in testList order, so the tapped position indexes testList directly.
        CharSequence[] tests = new CharSequence[testList.size()];

        for(int j=0;j<testList.size();j++){

            tests[j] = testList.get(j).getTitle();
        }

        builder.setItems(tests, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int pos) {
                int testAssignId = testList.get(pos).getTestAssignId();
                loadTestRankings(testAssignId);
            }
        });

        builder.create().show();

    }

    /**
     * Switches the list to another test by rebuilding filteredAnalytics and testRankingMarks in
     * place from the full lists. For example, picking a test with no rows in analyticsList leaves
     * filteredAnalytics empty, so the copied rows are put back and a dialog asks for another
     * choice.
     */
    void loadTestRankings(int testAssignId) {


        // The saved lists are cleared before copying, so they hold only the test that was on
        // screen and not earlier ones.
        savedAnalytics.clear();
        savedRankingMarks.clear();
        savedAnalytics.addAll(filteredAnalytics);
        savedRankingMarks.addAll(testRankingMarks);
        testRankingMarks.clear();
        filteredAnalytics.clear();
        for(int i=0;i<analyticsList.size();i++){
            AnalyticsBean rank = analyticsList.get(i);
            if(rank.getTestAssignId() == testAssignId){
                filteredAnalytics.add(rank);
            }
        }


        // Entries are kept in rankingMarksList order, which is the order ranks are counted in.
        for(int j=0;j<rankingMarksList.size();j++){
            if(testAssignId == rankingMarksList.get(j).getTestAssignId()) {
                testRankingMarks.add(rankingMarksList.get(j));
            }
        }

        Log.i("indiviRankingMarks",testRankingMarks.toString());
        Log.i("indiviTestList",filteredAnalytics.toString());
        if(filteredAnalytics.size() == 0){
            // nothing for the chosen test: restore the previous selection
            filteredAnalytics.addAll(savedAnalytics);
            testRankingMarks.clear();
            testRankingMarks.addAll(savedRankingMarks);
            // If no list was ever built there is no adapter to refresh.
            if(rankingAdapter != null)
                rankingAdapter.notifyDataSetChanged();
            showNoRankingsDialog();
        }
        else {
            populateRankingList();
        }
    }

    /**
     * Shows a plain message with a DONE button; the info menu item uses it.
     */
    void showMessageDialog(String title){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(title);
        builder.setPositiveButton("DONE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_ranking,container,false);

        setupViews();
        // Each of the four lists is dereferenced by the logging below, so the arguments must carry
        // all four keys.
        rankingMarksList = (ArrayList<RankingMarksBean>)getArguments().getSerializable("rankingMarksList");
        analyticsList = (ArrayList<AnalyticsBean>)getArguments().getSerializable("rankingList");
        testList = (ArrayList<TestBean>)getArguments().getSerializable("testList");
        subjectMarksList = (ArrayList<SubjectMarksBean>)getArguments().getSerializable("subjectMarksList");

        Log.i("rankingListAfter",analyticsList.toString());
        Log.i("rankingmarksafter",rankingMarksList.toString());
        Log.i("testListAfter",testList.toString());
        Log.i("subjectmarksAfter",subjectMarksList.toString());

        // The first test in testList is shown by default. With no tests or no result rows, the
        // list stays empty and the header keeps its N.A placeholders.
        if(analyticsList != null && testList != null && analyticsList.size() > 0 && testList.size() > 0){

            int testAssignId = testList.get(0).getTestAssignId();

            Log.i("testAssignId",testAssignId+"");
            testRankingMarks.clear();


            for(int j=0;j<rankingMarksList.size();j++){
                if(testAssignId == rankingMarksList.get(j).getTestAssignId()) {
                    testRankingMarks.add(rankingMarksList.get(j));
                }
            }
            filterAnalyticsByTest(testAssignId);

                Log.i("indiviRankingMarks",testRankingMarks.toString());
                Log.i("indiviTestList",filteredAnalytics.toString());
                if(filteredAnalytics.size() == 0){
                    showNoRankingsDialog();
                }
                else {
                    populateRankingList();
                }

        }

        return rootView;
    }

    /**
     * Appends the rows whose test id matches, without clearing first. It is called only for the
     * first load, where setupViews has just created filteredAnalytics.
     */
    void filterAnalyticsByTest(int testAssignId){

        for(int i=0;i<analyticsList.size();i++){
            AnalyticsBean rank = analyticsList.get(i);
            if(rank.getTestAssignId() == testAssignId){
                filteredAnalytics.add(rank);
            }
        }

        Log.i("methodindi","ok");
    }

    /**
     * Rank is the 1-based position of the first entry in testRankingMarks with equal marks; for
     * example, marks 72 matching entries at index 2 and 3 gives rank 3.
     */
    void populateRankingList(){


        Log.i("rankingmarksindivi",testRankingMarks.toString());
        // The header starts over for each test; the student may not have taken this one.
        userStatus = -1;
        rankText.setText("Rank\n N.A");
        marksText.setText("Marks\n N.A");

        // Every shown row gets its rank here, and the student's row also sets the header. A row
        // whose marks match no entry in testRankingMarks keeps whatever ranking it already had.
        for(int i=0;i<filteredAnalytics.size();i++){

            AnalyticsBean rank = filteredAnalytics.get(i);

            if(studentId == rank.getStudentId()){

                userStatus = 0;
                Log.i("insideStuIf","ok");
                userIndex = i ;
                userBean = rank;

                // A student whose marks match no entry stays at status 0, and the rank keeps its
                // N.A text.
                for(int j=0;j<testRankingMarks.size();j++){

                    if(rank.getMarksScored() == testRankingMarks.get(j).getMarksScored()){
                        Log.i("insiderankingif","ok");
                        rankText.setText("Rank \n"+(j+1));

                        userStatus = 1;
                        break;
                    }
                }
                marksText.setText("Marks\n"+rank.getMarksScored());
            }
            // This match also requires the same test id. With marks [95, 80, 80, 60] in
            // testRankingMarks, both rows scoring 80 get ranking 2, so ties share the first
            // matching position.
            for(int k=0 ;k<testRankingMarks.size();k++){

                if(rank.getMarksScored() == testRankingMarks.get(k).getMarksScored() &&
                        rank.getTestAssignId() == testRankingMarks.get(k).getTestAssignId()){
                    filteredAnalytics.get(i).setRanking(k+1);
                    break;
                }
            }

        }

        // Only when the adapter is first created is an unranked student's row (status 0) moved out
        // of the list into userBean. Later rebuilds keep every row in the list.
        if(filteredAnalytics.size() != 0 && rankingAdapter == null){

            if(userStatus == 0){
                userBean = filteredAnalytics.get(userIndex);
                filteredAnalytics.remove(userIndex);
            }

            // The adapter is given filteredAnalytics itself, which is why later in-place changes
            // followed by notifyDataSetChanged show up.
            rankingAdapter = new RankingAdapter(getActivity(),R.layout.adapter_ranking_layout,filteredAnalytics);
            listView.setAdapter(rankingAdapter);


        }
        else{

             // Later loads build a new adapter over the same list object.
             rankingAdapter = new RankingAdapter(getActivity(),R.layout.adapter_ranking_layout,filteredAnalytics);
            listView.setAdapter(rankingAdapter);
        }
        Log.i("methodload","ok");

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


        // The position indexes filteredAnalytics directly because the adapter displays that same
        // list.
        int resultId = filteredAnalytics.get(position).getResultId();
        ArrayList<SubjectMarksBean> list = new ArrayList<>();

        for(int i=0;i<subjectMarksList.size();i++){

            if(subjectMarksList.get(i).getResultId() == resultId){
                list.add(subjectMarksList.get(i));
            }
        }

        showSubjectMarksDialog(list,filteredAnalytics.get(position).getImage());

    }

    /**
     * Reads the comment from the first entry; an empty list shows "No Comment".
     */
    void showSubjectMarksDialog(ArrayList<SubjectMarksBean> list,String imgUrl){

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle("Subject wise performance:");

        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_subject_marks,null);

        ListView listView = (ListView)v.findViewById(R.id.listViewSubjects);
        CircleImageView subImgView = (CircleImageView)v.findViewById(R.id.imageViewCircle);
        TextView commentTv = (TextView)v.findViewById(R.id.tvTestComments) ;

        // The size check comes first, so get(0) is only called on a non-empty list.
        if(list.size() == 0 || list.get(0).getComment().equals("")){
            commentTv.setText("No Comment");
        }
        else{
            commentTv.setText("Comment: "+list.get(0).getComment());
        }

        // An exception thrown while building the image request is only logged, so the dialog still
        // opens without the photo.
        try {
            Picasso.with(getActivity()).
                    load(imgUrl).resize(90,90).
                    into(subImgView);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        CategorySubjectAdapter adapter = new CategorySubjectAdapter(getActivity(), R.layout.adapter_test_categories, list, true,list);

        listView.setAdapter(adapter);
        builder.setView(v);
        builder.create().show();
    }

}
