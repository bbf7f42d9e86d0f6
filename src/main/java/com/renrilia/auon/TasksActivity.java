/*
 * Shows the employee's assigned tasks between two dates chosen on two buttons, and opens a details
 * screen for a tapped task. onCreate sets the range to seven days before and after now and labels
 * both buttons. Each onResume, and each date picked in a DatePickerDialog, shows a progress bar
 * and starts PostTask. PostTask reads the shared day, month and year fields on a background thread
 * and sends an AssignedTask SOAP request through Communications. Back on the UI thread it fills
 * the ListView or shows an alert, while the tag field tells the date listener which end of the
 * range pickDate opened.
 */
package com.renrilia.auon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TasksActivity extends AppCompatActivity {

    /**
     * Tasks behind the current rows; each successful fetch replaces it, and the item-click handler
     * reads it by position.
     */
    ArrayList<Task> list = new ArrayList<Task>();
    /**
     * Start of the range as day of month, zero-based month (as Calendar and DatePicker both use)
     * and year; PostTask sends it as DateFrom.
     */
    int day1;
    int month1;
    int year1;
    /**
     * End of the range in the same form, sent as DateTo.
     */
    int day2;
    int month2;
    int year2;
    /**
     * Which button opened the picker: 0 means the start date, and onDateSet treats any other value
     * as the end date.
     */
    int tag = 0;
    // This String is to holds the applicationNo if we want to open the activity from the push action.
    String fcm_ApplicationNo = "";
    ListView listView;
    TaskListArrayAdapter adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks);

        CentralOperator.sendAnalyticsForScreen(this, "Employee Tasks");

        // Set the from date:
        Calendar c1 = Calendar.getInstance(); // today
        c1.setTime(new Date()); // your date
        // DAY_OF_YEAR arithmetic rolls over month and year, so seven days before the 3rd of a
        // month lands in the previous month.
        c1.add(Calendar.DAY_OF_YEAR, -7);
        year1 = c1.get(Calendar.YEAR);
        month1 = c1.get(Calendar.MONTH);
        day1 = c1.get(Calendar.DAY_OF_MONTH);
        // Day 5 with month 0 gives "05", the default locale's first short month name and the year;
        // CentralOperator then turns this into the button label.
        String dateString = String.format(Locale.ENGLISH, "%02d", day1) + " " + getMonth(month1) + " " + year1;
        String textToDisplay = CentralOperator.getDateStringExtended(dateString);
        Button button = (Button) findViewById(R.id.date1);
        button.setText(textToDisplay);
        // Set the to date:
        Calendar c2 = Calendar.getInstance();
        // A fresh Calendar at the current time moved seven days ahead gives the end of the default
        // range.
        c2.add(Calendar.DAY_OF_YEAR, 7);
        year2 = c2.get(Calendar.YEAR);
        month2 = c2.get(Calendar.MONTH);
        day2 = c2.get(Calendar.DAY_OF_MONTH);
        String dateString2 = String.format(Locale.ENGLISH, "%02d", day2) + " " + getMonth(month2) + " " + year2;
        String textToDisplay2 = CentralOperator.getDateStringExtended(dateString2);
        Button button2 = (Button) findViewById(R.id.date2);
        button2.setText(textToDisplay2);

        // Check if you ariven from Firebase
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null)
                fcm_ApplicationNo = extras.getString("ReqIdNo", "");
        } else {
            fcm_ApplicationNo = (String) savedInstanceState.getSerializable("ReqIdNo");
        }
    }

    // Keeps the number for the recreated screen, which reads it back under the same key.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ReqIdNo", fcm_ApplicationNo);
    }

    /**
     * Runs on every return to the foreground, including coming back from the details screen, so
     * the list is fetched again for the current range.
     */
    public void onResume()
    {
        super.onResume();
        CentralOperator.displayProgressBar(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.sProcessing));
        new PostTask().execute("");
    }

    /**
     * Expects the zero-based month from Calendar or DatePicker as an index into the default
     * locale's short month names.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getShortMonths()[month];
    }

    /**
     * Bound from the layout; the clicked view's tag must parse as an integer, or Integer.valueOf
     * throws NumberFormatException. The value serves both as the dialog id and as the tag that
     * onDateSet checks.
     */
    public void pickDate(View view) {
        String tagString = view.getTag().toString();
        tag = Integer.valueOf(tagString);
        showDialog(tag);
    }

    /**
     * Called the first time showDialog uses an id; later calls for that id reuse the same dialog,
     * so it reopens on the date last picked there. Ids other than 0 and 1 get no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == 0)
            return new DatePickerDialog(this, mDateSetListener, year1, month1, day1);
        else if (id == 1) {
            return new DatePickerDialog(this, mDateSetListener, year2, month2, day2);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                @Override
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Ignores callbacks while the picker view is not on screen, so only a visible
                    // pick relabels a button and starts a request.
                    if (view.isShown()) {
                        String dateString = String.format(Locale.ENGLISH, "%02d", dayOfMonth) + " " +
                                getMonth(monthOfYear) + " " + year;
                        String textToDisplay = CentralOperator.getDateStringExtended(dateString);

                        Button button;
                        if (tag == 0)
                            button = (Button) findViewById(R.id.date1);
                        else
                            button = (Button) findViewById(R.id.date2);

                        button.setText(textToDisplay);
                        // The range fields are updated before the request starts, because PostTask
                        // reads them when it runs.
                        if (tag == 0) {
                            day1 = dayOfMonth;
                            month1 = monthOfYear;
                            year1 = year;
                        } else {
                            day2 = dayOfMonth;
                            month2 = monthOfYear;
                            year2 = year;
                        }

                        // Call here The WebService
                        CentralOperator.displayProgressBar(TasksActivity.this,
                                getResources().getString(R.string.app_name),
                                getResources().getString(R.string.sProcessing));
                        // A new AsyncTask is needed each time, since one instance can be executed
                        // only once.
                        new PostTask().execute("");
                    }
                }
            };

    private class PostTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... uri) {
            // Do stuff related to networking here.
            // This is done in a separate thread, which makes sure the UI elements do not freeze as
            // this does not execute on the UI thread. Can return a result as well as pass the result to onPostExecute as a parameter.

            String from = CentralOperator.getDateStringFromVariables(year1, month1, day1);
            String to = CentralOperator.getDateStringFromVariables(year2, month2, day2);

            // Builds the AssignedTask call for the employee number, session and app language held
            // in CentralOperator, with both range ends converted by getDateStringFromVariables.
            // Job wraps it with a method name and a second name, and
            // Communications.createSOAPRequest performs the call; its return value becomes the
            // result passed to onPostExecute.
            SoapObject request = new SoapObject("http://tempuri.org/", "AssignedTask");
            request.addProperty("AssignedTo", CentralOperator.getEMPNO());
            request.addProperty("SessionId", CentralOperator.getSESSIONID());
            request.addProperty("Lang", CentralOperator.getAppLanguage());
            request.addProperty("DateFrom", from);
            request.addProperty("DateTo", to);
            Job job = new Job();
            job.createJob("AssignedTask", "Task", request);

            return Communications.createSOAPRequest(job);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // All done
            // Dimiss the progress dialog:

            CentralOperator.dismissProgressBar();

            // Acts only when the method name held by CentralOperator is AssignedTask; any other
            // value just leaves the progress bar closed.
            String method = CentralOperator.getMETHODNAME();
            if (method.equals("AssignedTask")) {

                // A null result gets the generic server-error alert. A non-null one is expected to
                // be a DataWrapper, whose DataMember2 equals "True" on success and whose
                // DataMember1 carries the server's message.
                if (result != null) {
                    DataWrapper dataWrapper = (DataWrapper) result;
                    String dataMember2 = dataWrapper.DataMember2;
                    // Check the result:
                    if (dataMember2.equals("True")) {
                        CentralOperator.sendAnalyticsForEvent(TasksActivity.this, "Task List");
                        list = dataWrapper.myTasks;
                        // A successful call with no tasks shows the server's DataMember1 message,
                        // and the previous rows are taken off the list.
                        if (list.size() > 0) {
                            // Each success builds a new adapter over the new list and hands it the
                            // push request number.
                            adapter = new TaskListArrayAdapter(fcm_ApplicationNo, TasksActivity.this, R.layout.view_service_row, list);
                            listView = (ListView) findViewById(R.id.listView);
                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    Intent intent = new Intent(TasksActivity.this, TaskDetailsActivity.class);
                                    // Reads the list field as it is at tap time, which matches the
                                    // adapter built just above until the next fetch.
                                    Task mTask = list.get(position);
                                    intent.putExtra("ID", mTask.ID);
                                    intent.putExtra("SUBJECT", mTask.SUBJECT);
                                    intent.putExtra("DETAILS", mTask.DETAILS);
                                    intent.putExtra("STARTDATE", mTask.STARTDATE);
                                    intent.putExtra("DUEDATE", mTask.DUEDATE);
                                    intent.putExtra("TASKSTATUS", mTask.TASKSTATUS);
                                    intent.putExtra("PRIORITY", mTask.PRIORITY);
                                    intent.putExtra("PERCCOMPLETE", mTask.PERCCOMPLETE);
                                    intent.putExtra("COMPLETIONDATE", mTask.COMPLETIONDATE);
                                    intent.putExtra("ASSIGNEDBY", mTask.ASSIGNEDBY);
                                    intent.putExtra("ASSIGNEDBYNAME", mTask.ASSIGNEDBYNAME);
                                    intent.putExtra("ASSIGNEDBY_REMARKS", mTask.ASSIGNEDBY_REMARKS);
                                    intent.putExtra("ASSIGNEDTO_REMARKS", mTask.ASSIGNEDTO_REMARKS);
                                    intent.putExtra("ASSIGNEDTO", mTask.ASSIGNEDTO);

                                    startActivity(intent);
                                }
                            });
                        } else {
                            if (adapter != null) {
                                adapter.clear();
                            }
                            // Show the alert View
                            CentralOperator.showAlertView(getResources().getString(R.string.app_name), dataWrapper.DataMember1, References.normalAlertType, TasksActivity.this);
                        }
                    } else {
                        // Show the alert View
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), dataWrapper.DataMember1, References.normalAlertType, TasksActivity.this);
                    }
                } else {
                    // Show the alert View
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TasksActivity.this);
                }
            }
        }
    }


    /**
     * Bound from the layout's back button; closes the screen.
     */
    public void backAction(View view) {
        this.finish();
    }
}
