/*
 * Shows one exemption request passed in through the launching intent's extras and lets the manager
 * approve or reject it. Each button shows a progress bar and starts a PostTask with the service
 * method name and the chosen status. The task sends a SOAP request built from the request's code,
 * that status and the app language, off the main thread. Back on the main thread, the reply's flag
 * picks either a success alert, which also logs an analytics event, or a warning alert, each
 * showing the server's message.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ExceptionDetailsActivity extends Activity {

    /**
     * Holds the extras of the request shown: DataMember1 is the date, DataMember4 the
     * justification, DataMember5 the status and DataMember6 the code sent to the server as
     * pT_Code.
     */
    UnknownDataMembers udm = new UnknownDataMembers();
    /**
     * Status of the last action taken, written by the task in the background and read after it
     * ends to name the analytics event, for example "Manager: Exemption MngApproved".
     */
    String ApprovedRejected = "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_details);
        CentralOperator.sendAnalyticsForScreen(ExceptionDetailsActivity.this,"Manager: Exemption Req. Details");

        // Extras are copied into udm on every create; the launching intent is kept when the
        // activity is recreated, so a rotated screen still shows and sends this request.
        Bundle extras = getIntent().getExtras();
        if(extras == null) {
            udm= null;
        } else {
            udm.DataMember1 = extras.getString("DataMember1");
            udm.DataMember2 = extras.getString("DataMember2");
            udm.DataMember3 = extras.getString("DataMember3");
            udm.DataMember4 = extras.getString("DataMember4");
            udm.DataMember5 = extras.getString("DataMember5");
            udm.DataMember6 = extras.getString("DataMember6");
        }

        /** Setting Details **/
        ((TextView) findViewById(R.id.lblDate)).setText(getResources().getString(R.string.lblDate) + ": " + udm.DataMember1);
        ((TextView) findViewById(R.id.lblStatus)).setText(getResources().getString(R.string.lblStatus) + ": " + udm.DataMember5);
        ((EditText)findViewById(R.id.txtJustification)).setText(udm.DataMember4);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void actionApprove(View v){
        CentralOperator.displayProgressBar(ExceptionDetailsActivity.this, "", getResources().getString(R.string.sProcessing));
        PostTask ptask = new PostTask();
        // The first value selects the service method in doInBackground, and the second becomes the
        // status sent as pStatus.
        ptask.execute(new String[]{"Exception_Action_Manager","MngApproved"});
    }

    public void actionReject(View v){
        CentralOperator.displayProgressBar(ExceptionDetailsActivity.this, "", getResources().getString(R.string.sProcessing));
        PostTask ptask = new PostTask();
        ptask.execute(new String[]{"Exception_Action_Manager","MngRejected"});
    }

    public void backAction(View v){
        finish();
    }

    private class PostTask extends AsyncTask<String, Integer, Object>{

        SoapObject request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            Object result = null;
            String methodName = params[0];

            // Stored in the field rather than a local so that onPostExecute, which gets only the
            // result, can still put the status in the event name.
            ApprovedRejected = params[1];

            System.err.println("TaskName="+methodName);

            // Any other method name sends nothing and returns null, which onPostExecute ignores
            // apart from closing the progress bar.
            if(methodName.equals("Exception_Action_Manager")){
                request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("pT_Code",udm.DataMember6);
                request.addProperty("pStatus",ApprovedRejected);
                request.addProperty("plang", CentralOperator.getAppLanguage());
                Job job = new Job();
                // Pairs the method name with the Attendance_Exception service; the object
                // Communications returns is handed to onPostExecute.
                job.createJob(methodName,"Attendance_Exception",request);
                result = Communications.createSOAPRequest(job);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Closed before any check so the progress bar goes away even when the result is null
            // or belongs to another method.
            CentralOperator.dismissProgressBar();

            if(CentralOperator.getMETHODNAME().equals("Exception_Action_Manager")) {
                // This local shadows the field and holds the server's reply: DataMember2 is the
                // success flag and DataMember1 the message to show.
                UnknownDataMembers udm = (UnknownDataMembers) result;
                if (udm != null) {
                    // Only the exact string "True" counts as success; any other value shows the
                    // message as a warning instead.
                    if (udm.DataMember2.equals("True")) {
                        CentralOperator.sendAnalyticsForEvent(ExceptionDetailsActivity.this,"Manager: Exemption "+ApprovedRejected);
                        CentralOperator.showAlertViewAndCloseAfter(getResources().getString(R.string.app_name), udm.DataMember1, References.successAlertType, ExceptionDetailsActivity.this);
                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), udm.DataMember1, References.warningAlertType, ExceptionDetailsActivity.this);
                    }
                }
            }

        }
    }

}
