/*
 * Collects one expense entry (expense type, location, currency, amount, remarks, date and an
 * optional invoice photo) and sends it to the server as an ExpenseRegistrationInsert SOAP request.
 * Spinner choices and the chosen date live in fields that the UI callbacks update and actionSubmit
 * reads. The invoice photo comes from the camera or the gallery through onActivityResult and is
 * kept as a Bitmap in attachedImage. That Bitmap is shown on the invoice button, can be previewed
 * or removed, and is sent Base64-encoded. Submission runs on the PostTask AsyncTask, and the
 * result is shown through CentralOperator alerts.
 */
package com.renrilia.auon;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import org.ksoap2.serialization.SoapObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Implements OnDateSetListener so DatePickerFragment2 can pass this activity to DatePickerDialog
 * as the listener that receives the picked date.
 */
public class ExpenseRegistryActivity
        extends AppCompatActivity
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Spinner positions, where -1 means nothing has been chosen yet; actionSubmit refuses to send
     * while any of them is still -1.
     */
    int selectedLocationIndex = -1;
    int selectedExpenseTypeIndex = -1;
    int selectedCurrencyIndex = -1;
    /**
     * The chosen date, with month zero-based as in Calendar and DatePicker; it is shown and sent
     * as month + 1.
     */
    int day;
    int month;
    int year;
    /**
     * Wraps the base context with CalligraphyContextWrapper so the Calligraphy library can apply
     * its fonts to the views this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Current invoice photo, or null when none is attached; refreshAttachedInvoice shows it and
     * actionSubmit encodes it.
     */
    Bitmap attachedImage = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expense_registry);
        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setUpSpinners();
        // Starts with today's date so the date button and a submit without picking a date both use
        // the current day.
        final Calendar c = Calendar.getInstance();
        year = c.get(Calendar.YEAR);
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);
        Button btnDate = (Button) findViewById(R.id.btnDate);
        // Shown as day/month/year; month is zero-based, so January, stored as 0, appears as 1.
        btnDate.setText(day + "/" + (month  +1) + "/" + year);
    }

    public void backAction(View v) {
        finish();
    }

    /**
     * Fills the three spinners and hooks their selection listeners. If the location spinner is not
     * found yet, it retries every 100 ms until it is. Only the location spinner is checked, so the
     * other two are assumed to be present whenever it is.
     */
    public void setUpSpinners() {
        final Spinner expTypeSpinner = (Spinner) findViewById(R.id.spinnerExpenseType);
        final Spinner locationSpinner = (Spinner) findViewById(R.id.spinnerLocation);
        final Spinner currencySpinner = (Spinner) findViewById(R.id.spinnerCurrency);
        if (locationSpinner == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpSpinners();
                }
            }, 100);
        } else {

            // location

                String[] spinnerItems = getResources().getStringArray(
                        R.array.placeholder
                );

                locationSpinner.setAdapter(new ArrayAdapter<CharSequence>(
                        this,
                        R.layout.my_spinner_style,
                        spinnerItems) {

                    @Override
                    public View getView(
                            int position,
                            View convertView,
                            ViewGroup parent
                    ) {
                        View view = super.getView(position, convertView, parent);

                        /// Cast the spinner collapsed item (non-popup item) as a text view
                        TextView tv = (TextView) view;

                        // Set the text size of the text view
                        tv.setTextSize(18f);
                        return view;
                    }

                    @Override
                    public View getDropDownView(
                            int position,
                            View convertView,
                            ViewGroup parent
                    ) {
                        // Get the spinner drop down items along with their position
                        View view = super.getDropDownView(position, convertView, parent);

                        // Cast the drop down items (popup items) as text view
                        TextView tv = (TextView) view;
                        tv.setGravity(Gravity.CENTER);

                        // Return the modified view
                        return view;
                    }
                });
                // Restores the last stored position, so a repeated call keeps the user's choice.
                locationSpinner.setSelection(selectedLocationIndex);
                locationSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(
                                    AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id
                            ) {
                                // Only the position is stored; actionSubmit maps it to a value
                                // through resource arrays in the same order as the spinner
                                // entries.
                                selectedLocationIndex = position;

                            }

                            @Override
                            public void onNothingSelected(
                                    AdapterView<?> parent
                            ) {
                                // Another interface callback
                            }
                        }
                );


            // expenseType
                String[] spinnerItems2 = getResources().getStringArray(
                        R.array.placeholder
                );

                expTypeSpinner.setAdapter(new ArrayAdapter<CharSequence>(
                        this,
                        R.layout.my_spinner_style,
                        spinnerItems2) {

                    @Override
                    public View getView(
                            int position,
                            View convertView,
                            ViewGroup parent
                    ) {
                        View view = super.getView(position, convertView, parent);

                        /// Cast the spinner collapsed item (non-popup item) as a text view
                        TextView tv = (TextView) view;

                        // Set the text size of the text view
                        tv.setTextSize(18f);
                        return view;
                    }

                    @Override
                    public View getDropDownView(
                            int position,
                            View convertView,
                            ViewGroup parent
                    ) {
                        // Get the spinner drop down items along with their position
                        View view = super.getDropDownView(position, convertView, parent);

                        // Cast the drop down items (popup items) as text view
                        TextView tv = (TextView) view;
                        tv.setGravity(Gravity.CENTER);

                        // Return the modified view
                        return view;
                    }
                });
                expTypeSpinner.setSelection(selectedExpenseTypeIndex);
                expTypeSpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(
                                    AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id
                            ) {
                                selectedExpenseTypeIndex = position;

                            }

                            @Override
                            public void onNothingSelected(
                                    AdapterView<?> parent
                            ) {
                                // Another interface callback
                            }
                        }
                );


            // Currency
                String[] currencyItems = getResources().getStringArray(
                        R.array.placeholder
                );

                currencySpinner.setAdapter(new ArrayAdapter<CharSequence>(
                        this,
                        R.layout.my_spinner_style,
                        currencyItems) {

                    @Override
                    public View getView(
                            int position,
                            View convertView,
                            ViewGroup parent
                    ) {
                        View view = super.getView(position, convertView, parent);

                        /// Cast the spinner collapsed item (non-popup item) as a text view
                        TextView tv = (TextView) view;

                        // Set the text size of the text view
                        tv.setTextSize(18f);
                        return view;
                    }

                    @Override
                    public View getDropDownView(
                            int position,
                            View convertView,
                            ViewGroup parent
                    ) {
                        // Get the spinner drop down items along with their position
                        View view = super.getDropDownView(position, convertView, parent);

                        // Cast the drop down items (popup items) as text view
                        TextView tv = (TextView) view;
                        tv.setGravity(Gravity.CENTER);

                        // Return the modified view
                        return view;
                    }
                });
                currencySpinner.setSelection(selectedCurrencyIndex);
                currencySpinner.setOnItemSelectedListener(
                        new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(
                                    AdapterView<?> parent,
                                    View view,
                                    int position,
                                    long id
                            ) {
                                selectedCurrencyIndex = position;

                            }

                            @Override
                            public void onNothingSelected(
                                    AdapterView<?> parent
                            ) {
                                // Another interface callback
                            }
                        }
                );
        }
    }

    /**
     * Passes the current date to DatePickerFragment2 under the DAY, MONTH and YEAR keys, which the
     * fragment reads back to set the dialog's starting date.
     */
    public void pickDate(View v) {
        DialogFragment datePicker = new ExpenseRegistryActivity.DatePickerFragment2();

        Bundle bundle = new Bundle();
        bundle.putInt("DAY",day);
        bundle.putInt("MONTH",month);
        bundle.putInt("YEAR",year);
        datePicker.setArguments(bundle);
        datePicker.show(getSupportFragmentManager(), "datePicker");
    }

    @Override
    public void onDateSet(DatePicker view, int y, int m, int d) {
        Button btnDate = (Button) findViewById(R.id.btnDate);
        btnDate.setText(
                view.getDayOfMonth() +
                        "/" +
                        (view.getMonth() + 1) +
                        "/" +
                        view.getYear()
        );
        day = d;
        month = m;
        year = y;
    }

    /**
     * performClick opens the spinner's dropdown, so a separate tap target can stand in for the
     * spinner itself.
     */
    public void expenseTypeAction(View v) {
        Spinner sp = (Spinner) findViewById(R.id.spinnerExpenseType);
        sp.performClick();
    }

    public void locationAction(View v) {
        Spinner sp = (Spinner) findViewById(R.id.spinnerLocation);
        sp.performClick();
    }

    public void currencyAction(View v) {
        Spinner sp = (Spinner) findViewById(R.id.spinnerCurrency);
        sp.performClick();
    }

    /**
     * With no photo attached, asks whether to take a photo or choose one from the gallery. With a
     * photo already attached, it shows the preview dialog instead, so a second photo can only be
     * added after the first is removed.
     */
    public void AttachInvoiceAction(View v) {
        if (attachedImage == null) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.sPleaseChooseMediaType))
                .setCancelable(true)
                .setPositiveButton(
                        getResources().getString(R.string.sTakePhoto),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // The camera writes the full image to the temp file given as
                                // EXTRA_OUTPUT, and onActivityResult reads it back from the same
                                // path.
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra(
                                        MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(getTempFile(ExpenseRegistryActivity.this))
                                );
                                // The octal literal 07 equals 7, which is the camera branch in
                                // onActivityResult.
                                startActivityForResult(intent, 07);
                            }
                        })
                .setNegativeButton(
                        getResources().getString(R.string.sChooseFromLibrary),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Request code 8 sends the chosen content Uri to the gallery
                                // branch of onActivityResult.
                                Intent intent = new Intent(Intent.ACTION_PICK,
                                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 8);
                            }
                        });

        android.app.AlertDialog alert = builder.create();

        alert.show();
        } else {
            showProperLayoutForPhotoBig(0,1);
        }
    }

    /**
     * Builds the shared temp file path, a directory named after the package on external storage.
     * mkdir creates only that last level, and the file name stays fixed, so each camera capture
     * overwrites the previous one.
     */
    private File getTempFile(Context context) {
        File path = new File(Environment.getExternalStorageDirectory(), context.getPackageName());
        System.err.println(path.toString());
        if (!path.exists()) {
            path.mkdir();
        }
        return new File(path, "imageee.tmp");
    }

    /**
     * Shows the attached photo, scaled to fit within 1024 by 1024, in a dialog that cannot be
     * cancelled by tapping outside. It is called here only when attachedImage is set, because
     * scaleBitmap reads its size.
     */
    public void showProperLayoutForPhotoBig(final int setData, final int setDup) {
        Bitmap scaled = scaleBitmap(attachedImage,1024,1024);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ImageView picture = new ImageView(this);
        picture.setImageBitmap(scaled);
        picture.setBackgroundColor(Color.parseColor("#e7e7e7"));
        picture.setPadding(0, 30, 0, 30);
        builder.setView(picture);

        builder.setCancelable(false)
                .setNegativeButton(
                        getResources().getString(R.string.sClose),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        // Removing clears attachedImage and the button image, so the next AttachInvoiceAction
        // offers the camera or gallery choice again.
        builder.setNeutralButton(
                getResources().getString(R.string.sRemovePhoto),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        attachedImage = null;
                        refreshAttachedInvoice();
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Fits the photo into a newX by newY box while keeping its aspect ratio: the longer side takes
     * the box size and the shorter side is reduced in proportion. Square photos take the box size
     * as given. Smaller photos are scaled up.
     */
    private Bitmap scaleBitmap(
            Bitmap photo, int newX, int newY
    ) {
        int actualX = photo.getWidth();
        int actualY = photo.getHeight();

        Log.v("Pictures", "Width and height are " + actualX + "--" + actualY);

        // For example, 2000x1000 into 1024x1024 gives newY = 1000 / (2000 / 1024) = 512, so the
        // result is 1024x512.
        if (actualX > actualY) {
            newY = (int) ((float) actualY / ((float) actualX / newX));
        } else if (actualY > actualX) {
            newX = (int) ((float) actualX / ((float) actualY / newY));
        }

        Log.v("Pictures", "after scaling Width and height are " + newX + "--" + newY);

        return Bitmap.createScaledBitmap(photo, newX, newY, true);
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);

        // Ignore cancelled or failed picks
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (reqCode) {
            case 0:
                break;

            case 7:
            case 17:
                // Camera result: the image is read from the temp file that getTempFile returns,
                // not from the returned intent.
                File temp = getTempFile(this);

                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(),
                            Uri.fromFile(temp)
                    );

                    // Scaled to fit within 512 by 512 before it is kept, which limits the size of
                    // the JPEG that actionSubmit later encodes.
                    bitmap = scaleBitmap(bitmap, 512, 512);

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);

                    // If reading the file throws, the exception is printed and any previously
                    // attached image stays in place.
                    attachedImage = bitmap;
                    refreshAttachedInvoice();

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            // The camera cases have no break, so execution continues into the gallery cases. The
            // reqCode check below keeps the gallery code from running for them.
            case 18:
            case 8:
                if (reqCode != 07 && reqCode != 17) {
                    Uri selectedImage = data.getData();
                    String[] filePathColumn = {android.provider.MediaStore.Images.Media.DATA};

                    // Looks up the file path of the picked image through its content Uri and reads
                    // it from the first row of the cursor.
                    Cursor cursor = managedQuery(selectedImage, filePathColumn, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();

                    String picturePath = cursor.getString(column_index);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, options);

                    // The first decode only reads the image bounds. inSampleSize is then the
                    // largest power of two that still leaves both halved sides at 200 pixels or
                    // more, so the full decode loads a reduced bitmap.
                    final int REQUIRED_SIZE = 200;

                    int scale = 1;
                    // For example, 1600x1200: scale 1 gives 800 and 600, so it doubles to 2; that
                    // gives 400 and 300, so it doubles to 4; that gives 200 and 150, and 150 < 200
                    // stops the loop, so the image decodes at about 400x300.
                    while (options.outWidth / scale / 2 >= REQUIRED_SIZE
                            && options.outHeight / scale / 2 >= REQUIRED_SIZE) {
                        scale *= 2;
                    }

                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    attachedImage = BitmapFactory.decodeFile(picturePath, options);
                    refreshAttachedInvoice();
                }
                break;
        }
    }

    /**
     * Clears the image first and then sets the current one; when attachedImage is null the button
     * ends up with no image.
     */
    private void refreshAttachedInvoice() {
        ImageButton imgB = (ImageButton) findViewById(R.id.cat1Image1);
        imgB.setImageBitmap(null);
        imgB.setImageBitmap(attachedImage);
    }

    /**
     * Checks that the form is complete, turns the spinner positions into server values and sends
     * the request on PostTask. Otherwise it shows a message asking for all the information.
     */
    public void actionSubmit(View v) {
        EditText txtAmount = (EditText) findViewById(R.id.txtAmount);
        EditText txtRemarks = (EditText) findViewById(R.id.txtRemarks);

        String amount = txtAmount.getText().toString();
        String remarks = txtRemarks.getText().toString();

        // Remarks may be empty, but the amount must not be. The amount is sent as entered, as a
        // string, without further checks.
        if (
                selectedExpenseTypeIndex != -1 &&
                selectedLocationIndex != -1 &&
                selectedCurrencyIndex != -1 &&
                !amount.equals("")
        ) {

            // Formats the date as year-MM-dd with zero padding: month index 2 becomes 03 and day 5
            // becomes 05. Locale.ENGLISH keeps the digits Western whatever the device locale.
            String requestDate = year + "-" +
                    String.format(Locale.ENGLISH, "%02d", month + 1)  + "-" +
                    String.format(Locale.ENGLISH, "%02d", day);

            String[] currencyValues = getResources().getStringArray(
                    R.array.placeholder
            );

            int[] costCenterValues = getResources().getIntArray(
                    R.array.placeholder
            );

            // The currency and cost center arrays are indexed by spinner position, so they must
            // have the same order and at least as many entries as the spinners, or this throws
            // ArrayIndexOutOfBoundsException.
            String currency = currencyValues[selectedCurrencyIndex];

            int costCenter = costCenterValues[selectedLocationIndex];

            String imageString = "";

            if (attachedImage != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                attachedImage.compress(Bitmap.CompressFormat.JPEG,100,stream);
                // The photo goes out as a full-quality JPEG in Base64 without line breaks; with no
                // photo, ImageString is sent as an empty string.
                imageString = Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
            }

            // send expense registration request
            SoapObject soapReq = new SoapObject(
                    "http://tempuri.org/", "ExpenseRegistrationInsert"
            );

            soapReq.addProperty("RequestDate", requestDate);
            soapReq.addProperty("EmpNo", CentralOperator.getEMPNO());
            // The expense type ID is the spinner position plus one, so the first entry is sent as
            // 1.
            soapReq.addProperty("ExpenseID", selectedExpenseTypeIndex + 1);
            soapReq.addProperty("Amount", amount);
            soapReq.addProperty("CurrencyID", currency);
            soapReq.addProperty("Remarks", remarks);
            soapReq.addProperty("CostCenterCode", costCenter);
            soapReq.addProperty("CreatedBy", CentralOperator.getUSEREMPNO());
            soapReq.addProperty("ImageString", imageString);
            soapReq.addProperty("SessionId", CentralOperator.getSESSIONID());

            // The progress bar shown here stays up until PostTask's onPostExecute dismisses it.
            CentralOperator.displayProgressBar(
                    this,
                    getResources().getString(R.string.sPleaseWait),
                    getResources().getString(R.string.sProcessing)
            );

            new PostTask().execute(soapReq);

        } else {
            CentralOperator.showAlertView(
                    getResources().getString(R.string.app_name),
                    getResources().getString(R.string.sEnterAllInformations),
                    27,
                    this
            );
        }
    }

    /**
     * Sends the SOAP request off the UI thread and reports the result in an alert. An alert that
     * closes the screen afterwards is used on success, a plain alert on refusal, and a server
     * error when nothing usable came back.
     */
    private class PostTask
            extends AsyncTask<SoapObject, Integer, UnknownDataMembers> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected UnknownDataMembers doInBackground(SoapObject... params) {
            SoapObject soapReq = params[0];

            Job job = new Job();
            // createJob also records ExpenseRegistrationInsert as the current method name in
            // CentralOperator, which onPostExecute checks.
            job = job.createJob("ExpenseRegistrationInsert", "Expense", soapReq);

            return (UnknownDataMembers) Communications.createSOAPRequest(job);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(UnknownDataMembers result) {
            super.onPostExecute(result);

            CentralOperator.dismissProgressBar();

            // The result is only shown if the shared method name is still this request's; if
            // another job has set a different name in the meantime, nothing is shown, although the
            // progress bar is still dismissed.
            if (CentralOperator.getMETHODNAME().equals("ExpenseRegistrationInsert")) {
                if (result != null) {
                    // DataMember2 holds the server's success flag as the text True, and
                    // DataMember1 holds the message shown to the user in either case.
                    if (result.DataMember2.equals("True")) {
                        CentralOperator.showAlertViewAndCloseAfter(
                                getResources().getString(R.string.app_name),
                                result.DataMember1,
                                27,
                                ExpenseRegistryActivity.this
                        );
                    } else {
                        CentralOperator.showAlertView(
                                getResources().getString(R.string.app_name),
                                result.DataMember1,
                                27,
                                ExpenseRegistryActivity.this
                        );
                    }
                } else {
                    CentralOperator.showAlertView(
                            getResources().getString(R.string.sError),
                            getResources().getString(R.string.sServerError),
                            References.errorAlertType,
                            ExpenseRegistryActivity.this
                    );
                }
            }
        }
    }

    /**
     * Shows a DatePickerDialog starting at the date passed in the arguments. It casts
     * getActivity() to ExpenseRegistryActivity, so it must be shown from that activity, and it
     * needs the DAY, MONTH and YEAR arguments that pickDate sets.
     */
    public static class DatePickerFragment2 extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            int y  = this.getArguments().getInt("YEAR");
            int m  = this.getArguments().getInt("MONTH");
            int d  = this.getArguments().getInt("DAY");
            return new DatePickerDialog(
                    getActivity(),
                    (ExpenseRegistryActivity) getActivity(),
                    y,
                    m,
                    d
            );
        }
    }
}
