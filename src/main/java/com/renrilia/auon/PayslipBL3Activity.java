/*
 * Shows one employee's payslip for a month chosen from a spinner, loaded from a SOAP service in
 * two steps. onCreate fills the header from CentralOperator.currentEmployee and starts a PostTask
 * for the list of payslip months. When that list returns, its labels feed a spinner, and each
 * selection starts a second PostTask for that month's salary lines. The two steps share state
 * through fields: salaryDatesDB and selectedIndex tell the background task which month and year to
 * send, while salaryObjects and myCells carry the reply into the rows that populateListView draws.
 * The month list must load before any payslip request, because that request indexes salaryDatesDB
 * by selectedIndex.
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

public class PayslipBL3Activity extends AppCompatActivity {

    /**
     * Month entries from the PayslipMonth reply: DataMember1 holds the month number and
     * DataMember2 the year. Position i here matches label i in salaryDates and spinner position i.
     */
    private ArrayList<UnknownDataMembers> salaryDatesDB = new ArrayList<UnknownDataMembers>();
    /**
     * Spinner labels, each a month name, a space and the year, built from salaryDatesDB in
     * onPostExecute. The spinner adapter is built directly over this list.
     */
    ArrayList<String> salaryDates = new ArrayList<String>();
    /**
     * Salary lines from the last successful payslip reply, replaced on each such reply and read
     * only by populateMyCalls.
     */
    ArrayList<SalaryObject> salaryObjects;
    /**
     * Spinner position of the chosen month. It is -1 until the month list arrives, then 0, then
     * whatever the user picks. doInBackground reads it to choose the PayMonth and PayYear to send.
     */
    int selectedIndex = -1;

    /**
     * Display rows derived from salaryObjects by populateMyCalls, with the description already
     * picked for the app language; populateListView draws them.
     */
    private ArrayList<Cell> myCells;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the Calligraphy wrapper, which that library needs before it
        // can apply its font settings to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payslip_bl2);

        CentralOperator.sendAnalyticsForScreen(PayslipBL3Activity.this, References.kGAScreenPayslip);

        TextView lblEmployeeName = (TextView)findViewById(R.id.lblEmployeeName);
        // The header shows the name followed by the employee number in parentheses.
        // currentEmployee must already be set when this screen opens, or this line throws
        // NullPointerException.
        lblEmployeeName.setText(CentralOperator.currentEmployee.EMPNAME + " (" + CentralOperator.currentEmployee.EMPNO + ")");
        TextView lblDepartment = (TextView)findViewById(R.id.lblDepartment);
        lblDepartment.setText(CentralOperator.currentEmployee.DEPTNAME);

        ImageView imgCompanyBanner = (ImageView) findViewById(R.id.imgCompanyBanner);
        imgCompanyBanner.setImageResource(CentralOperator.getCurrentClientBannerResourceId(this));

        // onPostExecute dismisses this progress dialog. The first request fetches only the list of
        // months; the payslip itself follows once a month is selected.
        CentralOperator.displayProgressBar(PayslipBL3Activity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
        new PostTask().execute(References.payslipMonthMethodName);
    }

    /**
     * "0" passes through unchanged. Any other value is parsed as a double and printed with three
     * decimals in an English locale, so the separator is always a dot: "12.5" becomes "12.500".
     * Non-numeric input throws NumberFormatException.
     */
    private String getFormattedStringAmountFromString(String value) {
        System.out.println("amount: " + value);
        String decimalValue;
        if (value.equals("0")) {
            decimalValue = "0";
        }
        else {
            double v = Double.valueOf(value);
            decimalValue = String.format(Locale.ENGLISH,"%.3f", v);
        }
        return decimalValue;
    }

    private void setUpSpinners() {
        final Spinner spinnerMonthYear = (Spinner) findViewById(R.id.spinnerMonthYear);
        // When the spinner is not found, the method posts itself again on a main-thread Handler
        // after 100 ms and retries, with no limit on attempts.
        if (spinnerMonthYear == null) {
            // Retry until the spinner is available
            new Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            setUpSpinners();
                        }
                    },
                    100);
        } else {

            // The adapter wraps salaryDates itself, so the labels must be added before this call.
            // The closed spinner shows 16 sp text; drop-down rows are start-aligned with 10 px
            // side padding.
            final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.my_spinner_style_left, salaryDates) {

                public View getView(int position, View convertView, ViewGroup parent) {


                    View v = super.getView(position, convertView, parent);

                    ((TextView) v).setTextSize(16);

                    return v;
                }

                public View getDropDownView(int position, View convertView, ViewGroup parent) {

                    View v = super.getDropDownView(position, convertView, parent);

                    ((TextView) v).setGravity(Gravity.START);
                    v.setPadding(10, 0, 10, 0);

                    return v;
                }

            };
            spinnerMonthYear.setAdapter(adapter);
            // When called from onPostExecute, selectedIndex is 0 here, so the first month starts
            // selected.
            spinnerMonthYear.setSelection(selectedIndex);
            spinnerMonthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    selectedIndex = position;

                    CentralOperator.displayProgressBar(PayslipBL3Activity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
                    new PostTask().execute(References.paySlipBL3MethodName);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Maps a month number from 1 to 12 to its name from string resources, so the label follows the
     * app's language; any other number gives an empty string. Example: the server's "3" is parsed
     * to 3 and gives the March resource.
     */
    public String getMonthString(int value) {
        String monthString;
        switch (value) {
            case 1:
                monthString = getResources().getString(R.string.January);
                break;
            case 2:
                monthString = getResources().getString(R.string.February);
                break;
            case 3:
                monthString = getResources().getString(R.string.March);
                break;
            case 4:
                monthString = getResources().getString(R.string.April);
                break;
            case 5:
                monthString = getResources().getString(R.string.May);
                break;
            case 6:
                monthString = getResources().getString(R.string.June);
                break;
            case 7:
                monthString = getResources().getString(R.string.July);
                break;
            case 8:
                monthString = getResources().getString(R.string.August);
                break;
            case 9:
                monthString = getResources().getString(R.string.September);
                break;
            case 10:
                monthString = getResources().getString(R.string.October);
                break;
            case 11:
                monthString = getResources().getString(R.string.November);
                break;
            case 12:
                monthString = getResources().getString(R.string.December);
                break;
            default:
                monthString = "";
                break;
        }
        return monthString;
    }

    /**
     * Runs one SOAP call off the main thread; the single parameter names the service method and
     * decides which request is built.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {

            // Only params[0] is read; any method name other than the two below returns null
            // without a network call.
            String method = params[0];

            if (method.equals(References.payslipMonthMethodName)) {

                SoapObject request = new SoapObject(References.NAMESPACE, method);
                // In a testing build, the testing employee number is sent for both EmpNo and
                // UserEmpNo.
                request.addProperty("EmpNo", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getEMPNO());
                request.addProperty("UserEmpNo", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getUSEREMPNO());
                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("Lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                // The job bundles the method name, the EmpInfo module name and the request.
                // Communications.createSOAPRequest sends it, and its return value becomes the
                // result that onPostExecute receives.
                job.createJob(method, References.EmpInfoModule, request);

                return Communications.createSOAPRequest(job);
            }
            else if (method.equals(References.paySlipBL3MethodName)) {

                // Requires the month list to be loaded and selectedIndex to be within it; with -1
                // or an index past the list, get throws IndexOutOfBoundsException.
                UnknownDataMembers salaryDate = salaryDatesDB.get(selectedIndex);

                SoapObject request = new SoapObject(References.NAMESPACE, method);
                request.addProperty("UserEmpNo", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getUSEREMPNO());
                request.addProperty("EmpNo", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getEMPNO());
                // The month number and year are sent exactly as the month list returned them.
                request.addProperty("PayMonth", salaryDate.DataMember1);
                request.addProperty("PayYear", salaryDate.DataMember2);

                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("Lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob(method, References.EmpInfoModule, request);

                return Communications.createSOAPRequest(job);
            }
            else {
                return null;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);

            // The branch is chosen from the method name CentralOperator reports, not from the
            // parameter this task was started with.
            if (CentralOperator.getMETHODNAME().equals(References.payslipMonthMethodName)) {

                CentralOperator.dismissProgressBar();
                if (result != null) {
                    DataWrapper wrapper = (DataWrapper) result;
                    // DataMember2 carries the success flag as the exact text "True",
                    // case-sensitive. On any other value, DataMember1 is shown as the alert
                    // message.
                    if (wrapper.DataMember2 .equals("True"))
                    {

                        salaryDatesDB = wrapper.myObjects;

                        int iterateCount = salaryDatesDB.size();
                        for (int i = 0; i < iterateCount; i ++) {
                            UnknownDataMembers salaryDate = salaryDatesDB.get(i);

                            // Each entry's DataMember1 is parsed as a month number, so a
                            // non-numeric value throws NumberFormatException here.
                            String finalDate = getMonthString(Integer.parseInt(salaryDate.DataMember1)) + " " + salaryDate.DataMember2;
                            salaryDates.add(finalDate);

                        }

                        // Select it with default 1st index
                        selectedIndex = 0;
                            // selectedIndex is set to 0 just before this call, so setSelection and
                            // the first payslip request use the first month.
                            setUpSpinners();

                    }
                    else
                    {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), wrapper.DataMember1, References.normalAlertType, PayslipBL3Activity.this);
                    }
                }
                else
                {
                    // A null result from the request is reported as a server error.
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError),References.errorAlertType, PayslipBL3Activity.this);
                }
            }
            else if (CentralOperator.getMETHODNAME().equals(References.paySlipBL3MethodName)) {

                CentralOperator.dismissProgressBar();
                if (result != null) {
                    DataWrapper wrapper = (DataWrapper) result;
                    if (wrapper.DataMember2 .equals("True"))
                    {
                        // The analytics event is sent only for a successful payslip reply.
                        CentralOperator.sendAnalyticsForEvent(PayslipBL3Activity.this, References.kGAScreenPayslip);
                        salaryObjects = new ArrayList<>();
                        salaryObjects = wrapper.salaryObjects;

                        // The order matters: populateMyCalls rebuilds myCells from the new
                        // salaryObjects before populateListView draws them.
                        populateMyCalls();

                        populateListView();

                    }
                    else
                    {
                        // A failed payslip reply shows its message with the warning alert type,
                        // while a failed month-list reply above uses the normal type.
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), wrapper.DataMember1, References.warningAlertType, PayslipBL3Activity.this);
                    }
                }
                else
                {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError),References.errorAlertType, PayslipBL3Activity.this);
                }
            }
        }
    }

    /**
     * Rebuilds myCells from salaryObjects in order. Lines of style "3" or "4" are dropped when
     * their Amount is null or empty; lines of any other style are kept even with no amount.
     * salaryObjects and each Style must be non-null, or the loop throws NullPointerException.
     */
    void populateMyCalls()
    {
        myCells = new ArrayList<>();

        for (SalaryObject object : salaryObjects) {
            if (object.Style.equals("3") || object.Style.equals("4")) {
                if (!(object.Amount == null || object.Amount.equals(""))) {
                    // The Arabic or English description is picked for each line from the current
                    // app language.
                    Cell myCell = new Cell(CentralOperator.isArabic(PayslipBL3Activity.this) ? object.DescriptionAr : object.DescriptionEn, object.Amount, object.Style);
                    myCells.add(myCell);
                }
            }
            else {
                Cell myCell = new Cell(CentralOperator.isArabic(PayslipBL3Activity.this) ? object.DescriptionAr : object.DescriptionEn, object.Amount, object.Style);
                myCells.add(myCell);
            }

        }
    }
    /**
     * Redraws the payslip: removes the previous month's rows, then adds one horizontal row per
     * cell holding a label, a separator and a value, in that order.
     */
    private void populateListView() {

        LinearLayout MainLayout = (LinearLayout) findViewById(R.id.linearRowLayout);

        // Clearing first keeps rows from piling up when another month is picked.
        if (MainLayout.getChildCount()> 0)
            MainLayout.removeAllViews();

        int iterationCount = 0;
        for (Cell myCell : myCells) {
            // Rows titled "Leave" in any letter case are skipped and do not advance
            // iterationCount.
            if (myCell.cellTitle.equalsIgnoreCase("Leave"))
                continue;

            LinearLayout mainLayout = (LinearLayout) findViewById(R.id.linearRowLayout);

            LinearLayout innerLayout = new LinearLayout(this);
            innerLayout.setBackgroundColor(Color.parseColor("#f5c85c"));
            // Style "2" rows get a different background colour here and, further down, white bold
            // text.
            if (myCell.cellType.equals("2"))
            {
                innerLayout.setBackgroundColor(Color.parseColor("#eea801"));
            }

            // The tag is the row's position among the drawn rows, counting from 0.
            innerLayout.setTag(iterationCount);
            innerLayout.setClickable(false);

            LinearLayout.LayoutParams inlineLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            inlineLayoutParams.setMargins(0,0,0,0);
            innerLayout.setOrientation(LinearLayout.HORIZONTAL);
            innerLayout.setLayoutParams(inlineLayoutParams);

            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // The label width is in pixels: 310 on screens up to 480 px wide, otherwise 310 plus
            // half the extra width minus 20, using integer division. Example: 1080 px gives 600 /
            // 2 - 20 = 280, so 590. Widths from 481 to 519 give slightly less than 310; for
            // example, 500 gives 300.
            int defaultWidth = 310;
            if (width > 480) {
                width = width - 480;
                defaultWidth = defaultWidth + (width/2 - 20);
            }
            // The font is loaded from the app's assets again for every row.
            Typeface fontLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
            TextView textLabel = new TextView(this);
            textLabel.setWidth(defaultWidth);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            params.setMargins(0,10,0,10);
            textLabel.setLayoutParams(params);
            // The medium text appearance is applied first, then its size is overridden with
            // largeTextSize in pixels.
            textLabel.setTextAppearance(PayslipBL3Activity.this, android.R.style.TextAppearance_Medium);
            textLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.largeTextSize));
            textLabel.setTypeface(fontLight);
            // Two leading spaces indent plain labels; styles 3 and 4 replace this text below.
            textLabel.setText("  " + myCell.cellTitle);

            // Passing null with BOLD switches to the default bold typeface, replacing the Roboto
            // Light font set just above.
            if (myCell.cellType.equals("2"))
                textLabel.setTypeface(null, Typeface.BOLD);

            TextView textValue = new TextView(this);
            LinearLayout.LayoutParams paramsValue = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsValue.gravity = Gravity.CENTER_VERTICAL;
            textValue.setLayoutParams(paramsValue);
            // Null, empty, "0" and "0.000" all display as "0"; any other amount is shown exactly
            // as received.
            textValue.setText(myCell.cellValue == null || myCell.cellValue.equals("") || myCell.cellValue.equals("0") || myCell.cellValue.equals("0.000") ? "0" : myCell.cellValue);
            textValue.setTextAppearance(PayslipBL3Activity.this, android.R.style.TextAppearance_Medium);
            textValue.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.largeTextSize));
            textValue.setTypeface(fontLight);
            // This second call replaces the light font, so values are always drawn in the default
            // bold typeface.
            textValue.setTypeface(null, Typeface.BOLD);

            innerLayout.addView(textLabel);

            TextView dots = new TextView(this);
            LinearLayout.LayoutParams paramsDots = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsDots.gravity = Gravity.CENTER_VERTICAL;
            dots.setLayoutParams(paramsDots);
            dots.setText(" :  ");
            dots.setTextAppearance(PayslipBL3Activity.this, android.R.style.TextAppearance_Medium);
            // The separator uses mediumTextSize rather than the largeTextSize of the label and
            // value.
            dots.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mediumTextSize));
            dots.setTypeface(fontLight);

            if (myCell.cellType.equals("2"))
                dots.setTypeface(null, Typeface.BOLD);


            innerLayout.addView(dots);

            // Style-specific changes come after the label and separator are added but before the
            // value. Styles 2 to 5 are handled here; any other style keeps the plain look.
            if (myCell.cellType.equals("2")) {
                textValue.setTextColor(getResources().getColor(R.color.White));
                dots.setTextColor(getResources().getColor(R.color.White));
                textLabel.setTextColor(getResources().getColor(R.color.White));
            }
            else if (myCell.cellType.equals("3")) {
                // Style 3 is indented by one more space than plain rows.
                textLabel.setText("   " + myCell.cellTitle);
            }
            else if (myCell.cellType.equals("4")) {
                // Style 4 rows get a leading dash, and the label, separator and value are all
                // drawn in red.
                textLabel.setText("  -  " + myCell.cellTitle);
                textValue.setTextColor(getResources().getColor(R.color.Red));
                dots.setTextColor(getResources().getColor(R.color.Red));
                textLabel.setTextColor(getResources().getColor(R.color.Red));
            }
            else if (myCell.cellType.equals("5")) {
                // Style 5 hides the separator and value only when the amount is exactly "0" or
                // "0.000". A null or empty amount still shows the "0" set above.
                if ("0".equals(myCell.cellValue) || "0.000".equals(myCell.cellValue)) {
                    dots.setText("");
                    textValue.setText("");
                }
            }
            innerLayout.addView(textValue);

            mainLayout.addView(innerLayout);

            iterationCount++;
        }

    }

    /**
     * Closes the screen. The View argument is not used; it only lets this method serve as a click
     * handler.
     */
    public void backAction(View v){
        finish();
    }
}
