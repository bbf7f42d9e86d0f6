package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import auon.stub.StandInWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * Runs the app's screens under Robolectric against the stand-in web service, started on a loopback
 * port for each test, the way a user goes through them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {

    protected StandInWebService service;

    @Before
    public void startService() throws Exception {
        service = StandInWebService.start(0);
        System.setProperty("auon.apiUrl", service.url());
        CentralOperator.destroySession();
        CentralOperator.currentEmployee = null;
        CentralOperator.currentClient = null;
        CentralOperator.isManager = false;
        CentralOperator.isAdmin = false;
        CentralOperator.TotalNotifications = 0;
        CentralOperator.TotalTasksOpen = 0;
        CentralOperator.announcements = new java.util.ArrayList<>();
        prefs().edit().putString("TERMS", "Agreed").putString("LANG", "en").commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopService() {
        service.stop();
        System.clearProperty("auon.apiUrl");
    }

    /** Runs the main looper, with pauses for background work, until the condition holds (10 s at most). */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Lets background calls finish and their results show (no condition to wait for). */
    protected static void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the activity to start another screen and opens it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, started[0]).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Like next(), but hands back the controller, so the screen can be paused and resumed. */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) throws Exception {
        final Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(expected, started[0]).setup();
    }

    /** The app's saved settings. */
    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("WWPref", 0);
    }

    /** Opens the login screen with its three fields filled in. */
    protected static LoginActivity typedLogin(String client, String user, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txtClientCode, client);
        type(login, R.id.txtUserName, user);
        type(login, R.id.txtPassword, password);
        return login;
    }

    /** Signs in through the login screen and returns the dashboard it opens. */
    protected static DashboardActivity signIn(String client, String user, String password) throws Exception {
        LoginActivity login = typedLogin(client, user, password);
        login.actionLogin(null);
        return next(login, DashboardActivity.class);
    }

    /** Signs in with Remember me switched on and returns the dashboard it opens. */
    protected static DashboardActivity signInRemembered(String client, String user, String password) throws Exception {
        LoginActivity login = typedLogin(client, user, password);
        ((Switch) login.findViewById(R.id.rememberMeSwitch)).setChecked(true);
        login.actionLogin(null);
        return next(login, DashboardActivity.class);
    }

    /** Signs in and waits until the dashboard's own calls (device registration, photo: they share METHODNAME) are done. */
    protected DashboardActivity signInSettled(String client, String user, String password, String empNo) throws Exception {
        DashboardActivity dashboard = signIn(client, user, password);
        waitUntil(() -> service.devices.containsKey(empNo));
        settle();
        return dashboard;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The message of the dialog shown last, waiting for it to show (a progress dialog does not count). */
    protected static String alertMessage() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    /** Waits until the progress dialog the screen shows while it calls the service is gone. */
    protected static void awaitCalls() throws Exception {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    /** The message the screen shows once the service has answered. */
    protected static String reply() throws Exception {
        awaitCalls();
        return alertMessage();
    }

    /** Taps OK on the alert shown last. */
    protected static void tapOk() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
    }

    /** The showing alert shown last (progress dialogs left out), or null, once background calls are done. */
    protected static AlertDialog shownAlert() throws Exception {
        settle();
        AlertDialog alert = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d instanceof AlertDialog && !(d instanceof ProgressDialog)
                    && d.findViewById(android.R.id.message) != null) {
                alert = (AlertDialog) d;
            }
        }
        return alert;
    }

    /** The message of shownAlert(), or null. */
    protected static String shownMessage() throws Exception {
        AlertDialog alert = shownAlert();
        return alert == null ? null : ((TextView) alert.findViewById(android.R.id.message)).getText().toString();
    }

    /** Sets the date picker shown last to the date and taps its OK button. */
    protected static void chooseDate(LocalDate date) {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Picks a spinner entry the way a user's tap on it does, then lets the spinner report the pick. */
    protected static void pick(Activity screen, int spinnerId, int position) {
        ((Spinner) screen.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Picks a spinner entry and lets background calls finish. */
    protected static void pick(Spinner spinner, int position) throws Exception {
        spinner.setSelection(position);
        settle();
    }

    /** The view the list's adapter makes for the row at that position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The text of a view of the list's row at that position. */
    protected static String rowText(ListView list, int position, int id) {
        return text(row(list, position), id);
    }

    /** Taps a row of the screen's list (R.id.listView) and lets background calls finish. */
    protected static void tapRow(Activity screen, int position) throws Exception {
        ListView list = (ListView) screen.findViewById(R.id.listView);
        list.performItemClick(row(list, position), position, position);
        settle();
    }

    /** Each row of the screen's list (R.id.listView) as its four labels joined by " / ". */
    protected static List<String> rows(Activity screen) {
        return rows(screen, " / ");
    }

    /** Each row of the screen's list as its type, delivery, date and status labels joined by the separator. */
    protected static List<String> rows(Activity screen, String separator) {
        List<String> rows = new ArrayList<>();
        ListView list = (ListView) screen.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            rows.add(text(row, R.id.lblServiceType) + separator + text(row, R.id.lblDeliveryMethod) + separator
                    + text(row, R.id.lblDate) + separator + text(row, R.id.lblStatus));
        }
        return rows;
    }

    /** A task the manager M2001 gave E1001, stored in the service. */
    protected StandInWebService.Task addTask(String subject, String status, int percent, String priority,
                                             String employeeRemarks, String managerRemarks) {
        StandInWebService.Task t = new StandInWebService.Task();
        t.id = 5001 + service.tasks.size();
        t.subject = subject;
        t.details = subject + ", as agreed.";
        t.startDate = LocalDate.now().minusDays(2);
        t.dueDate = LocalDate.now().plusDays(3);
        t.status = status;
        t.percComplete = percent;
        t.priority = priority;
        t.assignedBy = "M2001";
        t.assignedTo = "E1001";
        t.assignedToRemarks = employeeRemarks;
        t.assignedByRemarks = managerRemarks;
        service.tasks.add(t);
        return t;
    }

    /** Taps the item of the popup menu the last tile opened. */
    protected static void pickMenuItem(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Taps a dashboard tile by its tag. */
    protected static void tapTile(DashboardActivity dashboard, String tag) {
        dashboard.menuItemClicked(dashboard.getWindow().getDecorView().findViewWithTag(tag));
    }

    /** Draws the screen into target/screens/NAME.png. */
    protected static File screenshot(Activity activity, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Puts a pending leave of the employee E1001 straight into the service. */
    protected StandInWebService.LeaveApplication addLeave(String typeId, LocalDate from, LocalDate to) {
        StandInWebService.LeaveApplication l = new StandInWebService.LeaveApplication();
        l.applicationNo = 9000 + service.leaves.size();
        l.empNo = "E1001";
        l.typeId = typeId;
        l.from = from;
        l.to = to;
        l.days = (int) (to.toEpochDay() - from.toEpochDay()) + 1;
        l.appDate = LocalDate.now();
        l.regRemark = "Doctor's note";
        service.leaves.add(l);
        return l;
    }
}
