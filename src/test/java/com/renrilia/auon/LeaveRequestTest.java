/*
 * Drives the employee's leave screens from a signed-in dashboard against `service`. The tests read
 * and change that service's recorded leaves, leave types and failing operations. Each test acts
 * through the helpers at the bottom, in this order: openForm or myRequests to reach a screen, then
 * pickType, pickDate and enter to fill rows, then submit or date changes. awaitCalls runs after
 * each step, so rows filled by service calls are read only once those calls finish. Checks compare
 * the form's rows, the text reply() returns, and the last LeaveApplication in service.leaves.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import auon.stub.StandInWebService.LeaveApplication;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The employee's leave jobs: the request form (both leave logics) and the list of own requests. */
public class LeaveRequestTest extends ScreenTestBase {

    /**
     * Matches how the form shows dates in rows 3 and 4. Dates recorded by the service are compared
     * through LocalDate.toString instead.
     */
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy");
    /**
     * Every date in these tests is an offset from this value, so they do not depend on the
     * calendar day.
     */
    private final LocalDate today = LocalDate.now();

    @Test
    public void leaveLogic1RequestIsSentAndTheSameDatesAreRefused() throws Exception {
        // Client SHR002 opens LeaveReqActivity (leave logic 1), while ALG001 opens
        // LeaveReqBL2Activity.
        DashboardActivity dashboard = signInSettled("SHR002", "employee", "emp123", "E1001");
        LeaveReqActivity form = openForm(dashboard, LeaveReqActivity.class);
        // The form opens on Sick Leave. Row 0 is the type, row 1 its balance, and row 2 the days
        // pending approval for that type.
        assertEquals("Sick Leave", row(form, 0));
        assertEquals("15", row(form, 1));
        assertEquals("0", row(form, 2));

        // Picking a type reloads that type's balance; pickType waits for the call.
        pickType(form, "Annual Leave");
        assertEquals("32", row(form, 1)); // 30 + 5 from last year - 3 approved days
        LocalDate from = today.plusDays(10), to = today.plusDays(12);
        // The end date is set first. The start date set next, 10 days out, is then not after the
        // end, 12 days out, so neither date is moved.
        pickDate(form, 4, to);
        pickDate(form, 3, from);
        assertEquals(SHOWN.format(from), row(form, 3));
        assertEquals(SHOWN.format(to), row(form, 4));
        // The day count is inclusive: from 10 to 12 days out is 3 days.
        assertEquals("3", row(form, 5));
        enter(form, 6, "M2001");
        enter(form, 7, "Khalid");
        enter(form, 8, "Family trip");

        String message = submit(form);
        // The service assigns the application number, and the message echoes it.
        LeaveApplication sent = service.leaves.get(service.leaves.size() - 1);
        assertEquals("Your leave request " + sent.applicationNo + " has been sent for approval", message);
        // Annual Leave is sent as type 01, and a new request is recorded as Pending.
        assertEquals("E1001 01 " + from + " " + to + " 3 M2001 Khalid Family trip Pending", sent.empNo + " " + sent.typeId + " "
                + sent.from + " " + sent.to + " " + sent.days + " " + sent.recomBy + " " + sent.handOverTo + " " + sent.regRemark + " " + sent.status);
        // Dismissing the success message finishes the form.
        tapOk();
        assertTrue(form.isFinishing());

        // Sick leave has nothing pending, so the form lets it through and the service refuses it.
        LeaveReqActivity again = openForm(dashboard, LeaveReqActivity.class);
        // The new form starts on Sick Leave again. The overlapping dates pass the form's checks,
        // and the service answers with LeaveAlreadyMogud.
        pickDate(again, 4, to);
        pickDate(again, 3, from);
        assertEquals(again.getString(R.string.LeaveAlreadyMogud), submit(again));
        assertEquals(2, service.leaves.size());
    }

    @Test
    public void leaveLogic2FormOpensAndSends() throws Exception {
        DashboardActivity dashboard = signInSettled("ALG001", "employee", "emp123", "E1001");
        LeaveReqBL2Activity form = openForm(dashboard, LeaveReqBL2Activity.class);
        // The logic-2 form opens on Sick Leave with the same balance of 15.
        assertEquals("15", row(form, 1));
        enter(form, 8, "Flu");

        String message = submit(form);
        LeaveApplication sent = service.leaves.get(service.leaves.size() - 1);
        assertEquals("Your leave request " + sent.applicationNo + " has been sent for approval", message);
        // Sick Leave is type 02, the same id the last test removes to take the sick type away.
        assertEquals("02 " + today + " " + today + " Flu", sent.typeId + " " + sent.from + " " + sent.to + " " + sent.regRemark);
    }

