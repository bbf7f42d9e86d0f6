/*
 * Holds the app's process-wide state for the signed-in user and the chosen client company, plus
 * shared helpers used across screens. setCompanyArray builds the list of supported clients,
 * setCurrentClientFromClientCode picks one as currentClient, and initSessionWithUser fills the
 * session fields. Later helpers read that state: image URLs, banner lookup, analytics text, device
 * registration and push-notification routing. destroySession clears the session fields. The other
 * methods are stateless utilities for dialogs, progress spinners, date and time strings, string
 * resources and runtime permissions.
 */
package com.renrilia.auon;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.ksoap2.serialization.SoapObject;

public class CentralOperator {

    /**
     * The one progress dialog shared by every screen; the displayProgressBar variants replace it
     * and dismissProgressBar hides it.
     */
    static ProgressDialog pd;

    /**
     * Chosen by setCurrentClientFromClientCode; getImageURLForThisUser, analytics events and task
     * notification routing read it without a null check, so it must be set first.
     */
    public static Client currentClient;

    public static Employee currentEmployee;

    /**
     * Filled by setCompanyArray, which replaces the list on every call;
     * setCurrentClientFromClientCode iterates it and needs it built first.
     */
    public static ArrayList<Client> clientsList;

    public static ArrayList<UnknownDataMembers> announcements = new ArrayList<>();

    public static boolean isAdmin;
    public static boolean isManager;

    /**
     * Session fields, static so they outlive any single screen; initSessionWithUser sets some of
     * them and destroySession resets all of them.
     */
    private static String USERNAME;
    private static int CURRYRBALANCE;
    private static int LASTYRBALANCE;
    private static String USEREMPNO;
    private static String SESSIONID;
    private static Date LOGINTIME;
    private static int LEAVEBALANCE;
    private static int PENDINGFORAPPROVAL = 0;
    private static String METHODNAME;
    private static String EMPNO;
    private static String REJOINDATE;

    public static int TotalTasksOpen = 0;
    public static int TotalNotifications = 0;

    public static String getUSERNAME() {
        return USERNAME;
    }
    public static void setUSERNAME(String USERNAME) {
        CentralOperator.USERNAME = USERNAME;
    }

    public static int getCURRYRBALANCE() {
        return CURRYRBALANCE;
    }
    public static void setCURRYRBALANCE(int CURRYRBALANCE) {
        CentralOperator.CURRYRBALANCE = CURRYRBALANCE;
    }

    public static int getLASTYRBALANCE() {
        return LASTYRBALANCE;
    }
    public static void setLASTYRBALANCE(int LASTYRBALANCE) {
        CentralOperator.LASTYRBALANCE = LASTYRBALANCE;
    }

    public static String getUSEREMPNO() {
        return USEREMPNO;
    }
    public static void setUSEREMPNO(String USEREMPNO) {
        CentralOperator.USEREMPNO = USEREMPNO;
    }

    public static String getSESSIONID() {
        return SESSIONID;
    }
    public static void setSESSIONID(String SESSIONID) {
        CentralOperator.SESSIONID = SESSIONID;
    }

    public static Date getLOGINTIME() {
        return LOGINTIME;
    }
    public static void setLOGINTIME(Date LOGINTIME) {
        CentralOperator.LOGINTIME = LOGINTIME;
    }

    public static int getLEAVEBALANCE() {
        return LEAVEBALANCE;
    }
    public static void setLEAVEBALANCE(int LEAVEBALANCE) {
        CentralOperator.LEAVEBALANCE = LEAVEBALANCE;
    }

    public static int getPENDINGFORAPPROVAL() {
        return PENDINGFORAPPROVAL;
    }
    public static void setPENDINGFORAPPROVAL(int PENDINGFORAPPROVAL) {
        CentralOperator.PENDINGFORAPPROVAL = PENDINGFORAPPROVAL;
    }

    public static String getMETHODNAME() {
        return METHODNAME;
    }
    public static void setMETHODNAME(String METHODNAME) {
        CentralOperator.METHODNAME = METHODNAME;
    }

    public static String getEMPNO() {
        return EMPNO;
    }
    public static void setEMPNO(String EMPNO) {
        CentralOperator.EMPNO = EMPNO;
    }

