/*
 * Lets an administrator list, create, view, update and delete announcements through SOAP calls
 * that run on a background AsyncTask. The list loads in onCreate and loads again after every
 * successful insert, update or delete. Each request shows a progress bar first, and onPostExecute
 * dismisses it. One non-cancelable dialog layout serves both create mode (createAnnouncement) and
 * view/edit mode (a list item click). Its date buttons write into the year/month/day fields, which
 * the background task reads when it builds a request. The selected row index, the current list and
 * the open dialog are activity fields shared by the UI callbacks and the task.
 */
package com.renrilia.auon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AnnouncementsAdminActivity extends AppCompatActivity {

    /**
     * Rows from the last successful load. A load replaces them with the server's list, and delete
     * and update index into them with selectedAnnouncementIndex.
     */
    ArrayList<UnknownDataMembers> list = new ArrayList<UnknownDataMembers>();
    AnnouncementsListArrayAdapter adapter;
    ListView listView;
    /**
     * Content view of the dialog that is open now. The submit, update and date handlers look up
     * their widgets in it, so it must be inflated before any of them run.
     */
    View createOrViewAnnouncement;
    AlertDialog alertDialog;
    /**
     * Position of the last clicked row. It stays -1 until a row is clicked, and the background
     * task reads it for AnnouncementDelete and AnnouncementUpdate.
     */
    Integer selectedAnnouncementIndex = -1;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcements_admin);
        CentralOperator.sendAnalyticsForScreen(this,"Admin: Announcements");

        //start getting announcements list
        CentralOperator.displayProgressBar(this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.sProcessing));
        // The first load starts as soon as the screen is created, and onPostExecute dismisses the
        // progress bar shown just above.
        new PostTask().execute("AnnouncementDisplay");

    }

    /**
     * Turns a zero-based month index into its short month name in the default locale, for the date
     * buttons. For example, index 2 from a picker gives the third month's short name.
     */
    public String getMonth(int month) {

        return new DateFormatSymbols().getShortMonths()[month];

    }

    public void pickDate(View view) {
        // The clicked button's tag must be "0" or "1". It chooses the dialog id and is kept in tag
        // so onDateSet knows which date to change. A non-numeric tag throws NumberFormatException.
        tag = Integer.valueOf(view.getTag().toString());
        showDialog(tag);
    }

    /**
     * Start date of the announcement being created or edited. The month is zero-based, as Calendar
     * and DatePicker use it.
     */
    int year1;
    int month1;
    int day1;

    /**
     * End date, in the same zero-based month form as the start date.
     */
    int year2;
    int month2;
    int day2;


    /**
     * Which date button opened the picker: 0 for the start date, 1 for the end date.
     */
    int tag = 0;

    @Override
    protected Dialog onCreateDialog(int id) {

        if (id == 0) {
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year1, month1, day1);
        } else if (id == 1) {
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year2, month2, day2);
        }
        return null;
    }

    // The picker made for an id is reused, so it is set to the form's dates each time it opens.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (id == 0)
            ((DatePickerDialog) dialog).updateDate(year1, month1, day1);
        else if (id == 1)
            ((DatePickerDialog) dialog).updateDate(year2, month2, day2);
    }

    /**
     * Both pickers share this listener. The tag field, set in pickDate, decides whether the start
     * or the end date changes.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {


                    // The choice is applied only while the picker view is on screen.
                    if (view.isShown()) {

                        Button mDisplayDate1 = (Button) (createOrViewAnnouncement.findViewById(tag == 0 ? R.id.date1 : R.id.date2));
                        // Day 3 with month index 0 shows as "03", then the first month's short
                        // name, then the year. %02d pads the day to two digits, and Locale.ENGLISH
                        // keeps the digits ASCII.
                        mDisplayDate1.setText(String.format(Locale.ENGLISH, "%02d", dayOfMonth) + " " + getMonth(monthOfYear) + " " + year);


                        // Storing the chosen date means the next request and the next opening of
                        // this picker both use it.
                        if (tag == 0) {
                            day1 = dayOfMonth;
                            month1 = monthOfYear;
                            year1 = year;

                        } else {
                            day2 = dayOfMonth;
                            month2 = monthOfYear;
                            year2 = year;
                        }
                    }

                }
            };

    /**
     * Opens an empty dialog for a new announcement and resets both dates to today. A picker opened
     * from this dialog then starts at today rather than at an announcement viewed earlier.
     */
    public void createAnnouncement(View view) {

        createOrViewAnnouncement = View.inflate(this, R.layout.createorviewannouncements, null);
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setView(createOrViewAnnouncement);
        // Because the dialog can't be cancelled, it closes only through closeAlertDialogt or after
        // a successful server call.
        alertDialog.setCancelable(false);
        alertDialog.show();


        //initialize calendar
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(new Date());
        year1 = cal1.get(Calendar.YEAR);
        month1 = cal1.get(Calendar.MONTH);
        day1 = cal1.get(Calendar.DAY_OF_MONTH);

        Button mDisplayDate1 = (Button) (createOrViewAnnouncement.findViewById(R.id.date1));
        mDisplayDate1.setText(String.format(Locale.ENGLISH, "%02d", day1) + " " + getMonth(month1) + " " + year1);

        //initialize calendar
        Calendar cal2 = Calendar.getInstance();
        year2 = cal2.get(Calendar.YEAR);
        month2 = cal2.get(Calendar.MONTH);
        day2 = cal2.get(Calendar.DAY_OF_MONTH);

        Button mDisplayDate2 = (Button) (createOrViewAnnouncement.findViewById(R.id.date2));
        mDisplayDate2.setText(String.format(Locale.ENGLISH, "%02d", day2) + " " + getMonth(month2) + " " + year2);

    }

    /**
     * Needs alertDialog to have been created already, by createAnnouncement or by a row click.
     */
    public void closeAlertDialogt(View view) {
        if (alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

    }

    /**
     * Checks the English text and then the Arabic text, and stops with a warning at the first one
     * that is empty. Text made only of spaces passes this check.
     */
    public void createAnnouncementSubmit(View view) {


        EditText txtEnglish = (EditText) createOrViewAnnouncement.findViewById(R.id.txtEnglish);
        EditText txtArabic = (EditText) createOrViewAnnouncement.findViewById(R.id.txtArabic);


        if (txtEnglish.getText().toString().equals("")) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                    getResources().getString(R.string.TextEnglishEmpty),
                    References.warningAlertType, this);
            return;
        }
        if (txtArabic.getText().toString().equals("")) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                    getResources().getString(R.string.TextArabicEmpty),
                    References.warningAlertType, this);
            return;
        }

        CentralOperator.displayProgressBar(AnnouncementsAdminActivity.this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.sProcessing));
        // Sends an empty title, then the English and Arabic texts, in the parameter order
        // doInBackground reads them.
        new PostTask().execute("AnnouncementInsert", "", txtEnglish.getText().toString(), txtArabic.getText().toString());

    }

    public void deleteTaskSubmit(View view) {
        CentralOperator.displayProgressBar(AnnouncementsAdminActivity.this, getResources().getString(R.string.app_name),
                getResources().getString(R.string.sProcessing));
        new PostTask().execute("TaskDelete");
    }

    public void backAction(View view) {
        this.finish();
    }


    /**
     * Runs one SOAP call off the main thread. execute takes the method name first; for insert and
     * update, positions 1 to 3 hold the title, the English text and the Arabic text.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            // Each branch builds a request named after the method in the tempuri.org namespace,
            // wraps it in a Job for the announcement module, and returns what
            // Communications.createSOAPRequest gives back. A method name that matches no branch
            // returns null.
            String methodName = params[0];
            if (methodName.equals("AnnouncementDisplay")) {

                SoapObject request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob(methodName, References.AnnouncementModule, request);
                return Communications.createSOAPRequest(job);
            } else if (methodName.equals("AnnouncementInsert")) {


                String title = params[1];
                String txtEnglish = params[2];
                String txtArabic = params[3];
                // These dates are read from the activity fields on the background thread, so they
                // hold whatever the pickers set before execute was called.
                String startTime = CentralOperator.getDateStringFromVariables(year1, month1, day1);
                String endTime = CentralOperator.getDateStringFromVariables(year2, month2, day2);

                SoapObject request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("Title", title);
                request.addProperty("EmpNo", CentralOperator.getUSEREMPNO());
                request.addProperty("StartDate", startTime);
                request.addProperty("EndDate", endTime);
                request.addProperty("txt_ar", txtArabic);
                request.addProperty("txt_en", txtEnglish);
                request.addProperty("lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob(methodName, References.AnnouncementModule, request);
                return Communications.createSOAPRequest(job);

            } else if (methodName.equals("AnnouncementDelete")) {
                // Deletes the row picked by the last list click. The index refers to the list as
                // it stood when that dialog opened.
                UnknownDataMembers announement = list.get(selectedAnnouncementIndex);

                SoapObject request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("ID", announement.DataMember1);
                request.addProperty("lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob(methodName, References.AnnouncementModule, request);
                return Communications.createSOAPRequest(job);
            } else if (methodName.equals("AnnouncementUpdate")) {

                // params[1] isn't read for an update; only the texts at positions 2 and 3 are.
                String txtEnglish = params[2];
                String txtArabic = params[3];
                String startTime = CentralOperator.getDateStringFromVariables(year1, month1, day1);
                String endTime = CentralOperator.getDateStringFromVariables(year2, month2, day2);

                UnknownDataMembers announement = list.get(selectedAnnouncementIndex);

                SoapObject request = new SoapObject("http://tempuri.org/", methodName);
                request.addProperty("ID", announement.DataMember1);
                request.addProperty("Description", txtEnglish);
                request.addProperty("DescriptionAr", txtArabic);
                request.addProperty("StartDate", startTime);
                request.addProperty("EndDate", endTime);
                // Every update sends the status as Active.
                request.addProperty("AnnoStatus", "Active");
                request.addProperty("lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob(methodName, References.AnnouncementModule, request);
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
            CentralOperator.dismissProgressBar();
            // The branch is chosen from CentralOperator.getMETHODNAME(), not from this task's own
            // parameters.
            if (CentralOperator.getMETHODNAME().equals("AnnouncementDisplay")) {
                if (result != null) {
                    DataWrapper wrapper = (DataWrapper) result;
                    // The server marks success with the string "True" in DataMember2. Any other
                    // value shows DataMember1 as a warning.
                    if (wrapper.DataMember2.equals("True")) {
                        CentralOperator.sendAnalyticsForEvent(AnnouncementsAdminActivity.this,"Admin: Announcements List");
                        // Clearing before reassigning empties the list object the old adapter
                        // still holds. That is what lets notifyDataSetChanged in the empty case
                        // remove the old rows.
                        list.clear();
                        list = wrapper.myObjects;
                        // With zero rows, the server's message in DataMember1 is shown and the
                        // emptied rows are taken off the ListView.
                        if (list.size() > 0) {
                            // Every non-empty load attaches a new adapter and a new click
                            // listener. The adapter is tagged AnnouncementDisplay so that its rows
                            // fill in their texts.
                            adapter = new AnnouncementsListArrayAdapter(AnnouncementsAdminActivity.this,
                                    R.layout.view_service_row, list, "AnnouncementDisplay");
                            listView = (ListView) findViewById(R.id.listView);
                            listView.setAdapter(adapter);

                            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                                    // The index is stored first so that a delete or update run
                                    // later in the background acts on this row.
                                    selectedAnnouncementIndex = position;
                                    createOrViewAnnouncement = View.inflate(AnnouncementsAdminActivity.this,
                                            R.layout.createorviewannouncements, null);
                                    alertDialog = new AlertDialog.Builder(AnnouncementsAdminActivity.this).create();
                                    alertDialog.setView(createOrViewAnnouncement);
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();

                                    UnknownDataMembers announcement = list.get(selectedAnnouncementIndex);


                                    // The create layout is reused as a view/edit form. It gets a
                                    // new title and the row's texts and dates, the submit button
                                    // becomes delete, and the hidden update button is shown.
                                    TextView lblview = (TextView) (createOrViewAnnouncement.findViewById(R.id.lblTopTitleText));
                                    lblview.setText(getResources().getString(R.string.lblViewAnnouncement));

                                    EditText txtEnglish = (EditText) (createOrViewAnnouncement.findViewById(R.id.txtEnglish));
                                    txtEnglish.setText(announcement.DataMember3);
                                    EditText txtArabic = (EditText) (createOrViewAnnouncement.findViewById(R.id.txtArabic));
                                    txtArabic.setText(announcement.DataMember4);

                                    // dates arrive as day/month/year
                                    String[] Date1Parts = announcement.DataMember5.split("/");
                                    // A date part that isn't a number throws
                                    // NumberFormatException, and fewer than three parts throws
                                    // ArrayIndexOutOfBoundsException.
                                    day1 = Integer.valueOf(Date1Parts[0]);
                                    // The month becomes zero-based: a part of "11" gives month
                                    // index 10, which matches Calendar and getMonth.
                                    month1 = Integer.valueOf(Date1Parts[1]) - 1;
                                    year1 = Integer.valueOf(Date1Parts[2]);

                                    String[] Date2Parts = announcement.DataMember6.split("/");
                                    day2 = Integer.valueOf(Date2Parts[0]);
                                    month2 = Integer.valueOf(Date2Parts[1]) - 1;
                                    year2 = Integer.valueOf(Date2Parts[2]);

                                    String DisplayDate1 = String.format(Locale.ENGLISH, "%02d", day1) + " " + getMonth(month1) + " " + year1;
                                    Button mDisplayDate1 = (Button) (createOrViewAnnouncement.findViewById(R.id.date1));
                                    mDisplayDate1.setText(DisplayDate1);


                                    String DisplayDate2 = String.format(Locale.ENGLISH, "%02d", day2) + " " + getMonth(month2) + " " + year2;
                                    Button mDisplayDate2 = (Button) (createOrViewAnnouncement.findViewById(R.id.date2));
                                    mDisplayDate2.setText(DisplayDate2);

                                    Button btnSubmit = (Button) (createOrViewAnnouncement.findViewById(R.id.btnSubmit));
                                    btnSubmit.setText(getResources().getString(R.string.btnDelete));
                                    // This replaces the submit button's click action, so it
                                    // deletes the selected row instead of creating a new one.
                                    btnSubmit.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            CentralOperator.displayProgressBar(AnnouncementsAdminActivity.this,
                                                    getResources().getString(R.string.app_name),
                                                    getResources().getString(R.string.sProcessing));
                                            new PostTask().execute("AnnouncementDelete");
                                        }
                                    });

                                    Button btnUpdate = (Button) (createOrViewAnnouncement.findViewById(R.id.btnUpdate));
                                    btnUpdate.setVisibility(View.VISIBLE);
                                    btnUpdate.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            // The texts are read at click time, so edits made in
                                            // the dialog are sent. The dates come from the fields,
                                            // which the pickers may have changed.
                                            EditText txtEnglish = (EditText) (createOrViewAnnouncement.findViewById(R.id.txtEnglish));
                                            EditText txtArabic = (EditText) (createOrViewAnnouncement.findViewById(R.id.txtArabic));


                                            CentralOperator.displayProgressBar(AnnouncementsAdminActivity.this,
                                                    getResources().getString(R.string.app_name),
                                                    getResources().getString(R.string.sProcessing));
                                            new PostTask().execute("AnnouncementUpdate", "", txtEnglish.getText().toString(), txtArabic.getText().toString());
                                        }
                                    });

                                }

                            });

                        } else {
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                                    wrapper.DataMember1,
                                    References.normalAlertType, AnnouncementsAdminActivity.this);
                        }


                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                                wrapper.DataMember1,
                                References.warningAlertType, AnnouncementsAdminActivity.this);
                    }
                } else {
                    // A null result means the call returned no data, and it is reported as a
                    // server error.
                    CentralOperator.showAlertView(getResources().getString(R.string.sError),
                            getResources().getString(R.string.sServerError),
                            References.errorAlertType, AnnouncementsAdminActivity.this);
                }
            } else {
                if (result != null) {
                    // Insert, update and delete share this path; only the analytics event differs.
                    if (CentralOperator.getMETHODNAME().equals("AnnouncementInsert")) {
                        CentralOperator.sendAnalyticsForEvent(AnnouncementsAdminActivity.this,"Admin: Announcement Created");
                    } else if (CentralOperator.getMETHODNAME().equals("AnnouncementDelete")) {
                        CentralOperator.sendAnalyticsForEvent(AnnouncementsAdminActivity.this,"Admin: Announcement Deleted");
                    } else if (CentralOperator.getMETHODNAME().equals("AnnouncementUpdate")) {
                        CentralOperator.sendAnalyticsForEvent(AnnouncementsAdminActivity.this,"Admin: Announcement Updated");
                    }
                    // These calls return a single record, and its DataMember1 is the message shown
                    // to the user.
                    UnknownDataMembers wrapper = (UnknownDataMembers) result;
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                            wrapper.DataMember1, References.successAlertType,
                            AnnouncementsAdminActivity.this);

                    // The form closes and the list reloads so the change shows. The new progress
                    // bar replaces the one dismissed at the top of this method.
                    alertDialog.dismiss();
                    //start getting announcements list
                    CentralOperator.displayProgressBar(AnnouncementsAdminActivity.this, getResources().getString(R.string.app_name),
                            getResources().getString(R.string.sProcessing));
                    new PostTask().execute("AnnouncementDisplay");
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.sError),
                            getResources().getString(R.string.sServerError),
                            References.errorAlertType, AnnouncementsAdminActivity.this);
                }
            }
        }
    }
}
