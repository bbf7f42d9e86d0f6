/*
 * Lists the employee's assigned tasks for a date range, like TasksActivity, adds a filter spinner
 * and refreshes app-wide counters with a second request. After PostTask fetches the AssignedTask
 * result, the tasks are kept in listOrigeenal and shown through setListAdapter. setSpinners then
 * builds filter entries from their statuses and priorities, and choosing one narrows list and
 * rebuilds the adapter. Whenever a non-null AssignedTask result arrives,
 * GetTotalNotificationsFromWS sends TotalNotification and stores two totals in CentralOperator's
 * static fields. The progress bar opened by onResume or a date pick stays up across both requests
 * and closes at the end of the chain or where it stops early.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TasksBL2Activity extends AppCompatActivity {

    /**
     * Tasks currently shown: a new filtered list after a spinner pick, or listOrigeenal itself
     * when the All entry is chosen.
     */
    ArrayList<Task> list = new ArrayList<Task>();
    /**
     * Full result of the last fetch, which the spinner filters from.
     */
    ArrayList<Task> listOrigeenal = new ArrayList<Task>();
    /**
     * Start of the range as day of month, zero-based month and year; PostTask sends it as
     * DateFrom.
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

    /**
     * Spinner entries from setSpinners, in spinner position order: the All label, then distinct
     * translated statuses, then distinct priority labels.
     */
    ArrayList<String> status;
    // This String is to holds the applicationNo if we want to open the activity from the push action.
    String fcm_ApplicationNo = "";
    ListView listView;
    TaskListArrayAdapterBL2 adapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_bl2);

        CentralOperator.sendAnalyticsForScreen(this, "Employee Tasks");

        // Set the from date:
        Calendar c1 = Calendar.getInstance(); // today
        c1.setTime(new Date()); // your date
        // DAY_OF_YEAR arithmetic rolls over month and year, so seven days back from early in a
        // month lands in the previous month.
        c1.add(Calendar.DAY_OF_YEAR, -7);
        year1 = c1.get(Calendar.YEAR);
        month1 = c1.get(Calendar.MONTH);
        day1 = c1.get(Calendar.DAY_OF_MONTH);
        // Day 5 with month 0 gives "05", the locale's first short month name and the year, which
        // CentralOperator expands for the label.
        String dateString = String.format(Locale.ENGLISH, "%02d", day1) + " " + getMonth(month1) + " "
                + year1;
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
        String dateString2 = String.format(Locale.ENGLISH, "%02d", day2) + " " + getMonth(month2) + " "
                + year2;
        String textToDisplay2 = CentralOperator.getDateStringExtended(dateString2);
        Button button2 = (Button) findViewById(R.id.date2);
        button2.setText(textToDisplay2);

        // Check if you Came from Firebase
        if (savedInstanceState == null) {
            // Only a fresh launch reads ReqIdNo from the intent extras, defaulting to an empty
            // string; a recreated screen takes it from the saved state instead.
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
     * Refetches on every return to the foreground, so changes made on the details screen show up
     * in the list.
     */
    public void onResume() {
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
     * The clicked view's tag must parse as an integer; it serves both as the dialog id and as the
     * tag onDateSet checks.
     */
    public void pickDate(View view) {
        String tagString = view.getTag().toString();
        tag = Integer.valueOf(tagString);
        showDialog(tag);
    }

    /**
     * Called once per id by showDialog; later opens reuse the dialog with its last picked date.
     * Ids other than 0 and 1 return no dialog.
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
                    // Ignores callbacks while the picker is not on screen, so only a visible pick
                    // relabels a button and refetches.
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
                        // The fields change before the request starts, because PostTask reads them
                        // on its background thread.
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
                        CentralOperator.displayProgressBar(TasksBL2Activity.this,
                                getResources().getString(R.string.app_name),
                                getResources().getString(R.string.sProcessing));
                        // A new AsyncTask instance each time, since one can be executed only once.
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

            // Builds the AssignedTask call for the employee, session and language held in
            // CentralOperator plus the converted range. Communications.createSOAPRequest performs
            // it, and its return value becomes the result passed to onPostExecute.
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
            String method = CentralOperator.getMETHODNAME();
            // Only an AssignedTask result is handled here. On the non-null path the progress bar
            // is left open, because GetTotalNotificationsFromWS closes it.
            if (method.equals("AssignedTask")) {

                if (result != null) {
                    DataWrapper dataWrapper = (DataWrapper) result;
                    String dataMember2 = dataWrapper.DataMember2;
                    // Check the result:
                    if (dataMember2.equals("True")) {
                        // Send an Analytics Event
                        CentralOperator.sendAnalyticsForEvent(TasksBL2Activity.this, "Task List");
                        // Empties the old lists before both fields switch to the wrapper's list.
                        // From then on both fields refer to the same ArrayList, so the All filter
                        // shows exactly what was fetched.
                        list.clear();
                        listOrigeenal.clear();
                        listOrigeenal = dataWrapper.myTasks;
                        list = dataWrapper.myTasks;
                        // Passes the server message so that an empty successful result shows it as
                        // an alert.
                        setListAdapter(dataWrapper.DataMember1);

                        // Must follow the assignment to list, since setSpinners builds its entries
                        // from list; the spinner's new adapter starts at the All entry.
                        setSpinners();

                    } else {
                        // Show the alert View
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name)
                                , dataWrapper.DataMember1, References.normalAlertType, TasksBL2Activity.this);
                        // Rows exist only if an earlier display built an adapter; emptying list
                        // and notifying that adapter updates the view.
                        if (adapter != null) {
                            list.clear();
                            adapter.notifyDataSetChanged();
                        }
                    }

                    // Update The TotalTasksOpen :
                    SoapObject request = new SoapObject("http://tempuri.org/", "TotalNotification");
                    // This second request goes out for any non-null result, successful or not, and
                    // keeps the progress bar up until it returns.
                    request.addProperty("Empno", CentralOperator.getEMPNO());
                    request.addProperty("lang", CentralOperator.getAppLanguage());
                    Job job = new Job();
                    job.createJob("TotalNotification", "Huda_Auon_WS001", request);

                    // Send the request to the backround
                    new GetTotalNotificationsFromWS().execute(job);
                } else {
                    // Dimiss the progress dialog:
                    CentralOperator.dismissProgressBar();
                    // Show the alert View
                    CentralOperator.showAlertView(getResources().getString(R.string.sError)
                            , getResources().getString(R.string.sServerError), References.errorAlertType, TasksBL2Activity.this);
                }
            } else {
                // Dimiss the progress dialog:
                CentralOperator.dismissProgressBar();
            }
        }
    }

    /**
     * Sends the TotalNotification Job that PostTask builds and updates CentralOperator's counters
     * from the reply on the UI thread.
     */
    public class GetTotalNotificationsFromWS extends AsyncTask<Job, Integer, UnknownDataMembers> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UnknownDataMembers doInBackground(Job... jobs) {
            // Do stuff related to networking here.
            // This is done in a separate thread, which makes sure the UI elements do not freeze as
            // this does not execute on the UI thread. Can return a result as well as pass the result to onPostExecute as a parameter.
            // Any non-null result that is not UnknownDataMembers throws ClassCastException here on
            // the background thread.
            return (UnknownDataMembers) Communications.createSOAPRequest(jobs[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(UnknownDataMembers result) {
            super.onPostExecute(result);
            // All done
            // Dismiss the progress dialog:
            CentralOperator.dismissProgressBar();
            String method = CentralOperator.getMETHODNAME();

            if (method.equals("TotalNotification")) {
                CentralOperator.dismissProgressBar();
                // A null result leaves both totals as they were.
                if (result != null) {
                    String dataMember2 = result.DataMember2;
                    // Check the result:
                    if (dataMember2.equals("True")) {
                        // DataMember3 and DataMember4 go through Integer.valueOf, so a non-numeric
                        // value throws NumberFormatException on the UI thread.
                        CentralOperator.TotalNotifications = Integer.valueOf(result.DataMember3);
                        CentralOperator.TotalTasksOpen = Integer.valueOf(result.DataMember4);
                    } else {
                        // An unsuccessful reply sets both totals to zero instead of keeping
                        // earlier counts.
                        CentralOperator.TotalNotifications = 0;
                        CentralOperator.TotalTasksOpen = 0;
                    }
                }
            }
        }
    }


    /**
     * With rows, builds a fresh adapter and click handler over the current list each time. With
     * none, it shows the message only when it is non-empty and empties list under an existing
     * adapter.
     */
    private void setListAdapter(String alert) {

        if (list.size() > 0) {
            adapter = new TaskListArrayAdapterBL2(fcm_ApplicationNo, TasksBL2Activity.this, R.layout.view_service_row, list);
            listView = (ListView) findViewById(R.id.listView);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(TasksBL2Activity.this, TaskDetailsBL2Activity.class);
                    // list at tap time is the filtered list the adapter was built on, so the
                    // position indexes the same task.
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
            // Show the alert View; the spinner's own first selection passes no message
            if (!alert.equals(""))
                CentralOperator.showAlertView(getResources().getString(R.string.app_name), alert, References.normalAlertType, TasksBL2Activity.this);
            if (adapter != null) {
                if (list != null) {
                    list.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Builds filter entries from list, keeping the order of first appearance: statuses Open,
     * Closed, Open and priorities High, High give All, Open, Closed and the priority label with "
     * - High", all in translated text.
     */
    private void setSpinners() {
        // Get the complet array of the spinners items:
        status = new ArrayList<String>();
        // Removes duplicates by a linear scan over the entries gathered so far, before All is
        // inserted.
        for (Task mTask : list) {
            String Status = mTask.TASKSTATUS;
            String statusValue = CentralOperator.getStringResourceByName(Status, this);
            boolean TaskStatusFounded = false;
            // Check if the statusValue is already in the Status array:
            for (String statusItem : status) {
                if (statusItem.equals(statusValue)) {
                    TaskStatusFounded = true;
                    break;
                }
            }
            if (!TaskStatusFounded)
                status.add(statusValue);
        }
        // Put the "all" entry first:
        status.add(0, getResources().getString(R.string.hintAll));

        for (Task mTask : list) {
            String Priority = mTask.PRIORITY;
            String PriorityValue = CentralOperator.getStringResourceByName(Priority, this);
            boolean PriorityFounded = false;
            // Check if the priority entry is already in the Status array:
            for (String PriorityItem : status) {
                // The priority label prefix keeps priority entries apart from status entries,
                // which lets the filter match each kind on its own.
                String priorityBuffer = getResources().getString(R.string.lblPriority) + " - " + PriorityValue;
                if (PriorityItem.equals(priorityBuffer)) {
                    PriorityFounded = true;
                    break;
                }
            }
            if (!PriorityFounded)
                status.add(getResources().getString(R.string.lblPriority) + " - " + PriorityValue);
        }
        Spinner spinnerFilter = (Spinner) findViewById(R.id.spinnerFilter);
        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, status);
        adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerFilter.setAdapter(adapter2);

        // Selecting an entry replaces list and rebuilds the adapter; listOrigeenal stays
        // unchanged, so filters never stack.
        spinnerFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                System.out.println("Selected:" + position);
                // Position 0 is the All entry and restores the full fetch without copying it.
                if (position == 0)
                    list = listOrigeenal;
                else {
                    // Get the selected text:
                    String selectedItem = status.get(position);
                    // A task is kept when its translated status or its priority label equals the
                    // chosen text; the else-if adds it at most once.
                    ArrayList<Task> FilteredList = new ArrayList<Task>();
                    // Filter the array
                    for (Task task : listOrigeenal) {
                        String priorityText = getResources().getString(R.string.lblPriority) + " - " + CentralOperator.getStringResourceByName(task.PRIORITY, TasksBL2Activity.this);
                        String statusTranslated = CentralOperator.getStringResourceByName(task.TASKSTATUS, TasksBL2Activity.this);
                        if (statusTranslated.equals(selectedItem))
                            FilteredList.add(task);
                        else if (priorityText.equals(selectedItem))
                            FilteredList.add(task);
                    }
                    // setListAdapter then gets an empty message, so a filter matching no task
                    // shows no alert.
                    list = FilteredList;
                }
                // Update the List Adapter:
                setListAdapter("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });
    }


    /**
     * Bound from the layout's back button; closes the screen.
     */
    public void backAction(View view) {
        this.finish();
    }
}
