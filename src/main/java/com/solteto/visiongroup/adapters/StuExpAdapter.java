/*
 * Lists work-experience entries, filling company, designation and duration from each StuExpBean.
 * Each row slides in with an animation whose direction depends on the position bound just before
 * it, which lastPosition remembers across getView calls.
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
import com.solteto.visiongroup.beans.StuExpBean;

import java.util.ArrayList;

public class StuExpAdapter extends ArrayAdapter {

    Context context;
    /**
     * Starts at -1, so position 0 is greater and its row animates up from the bottom.
     */
    int resource, lastPosition = -1;
    ArrayList<StuExpBean> experiences;

    public StuExpAdapter(Context context, int resource, ArrayList<StuExpBean> objects) {
        super(context, resource, objects);
        this.context = context;
        this.resource = resource;
        this.experiences = objects;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = LayoutInflater.from(context).inflate(resource,parent,false);

        TextView tvStuExpComp = (TextView) view.findViewById(R.id.tvStuExpComp);
        TextView tvStuExpDesig = (TextView) view.findViewById(R.id.tvStuExpDesig);
        TextView tvStuExpYear = (TextView) view.findViewById(R.id.tvStuExpYear);

        StuExpBean stuExperience = experiences.get(position);

        tvStuExpComp.setText(stuExperience.getCompanyname());
        tvStuExpDesig.setText(stuExperience.getDesignation());
        // String.valueOf hands setText text, because a raw int would be looked up as a resource
        // id.
        tvStuExpYear.setText(String.valueOf(stuExperience.getDuration()));

        // A position greater than the last one bound slides up from the bottom, and an equal or
        // smaller one slides down from the top; binding 6 right after 7, for example, uses
        // down_from_top.
        Animation animation = AnimationUtils.loadAnimation(getContext(), (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        // Updated on every bind, including rebinds during layout passes, so the direction follows
        // the order of getView calls rather than scrolling alone.
        lastPosition = position;

        return view;
    }
}
