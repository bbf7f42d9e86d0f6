/*
 * Runs a manager's task screen on top of a SOAP web service: it lists the manager's tasks, filters
 * them by status, shows one task in a dialog, and creates, deletes, approves or rejects tasks.
 * Every server call goes through the inner PostTask, whose first parameter names the operation;
 * onPostExecute then picks its follow-up from CentralOperator.getMETHODNAME(). onCreate starts the
 * chain with TaskDisplay, whose result fills the task lists, the list adapter and the status
 * filter and then triggers the employee load. Each write operation, once it gets a response,
 * dismisses the open dialog and reloads the list. The background requests read fields that the UI
 * handlers set, such as the picker dates and the selected task, employee and priority positions,
 * so those must be set before a request starts.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The handlers that take a View all work on one dialog at a time, whose root view is
 * createOrViewTask and whose window is alertDialog; opening a new dialog replaces both.
 */
public class TasksManagerBL2Activity extends AppCompatActivity {
    /**
     * Rows currently shown, either the full server result or a status-filtered subset of it;
     * selectedTaskIndex indexes this list.
     */
    ArrayList<Task> list = new ArrayList<Task>();
    /**
     * Full result of the last TaskDisplay call, kept so the status filter can rebuild list from
     * it.
     */
    ArrayList<Task> listOrigeenal = new ArrayList<Task>();
    /**
     * Distinct localized status labels for the filter spinner, with the "all" hint at position 0.
     */
    ArrayList<String> status;
    ListView listView;
    TaskListArrayAdapterBL2 adapter;
    View createOrViewTask;
    /**
     * Filled by Display_Employees_ManagerTask; a spinner position in the create dialog is used
     * directly as an index into this list.
     */
    ArrayList<UnknownDataMembers> employeeList = new ArrayList<UnknownDataMembers>();
    /**
     * year1, month1 and day1 hold the start date and year2, month2 and day2 the due date, with
     * months zero-based as in Calendar.
     */
    int year1;
    int month1;
    int day1;
    int year2;
    int month2;
    int day2;
    /**
     * Position in list of the task last tapped, read by the delete and approval requests.
     */
    Integer selectedTaskIndex = -1;
    Integer selectedEmployeeIndex = -1;
    Integer selectedPriorityIndex = -1;
    AlertDialog alertDialog;
    /**
     * Which date picker is open, 0 for the start date and 1 for the due date, taken from the
     * pressed button's tag.
     */
    int tag = 0;

    /**
     * Request number handed to every TaskListArrayAdapterBL2 built here; empty when the launching
     * intent carries none.
     */
    String fcm_ApplicationNo="";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with CalligraphyContextWrapper so that library's font handling
        // applies to this screen's views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_manager_bl2);
        CentralOperator.sendAnalyticsForScreen(TasksManagerBL2Activity.this, "Manager: Tasks");

        // Load the task list
        CentralOperator.displayProgressBar(TasksManagerBL2Activity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        // First step of the load chain; its onPostExecute branch goes on to request the employee
        // list.
        new PostTask().execute("TaskDisplay");

        /**
         * Reads the request number passed with the launching intent
         * or restored from the saved state
         */
          if(savedInstanceState== null){
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                fcm_ApplicationNo = "";
            } else {
                fcm_ApplicationNo= extras.getString("ReqIdNo", "");
            }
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
     * Takes a zero-based month, so 0 gives the first short month name of the default locale.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getShortMonths()[month];
    }

