/*
 * Shows a manager's pending leave requests and attendance exceptions in one sectioned list,
 * refreshed on every resume by a chain of three SOAP calls run one after another. onResume shows a
 * progress bar and starts the leaves call. Its reply fills myLeaves and starts the exceptions
 * call, whose reply fills myExceptions, builds the list and starts the notification-count call.
 * That last call updates the shared counters in CentralOperator and hides the bar. The click
 * handler maps a row position back into the two lists, assuming the order header, leaves, header,
 * exceptions, and opens the matching detail screen.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LeaveApprovalActivity extends Activity {
    /**
     * Replaced with a new list after each successful leaves call, and kept unchanged when that
     * call returns null.
     */
    private List<Leave> myLeaves = new ArrayList<Leave>();
    /**
     * Replaced only when the exceptions reply reports "True" in DataMember2; otherwise the rows
     * from an earlier resume stay.
     */
    private ArrayList<UnknownDataMembers> myExceptions = new ArrayList<>();
    /**
     * fcm_ApplicationNo starts empty and stays so when the launching intent carries no extras. It
     * is handed to the adapter together with the exceptions.
     */
    ArrayAdapter<Leave> adapter; String fcm_ApplicationNo="";

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the Calligraphy library can apply its fonts to every view this
        // screen inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_approval);
        CentralOperator.sendAnalyticsForScreen(this,"Manager: Approvals");
        // This has to come after setContentView, because the list view is looked up in the
        // inflated layout.
        registerClickCallback();

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                // The "" default means a missing key leaves the number empty rather than null.
                fcm_ApplicationNo= extras.getString("ReqIdNo","");
            }
        } else {
            // On recreation the value is read back from the key that onSaveInstanceState wrote.
            fcm_ApplicationNo= (String) savedInstanceState.getSerializable("ReqIdNo");
        }
    }

    // Keeps the number for the recreated screen, which reads it back under the same key.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ReqIdNo", fcm_ApplicationNo);
    }

    @Override
    protected void onResume(){
        super.onResume();
        // This bar stays up until the TotalNotification step, the third call in the chain,
        // dismisses it.
        CentralOperator.displayProgressBar(this, "",
                getResources().getString(R.string.sProcessing));

        // This runs on every resume, so coming back from a detail screen fetches fresh data.
        new PostTask().execute("GetPendingLeavesForApproval");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any menu items.
        return true;
    }

    /**
     * Rows hold empty strings, and the adapter draws them from the lists set on it. For example, 3
     * leaves and 2 exceptions give a header at 0, leaves at 1 to 3, a header at 4 and exceptions
     * at 5 and 6.
     */
    private void populateListView() {
        ListView list = (ListView) findViewById(R.id.listViewLeaveApproval);
        SectionedListAdapter sectionAdapter=new SectionedListAdapter(this);
        sectionAdapter.setLeaves(myLeaves);
        sectionAdapter.addSectionHeaderItem(getResources().getString(R.string.title_activity_leave_req));

        // Blank numbers are already removed in onPostExecute, so the leave rows match
        // myLeaves.size(), which the click handler relies on.
        for (int i = 0; i < myLeaves.size(); i++)
            if(!myLeaves.get(i).getAPPLICATIONNO().equals(""))
                sectionAdapter.addItem("");

        sectionAdapter.setExceptions(myExceptions, fcm_ApplicationNo);
        sectionAdapter.addSectionHeaderItem(getResources().getString(R.string.sExceptions));
        for (int i = 0; i < myExceptions.size(); i++)
            sectionAdapter.addItem("");

        list.setAdapter(sectionAdapter);
    }

    private void registerClickCallback() {
        ListView list = (ListView) findViewById(R.id.listViewLeaveApproval);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View viewClicked,
                                    int position, long id) {

                // With 3 leaves, position 3 is the last leave (3 < 3 is false). Position 4 is the
                // exceptions header, which gives pos -1 below and is ignored. Position 5 gives
                // exception index 0.
                if(myLeaves.size() < position)
                {
                    if(myExceptions.size()==0) return;

                    // Skip the leaves and both section headers
                    int pos=position - (myLeaves.size()+2);
                    if(pos < 0) return;

                    UnknownDataMembers clickedObject = myExceptions.get(pos);

                    Intent intent = new Intent(LeaveApprovalActivity.this, ExceptionDetailsActivity.class);
                    intent.putExtra("DataMember1", clickedObject.DataMember1);
                    intent.putExtra("DataMember2", clickedObject.DataMember2);
                    intent.putExtra("DataMember3", clickedObject.DataMember3);
                    intent.putExtra("DataMember4", clickedObject.DataMember4);
                    intent.putExtra("DataMember5", clickedObject.DataMember5);
                    intent.putExtra("DataMember6", clickedObject.DataMember6);
                    startActivity(intent);
                }
                else
                {
                    if(myLeaves.size()==0) return;

                    // This skips the first header. Position 0 gives -1 and is ignored.
                    int pos=position - 1;
                    if(pos < 0) return;

                    Leave clickedObject = myLeaves.get(pos);

                    Intent intent = new Intent(LeaveApprovalActivity.this, LeaveDetailsNewActivity.class);
                    // The detail screen gets only the application number.
                    intent.putExtra("ApplicationNo", clickedObject.getAPPLICATIONNO());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The public method with a View parameter has the form a layout's onClick attribute needs, and
     * it simply closes the screen.
     */
    public void backAction(View view)
    {
        finish();
    }

    // Runs the web service calls one after another
    private class PostTask extends AsyncTask<String, Integer, Object> {
        // The call this task was started with; its reply is routed by it.
        String methodName;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Object doInBackground(String... params) {
            // Stored on the task so that onPostExecute, which runs later on the main thread, can
            // route the reply.
            methodName = params[0];
            System.err.println("TaskName="+methodName);
            if (methodName.equals("GetPendingLeavesForApproval")) {
                SoapObject Request = new SoapObject("http://tempuri.org/", "GetPendingLeavesForApproval");
                Request.addProperty("UserEmpNo", CentralOperator.getEMPNO());
                Request.addProperty("SessionId", CentralOperator.getSESSIONID());
                Request.addProperty("lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob("GetPendingLeavesForApproval", "Huda_Auon_WS001", Request);
                // The result is returned untyped here, and onPostExecute casts it to
                // LeavesWrapper.
                return Communications.createSOAPRequest(job);
            } else if (methodName.equals("Exception_Req_Status_Manager")) {
                SoapObject Request = new SoapObject("http://tempuri.org/", "Exception_Req_Status_Manager");
                Request.addProperty("ManagerEmpno", CentralOperator.getEMPNO());
                Request.addProperty("lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob("Exception_Req_Status_Manager", "Attendance_Exception", Request);
                // The exceptions reply is cast to DataWrapper in onPostExecute.
                return Communications.createSOAPRequest(job);
            }
            else if (methodName.equals("TotalNotification")){
                SoapObject Request = new SoapObject("http://tempuri.org/", methodName);
                Request.addProperty("Empno", CentralOperator.getEMPNO());
                Request.addProperty("lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob(methodName, "Huda_Auon_WS001", Request);
                return (UnknownDataMembers)Communications.createSOAPRequest(job);
            }
            // Any other name returns null, which no branch in onPostExecute handles.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The branch is chosen by the name this task was started with, so a chain started by
            // an earlier resume cannot take another call's reply. Each step starts the next.
            if(methodName.equals("GetPendingLeavesForApproval")){
                if(result!=null) {
                    LeavesWrapper myLeavesWrapper = (LeavesWrapper)result;

                    myLeaves = new ArrayList<Leave>();
                    myLeaves = myLeavesWrapper.getMyLeaves();
                    // Removing through the iterator avoids the ConcurrentModificationException
                    // that list removal inside a for-each loop would throw.
                    Iterator<Leave> iterator = myLeaves.iterator();
                    while(iterator.hasNext()){
                        if(iterator.next().getAPPLICATIONNO().equals("")){
                            iterator.remove();
                        }
                    }
                }
                // The next call starts even when the leaves reply was null, so the chain always
                // reaches the count step.
                new PostTask().execute("Exception_Req_Status_Manager");
            } else
            if(methodName.equals("Exception_Req_Status_Manager")) {
                CentralOperator.sendAnalyticsForEvent(LeaveApprovalActivity.this,"Manager: Approvals");
                if(result!=null) {
                    DataWrapper wrapper = (DataWrapper) result;
                    if (wrapper.DataMember2.equals("True")) {         // exception manager list
                        myExceptions = wrapper.myObjects;
                    }
                }
                // The progress bar from onResume is dismissed only in the TotalNotification
                // branch, which starts only from here, whatever the exceptions call returned.
                new PostTask().execute("TotalNotification");
                // The list is built on the main thread while the count call is still running in
                // the background.
                populateListView();
            } else
            if(methodName.equals("TotalNotification")) {
                // The bar is dismissed before the result is looked at, so a null reply still hides
                // it.
                CentralOperator.dismissProgressBar();
                if(result!=null) {
                    UnknownDataMembers rtn = (UnknownDataMembers)result;
                    if(rtn.DataMember2.equals("True")) {
                        // Integer.valueOf throws NumberFormatException if DataMember3 or
                        // DataMember4 is not numeric text.
                        CentralOperator.TotalNotifications = Integer.valueOf(rtn.DataMember3);
                        CentralOperator.TotalTasksOpen = Integer.valueOf(rtn.DataMember4);
                    } else {
                        // Both counters are reset only when the reply reports something other than
                        // "True". A null reply leaves them as they were.
                        CentralOperator.TotalNotifications=0; CentralOperator.TotalTasksOpen=0;

                    }
                }
            }
        }
    }
}