    @Test
    public void myRequestsAreListedTranslatedReloadedAndHighlighted() throws Exception {
        // Requests are added to the service before sign-in, so the list loads them on opening.
        LeaveApplication sick = addLeave("02", today.plusDays(5), today.plusDays(6));
        LeaveApplication unpaid = addLeave("04", today.plusDays(20), today.plusDays(21));
        // The language is set before sign-in so the list shows translated type and status names.
        prefs().edit().putString("LANG", "ar").commit();
        LeaveReqStatusActivity list = myRequests(signInSettled("SHR002", "employee", "emp123", "E1001"));
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(2, rows.getAdapter().getCount());
        View first = rows.getChildAt(0);
        assertEquals("إجازة مرضية (" + list.getString(R.string.lblRequestNo) + " " + sick.applicationNo + ")", text(first, R.id.lblServiceType));
        // Dates here are in LocalDate.toString form, not the form's day-month-year. Five to six
        // days out counts as 2 days.
        assertEquals(list.getString(R.string.lblFrom) + " " + sick.from + " " + list.getString(R.string.lblTo) + " " + sick.to
                + ", 2 " + list.getString(R.string.lblDays), text(first, R.id.lblDeliveryMethod));
        assertEquals(list.getString(R.string.lblStatus) + ": قيد الانتظار", text(first, R.id.lblStatus));

        // From three months back the approved annual leave of 60 days ago is listed too.
        list.findViewById(R.id.date1).performClick();
        // Moving the start three months back triggers a reload, and awaitCalls waits for it.
        chooseDate(today.minusMonths(3));
        awaitCalls();
        // The older approved request becomes row 0, pushing the others down.
        assertEquals(3, rows.getAdapter().getCount());
        assertEquals(list.getString(R.string.lblStatus) + ": موافق عليه", text(rows.getChildAt(0), R.id.lblStatus));

        // A push about one request opens the list with its number: that row alone is highlighted.
        Intent push = new Intent(list, LeaveReqStatusActivity.class).putExtra("ReqIdNo", String.valueOf(unpaid.applicationNo));
        // The extra carries the application number as a string; a fresh list screen is opened with
        // it.
        rows = (ListView) open(LeaveReqStatusActivity.class, push).findViewById(R.id.listView);
        awaitCalls();
        // Row 1 holds the request whose number was pushed. Only that row gets a TransitionDrawable
        // background.
        assertTrue(text(rows.getChildAt(1), R.id.lblServiceType).contains(String.valueOf(unpaid.applicationNo)));
        assertTrue(rows.getChildAt(1).getBackground() instanceof TransitionDrawable);
        assertTrue(!(rows.getChildAt(0).getBackground() instanceof TransitionDrawable));
    }

    @Test
    public void aRangeWithoutRequestsEmptiesTheList() throws Exception {
        addLeave("02", today.plusDays(5), today.plusDays(6));
        LeaveReqStatusActivity list = myRequests(signInSettled("SHR002", "employee", "emp123", "E1001"));
        ListView rows = (ListView) list.findViewById(R.id.listView);
        assertEquals(1, rows.getAdapter().getCount());

        list.findViewById(R.id.date1).performClick();
        // A start 30 days out lies after the only request, five to six days out.
        chooseDate(today.plusDays(30));
        assertEquals("No leave requests in this period", reply());
        // The old row is removed instead of being kept next to the message.
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void aStartAfterTheEndMovesBothDatesToThePickedOne() throws Exception {
        LeaveReqActivity form = openForm(signInSettled("SHR002", "employee", "emp123", "E1001"), LeaveReqActivity.class);
        LocalDate later = today.plusDays(5), earlier = today.plusDays(2);

        // The start moves past the end, which is still today, so the end follows it: both dates 5
        // days out, 1 day.
        pickDate(form, 3, later);
        assertEquals(SHOWN.format(later) + " " + SHOWN.format(later) + " 1", row(form, 3) + " " + row(form, 4) + " " + row(form, 5));
        // The end moves before the start, so the start follows it back: both dates 2 days out, 1
        // day.
        pickDate(form, 4, earlier);
        assertEquals(SHOWN.format(earlier) + " " + SHOWN.format(earlier) + " 1", row(form, 3) + " " + row(form, 4) + " " + row(form, 5));
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog); // no message

        submit(form);
        LeaveApplication sent = service.leaves.get(service.leaves.size() - 1);
        // The request is sent with the adjusted dates.
        assertEquals(earlier + " " + earlier, sent.from + " " + sent.to);
    }

