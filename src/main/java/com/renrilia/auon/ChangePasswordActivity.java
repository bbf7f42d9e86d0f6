/*
 * Collects the old, new and confirmation passwords and rejects empty fields or a mismatch with a
 * warning. Otherwise it shows a progress bar and starts PostTask. PostTask md5-hashes both
 * passwords off the main thread and sends them, with the employee number and app language, as a
 * ChangePassword SOAP call. Back on the main thread it dismisses the progress bar and shows the
 * reply's message. A reply whose DataMember2 is "True" logs an analytics event and shows a success
 * alert that closes the screen; any other reply leaves the screen open.
 */
package com.renrilia.auon;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Lets the signed-in employee change the password: old, new and confirmation, sent as md5 like
 * LoginCheck sends them.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
    }

    public void backAction(View v) {
        finish();
    }

    public void actionSubmit(View v) {
        String oldPassword = ((EditText) findViewById(R.id.txtOldPassword)).getText().toString();
        String newPassword = ((EditText) findViewById(R.id.txtNewPassword)).getText().toString();
        String confirmPassword = ((EditText) findViewById(R.id.txtConfirmPassword)).getText().toString();

        // One empty field stops here, before the match check, so three empty fields show the empty
        // message and not a mismatch.
        if (oldPassword.equals("") || newPassword.equals("") || confirmPassword.equals("")) {
            CentralOperator.showAlertView(
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.change_password_empty),
                    References.warningAlertType,
                    this
            );
        } else if (!newPassword.equals(confirmPassword)) {
            CentralOperator.showAlertView(
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.change_password_mismatch),
                    References.warningAlertType,
                    this
            );
        } else {
            CentralOperator.displayProgressBar(
                    this,
                    getResources().getString(R.string.sPleaseWait),
                    getResources().getString(R.string.sProcessing)
            );

            // The progress bar is dismissed in PostTask.onPostExecute.
            new PostTask().execute(oldPassword, newPassword);
        }
    }

    /**
     * params[0] is the old password and params[1] the new one, both in clear text.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Communications builds the SOAPAction header from this namespace followed by the job
            // name.
            SoapObject soapReq = new SoapObject("http://tempuri.org/", References.changePasswordMethodName);

            soapReq.addProperty("EmpNo", CentralOperator.getEMPNO());
            soapReq.addProperty("OldPassword", CentralOperator.md5(params[0]));
            soapReq.addProperty("NewPassword", CentralOperator.md5(params[1]));
            soapReq.addProperty("Lang", CentralOperator.getAppLanguage());

            Job job = new Job();
            job.createJob(References.changePasswordMethodName, References.UserProcessModule, soapReq);

            // Returns null on any failure, which onPostExecute reports as a server error;
            // otherwise it returns the parsed reply, which onPostExecute casts to
            // UnknownDataMembers.
            return Communications.createSOAPRequest(job);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // The bar is dismissed before any check, so it goes away even when the method-name
            // test below skips every alert.
            CentralOperator.dismissProgressBar();

            // Responds only if the method name that Job.createJob recorded is still ChangePassword.
            if (CentralOperator.getMETHODNAME().equals(References.changePasswordMethodName)) {
                if (object != null) {
                    // DataMember1 carries the server's message text in both outcomes. DataMember2
                    // is compared exactly to "True", so "true" counts as a failure.
                    UnknownDataMembers result = (UnknownDataMembers) object;
                    if ("True".equals(result.DataMember2)) {
                        CentralOperator.sendAnalyticsForEvent(ChangePasswordActivity.this, "Change Password");

                        // After this alert is acknowledged the screen finishes, while the warning
                        // path below leaves it open for another try.
                        CentralOperator.showAlertViewAndCloseAfter(
                                getResources().getString(R.string.app_name),
                                result.DataMember1,
                                References.successAlertType,
                                ChangePasswordActivity.this
                        );
                    } else {
                        CentralOperator.showAlertView(
                                getResources().getString(R.string.app_name),
                                result.DataMember1,
                                References.warningAlertType,
                                ChangePasswordActivity.this
                        );
                    }
                } else {
                    // A null result means the request or the parsing failed inside Communications.
                    CentralOperator.showAlertView(
                            getResources().getString(R.string.app_name),
                            getResources().getString(R.string.sServerError),
                            References.errorAlertType,
                            ChangePasswordActivity.this
                    );
                }
            }
        }
    }
}
