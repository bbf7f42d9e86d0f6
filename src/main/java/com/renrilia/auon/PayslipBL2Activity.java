/*
 * Shows an employee's payslip for a month picked from a spinner, using two SOAP calls run in
 * sequence. When the activity is created, a background task asks the server for the months that
 * have payslips. The answer fills two parallel lists, raw month/year records and their display
 * labels, and those lists feed the spinner. Each spinner selection sends a second request for the
 * chosen month and year. A successful reply is stored, turned into an ordered list of label/value
 * cells, and drawn as coloured rows. Field selectedIndex connects the spinner position to the
 * record that the second request reads.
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

public class PayslipBL2Activity extends AppCompatActivity {


    /**
     * Holds the last successful payslip reply; populateMyCalls reads it, so it must be set before
     * that method runs.
     */
    PayslipObject myPayslipObject;
    /**
     * Rows built by populateMyCalls and drawn, in order, by populateListView.
     */
    private ArrayList<Cell> myCells;
    /**
     * Raw month/year records from the server; entry i matches label i in salaryDates, and
     * selectedIndex indexes both lists.
     */
    private ArrayList<UnknownDataMembers> salaryDatesDB = new ArrayList<>();
    ArrayList<String> salaryDates = new ArrayList<String>();
    /**
     * Starts at -1 and is set to 0 once the month list arrives; doInBackground reads it, so it
     * must point into salaryDatesDB before a payslip request runs.
     */
    int selectedIndex = -1;
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets the Calligraphy library apply its fonts to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payslip_bl2);
        // The header labels and banner are filled from the shared current employee before any
        // network call, so they show while the month list loads.
        CentralOperator.sendAnalyticsForScreen(this, "Payslip");
        TextView lblEmployeeName = (TextView) this.findViewById(R.id.lblEmployeeName);
        lblEmployeeName.setText(CentralOperator.currentEmployee.EMPNAME + " (" + CentralOperator.currentEmployee.EMPNO + ")");
        TextView lblDepartment = (TextView) this.findViewById(R.id.lblDepartment);
        lblDepartment.setText(CentralOperator.currentEmployee.DEPTNAME);
        ImageView imgCompanyBanner = (ImageView) this.findViewById(R.id.imgCompanyBanner);
        imgCompanyBanner.setImageResource(CentralOperator.getCurrentClientBannerResourceId(this));
        CentralOperator.displayProgressBar(this,getResources().getString(R.string.app_name),getResources().getString(R.string.sProcessing));
        // Only the month list is requested here; the payslip itself is requested later, when the
        // spinner reports a selection.
        new PostTask().execute("PayslipMonth");

    }


    /**
     * Returns "0" unchanged and otherwise re-formats the number with three decimals and an English
     * locale; for example "12.5" becomes "12.500". A string that is not a number makes parseDouble
     * throw NumberFormatException.
     */
    private String getFormattedStringAmountFromString(String s) {
        System.out.println("amount: " + s);
        if(s.equals("0")) {
            return "0";
        }
        else {
            return String.format(Locale.ENGLISH, "%.3f", Double.parseDouble(s));
        }
    }

    private void setUpSpinners() {
        Spinner mySpinner = (Spinner) this.findViewById(R.id.spinnerMonthYear);
        // While findViewById returns null, the method reschedules itself every 100 ms.
        if(mySpinner == null) {
            // The spinner is not available yet; try again shortly.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpSpinners();
                }
            }, 100);
        }
        else {
            // The closed spinner shows its label at 16 sp. Dropdown rows are start-aligned with 10
            // px horizontal padding.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    R.layout.my_spinner_style_left, salaryDates) {
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    ((TextView) v).setTextSize(16);
                    return v;
                }

                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    View v = super.getDropDownView(position, convertView, parent);
                    ((TextView) v).setGravity(Gravity.START);
                    v.setPadding(10,0,10,0);
                    return v;
                }
            };
            mySpinner.setAdapter(adapter);
            // With selectedIndex already 0, this selection makes the spinner report position 0,
            // which starts the first payslip request.
            mySpinner.setSelection(selectedIndex);
            mySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                    // The position is stored before the task starts because doInBackground reads
                    // it on the worker thread to pick the month and year.
                    selectedIndex = position;
                    CentralOperator.displayProgressBar(PayslipBL2Activity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.sProcessing));
                    new PostTask().execute("PaySlipDisplay");
                }
                public void onNothingSelected(AdapterView<?> parentView) {
                }

            });
        }
    }


    /**
     * Maps 1 to 12 onto localized month-name resources; any other number gives an empty string, so
     * the label would be just a leading space and the year.
     */
    public String getMonthString(int monthInt) {
        switch (monthInt) {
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
     * Runs one of the two SOAP calls, chosen by its single string argument, off the UI thread and
     * handles the reply on the UI thread.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... _method) {
            SoapObject soapRequest = null;
            // The argument is both the branch key and the SOAP method name, so it must be exactly
            // "PayslipMonth" or "PaySlipDisplay". Any other value skips both branches and returns
            // null.
            String METHOD_NAME = _method[0];
            if (_method[0].equals("PayslipMonth")) {
                soapRequest = new SoapObject("http://tempuri.org/", METHOD_NAME);
                // In a testing build the testing employee number replaces both EmpNo and
                // UserEmpNo; otherwise each comes from its own getter.
                soapRequest.addProperty("EmpNo", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getEMPNO());
                soapRequest.addProperty("UserEmpNo", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getUSEREMPNO());
                soapRequest.addProperty("SessionId", CentralOperator.getSESSIONID());
                soapRequest.addProperty("Lang",CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob(METHOD_NAME,"EmpInfo",soapRequest);
                return Communications.createSOAPRequest(job);
            } else if (_method[0].equals("PaySlipDisplay")) {
                // The record at the spinner position supplies the request's PayMonth (DataMember1)
                // and PayYear (DataMember2).
                UnknownDataMembers salaryDate = salaryDatesDB.get(selectedIndex);
                soapRequest = new SoapObject("http://tempuri.org/",METHOD_NAME);
                soapRequest.addProperty("UserEmpNo",CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getUSEREMPNO());
                soapRequest.addProperty("EmpNo",CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getEMPNO());
                soapRequest.addProperty("PayMonth",salaryDate.DataMember1);
                soapRequest.addProperty("PayYear",salaryDate.DataMember2);
                soapRequest.addProperty("SessionId",CentralOperator.getSESSIONID());
                soapRequest.addProperty("Lang",CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob(METHOD_NAME,"EmpInfo",soapRequest);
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
            // The reply is routed by the method name CentralOperator reports, not by the argument
            // passed to execute. Both branches dismiss the progress bar before checking the
            // result.
            if (CentralOperator.getMETHODNAME().equals("PayslipMonth")) {
                CentralOperator.dismissProgressBar();
                if (result != null) {
                    DataWrapper dw = (DataWrapper) result;
                    // Success is the exact string "True" in DataMember2; any other value shows
                    // DataMember1 as the alert text.
                    if (dw.DataMember2.equals("True")) {
                        salaryDatesDB = dw.myObjects;
                        for(int i = 0; i < salaryDatesDB.size(); i++) {
                            UnknownDataMembers salaryDate = salaryDatesDB.get(i);
                            // DataMember1 must be a month number as text; for example "3" becomes
                            // the March string followed by a space and DataMember2. Non-numeric
                            // text throws NumberFormatException.
                            String monthString = getMonthString(Integer.parseInt(salaryDate.DataMember1));
                            String monthYear = monthString + " " + salaryDate.DataMember2;
                            salaryDates.add(monthYear);
                            continue;
                        }
                        // setSelection(0) in setUpSpinners makes the spinner report an initial
                        // selection, so the first month's payslip loads without the user choosing
                        // it.
                        selectedIndex = 0;
                        setUpSpinners();
                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                                dw.DataMember1,
                                References.normalAlertType,
                                PayslipBL2Activity.this);
                    }
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.sServerError),
                            References.errorAlertType,
                            PayslipBL2Activity.this);
                }
            } else if (CentralOperator.getMETHODNAME().equals("PaySlipDisplay")) {
                CentralOperator.dismissProgressBar();
                if (result != null) {
                    // This local shadows the field, which is why the assignments below qualify the
                    // field with PayslipBL2Activity.this.
                    PayslipObject myPayslipObject = (PayslipObject) result;
                    if(myPayslipObject.Status.equals("True")) {
                        CentralOperator.sendAnalyticsForEvent(PayslipBL2Activity.this, "Payslip");
                        PayslipBL2Activity.this.myPayslipObject = new PayslipObject();
                        PayslipBL2Activity.this.myPayslipObject = myPayslipObject;
                        // The cells must be rebuilt from the new payslip before the rows are
                        // redrawn.
                        populateMyCalls();
                        populateListView();

                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), myPayslipObject.MSG, References.warningAlertType,PayslipBL2Activity.this);
                    }
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType, PayslipBL2Activity.this);
                }
            }

        }
    }

    /**
     * Builds rows in a fixed order: Basic, allowances, Overtime, Extra Days, additions, Gross
     * Salary, deductions, Net Salary. Only list items whose amount is exactly "0" or "0.000" are
     * skipped, so "0.00" still appears. Basic, Overtime, Extra Days and the two totals are added
     * whatever their value.
     */
    void populateMyCalls() {
        myCells = new ArrayList<Cell>();
        myCells.add(new Cell(getResources().getString(R.string.Basic),myPayslipObject.Basic,"","Black"));
        for(SalaryObject myObject : myPayslipObject.AllowancesArray) {
            if(myObject.Amount.equals("0.000") || myObject.Amount.equals("0")) {
                continue;
            }
            myCells.add(new Cell(CentralOperator.getStringResourceByName(myObject.DescriptionEn,PayslipBL2Activity.this),myObject.Amount,"","Black"));
        }
        myCells.add(new Cell(getResources().getString(R.string.Overtime),myPayslipObject.Overtime,"","Black"));
        myCells.add(new Cell(getResources().getString(R.string.ExtraDays),myPayslipObject.ExtraDays,"","Black"));
        for(SalaryObject myObject : myPayslipObject.AdditionsArray) {
            if(myObject.Amount.equals("0.000") || myObject.Amount.equals("0")) {
                continue;
            }
            myCells.add(new Cell(CentralOperator.getStringResourceByName(myObject.DescriptionEn,PayslipBL2Activity.this),myObject.Amount,"","Black"));
        }
        // The "Highlighted" and "White" arguments match the strings populateListView tests, which
        // give the totals the darker background, bold text and white colour.
        myCells.add(new Cell(getResources().getString(R.string.GrossSalary),myPayslipObject.GrossSalary,"Highlighted","White"));
        for(SalaryObject myObject : myPayslipObject.DeductionsArray) {
            if(myObject.Amount.equals("0.000") || myObject.Amount.equals("0")) {
                continue;
            }
            // Deductions get "Red", so populateListView colours their title, colon and amount red.
            myCells.add(new Cell(CentralOperator.getStringResourceByName(myObject.DescriptionEn,this),myObject.Amount,"","Red"));
        }
        myCells.add(new Cell(getResources().getString(R.string.NetSalary),myPayslipObject.NetSalary,"Highlighted","White"));
    }
