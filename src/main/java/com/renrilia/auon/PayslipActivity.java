/*
 * Shows an employee's payslip for a month chosen from a list supplied by a SOAP service. onCreate
 * fills the header and banner from CentralOperator, then starts a PostTask for "PayslipMonth".
 * When that reply arrives, the records are stored in salaryDatesDB and turned, index for index,
 * into the labels in salaryDates that back the spinner. Choosing a month stores its position in
 * selectedIndex and runs "PaySlipDisplay". onPostExecute formats that reply into myPayslipObject,
 * populateMyCalls turns it into Cell rows, and populateListView draws them. onPostExecute picks
 * its branch from CentralOperator.getMETHODNAME(), not from the task's own argument.
 */
package com.renrilia.auon;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class PayslipActivity extends AppCompatActivity {
    /**
     * Month and year records from the server. Entry i matches label i in salaryDates, and
     * PaySlipDisplay reads the entry at selectedIndex.
     */
    private ArrayList<UnknownDataMembers> salaryDatesDB = new ArrayList<UnknownDataMembers>();
    /**
     * Labels backing the spinner adapter. They are appended in onPostExecute before setUpSpinners
     * runs.
     */
    ArrayList<String> salaryDates = new ArrayList<String>();
    /**
     * Formatted amounts for the payslip shown last. It must be set before populateMyCalls is
     * called.
     */
    PayslipObject myPayslipObject;
    /**
     * Holds -1 until the month list arrives, is set to 0 just before setUpSpinners, and then
     * follows the user's choice.
     */
    int selectedIndex = -1;

    /**
     * Rows drawn in list order by populateListView.
     */
    private ArrayList<Cell> myCells;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payslip);

        CentralOperator.sendAnalyticsForScreen(this, "Payslip");

        TextView txtEmployeeNo = (TextView) findViewById(R.id.lblEmployeeName);
        // Shown as "EMPNAME (EMPNO)". CentralOperator.currentEmployee must already be set, or this
        // line throws.
        txtEmployeeNo.setText(CentralOperator.currentEmployee.EMPNAME + " (" + CentralOperator.currentEmployee.EMPNO + ")");

        TextView txtEmployeeDept = (TextView) findViewById(R.id.lblDepartment);
        txtEmployeeDept.setText(CentralOperator.currentEmployee.DEPTNAME);

        //get the banner ImageView
        ImageView bannerImage = (ImageView) findViewById(R.id.imgCompanyBanner);

        //set the image from the drawable folder
        bannerImage.setImageResource(CentralOperator.getCurrentClientBannerResourceId(PayslipActivity.this));

        // The progress bar shown here is dismissed in onPostExecute. The spinner is only built
        // once this request answers.
        CentralOperator.displayProgressBar(PayslipActivity.this, this.getResources().getString(R.string.app_name), this.getResources().getString(R.string.sProcessing));
        (new PostTask()).execute("PayslipMonth");
    }


    /**
     * Formats a server amount with three decimals, e.g. "1234.5" becomes "1234.500".
     * Locale.ENGLISH keeps '.' as the separator whatever the device locale is. Only an exact "0"
     * is returned unchanged, so "0.0" becomes "0.000". Null or non-numeric input throws.
     */
    private String getFormattedStringAmountFromString(String amount) {
        System.out.println("amount: " + amount);

        if (amount.equals("0")) {
            return "0";
        }

        return String.format(Locale.ENGLISH, "%.3f", Double.valueOf(amount));
    }


    private void setUpSpinners() {

        Spinner spinner = (Spinner) findViewById(R.id.spinnerMonthYear);

        // Reschedules itself every 100 ms, with no retry limit, until findViewById finds the view.
        if(spinner ==  null){
            // the spinner is not available yet, retry shortly
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    setUpSpinners();
                }
            };
            handler.postDelayed(runnable, 100);
        } else {
            // The adapter reads salaryDates directly, so the list must be filled before this call.
            spinner.setAdapter(new ArrayAdapter<String>(this, R.layout.my_spinner_style_left, salaryDates) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    // setTextSize(float) is in sp, so the closed spinner shows 16 sp text.
                    tv.setTextSize(16f);
                    return view;
                }

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View view = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) view;
                    tv.setGravity(Gravity.LEFT | Gravity.START);
                    // Padding values are pixels.
                    tv.setPadding(10, 0, 10, 0);
                    return view;


                }

            });

            // Spinner reports selection changes when it lays out, so the listener attached next
            // also receives this initial selection. The first month's payslip therefore loads
            // without a tap.
            spinner.setSelection(selectedIndex);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Stored before the task starts, because doInBackground reads
                    // salaryDatesDB.get(selectedIndex) off the main thread.
                    selectedIndex = position;
                    CentralOperator.displayProgressBar(PayslipActivity.this, PayslipActivity.this.getResources().getString(R.string.app_name), PayslipActivity.this.getResources().getString(R.string.sProcessing));
                    (new PostTask()).execute("PaySlipDisplay");
                }

                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                    // do nothing
                }

            });


        }



    }


    /**
     * Maps 1 to 12 onto localized month names. For example, 3 gives the March string, while 0 or
     * 13 gives "", which leaves a label starting with a space.
     */
    public String getMonthString(int month) {
        switch (month) {
            case 1:
                return getResources().getString(R.string.January);
            case 2:
                return getResources().getString(R.string.February);
            case 3:
                return getResources().getString(R.string.March);
            case 4:
                return getResources().getString(R.string.April);
            case 5:
                return getResources().getString(R.string.May);
            case 6:
                return getResources().getString(R.string.June);
            case 7:
                return getResources().getString(R.string.July);
            case 8:
                return getResources().getString(R.string.August);
            case 9:
                return getResources().getString(R.string.September);
            case 10:
                return getResources().getString(R.string.October);
            case 11:
                return getResources().getString(R.string.November);
            case 12:
                return getResources().getString(R.string.December);
            default:
                return "";
        }
    }

    /**
     * Builds seven rows in a fixed order. The background tag "Highlighted" or "" and the colour
     * names "Black", "Red" and "White" are matched by the switches in populateListView.
     */
    void populateMyCalls() {

        myCells = new ArrayList<>();

        Cell newCell;
        newCell = new Cell(getResources().getString(R.string.Basic),
                myPayslipObject.Basic,
                "",
                "Black");
        myCells.add(newCell);


        newCell = new Cell(getResources().getString(R.string.Allowances),
                myPayslipObject.Allowances,
                "",
                "Black");
        myCells.add(newCell);

        newCell = new Cell(getResources().getString(R.string.Overtime),
                myPayslipObject.Overtime,
                "",
                "Black");
        myCells.add(newCell);

        newCell = new Cell(getResources().getString(R.string.Additions),
                myPayslipObject.Additions,
                "",
                "Black");
        myCells.add(newCell);

        // Gross and net salary are the highlighted rows with white text. Deductions alone use red.
        newCell = new Cell(getResources().getString(R.string.GrossSalary),
                myPayslipObject.GrossSalary,
                "Highlighted",
                "White");
        myCells.add(newCell);

        newCell = new Cell(getResources().getString(R.string.Deductions),
                myPayslipObject.Deductions,
                "",
                "Red");
        myCells.add(newCell);

        newCell = new Cell(getResources().getString(R.string.NetSalary),
                myPayslipObject.NetSalary,
                "Highlighted",
                "White");
        myCells.add(newCell);

        Log.e("ALLOW", myPayslipObject.Basic);
    }

    private void populateListView() {
        LinearLayout linearRowLayout = (LinearLayout) findViewById(R.id.linearRowLayout);

        //if there are some rows already, remove them
        if (linearRowLayout.getChildCount() > 0) {
            linearRowLayout.removeAllViews();
        }

        int rowIndex = 0; /// begin row indexing from 0 up
        for (Cell currentcell : myCells) {
            //create the main row layout
            LinearLayout myLinearRowLayout = (LinearLayout) findViewById(R.id.linearRowLayout);
            LinearLayout newRowView = new LinearLayout(this);
            // Any tag other than "Highlighted" gets the lighter background.
            switch (currentcell.cellBackgroundColor) {
                case "Highlighted":
                    newRowView.setBackgroundColor(Color.parseColor("#eea801"));
                    break;
                default:
                    newRowView.setBackgroundColor(Color.parseColor("#f5c85c"));
                    break;
            }

            //give each row a unique tag index (id)
            newRowView.setTag(rowIndex);
            newRowView.setClickable(false); /// the row should not be clickable

            //set layout_width,height and margins to the row view
            LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            rowParams.setMargins(0,0,0,0);
            newRowView.setOrientation(LinearLayout.HORIZONTAL);
            newRowView.setLayoutParams(rowParams);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The title column is 310 px wide as a base. On a 720 px screen the extra is 240, half
            // of that is 120, and subWidth becomes 310 + 100 = 410. Screens of 480 px or less keep
            // 310.
            int subWidth = 310;

            // widen the title column on screens wider than 480px
            if (width > 480) {

                int extraWidth = width - 480;

                int extraWidthHalf = extraWidth / 2;

                subWidth = subWidth + (extraWidthHalf - 20);

            }

            // The asset font is loaded anew for every row.
            Typeface engTypeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");


            TextView cellTitle = new TextView(this);

            cellTitle.setWidth(subWidth);
            LinearLayout.LayoutParams cellTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cellTitleParams.gravity = Gravity.CENTER_VERTICAL;

            cellTitleParams.setMargins(0,10,0,10); //int left, int top, int right, int bottom

            cellTitle.setLayoutParams(cellTitleParams);

            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being
            // scaled a second time.
            cellTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.largeTextSize));

            cellTitle.setTypeface(engTypeface);
            // The two leading spaces act as a left inset.
            cellTitle.setText("  " + currentcell.cellTitle);
            Log.e("Cell value", "====" + currentcell.cellTitle);

            if(currentcell.cellBackgroundColor.equals("Highlighted")) {
                // setTypeface(null, BOLD) swaps the Roboto Light face for the default bold face,
                // so highlighted rows lose the asset font.
                cellTitle.setTypeface(null, Typeface.BOLD);
            }


            TextView cellValueTextView = new TextView(this);
            LinearLayout.LayoutParams cellValueParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            cellValueParams.gravity = Gravity.CENTER_VERTICAL;
            cellValueTextView.setLayoutParams(cellValueParams);

            // An empty value and "0" are both shown as "0". The formatter returns "0" only for an
            // exact "0" from the server.
            if(currentcell.cellValue.equals("") || currentcell.cellValue.equals("0") || currentcell.cellValue == null) {
                cellValueTextView.setText("0");
            } else {
                cellValueTextView.setText(currentcell.cellValue);
            }
            cellValueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.largeTextSize));

            cellValueTextView.setTypeface(engTypeface);

            if(currentcell.cellBackgroundColor.equals("Highlighted")) {

                cellValueTextView.setTypeface(null, Typeface.BOLD);
            }

            // Children go in as title, colon and value, in that order, to form the row from left
            // to right.
            newRowView.addView(cellTitle);


            TextView colon = new TextView(this);
            LinearLayout.LayoutParams colonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            colonParams.gravity = Gravity.CENTER_VERTICAL;
            colon.setLayoutParams(colonParams);


            colon.setText(" : ");

            colon.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mediumTextSize));
            colon.setTypeface(engTypeface);

            if(currentcell.cellBackgroundColor.equals("Highlighted")) {
                colon.setTypeface(null, Typeface.BOLD);
            }

            newRowView.addView(colon);

            // A colour name that none of these cases match leaves all three views with their
            // default text colour.
            switch (currentcell.cellValueTextColor) {
                case "Black":
                    cellValueTextView.setTextColor(getResources().getColor(R.color.Black));
                    colon.setTextColor(getResources().getColor(R.color.Black));
                    cellTitle.setTextColor(getResources().getColor(R.color.Black));
                    break;
                case "Red":
                    cellValueTextView.setTextColor(getResources().getColor(R.color.Red));
                    colon.setTextColor(getResources().getColor(R.color.Red));
                    cellTitle.setTextColor(getResources().getColor(R.color.Red));
                    break;
                case "White":
                    cellValueTextView.setTextColor(getResources().getColor(R.color.White));
                    colon.setTextColor(getResources().getColor(R.color.White));
                    cellTitle.setTextColor(getResources().getColor(R.color.White));
                    break;
            }

            newRowView.addView(cellValueTextView);

            //add the row to the list
            myLinearRowLayout.addView(newRowView);

            rowIndex++;
        }
    }

    public void backAction(View v) {
        finish();
    }


    /**
     * An AsyncTask instance runs only once, so every request creates a new PostTask.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            // the first parameter is the web service method to call
            String methodName = params[0];

            SoapObject request = null;
            if (methodName.equals("PayslipMonth")) {
                request = new SoapObject("http://tempuri.org/", methodName);

                String empNO = CentralOperator.getEMPNO();
                // Testing builds substitute the test employee number for both EmpNo and UserEmpNo.
                if (CentralOperator.isTestingVersion())
                    empNO = CentralOperator.getTestingUserEmpNo();

                request.addProperty("EmpNo", empNO);

                String userEmpNo = CentralOperator.getUSEREMPNO();
                if (CentralOperator.isTestingVersion())
                    userEmpNo = CentralOperator.getTestingUserEmpNo();

                request.addProperty("UserEmpNo", userEmpNo);

                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("Lang", CentralOperator.getAppLanguage());


                //Job:
                Job myJob = new Job();
                // The Job bundles the method name, "EmpInfo" and the request. createSOAPRequest
                // runs here on the background thread, and its return value becomes result in
                // onPostExecute.
                myJob.createJob(methodName, "EmpInfo", request);
                return Communications.createSOAPRequest(myJob);
            } else if (methodName.equals("PaySlipDisplay")) {
                // selectedIndex must be a valid index into salaryDatesDB. It is set on the main
                // thread before execute.
                UnknownDataMembers selectedItems = salaryDatesDB.get(selectedIndex);

                request = new SoapObject("http://tempuri.org/", methodName);


                String userEmpNo = CentralOperator.getUSEREMPNO();
                if (CentralOperator.isTestingVersion())
                    userEmpNo = CentralOperator.getTestingUserEmpNo();

                request.addProperty("UserEmpNo", userEmpNo);

                String empNO = CentralOperator.getEMPNO();
                if (CentralOperator.isTestingVersion())
                    empNO = CentralOperator.getTestingUserEmpNo();

                request.addProperty("EmpNo", empNO);


                // The same month number and year fields that were used to build the spinner label.
                request.addProperty("PayMonth", selectedItems.DataMember1);
                request.addProperty("PayYear", selectedItems.DataMember2);
                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("Lang", CentralOperator.getAppLanguage());


                //Job:
                Job myJob = new Job();
                myJob.createJob(methodName, "EmpInfo", request);
                return Communications.createSOAPRequest(myJob);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // Once the WebService has returned a response, process the result and change the flow of the application
            if (CentralOperator.getMETHODNAME().equals("PayslipMonth")) {
                CentralOperator.dismissProgressBar();

                if (result != null) {
                    DataWrapper myDataWrapper = (DataWrapper) result;
                    // "True" in DataMember2 marks success. Otherwise DataMember1 is shown as the
                    // alert text.
                    if (myDataWrapper.DataMember2.equals("True")) {
                        salaryDatesDB = myDataWrapper.myObjects;

                        for (int i = 0; i < salaryDatesDB.size(); i++) {
                            UnknownDataMembers salaryDate = salaryDatesDB.get(i);
                            // The label is the month name for DataMember1 followed by a space and
                            // DataMember2. Integer.parseInt throws if DataMember1 is not numeric.
                            String strSalaryDate = getMonthString(Integer.parseInt(salaryDate.DataMember1)) + " " + salaryDate.DataMember2;
                            salaryDates.add(strSalaryDate);
                        }

                        // Preselects the first month so that setUpSpinners selects it.
                        selectedIndex = 0;
                        setUpSpinners();
                    } else {
                        CentralOperator.showAlertView(PayslipActivity.this.getResources().getString(R.string.app_name), myDataWrapper.DataMember1, References.normalAlertType, PayslipActivity.this);
                    }
                } else {
                    // A null result, including one from an unknown method name, shows the generic
                    // server error.
                    CentralOperator.showAlertView(PayslipActivity.this.getResources().getString(R.string.app_name), PayslipActivity.this.getResources().getString(R.string.sServerError), References.errorAlertType, PayslipActivity.this);
                }
            } else if (CentralOperator.getMETHODNAME().equals("PaySlipDisplay")) {
                CentralOperator.dismissProgressBar();

                if (result != null) {
                    UnknownDataMembers myPayslipAmounts = (UnknownDataMembers) result;

                    // DataMember7 carries the validity flag. The amounts come from members 1 to 6
                    // and 8.
                    boolean isValidPayslip = myPayslipAmounts.DataMember7.equals("True");

                    if (isValidPayslip) {
                        CentralOperator.sendAnalyticsForEvent(PayslipActivity.this, "Payslip");

                        myPayslipObject = new PayslipObject();

                        // Each amount passes through the formatter, where a null or non-numeric
                        // field throws.
                        myPayslipObject.Basic = getFormattedStringAmountFromString(myPayslipAmounts.DataMember1);
                        myPayslipObject.Allowances = getFormattedStringAmountFromString(myPayslipAmounts.DataMember2);
                        myPayslipObject.Overtime = getFormattedStringAmountFromString(myPayslipAmounts.DataMember3);
                        myPayslipObject.GrossSalary = getFormattedStringAmountFromString(myPayslipAmounts.DataMember4);
                        myPayslipObject.Deductions = getFormattedStringAmountFromString(myPayslipAmounts.DataMember5);
                        myPayslipObject.NetSalary = getFormattedStringAmountFromString(myPayslipAmounts.DataMember6);

                        myPayslipObject.Additions = getFormattedStringAmountFromString(myPayslipAmounts.DataMember8);

                        Log.e("ALLOW", myPayslipObject.Basic + "++" + myPayslipObject.Allowances);
                        // The cells must be built before they are rendered, because
                        // populateListView iterates myCells.
                        populateMyCalls();
                        populateListView();

                    } else {
                        // When the payslip is not valid, the DataMember7 value itself is shown as
                        // the warning text.
                        CentralOperator.showAlertView(PayslipActivity.this.getResources().getString(R.string.app_name), myPayslipAmounts.DataMember7, References.warningAlertType, PayslipActivity.this);
                    }

                } else {
                    CentralOperator.showAlertView(PayslipActivity.this.getResources().getString(R.string.app_name), PayslipActivity.this.getResources().getString(R.string.sServerError), References.errorAlertType, PayslipActivity.this);
                }
            }
        }
    }
}
