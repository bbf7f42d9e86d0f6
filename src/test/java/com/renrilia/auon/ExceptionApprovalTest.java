package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ListView;

import auon.stub.StandInWebService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The employee's exception requests and the manager's approval of them. */
public class ExceptionApprovalTest extends ScreenTestBase {

    @Test
    public void myExceptionRequestsShowWithTheirStatusAndReloadOnANewFromDate() throws Exception {
        // The first exception is two days back and already approved, and the second, for
        // yesterday, stays pending, so the list holds one row of each status.
        filed(7001, 2, LocalDate.now().minusDays(20)).status = "Approved";
        filed(7002, 1, LocalDate.now());
        DashboardActivity dashboard = signIn("SHR002", "employee", "emp123");
        tapTile(dashboard, "2");
        pickMenuItem(R.id.two);
        ExceptionReqStatusActivity screen = next(dashboard, ExceptionReqStatusActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null);

        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Status: Approved", rowText(list, 0, R.id.lblStatus));
        assertEquals("Request ID: 7002", rowText(list, 1, R.id.lblServiceType));
        assertEquals("Reason: Late comer (IN-08:40)", rowText(list, 1, R.id.lblDeliveryMethod));
        // "Applied on" shows the filing day from `filedAt`, not the attendance day: 7002 was filed
        // today for yesterday.
        assertEquals("Applied on " + LocalDate.now(), rowText(list, 1, R.id.lblDate));
        assertEquals("Status: Pending", rowText(list, 1, R.id.lblStatus));

        // 7001 was filed 20 days ago and 7002 today, so a from-date 10 days back drops only 7001;
        // its attendance date, two days back, is inside the range, so the filter goes by the
        // filing date.
        LocalDate from = LocalDate.now().minusDays(10);
        screen.pickDate(screen.findViewById(R.id.date1));
        chooseDate(from);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("Request ID: 7002", rowText(list, 0, R.id.lblServiceType));
        // The from-date button shows the picked day as weekday, two-digit day, full month name and
        // year, in English.
        assertEquals(from.format(DateTimeFormatter.ofPattern("EEEE, dd MMMM yyyy", Locale.ENGLISH)), text(screen, R.id.date1));
    }

    @Test
    public void theRequestAPushNamesIsHighlighted() throws Exception {
        filed(7001, 2, LocalDate.now());
        // The second record is kept so its `tCode` can be passed to the manager's screen further
        // down.
        StandInWebService.AttendanceException named = filed(7002, 1, LocalDate.now());
        signIn("SHR002", "employee", "emp123");
        // The extra names `tranId` 7002 as a string; its row, the second, should be the only one
        // with a `TransitionDrawable` background.
        ExceptionReqStatusActivity mine = open(ExceptionReqStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ExceptionReqStatusActivity.class).putExtra("ReqIdNo", "7002"));
        ListView list = (ListView) mine.findViewById(R.id.listView);
        // `getChildCount` counts rows actually laid out, so this waits until both row views exist
        // before their backgrounds are read.
        waitUntil(() -> list.getChildCount() == 2);
        assertFalse(list.getChildAt(0).getBackground() instanceof TransitionDrawable);
        assertTrue(list.getChildAt(1).getBackground() instanceof TransitionDrawable);

