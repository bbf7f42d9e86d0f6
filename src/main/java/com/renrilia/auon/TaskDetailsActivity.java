/*
 * Shows one task passed in through intent extras and lets the user send a new status with it. A
 * completion percentage is sent only for the in-progress status. onCreate fills the labels, finds
 * the incoming status in a fixed English list, then sets up the seek bar and the status spinner.
 * The spinner's labels come from R.array.TaskStatus, but its position picks the English value, so
 * both lists must match in order and length. actionSubmit builds a TaskUpdate SOAP request from
 * selectedIndex and progress. PostTask sends it off the main thread and then shows the server's
 * message.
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
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TaskDetailsActivity extends AppCompatActivity {

    private TextView txtPercentage;
    /**
     * Position shared by taskStatusEnglish and the spinner; it stays 0 when the incoming status
     * matches no entry.
     */
    private int selectedIndex;
    private String taskID;
    private SeekBar seekBar;
    private TextView lblTaskTitle;
    private TextView lblTaskDetails;
    private TextView lblDeadline;
    private TextView lblAssignee;
    private TextView lblPriority;

    /**
     * Current percentage, seeded from the intent and updated on every seek bar move.
     */
    public int progress;

    ArrayList<String> taskStatusEnglish = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_details);

        CentralOperator.sendAnalyticsForScreen(this, "Employee Task Details");

        lblTaskTitle = (TextView) findViewById(R.id.lblTaskTitle);
        lblTaskDetails = (TextView) findViewById(R.id.lblTaskDetails);
        lblDeadline = (TextView) findViewById(R.id.lblDeadline);
        lblAssignee = (TextView) findViewById(R.id.lblAssignee);
        lblPriority = (TextView) findViewById(R.id.lblPriority);

        Intent intent = getIntent();
        taskID = intent.getStringExtra("ID");
        String taskTitle = intent.getStringExtra("SUBJECT");
        String taskDetails = intent.getStringExtra("DETAILS");
        String deadline = intent.getStringExtra("DUEDATE");
        String assignedTo = intent.getStringExtra("ASSIGNEDBYNAME");
        String priority = intent.getStringExtra("PRIORITY");
        String status = intent.getStringExtra("TASKSTATUS");
        // The float extra is truncated, e.g. 45.7 becomes 45; a missing extra gives 0.
        progress  = (int) intent.getFloatExtra("PERCCOMPLETE", 0);

        lblTaskTitle.setText(taskTitle);
        lblTaskDetails.setText(taskDetails);
        if(taskDetails.equals(""))
            lblTaskDetails.setVisibility(View.GONE);
        lblDeadline.setText(deadline);
        lblAssignee.setText(assignedTo);
        lblPriority.setText(CentralOperator.getStringResourceByName(priority, this));

        // English status values sent to the server, independent of the user's language
        taskStatusEnglish.add("Not Started");
        taskStatusEnglish.add("In Progress");
        taskStatusEnglish.add("Completed");
        taskStatusEnglish.add("Cancelled");
        taskStatusEnglish.add("Suspended");
        // Matching uses equals, so this entry's trailing space must also be present in the status
        // the server sends.
        taskStatusEnglish.add("Waiting on some one ");
        // There is no break, so if an entry appeared twice the last match would win.
        for(int i =0; i < taskStatusEnglish.size();i++){
            if(status.equals(taskStatusEnglish.get(i))) {//get selected index by task status and later on set this index on spinner
                selectedIndex = i;
            }
        }

        setUpSeekBar();
        setUpSpinners();

    }

    /**
     * Index 1 is "In Progress", the only status for which a percentage is entered and sent.
     */
    public void showHideProgress(){
        // if User choose progress for update this task then user can enter progress for task
        if(selectedIndex==1) {
            ((TextView) findViewById(R.id.lblProgress)).setVisibility(View.VISIBLE);
            ((LinearLayout) findViewById(R.id.layoutProgress)).setVisibility(View.VISIBLE);
        }else {
            // other wise this function will hide progress bar
            ((TextView) findViewById(R.id.lblProgress)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.layoutProgress)).setVisibility(View.GONE);
        }
    }

    public void setUpSeekBar() {

        // create seek bar for progress of task
        seekBar = (SeekBar) findViewById(R.id.seekBar1);
        // Set before the listener is attached, so this first value does not go through
        // onProgressChanged.
        seekBar.setProgress(progress);
        txtPercentage = (TextView) findViewById(R.id.txtPercentage);
        // show the initial progress passed in with the task
        txtPercentage.setText(seekBar.getProgress() + " %");

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // this function will execute when progress changed
            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // Stored on every move, but the label only refreshes when the touch ends in
                // onStopTrackingTouch.
                progress = progressValue;
            }

            // this function will execute when start tracking touch
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // this function will execute when stop tracking touch
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                txtPercentage.setText(progress + " %");
            }
        });
    }

    private void setUpSpinners() {

        final Spinner spinner = (Spinner) findViewById(R.id.spinnerTaskStatus);

        // If the spinner is not found, setup is retried on the main thread every 100 ms until it
        // is.
        if (spinner == null) {
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // retry while the spinner is not yet available
                    setUpSpinners();
                }
            }, 100);
        } else {

            // this string variable contain array and this variable must refer to arrays.xml file
            // this is only change status on screen not in api
            String[] taskStatuses = getResources().getStringArray(R.array.TaskStatus);
            // create spinner for task status
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(
                    TaskDetailsActivity.this,
                    R.layout.my_spinner_style,
                    taskStatuses
            ) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // my_spinner_style must be a bare TextView, since both overrides cast the row
                    // view to one.
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(16);
                    return v;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setGravity(Gravity.CENTER);
                    return v;
                }
            };
            spinner.setAdapter(adapter);
            // Shows the incoming status before the listener is attached; only showHideProgress,
            // called from the listener, sets the progress row's visibility.
            spinner.setSelection(selectedIndex);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Keeps selectedIndex in step with the spinner, so actionSubmit sends the
                    // matching English status.
                    selectedIndex = position;
                    showHideProgress();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
        }
    }


    public void backAction(View v){
        finish();
    }

    public void actionSubmit(View v){

        // Any status other than In Progress sends a percentage of 0 whatever the seek bar shows,
        // e.g. Completed with the bar at 80 sends "0".
        String progresss = "0";
        if(selectedIndex==1)
            progresss =String.valueOf(progress);

        SoapObject reqest = new SoapObject("http://tempuri.org/", "TaskUpdate");
        reqest.addProperty("TaskID", taskID);
        reqest.addProperty("TaskStatus", taskStatusEnglish.get(selectedIndex));
        reqest.addProperty("PercComplete", progresss);
        // Remarks are always sent empty from this screen.
        reqest.addProperty("AssignedTo_Remarks", "");
        reqest.addProperty("Lang",CentralOperator.getAppLanguage());

        CentralOperator.displayProgressBar(TaskDetailsActivity.this, getResources().getString(R.string.sPleaseWait), getResources().getString(R.string.sProcessing));
        // The request is built on the main thread and handed to PostTask, which reads it as
        // dto[0].
        new PostTask().execute(reqest);
        }


    // Asynchronous Task for Sending and Receiving Callback from SOAP Server
    private class PostTask extends AsyncTask<SoapObject, Integer, UnknownDataMembers> {

        // ( Pre Execution )
        @Override
        protected void onPreExecute() {

            super.onPreExecute();


        }

        // ( Background Inner Execution )
        @Override
        protected UnknownDataMembers doInBackground(SoapObject... dto) {

            SoapObject request = dto[0];

            Job job = new Job();

            job.createJob(
                    "TaskUpdate",
                    "Task",
                    request
            );
            // The reply is cast to UnknownDataMembers; onPostExecute handles a null result.
            return (UnknownDataMembers) Communications.createSOAPRequest(job);

        }

        // ( Background Inner Progression Update )
        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);

        }

        // ( Post Execution )
        @Override
        protected void onPostExecute( UnknownDataMembers item) {

            super.onPostExecute(item);

            // Dismissed first, so the bar is removed on every branch.
            CentralOperator.dismissProgressBar();

            // TaskUpdate Callback
            if (CentralOperator.getMETHODNAME().equals("TaskUpdate")) {
                // Status Check
                if(item!=null) {

                    // Check if DataMember 2 is success or not
                    if (item.DataMember2.equals("True")) {
                        // On success the server's message is shown through
                        // showAlertViewAndCloseAfter with the success style; a failure uses the
                        // plain alert with the warning style.
                        CentralOperator.sendAnalyticsForEvent(TaskDetailsActivity.this, "Task Status Updated");
                        CentralOperator.showAlertViewAndCloseAfter(getResources().getString(R.string.app_name), item.DataMember1, References.successAlertType, TaskDetailsActivity.this);
                    }
                    else{
                        CentralOperator.sendAnalyticsForEvent(TaskDetailsActivity.this, "Task Status Update Failed");
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), item.DataMember1, References.warningAlertType, TaskDetailsActivity.this);
                    }
                }
                else {

                    // A null reply shows the generic server error text.
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, TaskDetailsActivity.this);

                }


            }
        }
    }
}
