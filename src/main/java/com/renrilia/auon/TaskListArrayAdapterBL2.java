/*
 * Turns Task objects into list rows of four text views, reusing inflated rows through a
 * ServiceHolder kept in the view tag. Both the "TaskDisplay" text and the default text show start
 * and due dates, the status with percent for In Progress tasks, and the manager's status key taken
 * from ASSIGNEDBY_REMARKS. "TaskDisplay" adds the task ID and the assignee, while the default
 * shows the assigner. The row whose task ID equals fcm_ApplicationNo is highlighted once, and the
 * default text also clears that ID on the hosting TasksBL2Activity.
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
import java.util.Locale;

public class TaskListArrayAdapterBL2 extends ArrayAdapter<Task> {

    Context context;
    int layoutResourceId;
    ArrayList<Task> data = null;
    /**
     * Stays empty with the four-argument constructor, which therefore always gives the default
     * text.
     */
    String activityName = "";
    /**
     * Task ID to highlight; empty means none. It must not be null, since equals is called on it.
     */
    String fcm_ApplicationNo;

    public TaskListArrayAdapterBL2(String fcm_ApplicationNo, Context context, int layoutResourceId, ArrayList<Task> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.fcm_ApplicationNo = fcm_ApplicationNo;

    }

    public TaskListArrayAdapterBL2(String fcm_ApplicationNo, Context context, int layoutResourceId, ArrayList<Task> data, String callingActivityName) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.activityName = callingActivityName;
        this.fcm_ApplicationNo = fcm_ApplicationNo;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ServiceHolder holder = null;

        if (convertView == null) {
            // The context must be an Activity, or this cast throws.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new ServiceHolder();
            holder.servicetype = (TextView) convertView.findViewById(R.id.lblServiceType);
            holder.deliverymethod = (TextView) convertView.findViewById(R.id.lblDeliveryMethod);
            holder.dateofentry = (TextView) convertView.findViewById(R.id.lblDate);
            holder.status = (TextView) convertView.findViewById(R.id.lblStatus);

            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ServiceHolder) convertView.getTag();
        }

        Task task = data.get(position);

        String statusText = "";
        String dateText = "";

        if (activityName.equals("TaskDisplay")) {

            holder.servicetype.setText(task.SUBJECT + "(" + task.ID + ")");
            holder.deliverymethod.setText(context.getResources().getString(R.string.lblAssignedTo) + ": " + task.ASSIGNEDTONAME + " (" + task.ASSIGNEDTO + ")");
            // Produces e.g. "<Start date>: S, <Due date>: D" from the two localized labels.
            dateText = context.getResources().getString(R.string.lblStartdate) + ": " + task.STARTDATE + ", " + context.getResources().getString(R.string.lblDuedate) + ": " + task.DUEDATE;
            holder.dateofentry.setText(dateText);

            // Percent is rounded to whole digits in English, e.g. 42.6 gives "<In Progress text> -
            // 43%".
            if (task.TASKSTATUS.equals("In Progress"))
                statusText = CentralOperator.getStringResourceByName(task.TASKSTATUS, context) + " - " + String.format(Locale.ENGLISH, "%.0f", task.PERCCOMPLETE) + "%";
            else
                statusText = CentralOperator.getStringResourceByName(task.TASKSTATUS, context);

            // ASSIGNEDBY_REMARKS must not be null. Only the key before the first '|' is appended,
            // resolved as a resource name, e.g. "K|text" gives "<status> - <text for K>".
            if(!task.ASSIGNEDBY_REMARKS.equals("")){
                // format: "<status key>|<remarks>"
                String[] ASSIGNEDBY_REMARKS_Array = task.ASSIGNEDBY_REMARKS.split("\\|", 2);

                statusText = statusText + " - " + CentralOperator.getStringResourceByName(ASSIGNEDBY_REMARKS_Array[0],context);
            }

            holder.status.setText(context.getResources().getString(R.string.lblStatus) + ": " + statusText);
            // Clearing the ID after the first match keeps the highlight from being applied again
            // when the row is rebound.
            if(!fcm_ApplicationNo.equals("") && task.ID.equals(fcm_ApplicationNo)){
                CentralOperator.highlightRow(convertView, context);
                fcm_ApplicationNo = "";
            }
        }
        else  {

            if (task.TASKSTATUS.equals("In Progress"))
                statusText = CentralOperator.getStringResourceByName(task.TASKSTATUS, context) + " - " + String.format(Locale.ENGLISH, "%.0f", task.PERCCOMPLETE) + "%";
            else
                statusText = CentralOperator.getStringResourceByName(task.TASKSTATUS, context);

            if(!task.ASSIGNEDBY_REMARKS.equals("")){
                // format: "<status key>|<remarks>"
                String[] ASSIGNEDBY_REMARKS_Array = task.ASSIGNEDBY_REMARKS.split("\\|", 2);

                statusText = statusText + " - " + CentralOperator.getStringResourceByName(ASSIGNEDBY_REMARKS_Array[0],context);
            }

            holder.servicetype.setText(task.SUBJECT);
            dateText =  context.getResources().getString(R.string.lblStartdate) + ": " + task.STARTDATE + ", " + context.getResources().getString(R.string.lblDuedate) + ": " + task.DUEDATE;
            holder.deliverymethod.setText(dateText);
            holder.dateofentry.setText(context.getResources().getString(R.string.lblAssignee) + ": " + task.ASSIGNEDBYNAME);
            holder.status.setText(context.getResources().getString(R.string.lblStatus) + ": " + statusText);

            // In this branch the ID is also cleared on the hosting activity, so here the context
            // must be a TasksBL2Activity or the cast throws.
            if(!fcm_ApplicationNo.equals("") && task.ID.equals(fcm_ApplicationNo)) {
                CentralOperator.highlightRow(convertView, context);
                ((TasksBL2Activity)context).fcm_ApplicationNo = "";
                fcm_ApplicationNo = "";
            }
        }



        return convertView;
    }

    static class ServiceHolder {
        TextView servicetype;
        TextView deliverymethod;
        TextView dateofentry;
        TextView status;
    }
}
