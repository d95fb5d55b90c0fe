/*
 * RecyclerView adapter that shows messages in one of two layouts, picked by the msgType given at
 * construction. Type 1 uses adapter_message_layout with separately formatted time and date fields.
 * Any other value uses adapter_inbox_layout, shows the message in two views, and puts date and
 * time together in the time field. The holder looks up every view id whatever the type, and a view
 * missing from the inflated layout comes back null, so each binding branch uses only the views its
 * own layout supplies.
 */
package com.solteto.visiongroup.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.MessageBean;
import com.solteto.visiongroup.helper.Utility;

import java.util.ArrayList;

public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.CustomViewHolder> {

    ArrayList<MessageBean> messages;
    Context context;
    /**
     * Holds the most recently inflated row. It is used only inside onCreateViewHolder, before
     * being wrapped in a holder.
     */
    View inflatedView;
    /**
     * Fixed for the adapter's lifetime, and both onCreateViewHolder and onBindViewHolder branch on
     * it. They therefore always agree on which layout a holder wraps.
     */
    int msgType;

    public MessageAdapter(ArrayList<MessageBean> messageList, Context context,int msgtype){
        messages = messageList;
        this.context = context;
        msgType = msgtype;
    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(msgType==1) {
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_message_layout, parent, false);
        }else{
            inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_inbox_layout, parent, false);
        }
        return new CustomViewHolder(inflatedView);
    }

    @Override
    public void onBindViewHolder(CustomViewHolder holder, int position) {
        MessageBean m = messages.get(position);
        if(msgType==1) {
            holder.messageText.setText(m.getMessage());
            holder.timeText.setText(Utility.getFormattedTime(m.getTime()));
            holder.dateText.setText(Utility.getFormattedDate(m.getDate()));
        }else{
            holder.messageText.setText(m.getMessage());
            // Prefixing an empty string turns the message into a String before setText.
            holder.instituteText.setText("" + m.getMessage());
            // Combines the formatted date, a space and the formatted time into one line.
            holder.timeText.setText(Utility.getFormattedDate(m.getDate()) + " " + Utility.getFormattedTime(m.getTime()));

        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Declared as an inner class so it can read the adapter's msgType while looking up views.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder{

        TextView messageText;
        TextView dateText;
        TextView timeText;
        CardView cardView;
        TextView instituteText;

        public CustomViewHolder(View itemView){
            super(itemView);
            instituteText =(TextView) itemView.findViewById(R.id.circularInstituteText);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            messageText = (TextView) itemView.findViewById(R.id.txtMsg);

            if(msgType==1) {
                dateText =  (TextView) itemView.findViewById(R.id.txtDate);
            }else{
                dateText =  (TextView) itemView.findViewById(R.id.txtDate);
            }
            timeText = (TextView) itemView.findViewById(R.id.txtTime);

        }
    }
}
