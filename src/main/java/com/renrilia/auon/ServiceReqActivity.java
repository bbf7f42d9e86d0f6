/*
 * Collects a service type, delivery method, optional email and transfer destination through three
 * spinners, then sends a ServiceRequestInsert SOAP call on a background task. The option arrays
 * come from CentralOperator.currentClient, which must be filled before this screen opens. The
 * selected positions kept in fields are read by actionSubmit and again by the task's result
 * handler. actionSubmit shows a progress bar and starts PostTask; onPostExecute dismisses it,
 * reports the server's message and closes the screen on success.
 */
package com.renrilia.auon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Form for submitting a service request. Each selected index is -1 until the user picks a value.
 * The indexes live in fields so a rerun of setUpSpinners restores them.
 */
public class ServiceReqActivity extends AppCompatActivity {

    int selectedServiceTypeIndex = -1;
    int selectedDeliveryMethodIndex = -1;
    int selectedBankIndex = -1;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the views this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_req);
        CentralOperator.sendAnalyticsForScreen(this, "Service Request");



        setUpSpinners();

    }


    public void setUpSpinners()
    {


        // The views are cast to NoDefaultSpinner but used through the plain Spinner type.
        Spinner spinnerServiceType = (NoDefaultSpinner) findViewById(R.id.spinnerServiceType);
        final Spinner spinnerDeliveryMethod = (NoDefaultSpinner) findViewById(R.id.spinnerDeliveryMethod);
        Spinner spinnerTransferTo = (NoDefaultSpinner) findViewById(R.id.spinnerTransferTo);

        // views not ready yet: retry shortly
        if (spinnerServiceType == null)
        {
            // The Handler is made on the UI thread, so the retry runs there every 100 ms until the
            // spinner is found, with no limit on attempts.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpSpinners();
                }
            },100);

        }
        else
            {

                //populate spinners
                ArrayAdapter<CharSequence> servicetypeAdapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_style, CentralOperator.currentClient.serviceTypesArray) {
                    // The closed spinner shows 16-unit text and dropdown rows are centred; both
                    // casts need the root of my_spinner_style to be a TextView.
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(16);

                        return v;
                    }
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {

                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setGravity(Gravity.CENTER);

                        return v;
                    }

                };
                spinnerServiceType.setAdapter(servicetypeAdapter);
                // Restores the stored index, which is -1 until the user picks a value.
                spinnerServiceType.setSelection(selectedServiceTypeIndex);
                spinnerServiceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedServiceTypeIndex = position;

                        final LinearLayout layoutBank = findViewById(R.id.layoutBankInfo);
                        if (selectedServiceTypeIndex != -1) {
                            // The bank section is chosen by comparing the displayed localized text
                            // with the Salary_Transfer string, so serviceTypesArray must hold
                            // exactly that string for this type.
                            if (CentralOperator.currentClient.serviceTypesArray[selectedServiceTypeIndex].equals(getResources().getString(R.string.Salary_Transfer))) {
                                layoutBank.setVisibility(View.VISIBLE);
                            } else {
                                layoutBank.setVisibility(View.GONE);
                            }
                        } else {
                            layoutBank.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                ArrayAdapter<CharSequence> deliveryAdapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_style, CentralOperator.currentClient.deliveryMethodsArray) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(16);

                        return v;
                    }
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setGravity(Gravity.CENTER);
                        return v;
                    }
                };
                spinnerDeliveryMethod.setAdapter(deliveryAdapter);
                spinnerDeliveryMethod.setSelection(selectedDeliveryMethodIndex);
                spinnerDeliveryMethod.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedDeliveryMethodIndex = position;

                        final LinearLayout layoutEmail = (LinearLayout) findViewById(R.id.layoutEmail);
                        // The email field is shown for the Email or Both choices, and only when
                        // the client flag isDeliveryEmailableVisible is set.
                        if(CentralOperator.currentClient.deliveryMethodsArray[selectedDeliveryMethodIndex].equals(ServiceReqActivity.this.getString(R.string.Email)) ||
                                CentralOperator.currentClient.deliveryMethodsArray[selectedDeliveryMethodIndex].equals(ServiceReqActivity.this.getString(R.string.Both)))
                            {
                            if(CentralOperator.currentClient.isDeliveryEmailableVisible)
                                layoutEmail.setVisibility(View.VISIBLE);
                            else
                                layoutEmail.setVisibility(View.GONE);
                            }
                        else
                        {
                            layoutEmail.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });

                // The positions picked here are later sent as the matching entry of the fixed
                // two-entry English list in actionSubmit, so this resource must list the same two
                // choices in the same order.
                String[] Banks = getResources().getStringArray(R.array.TransferToTypes);
                ArrayAdapter<CharSequence> bankAdapter = new ArrayAdapter<CharSequence>(this, R.layout.my_spinner_style, Banks) {
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        ((TextView) v).setTextSize(16);

                        return v;
                    }
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        ((TextView) v).setGravity(Gravity.CENTER);
                        return v;
                    }
                };
                spinnerTransferTo.setAdapter(bankAdapter);
                spinnerTransferTo.setSelection(selectedBankIndex);
                spinnerTransferTo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        selectedBankIndex = position;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

    }

    /**
     * Validates in order: both main choices set, then the email if it is needed, then a bank
     * choice for salary transfer. Each failure shows an alert and nothing is sent.
     */
    public void actionSubmit(View v)
    {
        EditText txtEmail = (EditText)findViewById(R.id.txtEmail);
        String emailAddress = txtEmail.getText().toString();
        String description = "";
        boolean isDataValid = false;
        // English descriptions sent to the server, indexed by selectedBankIndex.
        String[] Banks = {"Account in Same Bank","Account in Another Bank"};
        if(selectedServiceTypeIndex != -1 && selectedDeliveryMethodIndex != -1)
        {
            // The email is checked only when delivery includes email and the field is shown;
            // otherwise the text is sent as typed, possibly empty.
            if(CentralOperator.currentClient.deliveryMethodsArray[selectedDeliveryMethodIndex].equals(getString(R.string.Email)) ||
                    CentralOperator.currentClient.deliveryMethodsArray[selectedDeliveryMethodIndex].equals(getString(R.string.Both))) {
                if (CentralOperator.currentClient.isDeliveryEmailableVisible) {
                    if(isValidEmail(emailAddress))
                    isDataValid = true;
                } else {
                    isDataValid = true;
                }
            }else {
                isDataValid = true;
            }
        }
        else
        {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),getResources().getString(R.string.sEnterAllInformations),References.warningAlertType,ServiceReqActivity.this);
            return;
        }
        // At this point isDataValid can be false only because of the email check, hence the
        // email-specific message.
        if(!isDataValid)
        {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),getResources().getString(R.string.IncorrectEmailAddress),References.warningAlertType,ServiceReqActivity.this);
            return;
        }
        // Salary transfer also needs a bank choice; e.g. selectedBankIndex 1 sends "Account in
        // Another Bank". For other types description stays empty.
        if(CentralOperator.currentClient.serviceTypesArray[selectedServiceTypeIndex].equals(getResources().getString(R.string.Salary_Transfer)))
        {
            if(selectedBankIndex == -1)
            {
                isDataValid = false;
            }
            else
            {
                description = Banks[selectedBankIndex];
                isDataValid = true;
            }
        }

        if(isDataValid) {

            Calendar c = Calendar.getInstance();
            // Locale.ENGLISH keeps the date digits and format fixed whatever the app language.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            String formattedDate = df.format(c.getTime());

            SoapObject soapObject = new SoapObject("http://tempuri.org/", "ServiceRequestInsert");
            soapObject.addProperty("RequestDate", formattedDate);
            soapObject.addProperty("EmpNo", CentralOperator.getEMPNO());
            // Reverses the adapter's mapping: index 2 is sent as type id 103.
            soapObject.addProperty("ServiceTypeID", selectedServiceTypeIndex + 101);
            soapObject.addProperty("Description", description);
            // The English delivery array is read at the same index as the localized choice shown,
            // so the two arrays must stay aligned.
            soapObject.addProperty("DeliveryMethod", CentralOperator.currentClient.deliveryMethodsEnglishArray[selectedDeliveryMethodIndex]);
            soapObject.addProperty("LocCode", "0");
            soapObject.addProperty("DeptCode", "0");
            soapObject.addProperty("Email", emailAddress);
            soapObject.addProperty("UserEmpNo", CentralOperator.getUSEREMPNO());
            soapObject.addProperty("SessionId", CentralOperator.getSESSIONID());
            soapObject.addProperty("Lang", CentralOperator.getAppLanguage());
            // The progress bar shown here is dismissed only in PostTask.onPostExecute.
            CentralOperator.displayProgressBar(ServiceReqActivity.this, getResources().getString(R.string.sPleaseWait), getResources().getString(R.string.sProcessing));
            new PostTask().execute(soapObject);
        }
        else
        {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),getResources().getString(R.string.sEnterAllInformations),References.warningAlertType,ServiceReqActivity.this);
        }
    }

    /**
     * Returns false for null or empty input; otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public final static boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    public void backAction(View v)
    {
        finish();
    }

    /**
     * Runs the SOAP call off the UI thread and handles the reply back on it; only params[0] is
     * used.
     */
    private class PostTask extends AsyncTask<SoapObject,Integer, UnknownDataMembers> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        @Override
        protected UnknownDataMembers doInBackground(SoapObject... params) {
            SoapObject soapObject = params[0];
            Job job = new Job();
            job.createJob("ServiceRequestInsert","ServiceRequest",soapObject);

            // The cast expects the reply to be an UnknownDataMembers or null.
            return (UnknownDataMembers)Communications.createSOAPRequest(job);//call WebService
        }

        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onPostExecute(UnknownDataMembers result) {
            super.onPostExecute(result);
            CentralOperator.dismissProgressBar();
            // The reply is handled only when CentralOperator.getMETHODNAME() returns
            // ServiceRequestInsert; otherwise only the progress bar is dismissed.
            if(CentralOperator.getMETHODNAME().equals("ServiceRequestInsert"))
            {
                if(result != null) {
                    // Success is the exact string "True" in DataMember2; DataMember1 holds the
                    // message shown in both cases.
                    if(result.DataMember2.equals("True")) {
                        // The index is read when the reply arrives, so the analytics name follows
                        // the spinner's value at that moment.
                        String serviceName = CentralOperator.currentClient.serviceTypesArray[selectedServiceTypeIndex];
                        CentralOperator.sendAnalyticsForEvent(ServiceReqActivity.this, "Service Request" + " (" + serviceName + ")");
                        CentralOperator.showAlertViewAndCloseAfter(getResources().getString(R.string.app_name), result.DataMember1, References.successAlertType,ServiceReqActivity.this);
                    }
                    else{
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name),result.DataMember1,References.normalAlertType,ServiceReqActivity.this);
                    }

                }
                else
                {
                    // A null reply is reported as a general server error.
                    CentralOperator.showAlertView(getResources().getString(R.string.sError),getResources().getString(R.string.sServerError),References.errorAlertType,ServiceReqActivity.this);
                }
            }
        }
    }
}
