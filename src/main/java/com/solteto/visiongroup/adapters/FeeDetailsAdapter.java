/*
 * Turns each FeeDetailBean into a two-column row. The left TextView gets the course, the batch,
 * the total fee and a computed balance, and the right one gets the admission date and the course
 * start and end dates. The list given to the constructor backs both the superclass count and the
 * lookup for each row.
 */
package com.solteto.visiongroup.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.FeeDetailBean;

import java.util.ArrayList;

public class FeeDetailsAdapter extends ArrayAdapter {

    ArrayList<FeeDetailBean> feeDetails;
    Context context;
    int resource;

    public FeeDetailsAdapter(Context context, int resource, ArrayList<FeeDetailBean> feeDetailBeanArrayList){
        super(context, resource, feeDetailBeanArrayList);
        feeDetails = feeDetailBeanArrayList;
        this.context = context;
        this.resource = resource;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(resource, null);
        FeeDetailBean feeDetailBean = feeDetails.get(position);
        // Writes each bound bean's toString to the log under the tag "test".
        Log.i("test", feeDetailBean.toString());
        TextView leftTextView = (TextView) view.findViewById(R.id.leftTVCourHistory);
        TextView rightTextView = (TextView) view.findViewById(R.id.rightTVCourHistory);

        // The balance is course fees minus submitted fees, each taken from the bean: a 10000 fee
        // with 4000 submitted gives a balance of 6000.
        leftTextView.setText(feeDetailBean.getCourseName() + "\n" + feeDetailBean.getBatch_title() + "\n" + "Total Fee: " + feeDetailBean.getCourseFees() + "\n" + "Balance Fee: " + (feeDetailBean.getCourseFees() - feeDetailBean.getSubmit_fees()));
        rightTextView.setText("Admission: " + feeDetailBean.getDate() + "\n" + "Date From: " + feeDetailBean.getDatefrom() +"\n"+ "Date To: " + feeDetailBean.getDateto());

        return view;
    }
}
