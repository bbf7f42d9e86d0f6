package com.renrilia.auon;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import auon.stub.StandInWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
        RuntimeEnvironment.getApplication().getSharedPreferences("WWPref", 0).edit()
                .putString("TERMS", "Agreed").putString("LANG", "en").commit();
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

    /** Signs in through the login screen and returns the dashboard it opens. */
    protected static DashboardActivity signIn(String client, String user, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.txtClientCode, client);
        type(login, R.id.txtUserName, user);
        type(login, R.id.txtPassword, password);
        login.actionLogin(null);
        return next(login, DashboardActivity.class);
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

    /** The message of the dialog shown last, waiting for it to show (a progress dialog does not count). */
    protected static String alertMessage() throws Exception {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message.getText().toString();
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
}
