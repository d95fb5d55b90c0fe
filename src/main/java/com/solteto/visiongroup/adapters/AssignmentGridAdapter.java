/*
 * Fills grid cells from a list of AssignmentBean items. getCount reports the list size, and
 * getView inflates assignment_grid_item for each position, writes the title and a date formatted
 * by Utility, picks the image by the bean's assignment type, and colors a line view by its active
 * flag. Images load through Picasso, which fills the ImageView asynchronously after getView has
 * returned.
 */
package com.solteto.visiongroup.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.AssignmentBean;
import com.solteto.visiongroup.helper.Utility;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AssignmentGridAdapter extends BaseAdapter {

    Context context;
    /**
     * assignmentType is scratch state overwritten on every getView call, so it only holds the type
     * of the most recently bound cell.
     */
    int layoutResource, assignmentType;
    ArrayList<AssignmentBean> assignmentList;

    public AssignmentGridAdapter(ArrayList<AssignmentBean> assignmentBeanArrayList,int resource, Context context){
        layoutResource = resource;
        this.context = context;
        assignmentList = assignmentBeanArrayList;
    }

    @Override
    public int getCount() {
        return assignmentList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  inflater.inflate(R.layout.assignment_grid_item,null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewItem);
        View viewLine = view.findViewById(R.id.viewLine);
        TextView tvDesc = (TextView) view.findViewById(R.id.textViewName);
        TextView tvDate = (TextView) view.findViewById(R.id.textViewDate);
        tvDesc.setText(assignmentList.get(position).getTitle());
        tvDate.setText(Utility.getFormattedDate(assignmentList.get(position).getDate()));

        // Type 1 shows the bundled book image and type 2 the headphones image. Type 3 loads the
        // bean's pdf_url as an image. Any other value leaves the ImageView as the layout defines
        // it.
        assignmentType =assignmentList.get(position).getAssignment_type();

        if(assignmentType==1){
            Picasso.with(context).load(R.drawable.book).fit().placeholder(R.drawable.book).into(imageView);
        }
        if(assignmentType==2){
            Picasso.with(context).load(R.drawable.headphones).fit().placeholder(R.drawable.headphones).into(imageView);

        }
        if(assignmentType==3){
            // photo_grid is shown while the image at pdf_url loads, and fit() scales the result to
            // the ImageView's measured size.
            Picasso.with(context).load(assignmentList.get(position).getPdf_url()).fit().placeholder(R.drawable.photo_grid).into(imageView);
        }


        // Active 1 colors the line with colorPrimary and 0 with grayColor; any other value keeps
        // the layout's own background.
        if(assignmentList.get(position).getActive()==1){viewLine.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));}
        if(assignmentList.get(position).getActive()==0){viewLine.setBackgroundColor(ContextCompat.getColor(context,R.color.grayColor));}

        return view;
    }
}
