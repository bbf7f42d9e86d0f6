/*
 * Shows a manager one leave application and lets them approve or reject it. onCreate takes the
 * application number from the launching intent or from the saved state, then starts a PostTask
 * that fetches the details in the background. Its result replaces currentLeave, which
 * populateMyCalls turns into Cell rows and populateListView draws into the layout. The remarks
 * field writes back into currentLeave as the manager types, and actionApprove or actionReject
 * starts a second PostTask carrying that remark and the chosen status. Each action opens the
 * progress bar, and onPostExecute closes it.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LeaveDetailsActivity extends Activity {

    /**
     * Rows to draw, filled by populateMyCalls and read by populateListView; populateMyCalls
     * appends eleven rows without clearing the list first.
     */
    private ArrayList<Cell> myCells;
    /**
     * Identifies the application on the server and is sent with both requests; it is null when the
     * screen starts without extras.
     */
    String ApplicationNo;
    /**
     * Status chosen by the last approve or reject, set in the background call and read in
     * onPostExecute to name the analytics event, e.g. "Manager: Leave Rejected".
     */
    String ApprovedRejected = "";
    /**
     * Starts as an empty object so the action methods have something to read before the details
     * arrive; onPostExecute replaces it with the loaded one.
     */
    Leave currentLeave = new Leave();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the font library can apply its fonts to the views this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_details);
        // Records the screen view with analytics before any data loads.
        CentralOperator.sendAnalyticsForScreen(LeaveDetailsActivity.this, "Manager: Leave Req. Details");

        // Extras
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                ApplicationNo = null;
            } else {
                ApplicationNo = extras.getString("ApplicationNo");
            }
        } else {
            // After recreation the number comes from the bundle written in onSaveInstanceState, so
            // the intent extras are not read again.
            ApplicationNo = (String) savedInstanceState.getSerializable("ApplicationNo");
        }

        // Must exist before the task finishes, because onPostExecute adds rows to it.
        myCells = new ArrayList<Cell>();

        // Get Leave Details
        CentralOperator.checkSession(LeaveDetailsActivity.this);
        // The load request below is sent whatever checkSession on the line above returns; the
        // approve and reject actions, in contrast, send only when it returns true.
        CentralOperator.displayProgressBar(LeaveDetailsActivity.this, "", getResources().getString(R.string.sProcessing));
        // Runs the fetch off the main thread; onPostExecute dismisses the progress bar opened on
        // the line above.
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
        // Reports the menu as ready without inflating any items into it.
        return true;
    }

    /**
     * Turns the loaded leave into label rows in display order, with the manager remarks as the
     * only editable row; calling it again would append the same eleven rows a second time.
     */
    void populateMyCalls() {
        myCells.add(new Cell(getResources().getString(R.string.EmployeeNoHint), "Label", currentLeave.getEMPNO(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.FullNameHint), "Label", currentLeave.getEMPNAME(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.JobTitle), "Label", currentLeave.getJOBTITLE(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.lblLeaveType), "Label", currentLeave.getLEAVENAME(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.lblFromDate), "Label", currentLeave.getFROMDATE(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.lblToDate), "Label", currentLeave.getTODATE(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.lblDays), "Label", currentLeave.getDAYS(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.AppDate), "Label", currentLeave.getAPPDATE(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.AppNo), "Label", currentLeave.getAPPLICATIONNO(), "", ""));
        myCells.add(new Cell(getResources().getString(R.string.EmpRemarks), "Label", currentLeave.getREGREMARK(), "", ""));
        // Its value starts empty and its hint comes from resources; populateListView links it to
        // currentLeave's remark.
        myCells.add(new Cell(getResources().getString(R.string.ManagerRemarks), "EditText", "", getResources().getString(R.string.hintRemarks), ""));
    }

    /**
     * Builds one horizontal row per cell and appends it to the container: a title, a colon, then a
     * relative layout holding either a text value or the remark editor. Each row is tagged with
     * its zero-based position.
     */
    private void populateListView() {
        int count = 0;
        for (Cell cell : myCells) {
            count += 1;
            final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearRowLayout);
            final LinearLayout rowLayout = new LinearLayout(LeaveDetailsActivity.this);
            rowLayout.setTag(count - 1);
            rowLayout.setBackgroundResource(R.drawable.my_custom_row_layout);
            rowLayout.setClickable(true);
            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowLayoutParams.setMargins(0, 12, 0, 0);
            rowLayout.setOrientation(LinearLayout.HORIZONTAL);
            registerForContextMenu(rowLayout);
            rowLayout.setLayoutParams(rowLayoutParams);
            rowLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Title
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // For larger devices
            int textviewTitleWidth = 110;
            // On screens wider than 480 pixels the title gets half the extra width minus 20; for a
            // width of 720 that is 110 + (240 / 2 - 20) = 210, while 480 or less keeps 110.
            if (width > 480) {
                int remainingXLengthInLargerDevices = width - 480;
                textviewTitleWidth += ((remainingXLengthInLargerDevices / 2) - 20);
            }

            TextView txtTitle = new TextView(LeaveDetailsActivity.this);
            txtTitle.setWidth(textviewTitleWidth);
            RelativeLayout.LayoutParams txtTitleLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            txtTitleLayout.setMargins(0, 0, 0, 0);
            txtTitleLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            txtTitle.setLayoutParams(txtTitleLayout);
            txtTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf"));
            txtTitle.setTextAppearance(this, android.R.style.TextAppearance_Small);

            // Colon
            TextView txtColon = new TextView(LeaveDetailsActivity.this);
            txtColon.setText(":");
            txtColon.setTextAppearance(this, android.R.style.TextAppearance_Small);

            RelativeLayout relativeLayout = new RelativeLayout(LeaveDetailsActivity.this);
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            relativeLayout.setLayoutParams(relativeLayoutParams);
            relativeLayout.setTag(count + 1988);

            // Value
            if (cell.cellType.equals("Label")) {
                TextView txtValue = new TextView(LeaveDetailsActivity.this);
                relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.setMargins(12, 0, 0, 0);
                relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
                txtValue.setLayoutParams(relativeLayoutParams);
                txtValue.setText(cell.cellValue);
                // Tagged with the row count plus the same offset used for the remark editor below.
                txtValue.setTag(count + 2013);
                txtValue.setTextAppearance(this, android.R.style.TextAppearance_Small);
                relativeLayout.addView(txtValue);
            } else if (cell.cellType.equals("EditText")) {
                final EditText editText = new EditText(LeaveDetailsActivity.this);
                editText.setTag(count + 2013);
                editText.setHeight(10);
                editText.setHint(cell.cellHint);
                editText.setBackgroundResource(R.drawable.custom_edit_text);
                editText.setBackgroundColor(Color.TRANSPARENT);
                relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                relativeLayoutParams.setMargins(0, -7, 0, 0);
                editText.setLayoutParams(relativeLayoutParams);
                editText.setTextAppearance(this, android.R.style.TextAppearance_Small);
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                editText.setMaxLines(1);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Every edit copies the full text into currentLeave, so the action methods
                        // read the remark from there rather than from the view.
                        currentLeave.setDEPARTMENTREMARK(s.toString());
                    }
                });
                relativeLayout.addView(editText);
            }

            // Set Views
            txtTitle.setText(cell.cellTitle);
            rowLayout.addView(txtTitle);
            rowLayout.addView(txtColon);
            rowLayout.addView(relativeLayout);
            linearLayout.addView(rowLayout);
        }
    }

    /**
     * Runs one server call per execute, chosen by the first argument, and hands its result to
     * onPostExecute on the main thread.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... strings) {
            // strings[0] picks the call; for the approval call strings[1] carries the status.
            String TaskName = strings[0];
            System.err.println("TaskName=" + TaskName);
            // Get Leave Details
            if (TaskName.equals("GetLeaveApplicationDetails")) {
                // Request
                SoapObject request = new SoapObject("http://tempuri.org/", "GetLeaveApplicationDetails");
                // Each request carries the user's employee number, session id and language from
                // CentralOperator alongside the application number.
                request.addProperty("UserEmpNo", CentralOperator.getEMPNO());
                request.addProperty("ApplicationNo", ApplicationNo);
                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                // Packs the operation name, the service name and the request into a Job; the value
                // Communications.createSOAPRequest returns becomes the task result.
                job.createJob("GetLeaveApplicationDetails", "Huda_Auon_WS001", request);
                return Communications.createSOAPRequest(job);
            } else if (TaskName.equals("LeaveApprovalByManager")) {
                // Kept in the field so onPostExecute can build the analytics label after the call.
                ApprovedRejected = strings[1];
                // Request
                SoapObject request = new SoapObject("http://tempuri.org/", "LeaveApprovalByManager");
                request.addProperty("UserEmpNo", CentralOperator.getEMPNO());
                request.addProperty("ApplicationNo", ApplicationNo);
                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("ApprovalStatus", ApprovedRejected);
                // The remark is whatever the watcher last stored, or the empty string set when the
                // details loaded.
                request.addProperty("ManagerRemarks", currentLeave.getDEPARTMENTREMARK());
                request.addProperty("EmpNo", currentLeave.getEMPNO());
                request.addProperty("EmpName", currentLeave.getEMPNAME());
                request.addProperty("LeaveName", currentLeave.getLEAVENAME());
                request.addProperty("lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob("LeaveApprovalByManager", "Huda_Auon_WS001", request);
                return Communications.createSOAPRequest(job);
            }
            // Task names other than the two above produce a null result.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Closes the progress bar opened by onCreate or by the action that started the task,
            // whatever the outcome.
            CentralOperator.dismissProgressBar();

            // Branches on the method name reported by CentralOperator rather than on the task name
            // passed to execute.
            if (CentralOperator.getMETHODNAME().equals("GetLeaveApplicationDetails")) {
                if (result != null) {
                    // The details result is cast to Leave, and its remark is cleared so the
                    // approval request starts from an empty remark.
                    currentLeave = (Leave) result;
                    currentLeave.setDEPARTMENTREMARK("");
                    // Populate Controls
                    populateMyCalls();
                    // Must follow populateMyCalls, since it draws only what is already in myCells.
                    populateListView();
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType, LeaveDetailsActivity.this);
                }
            } else if (CentralOperator.getMETHODNAME().equals("LeaveApprovalByManager")) {
                // A null result on approval shows the server error.
                UnknownDataMembers response = (UnknownDataMembers) result;
                if (response != null) {
                    // DataMember3 holds the success flag as the text "True" and DataMember2 the
                    // message; success sends an analytics event and shows a success alert,
                    // anything else shows the message as a warning.
                    if (response.DataMember3.equals("True")) {
                        // Google Analytics Event
                        CentralOperator.sendAnalyticsForEvent(LeaveDetailsActivity.this, "Manager: Leave " + ApprovedRejected);
                        CentralOperator.showAlertViewAndCloseAfter(getResources().getString(R.string.app_name), response.DataMember2, References.successAlertType, LeaveDetailsActivity.this);
                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), response.DataMember2, References.warningAlertType, LeaveDetailsActivity.this);
                    }
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType, LeaveDetailsActivity.this);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Approval is sent even with an empty remark, so only the session check can stop it.
     */
    public void actionApprove(View view) {
        if (currentLeave.getDEPARTMENTREMARK() == "" || currentLeave.getDEPARTMENTREMARK() == null) {
            currentLeave.setDEPARTMENTREMARK("");
        }
        // The request is sent only when checkSession returns true.
        if (CentralOperator.checkSession(LeaveDetailsActivity.this)) {
            CentralOperator.displayProgressBar(LeaveDetailsActivity.this, "", getResources().getString(R.string.sProcessing));
            new PostTask().execute("LeaveApprovalByManager", "Approved");
        }
    }

    /**
     * Rejection needs a remark: when there is none, a warning is shown and no request is sent.
     */
    public void actionReject(View view) {
        if (currentLeave.getDEPARTMENTREMARK() == null || currentLeave.getDEPARTMENTREMARK().equals("")) {

            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.DepartmentRemarksEmpty), References.warningAlertType, LeaveDetailsActivity.this);
            return;
        }

        if (CentralOperator.checkSession(LeaveDetailsActivity.this)) {
            CentralOperator.displayProgressBar(LeaveDetailsActivity.this, "", getResources().getString(R.string.sProcessing));
            new PostTask().execute("LeaveApprovalByManager", "Rejected");
        }
    }

    public void backAction(View view) {
        // Closes the screen without sending anything.
        finish();
    }
}
