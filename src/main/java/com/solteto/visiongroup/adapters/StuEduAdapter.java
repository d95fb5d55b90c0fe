/*
 * Lists a student's education entries, filling five text fields per row from a StuEduBean and
 * animating each row as it appears. Numeric values go through String.valueOf so setText receives
 * text rather than an int, which TextView would treat as a string resource id. The lastPosition
 * field carries over between getView calls to decide the animation direction.
 */
package com.solteto.visiongroup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.StuEduBean;

import java.util.ArrayList;

public class StuEduAdapter extends ArrayAdapter {

    Context context;
    /**
     * lastPosition starts at -1, so the first row bound, position 0, counts as greater and slides
     * up from the bottom.
     */
    int resource, lastPosition = -1;
    ArrayList<StuEduBean> educations;

    public StuEduAdapter(Context context, int resource, ArrayList<StuEduBean> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.educations = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Inflating with parent and attachToRoot false applies the list's layout params without
        // attaching the view twice.
        View view = LayoutInflater.from(context).inflate(resource,parent,false);

        TextView tvStuEduClass = (TextView) view.findViewById(R.id.tvStuEduClass);
        TextView tvStuEduBoard = (TextView) view.findViewById(R.id.tvStuEduBoard);
        TextView tvStuEduPercent = (TextView) view.findViewById(R.id.tvStuEduPercent);
        TextView tvStuEduYear = (TextView) view.findViewById(R.id.tvStuEduYear);
        TextView tvStuEduSubjects = (TextView) view.findViewById(R.id.tvStuEduSubjects);

        StuEduBean stuEducation = educations.get(position);

        tvStuEduClass.setText(stuEducation.getExamin());
        tvStuEduBoard.setText(stuEducation.getUniversity());
        tvStuEduPercent.setText(String.valueOf(stuEducation.getPercent()));
        tvStuEduYear.setText(String.valueOf(stuEducation.getFinishYear()));
        tvStuEduSubjects.setText(String.valueOf(stuEducation.getSubjects()));

        // Example: after position 4 is bound, binding 5 uses up_from_bottom, while going back to 3
        // uses down_from_top because 3 is not greater than 4. Binding the same position again also
        // uses down_from_top.
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        lastPosition = position;

        return view;
    }
}
