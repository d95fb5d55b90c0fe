/*
 * Plots a student's test results as a line chart, either as the average per test ("Overall") or as
 * the marks for one subject picked from a spinner in the action bar. onCreateView reads the result
 * rows and the subject list from the arguments and builds the spinner entries, and
 * onCreateOptionsMenu attaches the spinner and draws the first chart. loadChartData fills five
 * parallel lists with one entry per point. drawChart plots them after an extra origin point, so
 * chart point n maps to list index n-1. Touching a point shows that entry's title, date, marks and
 * comment in the detail panel.
 */
package com.solteto.visiongroup.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.AnalyticsBean;
import com.solteto.visiongroup.beans.StudentBean;
import com.solteto.visiongroup.beans.TestBean;
import com.solteto.visiongroup.beans.TestSubjectBean;
import com.solteto.visiongroup.helper.Utility;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

public class TestFragment extends Fragment implements LineChartOnValueSelectListener {

    static Context appContext;

    View rootView;

    Gson gson;
    StudentBean student;

    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;

    LineChartView chartView;

    HashMap<Integer, ArrayList<TestBean>> testGroups = new HashMap<>();
    ArrayList<AnalyticsBean> analyticsList;
    ArrayList<TestSubjectBean> subjectList;

    TextView titleText, descText, dateText, marksText, marqueeText;

    ArrayList<TestBean> tests = new ArrayList<>();

    List<AxisValue> xAxisValues = new ArrayList<>();
    List<AxisValue> yAxisValues = new ArrayList<>();

    List<PointValue> points = new ArrayList<>();

    /**
     * Parallel lists filled by loadChartData: index i in each one describes chart point i+1. In
     * Overall mode averageMarks holds the per-test average, and in subject mode it holds the raw
     * marks scored.
     */
    ArrayList<Float> averageMarks = new ArrayList<>();
    ArrayList<String> labels = new ArrayList<>();
    ArrayList<Float> totalMarks = new ArrayList<>();
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<String> comments = new ArrayList<>();

    LinearLayout fieldsLayout,noFieldsLayout;

    /**
     * selectedSubjectPos 0 means Overall. selectedSubjectId is updated only for positions above 0,
     * and it is read only when the position is above 0.
     */
    int selectedSubjectPos, selectedSubjectId;
    Spinner subjectSpinner;
    ArrayAdapter subjectAdapter;


