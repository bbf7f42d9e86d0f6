/*
 * Turns each row of a leave or exception reply into a list row with four text lines. actionName
 * selects the row format. The row whose request number equals the number given at construction is
 * highlighted once through CentralOperator. Rows are inflated only when there is no view to reuse,
 * and their TextViews are cached in a ServiceHolder.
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

public class LeaveStatusArrayAdapter extends ArrayAdapter<UnknownDataMembers> {
    Context context;
    int layoutResourceId;
    ArrayList<UnknownDataMembers> data = null;
    String actionName = "";
    /**
     * Holds the request number to highlight; it is set to the empty string after the first match.
     */
    String fcm_ApplicationNo;

    public LeaveStatusArrayAdapter(String RefNo, Context context, int layoutResourceId, ArrayList<UnknownDataMembers> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        fcm_ApplicationNo = RefNo;
    }

    /**
     * actionName "Exception_Req_Status" selects the exception format; the first constructor leaves
     * it empty, which selects the leave format.
     */
    public LeaveStatusArrayAdapter(String RefNo, Context context, int layoutResourceId, ArrayList<UnknownDataMembers> data, String actionName) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.actionName = actionName;
        fcm_ApplicationNo = RefNo;
    }

    public void highlightRow(int pos) {
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        ServiceHolder holder;

        // A new row is inflated and its TextViews are looked up once and stored in the view's tag,
        // so reused rows skip findViewById.
        if(v == null) {
            Activity activity = (Activity)context;
            LayoutInflater inflater = activity.getLayoutInflater();
            v = inflater.inflate(layoutResourceId, parent, false);

            holder = new ServiceHolder();
            holder.servicetype = (TextView)v.findViewById(R.id.lblServiceType);
            holder.deliverymethod = (TextView)v.findViewById(R.id.lblDeliveryMethod);
            holder.dateofentry =  (TextView)v.findViewById(R.id.lblDate);
            holder.status = (TextView)v.findViewById(R.id.lblStatus);
            v.setTag(holder);
        } else {
            holder = (ServiceHolder)v.getTag();
        }

        UnknownDataMembers request = data.get(position);
        if(actionName.equals("Exception_Req_Status")){
            holder.servicetype.setText(context.getResources().getString(R.string.lblIdentification) + " " + request.DataMember1);
            holder.deliverymethod.setText(context.getResources().getString(R.string.lblReason) + " " + request.DataMember2);
            holder.dateofentry.setText(context.getResources().getString(R.string.lblAppliedOn) + " " + request.DataMember3);
            holder.status.setText(context.getResources().getString(R.string.lblStatus) + ": " + request.DataMember4);

            // In the exception format the match is on DataMember1. Clearing the number afterwards
            // means only the first row drawn with it gets the highlight call.
            if(!fcm_ApplicationNo.equals("") && request.DataMember1.equals(fcm_ApplicationNo)) {
                CentralOperator.highlightRow(v, context);
                fcm_ApplicationNo = "";
            }
        } else {
            // In the leave format the match is on DataMember4, the same value shown after the
            // request-number label.
            if(!fcm_ApplicationNo.equals("") && request.DataMember4.equals(fcm_ApplicationNo)) {
                CentralOperator.highlightRow(v, context);
                fcm_ApplicationNo = "";
            }

            holder.servicetype.setText(CentralOperator.getStringResourceByNameByRemovingSpaceAndLowerCase(request.DataMember1, context) + " (" + context.getResources().getString(R.string.lblRequestNo) + " " + request.DataMember4 + ")");
            // The line reads From-label, DataMember2, To-label, DataMember3, a comma, then
            // DataMember5 and the days label, so "A", "B" and "3" give "<From> A <To> B, 3
            // <Days>".
            holder.deliverymethod.setText(context.getResources().getString(R.string.lblFrom) + " " + request.DataMember2 + " " + context.getResources().getString(R.string.lblTo) + " " + request.DataMember3 + ", " + request.DataMember5 + " " + context.getResources().getString(R.string.lblDays));
            // The leave format has no separate entry date, so that line is removed from the
            // layout.
            holder.dateofentry.setVisibility(View.GONE);
            holder.status.setText(context.getResources().getString(R.string.lblStatus) + ": " + CentralOperator.getStringResourceByName(request.DataMember6,context));
        }
        return v;
    }

    static class ServiceHolder
    {
        TextView servicetype;
        TextView deliverymethod;
        TextView dateofentry;
        TextView status;
    }

}