    public void pickDate(View view) {
        // The button's tag must parse as an integer; it is kept in tag so the date listener knows
        // which button and fields to update.
        tag = Integer.valueOf(view.getTag().toString());
        showDialog(tag);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // id is the tag of the pressed date button: 0 for the start date and 1 for the due date.
        // Any other id gives no dialog. showDialog builds each id's dialog once and reuses it, and
        // onPrepareDialog sets it to these fields on every later opening.
        if (id == 0)
            return new DatePickerDialog(this,
                    mDateSetListener, year1, month1, day1);
        else if (id == 1)
            return new DatePickerDialog(this,
                    mDateSetListener, year2, month2, day2);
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

    /**
     * Shared by both pickers; tag tells it which date was being edited.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Acts only while the picker is on screen, so a callback that arrives once it
                    // is hidden leaves the button and fields unchanged.
                    if (view.isShown()) {
                        Button tempButton = (Button) createOrViewTask.findViewById((tag == 0) ? R.id.date1 : R.id.date2);
                        // The day is zero-padded to two digits, so day 5 with month 2 shows "05",
                        // then the third month's short name, then the year.
                        tempButton.setText(String.format(Locale.ENGLISH, "%02d", day) + " " + getMonth(month) + " " + year);

                        if (tag == 0) {
                            day1 = day;
                            month1 = month;
                            year1 = year;
                        } else {
                            day2 = day;
                            month2 = month;
                            year2 = year;
                        }
                    }
                }
            };

    /**
     * Builds a new adapter over the current list each time the list or filter changes; the click
     * handler reads list at click time, so it matches what is shown.
     */
    private void setListAdapter() {
        adapter = new TaskListArrayAdapterBL2(fcm_ApplicationNo, TasksManagerBL2Activity.this, R.layout.view_service_row, list, "TaskDisplay");
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The position refers to the possibly filtered list, not to listOrigeenal, and
                // later delete or approval requests resolve it against list again.
                selectedTaskIndex = position;
                Task task = list.get(selectedTaskIndex);
                // Completed and Uncompleted tasks open the feedback layout with remark fields;
                // tasks in any other status open the plain read-only view.
                if (task.TASKSTATUS.equals("Completed") || task.TASKSTATUS.equals("Uncompleted")) {
                    createOrViewTask = View.inflate(TasksManagerBL2Activity.this, R.layout.viewtaskforfeedback, null);
                    alertDialog = new AlertDialog.Builder(TasksManagerBL2Activity.this).create();
                    alertDialog.setView(createOrViewTask);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    ((Button) createOrViewTask.findViewById(R.id.spinnerEmployees)).setText(task.ASSIGNEDTONAME + " (" + task.ASSIGNEDTO + ")");
                    ((EditText) createOrViewTask.findViewById(R.id.txtTitle)).setText(task.SUBJECT);
                    ((EditText) createOrViewTask.findViewById(R.id.txtDetails)).setText(task.DETAILS);
                    ((EditText) createOrViewTask.findViewById(R.id.txtDetails)).setKeyListener(null);
                    ((Button) createOrViewTask.findViewById(R.id.date1)).setText(task.STARTDATE + " - " + task.DUEDATE);
                    ((Button) createOrViewTask.findViewById(R.id.spinnerPriority)).setText(CentralOperator.getStringResourceByName(task.PRIORITY, TasksManagerBL2Activity.this));

                    // Task Remarks
                    ((EditText) createOrViewTask.findViewById(R.id.txtAssignedTo_Remarks)).setKeyListener(null);
                    ((EditText) createOrViewTask.findViewById(R.id.txtAssignedTo_Remarks)).setText(task.ASSIGNEDTO_REMARKS);

                    // Once the manager's remarks are present, the footer is hidden and those
                    // remarks are shown read-only instead of taking new input.
                    if(!task.ASSIGNEDBY_REMARKS.equals("")) {
                        ((LinearLayout)createOrViewTask.findViewById(R.id.layoutFooter)).setVisibility(View.GONE);
                        // Splits at the first '|' only, so "Manager Approved|fine" yields "fine",
                        // and any later '|' stays inside the remark text.
                        String[] parts = task.ASSIGNEDBY_REMARKS.split("\\|", 2);
                        ((EditText) createOrViewTask.findViewById(R.id.txtAssignedBy_Remarks)).setKeyListener(null);
                        ((EditText) createOrViewTask.findViewById(R.id.txtAssignedBy_Remarks)).setText(parts[1]);
                    }
                } else {
                    // Non-final tasks show both dates on separate buttons and have no remark
                    // fields.
                    createOrViewTask = View.inflate(TasksManagerBL2Activity.this, R.layout.viewtask, null);
                    alertDialog = new AlertDialog.Builder(TasksManagerBL2Activity.this).create();
                    alertDialog.setView(createOrViewTask);
                    alertDialog.setCancelable(false);
                    alertDialog.show();
                    ((Button) createOrViewTask.findViewById(R.id.spinnerEmployees)).setText(task.ASSIGNEDTONAME + " (" + task.ASSIGNEDTO + ")");
                    ((EditText) createOrViewTask.findViewById(R.id.txtTitle)).setText(task.SUBJECT);
                    ((EditText) createOrViewTask.findViewById(R.id.txtDetails)).setText(task.DETAILS);
                    ((EditText) createOrViewTask.findViewById(R.id.txtDetails)).setKeyListener(null);
                    ((Button) createOrViewTask.findViewById(R.id.date1)).setText(task.STARTDATE);
                    ((Button) createOrViewTask.findViewById(R.id.date2)).setText(task.DUEDATE);
                    ((Button) createOrViewTask.findViewById(R.id.spinnerPriority)).setText(CentralOperator.getStringResourceByName(task.PRIORITY, TasksManagerBL2Activity.this));
                }
            }
        });
    }

    /**
     * Rebuilds the status filter after each successful load from the labels present in the current
     * list, in order of first appearance.
     */
    private void setSpinners() {
        status = new ArrayList<String>();

        // Deduplicates by comparing localized labels, so two raw statuses with the same label
        // become one entry.
        for (Task task : list) {
            boolean found = false;
            String statusValue = CentralOperator.getStringResourceByName(task.TASKSTATUS, TasksManagerBL2Activity.this);
            for (String value : status) {
                if (value.equals(statusValue)) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                status.add(statusValue);
            }
        }

        // Inserted after deduplication, so position 0 is always "all" and position k matches
        // status.get(k).
        status.add(0, getResources().getString(R.string.hintAll));
        Spinner filter = (Spinner) findViewById(R.id.spinnerFilter);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                TasksManagerBL2Activity.this, android.R.layout.simple_spinner_item, status);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        filter.setAdapter(adapter);
        filter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                System.out.println("Selected:" + position);
                if (position == 0) {
                    // Shares the same list object rather than copying it.
                    list = listOrigeenal;
                } else {
                    String matchFilterWithStatus = status.get(position);
                    ArrayList<Task> newList = new ArrayList<Task>();
                    for (Task task : listOrigeenal) {
                        // Compares localized labels, the same form the filter entries were built
                        // in.
                        if (CentralOperator.getStringResourceByName(task.TASKSTATUS, TasksManagerBL2Activity.this).equals(matchFilterWithStatus)) {
                            newList.add(task);
                        }
                    }
                    // Update the ListView
                    list = newList;
                }
                // Rebuilds the list so that rows and click positions follow the new subset.
                setListAdapter();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Opens the create dialog, fills its spinners and sets both the start and due dates to today.
     */
    public void createTask(View view) {
        createOrViewTask = View.inflate(this, R.layout.createorviewtask, null);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(createOrViewTask);
        alertDialog.setCancelable(false);
        alertDialog.show();
        // The dialog's views may not be found yet right after show(), which is why setUpSpinners
        // can retry.
        setUpSpinners();

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());

        // These fields seed the pickers in onCreateDialog and onPrepareDialog and are sent with
        // TaskInsert.
        year1 = c.get(Calendar.YEAR);
        month1 = c.get(Calendar.MONTH);
        day1 = c.get(Calendar.DAY_OF_MONTH);

        Button tempButton = (Button) createOrViewTask.findViewById((R.id.date1));
        tempButton.setText(String.format(Locale.ENGLISH, "%02d", day1) + " " + getMonth(month1) + " " + year1);

        // A second current-time Calendar, so the due date also defaults to today.
        c = Calendar.getInstance();

        year2 = c.get(Calendar.YEAR);
        month2 = c.get(Calendar.MONTH);
        day2 = c.get(Calendar.DAY_OF_MONTH);
        tempButton = (Button) createOrViewTask.findViewById((R.id.date2));
        tempButton.setText(String.format(Locale.ENGLISH, "%02d", day2) + " " + getMonth(month2) + " " + year2);
    }

    /**
     * Expects alertDialog to be set, which happens only when one of the task dialogs has been
     * opened.
     */
    public void closeAlertDialogt(View view) {
        if (alertDialog.isShowing())
            alertDialog.dismiss();
    }

    /**
     * Fills the employee and priority spinners of the open dialog and records the user's choices
     * in selectedEmployeeIndex and selectedPriorityIndex.
     */
    public void setUpSpinners() {

        Spinner spinnerEmployees = (Spinner) createOrViewTask.findViewById(R.id.spinnerEmployees);
        Spinner spinnerPriority = (Spinner) createOrViewTask.findViewById(R.id.spinnerPriority);

        // Retry until the dialog's views are available
        if (spinnerEmployees == null) {
            // Re-posts itself on the main thread every 100 ms until findViewById finds the
            // spinner.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpSpinners();
                }
            }, 100);
        } else {
            List<CharSequence> tempSpinnerEmployees_List = new ArrayList<CharSequence>();
            for (UnknownDataMembers employee : employeeList) {
                // Each label is the employee's DataMember2 followed by DataMember1 in parentheses;
                // the label order matches employeeList, so positions stay aligned.
                tempSpinnerEmployees_List.add(employee.DataMember2 + "(" + employee.DataMember1 + ")");
            }
            CharSequence cs[] = tempSpinnerEmployees_List.toArray(new CharSequence[tempSpinnerEmployees_List.size()]);

            // Uses 18 for the closed text size and centers each drop-down row; the priority
            // spinner below repeats the same styling.
            ArrayAdapter<CharSequence> spinnerAdapter =  new ArrayAdapter<CharSequence>(TasksManagerBL2Activity.this, R.layout.my_spinner_style, cs) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(18);
                    return v;
                }

                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };
            spinnerEmployees.setAdapter(spinnerAdapter);
            // Reapplies the position chosen in an earlier dialog, since the field keeps its value
            // between dialogs.
            spinnerEmployees.setSelection(selectedEmployeeIndex);
            spinnerEmployees.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedEmployeeIndex = position;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });


            // The order of PriorityArray must match itemValues in PostTask, because the chosen
            // position indexes that array when the task is sent.
            cs = getResources().getStringArray(R.array.PriorityArray);
            spinnerAdapter = new ArrayAdapter<CharSequence>(TasksManagerBL2Activity.this, R.layout.my_spinner_style, cs) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(18);
                    return v;
                }

                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };
            spinnerPriority.setAdapter(spinnerAdapter);
            spinnerPriority.setSelection(selectedPriorityIndex);
            spinnerPriority.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectedPriorityIndex = position;
                }

                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }
    }

    /**
     * Validates title, details and employee in that order, stopping at the first failure with a
     * warning, then sends TaskInsert with the title and details.
     */
    public void createTaskSubmit(View view) {
        EditText txtTitle = (EditText) createOrViewTask.findViewById(R.id.txtTitle);
        EditText txtDetails = (EditText) createOrViewTask.findViewById(R.id.txtDetails);

        // Only an exactly empty string is rejected; text made only of spaces passes.
        if (txtTitle.getText().toString().equals("")) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.TitleEmpty), References.warningAlertType, TasksManagerBL2Activity.this);
            return;
        } else if (txtDetails.getText().toString().equals("")) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.DetailsEmpty), References.warningAlertType, TasksManagerBL2Activity.this);
            return;
        } else if (selectedEmployeeIndex == -1) {
            // The employee list did not load, so there is nobody to assign the task to.
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.EmployeeEmpty), References.warningAlertType, TasksManagerBL2Activity.this);
            return;
        } else {
            CentralOperator.displayProgressBar(this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
            // The dates and selected positions are not passed as parameters; the background task
            // reads them from the fields.
            new PostTask().execute("TaskInsert", txtTitle.getText().toString(), txtDetails.getText().toString());
        }
    }

    /**
     * Deletes the task at selectedTaskIndex, the one last opened from the list.
     */
    public void deleteTaskSubmit(View view) {
        CentralOperator.displayProgressBar(TasksManagerBL2Activity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        new PostTask().execute("TaskDelete");
    }

    public void actionAccept(View v) {
        EditText txtAssignedBy_Remarks = (EditText) createOrViewTask.findViewById(R.id.txtAssignedBy_Remarks);
        String Remarks = "Manager Approved|" + txtAssignedBy_Remarks.getText().toString();
        CentralOperator.displayProgressBar(this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        new PostTask().execute("TaskApprovalByManager", Remarks);
    }

    public void actionReject(View v) {
        EditText txtAssignedBy_Remarks = (EditText) createOrViewTask.findViewById(R.id.txtAssignedBy_Remarks);
        String Remarks = "Manager Rejected|" + txtAssignedBy_Remarks.getText().toString();
        // The prefix "Manager Rejected|" is 17 characters, so a limit of 27 requires at least 10
        // characters of remarks before a rejection is sent.
        if(Remarks.length()<27) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.remarksValidationManager), References.warningAlertType, TasksManagerBL2Activity.this);
            return;
        }
        CentralOperator.displayProgressBar(this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        new PostTask().execute("TaskApprovalByManager", Remarks);
    }

    /**
     * Closes the screen and returns to the previous one.
     */
    public void backAction(View view) {
        this.finish();
    }


    /**
     * The first parameter names the SOAP operation and any further ones carry user text;
     * doInBackground builds the request and returns the result of
     * Communications.createSOAPRequest, and onPostExecute handles it on the main thread.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... param) {
            // Requests the tasks for the logged-in employee number in the app language.
            if (param[0].equals("TaskDisplay")) {
                Job job = new Job();
                SoapObject soapObject = new SoapObject("http://tempuri.org/", "TaskDisplay");
                soapObject.addProperty("EmpNo", CentralOperator.getUSEREMPNO());
                soapObject.addProperty("Lang", CentralOperator.getAppLanguage());
                job.createJob("TaskDisplay", "Huda_Auon_WS001", soapObject);
                return Communications.createSOAPRequest(job);
            } else if (param[0].equals("Display_Employees_ManagerTask")) {
                Job job = new Job();
                SoapObject soapObject = new SoapObject("http://tempuri.org/",  param[0]);
                soapObject.addProperty("EmpNo", CentralOperator.getUSEREMPNO());
                soapObject.addProperty("lang", CentralOperator.getAppLanguage());
                job.createJob( param[0], "Huda_Auon_WS001", soapObject);
                return Communications.createSOAPRequest(job);
            } else if (param[0].equals("TaskInsert")) {
                String subject = param[1];
                String details = param[2];

                // Converts the picker fields into the date strings the service receives.
                String dateFrom = CentralOperator.getDateStringFromVariables(year1, month1, day1);
                String dateTo = CentralOperator.getDateStringFromVariables(year2, month2, day2);
                // Values sent to the service for priority positions 0, 1 and 2.
                String[] itemValues = {"Low", "Medium", "High"};

                // selectedEmployeeIndex and selectedPriorityIndex start at -1. They only become
                // usable positions once the spinner listeners in setUpSpinners report a selection.
                UnknownDataMembers tmpEmployee = employeeList.get(selectedEmployeeIndex);

                Job job = new Job();
                SoapObject soapObject = new SoapObject("http://tempuri.org/", param[0]);
                soapObject.addProperty("subject", subject);
                soapObject.addProperty("details", details);
                soapObject.addProperty("StartDate", dateFrom);
                soapObject.addProperty("DuetDate", dateTo);
                // Every new task is created with the status "Not Started".
                soapObject.addProperty("status", "Not Started");
                soapObject.addProperty("priority", itemValues[selectedPriorityIndex]);
                soapObject.addProperty("Assignby", CentralOperator.getUSEREMPNO());
                soapObject.addProperty("Assign_To", tmpEmployee.DataMember1);
                soapObject.addProperty("Lang", CentralOperator.getAppLanguage());
                job.createJob(param[0], "Huda_Auon_WS001", soapObject);
                return Communications.createSOAPRequest(job);
            } else if (param[0].equals("TaskDelete")) {
                // Resolves the index against list as it stands when the request runs.
                Task tmpTask = list.get(selectedTaskIndex);

                Job job = new Job();
                SoapObject soapObject = new SoapObject("http://tempuri.org/", param[0]);
                soapObject.addProperty("TaskID", tmpTask.ID);
                soapObject.addProperty("Lang", CentralOperator.getAppLanguage());
                job.createJob(param[0], "Huda_Auon_WS001", soapObject);
                return Communications.createSOAPRequest(job);
            } else if(param[0].equals("TaskApprovalByManager")) {
                String AssignedbyRemarks = param[1];
                Task tmpTask = list.get(selectedTaskIndex);

                Job job = new Job();
                SoapObject soapObject = new SoapObject("http://tempuri.org/", param[0]);
                soapObject.addProperty("TaskID", tmpTask.ID);
                soapObject.addProperty("AssignedbyRemarks", AssignedbyRemarks);
                soapObject.addProperty("Lang", CentralOperator.getAppLanguage());
                job.createJob(param[0], "Huda_Auon_WS001", soapObject);
                return Communications.createSOAPRequest(job);
            } else {
                // An unknown operation name sends no request and returns null.
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The progress bar shown before each request is dismissed here, whatever the result.
            CentralOperator.dismissProgressBar();
            // Branches on CentralOperator.getMETHODNAME() rather than on the request's own
            // parameter, so each branch relies on that value naming the call that produced o.
            if (CentralOperator.getMETHODNAME().equals("TaskDisplay")) {
                if (o != null) {
                    DataWrapper obj = (DataWrapper) o;
                    // DataMember2 equal to "True" marks a successful reply.
                    if (obj.DataMember2.equals("True")) {
                        CentralOperator.sendAnalyticsForEvent(TasksManagerBL2Activity.this, "Manager: Tasks List");
                        list.clear();
                        listOrigeenal.clear();
                        // Both fields point at the same server list until a filter assigns list a
                        // new subset.
                        listOrigeenal = obj.myTasks;
                        list = obj.myTasks;

                        setListAdapter();
                        // Builds the filter after the adapter, from the freshly loaded list.
                        setSpinners();
                    } else {
                        // A reply that is not successful shows an empty list and leaves the filter
                        // as it was.
                        list.clear();
                        adapter = new TaskListArrayAdapterBL2(fcm_ApplicationNo, TasksManagerBL2Activity.this, R.layout.view_service_row, list, "TaskDisplay");
                        listView = (ListView) findViewById(R.id.listView);
                        listView.setAdapter(adapter);
                    }
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TasksManagerBL2Activity.this);
                }
                // Runs after every TaskDisplay result, success or not, so the employee list is
                // also refetched after each reload that follows a write.
                CentralOperator.displayProgressBar(TasksManagerBL2Activity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
                new PostTask().execute("Display_Employees_ManagerTask");
            } else if (CentralOperator.getMETHODNAME().equals("Display_Employees_ManagerTask")) {
                if (o != null) {
                    DataWrapper obj = (DataWrapper) o;
                    if (obj.DataMember2.equals("True")) {
                        // Get Employee List
                        employeeList = obj.myObjects;

                    } else {
                        // On an unsuccessful reply, DataMember1 carries the message shown to the
                        // user.
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), obj.DataMember1, References.warningAlertType, TasksManagerBL2Activity.this);
                    }
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TasksManagerBL2Activity.this);
                }
            }  else if (CentralOperator.getMETHODNAME().equals("TaskInsert") || CentralOperator.getMETHODNAME().equals("TaskDelete") || CentralOperator.getMETHODNAME().equals("TaskApprovalByManager") ) {
                if (o != null) {

                    if(CentralOperator.getMETHODNAME().equals("TaskInsert"))
                        CentralOperator.sendAnalyticsForEvent(TasksManagerBL2Activity.this, "Manager: Task Created");
                    else if (CentralOperator.getMETHODNAME().equals("TaskApprovalByManager"))
                        CentralOperator.sendAnalyticsForEvent(TasksManagerBL2Activity.this, "Manager: Task Approved or Rejected");
                    else
                        CentralOperator.sendAnalyticsForEvent(TasksManagerBL2Activity.this, "Manager: Task Deleted");

                    // Write operations return an UnknownDataMembers whose DataMember1 is shown as
                    // the success message.
                    UnknownDataMembers obj = (UnknownDataMembers) o;
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), obj.DataMember1, References.successAlertType, TasksManagerBL2Activity.this);
                    // Closes the task dialog the action came from before the list is reloaded.
                    alertDialog.dismiss();

                    // Reload the task list
                    CentralOperator.displayProgressBar(TasksManagerBL2Activity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
                    new PostTask().execute("TaskDisplay");
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TasksManagerBL2Activity.this);
                }
            }
        }
    }
}