    @Test
    public void daysBeyondTheBalanceAreRefusedExceptForSickLeave() throws Exception {
        LeaveReqActivity form = openForm(signInSettled("SHR002", "employee", "emp123", "E1001"), LeaveReqActivity.class);
        // The message quotes the annual balance of 32 days.
        String exceeds = form.getString(R.string.lblLeaveExceed) + " 32 " + form.getString(R.string.lblDays);

        pickDate(form, 4, today.plusDays(39)); // 40 days of sick leave, over its 15: allowed
        assertEquals("40", row(form, 5));
        pickType(form, "Annual Leave"); // annual keeps the dates
        assertEquals("40", row(form, 5));
        // The check runs on submit, and nothing is sent.
        assertEquals(exceeds, submit(form));
        tapOk();

        // An end 45 days out (46 days) raises the alert right away, and row 5 keeps 40, so the new
        // end date is not applied.
        pickDate(form, 4, today.plusDays(45));
        assertEquals(exceeds, alertMessage());
        assertEquals("40", row(form, 5));
        // Still only the leave the service started with.
        assertEquals(1, service.leaves.size());
    }

    @Test
    public void aPendingRequestOrEmergencyLeaveOverTwoDaysIsRefused() throws Exception {
        // A two-day sick request pending approval shows as 2 in row 2.
        addLeave("02", today.plusDays(30), today.plusDays(31));
        LeaveReqActivity form = openForm(signInSettled("SHR002", "employee", "emp123", "E1001"), LeaveReqActivity.class);
        assertEquals("2", row(form, 2));
        // The pending request blocks a new one before anything is sent.
        assertEquals(form.getString(R.string.PendingForApproval), submit(form));
        tapOk();

        pickType(form, "Emergency Leave");
        // Emergency Leave has a balance of 5, and its pending count is 0 because pending days are
        // shown per type.
        assertEquals("5 0", row(form, 1) + " " + row(form, 2));
        // Today to 2 days out is 3 days, one over the emergency limit.
        pickDate(form, 4, today.plusDays(2));
        assertEquals(form.getString(R.string.EmergencyLeaveMax2Days), submit(form));
        tapOk();
        // The service's first leave plus the one added above; neither refused request was
        // recorded.
        assertEquals(2, service.leaves.size());

        // Today to 1 day out is 2 days, which is allowed; it is sent as type 03.
        pickDate(form, 4, today.plusDays(1));
        submit(form);
        LeaveApplication sent = service.leaves.get(service.leaves.size() - 1);
        assertEquals("03 2", sent.typeId + " " + sent.days);
    }

    @Test
    public void arabicRequestSendsTheTypedRecommenderRelieverAndRemarks() throws Exception {
        prefs().edit().putString("LANG", "ar").commit();
        LeaveReqActivity form = openForm(signInSettled("SHR002", "employee", "emp123", "E1001"), LeaveReqActivity.class);
        // Setting the end first and then the start to the same day gives a one-day request.
        pickDate(form, 4, today.plusDays(10));
        pickDate(form, 3, today.plusDays(10));
        enter(form, 6, "M2001");
        enter(form, 7, "خالد");
        enter(form, 8, "موعد طبي");
        submit(form);
        LeaveApplication sent = service.leaves.get(service.leaves.size() - 1);
        // The typed texts, Arabic included, are sent unchanged.
        assertEquals("M2001 خالد موعد طبي", sent.recomBy + " " + sent.handOverTo + " " + sent.regRemark);
    }

