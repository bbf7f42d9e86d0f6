/*
 * Lists the current user's exemption requests between two dates picked on screen, by default the
 * last 31 days up to today. Each date is kept as three int fields that feed both the button labels
 * and the pickers. onCreate and every date pick start a PostTask, which turns the fields into date
 * strings and sends a SOAP query off the main thread. On the main thread the returned rows are
 * bound to a new LeaveStatusArrayAdapter together with the request number from the launching
 * intent; otherwise the server's message or a server error is shown in an alert.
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

public class ExceptionReqStatusActivity extends AppCompatActivity {

    /**
     * The first three hold the start date and the last three the end date; months are zero-based
     * as in Calendar, so 0 is January.
     */
    int day1,month1,year1,day2,month2,year2;

    ArrayList<UnknownDataMembers> list = new ArrayList<>();
    LeaveStatusArrayAdapter adapter;
    ListView listView;

    int tag = 0;

    String fcm_ApplicationNo= "";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exception_req_status);

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Goes back 31 days on the calendar, crossing month and year ends as needed, so the start
        // date defaults to 31 days before today.
        cal.add(Calendar.DAY_OF_YEAR,-31);
        year1 = cal.get(Calendar.YEAR);
        month1 = cal.get(Calendar.MONTH);
        day1 = cal.get(Calendar.DAY_OF_MONTH);

        Button btnDate = (Button) findViewById(R.id.date1);
        // The day is padded to two digits, so day 5, month 2 and year Y give "05 Mar Y" in an
        // English locale before CentralOperator reformats it.
        btnDate.setText(CentralOperator.getDateStringExtended(String.format(Locale.ENGLISH,"%02d", day1) + " " + getMonth(month1) + " " + year1));

        cal = Calendar.getInstance();
        year2 = cal.get(Calendar.YEAR);
        month2 = cal.get(Calendar.MONTH);
        day2 = cal.get(Calendar.DAY_OF_MONTH);

        btnDate = (Button) findViewById(R.id.date2);
        btnDate.setText(CentralOperator.getDateStringExtended(String.format(Locale.ENGLISH,"%02d", day2) + " " + getMonth(month2) + " " + year2));

        CentralOperator.displayProgressBar(ExceptionReqStatusActivity.this,getResources().getString(R.string.app_name),getResources().getString(R.string.sProcessing));
        PostTask ptask = new PostTask();
        // The task's result is handled on the main thread, which is still inside onCreate, so
        // fcm_ApplicationNo below is set before the adapter is built with it.
        ptask.execute("");

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                // Falls back to an empty string when the extra is missing.
                fcm_ApplicationNo = extras.getString("ReqIdNo","");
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

    public String getMonth(int month) {
        // Looks up the default locale's short month names by the zero-based month, so callers must
        // pass 0 to 11.
        return new DateFormatSymbols().getShortMonths()[month];
    }

    public void pickDate(View view) {
        // Tag 0 is the start date button and 1 the end date button; the tag is stored so the
        // shared listener knows which date was picked.
        tag = Integer.valueOf(view.getTag().toString());
        showDialog(Integer.valueOf(view.getTag().toString()));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The picker opens on the stored date; onCreateDialog runs only the first time an id is
        // shown, and later calls reuse the same dialog.
        if (id == 0)
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year1, month1, day1);
        if (id == 1)
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year2, month2, day2);
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int month, int day) {
                    // Dates are stored only when the picker view is shown, yet the query below
                    // runs either way, using the dates already held.
                    if(view.isShown()) {
                        Button btnDate;
                        if(tag==0)
                            btnDate = (Button) findViewById(R.id.date1);
                        else
                            btnDate = (Button) findViewById(R.id.date2);

                        btnDate.setText(CentralOperator.getDateStringExtended(String.format(Locale.ENGLISH,"%02d", day) + " " + getMonth(month) + " " + year));
                        if(tag==0) {
                            day1 = day;
                            month1 = month;
                            year1 = year;
                        } else {
                            day2 = day;
                            month2 = month;
                            year2 = year;
                        }
                    }
                    CentralOperator.displayProgressBar(ExceptionReqStatusActivity.this,getResources().getString(R.string.app_name),getResources().getString(R.string.sProcessing));
                    PostTask ptask = new PostTask();
                    ptask.execute("");
                }
            };

    public void backAction(View v){
        finish();
    }

    private class PostTask extends AsyncTask<String, Integer, Object> {
        SoapObject request;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Reads the date fields from the background thread; they change only on the main
            // thread, in onCreate and in the date listener.
            String dateFrom = CentralOperator.getDateStringFromVariables4Hatim(year1,month1,day1);
            String dateTo = CentralOperator.getDateStringFromVariables4Hatim(year2,month2,day2);

            request = new SoapObject("http://tempuri.org/", "Exception_Req_Status");
            // A testing build queries for the testing employee number rather than the signed-in
            // user's.
            request.addProperty("pEmpno",CentralOperator.isTestingVersion()?CentralOperator.getTestingUserEmpNo():CentralOperator.getUSEREMPNO());
            request.addProperty("pDatefrom", dateFrom);
            request.addProperty("pDateto", dateTo);
            request.addProperty("lang", CentralOperator.getAppLanguage());

            Job job = new Job();
            job.createJob("Exception_Req_Status","Attendance_Exception",request);
            return Communications.createSOAPRequest(job);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            CentralOperator.dismissProgressBar();

            // Results are handled only while the reported method name is this query's.
            if(CentralOperator.getMETHODNAME().equals("Exception_Req_Status")) {
                if (result != null) {
                    DataWrapper dw = (DataWrapper) result;
                    if (dw.DataMember2.equals("True")) {
                        // Replaces the list with the server's rows; a new adapter is built each
                        // time rather than the old one being updated.
                        list = dw.myObjects;
                        // An empty result shows the server message and takes the rows of the
                        // previous query off the list.
                        if(list.size()>0) {
                            adapter = new LeaveStatusArrayAdapter(fcm_ApplicationNo,ExceptionReqStatusActivity.this, R.layout.view_service_row, list,"Exception_Req_Status");
                            listView = (ListView) findViewById(R.id.listView);
                            listView.setAdapter(adapter);
                        } else {
                            if (adapter != null) {
                                adapter.clear();
                            }
                            CentralOperator.showAlertView(getResources().getString(R.string.app_name), dw.DataMember1, References.normalAlertType, ExceptionReqStatusActivity.this);
                        }
                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), dw.DataMember1, References.normalAlertType, ExceptionReqStatusActivity.this);
                    }
                } else {
                    // A null result means no reply object came back, so the generic server error
                    // is shown instead of a message from the server.
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, ExceptionReqStatusActivity.this);
                }
            }
        }
    }

}
