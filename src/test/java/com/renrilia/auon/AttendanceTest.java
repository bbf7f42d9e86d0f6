/*
 * Drives the attendance report end to end: opening it from the dashboard, matching its rows to the
 * service's seeded punches, moving the from-date, and filing exceptions with a camera or gallery
 * photo. MediaStandIn is registered as the MediaStore provider before each test, and its static
 * fields hand files between the test and the app's photo code. punches rebuilds from
 * service.attendance the rows the screen should list, so expectations follow the seeded data
 * rather than fixed days. Native graphics mode gives Bitmap real JPEG encoding and decoding for
 * the size checks.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import auon.stub.StandInWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The attendance report and filing an exception from one of its rows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AttendanceTest extends ScreenTestBase {

    /**
     * Long form used by each row's date label; the date fields at the top use the short form.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("EEEE, dd MMMM yyyy", Locale.ENGLISH);

    @Before
    public void mediaProvider() {
        // Without a provider under MediaStore.AUTHORITY, the scan and query steps of the photo
        // hand-over would find nothing.
        Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
    }

    @Test
    public void reportListsThePunchesNewestFirstAndReloadsOnANewFromDate() throws Exception {
        // openAttendance returns only after the first load has set the adapter.
        AttendanceActivity screen = openAttendance();
        ListView list = (ListView) screen.findViewById(R.id.listView);

        // Seven days back hold six working days (one Friday): the seeded pattern, newest first.
        List<StandInWebService.AttendanceDay> days = punches(LocalDate.now().minusDays(7));
        // Index i of this array matches row i of punches, newest first.
        String[] statuses = {"Present", "Late comer", "Early exit", "Absent", "Not signed out", "Not signed in"};
        assertEquals(6, list.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(SHOWN.format(days.get(i).date), rowText(list, i, R.id.lblDate));
            assertEquals("Status: " + statuses[i], rowText(list, i, R.id.lblStatus));
        }
        // Row 1 is the late day: 08:40 to 16:00 gives 7:20 hours.
        assertEquals("In: 08:40", rowText(list, 1, R.id.lblInTime));
        assertEquals("Out: 16:00", rowText(list, 1, R.id.lblOutTime));
        assertEquals("Hours: 7:20", rowText(list, 1, R.id.lblHours));
        // An empty out-time shows as "-".
        assertEquals("Out: -", rowText(list, 4, R.id.lblOutTime));
        assertEquals("08:00 to 16:00", text(screen, R.id.lblOfficeHours));
        assertEquals("Finance", text(screen, R.id.lblDepartment));

        LocalDate from = LocalDate.now().minusDays(3);
        // pickDate opens the picker; chooseDate sets the day, which starts the reload.
        screen.pickDate(screen.findViewById(R.id.date1));
        chooseDate(from);
        List<StandInWebService.AttendanceDay> fewer = punches(from);
        // The reload is done once the row count equals the punches from that day on.
        waitUntil(() -> list.getAdapter().getCount() == fewer.size());
        assertEquals(from.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)), text(screen, R.id.date1));
        // The last row is the oldest punch on or after the new from-date.
        assertEquals(SHOWN.format(fewer.get(fewer.size() - 1).date), rowText(list, fewer.size() - 1, R.id.lblDate));
    }

    @Test
    public void aRangeWithoutPunchesEmptiesTheListAndSaysSo() throws Exception {
        AttendanceActivity screen = openAttendance();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Waits for drawn rows so the test can show they go away.
        waitUntil(() -> list.getChildCount() > 0);

        // From tomorrow to today holds no day.
        screen.pickDate(screen.findViewById(R.id.date1));
        // A from-date of tomorrow puts the range start after its end.
        chooseDate(LocalDate.now().plusDays(1));
        assertEquals("No attendance records in this period", reply());
        assertEquals(0, list.getAdapter().getCount());
        // Both the adapter and the drawn child views are empty, so no old row stays on screen.
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void exceptionIsFiledWithACameraPhotoAndTheRowThenAnswersThatOneExists() throws Exception {
        // With the permission already granted, the camera path starts without a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AttendanceActivity screen = openAttendance();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // Index 1 of the newest-first punches is the late-comer day.
        StandInWebService.AttendanceDay lateDay = punches(LocalDate.now().minusDays(7)).get(1);

        View form = openForm(screen, list, 1);
        assertEquals("Status: Late comer", ((TextView) form.findViewById(R.id.lblStatus)).getText().toString());
        // Empty text is rejected, then "Bus late." at 9 characters fails the 10-character minimum;
        // the empty exception list shows neither attempt was sent.
        type(form, R.id.txtJustification, "");
        screen.exceptionRegSubmitAction(null);
        assertEquals(screen.getString(R.string.JustificationEmpty), alertMessage());
        type(form, R.id.txtJustification, "Bus late.");
        screen.exceptionRegSubmitAction(null);
        assertEquals(screen.getString(R.string.JustificationMinimum10), alertMessage());
        assertTrue(service.exceptions.isEmpty());

        // The camera writes the file behind the address its intent names, then answers OK.
        form.findViewById(R.id.imgAttachment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the dialog's click handling queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The intent the app started for a result; its action shows the camera was asked.
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // MediaStandIn.call recorded the path the app asked to scan; the photo is written there
        // before the result arrives.
        writePhoto(MediaStandIn.scanned);
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, null);

        type(form, R.id.txtJustification, "Bus was late");
        screen.exceptionRegSubmitAction(null);
        waitUntil(() -> service.exceptions.size() == 1);
        StandInWebService.AttendanceException held = service.exceptions.get(0);
        // The key is the day as dd/MM/yyyy, the IN case and the employee number.
        assertEquals(lateDay.date.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "/IN/E1001", held.tCode);
        assertEquals(lateDay.date, held.attDate);
        assertEquals("Late comer (IN-08:40)", held.attStatus);
        assertEquals("Bus was late", held.justification);
        // Robolectric's MediaStore reads the file as its own square stand-in picture; the app scales
        // the photo's longer side to 512 and sends it as Base64 JPEG.
        Bitmap sent = decode(held.attachment);
        // The 800x600 source has its longer side scaled to 512.
        assertEquals(512, Math.max(sent.getWidth(), sent.getHeight()));

        // The form closes, the list reloads, and the row now says an exception was sent.
        waitUntil(() -> "-1".equals(String.valueOf(row(list, 1).findViewById(R.id.btnException).getTag())));
        // The filing dialog has closed once the row reloaded.
        assertFalse(screen.alertDialog.isShowing());
        // A second tap on the same row shows the already-exists alert instead of the form.
        row(list, 1).findViewById(R.id.btnException).performClick();
        assertEquals(screen.getString(R.string.Exception_Exist), alertMessage());
    }

    @Test
    public void galleryPhotoGoesWithItsOwnExceptionOnly() throws Exception {
        AttendanceActivity screen = openAttendance();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        // The file the gallery pick resolves to; query returns its path.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writePhoto(picked);
        MediaStandIn.picked = picked;

        View form = openForm(screen, list, 1);
        form.findViewById(R.id.imgAttachment).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult gallery = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // The content address is turned into a file path through MediaStandIn.query.
        shadowOf(screen).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        type(form, R.id.txtJustification, "Traffic on the main road");
        screen.exceptionRegSubmitAction(null);
        waitUntil(() -> service.exceptions.size() == 1);
        // 800x600 is read at half size: halving again would leave a side under 200.
        Bitmap sent = decode(service.exceptions.get(0).attachment);
        // 400x300 is exactly half of 800x600.
        assertEquals(400, sent.getWidth());
        assertEquals(300, sent.getHeight());

        waitUntil(() -> "-1".equals(String.valueOf(row(list, 1).findViewById(R.id.btnException).getTag())));
        // A second exception on row 2, the early-exit day, filed without a photo.
        form = openForm(screen, list, 2);
        type(form, R.id.txtJustification, "Left early for the bank");
        screen.exceptionRegSubmitAction(null);
        waitUntil(() -> service.exceptions.size() == 2);
        assertEquals("Early exit (OUT-15:10)", service.exceptions.get(1).attStatus);
        // An empty attachment shows the first exception's photo was not reused.
        assertEquals(0, service.exceptions.get(1).attachment.length());
    }

    /**
     * The device's media provider, as far as the photo hand-over needs it: Android turns the
     * camera intent's file:// output into a media address by asking it to scan the file, and a
     * picked gallery image is found by its DATA column.
     */
    public static class MediaStandIn extends ContentProvider {
        /**
         * Set by call, read by the test to know where to write the camera photo.
         */
        static File scanned;
        /**
         * Has to be set before any query, since query reads its path unconditionally.
         */
        static File picked;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // arg is taken as the path of the file to scan.
            scanned = new File(arg);
            Bundle out = new Bundle();
            // The same content address is returned for every scan.
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row with only the DATA column, whatever uri, projection or selection is asked.
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {picked.getPath()});
            return cursor;
        }

        /**
         * The remaining operations do nothing; the photo hand-over needs only call and query.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private AttendanceActivity openAttendance() throws Exception {
        // Tile 2 opens a menu; its first item starts the attendance screen, which next() takes
        // from the dashboard.
        DashboardActivity dashboard = signIn("SHR002", "employee", "emp123");
        tapTile(dashboard, "2");
        pickMenuItem(R.id.one);
        AttendanceActivity screen = next(dashboard, AttendanceActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);
        return screen;
    }

    /** Taps the row's exception button and returns the form it opens. */
    private static View openForm(AttendanceActivity screen, ListView list, int position) {
        row(list, position).findViewById(R.id.btnException).performClick();
        // The form lives in the activity's alertDialog, which has to be showing for the returned
        // view to be the live form.
        assertTrue(screen.alertDialog.isShowing());
        return screen.exceptionreglayout;
    }

    private static void writePhoto(File file) throws Exception {
        // 800x600 in a single colour, saved as JPEG at quality 90; the size checks rest on these
        // dimensions.
        Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    private static Bitmap decode(String base64) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        // 0xFF 0xD8 opens every JPEG stream, so these two bytes show the attachment was sent as
        // JPEG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    /** The employee's punches the service holds from that day to today, newest first. */
    private List<StandInWebService.AttendanceDay> punches(LocalDate from) {
        List<StandInWebService.AttendanceDay> days = new ArrayList<>();
        for (StandInWebService.AttendanceDay d : service.attendance) {
            // The from-day itself is included.
            if (d.empNo.equals("E1001") && !d.date.isBefore(from)) {
                days.add(d);
            }
        }
        // Descending dates, matching the screen's newest-first order.
        days.sort((a, b) -> b.date.compareTo(a.date));
        return days;
    }
}