    void setupViews() {

        gson = new Gson();

        // Same preferences file and "studentbean" key as the rankings screen.
        prefs = getActivity().getSharedPreferences("AlchemyTutorials", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

        Utility.initPD(getActivity());

        marqueeText = (TextView)rootView.findViewById(R.id.txtMarquee);
        // A TextView only runs its marquee while it is selected.
        marqueeText.setSelected(true);

        fieldsLayout = (LinearLayout)rootView.findViewById(R.id.linearFields);
        noFieldsLayout = (LinearLayout)rootView.findViewById(R.id.linearNoFields);

        titleText = (TextView) rootView.findViewById(R.id.textViewTitle);
        descText = (TextView) rootView.findViewById(R.id.textViewDesc);
        dateText = (TextView) rootView.findViewById(R.id.textViewDate);
        marksText = (TextView) rootView.findViewById(R.id.textViewMarks);

        chartView = (LineChartView)rootView.findViewById(R.id.chartStats);
        // Point touches go to onValueSelected.
        chartView.setOnValueTouchListener(this);

        student = gson.fromJson(prefs.getString("studentbean", ""),StudentBean.class);
    }

    public static TestFragment newInstance(Context context) {
        appContext = context;
        return new TestFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tests, container, false);
        setupViews();

        analyticsList = (ArrayList<AnalyticsBean>) getArguments().getSerializable("analyticsList");
        subjectList = (ArrayList<TestSubjectBean>)getArguments().getSerializable("testSubjectList");

        // Spinner entries are "Overall" followed by each subject name in subjectList order, so a
        // spinner position p above 0 is subjectList index p-1.
        ArrayList<String> spinnerList = new ArrayList();

        spinnerList.add("Overall");

        for(int i=0;i<subjectList.size();i++){
            spinnerList.add(subjectList.get(i).getSubjectName());
        }

        subjectAdapter = new ArrayAdapter(getActivity(),android.R.layout.simple_spinner_dropdown_item,spinnerList);
        subjectAdapter.setDropDownViewResource(R.layout.custom_spinner_listitem);

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu never runs, so neither the spinner nor the first
        // chart would appear, since loadChartData is only reached from there.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_test_fragment, menu);

        // The spinner is the action view of the menu item and uses the adapter built in
        // onCreateView. The chart drawn right after is the Overall one, since selectedSubjectPos
        // starts at 0.
        subjectSpinner = (Spinner)MenuItemCompat.getActionView(menu.findItem(R.id.spinner));
        Log.i("spinner",subjectSpinner.toString());
        subjectSpinner.setAdapter(subjectAdapter);
        loadChartData();

        subjectSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                selectedSubjectPos = position;

                // position 0 is "Overall", the rest map onto subjectList
                if(position > 0){
                    selectedSubjectId = subjectList.get(position-1).getSubjectId();
                }

               loadChartData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {



        return super.onOptionsItemSelected(item);
    }

    void loadChartData(){

        // The detail panel is hidden on every reload, because point indexes from the previous
        // chart no longer match the rebuilt lists.
        fieldsLayout.setVisibility(View.GONE);
        noFieldsLayout.setVisibility(View.VISIBLE);

        averageMarks.clear();
        labels.clear();
        totalMarks.clear();
        dates.clear();
        comments.clear();

        // Overall mode first collects each distinct test id in first-seen order, along with how
        // many rows it has. For example, rows for tests 7, 7 and 9 give testIdList [7, 9] and
        // counterList [2, 1].
        if(selectedSubjectPos == 0){

            ArrayList<Integer> testIdList = new ArrayList<>();
            ArrayList<Integer> counterList = new ArrayList<>();
            for(int i=0;i<analyticsList.size();i++){

                int testId = analyticsList.get(i).getTestAssignId();
                Log.i("testId",testId+"");
                if(!testIdList.contains(testId)){
                    testIdList.add(testId);
                    int count = 0;

                    for(int j=0;j<analyticsList.size();j++){
                        if(testId == analyticsList.get(j).getTestAssignId()){
                            count++;
                        }
                    }
                    counterList.add(count);
                }
            }

            float allMarksScored, allTotalMarks ;
            allMarksScored  = allTotalMarks = 0;
            String testTitle = "", testDate ="", testComment = "";

            // Each test's average is the sum of its rows' marks divided by its row count, so marks
            // 40 and 60 over 2 rows give 50.
            for(int i=0;i<testIdList.size();i++){
                int testId = testIdList.get(i);
                allMarksScored = 0 ;
                testTitle = "";
                testDate = "";
                for(int j=0;j<analyticsList.size();j++){
                    if(analyticsList.get(j).getTestAssignId() == testId){
                        AnalyticsBean bean = analyticsList.get(j);
                        allMarksScored += bean.getMarksScored();
                        allTotalMarks+=bean.getTotalMarks();
                        testTitle = bean.getTitle();
                        testDate = bean.getDate();
                        testComment = bean.getComment();
                    }
                }
                float overallScored = allMarksScored / counterList.get(i);
                Log.i("overall/count",allMarksScored+"---"+counterList.get(i));
                averageMarks.add(overallScored);
                totalMarks.add(allTotalMarks);
                // Title, date and comment come from the last row found for that test.
                labels.add(testTitle);
                dates.add(testDate);
                comments.add(testComment);
            }

            drawChart(labels,averageMarks);

        }
        else{

            // Subject mode keeps the matching rows in analyticsList order, one point each, and
            // labels the x axis with dates rather than titles.
            for (int i = 0; i < analyticsList.size() ; i++) {

                if(analyticsList.get(i).getSubjectId() == selectedSubjectId){
                    totalMarks.add(analyticsList.get(i).getTotalMarks());
                    averageMarks.add(analyticsList.get(i).getMarksScored());
                    labels.add(analyticsList.get(i).getTitle());
                    dates.add(analyticsList.get(i).getDate());
                    comments.add(analyticsList.get(i).getComment());
                }
            }

            drawChart(dates,averageMarks);
        }
    }

    /**
     * Point i+1 takes marksList[i] and the label subjects[i], so marksList needs at least as many
     * entries as subjects. Both point lists are cleared first, so each call redraws from scratch.
     */
    void drawChart(ArrayList<String> subjects,ArrayList<Float> marksList){

        points.clear();
        xAxisValues.clear();

        // origin point so the chart starts at zero
        points.add(new PointValue(0, 0));
        xAxisValues.add(new AxisValue(0).setLabel(""));

        for(int i=0 ;i<subjects.size();i++){

            points.add(new PointValue(i+1, marksList.get(i)));
            xAxisValues.add(new AxisValue(i+1).setLabel(subjects.get(i)));


        }
        // Cubic mode draws a smooth curve through the points instead of straight segments.
        Line line = new Line(points).setColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary)).setCubic(true);
        List<Line> lines = new ArrayList<>();
        lines.add(line);
        LineChartData data = new LineChartData();
        data.setLines(lines);
        data.setAxisXBottom(new Axis(xAxisValues).setHasLines(true).setName("Tests"));
        // Y labels are sized for at most three characters, and the axis values are generated
        // automatically.
        data.setAxisYLeft(new Axis().setHasLines(true).setName("Marks").setMaxLabelChars(3));
        chartView.setLineChartData(data);

    }

    @Override
    public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {

        // Point 0 is the origin added in drawChart and carries no data, so only later points fill
        // the panel, reading index pointIndex-1 from the parallel lists.
        if(pointIndex >= 1) {
            fieldsLayout.setVisibility(View.VISIBLE);
            noFieldsLayout.setVisibility(View.GONE);
            titleText.setText(labels.get(pointIndex - 1));
            dateText.setText(dates.get(pointIndex - 1));

            // Overall points show only the average, while a subject point shows scored over total
            // marks, such as 45.0/50.0.
            if (selectedSubjectPos == 0) {
                marksText.setText(String.valueOf(averageMarks.get(pointIndex - 1)) + "(Average Marks)");
            } else {
                marksText.setText(String.valueOf(averageMarks.get(pointIndex - 1)) + "/" + String.valueOf(totalMarks.get(pointIndex - 1)));
            }
            // An empty comment shows "No Comment" instead of a blank field.
            if (comments.get(pointIndex - 1).equals("")) {
                descText.setText("No Comment");
            } else {
                descText.setText(comments.get(pointIndex - 1));
            }
        }
        else{
            Toast.makeText(getActivity(),"No Test Found!",Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public void onValueDeselected() {

    }

}
