/*
 * Shows the signed-in employee's service requests made between two chosen dates and lists them
 * with ServiceArrayAdapter. The range starts as the last 31 days up to today. Each date button
 * opens a DatePickerDialog whose id comes from the button's tag. The shared date listener stores
 * the picked day into the matching year, month and day fields and relabels that button. Both
 * onCreate and every run of that listener show a progress bar and start PostTask, which reads the
 * six fields on a worker thread and sends a ServiceRequestDisplay SOAP call; back on the main
 * thread it fills the list or shows an alert.
 */
package com.renrilia.auon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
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

public class ServiceReqStatusActivity extends AppCompatActivity {

    /**
     * Which date button was pressed last: 0 for the start date, 1 for the end date. The shared
     * date listener reads it to choose which button and which fields to update.
     */
    int tag=0;


    /**
     * Starts empty and is replaced wholesale by the server's rows on each successful response.
     */
    ArrayList<UnknownDataMembers> list = new ArrayList<UnknownDataMembers>();

    ServiceArrayAdapter adapter;
    ListView listView;

    /**
     * Start of the range as Calendar values; the month is zero-based (0 is January), as
     * DatePickerDialog and getMonth expect.
     */
    int year1;
    int month1;
    int day1;

    /**
     * End of the range, using the same zero-based month; set to today in onCreate.
     */
    int year2;
    int month2;
    int day2;

    /**
     * Request number taken from the launching intent or from saved state and handed to
     * ServiceArrayAdapter; it stays empty if neither supplies one.
     */
    String fcm_ApplicationNo="";

    /**
     * Turns a zero-based month into its short name in the default locale, e.g. 0 gives "Jan" under
     * English.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getShortMonths()[month];
    }

    /**
     * Click handler for both date buttons: the view's tag must hold "0" or "1". The parsed value
     * is kept in tag so onDateSet knows which end of the range it is setting.
     */
    public void pickDate(View v){
        tag = Integer.valueOf(v.getTag().toString());
        showDialog(tag);
    }