    public static String getREJOINDATE() {
        return REJOINDATE;
    }
    public static void setREJOINDATE(String REJOINDATE) {
        CentralOperator.REJOINDATE = REJOINDATE;
    }

    private static CentralOperator _instance;

    /**
     * Created on the first call and returned on every later call; the class has no instance
     * fields, so all shared state sits in the static members.
     */
    public static CentralOperator getInstance() {
        if(_instance == null) {
            _instance = new CentralOperator();
        }
        return _instance;
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the single OK button is the only
     * way to close it; the action argument is not read.
     */
    public static void showAlertView(String title, String message, final int action, final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton(activity.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same dialog as above, titled with the app name string.
     */
    public static void showAlertView(String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.app_name)).setMessage(message).setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public static void showAlertView(String title, String message, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton(context.getResources().getString(R.string.ok),new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same OK-only dialog, but tapping OK also finishes the given activity, so the user returns to
     * the previous screen only after reading the message.
     */
    public static void showAlertViewAndCloseAfter(String title, String message, final int action, final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title).setMessage(message).setCancelable(false)
                .setNegativeButton(activity.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            activity.finish(); //Closes current activity
                        }
                        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Builds the user's photo URL from the current client's API base and EMPNO, so currentClient
     * and the session must be set; one client code gets a .jpg suffix and all others .png.
     */
    public static String getImageURLForThisUser() {
        String apiUrl = currentClient.apiUrl;
        String ext = ".png";
        if(currentClient.clientCode.equals("ALG001")) ext = ".jpg";
        return apiUrl + "images/" + getEMPNO() + ext;
    }

    /**
     * Copies the user's employee number into both EMPNO and USEREMPNO, and stamps LOGINTIME with
     * the current clock time.
     */
    public static void initSessionWithUser(User user) {

        EMPNO = user.EMPNO;
        USEREMPNO = user.EMPNO;
        USERNAME = user.LOGINNAME;
        SESSIONID = "09091989";
        LOGINTIME = new Date();
    }

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. Each
     * byte is padded to two digits, so byte 0x0A becomes "0a" and the 16-byte digest always yields
     * 32 characters. It returns "" if MD5 is unavailable.
     */
    public final static String md5(final String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("MissingPermission")
    public static String getUDID(Context context) {

        // The testing switch is checked before the telephony service is touched.
        if(isTestingVersion()) return "super-duper-device-id-from-tester";

        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * Strings go back to "", counters to 0 and LOGINTIME to null; currentClient, currentEmployee,
     * clientsList and the role flags are left as they are.
     */
    public static void destroySession() {
        METHODNAME = "";
        PENDINGFORAPPROVAL = 0;
        LEAVEBALANCE = 0;
        CURRYRBALANCE = 0;
        LASTYRBALANCE = 0;
        EMPNO = "";
        USEREMPNO = "";
        USERNAME = "";
        SESSIONID = "";
        REJOINDATE = "";
        LOGINTIME = null;
    }

    public static Boolean checkSession(Activity activity) {
        return true;
    }

    /**
     * Reads the JVM default locale, unlike isArabic, which reads the resources configuration. Any
     * language other than Arabic maps to "en", so only "ar" or "en" is returned. The language code
     * must be at least two characters or substring throws.
     */
    public static String getAppLanguage() {

        Locale currentLocale = Locale.getDefault();
        String twoDigitISO = currentLocale.getLanguage().substring(0, 2);
        //Arabic Check
        if(twoDigitISO.equals("ar")) {
            twoDigitISO = "ar";
        } else {
            twoDigitISO = "en";
        }
        return twoDigitISO;
    }

    /**
     * Any dialog already showing is dismissed before the field is overwritten; otherwise it would
     * stay on screen with no reference left to close it.
     */
    public static void displayProgressBar(Context context,String title, String msg) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        // The true argument makes the spinner indeterminate, with no percentage.
        pd = ProgressDialog.show(context, title, msg, true);
    }

    public static void displayProgressBar(Context context) {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = ProgressDialog.show(context, "", "", true);
    }

    /**
     * Does nothing when no dialog has been shown or it is already hidden, so it can be called from
     * any result path.
     */
    public static void dismissProgressBar() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Fills clientsList with every supported client, its service URL, titles and certificate options.
     */
    public static void setCompanyArray(Context c) {

        // The list is rebuilt from scratch, so calling this again drops any earlier Client
        // objects. Labels come from the Context, so they follow that Context's language.
        clientsList = new ArrayList<Client>();

        // In each entry, the last string array lists the same delivery options as the localized
        // array before it, in the same order, but in fixed English text.
        Client c1 = new Client("ALG001", "https://alg001-ws.example:1989/", "Northwind Message", "اخبار نورثويند", 2, 2, 3, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate), c.getString(R.string.Salary_Transfer)},
                new String[]{c.getString(R.string.Collect_from_Office), c.getString(R.string.Email), c.getString(R.string.Both)},
                new String[]{"Collect from Office", "Email", "Both"}, true);
        Client c2 = new Client("SHR002", "http://shr002.example:1989/", "Sandhill News", "أخبار شركة ساندهيل", 2, 1, 2, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate), c.getString(R.string.Salary_Transfer)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office), c.getString(R.string.Both)},
                new String[]{"Email", "Collect from Office", "Both"}, true);
        Client c3 = new Client("MID005", "http://mid005.example:1989/", "Bluecrest News", "أخبار شركة بلوكريست", 2, 1, 2, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate), c.getString(R.string.Salary_Transfer)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office), c.getString(R.string.Both)},
                new String[]{"Email", "Collect from Office", "Both"}, true);
        Client c4 = new Client("MPI007", "http://mpi007.example:1989/", "Redstone News", "أخبار شركة ريدستون", 2, 1, 2, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate), c.getString(R.string.Salary_Transfer)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office), c.getString(R.string.Both)},
                new String[]{"Email", "Collect from Office", "Both"}, true);
        Client c5 = new Client("PFD008", "https://203.0.113.10/", "Message", "رسالة", 2, 2, 3, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate), c.getString(R.string.Salary_Transfer)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office), c.getString(R.string.Both)},
                new String[]{"Email", "Collect from Office", "Both"}, true);
        Client c6 = new Client("OPC009", "http://10.45.8.11:7865/", "Message", "رسالة", 2, 1, 3, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate)},
                new String[]{c.getString(R.string.Email)},
                new String[]{"Email"}, true);
        Client c7 = new Client("SWI018", "http://swi018-ws.example:1989/", "News", "أخبار", 2, 1, 3, true,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office), c.getString(R.string.Both)},
                new String[]{"Email", "Collect from Office", "Both"}, false);
        Client c8 = new Client("VIK019", "http://vik019-ws.example:1989/", "News", "أخبار", 2, 1, 3, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate_General), c.getString(R.string.Salary_Certificate_Detailed)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office)},
                new String[]{"Email", "Collect from Office"}, true);
        Client c9 = new Client("ASR017", "https://asr017-ws.example:1989/", "News", "أخبار", 2, 2, 3, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office), c.getString(R.string.Both)},
                new String[]{"Email", "Collect from Office", "Both"}, true);
        Client c10 = new Client("MJM028", "https://mjm028-ws.example:11989/", "News", "أخبار", 2, 1, 3, false,
                new String[]{c.getString(R.string.Service_Certificate), c.getString(R.string.Salary_Certificate_General), c.getString(R.string.Salary_Certificate_Detailed)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office)},
                new String[]{"Email", "Collect from Office"}, true);
        Client c11 = new Client("BYQ027", "https://bos027-ws.example:1989/", "News", "أخبار", 2, 1, 3, false,
                new String[]{c.getString(R.string.Salary_Certificate), c.getString(R.string.Salary_Transfer)},
                new String[]{c.getString(R.string.Email), c.getString(R.string.Collect_from_Office), c.getString(R.string.Both)},
                new String[]{"Email", "Collect from Office", "Both"}, true);

        clientsList.add(c1);
        clientsList.add(c2);
        clientsList.add(c3);
        clientsList.add(c4);
        clientsList.add(c5);
        clientsList.add(c6);
        clientsList.add(c7);
        clientsList.add(c8);
        clientsList.add(c9);
        clientsList.add(c10);
        clientsList.add(c11);
    }

    /**
     * Loops through clientsList and finds the client in the list from the client code passed in and sets it to the "currentClient"
     * @param cc  - clientCode
     */
    public static void setCurrentClientFromClientCode(String cc) {
        // Cleared first so an unknown code leaves currentClient null rather than keeping the
        // previous client.
        currentClient = null;
        for (Client c:clientsList) {
            // The input is upper-cased before comparing, so "alg001" matches the stored "ALG001";
            // a null code throws.
            if(c.clientCode.equals(cc.toUpperCase())) {
                currentClient = c;
                break;
            }
        }
    }

    /**
     *
     * @return - (bannerId)
     */
    public static Integer getCurrentClientBannerResourceId(Activity activity) {

        // Returns null only when no client is chosen. A missing drawable makes getIdentifier
        // return 0, which is returned as-is.
        if(currentClient == null) return null;

        String cc = currentClient.clientCode;
        // For example, client code "SHR002" looks up the drawable named "shr002banner".
        String bannerImageName = cc.toLowerCase() + "banner";
        int resourceId = activity.getResources().getIdentifier(bannerImageName, "drawable", activity.getApplicationContext().getPackageName());
        return resourceId;
    }

    /**
     * Keeps the first five characters, turning "HH:mm:ss" into "HH:mm"; an empty input shows "-"
     * instead. Any other input shorter than five characters throws.
     */
    public static String getTimeString4Display4mWS(String input) {
        //13:02:00
        if(input.equals("")) {
            return "-";
        }
        return input.substring(0, 5);
    }

    /**
     * Returns minutes from a to b, both in HH:mm:ss format. For example, "13:02:00" to "14:30:00"
     * gives 88, and a later a than b gives a negative count.
     */
    public static int getTimeDiff(String a,String b) {

        // Only the case where both strings are empty is caught here; if just one is empty, parse
        // throws and the catch below also returns -1.
        if(a.equals("") && b.equals("")) {
            return -1;
        }

        try {
            //HH converts hour in 24 hours format (0-23)
            SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);

            Date d1 = null;
            Date d2 = null;

            d1 = format.parse(a);
            d2 = format.parse(b);

            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // TimeUnit.convert truncates, so a 90-second gap counts as 1 minute.
            long diffMinutes = TimeUnit.MINUTES.convert(diff, TimeUnit.MILLISECONDS);

            return (int)diffMinutes;

        } catch (Exception e){
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * The month is zero-based, as Calendar and date pickers supply it, so month 7 and day 1
     * produce "-08-01" after the year.
     */
    public static String getDateStringFromVariables(int year, int month, int day) {
        //2017-08-01
        month += 1;
        return year + "-" + String.format(Locale.ENGLISH, "%02d", month) + "-" + String.format(Locale.ENGLISH, "%02d", day);
    }

    /**
     * Same inputs as above, but ordered day-month-year with dashes.
     */
    public static String getDateStringFromVariables4Hatim(int year, int month, int day) {
        //01-08-2017
        month += 1;
        return String.format(Locale.ENGLISH, "%02d", day) + "-" + String.format(Locale.ENGLISH, "%02d", month) + "-" + year;
    }

    /**
     * Spaces become underscores, so "Sick Leave" looks up the resource Sick_Leave. An unknown name
     * makes getIdentifier return 0, getString(0) then throws, and the catch returns the input text
     * unchanged.
     */
    public static String getStringResourceByName(String aString, Context c) {
        try {
            String packageName = c.getPackageName();
            int resId = c.getResources().getIdentifier(aString.replace(" ", "_"), "string", packageName);
            return c.getString(resId);
        } catch (Exception e) {
            System.out.println("" + e.toString());
            return aString;
        }
    }
    /**
     * Removes spaces and lower-cases the name, so "Sick Leave" looks up sickleave. There is no
     * catch here, so an unknown name throws to the caller.
     */
    public static String getStringResourceByNameByRemovingSpaceAndLowerCase(String aString, Context c) {
        String packageName = c.getPackageName();
        aString = aString.replace(" ", "");
        int resId = c.getResources().getIdentifier(aString.toLowerCase(), "string", packageName);
        return c.getString(resId);
    }

    /**
     * Reads the locale from the resources configuration, so it follows the Context passed in
     * rather than the JVM default.
     */
    public static boolean isArabic(Context c) {
        Locale current = c.getResources().getConfiguration().locale;
        String lang = current.getLanguage().substring(0, 2);
        if(lang.equals("ar")) {
            return true;
        }
        return false;
    }

    public static String getKeyForCaseAndAttDate(String ac,String attDate) {

        //"dd MMM yyyy" expects -> 28 Aug 2017
        DateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
        // Non-lenient parsing rejects impossible values such as day 32 instead of rolling them
        // into the next month.
        sdf.setLenient(false);

        DateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        sdf2.setLenient(false);

        Date d;
        try {
            // On a parse failure the key is "", so callers get an empty key rather than an
            // exception. On success, currentEmployee must be non-null for the return line.
            d = sdf.parse(attDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
        //dd/MM/yyyy -> 28/08/2017
        return sdf2.format(d) + "/" + ac + "/" + CentralOperator.currentEmployee.EMPNO;
    }

    /**
     * Returns null when the string does not match the pattern, so callers must handle null.
     */
    public static Date getDateFromString(String ds, String sdf_format) {
        SimpleDateFormat sdf = new SimpleDateFormat(sdf_format, Locale.ENGLISH);
        try {
            return sdf.parse(ds);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isTestingVersion() {
        return false;
    }

    /**
     * Returns the session's USEREMPNO as set by initSessionWithUser.
     */
    public static String getTestingUserEmpNo() {
        return USEREMPNO;
    }

    /**
     * Only prints to standard output; nothing is sent over the network here.
     */
    public static void sendAnalyticsForScreen(Context context,String screenName) {

        System.out.println("GA->Screen->{" + screenName + "}");
    }

    public static void sendAnalyticsForEvent(Context context, String action) {

        // Reads currentClient.clientCode, so it throws if no client has been chosen.
        System.out.println("GA->Event->{Category:" + currentClient.clientCode + ", Action:" + action + ", Label:" + getUSERNAME() + " (" + getUSEREMPNO() + ")}");
    }

    public static void sendAnalyticsForEventCustom(Context context, String clientCode, String action, String label) {

        System.out.println("GA->Event->{Category:" + clientCode + ", Action:" + action + ", Label:" + label + "}");
    }

    /**
     * Registers the device ID for the current employee on a background thread; the reply is
     * returned but onPostExecute does nothing with it.
     */
    private static class registerDeviceForNotificationAsync extends AsyncTask<String, Integer, Object> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... deviceId) {

            String _deviceId = deviceId[0];

            // Skips the call when no employee is loaded or either ID is empty, so registration
            // before the employee is known does nothing.
            if(currentEmployee == null) return null;
            if(currentEmployee.EMPNO.equals("") || _deviceId.equals(""))
            {
                return null;
            }

            SoapObject request = new SoapObject("http://tempuri.org/", "RegisterDevice");
            request.addProperty("EmpNo", currentEmployee.EMPNO);
            request.addProperty("DeviceId", _deviceId);
            request.addProperty("Lang", CentralOperator.getAppLanguage());

            // Built without createJob: this background call must not take over METHODNAME, which
            // the screen on show checks before using its own reply.
            Job j = new Job();
            j.JOBNAME = "RegisterDevice";
            j.MODULE = "Leave";
            j.PARAMS = request;

            return Communications.createSOAPRequest(j);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
        }
    }

    public static void registerDeviceForNotification(String deviceId) {
        // On an emulator the request is never sent; otherwise one AsyncTask is started per call.
        if (DeviceUtil.isEmulator()){
            System.out.println("NOT CALLED BECAUSE OF SIMULATOR: registerDeviceForNotification");
        }
        else {
            System.out.println("FCM Token trying to register in SERVER " + deviceId);
            new registerDeviceForNotificationAsync().execute(deviceId);
        }
    }

    /**
     * Maps a push payload to the screen that should open. The "Type" key must be present or equals
     * throws. Types TaskIns, TaskApr and TaskUpd also need currentClient, because its
     * businessLogic value of 1 picks the first activity set and any other value picks the BL2
     * screens. Unknown types and users who are not signed in both get null.
     */
    public static Intent getIntentForPushNotification(Map<String, String> rawData, Context context) {

        //Check if the user is logged in before you retrieve the intent
        if(!isUserLoggedIn(rawData.get("EmpNo"), context)) return null;

        if (rawData.get("Type").equals("LeaveUpd"))
        {
            Intent i = new Intent(context, LeaveReqStatusActivity.class);
            i.putExtra("ReqIdNo", rawData.get("ReqIdNo"));
            return i;
        }
        if (rawData.get("Type").equals("LeaveIns"))
        {
            Intent i = new Intent(context, LeaveDetailsNewActivity.class);
            // This screen reads the ID under the key ApplicationNo, unlike the other branches,
            // which use ReqIdNo.
            i.putExtra("ApplicationNo", rawData.get("ReqIdNo"));
            return i;
        }

        if ((rawData.get("Type").equals("TaskIns")) || (rawData.get("Type").equals("TaskApr")))
        {
            Intent i;
            if(currentClient.businessLogic == 1) {
                i = new Intent(context, TasksActivity.class);
            } else {
                i = new Intent(context, TasksBL2Activity.class);
            }
            i.putExtra("ReqIdNo", rawData.get("ReqIdNo"));
            return i;
        }

        if (rawData.get("Type").equals("TaskUpd"))
        {
            Intent i;
            if(currentClient.businessLogic == 1) {
                i = new Intent(context, TasksManagerActivity.class);
            } else {
                i = new Intent(context, TasksManagerBL2Activity.class);
            }
            i.putExtra("ReqIdNo", rawData.get("ReqIdNo"));
            return i;
        }

        if (rawData.get("Type").equals("CustNot"))
        {
            Intent i = new Intent(context, NotificationViewActivity.class);
            i.putExtra("Title", rawData.get("Title"));
            i.putExtra("Body", rawData.get("Body"));
            return i;
        }

        if (rawData.get("Type").equals("Service"))
        {
            Intent i = new Intent(context, ServiceReqStatusActivity.class);
            i.putExtra("ReqIdNo", rawData.get("ReqIdNo"));
            return i;
        }

        if (rawData.get("Type").equals("AttExcIns"))
        {
            Intent i = new Intent(context, LeaveApprovalActivity.class);
            i.putExtra("ReqIdNo", rawData.get("ReqIdNo"));
            return i;
        }

        if (rawData.get("Type").equals("AttExcUpd"))
        {
            Intent i = new Intent(context, ExceptionReqStatusActivity.class);
            i.putExtra("ReqIdNo", rawData.get("ReqIdNo"));
            return i;
        }

        return null;
    }

    /**
     * Copies every Bundle key into a string map and delegates to the map version. Values that are
     * not strings come through as null. If copying throws, the trace is printed and whatever was
     * copied so far is still used.
     */
    public static Intent getIntentForPushNotification(Bundle rawData, Context context) {
        Map<String, String> rawDataMap = new HashMap<String, String>();

        try {

            for (String key : rawData.keySet())
            {
                rawDataMap.put(key,rawData.getString(key));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return getIntentForPushNotification(rawDataMap, context);
    }

    /**
     * The EMPNO saved in the WWPref preferences must be non-empty and equal to the notification's
     * EmpNo. For example, stored "123" with payload "456" returns false. When it matches, the user
     * counts as signed in either when no employee is loaded in memory yet or when the loaded
     * employee has that same number.
     */
    private static boolean isUserLoggedIn(String empNoFromNotificationData,Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("WWPref", Context.MODE_PRIVATE);
        String empNoOfSignedInUser = sharedPref.getString("EMPNO", "");

        if(empNoOfSignedInUser.equals("") || !empNoOfSignedInUser.equals(empNoFromNotificationData)) return false;
        if(currentEmployee == null || currentEmployee.EMPNO.equals(empNoFromNotificationData)) return true; //EmpNos matches with logged in user

        return false;
    }

    public static void highlightRow(View tappedRow,Context c) {

        // Replaces the row's background with a fade from the highlight color to white over 4000
        // ms; the row is left with a white background, not its earlier one.
        ColorDrawable[] n = new ColorDrawable[] {new ColorDrawable(c.getResources().getColor(R.color.rowHighlightedColor)), new ColorDrawable(Color.WHITE)};
        TransitionDrawable transitionDrawable = new TransitionDrawable(n);
        tappedRow.setBackground(transitionDrawable);
        transitionDrawable.startTransition(4000);
    }

    /**
     * Throws ParseException if joiningDate is not yyyy-MM-dd. Returns the date as dd-MM-yyyy
     * followed by the time served in brackets.
     */
    public static String getFormattedJoiningDate(String joiningDate, Context c) throws ParseException {

        String yearMonthString = "";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy",Locale.ENGLISH);

        Date start = sdf.parse(joiningDate);
        Date now = new Date();

        Calendar a = new GregorianCalendar();
        a.setTime(start);
        Calendar b = new GregorianCalendar();
        b.setTime(now);

        int months = 0;
        // Counts whole months strictly before now. A month is counted only if, after adding it,
        // the start is still before now, so a partial final month is not counted.
        while (b.after(a)) {
            a.add(Calendar.MONTH, 1);
            if (b.after(a)) months++;
        }

        // months / 12 is integer division before widening, so 27 months gives 2, stored as 2.0 and
        // printed as "2.0". The split therefore yields the whole years and "0".
        float f = months / 12;
        String yearString = String.valueOf(f);
        String[] splitted = yearString.split("\\.");
        if(splitted.length == 1) {
            // period text stays empty
        }
        else if(splitted.length == 2) {
            // Continuing the example, year 2 leaves 27 - 24 = 3 months, giving "2 Years 3 Months"
            // with singular labels when a count is 1.
            int year = Integer.valueOf(splitted[0]);
            months = months - (year * 12);

            if(year > 0) {
                yearMonthString = year + " " + c.getResources().getString((year == 1) ? R.string.Year : R.string.Years);
            }
            if(months > 0) {
                yearMonthString = yearMonthString + ((year == 0) ? "" : " ") + months  + " " + ((months == 1) ? c.getResources().getString(R.string.Month) : c.getResources().getString(R.string.Months));
            }
            // Under one full month shows "0 Month" rather than an empty bracket.
            if((year == 0) && (months == 0)) {
                yearMonthString = "0 " + c.getResources().getString(R.string.Month);
            }
        }
        else {
            yearMonthString = "0 " + c.getResources().getString(R.string.Month);
        }

        //Format joining date dd-MM-yyyy
        Date joinDate = sdf.parse(joiningDate);
        String formattedJoiningDate = sdf2.format(joinDate);
        formattedJoiningDate = formattedJoiningDate + " (" + yearMonthString + ")";

        return formattedJoiningDate;
    }

    public static String getDateStringExtended(String ds) {

        String dateStringFormatted = ds;

        try {

            // If parsing fails, d is null, format throws and the catch leaves the original string.
            // Otherwise the weekday and full month name are spelled out in English.
            Date d = getDateFromString(ds, "dd MMM yyyy");
            DateFormat sdf = new SimpleDateFormat("EEEE, dd MMMM yyyy", Locale.ENGLISH);
            sdf.setLenient(false);

            dateStringFormatted = sdf.format(d);

        } catch (Exception e) {
            System.out.println("EXCEPTION" + e.toString());
        }

        return dateStringFormatted;
    }

    public static boolean checkCameraAndStorageAccess(Activity lcAct) {
        // Runtime permissions exist only above API 22; older versions granted them at install, so
        // true is returned at once.
        if (Build.VERSION.SDK_INT > 22) {

            boolean cameraPermission, readStorage, writeStorage;

            cameraPermission = ContextCompat.checkSelfPermission(lcAct, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
            readStorage = ContextCompat.checkSelfPermission(lcAct, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            writeStorage = ContextCompat.checkSelfPermission(lcAct, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            // If any one permission is missing, all three are requested together. The answer
            // arrives later in the activity's permission result callback under this request code,
            // so false tells the caller to wait for it.
            if ((!cameraPermission) || (!readStorage) || (!writeStorage)) {
                ActivityCompat.requestPermissions(
                        lcAct,
                        new String[] {
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        },
                        References.PERMISSIONS_REQUEST_CAMERA_RW_EXTERNAL_STORAGE
                );
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    public static boolean checkReadStorageAccess(Activity lcAct) {
        if (Build.VERSION.SDK_INT > 22) {

            boolean readStorage;

            readStorage = ContextCompat.checkSelfPermission(lcAct, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

            // Same flow as the camera check, for read access only, with its own request code.
            if (!readStorage) {
                ActivityCompat.requestPermissions(
                        lcAct,
                        new String[] {
                                Manifest.permission.READ_EXTERNAL_STORAGE
                        },
                        References.PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE
                );
                return false;
            } else {
                return true;
            }
        } else {
            return true;
        }
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what an
     * implicit startActivity can launch.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return resolveInfo.size() > 0;
    }
}