        // The manager's list names an exception by its T_Code.
        signIn("SHR002", "manager", "mgr123");
        LeaveApprovalActivity approvals = open(LeaveApprovalActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LeaveApprovalActivity.class).putExtra("ReqIdNo", named.tCode));
        ListView pending = (ListView) approvals.findViewById(R.id.listViewLeaveApproval);
        // With no leave pending the list is the leave header, the exceptions header and the two
        // exceptions, so rows 2 and 3 are 7001 and 7002, and only the one matching the `tCode`
        // extra is highlighted.
        waitUntil(() -> pending.getChildCount() == 4);
        assertFalse(pending.getChildAt(2).getBackground() instanceof TransitionDrawable);
        assertTrue(pending.getChildAt(3).getBackground() instanceof TransitionDrawable);
    }

    @Test
    public void managerApprovesOneExceptionAndRejectsTheOther() throws Exception {
        StandInWebService.AttendanceException late = filed(7001, 2, LocalDate.now());
        StandInWebService.AttendanceException early = filed(7002, 1, LocalDate.now());
        // The second exception gets its own status and reason, so once the first row is gone the
        // remaining row can be told apart by its justification.
        early.attStatus = "Early exit (OUT-15:10)";
        early.justification = "Left early for the bank";

        DashboardActivity dashboard = signIn("SHR002", "manager", "mgr123");
        tapTile(dashboard, "6");
        pickMenuItem(R.id.two);
        ActivityController<LeaveApprovalActivity> approvals = nextController(dashboard, LeaveApprovalActivity.class);
        ListView list = (ListView) approvals.get().findViewById(R.id.listViewLeaveApproval);
        // No leave is pending: leave header, exceptions header, then the two exceptions.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        assertEquals("Exceptions", rowText(list, 1, R.id.textSeparator));
        // In an exception row the attendance date sits in the name field, the employee name and
        // number in the designation field, the justification in the leave-name field and the
        // attendance status in the dates field.
        assertEquals(late.attDate.toString(), rowText(list, 2, R.id.textViewFullName));
        assertEquals("Sara Ahmed (E1001)", rowText(list, 2, R.id.txtDesignation));
        assertEquals("Bus was late", rowText(list, 2, R.id.textViewLeaveName));
        assertEquals("Late comer (IN-08:40)", rowText(list, 2, R.id.textViewDates));

        // Approving removes the row, so the count drops from 4 to 3 and the early-exit exception
        // moves up to position 2; that is why the rejection also uses position 2.
        decide(approvals, list, 2, true);
        assertEquals("Approved", late.status);
        waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("Left early for the bank", rowText(list, 2, R.id.textViewLeaveName));

        decide(approvals, list, 2, false);
        assertEquals("Rejected", early.status);
        // After both decisions only the two headers remain.
        waitUntil(() -> list.getAdapter().getCount() == 2);

        // Signing back in as the employee shows both outcomes, 7001 first and 7002 second.
        dashboard = signIn("SHR002", "employee", "emp123");
        tapTile(dashboard, "2");
        pickMenuItem(R.id.two);
        ExceptionReqStatusActivity mine = next(dashboard, ExceptionReqStatusActivity.class);
        ListView myList = (ListView) mine.findViewById(R.id.listView);
        waitUntil(() -> myList.getAdapter() != null);
        assertEquals("Status: Approved", rowText(myList, 0, R.id.lblStatus));
        assertEquals("Status: Rejected", rowText(myList, 1, R.id.lblStatus));
    }

    @Test
    public void rotatedExceptionDetailsStillShowAndApproveTheRequest() throws Exception {
        StandInWebService.AttendanceException late = filed(7001, 2, LocalDate.now());
        signIn("SHR002", "manager", "mgr123");
        LeaveApprovalActivity approvals = open(LeaveApprovalActivity.class);
        ListView list = (ListView) approvals.findViewById(R.id.listViewLeaveApproval);
        // Three rows: the two headers and the single exception at position 2.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        list.performItemClick(row(list, 2), 2, 2);
        ActivityController<ExceptionDetailsActivity> details = nextController(approvals, ExceptionDetailsActivity.class);

        // `recreate` destroys and rebuilds the details activity as a rotation would; the rebuilt
        // screen must still show the same exception and be able to approve it.
        details.recreate();
        assertEquals("Date: " + late.attDate, text(details.get(), R.id.lblDate));
        assertEquals("Status: Late comer (IN-08:40)", text(details.get(), R.id.lblStatus));
        details.get().actionApprove(null);
        assertTrue(reply().endsWith(" approved"));
        assertEquals("Approved", late.status);
    }

    /** Taps the exception row, approves or rejects it on the details screen and comes back. */
    private void decide(ActivityController<LeaveApprovalActivity> approvals, ListView list, int position, boolean approve)
            throws Exception {
        // Clicking the row starts the details screen; the list screen is paused as it would be
        // when covered, and it is resumed only at the end, after which the callers wait for the
        // smaller count.
        list.performItemClick(row(list, position), position, position);
        approvals.pause();
        ExceptionDetailsActivity details = next(approvals.get(), ExceptionDetailsActivity.class);
        // The details screen repeats the row's data: the status with a "Status: " prefix, the date
        // with "Date: " and the justification unchanged.
        String status = rowText(list, position, R.id.textViewDates);
        assertEquals("Status: " + status, text(details, R.id.lblStatus));
        assertEquals("Date: " + rowText(list, position, R.id.textViewFullName), text(details, R.id.lblDate));
        assertEquals(rowText(list, position, R.id.textViewLeaveName), text(details, R.id.txtJustification));
        if (approve) {
            details.actionApprove(null);
        } else {
            details.actionReject(null);
        }
        // The answer's message, once the progress dialog has given way to it; OK closes the screen.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        // The suffix expected in the answer, " approved" or " rejected", follows the `approve`
        // flag.
        assertTrue(alertMessage().endsWith(approve ? " approved" : " rejected"));
        tapOk();
        // OK on the answer finishes the details screen, and `resume` then brings the list back to
        // the front.
        assertTrue(details.isFinishing());
        approvals.resume();
    }

    /** A late-arrival exception of E1001 for the day that many days back, filed on that date. */
    private StandInWebService.AttendanceException filed(int tranId, int daysBack, LocalDate filedOn) {
        // The record's fields are set one by one and the same object goes into the service's list,
        // so a test can change it after filing and can read its `status` after a decision.
        StandInWebService.AttendanceException x = new StandInWebService.AttendanceException();
        x.tranId = tranId;
        x.empNo = "E1001";
        x.attDate = LocalDate.now().minusDays(daysBack);
        // `tCode` is the attendance date as dd/MM/yyyy followed by "/IN/E1001"; this is the key
        // the manager's list matches against its "ReqIdNo" extra.
        x.tCode = x.attDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "/IN/E1001";
        x.attStatus = "Late comer (IN-08:40)";
        x.justification = "Bus was late";
        x.attachment = "";
        // The filing time is fixed at 09:30 on `filedOn`, and this is the date the status list
        // prints after "Applied on" and filters by.
        x.filedAt = LocalDateTime.of(filedOn, java.time.LocalTime.of(9, 30));
        service.exceptions.add(x);
        return x;
    }
}
