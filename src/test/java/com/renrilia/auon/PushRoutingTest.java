/*
 * Checks CentralOperator.getIntentForPushNotification, which turns a push data map into the Intent
 * of a screen, or null. remembered() writes the remembered employee number into the "WWPref"
 * preferences, then reloads the company list and selects client SHR002. The tests pass maps built
 * by push() and compare the resulting component class and extras. One test goes end to end:
 * LoginActivity is launched with push extras, and the test follows the dashboard until it opens
 * the routed screen.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Issue 9: which screen a push message opens (CentralOperator.getIntentForPushNotification). */
public class PushRoutingTest extends ScreenTestBase {

    @Test
    public void launchWithPushExtrasOpensItsScreenFromTheDashboard() throws Exception {
        // Signing in once with Remember me stores the user, so the second LoginActivity below
        // signs in without typing.
        signInRemembered("SHR002", "employee", "emp123");

        // Launched again from a push: the remembered user is signed in and the extras reach the dashboard.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("Type", "Service").putExtra("EmpNo", "E1001").putExtra("ReqIdNo", "1001");
        LoginActivity login = open(LoginActivity.class, launch);
        // next() waits for the login screen to start the dashboard and then opens it from that
        // intent.
        DashboardActivity dashboard = next(login, DashboardActivity.class);
        assertEquals("Service", dashboard.getIntent().getStringExtra("Type"));
        // The dashboard starts the routed screen itself; Type "Service" leads to
        // ServiceReqStatusActivity.
        ServiceReqStatusActivity screen = next(dashboard, ServiceReqStatusActivity.class);
        assertEquals("1001", screen.getIntent().getStringExtra("ReqIdNo"));
    }

    @Test
    public void everyTypeOpensItsScreenWithItsExtras() {
        // Nobody is signed in here (setup cleared currentEmployee), so only the remembered EMPNO
        // decides routing.
        remembered("E1001");
        // Each row holds a Type, the expected activity's simple name, and the extra key that must
        // carry the id "77"; LeaveIns alone uses ApplicationNo.
        String[][] routes = {
            {"LeaveUpd", "LeaveReqStatusActivity", "ReqIdNo"},
            {"LeaveIns", "LeaveDetailsNewActivity", "ApplicationNo"},
            {"TaskIns", "TasksBL2Activity", "ReqIdNo"},
            {"TaskApr", "TasksBL2Activity", "ReqIdNo"},
            {"TaskUpd", "TasksManagerBL2Activity", "ReqIdNo"},
            {"Service", "ServiceReqStatusActivity", "ReqIdNo"},
            {"AttExcIns", "LeaveApprovalActivity", "ReqIdNo"},
            {"AttExcUpd", "ExceptionReqStatusActivity", "ReqIdNo"},
        };
        for (String[] route : routes) {
            Intent i = route(push(route[0], "E1001"));
            // The Type is the assertion message, so a failure names the route that broke.
            assertEquals(route[0], "com.renrilia.auon." + route[1], i.getComponent().getClassName());
            assertEquals(route[0], "77", i.getStringExtra(route[2]));
        }
        // CustNot is routed by its Title and Body, which must reach the screen as extras.
        Map<String, String> custom = push("CustNot", "E1001");
        custom.put("Title", "Office closed");
        custom.put("Body", "Closed on Thursday");
        Intent i = route(custom);
        assertEquals(NotificationViewActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("Office closed", i.getStringExtra("Title"));
        assertEquals("Closed on Thursday", i.getStringExtra("Body"));

        // A Type that is not in the table gives null, meaning no screen.
        assertNull(route(push("Birthday", "E1001")));
    }

    @Test
    public void onlyTheRememberedUserTheMessageIsForGetsAScreen() {
        Map<String, String> forEmployee = push("LeaveUpd", "E1001");
        // An empty remembered EMPNO counts as nobody remembered.
        remembered("");
        assertNull("not remembered", route(forEmployee));
        remembered("M2001");
        assertNull("someone else remembered", route(forEmployee));
        remembered("E1001");
        // A signed-in employee with another number blocks routing even when the remembered number
        // matches.
        CentralOperator.currentEmployee = new Employee();
        CentralOperator.currentEmployee.EMPNO = "M2001";
        assertNull("someone else signed in", route(forEmployee));
        CentralOperator.currentEmployee.EMPNO = "E1001";
        assertNotNull(route(forEmployee));
        // With nobody signed in, a matching remembered number alone is enough.
        CentralOperator.currentEmployee = null;
        assertNotNull("remembered, not signed in yet", route(forEmployee));
    }

    private static void remembered(String empNo) {
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the value is stored before routing reads it.
        prefs().edit().putString("EMPNO", empNo).commit();
        // The company list is reloaded and client SHR002 is selected, as after a sign-in to that
        // client.
        CentralOperator.setCompanyArray(app);
        CentralOperator.setCurrentClientFromClientCode("SHR002");
    }

    private static Map<String, String> push(String type, String empNo) {
        Map<String, String> data = new HashMap<>();
        data.put("Type", type);
        data.put("EmpNo", empNo);
        // The fixed id "77" is what every route's extra is checked against.
        data.put("ReqIdNo", "77");
        return data;
    }

    private static Intent route(Map<String, String> data) {
        return CentralOperator.getIntentForPushNotification(data, RuntimeEnvironment.getApplication());
    }
}
