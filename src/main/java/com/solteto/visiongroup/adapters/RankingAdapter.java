/*
 * Draws leaderboard rows from AnalyticsBean items. Each getView inflates adapter_ranking_layout
 * and loads the student's image into a circular view through Picasso. It also shows the name and
 * marks, and for ranks 1 to 3 sets a medal background and the rank number. The list given to the
 * constructor supplies the row count, through the superclass, and the bean for each position.
 */
package com.solteto.visiongroup.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solteto.visiongroup.R;
import com.solteto.visiongroup.beans.AnalyticsBean;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class RankingAdapter extends ArrayAdapter {

    ArrayList<AnalyticsBean> rankings;
    Context context;

    public RankingAdapter(Context context, int resource, ArrayList<AnalyticsBean> rankingList) {
        super(context, resource, rankingList);
        this.context = context;
        rankings = rankingList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view =  inflater.inflate(R.layout.adapter_ranking_layout,null);

        AnalyticsBean a = rankings.get(position);

        TextView tvName = (TextView) view.findViewById(R.id.tvName);
        TextView tvMarks = (TextView) view.findViewById(R.id.tvMarks);
        TextView txtRank = (TextView) view.findViewById(R.id.txtRank);

        CircleImageView circleImageView = (CircleImageView) view.findViewById(R.id.circularStuImg);
        ImageView imageViewMedal = (ImageView) view.findViewById(R.id.imageViewMedal);



        // Any exception thrown while Picasso builds or starts the request is printed, and the row
        // is still returned. When loading proceeds, the student placeholder shows until the image,
        // resized to 50 by 50, arrives.
        try{
            Picasso.with(context)
                    .load(a.getImage())
                    .placeholder(R.drawable.student)
                    .resize(50,50)
                    .into(circleImageView);
        }catch(Exception e){
            e.printStackTrace();
        }

        // Ranks other than 1, 2 or 3 set no medal and leave txtRank as the layout defines it.
        if(a.getRanking() == 1){
            imageViewMedal.setBackgroundResource(R.drawable.medal_gold);
            txtRank.setText("1");
        }
        else if(a.getRanking() == 2){
            imageViewMedal.setBackgroundResource(R.drawable.medal_silver);
            txtRank.setText("2");
        }
        else if(a.getRanking() == 3){
            imageViewMedal.setBackgroundResource(R.drawable.medal_bronze);
            txtRank.setText("3");
        }

        tvName.setText(a.getStuName());
        // Shows the score after the prefix "Marks: ".
        tvMarks.setText("Marks: " + a.getMarksScored());

        return view;

    }
}
