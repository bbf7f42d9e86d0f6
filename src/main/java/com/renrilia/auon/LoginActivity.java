/*
 * Runs the login screen: it chooses and saves the app language, validates the client code, user
 * name and password, and then drives a chain of SOAP calls before opening the dashboard. Each call
 * is a PostTask whose onPostExecute starts the next one: LoginCheck, an optional SMS pass code,
 * then LeaveRegHeaderDisplay, CheckTypeLogin, TotalNotification and AnnouncementFunc, with results
 * kept in static CentralOperator state. A remembered user starts at LeaveRegHeaderDisplay without
 * the form. On API 23 and later LoginCheck waits for the READ_PHONE_STATE permission, so typed
 * credentials are held in fields until the permission callback resumes it.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.github.javiersantos.appupdater.AppUpdater;

import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LoginActivity extends Activity implements CompoundButton.OnCheckedChangeListener {


    /**
     * Mirrors the remember-me switch and is read after a successful LoginCheck to decide whether
     * the session is written to WWPref. It starts false, so nothing is saved unless the user turns
     * the switch on.
     */
    Boolean isChecked = false;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; a
     * callback with any other code is ignored there.
     */
    final int MY_PERMISSIONS_REQUEST_READ_PHONE_STATE = 1;

    /**
     * Credentials captured by actionLogin and kept so that checkPhoneStateAccess or the permission
     * callback can start LoginCheck later without reading the text fields again.
     */
    String txtUserNameValue, txtPasswordValue;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so that views inflated by this activity get its
        // font handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CentralOperator.sendAnalyticsForScreen(this, "Login");
        // One preferences file, WWPref, holds LANG, TERMS and the remembered EMPNO, USERNAME,
        // CLIENTCODE and SESSIONID.
        final SharedPreferences pref = this.getSharedPreferences("WWPref", MODE_PRIVATE);
        String lang = pref.getString("LANG", "");
        System.err.println("LANG:"+lang);
        // An empty LANG means no language has been chosen yet. Both branches call updateLocale,
        // which also saves the code, so later starts take this first branch.
        if (!lang.equals("")){
            updateLocale(lang);
        }else {
            // First time checking, check the phone defined language and update accordingly.
            String currentLang = Locale.getDefault().getLanguage();
            // Any default language other than Arabic falls back to English; for example, a French
            // phone gets en.
            if ( currentLang.equals("ar") ) {
                // the phone defaults to Arabic
                updateLocale("ar");
            } else {
                updateLocale("en");
            }
        }
        // After the locale is set, so the clients' service types and delivery methods are in the app's language.
        CentralOperator.setCompanyArray(this);
        // The locale is changed before super.onCreate and setContentView so that the layout
        // inflates with strings in the chosen language.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        try {
            // Shows the installed versionName with a v prefix, so 1.2 becomes v1.2. A lookup
            // failure only logs, and the label keeps its laid-out text.
            PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
            String version = pInfo.versionName;
            TextView vcode = (TextView) findViewById(R.id.lblVersionCode);
            vcode.setText("v" + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        //Setting RTL layout
        if (CentralOperator.isArabic(this)) {
            // In Arabic the three input fields are right-aligned; other languages keep the gravity
            // set in the layout.
            EditText clientcode = (EditText) findViewById(R.id.txtClientCode);
            clientcode.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            EditText username = (EditText) findViewById(R.id.txtUserName);
            username.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            EditText passwordEditText = (EditText) findViewById(R.id.txtPassword);
            passwordEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        }

        EditText passwordEditText = (EditText) findViewById(R.id.txtPassword);
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {
                // The Done key on the password field only hides the keyboard and consumes the
                // event; it does not start a login. Other actions return false so default handling
                // still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    View view = LoginActivity.this.getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }

                    return true;
                }
                return false;
            }
        });

        Switch rememberMeSwitch = (Switch) findViewById(R.id.rememberMeSwitch);
        // The activity itself is the listener, so the switch state lands in isChecked.
        rememberMeSwitch.setOnCheckedChangeListener(this);

        // A stored USERNAME means an earlier login was made with remember-me on. The saved ids are
        // restored into CentralOperator, and the stored EMPNO serves as both the employee and the
        // user employee number.
        if ( ! pref.getString("USERNAME", "").equals("")) {
            CentralOperator.setEMPNO(pref.getString("EMPNO",""));
            CentralOperator.setUSEREMPNO(pref.getString("EMPNO",""));
            CentralOperator.setUSERNAME(pref.getString("USERNAME",""));
            CentralOperator.setSESSIONID(pref.getString("SESSIONID",""));
            // Without a stored client code the remembered login is abandoned and the form is left
            // for manual entry. The update check in the else branch is skipped in this case too.
            if (pref.getString("CLIENTCODE", "").equals("")) {
                return;
            }
            CentralOperator.setCurrentClientFromClientCode(pref.getString("CLIENTCODE", ""));
            CentralOperator.displayProgressBar(this, getResources().getString(R.string.sPleaseWait), getResources().getString(R.string.sProcessing));
            // Starts the chain at LeaveRegHeaderDisplay, skipping LoginCheck and reusing the saved
            // session id. The progress bar shown just above is dismissed by a later failure branch
            // or by the AnnouncementFunc step.
            new PostTask().execute("","","LeaveRegHeaderDisplay");
        } else {

            // Starting the UpdateApp check
            AppUpdater appUpdater = new AppUpdater(this);
            // The update check runs only when no user is remembered.
            appUpdater.start();
        }

    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only records the state; nothing is saved until a login succeeds.
        this.isChecked = isChecked;

    }

    @Override
    protected void onResume() {
        super.onResume();
        EditText clientCode = (EditText)findViewById(R.id.txtClientCode);
        EditText userName = (EditText)findViewById(R.id.txtUserName);
        EditText passwordEditText = (EditText)findViewById(R.id.txtPassword);
        // Test builds prefill all three fields with fixed values.
        if (CentralOperator.isTestingVersion()) {
            clientCode.setText("demo001");
            userName.setText("00A00");
            passwordEditText.setText("PASSWORD_PLACEHOLDER");
        } else {
            // reset text field value
            userName.setText("");
            passwordEditText.setText("");

            // Focus goes to the first field that still needs input: the client code if it is
            // blank, otherwise the user name, because the client code keeps its text across
            // resumes.
            if ( clientCode.getText().toString().equals("") ) {
                clientCode.requestFocus();
            } else {
                userName.requestFocus();
            }
        }
        final SharedPreferences pref = this.getSharedPreferences("WWPref", MODE_PRIVATE);
        // Displaying the Terms of Service until they have been agreed to
        String termsOfService = pref.getString("TERMS", "");
        // Until TERMS holds a value, every resume opens the terms screen and passes 101 under the
        // calling-activity extra.
        if (termsOfService.equals("")){
            Intent intent = new Intent(this, TermsOfServicesActivity.class);
            intent.putExtra("calling-activity", 101);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void actionRegistration(View view) {
        // Registration only shows an informational alert; no request is sent from here.
        CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.RegistrationAlertText), 27, this);
    }

    /**
     * Validates the form in the order user name, then password, then client, showing a warning for
     * the first problem found. It then starts LoginCheck either directly or through the permission
     * check.
     */
    public void actionLogin(View view) {
        EditText txtUserName = (EditText)findViewById(R.id.txtUserName);
        EditText txtPassword = (EditText)findViewById(R.id.txtPassword);
        EditText txtClientCode = (EditText)findViewById(R.id.txtClientCode);

        txtUserNameValue = txtUserName.getText().toString();
        txtPasswordValue = txtPassword.getText().toString();
        // The client is resolved from the upper-cased code before validation, so
        // CentralOperator.currentClient is updated even when an empty field stops the login. The
        // null check below catches a code that did not resolve to a client.
        CentralOperator.setCurrentClientFromClientCode(txtClientCode.getText().toString().toUpperCase());

        if ( txtUserNameValue.equals("")) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),  getResources().getString(R.string.sUsernameEmpty), References.warningAlertType, this);
            return;
        } else if ( txtPasswordValue.equals("")) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sPasswordEmpty), References.warningAlertType, this);
            return;
        } else if (  CentralOperator.currentClient == null) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sClientCodeEmpty), References.warningAlertType, this);
            return;
        }

        // Above LOLLIPOP_MR1, that is API 23 and later, READ_PHONE_STATE is a runtime permission,
        // so the login waits for the grant. Older versions hold it from install.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            checkPhoneStateAccess();
        } else {
            CentralOperator.displayProgressBar(this, getResources().getString(R.string.sPleaseWait), getResources().getString(R.string.sProcessing));
            new PostTask().execute(txtUserNameValue, txtPasswordValue, "LoginCheck");
        }

    }

    public void clear(View view) {

    }


    /**
     * Runs one named SOAP call off the main thread, then handles its result in onPostExecute and
     * usually starts the next call. The params are user name, password and function name; all
     * three must be passed because each is read by index.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {

            String username = params[0];
            String password = params[1];
            String funcName = params[2];

            Object result;

            // The SMS request is selected by the first parameter, because onPostExecute passes
            // SendSMSPassCode there with an empty function name. Every other request is selected
            // by the third parameter.
            if (username.equals("SendSMSPassCode")) {

                SoapObject sop = new SoapObject("http://tempuri.org/",  username);
                sop.addProperty("EmpNo", CentralOperator.getEMPNO());
                sop.addProperty("DeviceId",  CentralOperator.getUDID(LoginActivity.this));

                Job job = new Job();
                job.createJob("SendSMSPassCode", "SMS", sop);

                result = Communications.createSOAPRequest(job);

            } else if (funcName.equals("LoginCheck")) {

                SoapObject sop = new SoapObject("http://tempuri.org/",  "LoginCheck");
                sop.addProperty("LoginName",username);
                // The password is sent as the hash returned by CentralOperator.md5 rather than as
                // typed.
                password = CentralOperator.md5(password);
                sop.addProperty("Password",password);
                sop.addProperty("UDID", CentralOperator.getUDID(LoginActivity.this));
                sop.addProperty("Lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob("LoginCheck", "Leave", sop);

                result = Communications.createSOAPRequest(job);

            } else if (funcName.equals("LeaveRegHeaderDisplay")) {
                // Reads the employee and session ids from CentralOperator, so either
                // initSessionWithUser or the remembered-login restore in onCreate must have run
                // first.
                SoapObject sop = new SoapObject("http://tempuri.org/", funcName);
                sop.addProperty("EmpNo", CentralOperator.getEMPNO());
                sop.addProperty("LeaveTypeCode", "02");
                sop.addProperty("UserEmpNo", CentralOperator.getUSEREMPNO());
                sop.addProperty("lang", CentralOperator.getAppLanguage());
                sop.addProperty("SessionId", CentralOperator.getSESSIONID());
                Job job = new Job();
                job.createJob(funcName, "Leave", sop);
                result = Communications.createSOAPRequest(job);

            } else if (funcName.equals("CheckTypeLogin")) {

                // Property names are sent exactly as spelled, so Empno here differs in case from
                // EmpNo in the other requests.
                SoapObject sop = new SoapObject("http://tempuri.org/",  funcName);
                sop.addProperty("Empno", CentralOperator.getEMPNO());
                Job job = new Job();
                job.createJob(funcName, "Huda_Auon_WS001", sop);
                result = Communications.createSOAPRequest(job);

            } else if (funcName.equals("TotalNotification")) {

                SoapObject sop = new SoapObject("http://tempuri.org/",  funcName);
                sop.addProperty("Empno", CentralOperator.getEMPNO());
                sop.addProperty("lang", CentralOperator.getAppLanguage());
                Job job = new Job();
                job.createJob(funcName, "Huda_Auon_WS001", sop);
                result = Communications.createSOAPRequest(job);

            } else if (funcName.equals("AnnouncementFunc")) {

                SoapObject sop = new SoapObject("http://tempuri.org/", funcName);
                sop.addProperty("CompanyID", "13");
                sop.addProperty("EmpNo", CentralOperator.getEMPNO());
                sop.addProperty("LanguageOption", CentralOperator.getAppLanguage());
                sop.addProperty("SessionId", CentralOperator.getSESSIONID());
                Job job = new Job();
                job.createJob(funcName, "Announcement", sop);
                result = Communications.createSOAPRequest(job);

            } else {
                // An unrecognised function name returns null without sending any request.
                result = null;
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // The handler is chosen from CentralOperator.getMETHODNAME(), not from this task's
            // parameters. Each branch except the last starts the next PostTask. A SendSMSPassCode
            // result starts no further call from this activity.
            if (CentralOperator.getMETHODNAME().equals("SendSMSPassCode")) {

            } else if (CentralOperator.getMETHODNAME().equals("LoginCheck")) {

                if ( result != null ) {
                    User user = (User) result;
                    // The server signals success with the string True. Any other value is a
                    // rejected login, and its MSG is shown to the user.
                    if (user.STATUS.equals("True")) {
                        CentralOperator.initSessionWithUser(user);
                        CentralOperator.sendAnalyticsForEvent(LoginActivity.this, "Logged in");
                        
                        // With remember-me on, the ids and session are saved for the automatic
                        // login in onCreate, but the password is not stored. The client code is
                        // saved as typed, while actionLogin upper-cased it for the lookup, so
                        // onCreate later resolves the raw text.
                        if (isChecked) {
                        EditText clientcodeEditText = (EditText)findViewById(R.id.txtClientCode);
                            SharedPreferences.Editor edit = getSharedPreferences("WWPref", MODE_PRIVATE).edit();
                            edit.putString("EMPNO", user.EMPNO);
                            edit.putString("USERNAME", user.LOGINNAME);
                            edit.putString("CLIENTCODE", clientcodeEditText.getText().toString());
                            edit.putString("SESSIONID", user.SESSIONID);
                            // commit writes synchronously, so the preferences are on disk before
                            // the next call starts.
                            edit.commit();
                        }

                        // References.SMSValidationEnabled decides whether the next step sends an
                        // SMS pass code or loads the employee header.
                        if (References.SMSValidationEnabled) {
                            CentralOperator.displayProgressBar(LoginActivity.this, "Almost done", "Sending SMS...");
                            new PostTask().execute("SendSMSPassCode", "", "");
                        } else {
                            new PostTask().execute("","","LeaveRegHeaderDisplay");
                        }
                    } else {
                        // Each failure path first dismisses the progress bar shown when the chain
                        // started, then shows an alert, and the chain stops.
                        CentralOperator.dismissProgressBar();
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), user.MSG, References.errorAlertType, LoginActivity.this);

                        EditText usernameEditText = (EditText)findViewById(R.id.txtUserName);
                        // Failed logins are reported to analytics with the client code, the server
                        // message and the user name currently in the field.
                        CentralOperator.sendAnalyticsForEventCustom(LoginActivity.this, CentralOperator.currentClient.clientCode, "Login Failed (" + user.MSG + ")", usernameEditText.getText().toString());
                    }
                } else {
                    CentralOperator.dismissProgressBar();
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType, LoginActivity.this);
                }


            } else if (CentralOperator.getMETHODNAME().equals("LeaveRegHeaderDisplay")) {

                if (result != null) {
                    // The header result becomes the current employee before the role flags are
                    // fetched.
                    CentralOperator.currentEmployee = (Employee) result;
                    new PostTask().execute("", "", "CheckTypeLogin");


                } else {
                    CentralOperator.dismissProgressBar();
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType, LoginActivity.this);
                }

            } else if (CentralOperator.getMETHODNAME().equals("CheckTypeLogin")) {

                if (result != null) {
                    UnknownDataMembers m = (UnknownDataMembers) result;
                    // DataMember2 True marks a valid answer. The manager and admin flags are
                    // cleared first so that a previous user's roles do not carry over, then set
                    // from DataMember3 and DataMember4. For example, True, False, True gives
                    // isManager false and isAdmin true.
                    if (m.DataMember2.equals("True")) {
                        CentralOperator.isManager = false;
                        CentralOperator.isAdmin = false;
                        if (m.DataMember3.equals("True")) {
                            CentralOperator.isManager = true;
                        }
                        if (m.DataMember4.equals("True")) {
                            CentralOperator.isAdmin = true;
                        }

                        new PostTask().execute("", "", "TotalNotification");
                    } else {
                        CentralOperator.dismissProgressBar();
                        // When DataMember2 is not True, DataMember1 is shown as the reason.
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name), m.DataMember1, References.errorAlertType, LoginActivity.this);
                    }
                } else {
                    CentralOperator.dismissProgressBar();
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.sServerError), References.errorAlertType, LoginActivity.this);
                }

            } else if (CentralOperator.getMETHODNAME().equals("TotalNotification")) {

                // A null result leaves the counters unchanged, and the chain goes on to
                // announcements either way, so missing counts do not block the login.
                if (result != null) {
                    UnknownDataMembers m = (UnknownDataMembers) result;
                    if (m.DataMember2.equals("True")) {
                        // Both counts are parsed with Integer.valueOf, so a non-numeric field
                        // throws NumberFormatException. For example, "3" and "5" give 3
                        // notifications and 5 open tasks.
                        CentralOperator.TotalNotifications = Integer.valueOf(m.DataMember3);
                        CentralOperator.TotalTasksOpen = Integer.valueOf(m.DataMember4);
                    } else {
                        CentralOperator.TotalNotifications = 0;
                        CentralOperator.TotalTasksOpen = 0;
                    }
                }

                // Load announcement
                new PostTask().execute("", "", "AnnouncementFunc");

            } else if (CentralOperator.getMETHODNAME().equals("AnnouncementFunc")) {
                // Last step of the chain: the progress bar is dismissed whatever the result.
                CentralOperator.dismissProgressBar();

                if ( result != null ) {

                    DataWrapper wrapper = (DataWrapper) result;
                    // On success the cleared list is replaced by wrapper.myObjects, so the shared
                    // list object itself changes. Otherwise the list holds one placeholder whose
                    // DataMember3 and DataMember4 both read NoMessageAvailable.
                    CentralOperator.announcements.clear();
                    if ( wrapper.DataMember2.equals("True")) {
                        CentralOperator.announcements = wrapper.myObjects;
                    } else {
                        UnknownDataMembers m = new UnknownDataMembers();
                        m.DataMember3 = LoginActivity.this.getResources().getString(R.string.NoMessageAvailable);
                        m.DataMember4 = LoginActivity.this.getResources().getString(R.string.NoMessageAvailable);
                        CentralOperator.announcements.add(m);
                    }

                } else {
                    // A failed call is handled like an empty answer, so the dashboard still gets
                    // the placeholder entry.
                    CentralOperator.announcements.clear();
                    UnknownDataMembers m = new UnknownDataMembers();
                    m.DataMember3 = LoginActivity.this.getResources().getString(R.string.NoMessageAvailable);
                    m.DataMember4 = LoginActivity.this.getResources().getString(R.string.NoMessageAvailable);
                    CentralOperator.announcements.add(m);
                }



                // The dashboard opens whatever the announcement outcome. No finish is called, so
                // this activity stays beneath it.
                Intent i = new Intent(LoginActivity.this, DashboardActivity.class);
                if(getIntent().getExtras() != null) {
                    i.putExtras(getIntent().getExtras()); // pass the received extras on to the dashboard
                }
                startActivity(i);
            }
        }
    }


    /**
     * Toggles the language using the current default locale: en becomes ar, and any other
     * language, ar included, becomes en. It repeats updateLocale's steps with the new code, then
     * relaunches LoginActivity with FLAG_ACTIVITY_CLEAR_TOP so the screen is rebuilt in the new
     * language.
     */
    public void changeLanguage(View view) {

        String currentLang = Locale.getDefault().getLanguage();
        System.err.println("Current Language:"+currentLang);
        String newLang = "en";
        if (currentLang.equals("en")) {
            newLang = "ar";
        }
        Locale locale = new Locale(newLang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
        SharedPreferences pref = getSharedPreferences("WWPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LANG", newLang);
        editor.commit();
        Intent i = new Intent(this, LoginActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    /**
     * Sets the process default locale and the application resources' configuration, so later
     * getString calls return the chosen language. It then saves the code as LANG, which onCreate
     * reads on the next start.
     */
    public void updateLocale(String lang){
        System.out.println("updateLocale: "+lang);
        Locale locale = new Locale(lang);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getApplicationContext().getResources().updateConfiguration(config, getApplicationContext().getResources().getDisplayMetrics());
        SharedPreferences pref = getSharedPreferences("WWPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("LANG", lang);
        editor.commit();
    }


    public void actionAboutUs(View view) {
        startActivity(new Intent(this, AboutUsActivity.class));
    }

    public void actionVideoTutorial(View view) {
        startActivity(new Intent(this, TutorialActivity.class));
    }

    public void actionForgotPassword(View view) {
        startActivity(new Intent(this, ForgotActivity.class));
    }

    /**
     * Starts LoginCheck at once if READ_PHONE_STATE is already granted. Otherwise it asks for the
     * permission, first through an explanation dialog when the system says a rationale should be
     * shown. In that case the login resumes only from onRequestPermissionsResult.
     */
    public void checkPhoneStateAccess() {
        if (ContextCompat.checkSelfPermission(this, "android.permission.READ_PHONE_STATE")
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    "android.permission.READ_PHONE_STATE")) {
                // Show an explanation to the user; the permission is requested again
                // once the dialog is dismissed.
                showAlertView(getResources().getString(R.string.app_name), getResources().getString(R.string.PhonePermissionRequired));

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{"android.permission.READ_PHONE_STATE"},
                        MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);
            }
        } else {
            CentralOperator.displayProgressBar(this, getResources().getString(R.string.sPleaseWait), getResources().getString(R.string.sProcessing));
            new PostTask().execute(txtUserNameValue, txtPasswordValue, "LoginCheck");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_PHONE_STATE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted, continue with the login.
                    CentralOperator.displayProgressBar(this, getResources().getString(R.string.sPleaseWait), getResources().getString(R.string.sProcessing));
                    // Uses the credentials stored by actionLogin, because the fields are not read
                    // again here.
                    new PostTask().execute(txtUserNameValue, txtPasswordValue, "LoginCheck");

                }
                return;
            }
        }
    }

    /**
     * Unlike CentralOperator.showAlertView, this dialog requests the phone permission when
     * dismissed. It cannot be cancelled, so pressing OK is the only way out and always leads to
     * the system request.
     */
    private void showAlertView(String title, String message) {
        // Creating Alert Dialog with an OK button
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // Setting Dialog Title
        alertDialogBuilder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(LoginActivity.this,
                                new String[]{"android.permission.READ_PHONE_STATE"},
                                MY_PERMISSIONS_REQUEST_READ_PHONE_STATE);

                    }
                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // Showing Alert Message
        alertDialog.show();
    }
}
