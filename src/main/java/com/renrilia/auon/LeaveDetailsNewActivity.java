/*
 * Shows a manager one leave application in fixed views and lets them approve it, reject it or open
 * its attachment. onCreate reads the application number from the intent or the saved state and
 * starts a PostTask that loads the details; onPostExecute stores them in currentLeave and fills
 * the labels through populateMyCalls. The remark is read from its field only when an action button
 * is pressed, copied into currentLeave and sent with the chosen status by a second PostTask. The
 * reply to that call decides between a success alert and a warning.
 */
package com.renrilia.auon;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LeaveDetailsNewActivity extends AppCompatActivity {

    /**
     * Identifies the application in both requests; it is null when the screen starts without
     * extras.
     */
    String ApplicationNo;
    /**
     * Set in the background approval call and read afterwards to label the analytics event.
     */
    String ApprovedRejected = "";
    /**
     * Empty until the details load; the action methods write the typed remark into it before
     * sending.
     */
    Leave currentLeave = new Leave();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_details_new);

        // Google Analytics Screen
        CentralOperator.sendAnalyticsForScreen(LeaveDetailsNewActivity.this, "Manager: Leave Req. Details");

        // Extras
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                ApplicationNo = null;
            } else {
                ApplicationNo = extras.getString("ApplicationNo");
            }
        } else {
            // Restores the number saved by onSaveInstanceState after recreation instead of reading
            // the intent again.
            ApplicationNo = (String) savedInstanceState.getSerializable("ApplicationNo");
        }

        // Get Leave Details
        CentralOperator.displayProgressBar(LeaveDetailsNewActivity.this, "", getResources().getString(R.string.sProcessing));
        // onPostExecute closes the progress bar opened above and fills the views.
        new PostTask().execute("GetLeaveApplicationDetails");
    }

    // Keeps the number for the recreated screen, which reads it back under the same key.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ApplicationNo", ApplicationNo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Fills the fixed text views from currentLeave and joins several fields per label, e.g. a name
     * and employee number become "Name (12345)".
     */
    void populateMyCalls() {
        ((TextView) findViewById(R.id.txtEmpName)).setText(currentLeave.getEMPNAME() + " (" + currentLeave.getEMPNO() + ")");
        ((TextView) findViewById(R.id.txtDesignation)).setText(currentLeave.getJOBTITLE());
        ((TextView) findViewById(R.id.txtLeaveType)).setText(currentLeave.getLEAVENAME() + " (" + getResources().getString(R.string.AppNo) + " " + currentLeave.getAPPLICATIONNO() + ")");
        ((TextView) findViewById(R.id.txtDates)).setText(getResources().getString(R.string.lblFrom) + " " + currentLeave.getFROMDATE() + " " + getResources().getString(R.string.lblTo) + " " + currentLeave.getTODATE() + ", " + getResources().getString(R.string.lblDays) + ": " + currentLeave.getDAYS());
        ((TextView) findViewById(R.id.txtAppliedOn)).setText(getResources().getString(R.string.lblAppliedOn) + " " + currentLeave.getAPPDATE());
        ((TextView) findViewById(R.id.txtRequesterRemarks)).setText(getResources().getString(R.string.EmpRemarks) + ": " + currentLeave.getREGREMARK());
        ((TextView) findViewById(R.id.txtManagerRemarks)).setText(getResources().getString(R.string.ManagerRemarks) + ":");
        // Attachment
        if (currentLeave.getATTACHMENTURL() != null && !currentLeave.getATTACHMENTURL().equals("")) {
            findViewById(R.id.btnViewAttachment).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnViewAttachment).setVisibility(View.GONE);
        }
    }

    /**
     * Sends one of two server calls chosen by the first argument; any other name gives a null
     * result.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... strings) {
            String TaskName = strings[0];
            System.err.println("TaskName=" + TaskName);
            // Get Leave Details
            if (TaskName.equals("GetLeaveApplicationDetails")) {
                // Request
                SoapObject request = new SoapObject("http://tempuri.org/", "GetLeaveApplicationDetails");
                request.addProperty("UserEmpNo", CentralOperator.getEMPNO());
                request.addProperty("ApplicationNo", ApplicationNo);
                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob("GetLeaveApplicationDetails", "Huda_Auon_WS001", request);
                return Communications.createSOAPRequest(job);
            } else if (TaskName.equals("LeaveApprovalByManager")) {
                // The second argument is the status text, kept in the field for the analytics
                // label.
                ApprovedRejected = strings[1];
                // Request
                SoapObject request = new SoapObject("http://tempuri.org/", "LeaveApprovalByManager");
                request.addProperty("UserEmpNo", CentralOperator.getEMPNO());
                request.addProperty("ApplicationNo", ApplicationNo);
                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("ApprovalStatus", ApprovedRejected);
                // The remark was copied from the field by the action method just before execute
                // was called.
                request.addProperty("ManagerRemarks", currentLeave.getDEPARTMENTREMARK());
                request.addProperty("EmpNo", currentLeave.getEMPNO());
                request.addProperty("EmpName", currentLeave.getEMPNAME());
                request.addProperty("LeaveName", currentLeave.getLEAVENAME());
                request.addProperty("lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob("LeaveApprovalByManager", "Huda_Auon_WS001", request);
                // The reply becomes the task result that onPostExecute receives.
                return Communications.createSOAPRequest(job);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Closes the progress bar whatever the outcome.
            CentralOperator.dismissProgressBar();

            // Branches on the method name held by CentralOperator, not on the task argument.
            if (CentralOperator.getMETHODNAME().equals("GetLeaveApplicationDetails")) {
                if (result != null) {
                    currentLeave = (Leave) result;
                    // Cleared so the remark sent with a decision comes only from the field.
                    currentLeave.setDEPARTMENTREMARK("");
                    // Populate Controls
                    populateMyCalls();
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType, LeaveDetailsNewActivity.this);
                }
            } else if (CentralOperator.getMETHODNAME().equals("LeaveApprovalByManager")) {
                // A null result on approval shows the server error.
                UnknownDataMembers response = (UnknownDataMembers) result;
                if (response != null) {
                    // DataMember3 set to "True" marks success; DataMember2 is the message shown in
                    // the success alert and in the warning alike.
                    if (response.DataMember3.equals("True")) {
                        // Google Analytics Event
                        CentralOperator.sendAnalyticsForEvent(LeaveDetailsNewActivity.this, "Manager: Leave " + ApprovedRejected);
                        CentralOperator.showAlertViewAndCloseAfter(getResources().getString(R.string.app_name), response.DataMember2, References.successAlertType, LeaveDetailsNewActivity.this);
                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), response.DataMember2, References.warningAlertType, LeaveDetailsNewActivity.this);
                    }
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType, LeaveDetailsNewActivity.this);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void actionApprove(View view) {
        // Reads the field at press time; getText().toString() gives an empty string when nothing
        // was typed.
        String managerRemarks = ((EditText) findViewById(R.id.etManagerRemakrs)).getText().toString();
        currentLeave.setDEPARTMENTREMARK(managerRemarks);
        if (currentLeave.getDEPARTMENTREMARK().equals("") || currentLeave.getDEPARTMENTREMARK() == null) {
            currentLeave.setDEPARTMENTREMARK("");
        }
        // Approval is sent even when nothing was typed; only the session check can stop it.
        if (CentralOperator.checkSession(LeaveDetailsNewActivity.this)) {
            CentralOperator.displayProgressBar(LeaveDetailsNewActivity.this, "", getResources().getString(R.string.sProcessing));
            new PostTask().execute("LeaveApprovalByManager", "Approved");
        }
    }

    /**
     * Rejection requires a remark; with an empty field a warning is shown and nothing is sent.
     */
    public void actionReject(View view) {
        String managerRemarks = ((EditText) findViewById(R.id.etManagerRemakrs)).getText().toString();
        currentLeave.setDEPARTMENTREMARK(managerRemarks);
        if (currentLeave.getDEPARTMENTREMARK().equals("") || currentLeave.getDEPARTMENTREMARK() == null) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.DepartmentRemarksEmpty), References.warningAlertType, LeaveDetailsNewActivity.this);
            return;
        }

        if (CentralOperator.checkSession(LeaveDetailsNewActivity.this)) {
            CentralOperator.displayProgressBar(LeaveDetailsNewActivity.this, "", getResources().getString(R.string.sProcessing));
            new PostTask().execute("LeaveApprovalByManager", "Rejected");
        }
    }

    /**
     * Opens the attachment in whatever app handles the URL. When the text contains "https",
     * everything before its first occurrence is dropped and the scheme put back, so "abc" +
     * "https" + "rest" becomes "https" + "rest"; any text after a second occurrence is lost.
     */
    public void actionViewAttachment(View view) {
        try {
            String attachmentUrl = currentLeave.getATTACHMENTURL();
            if (attachmentUrl != null) {
                if (attachmentUrl.contains("https")) {
                    String[] url = attachmentUrl.split("https");
                    attachmentUrl = "https" + url[1];
                }
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(attachmentUrl));
            startActivity(browserIntent);
        } catch (Exception ex) {
            System.err.println(ex.toString());
        }
    }

    public void backAction(View view) {
        // Closes the screen without sending anything.
        finish();
    }
}
