/*
 * Adapter that shows each UnknownDataMembers item as one text row reading
 * "DataMember2(DataMember1)", e.g. "A(17)". Rows are recycled. A new row gets a UDMHolder stored
 * as its tag, and a reused row takes its holder back from that tag instead of looking up lblTitle
 * again.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class UDMArrayAdapter extends ArrayAdapter<UnknownDataMembers> {
    Context context;
    int layoutResourceId;
    ArrayList<UnknownDataMembers> data = null;
    public UDMArrayAdapter(Context context, int layoutResourceId, ArrayList<UnknownDataMembers> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        UDMHolder holder = null;
        if(row == null)
        {
            // The context must be an Activity; any other context fails this cast.
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new UDMHolder();
            holder.title = (TextView)row.findViewById(R.id.lblTitle);
            row.setTag(holder);
        }
        else
        {
            holder = (UDMHolder)row.getTag();
        }
        UnknownDataMembers object = data.get(position);

        holder.title.setText(object.DataMember2+"("+object.DataMember1+")");

        return row;
    }
    static class UDMHolder
    {
        TextView title;
        ImageView imgRightArrow;
    }
}
