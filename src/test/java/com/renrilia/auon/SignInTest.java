/*
 * Signs in through the login screen against the web service and checks what each path leaves
 * behind: the client and employee state in CentralOperator, the session stored in the service's
 * employee records, the shared preferences, and which screen or alert comes next. When
 * READ_PHONE_STATE is denied, the login asks for it and the manager's session stays empty; handing
 * the grant to onRequestPermissionsResult resumes the chain to the dashboard. Remember me is
 * followed end to end: the saved EMPNO, USERNAME, CLIENTCODE and SESSIONID let a fresh login
 * screen skip the password until logout empties them.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import auon.stub.StandInWebService;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Signing in: the login screen's checks, the phone permission, the login chain and remember me. */
public class SignInTest extends ScreenTestBase {

    @Test
    public void managerSignsInAfterGrantingPhoneAccess() throws Exception {
        // One leave application for E1001 is seeded here, ten days ahead, before signing in, and
        // the dashboard checks below then expect one notification for the manager.
        StandInWebService.LeaveApplication pending = new StandInWebService.LeaveApplication();
        pending.applicationNo = 9001; pending.empNo = "E1001"; pending.typeId = "01"; pending.days = 2;
        pending.from = LocalDate.now().plusDays(10); pending.to = LocalDate.now().plusDays(11); pending.appDate = LocalDate.now();
        service.leaves.add(pending);
        // Denying the permission first makes actionLogin stop at the permission request instead of
        // going on to sign in.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);

        LoginActivity login = typedLogin("shr002", "manager", "mgr123");
        login.actionLogin(null);
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_PHONE_STATE}, request.requestedPermissions);
        // The activity started with the REQUEST_PERMISSIONS action is the system permission dialog
        // Robolectric recorded.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(login).getNextStartedActivity().getAction());
        settle();
        // Index 1 of the service's employees is the manager account, and its session is still
        // empty while the login waits for the permission result.
        assertEquals("", service.employees.get(1).sessionId);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The grant is handed back with the recorded request code, which lets the waiting login
        // carry on.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        DashboardActivity dashboard = next(login, DashboardActivity.class);

        assertEquals("Omar Khalid", text(dashboard, R.id.txtEmpName));
        // The client code was typed as "shr002" and is held upper-cased.
        assertEquals("SHR002", CentralOperator.currentClient.clientCode);
        assertEquals("M2001", CentralOperator.getEMPNO());
        assertTrue(CentralOperator.isManager);
        assertFalse(CentralOperator.isAdmin);
        assertEquals(1, CentralOperator.TotalNotifications);
        assertEquals(0, CentralOperator.TotalTasksOpen);
        assertEquals(2, CentralOperator.announcements.size());
        // USERNAME stays empty because this sign-in did not use remember me.
        assertEquals("", prefs().getString("USERNAME", ""));
    }

    @Test
    public void everyClientCodeIsAcceptedInLowerCaseAndOthersAreRefused() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        // Each code is typed in lower case and must map to a client whose code is its upper-case
        // form and whose apiUrl is the test service's URL; the assertion message names the code
        // that failed.
        String[] codes = {"alg001", "shr002", "mid005", "mpi007", "pfd008", "opc009", "swi018", "vik019", "asr017",
                "mjm028", "byq027"};
        for (String code : codes) {
            LoginActivity login = typedLogin(code, "employee", "emp123");
            login.actionLogin(null);
            assertEquals(code, code.toUpperCase(), CentralOperator.currentClient.clientCode);
            assertEquals(service.url(), CentralOperator.currentClient.apiUrl);
            // With the permission denied, each attempt ends at the permission request.
            assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(login).getLastRequestedPermission().requestedPermissions[0]);
        }

        // An unlisted code is refused with the sClientCodeEmpty alert, and no permission is asked
        // for.
        LoginActivity login = typedLogin("xyz999", "employee", "emp123");
        login.actionLogin(null);
        assertEquals(login.getString(R.string.sClientCodeEmpty), alertMessage());
        assertNull(shadowOf(login).getLastRequestedPermission());
    }

    @Test
    public void wrongOrMissingPasswordIsRefused() throws Exception {
        // An empty password gets the screen's own sPasswordEmpty alert, while the wrong one next
        // shows the service's message text.
        LoginActivity login = typedLogin("SHR002", "employee", "");
        login.actionLogin(null);
        assertEquals(login.getString(R.string.sPasswordEmpty), alertMessage());

        type(login, R.id.txtPassword, "wrong");
        login.actionLogin(null);
        assertEquals("Invalid user name or password", alertMessage());
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(CentralOperator.currentEmployee);
    }

    @Test
    public void chainFailuresShowTheirMessages() throws Exception {
        // CheckTypeLogin refusing the employee: its MSG is shown and the dashboard is not opened.
        prefs().edit().putString("EMPNO", "X9999").putString("USERNAME", "ghost").putString("CLIENTCODE", "SHR002")
                .putString("SESSIONID", "1").commit();
        // Opening the login with saved EMPNO, USERNAME, CLIENTCODE and SESSIONID starts the chain
        // by itself; the service refuses X9999, and its MSG becomes the alert.
        LoginActivity login = open(LoginActivity.class);
        assertEquals("Unknown employee", alertMessage());
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());

        // No answer from the service.
        prefs().edit().putString("USERNAME", "").commit();
        login = typedLogin("SHR002", "employee", "emp123");
        // The service is stopped only after the fields are typed, so the login call itself gets no
        // answer, which the screen reports as sServerError.
        service.stop();
        login.actionLogin(null);
        assertEquals(login.getString(R.string.sServerError), alertMessage());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void withoutActiveAnnouncementsTheDashboardSaysSo() throws Exception {
        service.announcements.clear();
        DashboardActivity dashboard = signIn("SHR002", "employee", "emp123");
        assertEquals(dashboard.getString(R.string.NoMessageAvailable), text(dashboard, R.id.lblAnnouncement));
    }

    @Test
    public void rememberedUserSignsInWithoutPasswordUntilLogout() throws Exception {
        signInRemembered("shr002", "employee", "emp123");
        String session = service.employees.get(0).sessionId;
        assertEquals("E1001", prefs().getString("EMPNO", ""));
        assertEquals("employee", prefs().getString("USERNAME", ""));
        // Remember me keeps the client code as typed, in lower case, together with the session the
        // service issued.
        assertEquals("shr002", prefs().getString("CLIENTCODE", ""));
        assertEquals(session, prefs().getString("SESSIONID", ""));

        // Clearing the in-memory session and employee leaves only the saved preferences to sign in
        // with.
        CentralOperator.destroySession();
        CentralOperator.currentEmployee = null;
        LoginActivity restarted = open(LoginActivity.class);
        DashboardActivity dashboard = next(restarted, DashboardActivity.class);
        assertEquals("Sara Ahmed", text(dashboard, R.id.txtEmpName));
        // The saved session is reused, not replaced, by the automatic sign-in.
        assertEquals(session, service.employees.get(0).sessionId);
        assertEquals(session, CentralOperator.getSESSIONID());

        dashboard.logoutAction(null);
        // A remembered user gets a separate logout confirmation text.
        assertEquals(dashboard.getString(R.string.logoutConfirmationRememberedMe), alertMessage());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(dashboard.isFinishing());
        // Reading with "x" as the default shows the keys now hold empty strings, not that they
        // were removed.
        assertEquals("", prefs().getString("USERNAME", "x"));
        assertEquals("", prefs().getString("EMPNO", "x"));
        assertEquals("", prefs().getString("CLIENTCODE", "x"));
        assertEquals("", CentralOperator.getEMPNO());

        // After logout, a new login screen opens no other activity by itself.
        LoginActivity afterLogout = open(LoginActivity.class);
        settle();
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
    }
}
