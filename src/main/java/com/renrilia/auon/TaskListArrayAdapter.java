/*
 * Turns Task objects into list rows of four text views, reusing inflated rows through a
 * ServiceHolder kept in the view tag. The calling screen name picks the text: "TaskDisplay" shows
 * subject with ID, the assignee and the deadline. Any other name shows the deadline, the assigner
 * and, for In Progress tasks, the percent complete. The row whose task ID equals fcm_ApplicationNo
 * is highlighted, after which the ID is cleared so the highlight is applied only the first time
 * that row is bound.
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

public class TaskListArrayAdapter extends ArrayAdapter<Task> {

    Context context;
    int layoutResourceId;
    ArrayList<Task> data = null;
    /**
     * Stays empty with the four-argument constructor, which therefore always gives the
     * non-TaskDisplay text.
     */
    String activityName = "";
    /**
     * Task ID to highlight; empty means none. It must not be null, since equals is called on it.
     */
    String fcm_ApplicationNo;

    public TaskListArrayAdapter(String fcm_ApplicationNo, Context context, int layoutResourceId, ArrayList<Task> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
        this.fcm_ApplicationNo = fcm_ApplicationNo;

    }

    public TaskListArrayAdapter(String fcm_ApplicationNo, Context context, int layoutResourceId, ArrayList<Task> data, String callingActivityName) {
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

        if (activityName.equals("TaskDisplay")) {

            holder.servicetype.setText(task.SUBJECT + "(" + task.ID + ")");
            holder.deliverymethod.setText(context.getResources().getString(R.string.lblAssignedTo) + ": " + task.ASSIGNEDTONAME + " (" + task.ASSIGNEDTO + ")");
            holder.dateofentry.setText(context.getResources().getString(R.string.lblDeadline) + ": " + task.DUEDATE);

            holder.status.setText(context.getResources().getString(R.string.lblStatus) + ": " + CentralOperator.getStringResourceByName(task.TASKSTATUS, context));
        }
        else  {

            String statusText = "";

            // Percent is rounded to whole digits in English, e.g. 42.6 gives "<In Progress text> -
            // 43%".
            if (task.TASKSTATUS.equals("In Progress"))
                statusText = CentralOperator.getStringResourceByName(task.TASKSTATUS, context) + " - " + String.format(Locale.ENGLISH, "%.0f", task.PERCCOMPLETE) + "%";
            else
                statusText = CentralOperator.getStringResourceByName(task.TASKSTATUS, context);

            holder.servicetype.setText(task.SUBJECT);
            holder.deliverymethod.setText(context.getResources().getString(R.string.lblDeadline) + ": " + task.DUEDATE);
            holder.dateofentry.setText(context.getResources().getString(R.string.lblAssignee) + ": " + task.ASSIGNEDBYNAME);
            holder.status.setText(context.getResources().getString(R.string.lblStatus) + ": " + statusText);
        }

        // Clearing the ID after the first match means rebinding the same row later, for example
        // after scrolling, does not highlight it again.
        if(!fcm_ApplicationNo.equals("") && task.ID.equals(fcm_ApplicationNo)) {
            CentralOperator.highlightRow(convertView, context);
            fcm_ApplicationNo = "";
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
