/*
 * Binds service request records to rows of a layout chosen by the caller, showing type name with
 * request number, delivery method, date and status. The type name is found by turning the numeric
 * id in DataMember3 into an index into CentralOperator.currentClient.serviceTypesArray. Delivery
 * method and status are resolved by name through CentralOperator.getStringResourceByName. The row
 * whose DataMember1 equals the given application number is highlighted once, and then the number
 * is cleared.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ServiceArrayAdapter extends ArrayAdapter<UnknownDataMembers> {
    Context context;
    int layoutResourceId;
    ArrayList<UnknownDataMembers> data = null;
    String fcm_ApplicationNo;

    /**
     * context must be an Activity, because getView casts it to get the layout inflater;
     * fcm_ApplicationNo must be non-null, empty meaning no row to highlight.
     */
    public ServiceArrayAdapter(String fcm_ApplicationNo, Context context, int layoutResourceId, ArrayList<UnknownDataMembers> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.fcm_ApplicationNo = fcm_ApplicationNo;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        ServiceHolder holder = null;

        if(row == null)
        {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            // Passing false keeps the parent's layout params but leaves attaching the row to the
            // list.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new ServiceHolder();
            holder.servicetype = (TextView)row.findViewById(R.id.lblServiceType);
            holder.deliverymethod = (TextView)row.findViewById(R.id.lblDeliveryMethod);
            holder.dateofentry = (TextView) row.findViewById(R.id.lblDate);
            holder.status = (TextView)row.findViewById(R.id.lblStatus);
            row.setTag(holder);
        }
        else
        {
            holder = (ServiceHolder)row.getTag();
        }

        UnknownDataMembers servicerequest= data.get(position);

        // service type ids start at 101
        int serviceIndex;
        // Integer.valueOf throws NumberFormatException if DataMember3 is not numeric; e.g. "103"
        // gives 103 - 101 = 2, the third entry of serviceTypesArray.
        serviceIndex =  Integer.valueOf(servicerequest.DataMember3);
        serviceIndex = serviceIndex -101;
        holder.servicetype.setText(CentralOperator.currentClient.serviceTypesArray[serviceIndex] + " ("+context.getResources().getString(R.string.lblRequestNo)+" :"+servicerequest.DataMember1+")");
        holder.deliverymethod.setText(context.getResources().getString(R.string.lblDeliverymethod)+": "+CentralOperator.getStringResourceByName(servicerequest.DataMember5,context));
        holder.dateofentry.setText(context.getResources().getString(R.string.lblDate)+ ": " + servicerequest.DataMember2);
        holder.status.setText(context.getResources().getString(R.string.Status)+": " + CentralOperator.getStringResourceByName(servicerequest.DataMember6,context));
        // Clearing the number after the first match means rebinding that row later does not
        // highlight it again.
        if(!fcm_ApplicationNo.equals("") && servicerequest.DataMember1.equals(fcm_ApplicationNo))
        {
            CentralOperator.highlightRow(row,context);
            fcm_ApplicationNo = "";
        }

        return row;
    }

    static class ServiceHolder
    {
        TextView servicetype;
        TextView dateofentry;
        TextView status;
        TextView deliverymethod;
    }
}
