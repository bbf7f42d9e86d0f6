package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.util.Base64;
import android.widget.Spinner;

import auon.stub.StandInWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ExpenseTest extends ScreenTestBase {

    @Test
    public void expenseIsRegisteredWithItsDateAndChoices() throws Exception {
        signIn("SHR002", "employee", "emp123");
        ExpenseRegistryActivity screen = open(ExpenseRegistryActivity.class);
        Calendar today = Calendar.getInstance();
        // The default date is today written as day/month/year without zero padding, with the month
        // plus one because `Calendar.MONTH` counts from 0.
        assertEquals(today.get(Calendar.DAY_OF_MONTH) + "/" + (today.get(Calendar.MONTH) + 1) + "/" + today.get(Calendar.YEAR),
                text(screen, R.id.btnDate));
        for (int id : new int[]{R.id.spinnerLocation, R.id.spinnerExpenseType, R.id.spinnerCurrency}) {
            Spinner spinner = (Spinner) screen.findViewById(id);
            // Each of the three spinners offers three items, and the third shows as "3".
            assertEquals(3, spinner.getAdapter().getCount());
            assertEquals("3", spinner.getAdapter().getItem(2).toString());
        }

        screen.pickDate(screen.findViewById(R.id.btnDate));
        // Idling the main looper runs the fragment transaction, so the "datePicker" fragment and
        // its dialog exist before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("datePicker")).getDialog();
        // `DatePickerDialog` months count from 0, so month 1 is the second month: the button then
        // shows 2 as the month and the stored `LocalDate` has month 2.
        picker.updateDate(2024, 1, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/2/2024", text(screen, R.id.btnDate));
        // Going by the stored values, the spinner positions map to ids one higher: expense type
        // position 1 is stored as 2, and currency position 0 is stored as "1".
        pick(screen, R.id.spinnerLocation, 2);
        pick(screen, R.id.spinnerExpenseType, 1);
        pick(screen, R.id.spinnerCurrency, 0);
        type(screen, R.id.txtAmount, "125.50");
        type(screen, R.id.txtRemarks, "Taxi to the client");
        screen.actionSubmit(null);

        String message = reply();
        assertEquals(1, service.expenses.size());
        StandInWebService.Expense stored = service.expenses.get(0);
        assertEquals("Your expense " + stored.id + " has been registered", message);
        assertEquals(LocalDate.of(2024, 2, 5), stored.requestDate);
        assertEquals("E1001", stored.empNo);
        assertEquals(2, stored.expenseTypeId);
        // The amount is stored as the typed text, not as a parsed number.
        assertEquals("125.50", stored.amount);
        assertEquals("1", stored.currencyId);
        assertEquals("Taxi to the client", stored.remarks);
        assertEquals("E1001", stored.createdBy);
        // With no photo picked, the image is sent as an empty string.
        assertEquals("", stored.imageBase64);
        tapOk();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void amountIsRequiredAndAPickedInvoicePhotoGoesAlong() throws Exception {
        signIn("SHR002", "employee", "emp123");
        ExpenseRegistryActivity screen = open(ExpenseRegistryActivity.class);
        pick(screen, R.id.spinnerLocation, 0);
        pick(screen, R.id.spinnerExpenseType, 0);
        pick(screen, R.id.spinnerCurrency, 0);
        // Every spinner has a choice but the amount is empty, so submitting only shows
        // `sEnterAllInformations`; the later check for exactly one stored expense shows nothing
        // was stored here.
        screen.actionSubmit(null);
        assertEquals(screen.getString(R.string.sEnterAllInformations), alertMessage());
        tapOk();

        File invoice = new File(RuntimeEnvironment.getApplication().getCacheDir(), "invoice.jpg");
        // An 800 by 600 blue bitmap is saved as a JPEG in the cache directory, so a real file
        // stands behind the path the provider returns.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        FileOutputStream out = new FileOutputStream(invoice);
        photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        Robolectric.setupContentProvider(Gallery.class, "media");
        Gallery.path = invoice.getPath();
        // Tapping the image slot shows a choice dialog; its negative button is the library choice,
        // which starts an `ACTION_PICK` for a result.
        screen.findViewById(R.id.cat1Image1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent library = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, library.getAction());
        // Returning the picked URI as the result makes the screen query the provider, which hands
        // back `Gallery.path`.
        shadowOf(screen).receiveResult(library, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        type(screen, R.id.txtAmount, "40");
        screen.actionSubmit(null);

        reply();
        assertEquals(1, service.expenses.size());
        byte[] jpeg = Base64.decode(service.expenses.get(0).imageBase64, Base64.DEFAULT);
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The sent image is half the original on each side: 800 becomes 400 and 600 becomes 300.
        assertEquals(400, sent.getWidth());
        assertEquals(300, sent.getHeight());
    }

    /** The device's media store, as far as a picked image's file path. */
    public static class Gallery extends ContentProvider {
        /**
         * This is static because the provider instance is created by Robolectric; the test sets it
         * before the screen queries, and every query returns it, whatever URI is asked for.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The cursor has one column, `MediaStore.Images.Media.DATA`, and one row holding the
            // file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * Only `query` matters for the pick; the other overrides just satisfy `ContentProvider`.
         */
        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return "image/jpeg"; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