    @Test
    public void withoutLeaveTypesSubmitAsksForATypeAndSendsNothing() throws Exception {
        DashboardActivity dashboard = signInSettled("SHR002", "employee", "emp123", "E1001");
        openForm(dashboard, LeaveReqActivity.class).finish(); // a balance from an earlier visit lets the request past that check
        // Makes the next LeaveType call fail, so the form that opens next has no types.
        service.failing.add("LeaveType");
        LeaveReqActivity form = openForm(dashboard, LeaveReqActivity.class);
        // The failed call shows sServerError on opening, and it must be dismissed before
        // submitting.
        assertEquals(form.getString(R.string.sServerError), alertMessage());
        tapOk();
        // Submit asks for a type, and the count stays at the service's first leave.
        assertEquals(form.getString(R.string.LeaveTypeEmpty), submit(form));
        assertEquals(1, service.leaves.size());
    }

    @Test
    public void withoutASickLeaveTypeNothingIsChosenUntilTheUserPicksAType() throws Exception {
        // Removes Sick Leave (02), the type the form would choose on opening.
        service.leaveTypes.removeIf(t -> t.id.equals("02"));
        LeaveReqActivity form = openForm(signInSettled("SHR002", "employee", "emp123", "E1001"), LeaveReqActivity.class);
        assertEquals(form.getString(R.string.LeaveTypeEmpty), submit(form));
        tapOk();
        assertEquals("0", row(form, 1)); // no balance loaded yet
        pickType(form, "Annual Leave");
        // Once a type is picked, its name and balance fill rows 0 and 1.
        assertEquals("Annual Leave 32", row(form, 0) + " " + row(form, 1));
    }

    // ---- the user's steps ----------------------------------------------------------------------

    private static <T extends Activity> T openForm(DashboardActivity dashboard, Class<T> form) throws Exception {
        // Tile "5" is the leave tile, and menu item R.id.one opens the request form. awaitCalls
        // lets the form's opening calls finish before rows are read.
        tapTile(dashboard, "5");
        pickMenuItem(R.id.one);
        T screen = next(dashboard, form);
        awaitCalls();
        return screen;
    }

    private static View rowView(Activity form, int index) {
        // Tapping is done on the row view tagged with the row index itself.
        return form.findViewById(R.id.linearRowLayout).findViewWithTag(index);
    }

    private static String row(Activity form, int index) {
        // Text is read from the view tagged with the index plus 2014, not from the row view tagged
        // with the index.
        return ((TextView) form.findViewById(R.id.linearRowLayout).findViewWithTag(index + 2014)).getText().toString();
    }

    /**
     * Writes into the same index plus 2014 view that row reads.
     */
    private static void enter(Activity form, int index, String value) {
        ((EditText) form.findViewById(R.id.linearRowLayout).findViewWithTag(index + 2014)).setText(value);
    }

    /** Opens the list of my leave requests from the leave tile, once loaded. */
    private static LeaveReqStatusActivity myRequests(DashboardActivity dashboard) throws Exception {
        tapTile(dashboard, "5");
        // Menu item R.id.two opens the list of own requests instead of the form.
        pickMenuItem(R.id.two);
        LeaveReqStatusActivity list = next(dashboard, LeaveReqStatusActivity.class);
        awaitCalls();
        return list;
    }

    /** Taps the leave type row and picks the type from the menu it opens. */
    private static void pickType(Activity form, String name) throws Exception {
        rowView(form, 0).performClick();
        // The type menu is taken as the latest dialog, so it must be the one the tap just opened.
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            // Names must match the menu titles exactly. A missing name ends in the AssertionError
            // below instead of silently keeping the old type.
            if (((MenuItem) items.getAdapter().getItem(i)).getTitle().toString().equals(name)) {
                shadowOf(menu).clickOnItem(i);
                // Waits for the balance reload the chosen type starts.
                awaitCalls();
                return;
            }
        }
        throw new AssertionError("no leave type " + name);
    }

    /** Taps a date row (3 from, 4 to) and sets the date in the picker it opens. */
    private static void pickDate(Activity form, int index, LocalDate date) throws Exception {
        // Row 3 or 4 opens a date picker, and chooseDate sets the date in it.
        rowView(form, index).performClick();
        chooseDate(date);
        awaitCalls();
    }

    private static String submit(LeaveReqActivity form) throws Exception {
        // Calls the submit handler directly with no view, then returns the message shown.
        form.actionTakeLeave(null);
        return reply();
    }

}
