/*
 * Shows one task received through Intent extras and lets the assignee change its status, progress
 * and remarks, then sends the change to a SOAP service. onCreate fills the labels and maps the
 * incoming status text to an index in taskStatusEnglish. It then builds the seek bar and switches
 * to a read-only layout for closed tasks, and only after that builds the status spinner.
 * selectedIndex and progress are shared state: the spinner and seek bar listeners write them,
 * showHideProgress reads selectedIndex to show or hide sections, and actionSubmit reads both to
 * build the request. PostTask runs the request off the main thread and reports the outcome in an
 * alert.
 */
package com.renrilia.auon;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TaskDetailsBL2Activity extends AppCompatActivity {

    private TextView txtPercentage, lblTaskTitle, lblTaskDetails, lblDeadline, lblAssignee, lblPriority;
    private SeekBar seekBar;
    private String taskID;
    /**
     * Status keys in the same order as the spinner entries, so a spinner position indexes straight
     * into this list; the entry at selectedIndex is the value sent as TaskStatus.
     */
    ArrayList<String> taskStatusEnglish = new ArrayList<>();

    /**
     * Index into taskStatusEnglish: 0 Not Started, 1 In Progress, 2 Completed, 3 Uncompleted. It
     * stays 0 when the incoming status matches no entry.
     */
    private int selectedIndex;
    /**
     * Seek bar value, seeded from the PERCCOMPLETE extra and overwritten on every seek bar change.
     */
    public int progress;
    /**
     * Manager remarks in the form "<status key>|<remarks>"; read from the Intent only for closed
     * tasks, otherwise left empty.
     */
    private String ASSIGNEDBY_REMARKS = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details_bl2);
        CentralOperator.sendAnalyticsForScreen(this,"Employee Task Details");

        lblTaskTitle = (TextView) findViewById(R.id.lblTaskTitle);
        lblTaskDetails = (TextView) findViewById(R.id.lblTaskDetails);
        lblDeadline = (TextView) findViewById(R.id.lblDeadline);
        lblAssignee = (TextView) findViewById(R.id.lblAssignee);
        lblPriority = (TextView) findViewById(R.id.lblPriority);

        Intent i = getIntent();
        taskID = i.getStringExtra("ID");
        String subject = i.getStringExtra("SUBJECT");
        String details = i.getStringExtra("DETAILS");
        String duedate = i.getStringExtra("DUEDATE");
        // Combines name and code, e.g. name "N" and code "7" give "N (7)".
        String assignee = i.getStringExtra("ASSIGNEDBYNAME") + " (" + i.getStringExtra("ASSIGNEDBY") + ")";
        String priority = i.getStringExtra("PRIORITY");
        String remarks = i.getStringExtra("ASSIGNEDTO_REMARKS");

        String taskStatus = i.getStringExtra("TASKSTATUS");
        // The float is truncated toward zero, so 45.9 becomes 45; a missing extra gives 0.
        progress = (int) i.getFloatExtra("PERCCOMPLETE", 0);

        lblTaskTitle.setText(subject);
        lblTaskDetails.setText(details);
        if (details.equals(""))
            lblTaskDetails.setVisibility(View.GONE);

        lblDeadline.setText(duedate);
        lblAssignee.setText(assignee);
        // The priority extra is a resource name that is resolved to localized text.
        lblPriority.setText(CentralOperator.getStringResourceByName(priority, this));

        taskStatusEnglish.add("Not Started");
        taskStatusEnglish.add("In Progress");
        taskStatusEnglish.add("Completed");
        taskStatusEnglish.add("Uncompleted");

        // Exact, case-sensitive match against the English keys, e.g. "Completed" sets
        // selectedIndex to 2.
        for (int j = 0; j < taskStatusEnglish.size(); j++) {
            if (taskStatus.equals(taskStatusEnglish.get(j)))
                selectedIndex = j;
        }

        // Must run before setUpSpinners, because setSelection there fires onItemSelected, which
        // calls showHideProgress on the views set up here.
        setUpSeekBar();

        // Indexes 2 and 3 mark a closed task: the spinner is disabled, the update button becomes a
        // plain label with no click handler, and the assignee's remarks are shown read-only.
        if(selectedIndex > 1){
            ((Spinner)findViewById(R.id.spinnerTaskStatus)).setEnabled(false);

            ASSIGNEDBY_REMARKS = i.getStringExtra("ASSIGNEDBY_REMARKS");

            ((Button)findViewById(R.id.btnUpdate)).setBackground(null);
            ((Button)findViewById(R.id.btnUpdate)).setText(getResources().getString(R.string.taskReadonly));
            ((Button)findViewById(R.id.btnUpdate)).setTextColor(getResources().getColor(R.color.textColorGray));
            ((Button)findViewById(R.id.btnUpdate)).setOnClickListener(null);

            ((LinearLayout)findViewById(R.id.layoutRemakrs)).setVisibility(View.VISIBLE);

            ((EditText)findViewById(R.id.txtRemarks)).setText(remarks);
            ((EditText)findViewById(R.id.txtRemarks)).setEnabled(false);

            // Only the text after the first '|' is shown as the manager's remarks, e.g. "K|Redo
            // the report" shows "Redo the report"; the limit of 2 keeps any later '|' inside the
            // remarks.
            if(!ASSIGNEDBY_REMARKS.equals("")) {
                String[] ASSIGNEDBY_REMARKS_Array = ASSIGNEDBY_REMARKS.split("\\|", 2);

                ((LinearLayout) findViewById(R.id.layoutManagerRemarks)).setVisibility(View.VISIBLE);
                ((EditText) findViewById(R.id.txtManagerRemarks)).setText(ASSIGNEDBY_REMARKS_Array[1]);
                ((EditText) findViewById(R.id.txtManagerRemarks)).setEnabled(false);
            }

        }


        // Runs after ASSIGNEDBY_REMARKS is read, because the spinner label for a closed task
        // includes the manager's status key.
        setUpSpinners();

    }

    /**
     * Index 1 shows the progress controls; 2 or 3 hide them and show the remarks field where the
     * reason is typed; 0 hides progress and both remark sections.
     */
    public void showHideProgress(){
        if(selectedIndex == 1) {
            ((TextView) findViewById(R.id.lblProgress)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layoutProgress)).setVisibility(View.VISIBLE);
        }
        else if (selectedIndex > 1) {
            ((LinearLayout) findViewById(R.id.layoutRemakrs)).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.lblProgress)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutProgress)).setVisibility(View.GONE);
        }
        else {
            ((TextView) findViewById(R.id.lblProgress)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutProgress)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutManagerRemarks)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutRemakrs)).setVisibility(View.GONE);
        }
    }

    /**
     * The label starts at the incoming progress; during a drag only the progress field changes,
     * and the label is refreshed when the finger lifts.
     */
    public void setUpSeekBar(){
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        seekBar.setProgress(progress);

        txtPercentage = (TextView) findViewById(R.id.txtPercentage);
        txtPercentage.setText(seekBar.getProgress()+" %");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progresValue, boolean fromUser) {
                // Storing every step keeps progress current, so actionSubmit sends the last value
                // the user moved to.
                progress = progresValue;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                txtPercentage.setText(progress+" %");
            }
        });
    }

    /**
     * If the spinner is not found yet, the method reposts itself every 100 ms on the main thread
     * until it is.
     */
    private void setUpSpinners(){
        Spinner s = (Spinner) findViewById(R.id.spinnerTaskStatus);
        if(s == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpSpinners();
                }
            }, 100L);
        }
        else {
            // Localized labels whose order must match taskStatusEnglish, because positions are
            // used as indexes into that list.
            final String[] menuItems = getResources().getStringArray(R.array.TaskStatusBL2);

            if(selectedIndex > 1 && !ASSIGNEDBY_REMARKS.equals("")){
                String[] ASSIGNEDBY_REMARKS_Array = ASSIGNEDBY_REMARKS.split("\\|", 2);

                // For a closed task with manager remarks, the selected label gets the localized
                // key appended, e.g. "Completed - <text for K>".
                menuItems[selectedIndex] = menuItems[selectedIndex] + " - " + CentralOperator.getStringResourceByName(ASSIGNEDBY_REMARKS_Array[0], this);
            }

            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_style, menuItems) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(16);
                    return v;

                }
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };
            s.setAdapter(adapter);
            s.setSelection(selectedIndex);
            s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // The spinner position is stored as is; it indexes taskStatusEnglish in
                    // actionSubmit.
                    selectedIndex = i;
                    showHideProgress();
                }

                @Override
                public void onNothingSelected(AdapterView adapterView) {
                }
            });
        }
    }

    public void backAction(View view) {
        finish();
    }

    /**
     * Checks the remarks, builds a TaskUpdate SOAP request, shows a progress dialog and hands the
     * job to PostTask.
     */
    public void actionSubmit(View view) {
        String remarks = ((EditText)findViewById(R.id.txtRemarks)).getText().toString();

        // Uncompleted (index 3) needs at least 10 characters of remarks; 9 characters shows a
        // warning and nothing is sent.
        if(selectedIndex == 3 && remarks.length() < 10){
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.remarksValidation), References.warningAlertType,this);
            return;
        }

        String percentage;
        // Only In Progress sends the seek bar value; e.g. moving to 60 and then choosing Completed
        // sends "0".
        if(selectedIndex == 1) {
            percentage = String.valueOf(progress);
        }
        else {
            percentage = "0";
        }

        SoapObject soapObject = new SoapObject("http://tempuri.org/", "TaskUpdate");

        soapObject.addProperty("TaskID", taskID);
        // The English key is sent, not the localized spinner label.
        soapObject.addProperty("TaskStatus", taskStatusEnglish.get(selectedIndex));
        soapObject.addProperty("PercComplete", percentage);
        soapObject.addProperty("AssignedTo_Remarks", remarks);
        soapObject.addProperty("Lang", CentralOperator.getAppLanguage());

        // Dismissed in each branch of onPostExecute that follows a TaskUpdate.
        CentralOperator.displayProgressBar(this, getResources().getString(R.string.sPleaseWait), getResources().getString(R.string.sProcessing));

        Job mJob = new Job();
        mJob.createJob("TaskUpdate", "Task", soapObject);
        new PostTask().execute(mJob);

    }

    public class PostTask extends AsyncTask<Job, Integer, UnknownDataMembers> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UnknownDataMembers doInBackground(Job... jobs) {
            return (UnknownDataMembers) Communications.createSOAPRequest(jobs[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(UnknownDataMembers result) {
            super.onPostExecute(result);

            // The branch is picked from the method name held by CentralOperator, not from the job
            // passed in; TaskUpdate shows alerts, TotalNotification updates the open-task count.
            if (CentralOperator.getMETHODNAME().equals("TaskUpdate")) {
                if (result != null) {
                    // DataMember2 of "True" marks success; DataMember1 carries the message shown
                    // in either alert.
                    if (result.DataMember2.equals("True")) {

                        CentralOperator.sendAnalyticsForEvent(TaskDetailsBL2Activity.this,"Task Status Updated");

                        CentralOperator.showAlertViewAndCloseAfter(getResources().getString(R.string.app_name), result.DataMember1, References.successAlertType, TaskDetailsBL2Activity.this);
                        CentralOperator.dismissProgressBar();
                    } else {
                        CentralOperator.dismissProgressBar();

                        CentralOperator.sendAnalyticsForEvent(TaskDetailsBL2Activity.this,"Task Status Update Failed");

                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), result.DataMember1, References.warningAlertType, TaskDetailsBL2Activity.this);
                    }
                } else {
                    CentralOperator.dismissProgressBar();
                    // A null result means no response could be turned into data, so a generic
                    // server error is shown.
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TaskDetailsBL2Activity.this);
                }
            }
            else if(CentralOperator.getMETHODNAME().equals("TotalNotification")){
                CentralOperator.dismissProgressBar();
                if (result != null) {
                    if (result.DataMember2.equals("True")) {
                        // DataMember4 must hold a decimal integer string for Integer.valueOf to
                        // parse.
                        CentralOperator.TotalTasksOpen = Integer.valueOf(result.DataMember4);
                    } else {
                        CentralOperator.TotalTasksOpen = 0;
                    }

                }
            }



        }
    }
}
