/*
 * Renders one TextView per row as a category name, a subject name or a subject marks line, chosen
 * by the flag and list given at construction. The superclass receives the category/subject list,
 * so the row count always comes from it even when the text is read from the marks list. The marks
 * list must therefore hold at least as many entries as the category/subject list, or get throws
 * for the extra positions.
 */
package com.solteto.visiongroup.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.CategorySubjectBean;
import com.solteto.visiongroup.beans.SubjectMarksBean;

import java.util.ArrayList;

public class CategorySubjectAdapter extends ArrayAdapter {

    private Context context;
    private ArrayList<CategorySubjectBean> categorySubjects;
    private ArrayList<SubjectMarksBean> subjectMarks;
    /**
     * True shows subjects and false shows categories. In subject mode a non-null marks list takes
     * priority over the subject names.
     */
    private boolean subjectMode;
    private int resource;

    public CategorySubjectAdapter(Context context, int resource, ArrayList categorySubjectBeanArrayList,
                                  boolean subjectMode, ArrayList<SubjectMarksBean> subjectMarksBeanArrayList) {
        super(context, resource, categorySubjectBeanArrayList);
        categorySubjects = categorySubjectBeanArrayList;
        this.context = context;
        this.resource = resource;
        this.subjectMode = subjectMode;
        subjectMarks  = subjectMarksBeanArrayList;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // resource is the layout passed to the constructor, and it must contain a TextView with id
        // txtName.
        View view = layoutInflater.inflate(resource, null);

        TextView categoryName = (TextView) view.findViewById(R.id.txtName);

        if(subjectMode){
            if(subjectMarks == null){
                categoryName.setText(categorySubjects.get(position).getSubjectName());
            }
            else{
                // Example: subject Maths with 45 scored out of 50 reads "Maths: 45/50".
                categoryName.setText(subjectMarks.get(position).getSubjectName() + ": " + subjectMarks.get(position).getMarksScored() + "/" + subjectMarks.get(position).getTotalMarks());
            }
        }
        else{
            categoryName.setText(categorySubjects.get(position).getCategory());
        }
        return view;
    }
}