/**
 * Draws one horizontal row per cell, containing title, colon and value, into linearRowLayout.
 */
private void populateListView() {
    LinearLayout rowLinearLayout = (LinearLayout) this.findViewById(R.id.linearRowLayout);
    // Old rows are removed first, so choosing another month replaces the payslip instead of
    // appending to it.
    if (rowLinearLayout.getChildCount() > 0) {
        rowLinearLayout.removeAllViews();
    }
    int counter = 0;
    for(Cell myCell : myCells) {
        rowLinearLayout = (LinearLayout) this.findViewById(R.id.linearRowLayout);
        LinearLayout myLinearLayout = new LinearLayout(this);
        if(myCell.cellBackgroundColor.equals("Highlighted")) {
            myLinearLayout.setBackgroundColor(Color.parseColor("#eea801"));
        }
        else {
            myLinearLayout.setBackgroundColor(Color.parseColor("#f5c85c"));
        }
        // Each row's tag is its 0-based position in myCells.
        myLinearLayout.setTag(counter);
        myLinearLayout.setClickable(false);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params1.setMargins(0, 0, 0, 0);

        myLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        myLinearLayout.setLayoutParams(params1);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int itemWidth = 310;
        // The title column widens on displays wider than 480 px. For a width of 1080: 1080 - 480 =
        // 600, 600 / 2 = 300, 300 - 20 = 280, so itemWidth = 310 + 280 = 590. At 480 or less it
        // stays 310.
        if(width > 480) {
            width = width - 480;
            itemWidth += (width / 2) - 20;
        }

        // CREATE FIRST TEXTVIEW

        Typeface myTypeface  = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
        TextView firstTextView = new TextView(this);
        // The fixed title width keeps the colons and values lined up from row to row.
        firstTextView.setWidth(itemWidth);
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        tvParams.setMargins(0, 10, 0, 10);
        firstTextView.setLayoutParams(tvParams);
        firstTextView.setTextAppearance(this,
                android.R.style.TextAppearance_Medium);
        // getDimension returns pixels, so the size is applied in raw pixel units.
        firstTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.largeTextSize));
        firstTextView.setTypeface(myTypeface);


        firstTextView.setText("  " + myCell.cellTitle);
        if(myCell.cellBackgroundColor.equals("Highlighted")) {
            // A null family makes highlighted rows use the default bold face instead of the Roboto
            // Light asset font.
            firstTextView.setTypeface(null, Typeface.BOLD);
        }

        // CREATE SECOND TEXTVIEW
        TextView secondTextView = new TextView(this);
        LinearLayout.LayoutParams tvParams1= new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams1.gravity = Gravity.CENTER_VERTICAL;
        secondTextView.setLayoutParams(tvParams1);
        // A null or empty value is shown as "0".
        secondTextView.setText(myCell.cellValue == null || myCell.cellValue.equals("") ? "0" : myCell.cellValue);
        secondTextView.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        secondTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.largeTextSize));
        secondTextView.setTypeface(myTypeface);
        if(myCell.cellBackgroundColor.equals("Highlighted")) {
            secondTextView.setTypeface(null, Typeface.BOLD);
        }

        myLinearLayout.addView(firstTextView);
        TextView colonTV = new TextView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        colonTV.setLayoutParams(params);
        colonTV.setText(" : ");
        colonTV.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        // The colon uses the medium text size; the title and value use the large size.
        colonTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.mediumTextSize));
        colonTV.setTypeface(myTypeface);
        if(myCell.cellBackgroundColor.equals("Highlighted")) {
            colonTV.setTypeface(null, Typeface.BOLD);
        }

        myLinearLayout.addView(colonTV);
        // The same colour goes to all three views. A colour other than Black, Red or White leaves
        // the TextAppearance_Medium default.
        if(myCell.cellValueTextColor.equals("Black")) {
            secondTextView.setTextColor(getResources().getColor(R.color.Black));
            colonTV.setTextColor(getResources().getColor(R.color.Black));
            firstTextView.setTextColor(getResources().getColor(R.color.Black));
        }
        else if(myCell.cellValueTextColor.equals("Red")) {
            secondTextView.setTextColor(getResources().getColor(R.color.Red));
            colonTV.setTextColor(getResources().getColor(R.color.Red));
            firstTextView.setTextColor(getResources().getColor(R.color.Red));
        }
        else if(myCell.cellValueTextColor.equals("White")) {
            secondTextView.setTextColor(getResources().getColor(R.color.White));
            colonTV.setTextColor(getResources().getColor(R.color.White));
            firstTextView.setTextColor(getResources().getColor(R.color.White));
        }
        myLinearLayout.addView(secondTextView);
        rowLinearLayout.addView(myLinearLayout);
        counter++;
    }
}

/**
 * Its public View-parameter signature is the form an XML onClick handler needs; it simply closes
 * the activity.
 */
public void backAction(View view) {
    this.finish();
}
}
