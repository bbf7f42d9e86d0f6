/*
 * Signs in under different client codes and roles and checks what the dashboard shows and opens:
 * profile text, banner, rotating announcements, photo, badges, tile routing, push registration and
 * the rate dialog. Helpers read a badge from the target's siblings, the class of the next started
 * activity, and the colour of the photo's centre pixel. served predicts that colour from the
 * employee number. The same tile leads to a different activity, or to an access alert, depending
 * on client and role.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import auon.stub.StandInWebService;

import com.google.firebase.iid.FirebaseInstanceId;
import com.readystatesoftware.viewbadger.BadgeView;

import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard: what it shows, the photo per client, the badges, the tiles, the device registration. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest extends ScreenTestBase {

    /** The badge drawn over a view, or null when there is none. */
    private static BadgeView badgeOn(Activity activity, int targetId) {
        // The badge is looked for among the target view's siblings.
        ViewGroup holder = (ViewGroup) activity.findViewById(targetId).getParent();
        for (int i = 0; i < holder.getChildCount(); i++) {
            if (holder.getChildAt(i) instanceof BadgeView) {
                return (BadgeView) holder.getChildAt(i);
            }
        }
        return null;
    }

    private static String started(Activity activity) {
        // Each call takes the next started activity off Robolectric's queue, so calls have to
        // follow the taps one to one.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Waits for the employee photo and returns the colour of its first pixel. */
    private static int photoColour(DashboardActivity dashboard) throws Exception {
        ImageView photo = (ImageView) dashboard.findViewById(R.id.imageView2);
        // The photo is loaded once the drawable is a BitmapDrawable; the progress bar must by then
        // be hidden.
        waitUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals(View.GONE, dashboard.findViewById(R.id.profilePictureProgressBar).getVisibility());
        Bitmap bitmap = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // Masking with 0xFFFFFF drops alpha, leaving the RGB value.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF;
    }

    private static int served(String empNo) {
        // The OR sets bit 0x40 in each channel, so every channel is at least 0x40.
        return 0x404040 | (empNo.hashCode() & 0xBFBFBF);
    }

    @Test
    public void showsTheEmployeeTheClientAndTheAnnouncements() throws Exception {
        DashboardActivity dashboard = signIn("SHR002", "employee", "emp123");

        assertEquals("Sara Ahmed", text(dashboard, R.id.txtEmpName));
        assertEquals("Accountant", text(dashboard, R.id.txtDesignation));
        assertEquals(": E1001", text(dashboard, R.id.txtEmpNo));
        assertEquals(": Finance", text(dashboard, R.id.txtDepartment));
        assertEquals(": Head Office", text(dashboard, R.id.txtBranch));
        // The years served come from the fixed joining date in the seeded profile.
        Period served = Period.between(LocalDate.of(2019, 3, 10), LocalDate.now());
        assertTrue(text(dashboard, R.id.txtJoiningDate),
                text(dashboard, R.id.txtJoiningDate).startsWith(": 10-03-2019 (" + served.getYears() + " Years"));
        // The banner resource depends on the client code.
        assertEquals(R.drawable.shr002banner, shadowOf(((ImageView) dashboard.findViewById(R.id.imgCompanyBanner)).getDrawable())
                .getCreatedFromResId());
        assertEquals("Sandhill News", text(dashboard, R.id.lblAnnouncementCaption));
        assertEquals(served("E1001"), photoColour(dashboard));

        // One task badge showing "1"; an employee gets no manager badge at all.
        BadgeView tasks = badgeOn(dashboard, R.id.btnTask);
        assertEquals("1", tasks.getText().toString());
        assertEquals(View.VISIBLE, tasks.getVisibility());
        assertNull(badgeOn(dashboard, R.id.btnManager));

        assertEquals(service.announcements.get(0).textEn, text(dashboard, R.id.lblAnnouncement));
        // Idling 13 seconds moves to the next announcement; the third step returns to the first,
        // so the two wrap round.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(service.announcements.get(1).textEn, text(dashboard, R.id.lblAnnouncement));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(13));
        assertEquals(service.announcements.get(0).textEn, text(dashboard, R.id.lblAnnouncement));
    }

    @Test
    public void announcementWithLessThanAndAmpersandShowsAsWritten() throws Exception {
        // The service escapes '<' as "&lt;" and sends a bare '&'.
        service.announcements.get(0).textEn = "Costs < plan & staff R&D on time";
        DashboardActivity dashboard = signIn("SHR002", "employee", "emp123");
        // The text shows with its original '<' and '&'.
        assertEquals("Costs < plan & staff R&D on time", text(dashboard, R.id.lblAnnouncement));
    }

    @Test
    public void registersThisDeviceForPushMessages() throws Exception {
        signIn("SHR002", "employee", "emp123");
        // Registration runs in the background, so the test waits until the service holds a token
        // for the employee.
        waitUntil(() -> service.devices.containsKey("E1001"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), service.devices.get("E1001"));
    }

    @Test
    public void photoComesPerClient() throws Exception {
        // A lower-case client code is accepted.
        DashboardActivity alg = signIn("alg001", "employee", "emp123");
        int colour = photoColour(alg);
        // Shifts 0, 8 and 16 cover blue, green and red; each channel may differ from served by up
        // to 8.
        for (int shift = 0; shift < 24; shift += 8) {
            assertEquals((served("E1001") >> shift) & 0xFF, (colour >> shift) & 0xFF, 8);
        }

        DashboardActivity pfd = signIn("PFD008", "employee", "emp123");
        ImageView photo = (ImageView) pfd.findViewById(R.id.imageView2);
        // This client gets the built-in user image with the spinner hidden, and no dialog shows
        // after settling.
        assertEquals(R.drawable.userimage, shadowOf(photo.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, pfd.findViewById(R.id.profilePictureProgressBar).getVisibility());
        settle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void tilesOpenTheScreensOfTheClientsLogic() throws Exception {
        DashboardActivity shr = signIn("SHR002", "employee", "emp123");
        // Each tap is followed by started(), so the queue holds one activity per check.
        tapTile(shr, "1");
        assertEquals(TasksBL2Activity.class.getName(), started(shr));
        tapTile(shr, "2");
        pickMenuItem(R.id.one);
        assertEquals(AttendanceActivity.class.getName(), started(shr));
        tapTile(shr, "2");
        pickMenuItem(R.id.two);
        assertEquals(ExceptionReqStatusActivity.class.getName(), started(shr));
        tapTile(shr, "3");
        assertEquals(PayslipBL2Activity.class.getName(), started(shr));
        tapTile(shr, "4");
        pickMenuItem(R.id.one);
        assertEquals(ServiceReqActivity.class.getName(), started(shr));
        tapTile(shr, "4");
        pickMenuItem(R.id.two);
        assertEquals(ServiceReqStatusActivity.class.getName(), started(shr));
        tapTile(shr, "5");
        pickMenuItem(R.id.one);
        assertEquals(LeaveReqActivity.class.getName(), started(shr));
        tapTile(shr, "5");
        pickMenuItem(R.id.two);
        assertEquals(LeaveReqStatusActivity.class.getName(), started(shr));

        // Under ALG001, tiles 3 and 5 route to other payslip and leave activities.
        DashboardActivity alg = signIn("ALG001", "employee", "emp123");
        tapTile(alg, "3");
        assertEquals(PayslipBL3Activity.class.getName(), started(alg));
        tapTile(alg, "5");
        pickMenuItem(R.id.one);
        assertEquals(LeaveReqBL2Activity.class.getName(), started(alg));
    }

    @Test
    public void managerAndAdminTilesNeedTheRole() throws Exception {
        DashboardActivity employee = signIn("SHR002", "employee", "emp123");
        tapTile(employee, "6");
        // Without the role, tiles 6 and 7 each raise their own access alert and start nothing.
        assertEquals(employee.getString(R.string.dontHaveAccess), alertMessage());
        Dialog first = ShadowDialog.getLatestDialog();
        tapTile(employee, "7");
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals(employee.getString(R.string.dontHaveAccess), alertMessage());
        assertNull(shadowOf(employee).getNextStartedActivity());

        // A pending leave seeded before the manager signs in gives the approvals badge a count of
        // 1.
        StandInWebService.LeaveApplication pending = new StandInWebService.LeaveApplication();
        pending.applicationNo = 9001; pending.empNo = "E1001"; pending.typeId = "02"; pending.days = 1;
        pending.from = LocalDate.now().plusDays(3); pending.to = pending.from; pending.appDate = LocalDate.now();
        service.leaves.add(pending);
        DashboardActivity manager = signIn("SHR002", "manager", "mgr123");
        BadgeView approvals = badgeOn(manager, R.id.btnManager);
        assertNotNull(approvals);
        assertEquals("1", approvals.getText().toString());
        assertEquals(View.VISIBLE, approvals.getVisibility());
        // For a manager the task badge exists but is hidden.
        assertEquals(View.GONE, badgeOn(manager, R.id.btnTask).getVisibility());
        tapTile(manager, "6");
        pickMenuItem(R.id.one);
        assertEquals(TasksManagerBL2Activity.class.getName(), started(manager));
        tapTile(manager, "6");
        pickMenuItem(R.id.two);
        assertEquals(LeaveApprovalActivity.class.getName(), started(manager));

        DashboardActivity admin = signIn("SHR002", "admin", "adm123");
        tapTile(admin, "7");
        pickMenuItem(R.id.one);
        assertEquals(AnnouncementsAdminActivity.class.getName(), started(admin));
    }

    @Test
    public void managerBadgeAppearsOnResumeOnceApprovalsArrive() throws Exception {
        // Under ALG001 only the dashboard's photo check lets onResume update the manager badge.
        LoginActivity login = typedLogin("alg001", "manager", "mgr123");
        login.actionLogin(null);
        // The controller lets the test pause and resume the dashboard by hand.
        ActivityController<DashboardActivity> controller = nextController(login, DashboardActivity.class);
        DashboardActivity dashboard = controller.get();
        awaitCalls();
        // No leave is pending yet, so no manager badge.
        assertNull(badgeOn(dashboard, R.id.btnManager));

        addLeave("02", LocalDate.now().plusDays(3), LocalDate.now().plusDays(3));
        tapTile(dashboard, "6");
        pickMenuItem(R.id.two);
        // Pausing the dashboard, running the approvals screen and resuming the dashboard makes
        // onResume count the new leave.
        controller.pause();
        ActivityController<LeaveApprovalActivity> approvals = nextController(dashboard, LeaveApprovalActivity.class);
        awaitCalls();
        approvals.pause();
        controller.resume();
        BadgeView badge = badgeOn(dashboard, R.id.btnManager);
        assertEquals("1", badge.getText().toString());
        assertEquals(View.VISIBLE, badge.getVisibility());
    }

    @Test
    public void rateDialogShowsOnceItsThresholdsArePassed() throws Exception {
        DashboardActivity first = signIn("SHR002", "employee", "emp123");
        // The first launch shows no rate dialog.
        settle();
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Sara Ahmed", text(first, R.id.txtEmpName));

        // Backdates the stored first launch by 101 days, in milliseconds (101 × 24 × 60 × 60 ×
        // 1000).
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0).edit()
                .putLong("rta_first_launch", System.currentTimeMillis() - 101L * 24 * 60 * 60 * 1000).commit();
        signIn("SHR002", "employee", "emp123");
        // After the backdating and two more sign-ins, the third dashboard shows the rate dialog.
        DashboardActivity third = signIn("SHR002", "employee", "emp123");
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(third.getString(R.string.lblRateThisAppDetails), alertMessage());
        assertEquals(third.getString(R.string.lblRateThisAppTitle), shadowOf(rate).getTitle().toString());
        // The dashboard content is still filled under the dialog.
        assertEquals("Sara Ahmed", text(third, R.id.txtEmpName));
    }
}
