/*
 * Tests the manager's side of leave. The approvals list shows pending leave under one header and
 * exceptions under another; employees are denied access; the leave still shows when the exceptions
 * call fails; a double resume still yields one correct list. Leave is approved and rejected
 * through both the newer `LeaveDetailsNewActivity` and the older `LeaveDetailsActivity`, whose
 * rows are found by numeric tags; both keep their application when recreated, and a failed detail
 * load is handled. Tests seed through `addLeave` and `service.exceptions`, sign in with
 * `signInSettled`, and use the helpers at the end to reach screens and read rows.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import auon.stub.StandInWebService.AttendanceException;
import auon.stub.StandInWebService.LeaveApplication;

import java.time.LocalDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The manager's leave jobs: the approvals list and approving or rejecting one application. */
public class LeaveApprovalTest extends ScreenTestBase {

    /**
     * `today` is read once per test, so every date a test builds and expects comes from the same
     * day.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void managerSeesTheTeamsPendingLeaveAndExceptionsAndOpensALeave() throws Exception {
        // This leave runs from three to four days ahead, which the screens count as 2 days, both
        // ends included.
        LeaveApplication sick = addLeave("02", today.plusDays(3), today.plusDays(4));
        AttendanceException late = new AttendanceException();
        late.tranId = 77; late.empNo = "E1001"; late.attDate = today.minusDays(2); late.filedAt = today.minusDays(1).atTime(9, 0);
        late.tCode = "key-77"; late.attStatus = "Late comer (IN-08:40)"; late.justification = "Traffic on the main road";
        service.exceptions.add(late);

        DashboardActivity dashboard = signInSettled("SHR002", "manager", "mgr123", "M2001");
        // Two notifications, matching the one pending leave plus the one pending exception.
        assertEquals(2, CentralOperator.TotalNotifications);
        ListView list = approvals(dashboard);
        // Four rows: the leave header, the sick leave, the exceptions header and the exception.
        assertEquals(4, list.getAdapter().getCount());
        assertEquals(list.getContext().getString(R.string.title_activity_leave_req), text(list.getChildAt(0), R.id.textSeparator));
        assertEquals("Sara Ahmed (E1001)|Accountant|Sick Leave|From " + sick.from + " to " + sick.to + ", 2 Days", leaveRow(list.getChildAt(1)));
        assertEquals(list.getContext().getString(R.string.sExceptions), text(list.getChildAt(2), R.id.textSeparator));
        // The exception row puts the attendance date, employee, justification and status in the
        // four fields that `leaveRow` reads for a leave row.
        assertEquals(late.attDate + "|Sara Ahmed (E1001)|Traffic on the main road|Late comer (IN-08:40)", leaveRow(list.getChildAt(3)));

        // Clicking the leave row opens the newer details screen with the application number as a
        // string extra.
        list.performItemClick(list.getChildAt(1), 1, 1);
        LeaveDetailsNewActivity details = next((Activity) list.getContext(), LeaveDetailsNewActivity.class);
        assertEquals(String.valueOf(sick.applicationNo), details.getIntent().getStringExtra("ApplicationNo"));
    }

    @Test
    public void approvalsAreForManagersOnly() throws Exception {
        DashboardActivity dashboard = signInSettled("SHR002", "employee", "emp123", "E1001");
        tapTile(dashboard, "6");
        // An employee tapping the approvals tile gets `dontHaveAccess`, and no activity is
        // started.
        assertEquals(dashboard.getString(R.string.dontHaveAccess), alertMessage());
        assertNull(shadowOf(dashboard).getNextStartedActivity());
    }

    @Test
    public void approvalsStillListTheLeavesWhenTheExceptionsFailToLoad() throws Exception {
        LeaveApplication sick = addLeave("02", today.plusDays(3), today.plusDays(4));
        // Naming a service method in `failing` makes that call fail, here only the managers'
        // exception list.
        service.failing.add("Exception_Req_Status_Manager");
        ListView list = approvals(signInSettled("SHR002", "manager", "mgr123", "M2001")); // waits for the progress dialog to go
        // Three rows: the leave header, the sick leave and the exceptions header, with no
        // exception rows under it.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Sara Ahmed (E1001)|Accountant|Sick Leave|From " + sick.from + " to " + sick.to + ", 2 Days", leaveRow(list.getChildAt(1)));
    }

    @Test
    public void aSecondResumeWhileTheListLoadsLeavesOneRightList() throws Exception {
        addLeave("02", today.plusDays(3), today.plusDays(4));
        DashboardActivity manager = signInSettled("SHR002", "manager", "mgr123", "M2001");
        tapTile(manager, "6");
        pickMenuItem(R.id.two);
        ActivityController<LeaveApprovalActivity> screen = nextController(manager, LeaveApprovalActivity.class);
        screen.pause().resume(); // a second chain of calls starts while the first one runs
        // Replies are handled one at a time, with the other chain's next call under way in between.
        shadowOf(Looper.getMainLooper()).idle();
        // The sleeps give the calls in flight time to answer before the main looper is stepped;
        // `runOneTask` handles just one queued reply, leaving the other chain's reply for later.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).runOneTask();
        Thread.sleep(300);
        awaitCalls();
        ListView list = (ListView) screen.get().findViewById(R.id.listViewLeaveApproval);
        // Despite two load chains, the list holds the two headers and the one leave once, with no
        // duplicate or stale rows.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Sick Leave", text(list.getChildAt(1), R.id.textViewLeaveName));
    }

    @Test
    public void approvedAndRejectedLeaveChangeStatusListsAndBalance() throws Exception {
        LeaveApplication sick = addLeave("02", today.plusDays(3), today.plusDays(4));
        LeaveApplication annual = addLeave("01", today.plusDays(10), today.plusDays(12));
        DashboardActivity manager = signInSettled("SHR002", "manager", "mgr123", "M2001");

        // Position 1 is the first leave row under the header, the sick leave, which was added
        // first.
        LeaveDetailsNewActivity details = openLeave(manager, 1);
        assertEquals("Sara Ahmed (E1001)", text(details, R.id.txtEmpName));
        assertEquals("Accountant", text(details, R.id.txtDesignation));
        assertEquals("Sick Leave (Application No. " + sick.applicationNo + ")", text(details, R.id.txtLeaveType));
        assertEquals("From " + sick.from + " To " + sick.to + ", Days: 2", text(details, R.id.txtDates));
        assertEquals("Applied on " + today, text(details, R.id.txtAppliedOn));
        assertEquals("Employee Remarks: Doctor's note", text(details, R.id.txtRequesterRemarks));
        details.actionApprove(null);
        assertEquals("Leave application " + sick.applicationNo + " approved", reply());
        tapOk();
        assertTrue(details.isFinishing());
        // `decidedBy` is the manager number that `signInSettled` was given, M2001.
        assertEquals("Approved M2001", sick.status + " " + sick.decidedBy);

        details = openLeave(manager, 1); // only the annual leave is left
        assertTrue(text(details, R.id.txtLeaveType).endsWith(annual.applicationNo + ")"));
        // Rejecting without remarks shows `DepartmentRemarksEmpty` and leaves the application
        // pending; after remarks are typed, the same call rejects it and stores the remarks.
        details.actionReject(null);
        assertEquals(details.getString(R.string.DepartmentRemarksEmpty), alertMessage());
        tapOk();
        assertEquals("Pending", annual.status);
        type(details, R.id.etManagerRemakrs, "Month-end closing");
        details.actionReject(null);
        assertEquals("Leave application " + annual.applicationNo + " rejected", reply());
        tapOk();
        assertEquals("Rejected Month-end closing", annual.status + " " + annual.managerRemarks);

        assertEquals(2, approvals(manager).getAdapter().getCount()); // the two headers only
        // With both leaves decided and no exceptions seeded, the notification count falls to 0.
        assertEquals(0, CentralOperator.TotalNotifications);

        // The employee sees both decisions, and the approved sick days are off the sick balance.
        DashboardActivity employee = signInSettled("SHR002", "employee", "emp123", "E1001");
        tapTile(employee, "5");
        pickMenuItem(R.id.two);
        ListView mine = (ListView) next(employee, LeaveReqStatusActivity.class).findViewById(R.id.listView);
        awaitCalls();
        // The employee's status list shows the sick leave first and the annual leave second.
        assertEquals("Status: Approved", text(mine.getChildAt(0), R.id.lblStatus));
        assertEquals("Status: Rejected", text(mine.getChildAt(1), R.id.lblStatus));
        tapTile(employee, "5");
        pickMenuItem(R.id.one);
        LeaveReqActivity form = next(employee, LeaveReqActivity.class);
        awaitCalls();
        // Tags 2014 and 2015 find the sick leave's name and balance views in the form's rows; the
        // balance shown reflects the two approved sick days, while the rejected annual leave
        // touches only its own type.
        assertEquals("Sick Leave 13", ((TextView) form.findViewById(R.id.linearRowLayout).findViewWithTag(2014)).getText() + " "
                + ((TextView) form.findViewById(R.id.linearRowLayout).findViewWithTag(2015)).getText());
    }

    @Test
    public void olderDetailsScreenShowsTheApplicationAndDecides() throws Exception {
        LeaveApplication sick = addLeave("02", today.plusDays(3), today.plusDays(4));
        LeaveApplication annual = addLeave("01", today.plusDays(10), today.plusDays(12));
        signInSettled("SHR002", "manager", "mgr123", "M2001");

        LeaveDetailsActivity details = open(LeaveDetailsActivity.class,
                new Intent().putExtra("ApplicationNo", String.valueOf(sick.applicationNo)));
        awaitCalls();
        StringBuilder shown = new StringBuilder();
        // The older screen numbers its rows by tag from 2014; the ten read here give employee
        // number, name, designation, leave type, from, to, days, applied date, application number
        // and remarks.
        for (int i = 0; i < 10; i++) {
            shown.append(((TextView) details.findViewById(R.id.linearRowLayout).findViewWithTag(i + 2014)).getText()).append('|');
        }
        assertEquals("E1001|Sara Ahmed|Accountant|Sick Leave|" + sick.from + "|" + sick.to + "|2|" + today + "|" + sick.applicationNo
                + "|Doctor's note|", shown.toString());
        details.actionReject(null);
        assertEquals(details.getString(R.string.DepartmentRemarksEmpty), alertMessage());
        tapOk();
        ((EditText) details.findViewById(R.id.linearRowLayout).findViewWithTag(10 + 2014)).setText("Not this week");
        // The remarks field is the row after those ten, tag 10 + 2014; with it filled, the
        // rejection goes through.
        details.actionReject(null);
        assertEquals("Leave application " + sick.applicationNo + " rejected", reply());
        tapOk();
        assertTrue(details.isFinishing());
        assertEquals("Rejected Not this week", sick.status + " " + sick.managerRemarks);

        // The second application is approved with no remarks, as approval does not ask for them.
        details = open(LeaveDetailsActivity.class, new Intent().putExtra("ApplicationNo", String.valueOf(annual.applicationNo)));
        awaitCalls();
        details.actionApprove(null);
        assertEquals("Leave application " + annual.applicationNo + " approved", reply());
        assertEquals("Approved", annual.status);
    }

    @Test
    public void bothDetailsScreensKeepTheirApplicationWhenRecreated() throws Exception {
        addLeave("02", today.plusDays(3), today.plusDays(4));
        LeaveApplication annual = addLeave("01", today.plusDays(10), today.plusDays(12));
        signInSettled("SHR002", "manager", "mgr123", "M2001");
        Intent intent = new Intent().putExtra("ApplicationNo", String.valueOf(annual.applicationNo));

        // Both screens are built from the same intent, and each is recreated after its first load
        // completes.
        ActivityController<LeaveDetailsActivity> older = Robolectric.buildActivity(LeaveDetailsActivity.class, intent).setup();
        awaitCalls();
        older.recreate();
        awaitCalls();
        assertEquals(String.valueOf(annual.applicationNo), // the application number row
                ((TextView) older.get().findViewById(R.id.linearRowLayout).findViewWithTag(8 + 2014)).getText().toString());

        ActivityController<LeaveDetailsNewActivity> newer = Robolectric.buildActivity(LeaveDetailsNewActivity.class, intent).setup();
        awaitCalls();
        newer.recreate();
        awaitCalls();
        // The recreated newer screen still approves the annual application, as the reply and the
        // stored status show.
        newer.get().actionApprove(null);
        assertEquals("Leave application " + annual.applicationNo + " approved", reply());
        assertEquals("Approved", annual.status);
    }

    @Test
    public void rejectingALeaveWhoseDetailsFailedAsksForRemarksAndSendsNothing() throws Exception {
        LeaveApplication sick = addLeave("02", today.plusDays(3), today.plusDays(4));
        signInSettled("SHR002", "manager", "mgr123", "M2001");
        // The failure is switched on only after sign-in, so only the details call fails.
        service.failing.add("GetLeaveApplicationDetails");
        LeaveDetailsActivity details = open(LeaveDetailsActivity.class,
                new Intent().putExtra("ApplicationNo", String.valueOf(sick.applicationNo)));
        assertEquals(details.getString(R.string.sServerError), reply());
        tapOk();
        // Even with the details unloaded, rejecting asks for remarks first and sends nothing, so
        // the status stays pending.
        details.actionReject(null);
        assertEquals(details.getString(R.string.DepartmentRemarksEmpty), alertMessage());
        assertEquals("Pending", sick.status);
    }

    // ---- the user's steps ----------------------------------------------------------------------

    /** Opens the approvals list from the manager tile and returns its list once loaded. */
    private static ListView approvals(DashboardActivity dashboard) throws Exception {
        // The manager tile "6" and then menu item `two` lead to the approvals list; `awaitCalls`
        // runs before returning, so the list is already filled.
        tapTile(dashboard, "6");
        pickMenuItem(R.id.two);
        LeaveApprovalActivity screen = next(dashboard, LeaveApprovalActivity.class);
        awaitCalls();
        return (ListView) screen.findViewById(R.id.listViewLeaveApproval);
    }

    /**
     * `position` counts the header rows, so 1 is the first leave; the details screen's calls are
     * awaited before it is returned.
     */
    private static LeaveDetailsNewActivity openLeave(DashboardActivity dashboard, int position) throws Exception {
        ListView list = approvals(dashboard);
        list.performItemClick(list.getChildAt(position), position, position);
        LeaveDetailsNewActivity details = next((Activity) list.getContext(), LeaveDetailsNewActivity.class);
        awaitCalls();
        return details;
    }

    /**
     * Joins four row fields with "|" in a fixed order; exception rows use the same fields for
     * different data, so one format covers both kinds of row.
     */
    private static String leaveRow(View row) {
        return text(row, R.id.textViewFullName) + "|" + text(row, R.id.txtDesignation) + "|" + text(row, R.id.textViewLeaveName)
                + "|" + text(row, R.id.textViewDates);
    }

}
