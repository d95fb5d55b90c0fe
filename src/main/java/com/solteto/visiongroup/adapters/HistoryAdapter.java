/*
 * RecyclerView adapter that lists admission records. onCreateViewHolder inflates
 * adapter_history_layout, and CustomViewHolder looks up its four TextViews once. onBindViewHolder
 * then only sets text on those cached views for the AdmissionBean at the position. getItemCount
 * reports the list size, which tells the RecyclerView which positions it may bind.
 */
package com.solteto.visiongroup.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.AdmissionBean;

import java.util.ArrayList;

public class HistoryAdapter extends RecyclerView.Adapter<HistoryAdapter.CustomViewHolder> {

    ArrayList<AdmissionBean> admissions;
    Context context;

    public HistoryAdapter(ArrayList<AdmissionBean> admissionBeanArrayList, Context context){
        admissions = admissionBeanArrayList;
        this.context = context;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView, while the RecyclerView itself attaches the view.
        View inflatedView =  LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_history_layout, parent, false);
        return new CustomViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        AdmissionBean a = admissions.get(position);

        holder.branchText.setText(a.getBranchName());
        holder.courseText.setText(a.getCourseDesc());
        holder.batchText.setText(a.getBatch_title());
        // Only admApproved equal to 1 reads "Approved"; 0 or any other value shows "Not Approved".
        holder.statusText.setText(a.getAdmApproved()==1?"Approved":"Not Approved");
    }

    @Override
    public int getItemCount() {
        return admissions.size();
    }

    /**
     * Caches a row's views so rebinding a recycled row needs no further findViewById lookups.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{
        TextView branchText;
        TextView courseText;
        TextView batchText;
        TextView statusText;

        public CustomViewHolder(View itemView){
            super(itemView);
            branchText = (TextView) itemView.findViewById(R.id.tvBranch);
            courseText = (TextView) itemView.findViewById(R.id.tvCourse);
            batchText = (TextView) itemView.findViewById(R.id.tvBatch);
            statusText = (TextView) itemView.findViewById(R.id.tvStatus);
        }
    }
}
