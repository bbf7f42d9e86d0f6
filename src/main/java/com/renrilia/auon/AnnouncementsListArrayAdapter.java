/*
 * Shows announcement records as ListView rows with three labelled lines, reusing inflated rows
 * through a holder stored in each row's tag. Rows get their texts only when the adapter is built
 * with the AnnouncementDisplay name.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class AnnouncementsListArrayAdapter extends ArrayAdapter<UnknownDataMembers> {

    Context context;
    int layoutResourceId;
    ArrayList<UnknownDataMembers> data = null;
    /**
     * Chooses what getView writes into the rows. The three-argument constructor leaves this empty,
     * so rows built through it get no text.
     */
    String activityName = "";

    public AnnouncementsListArrayAdapter(Context context,
                                         int layoutResourceId, ArrayList<UnknownDataMembers> data) {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    public AnnouncementsListArrayAdapter(Context context,
                                         int layoutResourceId, ArrayList<UnknownDataMembers> data,
                                         String activityName) {
        super(context, layoutResourceId, data);

        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.activityName = activityName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;

        ServiceHolder holder = null;

        if (row == null) {
            // This cast works only when the adapter was given an Activity as its context.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ServiceHolder();
            holder.row1 = (TextView) row.findViewById(R.id.lblServiceType);
            // The first label is hidden in every row, so only three lines show.
            holder.row1.setVisibility(View.GONE);
            holder.row2 = (TextView) row.findViewById(R.id.lblDeliveryMethod);
            holder.row3 = (TextView) row.findViewById(R.id.lblDate);
            holder.row4 = (TextView) row.findViewById(R.id.lblStatus);

            row.setTag(holder);
        } else {
            holder = (ServiceHolder) row.getTag();
        }

        UnknownDataMembers announcement = data.get(position);

        if (activityName.equals("AnnouncementDisplay")) {
            // Each line is HTML with a bold label, and the value is appended unchanged, so any
            // HTML in the value is also interpreted. The second label shows the English text, the
            // third the start and end dates joined by " - ", and the fourth the status from
            // DataMember7.
            holder.row2.setText(Html.fromHtml("<b>" + context.getResources().getString(R.string.textEnglish) + ": </b>" + announcement.DataMember3));
            holder.row3.setText(Html.fromHtml("<b>" + context.getResources().getString(R.string.lblDisplayBetween) + ": </b>" + announcement.DataMember5
                    + " - " + announcement.DataMember6));
            holder.row4.setText(Html.fromHtml("<b>" + context.getResources().getString(R.string.lblStatus) + ": </b>" + announcement.DataMember7));

        }


        return row;
    }

    /**
     * Keeps a row's labels so a recycled row skips findViewById.
     */
    static class ServiceHolder {
        TextView row1;
        TextView row2;
        TextView row3;
        TextView row4;
    }

    @Override
    public int getViewTypeCount() {

        return 2;
    }
}
