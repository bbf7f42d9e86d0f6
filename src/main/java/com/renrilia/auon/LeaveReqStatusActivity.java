/*
 * Shows the signed-in employee's leave requests for a date range, which starts at one month before
 * today and ends six months after it. Each end of the range is shown on its own button, and
 * picking a new date in a DatePickerDialog stores it and reloads the list. Each load shows a
 * progress bar, then PostTask sends a SOAP LeaveReport request off the UI thread. Back on the UI
 * thread it either fills the list through LeaveStatusArrayAdapter or shows an alert. A request
 * number from the "ReqIdNo" extra survives recreation and is passed to the adapter so it can
 * highlight the matching row.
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

public class LeaveReqStatusActivity extends AppCompatActivity {
    LeaveStatusArrayAdapter adapter;
    ListView listView;
    ArrayList<UnknownDataMembers> list = new ArrayList<>();
    /**
     * Records which button opened the picker: 0 is the "from" date and any other value the "to"
     * date; pickDate sets it and onDateSet reads it.
     */
    int tag = 0;

    /**
     * Holds the request number whose row is highlighted; an empty string means no row is
     * highlighted.
     */
    String fcm_ApplicationNo = "";

    // Selected report range: "from" date (1) and "to" date (2)
    int year1, month1, day1, year2, month2, day2;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to every view this screen
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_req_status);
        CentralOperator.sendAnalyticsForScreen(this, "Leave Request Status");

        final Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Calendar.add clamps the day, so going one month back from the 31st into a 30-day month
        // lands on the 30th.
        c.add(Calendar.MONTH, -1);
        year1 = c.get(Calendar.YEAR);
        month1 = c.get(Calendar.MONTH);
        day1 = c.get(Calendar.DAY_OF_MONTH);
        // Builds the date text by zero-padding the day and naming the month, so day 5 with month
        // index 0 gives "05 Jan " plus the year in an English default locale.
        String date1 = String.format(Locale.ENGLISH,"%02d", day1) + " " + getMonth(month1) + " " + year1;
        Button date1Button = findViewById(R.id.date1);
        date1Button.setText(CentralOperator.getDateStringExtended(date1));

        final Calendar c1 = Calendar.getInstance();
        c1.setTime(new Date());
        // The default "to" bound lies six months ahead and is clamped the same way as the "from"
        // bound.
        c1.add(Calendar.MONTH, 6);
        year2 = c1.get(Calendar.YEAR);
        month2 = c1.get(Calendar.MONTH);
        day2 = c1.get(Calendar.DAY_OF_MONTH);
        String date2 = String.format(Locale.ENGLISH,"%02d", day2) + " " + getMonth(month2) + " " + year2;
        Button date2Button = findViewById(R.id.date2);
        date2Button.setText(CentralOperator.getDateStringExtended(date2));

        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras != null) {
                fcm_ApplicationNo = extras.getString("ReqIdNo", "");
            }
        } else {
            // The saved value may be missing, so null falls back to the empty string and means no
            // highlight.
            fcm_ApplicationNo = (String) savedInstanceState.getSerializable("ReqIdNo");
            if (fcm_ApplicationNo == null) {
                fcm_ApplicationNo = "";
            }
        }

        CentralOperator.displayProgressBar(this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        // doInBackground ignores the passed string and reads the range fields instead.
        new PostTask().execute("");
    }

    // Keeps the number for the recreated screen, which reads it back under the same key.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ReqIdNo", fcm_ApplicationNo);
    }

    public String getMonth(int month) {
        // Calendar and DatePicker months are zero-based, matching the array index, so valid input
        // is 0 to 11.
        return new DateFormatSymbols().getShortMonths()[month];
    }

    public void pickDate(View v) {
        // The clicked view's tag must parse as an integer, or Integer.valueOf throws.
        tag = Integer.valueOf(v.getTag().toString());
        showDialog(tag);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 0) {
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year1, month1,day1);
        } else if (id == 1) {
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year2, month2, day2);
        }
        // Any id other than 0 or 1 gets no dialog.
        return null;
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int year, int month,int day) {
            // The button and range fields change only while the picker view is shown, but the
            // report below is reloaded in either case.
            if(view.isShown()) {
                Button button;
                if (tag == 0) {
                    button = findViewById(R.id.date1);
                } else {
                    button = findViewById(R.id.date2);
                }
                String date = String.format(Locale.ENGLISH,"%02d", day) + " " + getMonth(month) + " " + year;
                if (button != null) {
                    button.setText(CentralOperator.getDateStringExtended(date));
                }

                // The picked values become the new bound, so the next request and the next dialog
                // use them.
                if (tag == 0) {
                    year1 = year;
                    month1 = month;
                    day1 = day;
                } else {
                    year2 = year;
                    month2 = month;
                    day2 = day;
                }
            }

            CentralOperator.displayProgressBar(LeaveReqStatusActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
            new PostTask().execute("");
        }
    };

    public void backAction(View v) {
        finish();
    }

    private class PostTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params)
        {
            // The range is read when the task runs, so each request uses the latest picked bounds.
            String dateFrom = CentralOperator.getDateStringFromVariables(year1, month1, day1);
            String dateTo = CentralOperator.getDateStringFromVariables(year2, month2, day2);

            String methodName = "LeaveReport";

            SoapObject request = new SoapObject("http://tempuri.org/", methodName);
            request.addProperty("EmpNo", CentralOperator.getEMPNO());
            request.addProperty("SessionId", CentralOperator.getSESSIONID());
            request.addProperty("lang", CentralOperator.getAppLanguage());
            request.addProperty("DateFrom", dateFrom);
            request.addProperty("DateTo", dateTo);

            Job myJob = new Job();
            myJob.createJob("LeaveReport","Leave", request);

            return Communications.createSOAPRequest(myJob);
        }

        @Override
        protected void onProgressUpdate(Integer... values)
        {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            super.onPostExecute(result);
            CentralOperator.dismissProgressBar();

            // The result is handled only when CentralOperator reports LeaveReport as the current
            // method name; otherwise only the progress bar is dismissed.
            if(CentralOperator.getMETHODNAME().equals("LeaveReport")) {
                // Rows of the previous range go, whatever this range returns.
                if (adapter != null) {
                    adapter.clear();
                }
                if (result != null) {
                    DataWrapper wrapper = (DataWrapper)result;
                    // The string "True" in DataMember2 marks success; on any other value,
                    // DataMember1 is shown as the alert message.
                    if(wrapper.DataMember2.equals("True")) {
                        CentralOperator.sendAnalyticsForEvent(LeaveReqStatusActivity.this, "Leave Request Status");
                        list = wrapper.myObjects;
                        // A successful reply with no rows shows DataMember1 and leaves the list
                        // cleared.
                        if (list.size() > 0) {
                            adapter = new LeaveStatusArrayAdapter(fcm_ApplicationNo, LeaveReqStatusActivity.this,R.layout.view_service_row, list);
                            listView = findViewById(R.id.listView);
                            if (listView != null) {
                                listView.setAdapter(adapter);
                            }
                        } else {
                            CentralOperator.showAlertView(getResources().getString(R.string.app_name), wrapper.DataMember1, References.normalAlertType, LeaveReqStatusActivity.this);
                        }
                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), wrapper.DataMember1, References.normalAlertType, LeaveReqStatusActivity.this);
                    }
                } else {
                    // A null result stands for a failed call, and it gets the generic server error
                    // alert.
                    CentralOperator.showAlertView(getResources().getString(R.string.sError), getResources().getString(R.string.sServerError), References.errorAlertType, LeaveReqStatusActivity.this);
                }
            }
        }
    }
}