    /**
     * Builds the picker for the id passed to showDialog, seeded from the current start or end
     * fields. The activity creates the dialog once per id and reuses it on later calls. Any id
     * other than 0 or 1 gets no dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            return new DatePickerDialog(this, mDateSetListener, year1, month1,day1);
        }else if(id == 1){
            return new DatePickerDialog(this, mDateSetListener, year2, month2,day2);
        }
        else{
            return null;
        }
    }



    /**
     * One listener serves both pickers and relies on tag to tell them apart.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // The button and fields change only while the picker view is on screen, but
                    // the request below is started in every case.
                    if(view.isShown()) {
                        Button bt;
                        if (tag == 0) {
                            bt = (Button) findViewById(R.id.date1);
                        } else {
                            bt = (Button) findViewById(R.id.date2);
                        }
                        // The label is a two-digit day, the short month and the year, e.g. day 5
                        // and month 1 give "05 Feb" followed by the year, passed through
                        // CentralOperator.getDateStringExtended.
                        bt.setText(CentralOperator.getDateStringExtended(String.format(Locale.ENGLISH, "%02d", dayOfMonth) + " " + getMonth(monthOfYear) + " " + year));
                        if (tag == 0) {
                            day1 = dayOfMonth;
                            month1 = monthOfYear;
                            year1 = year;
                        } else {
                            day2 = dayOfMonth;
                            month2 = monthOfYear;
                            year2 = year;
                        }
                    }

                    // Reloads the list for the new range; PostTask.onPostExecute dismisses this
                    // progress bar.
                    CentralOperator.displayProgressBar(ServiceReqStatusActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
                    new PostTask(
                    ).execute("");
                }
            };


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so the layout's custom fonts apply.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_req_status);

        CentralOperator.sendAnalyticsForScreen(this, "Service Request Status");

        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Subtracting by day of year lets Calendar cross month and year boundaries, e.g. from the
        // 10th day of a year back into December of the year before.
        c.add(Calendar.DAY_OF_YEAR, -31);  // go back 31 days
        year1 = c.get(Calendar.YEAR);
        month1 = c.get(Calendar.MONTH);
        day1 = c.get(Calendar.DAY_OF_MONTH);

        ((Button)findViewById(R.id.date1)).setText(CentralOperator.getDateStringExtended(String.format(Locale.ENGLISH, "%02d", day1)+" "+getMonth(month1)+" "+year1));
        Calendar calendar = Calendar.getInstance();
        year2 = calendar.get(Calendar.YEAR);
        month2 = calendar.get(Calendar.MONTH);
        day2 = calendar.get(Calendar.DAY_OF_MONTH);

        ((Button)findViewById(R.id.date2)).setText(CentralOperator.getDateStringExtended(String.format(Locale.ENGLISH, "%02d", day2)+" "+getMonth(month2)+" "+year2));

        // The first load uses the default range. fcm_ApplicationNo is only set below, but
        // onPostExecute runs on the main thread after onCreate returns, so the adapter still
        // receives it.
        CentralOperator.displayProgressBar(ServiceReqStatusActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));

        new PostTask().execute(""
        );

        // A fresh launch reads the number from the intent; a recreated screen reads the copy saved
        // in onSaveInstanceState.
        if(savedInstanceState==null){
            Bundle extras = getIntent().getExtras();
            if(extras!=null){

                fcm_ApplicationNo= extras.getString("ReqIdNo", "");


            }}else{
            fcm_ApplicationNo= (String) savedInstanceState.getSerializable("ReqIdNo");

        }
    }

    // Keeps the number for the recreated screen, which reads it back under the same key.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ReqIdNo", fcm_ApplicationNo);
    }


    public void backAction(View v){
        finish();
    }




    // Asynchronous Task for Sending and Receiving Callback from SOAP Server
    private class PostTask extends AsyncTask<String, Integer, Object> {

        // ( Pre Execution )
        @Override
        protected void onPreExecute() {

            super.onPreExecute();

        }

        // ( Background Inner Execution )
        @Override
        protected Object doInBackground( String... Msg) {




            // The six range fields are read here on the worker thread and turned into the server's
            // date strings.
            String dateFrom = CentralOperator.getDateStringFromVariables(year1,month1, day1);
            String dateTo = CentralOperator.getDateStringFromVariables(year2,month2,day2);
            SoapObject request = new SoapObject("http://tempuri.org/", "ServiceRequestDisplay");


            // The caller is identified by CentralOperator's stored employee number, session id and
            // app language.
            request.addProperty("EmpNo",CentralOperator.getEMPNO());
            request.addProperty("SessionId",CentralOperator.getSESSIONID());
            request.addProperty("Lang",CentralOperator.getAppLanguage());
            request.addProperty("DateFrom",dateFrom);
            request.addProperty("DateTo",dateTo);



            // Job names the SOAP method and its "ServiceRequest" group.
            // Communications.createSOAPRequest sends it and returns the object that onPostExecute
            // casts to DataWrapper.
            Job job = new Job();

            job.createJob(
                    "ServiceRequestDisplay",
                    "ServiceRequest",
                    request
            );
            return Communications.createSOAPRequest(job);

        }

        // ( Background Inner Progression Update )
        @Override
        protected void onProgressUpdate(Integer... values) {

            super.onProgressUpdate(values);

        }

        // ( Post Execution )
        @Override
        protected void onPostExecute(Object result) {

            super.onPostExecute(result);
            // Dismissed before any check, so the bar is removed whatever branch follows.
            CentralOperator.dismissProgressBar();


            // ServiceRequestDisplay Callback
            if (CentralOperator.getMETHODNAME().equals("ServiceRequestDisplay")) {
                // Status Check
                if(result!=null)
                {
                    // In the reply, DataMember2 holds "True" on success, DataMember1 holds the
                    // server's message and myObjects holds the rows.
                    DataWrapper item = (DataWrapper)result;
                    // Check if DataMember 2 is success or not
                    if(item.DataMember2.equals("True"))
                    {
                        CentralOperator.sendAnalyticsForEvent(ServiceReqStatusActivity.this, "Service Request Status");
                        list = item.myObjects;
                        // A reply that succeeds with no rows shows the server's message as an
                        // alert instead of an empty list.
                        if(list.size()>0){
                            adapter = new ServiceArrayAdapter(fcm_ApplicationNo,ServiceReqStatusActivity.this, R.layout.view_service_row, list);
                            listView = (ListView) findViewById(R.id.listView);
                            listView.setAdapter(adapter);
                        }

                        else {

                            CentralOperator.showAlertView(getResources().getString(R.string.app_name), item.DataMember1, References.normalAlertType, ServiceReqStatusActivity.this);

                        }

                    }
                    else {

                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), item.DataMember1, References.normalAlertType, ServiceReqStatusActivity.this);

                    }
                }
                else{
                    // A null reply shows the generic server error text.
                    CentralOperator.showAlertView(getResources().getString(R.string.sError),getResources().getString(R.string.sServerError), References.errorAlertType,ServiceReqStatusActivity.this);

                }




            }

        }

    }


}
