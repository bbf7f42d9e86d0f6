/*
 * Turns a list of Attendance records into ListView rows, reusing recycled row views through an
 * AttendanceHolder kept in each row's tag. getView formats each record's date, in and out times,
 * hours and status through CentralOperator helpers. It then sets up the exception button from the
 * record's flags. The button's tag holds the row position or -1, so the activity's click handler
 * knows which row, if any, it acts on.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Binds one attendance day per row: date, in and out times, hours, status, and the exception
 * button handled by AttendanceActivity.ExceptionAction.
 */
public class AttendanceArrayAdapter extends ArrayAdapter<Attendance> {
    Context context;
    int layoutResourceId;
    /**
     * This is the same list handed to the superclass, and getView reads records from it by
     * position, so it has to stay in step with the adapter's count.
     */
    ArrayList<Attendance> data = null;

    public AttendanceArrayAdapter(Context context, int layoutResourceId, ArrayList<Attendance> data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView is a recycled row that already carries a holder in its tag, so
        // only a new row is inflated and looked up.
        View row = convertView;
        AttendanceHolder holder;

        if (row == null) {
            // The context must be an Activity, or this cast throws ClassCastException.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // With attachToRoot false the ListView adds the row itself, while passing parent still
            // lets the layout's params apply.
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new AttendanceHolder();
            holder.date = (TextView) row.findViewById(R.id.lblDate);
            holder.intime = (TextView) row.findViewById(R.id.lblInTime);
            holder.outtime = (TextView) row.findViewById(R.id.lblOutTime);
            holder.hours = (TextView) row.findViewById(R.id.lblHours);
            holder.status = (TextView) row.findViewById(R.id.lblStatus);
            holder.exception = (Button) row.findViewById(R.id.btnException);
            row.setTag(holder);
        } else {
            holder = (AttendanceHolder) row.getTag();
        }

        Attendance attendance = data.get(position);

        holder.date.setText(CentralOperator.getDateStringExtended(attendance.ATTDATE));
        holder.intime.setText(context.getResources().getString(R.string.view_attendance_rows_in) + ": "
                + CentralOperator.getTimeString4Display4mWS(attendance.INTIME));
        holder.outtime.setText(context.getResources().getString(R.string.view_attendance_rows_out) + ": "
                + CentralOperator.getTimeString4Display4mWS(attendance.OUTTIME));
        // A null or empty hours value shows a dash after the label, giving the label followed by
        // ": -".
        holder.hours.setText(context.getResources().getString(R.string.view_attendance_rows_hours) + ": "
                + (attendance.ATTHOURS == null || attendance.ATTHOURS.equals("") ? "-" : attendance.ATTHOURS));
        // Same resource names as AttendanceActivity's lookup: spaces become underscores.
        holder.status.setText(context.getResources().getString(R.string.lblStatus) + ": "
                + CentralOperator.getStringResourceByName(attendance.STATUS, context));

        // ExceptionAction reads the tag: -1 means an exception was already sent, any other value
        // is the row index in the activity's list. Rows with nothing to file hide the button.
        if (Boolean.TRUE.equals(attendance.ISEXCEPTIONSENT)) {
            // Every branch sets the visibility and the tag, and the text wherever the button is
            // shown. A recycled row would otherwise keep the button state of the record it showed
            // before.
            holder.exception.setVisibility(View.VISIBLE);
            holder.exception.setText(context.getResources().getString(R.string.view_attendance_rows_exception_sent));
            holder.exception.setTag(-1);
        } else if (Boolean.TRUE.equals(attendance.canWriteException)) {
            holder.exception.setVisibility(View.VISIBLE);
            holder.exception.setText(context.getResources().getString(R.string.view_attendance_rows_exception));
            holder.exception.setTag(position);
        } else {
            holder.exception.setVisibility(View.GONE);
            holder.exception.setTag(-1);
        }

        return row;
    }

    /**
     * Caches a row's child views so a recycled row skips findViewById.
     */
    static class AttendanceHolder
    {
        TextView date;
        TextView intime;
        TextView outtime;
        TextView hours;
        TextView status;
        Button exception;
    }
}
