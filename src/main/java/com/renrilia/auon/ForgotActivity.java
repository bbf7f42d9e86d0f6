/*
 * Lets the user ask the server to handle a forgotten password for a client code and login ID.
 * actionSendPassword first resolves the client from the uppercased code and checks the input. It
 * then shows a progress bar and runs PostTask, which builds and sends a ForgotPassword SOAP
 * request with the device ID and app language. The result comes back through the shared method
 * name in CentralOperator, and on success it also logs an analytics event.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ForgotActivity
        extends Activity {
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot);
        CentralOperator.sendAnalyticsForScreen(this, "Forgot Password");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items to the menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Checks are done in order: empty client code, then empty login ID, then whether a client was
     * resolved. An unknown client code gets the same message as an empty one.
     */
    public void actionSendPassword(View v) {
        EditText txtCC = (EditText) findViewById(R.id.txtClientCode);
        EditText txtLoginID = (EditText) findViewById(R.id.txtLoginID);

        String clientCode = txtCC.getText().toString();
        String loginID = txtLoginID.getText().toString();

        // Runs before the emptiness checks, so currentClient is updated even when the input is
        // rejected.
        CentralOperator.setCurrentClientFromClientCode(clientCode.toUpperCase());

        if (clientCode.equals("")) {
            CentralOperator.showAlertView(
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.sClientCodeEmpty),
                    References.warningAlertType,
                    this
            );
        } else if (loginID.equals("")) {
            CentralOperator.showAlertView(
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.sUsernameEmpty),
                    References.warningAlertType,
                    this
            );
        } else if (CentralOperator.currentClient != null) {
            // Do your request

            CentralOperator.displayProgressBar(
                    this,
                    getResources().getString(R.string.sPleaseWait),
                    getResources().getString(R.string.sProcessing)
            );

            // Only the login ID is passed; the device ID and language are read inside the task
            // when the request is built.
            new PostTask().execute(loginID);
        } else {
            CentralOperator.showAlertView(
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.sClientCodeEmpty),
                    References.warningAlertType,
                    this
            );
        }
    }

    public void backAction(View v) {
        finish();
    }

    private class PostTask
            extends AsyncTask<String, Integer, UnknownDataMembers> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UnknownDataMembers doInBackground(String... params) {
            String loginID = params[0];
            // The SOAP request is built on the background thread, unlike ExpenseRegistryActivity,
            // which builds it before starting its task.
            SoapObject soapReq = new SoapObject(
                    "http://tempuri.org/", "ForgotPassword"
            );

            soapReq.addProperty("LoginName", loginID);
            soapReq.addProperty("DeviceId", CentralOperator.getUDID(ForgotActivity.this));
            soapReq.addProperty("Lang", CentralOperator.getAppLanguage());

            Job job = new Job();
            // createJob sets the shared method name to ForgotPassword, which onPostExecute
            // compares before showing the result.
            job = job.createJob("ForgotPassword", "UserProcess", soapReq);
            {
                return (UnknownDataMembers) Communications.createSOAPRequest(job);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(UnknownDataMembers result) {
            super.onPostExecute(result);

            CentralOperator.dismissProgressBar();

            // Results are shown only while the shared method name still matches this request.
            if (CentralOperator.getMETHODNAME().equals("ForgotPassword")) {
                if (result != null) {
                    if (result.DataMember2.equals("True")) {
                        EditText txtLoginID = (EditText) findViewById(R.id.txtLoginID);


                        // The login ID is read again from the text field when the result arrives,
                        // so it reflects any edit made while the request was running.
                        CentralOperator.sendAnalyticsForEvent(
                                ForgotActivity.this,
                                "Forgot Password (" + txtLoginID.getText().toString() + ")");

                        CentralOperator.showAlertViewAndCloseAfter(
                                getResources().getString(R.string.app_name),
                                result.DataMember1,
                                References.successAlertType,
                                ForgotActivity.this
                        );
                    } else {
                        CentralOperator.showAlertView(
                                getResources().getString(R.string.app_name),
                                result.DataMember1,
                                References.warningAlertType,
                                ForgotActivity.this
                        );
                    }
                } else {
                    CentralOperator.showAlertView(
                            getResources().getString(R.string.sError),
                            getResources().getString(R.string.sServerError),
                            References.errorAlertType,
                            ForgotActivity.this
                    );
                }
            }
        }
    }
}
