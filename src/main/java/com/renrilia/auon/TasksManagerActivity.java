/*
 * Screen where a manager lists tasks, creates tasks for employees and deletes them, all through
 * SOAP calls run by the inner PostTask. Loading is chained: onCreate starts TaskDisplay, and its
 * result fills the task list and then starts Display_Employees_ManagerTask to fill EmployeeList. A
 * successful TaskInsert or TaskDelete closes the open dialog and starts TaskDisplay again, which
 * reloads both lists. The create and view dialogs share the fields createOrViewTask and
 * alertDialog. The form's state lives in activity fields (chosen employee, priority, task index
 * and the two dates), and the background insert and delete read those fields directly.
 */
package com.renrilia.auon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TasksManagerActivity extends AppCompatActivity {
    /**
     * Tasks from the last successful TaskDisplay. Row positions in the list view index into it,
     * which is how SelectedTaskIndex picks the task to view or delete.
     */
    ArrayList<Task> list = new ArrayList<Task>();
    TaskListArrayAdapter adapter;
    /**
     * Employees from Display_Employees_ManagerTask. The employee spinner is built in the same
     * order, so a spinner position is also an index into this list.
     */
    ArrayList<UnknownDataMembers> EmployeeList = new ArrayList<UnknownDataMembers>();
    /**
     * Spinner position of the chosen employee, -1 until one is selected. It is kept across
     * dialogs, so a reopened form restores the last choice.
     */
    Integer SelectedEmployeeIndex = -1;
    /**
     * Spinner position of the chosen priority, -1 until one is selected. TaskInsert maps 0, 1 and
     * 2 to Low, Medium and High.
     */
    Integer _selectedPriorityIndex = -1;
    ListView listView;
    /**
     * Start date (the fields ending in 1) and due date (ending in 2), with zero-based months as
     * Calendar returns them. They are set by createTask and by the picker listener, and read by
     * TaskInsert.
     */
    int day1,month1,year1,day2, month2,year2;
    Integer SelectedTaskIndex = -1;
    /**
     * Content view of whichever dialog is open, the create form or the read-only view. Lookups by
     * id go through it, not through the activity.
     */
    View createOrViewTask;
    /**
     * Which date button opened the picker: 0 for the start date, 1 for the due date, taken from
     * the button's tag.
     */
    int tag = 0;
    AlertDialog alertDialog;

    /**
     * Value of the ReqIdNo extra, empty when absent; it is handed to every TaskListArrayAdapter.
     */
    String fcm_ApplicationNo = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to views inflated by this
        // activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_manager);
        CentralOperator.sendAnalyticsForScreen(TasksManagerActivity.this,"Manager: Tasks");
        CentralOperator.displayProgressBar(TasksManagerActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        // The result is delivered on the main thread after onCreate returns, so fcm_ApplicationNo
        // below is already set when the adapter is built.
        new PostTask().execute(new String[] { "TaskDisplay" });

        // for FCM
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                fcm_ApplicationNo = extras.getString("ReqIdNo", "");
            }
        }else{
            // On recreation the number comes from the saved state rather than from the intent.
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
     * Turns a zero-based Calendar month index into the short month name of the default locale,
     * e.g. 0 gives the first month's abbreviation.
     */
    public String getMonth(int month){
        return new DateFormatSymbols().getShortMonths()[month];
    }
    public void pickDate(View view){
        // The button's tag must parse as 0 or 1. The same value is the dialog id for showDialog
        // and tells the listener which date to write.
        tag = Integer.valueOf(view.getTag().toString());
        showDialog(tag);
    }
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Changes nothing unless the picker is on screen.
                    if(view.isShown()){
                        // The label is a two-digit day, the short month name and the year, e.g.
                        // day 5 with month index 2 gives "05", the third short month name, then
                        // the year.
                        Button b1 = (Button)createOrViewTask.findViewById(tag==0?R.id.date1:R.id.date2);
                        b1.setText(String.format(Locale.ENGLISH,"%02d",dayOfMonth)+" "+getMonth(monthOfYear)+" "+year);
                        if(tag == 0){
                            year1 = year; month1 = monthOfYear; day1 = dayOfMonth;
                        }else{
                            year2 = year; month2= monthOfYear; day2 = dayOfMonth;
                        }
                    }
                }
            };
    @Override
    protected Dialog onCreateDialog(int id)
    {
        // Each id's picker is created once from the current fields; ids other than 0 and 1 get no
        // dialog.
        if(id == 0)
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year1, month1, day1);
        else if(id == 1)
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year2, month2, day2);
        else
            return null;
    }

    // The picker made for an id is reused, so it is set to the form's dates each time it opens.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 0)
            ((DatePickerDialog) dialog).updateDate(year1, month1, day1);
        else if (id == 1)
            ((DatePickerDialog) dialog).updateDate(year2, month2, day2);
    }
    public void createTask(View v){
        // A fresh form is inflated on each call, so no text carries over from a previous task.
        createOrViewTask = View.inflate(TasksManagerActivity.this, R.layout.createorviewtask, null);
        alertDialog = new AlertDialog.Builder(TasksManagerActivity.this).create();
        alertDialog.setView(createOrViewTask);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Runs after show(); setUpSpinners keeps retrying until the inflated spinners are found.
        setUpSpinners();
        // Both dates start at today; the due date is not offset from the start date.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());
        year1 = c1.get(c1.YEAR);
        month1 = c1.get(c1.MONTH);
        day1 = c1.get(c1.DAY_OF_MONTH);
        Button b1 = (Button)createOrViewTask.findViewById(R.id.date1);
        b1.setText(String.format(Locale.ENGLISH,"%02d",day1)+" "+getMonth(month1)+" "+year1);
        Calendar c2 = Calendar.getInstance();
        // c1.YEAR and c2.YEAR are the same static Calendar constant, so this reads c2's year.
        year2 = c2.get(c1.YEAR);
        month2 = c2.get(c2.MONTH);
        day2 = c2.get(c2.DAY_OF_MONTH);
        Button b2 = (Button)createOrViewTask.findViewById(R.id.date2);
        b2.setText(String.format(Locale.ENGLISH,"%02d",day2)+" "+getMonth(month2)+" "+year2);
    }
    /**
     * Runs one SOAP call per execute, chosen by params[0], and handles its result on the main
     * thread. Each caller shows the progress bar first, and onPostExecute dismisses it.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            // params[0] selects the call. TaskInsert also expects the title in params[1] and the
            // details in params[2].
            String methodName = params[0];
            // Every branch names the request after the call, wraps it in a Job with the same
            // service name, and returns what Communications.createSOAPRequest yields. An unmatched
            // name returns null.
            if(methodName.equals("TaskDisplay")){
                SoapObject request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("EmpNo",CentralOperator.getUSEREMPNO());
                request.addProperty("Lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob(methodName, "Huda_Auon_WS001", request);
                return Communications.createSOAPRequest(job);
            }else if (methodName.equals("Display_Employees_ManagerTask")) {
                SoapObject request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("EmpNo", CentralOperator.getUSEREMPNO());
                // The key here is lowercase "lang", while the other calls send "Lang".
                request.addProperty("lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob(methodName, "Huda_Auon_WS001", request);
                return Communications.createSOAPRequest(job);
            }else if(methodName.equals("TaskInsert")){
                String subject = params[1];
                String details = params[2];

                // Both dates are read from the activity fields at send time, not passed in params,
                // and are converted to strings by CentralOperator from year, zero-based month and
                // day.
                String start_date = CentralOperator.getDateStringFromVariables(year1,month1,day1);
                String duet_date = CentralOperator.getDateStringFromVariables(year2,month2,day2);
                // Wire values for priority. The spinner shows R.array.PriorityArray, but only its
                // position is used and mapped through this array, so position 2 is sent as "High".
                String[] priorities = { "Low", "Medium", "High" };

                // SelectedEmployeeIndex must be a valid index into EmployeeList here;
                // createTaskSubmit refuses -1 before this runs.
                UnknownDataMembers employee= EmployeeList.get(SelectedEmployeeIndex);
                SoapObject request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("subject", subject);
                request.addProperty("details", details);
                request.addProperty("StartDate",start_date);
                request.addProperty("DuetDate", duet_date);
                // New tasks always start with status "Not Started" and are assigned by the current
                // user.
                request.addProperty("status","Not Started");
                request.addProperty("priority",priorities[_selectedPriorityIndex]);
                request.addProperty("Assignby",CentralOperator.getUSEREMPNO());
                // DataMember1 is the value shown in parentheses in the spinner label, so choosing
                // "A(17)" sends 17.
                request.addProperty("Assign_To",employee.DataMember1);
                request.addProperty("Lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob(methodName, "Huda_Auon_WS001", request);
                return Communications.createSOAPRequest(job);
            }else if(methodName.equals("TaskDelete")){
                // Deletes the task last tapped in the list, found through SelectedTaskIndex.
                Task task= list.get(SelectedTaskIndex);
                SoapObject request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("TaskID", task.ID);
                request.addProperty("Lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob(methodName, "Huda_Auon_WS001", request);
                return Communications.createSOAPRequest(job);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) { super.onProgressUpdate(values); }
        @Override
        protected void onPostExecute(Object result) //<-- This method gets return object and prepare it to use
        {
            super.onPostExecute(result);

            // The branch is chosen by the method name CentralOperator reports, not by this task's
            // params.
            CentralOperator.dismissProgressBar();
            if(CentralOperator.getMETHODNAME().equals("TaskDisplay")){
                if(result != null) {
                    DataWrapper dataWrapper = (DataWrapper)result;
                    // A DataMember2 of "True" marks success; any other value is treated as having
                    // no tasks.
                    if (dataWrapper.DataMember2.equals("True")) {
                        CentralOperator.sendAnalyticsForEvent(TasksManagerActivity.this,"Manager: Tasks List");
                        // Clearing first empties the list object the old adapter still holds; then
                        // the field is pointed at the new tasks.
                        list.clear();
                        list = dataWrapper.myTasks;
                        adapter = new TaskListArrayAdapter(fcm_ApplicationNo, TasksManagerActivity.this,
                                R.layout.view_service_row, list, "TaskDisplay");
                        listView = (ListView) findViewById(R.id.listView);
                        listView.setAdapter(adapter);
                        // Tapping a row opens a read-only view dialog filled from that task.
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                SelectedTaskIndex = position;
                                // The view dialog reuses createOrViewTask. In this layout
                                // spinnerEmployees and spinnerPriority are Buttons, so
                                // setUpSpinners must never run against it.
                                createOrViewTask = View.inflate(TasksManagerActivity.this, R.layout.viewtask, null);
                                alertDialog = new AlertDialog.Builder(TasksManagerActivity.this).create();
                                alertDialog.setView(createOrViewTask);
                                alertDialog.setCancelable(false);
                                alertDialog.show();

                                Task task = list.get(SelectedTaskIndex);
                                Button ddEmployee = (Button) createOrViewTask.findViewById(R.id.spinnerEmployees);
                                ddEmployee.setText(task.ASSIGNEDTONAME+" ("+task.ASSIGNEDTO+")");
                                EditText txtTitle = (EditText) createOrViewTask.findViewById(R.id.txtTitle);
                                txtTitle.setText(task.SUBJECT);
                                EditText txtDetails = (EditText) createOrViewTask.findViewById(R.id.txtDetails);
                                txtDetails.setText(task.DETAILS);
                                // Removing the key listener stops typing into the details field.
                                txtDetails.setKeyListener(null);
                                Button date1 = (Button) createOrViewTask.findViewById(R.id.date1);
                                date1.setText(task.STARTDATE);
                                Button date2 = (Button) createOrViewTask.findViewById(R.id.date2);
                                date2.setText(task.DUEDATE);
                                Button ddPriority = (Button) createOrViewTask.findViewById(R.id.spinnerPriority);
                                ddPriority.setText(task.PRIORITY);
                            }
                        });
                    }else{
                        // An unsuccessful result still attaches an empty adapter, so stale rows
                        // disappear.
                        list.clear();
                        adapter = new TaskListArrayAdapter(fcm_ApplicationNo, TasksManagerActivity.this,
                                R.layout.view_service_row, list, "TaskDisplay");
                        listView = (ListView) findViewById(R.id.listView);
                        listView.setAdapter(adapter);
                    }
                    }
                else {
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TasksManagerActivity.this);
                }

                // Reached whether or not TaskDisplay succeeded, so the employee list is always
                // requested next.
                CentralOperator.displayProgressBar(TasksManagerActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
                new PostTask().execute(new String[] { "Display_Employees_ManagerTask" });
            }else if(CentralOperator.getMETHODNAME().equals("Display_Employees_ManagerTask")){
                if(result != null) {
                    DataWrapper myempsObject = (DataWrapper)result;
                    if (myempsObject.DataMember2.equals("True")) {
                        // Replaces the list. A spinner that is already set up keeps its old items
                        // until setUpSpinners runs again, because it copies the labels.
                        EmployeeList = myempsObject.myObjects;
                    }else{
                        // On failure the server's message in DataMember1 is shown, and
                        // EmployeeList keeps its previous contents.
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name),myempsObject.DataMember1,References.warningAlertType, TasksManagerActivity.this);
                    }
                }else{
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TasksManagerActivity.this);
                }
            }else if(CentralOperator.getMETHODNAME().equals("TaskInsert")||CentralOperator.getMETHODNAME().equals("TaskDelete")){
                if(result != null) {
                    if(CentralOperator.getMETHODNAME().equals("TaskInsert")) {
                        CentralOperator.sendAnalyticsForEvent(TasksManagerActivity.this,"Manager: Task Created");
                    }
                    else{
                        CentralOperator.sendAnalyticsForEvent(TasksManagerActivity.this,"Manager: Task Deleted");
                    }
                    // Insert and delete results are cast to UnknownDataMembers, whose DataMember1
                    // carries the message shown.
                    UnknownDataMembers namedValue = (UnknownDataMembers) result;
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), namedValue.DataMember1, References.successAlertType, TasksManagerActivity.this);
                    // Closes the create or view dialog; the TaskDisplay started below then reloads
                    // the list.
                    alertDialog.dismiss();

                    CentralOperator.displayProgressBar(TasksManagerActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
                    new PostTask().execute(new String[]{"TaskDisplay"});
                }else{
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TasksManagerActivity.this);
                }
            }
        }
    }
    /**
     * Closes whichever dialog alertDialog currently refers to, if it is still showing.
     */
    public void closeAlertDialogt(View v){
        if(alertDialog.isShowing()){
            alertDialog.dismiss();
        }
    }
    /**
     * Fills the create form's employee and priority spinners and wires their selections into
     * SelectedEmployeeIndex and _selectedPriorityIndex. Both views must be Spinners, as in the
     * createorviewtask layout.
     */
    public void setUpSpinners(){
        Spinner dropdown1 = (Spinner)createOrViewTask.findViewById(R.id.spinnerEmployees);
        Spinner dropdown2 = (Spinner)createOrViewTask.findViewById(R.id.spinnerPriority);
        // Only the employee spinner is tested. While it is missing, the method reposts itself
        // every 100 ms with no limit on attempts.
        if(dropdown1==null){
            // views are not ready yet, retry shortly
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    setUpSpinners();
                }
            };
            handler.postDelayed(r, 100);
        }else{
            java.util.List<CharSequence> dbItems = new java.util.ArrayList<CharSequence>();
            // Labels are the name, then the number in parentheses, e.g. DataMember2 "A" and
            // DataMember1 "17" give "A(17)". Their order matches EmployeeList.
            for (UnknownDataMembers _emp: EmployeeList){
                dbItems.add(_emp.DataMember2+"("+_emp.DataMember1+")");
            }
            CharSequence[] csDbItems = dbItems.toArray(new CharSequence[dbItems.size()]);

            // Closed spinner text is sized 18 and drop-down rows are centred. Both casts assume
            // my_spinner_style inflates a TextView.
            dropdown1.setAdapter(new ArrayAdapter<CharSequence>(TasksManagerActivity.this, R.layout.my_spinner_style, csDbItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(18);
                    return v;
                }
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            });
            // Restores the previous choice, so reopening the form keeps the last employee.
            dropdown1.setSelection(SelectedEmployeeIndex);
            dropdown1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) { SelectedEmployeeIndex = position;
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            // Labels come from resources; only their positions reach the server.
            String[] _prioritiesItems = getResources().getStringArray(R.array.PriorityArray);
            dropdown2.setAdapter(new ArrayAdapter<CharSequence>(TasksManagerActivity.this, R.layout.my_spinner_style, _prioritiesItems) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(18);
                    return v;
                }
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            });
            dropdown2.setSelection(_selectedPriorityIndex);
            dropdown2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                    _selectedPriorityIndex = position;
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }
    public void createTaskSubmit(View view) {
        EditText txtTitle = (EditText) createOrViewTask.findViewById(R.id.txtTitle);
        EditText txtDetails = (EditText) createOrViewTask.findViewById(R.id.txtDetails);
        // Checks run in order: title, then details, then employee. The first one that fails shows
        // its warning and stops the submit.
        if (txtTitle.getText().toString().equals("") == true) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.TitleEmpty), References.warningAlertType, TasksManagerActivity.this);
            return;
        }else if (txtDetails.getText().toString().equals("") == true) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.DetailsEmpty), References.warningAlertType, TasksManagerActivity.this);
            return;
        }else if (SelectedEmployeeIndex == -1) {
            // The employee list did not load, so there is nobody to assign the task to.
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.EmployeeEmpty), References.warningAlertType, TasksManagerActivity.this);
            return;
        }
        CentralOperator.displayProgressBar(TasksManagerActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        // Title and details travel in params[1] and params[2]; dates, employee and priority are
        // read from fields in doInBackground.
        new PostTask().execute(new String[]{"TaskInsert",txtTitle.getText().toString(),txtDetails.getText().toString()});
    }
    /**
     * Deletes the task at SelectedTaskIndex, which is set when its row was tapped; no confirmation
     * is asked.
     */
    public void deleteTaskSubmit(View view) {
        CentralOperator.displayProgressBar(TasksManagerActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        new PostTask().execute(new String[]{"TaskDelete"});
    }
    public void backAction(View view) {
        finish();
    }
}
