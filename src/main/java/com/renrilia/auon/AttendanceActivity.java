/*
 * Shows the signed-in employee's attendance rows for a from/to date range and lets the employee
 * file an exception, with an optional photo, against one row. The two date buttons hold the range,
 * which defaults to the last seven days up to today. Every range change runs PostTask with
 * "EmpAttendance", and its result replaces myAttendances and rebinds the list. Tapping a row opens
 * an exception dialog, where a photo can come from the camera (request code 7) or the gallery
 * (request code 8) and is kept, downscaled, in attachedImage. Submitting runs PostTask with
 * "Insert_Exception", and on success the dialog closes and the same range is reloaded.
 */
package com.renrilia.auon;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class AttendanceActivity extends AppCompatActivity {
    /**
     * The exception dialog and its inflated layout; exceptionreglayout must exist before
     * refreshAttachedImage or exceptionRegSubmitAction touch it, so they only work after
     * ExceptionAction has opened a row.
     */
    AlertDialog alertDialog;
    View exceptionreglayout;
    /**
     * The photo for the open exception dialog; null means no attachment, and PostTask then sends
     * an empty attachment string.
     */
    Bitmap attachedImage;

    /**
     * Selects which date is being edited: 0 means the from-date fields (day1/month1/year1), 1
     * means the to-date fields; it doubles as the managed dialog id.
     */
    int tag = 0;

    /**
     * From-date parts, with the month 0-based as in Calendar, so January is 0.
     */
    int day1;
    int month1;
    int year1;

    /**
     * To-date parts, using the same 0-based month convention as the from-date.
     */
    int day2;
    int month2;
    int year2;

    ListView listView;
    AttendanceArrayAdapter adapter;
    /**
     * Rows from the last successful EmpAttendance call, sorted newest first; ExceptionAction
     * indexes into it by row position.
     */
    ArrayList<Attendance> myAttendances = new ArrayList<Attendance>();

    /**
     * The row an exception is being filed for, read later by PostTask to build the
     * Insert_Exception request.
     */
    Attendance currentAttendance;

    /**
     * Request code 7 is used both for the camera permission request and for the camera activity
     * result; onActivityResult and onRequestPermissionsResult rely on that shared value.
     */
    final int MY_PERMISSIONS_REQUEST_READ_CAMERA = 7;
    final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 13;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so Calligraphy can apply its fonts to every view this activity
        // inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance);

        CentralOperator.sendAnalyticsForScreen(this,"Attendance");

        // Default is previous 7 days
        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Subtracting seven days on DAY_OF_YEAR lets Calendar roll the month and year back itself,
        // so day 3 of a month becomes a day near the end of the previous month.
        c.add(Calendar.DAY_OF_YEAR, -7);

        year1 = c.get(Calendar.YEAR);
        month1 = c.get(Calendar.MONTH);
        // The label is the two-digit day, the short month name and the year; day 5 with month
        // index 1 shows "05", the second short month name, then the year.
        day1 = c.get(Calendar.DAY_OF_MONTH);
        ((Button) findViewById(R.id.date1)).setText(String.format(Locale.ENGLISH, "%02d", day1)
                + " " + getMonth(month1) + " " + year1);


        Calendar c1 = Calendar.getInstance();
        year2 = c1.get(Calendar.YEAR);
        month2 = c1.get(Calendar.MONTH);
        day2 = c1.get(Calendar.DAY_OF_MONTH);

        ((Button) findViewById(R.id.date2)).setText(String.format(Locale.ENGLISH, "%02d", day2)
                + " " + getMonth(month2) + " " + year2);

        ((TextView) findViewById(R.id.lblDepartment)).setText(CentralOperator.currentEmployee.DEPTNAME);


        // The progress bar stays up until onPostExecute dismisses it for the matching method name.
        CentralOperator.displayProgressBar(AttendanceActivity.this,
                getResources().getString(R.string.app_name),
                getResources().getString(R.string.sProcessing));

        // The first load runs with the default range just stored in the fields, because
        // doInBackground reads day1..year2 directly.
        new PostTask().execute("EmpAttendance");
    }

    /**
     * Month is a 0-based index into the default locale's short month names, so 0 gives the first
     * month.
     */
    public String getMonth(int month) {
        return new DateFormatSymbols().getShortMonths()[month];
    }

    public void pickDate(View view) {
        // Each date button's tag is "0" or "1", which becomes both the dialog id and the selector
        // used later by the date listener.
        tag = Integer.valueOf(view.getTag().toString());
        showDialog(tag);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Through showDialog, the activity creates each id's picker only once and then reuses that
        // dialog, so later openings start from the picker's own last state rather than from a
        // fresh read of the fields.
        if (id == 0)
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year1, month1, day1);
        else if (id == 1)
            return new DatePickerDialog(this,
                    mDateSetListener,
                    year2, month2, day2);
        return null;
    }

    /**
     * Shared by both pickers; it relies on tag, set in pickDate, to know which date it is
     * changing.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                public void onDateSet(DatePicker view, int year,
                                      int monthOfYear, int dayOfMonth) {
                    // Acts only while the picker's view is on screen, so a callback that arrives
                    // when it isn't visible neither changes the range nor starts a request.
                    if (view.isShown()) {


                        ((Button)findViewById(tag == 0 ? R.id.date1:R.id.date2))
                                .setText(String.format(Locale.ENGLISH, "%02d",dayOfMonth)
                                + " " + getMonth(monthOfYear) + " " + year);

                        // Stores the picked date before the reload, since doInBackground builds
                        // FromDate and ToDate from these fields.
                        if (tag == 0) {
                            day1 = dayOfMonth;
                            month1 = monthOfYear;
                            year1 = year;
                        } else {
                            day2 = dayOfMonth;
                            month2 = monthOfYear;
                            year2 = year;
                        }

                        CentralOperator.displayProgressBar(AttendanceActivity.this,
                                getResources().getString(R.string.app_name),
                                getResources().getString(R.string.sProcessing));

                        new PostTask().execute("EmpAttendance");
                    }
                }
            };

    public void backAction(View view) {
        finish();
    }

    public void ExceptionAction(View view) {
        // The view tag carries either -1, meaning an exception already exists for that row, or the
        // row's index in myAttendances.
        int i = Integer.valueOf(view.getTag().toString());

        if (i == -1)
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                    getResources().getString(R.string.Exception_Exist),
                    References.normalAlertType, AttendanceActivity.this);
        else {
            // A fresh layout is inflated for each dialog, so earlier justification text and
            // thumbnails are not carried over.
            exceptionreglayout = View.inflate(this, R.layout.exceptionreglayout, null);
            // A new exception starts without a photo; an earlier one belongs to its own row.
            attachedImage = null;
            alertDialog = new AlertDialog.Builder(this).create();
            alertDialog.setView(exceptionreglayout);
            alertDialog.setCancelable(false);
            alertDialog.show();

            // Row index i must be valid for the current myAttendances, which a later reload
            // replaces.
            currentAttendance = myAttendances.get(i);

            ((TextView) exceptionreglayout.findViewById(R.id.lblDate)).setText(getResources().getString(R.string.lblDate)
                    + ": " + currentAttendance.ATTDATE);
            ((TextView) exceptionreglayout.findViewById(R.id.lblStatus)).setText(getResources().getString(R.string.lblStatus)
                    + ": " + getStringResourceByName(currentAttendance.STATUS));

        }
    }


    /**
     * Maps a status text to a string resource of the same name with spaces turned into
     * underscores, so "a b" looks up R.string.a_b; a string resource must exist for each status
     * the server returns.
     */
    private String getStringResourceByName(String aString)
    {
        String packageName = getPackageName();
        String aStringR = aString.replace(" ","_");
        int resId = getResources().getIdentifier(aStringR, "string", packageName);
        return getString(resId);
    }


    /**
     * Closes only the exception dialog held in alertDialog; other alerts are not affected.
     */
    public void closeAlertDialogt(View view) {
        if (alertDialog.isShowing())
            alertDialog.dismiss();
    }

    public void exceptionRegSubmitAction(View view) {

        EditText txtJustification = (EditText) exceptionreglayout.findViewById(R.id.txtJustification);
        // Order of checks: an empty text gives the empty warning, 1 to 9 characters gives the
        // minimum-length warning, and 10 or more, spaces included, submits.
        if (txtJustification.getText().toString().equals("")) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                    getResources().getString(R.string.JustificationEmpty),
                    References.warningAlertType, AttendanceActivity.this);
        } else if (txtJustification.getText().length() < 10) {
            CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                    getResources().getString(R.string.JustificationMinimum10),
                    References.warningAlertType, AttendanceActivity.this);
        } else {
            CentralOperator.displayProgressBar(AttendanceActivity.this,
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.sProcessing));

            // The justification is passed as params[1]; the row and photo are read from
            // currentAttendance and attachedImage inside the task.
            new PostTask().execute("Insert_Exception",String.valueOf(txtJustification.getText()));

        }

    }

    /**
     * With no photo this offers camera or gallery; with a photo already attached it shows the
     * enlarged preview instead, where the photo can be removed.
     */
    public void AttachmentAction(View view) {
        if (attachedImage == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.sPleaseChooseMediaType))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.sTakePhoto),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();

                                    // Runtime permission checks apply from API level 23, so only
                                    // newer devices go through checkCameraAccess, while older ones
                                    // launch the camera directly.
                                    if (Build.VERSION.SDK_INT > 22)
                                        checkCameraAccess(MY_PERMISSIONS_REQUEST_READ_CAMERA);
                                    else {
                                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // The camera writes its full-size image into the fixed
                                        // temp file, and onActivityResult reads it back from the
                                        // same path.
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(AttendanceActivity.this)));
                                        startActivityForResult(takePictureIntent, MY_PERMISSIONS_REQUEST_READ_CAMERA);
                                    }
                                }
                            })
                    .setNegativeButton(getResources().getString(R.string.sChooseFromLibrary),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Intent photoPickerIntent =
                                            new Intent(Intent.ACTION_PICK,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    // Code 8 marks a gallery pick in onActivityResult.
                                    startActivityForResult(photoPickerIntent, 8);
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.show();
        } else {
            // Arguments 0 and 1 are passed through; the preview reads attachedImage directly.
            showProperLayoutForPhotoBig(0, 1);
        }
    }

    /**
     * If the camera permission is already granted, the camera starts at once; otherwise a
     * rationale dialog or the system prompt comes first, and onRequestPermissionsResult launches
     * the camera after a grant.
     */
    public void checkCameraAccess(final int MY_PERMISSIONS_REQUEST_READ_CAMERA) {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showAlertView2(getResources().getString(R.string.app_name),
                        getResources().getString(R.string.CameraPermissionRequired),
                        MY_PERMISSIONS_REQUEST_READ_CAMERA);

            } else {

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_READ_CAMERA);

                // The callback method gets the result of the request.
            }
        } else {
            // The same launch as the pre-23 path, reached only when permission is already held.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(this)));
            startActivityForResult(takePictureIntent, MY_PERMISSIONS_REQUEST_READ_CAMERA);
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the first grant result, the camera permission, decides whether the camera
            // opens; a denial or an empty result array just returns without a message.
            case MY_PERMISSIONS_REQUEST_READ_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getTempFile(this)));
                    startActivityForResult(takePictureIntent, requestCode);

                }
                return;
            }

            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                if (grantResults.length > 0) {
                    int results = grantResults[0];



                }
                break;

        }
    }


    /**
     * After the user acknowledges the explanation, the camera permission is requested again with
     * the given code, so the answer arrives in onRequestPermissionsResult.
     */
    private void showAlertView2(String sTitle, String sMessage, final int type) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle(sTitle).setMessage(sMessage).setCancelable(false)
                .setNegativeButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();

                                ActivityCompat.requestPermissions(AttendanceActivity.this,
                                        new String[]{Manifest.permission.CAMERA},
                                        type);
                            }
                        });
        android.app.AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Creates the package-named folder on external storage if it is missing; mkdir makes only that
     * one level.
     */
    private File getTempFile(Context context) {
        // <external storage>/<package name>/imageee.tmp
        final File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        System.err.println(path);

        if (!path.exists()) {
            path.mkdir();
        }

        // The fixed file name means each capture overwrites the previous one, which is why a
        // cancelled capture must not read it back.
        return new File(path, "imageee.tmp");
    }

    public void showProperLayoutForPhotoBig(final int i, final int count) {
        // The preview uses a copy scaled so that its longer side is 1024 pixels; attachedImage
        // itself keeps its stored size.
        final Bitmap mutableBitmap = scaleBitmap(attachedImage, 1024, 1024);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ImageView imageView = new ImageView(this);
        imageView.setImageBitmap(mutableBitmap);
        imageView.setBackgroundColor(Color.parseColor("#e7e7e7"));
        imageView.setPadding(0, 30, 0, 30);

        builder.setView(imageView);
        builder.setCancelable(false)
                .setNegativeButton(this.getResources().getString(R.string.sClose), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        builder.setNeutralButton(this.getResources().getString(R.string.sRemovePhoto),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Removing the photo clears the field and the dialog's thumbnail, so a
                        // later submit sends no attachment.
                        attachedImage = null;
                        refreshAttachedImage();

                        dialog.cancel();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * Keeps the aspect ratio by fitting the longer side to its wanted size; 4000x3000 to 1024
     * gives ratio 3.90625 and 1024x768, and a square image goes straight to the wanted size.
     * Smaller images are scaled up the same way.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Log.v("Pictures", "Width and height are " + width + "--" + height);
        if (width > height) {
            float ratio = (float) width / wantedWidth;
            width = wantedWidth;
            height = (int) (height / ratio);
        } else if (height > width) {
            float ratio = (float) height / wantedHeight;
            height = wantedHeight;
            width = (int) (width / ratio);
        } else {
            height = wantedHeight;
            width = wantedWidth;
        }

        Log.v("Pictures", "after scaling Width and height are " + width + "--" + height);

        // Filtering is on, so the resized result is smoothed rather than nearest-pixel.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both camera (7) and gallery (8) results share the locale step below before splitting.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_READ_CAMERA:
            case 8:
                // The language saved under "LANG" is applied again, if one is stored, so strings
                // fetched after returning from the camera or gallery use it.
                SharedPreferences settings = getSharedPreferences("WWPref", MODE_PRIVATE);
                String lang = settings.getString("LANG", "");
                if (!lang.equals("")) {
                    updateLocale(lang);
                }

                if (requestCode == MY_PERMISSIONS_REQUEST_READ_CAMERA) {
                    // Camera was cancelled: the temp file still holds an earlier photo
                    if (resultCode != RESULT_OK) {
                        break;
                    }
                    // Camera output is read back from the fixed temp file rather than from the
                    // result intent.
                    File currFile = getTempFile(AttendanceActivity.this);

                    try {

                        Bitmap scaledBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), Uri.fromFile(currFile));
                        // Camera photos are stored with their longer side at 512 pixels, which
                        // bounds the Base64 payload built at submit time.
                        scaledBitmap = scaleBitmap(scaledBitmap, 512, 512);

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);

                        attachedImage = scaledBitmap;
                        refreshAttachedImage();

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Gallery
                else {
                    // Picker was cancelled
                    if (data == null || data.getData() == null) {
                        break;
                    }

                    Uri selectedImage = data.getData();

                    // The picked content Uri is resolved to a file path through the DATA column,
                    // and the bitmap is then decoded from that path.
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // Get the cursor
                    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);

                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);

                    // The path is read from the first row of the query result.
                    cursor.moveToFirst();

                    // Retriving the String value.
                    String ImagePath = cursor.getString(columnIndex);

                    // The first decode reads only the image size, so no pixel memory is allocated
                    // yet.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    BitmapFactory.decodeFile(ImagePath, options);

                    // Doubles the sample size while both halved sides stay at least 200; a
                    // 1600x1200 image gives scale 2, then 4, and stops because 1200/4/2 is 150, so
                    // it decodes at about 400x300.
                    final int REQUIRED_SIZE = 200;
                    int scale = 1;
                    while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                            && options.outHeight / scale / 2 >= REQUIRED_SIZE)
                        scale *= 2;
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;

                    // Decode a downsampled image from its absolute path
                    attachedImage = BitmapFactory
                            .decodeFile(ImagePath, options);

                    refreshAttachedImage();
                }

                break;
        }
    }

    /**
     * Clears and then sets the dialog's attachment button image, so it reflects attachedImage even
     * when that is null.
     */
    private void refreshAttachedImage() {

        ((ImageButton) exceptionreglayout.findViewById(R.id.imgAttachment)).setImageBitmap(null);
        ((ImageButton) exceptionreglayout.findViewById(R.id.imgAttachment)).setImageBitmap(attachedImage);
    }

    /**
     * Changes the default locale and the resource configuration in place, then saves the language
     * under "LANG" in the same preferences file that onActivityResult reads.
     */
    public void updateLocale(String lang) {

        // Apply and persist the chosen language
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        Resources res = getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        conf.locale = myLocale;
        res.updateConfiguration(conf, dm);

        SharedPreferences settings = getSharedPreferences("WWPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("LANG", lang);
        editor.commit();
    }

    /**
     * Runs either SOAP call off the UI thread; params[0] picks the call, and Insert_Exception also
     * needs params[1], the justification.
     */
    private class PostTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(String... params) {
            String methodName = params[0];

            if (methodName.equals("EmpAttendance")) {
                // Months are stored 0-based, so one is added; year 2024, month1 0 and day1 5 give
                // "2024-01-05".
                String fd = (year1) + "-"
                        + String.format(Locale.ENGLISH, "%02d", month1 + 1) + "-"
                        + String.format(Locale.ENGLISH, "%02d", day1);
                String td = (year2) + "-"
                        + String.format(Locale.ENGLISH, "%02d", month2 + 1) + "-"
                        + String.format(Locale.ENGLISH, "%02d", day2);

                SoapObject request = new SoapObject("http://tempuri.org/", "EmpAttendance");

                // In the testing version the testing employee number replaces both the user and
                // the employee number.
                request.addProperty("UserEmpNo", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getUSEREMPNO());
                request.addProperty("EmpNo", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getEMPNO());
                request.addProperty("FromDate", fd);
                request.addProperty("ToDate", td);
                request.addProperty("SessionId", CentralOperator.getSESSIONID());
                request.addProperty("lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob("EmpAttendance", "AttendanceService", request);

                return Communications.createSOAPRequest(job);
            } else if (methodName.equals("Insert_Exception")) {
                // The attachment is sent as JPEG at quality 100, Base64-encoded without line
                // breaks, or as an empty string when there is no photo.
                String attachmentBase64 = "";
                if (attachedImage != null) {
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    attachedImage.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                    byte[] byteArray = byteArrayOutputStream.toByteArray();
                    attachmentBase64 = Base64.encodeToString(byteArray, Base64.NO_WRAP);
                }

                String ExceptionReson = params[1];
                String attDate = (currentAttendance.ATTDATE);
                // ATTDATE is parsed as day, English short month and year, then reformatted to
                // year-month-day for pAtt_date.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);


                Date d = null;
                try {
                    d = simpleDateFormat.parse(attDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                SimpleDateFormat output = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                attDate = output.format(d);

                String status = currentAttendance.STATUS;

                // STATUSID 4 appends the row's in-time and 5 its out-time to the status text that
                // is sent; other IDs send the status unchanged.
                if (currentAttendance.STATUSID == 4) {
                    status += " (IN-" + CentralOperator.getTimeString4Display4mWS(currentAttendance.INTIME) + ")";
                } else if (currentAttendance.STATUSID == 5) {
                    status += " (OUT-" + CentralOperator.getTimeString4Display4mWS(currentAttendance.OUTTIME) + ")";
                }

                SoapObject request = new SoapObject("http://tempuri.org/", methodName);

                request.addProperty("T_Code", currentAttendance.KEY);
                request.addProperty("pEmpno", CentralOperator.isTestingVersion() ? CentralOperator.getTestingUserEmpNo() : CentralOperator.getUSEREMPNO());
                request.addProperty("pStatus", status);
                request.addProperty("pAtt_date", attDate);
                request.addProperty("pT_Just", ExceptionReson);
                request.addProperty("pAttachment", attachmentBase64);
                request.addProperty("lang", CentralOperator.getAppLanguage());

                Job job = new Job();
                job.createJob(methodName, "Attendance_Exception", request);

                return Communications.createSOAPRequest(job);
            }

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Object object) {
            super.onPostExecute(object);

            // Branches on the method name CentralOperator reports, not on this task's own
            // parameter, and each branch closes the progress bar.
            if (CentralOperator.getMETHODNAME().equals("EmpAttendance")) {
                CentralOperator.dismissProgressBar();

                if (object != null) {
                    DataWrapper myObject = (DataWrapper) object;
                    // DataMember2 equal to "True" marks success; otherwise DataMember1 holds the
                    // message shown to the user.
                    if (myObject.DataMember2.equals("True")) {

                        // Clearing first empties the list object the current adapter still holds,
                        // so the empty-result branch can refresh that adapter and show nothing;
                        // the field is then pointed at the new list.
                        myAttendances.clear();
                        myAttendances = myObject.attendanceList;

                        CentralOperator.sendAnalyticsForEvent(AttendanceActivity.this,"Attendance Report");
                        if (myAttendances.size() > 0) {
                            // Reverse natural order of Attendance; row 0 afterwards also supplies
                            // the office hours shown above the list.
                            Collections.sort(myAttendances, Collections.reverseOrder());

                            adapter = new AttendanceArrayAdapter(AttendanceActivity.this, R.layout.view_attendance_rows, myAttendances);

                            // The office hours come from the first row only and are shown as the
                            // start time "to" the end time.
                            String officeHours = CentralOperator.getTimeString4Display4mWS(myAttendances.get(0).OFFICEINTIME)
                                    + " to " + CentralOperator.getTimeString4Display4mWS(myAttendances.get(0).OFFICEOUTTIME);
                            ((TextView) findViewById(R.id.lblOfficeHours)).setText(officeHours == null ? "-" : officeHours);


                            listView = (ListView) findViewById(R.id.listView);
                            listView.setAdapter(adapter);

                        } else {
                            // The emptied rows of the previous range are taken off the list.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                            CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                                    myObject.DataMember1,
                                    References.normalAlertType, AttendanceActivity.this);
                        }

                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                                myObject.DataMember1,
                                References.normalAlertType, AttendanceActivity.this);
                    }
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.sServerError),
                            References.errorAlertType, AttendanceActivity.this);
                }
            } else if (CentralOperator.getMETHODNAME().equals("Insert_Exception")) {
                CentralOperator.dismissProgressBar();

                if (object != null) {
                    // The Insert_Exception result uses the same DataMember1/DataMember2 message
                    // and success convention.
                    UnknownDataMembers myObject = (UnknownDataMembers) object;
                    if (myObject.DataMember2.equals("True")) {

                        CentralOperator.sendAnalyticsForEvent(AttendanceActivity.this,"Attendance Exemption");
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                                myObject.DataMember1,
                                References.successAlertType, AttendanceActivity.this);


                        // The exception dialog closes only on success, so after a warning the user
                        // can edit and submit again.
                        alertDialog.dismiss();

                        CentralOperator.displayProgressBar(AttendanceActivity.this,
                                getResources().getString(R.string.app_name),
                                getResources().getString(R.string.sProcessing));

                        // Reloads the current range so the row reflects the newly filed exception.
                        new PostTask().execute("EmpAttendance");

                    } else {
                        CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                                myObject.DataMember1,
                                References.warningAlertType, AttendanceActivity.this);
                    }
                } else {
                    CentralOperator.showAlertView(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.sServerError),
                            References.errorAlertType, AttendanceActivity.this);
                }
            }
        }
    }
}
