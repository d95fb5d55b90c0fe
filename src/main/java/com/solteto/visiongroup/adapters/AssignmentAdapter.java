/*
 * Binds a list of AssignmentBean items to list rows. The list passed to the constructor goes to
 * the ArrayAdapter superclass, which supplies the row count, and is also kept here so getView can
 * read the bean at each position. getView inflates adapter_assignment_list and fills its date and
 * title fields from that bean.
 */
package com.solteto.visiongroup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.AssignmentBean;

import java.util.ArrayList;

public class AssignmentAdapter extends ArrayAdapter {

    /**
     * Same list reference the superclass holds, so a change to it affects both the row count and
     * the rows drawn.
     */
    ArrayList<AssignmentBean> assignmentList;
    Context context;

    public AssignmentAdapter(Context context, int resource, ArrayList<AssignmentBean> assignmentBeans){
        super(context,resource,assignmentBeans);
        this.context = context;
        this.assignmentList = assignmentBeans;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call inflates a new row; convertView is not consulted.
        View view =  inflater.inflate(R.layout.adapter_assignment_list,null);

        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        TextView tvAssignDate = (TextView) view.findViewById(R.id.tvAssignDate);

        AssignmentBean a = assignmentList.get(position);

        tvAssignDate.setText(a.getDate());
        tvTitle.setText(a.getTitle());
        // Selecting the title is what starts marquee scrolling, if the layout gives this TextView
        // marquee ellipsizing.
        tvTitle.setSelected(true);
        tvDesc.setText(a.getTitle());

        return view;

    }
}
