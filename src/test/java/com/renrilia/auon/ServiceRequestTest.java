package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import auon.stub.StandInWebService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class ServiceRequestTest extends ScreenTestBase {

    @Test
    public void serviceRequestFromTheDashboardIsStored() throws Exception {
        DashboardActivity dashboard = signIn("ALG001", "employee", "emp123");
        // Tile tag "4" opens a popup menu; item one starts the request screen, and item two (in
        // the status test) starts the list.
        tapTile(dashboard, "4");
        pickMenuItem(R.id.one);
        ServiceReqActivity screen = next(dashboard, ServiceReqActivity.class);

        // items() joins the adapter entries the way List.toString does, so their order is checked
        // as well.
        assertEquals("[Service Certificate, Salary Certificate, Salary Transfer]", items(screen, R.id.spinnerServiceType));
        assertEquals("[Collect from Office, Email, Both]", items(screen, R.id.spinnerDeliveryMethod));
        assertEquals("[Same Bank, Another Bank]", items(screen, R.id.spinnerTransferTo));
        // No spinner has a selection on opening (INVALID_POSITION is -1), so the user must pick
        // every value.
        for (int id : new int[]{R.id.spinnerServiceType, R.id.spinnerDeliveryMethod, R.id.spinnerTransferTo}) {
            assertEquals(AdapterView.INVALID_POSITION, ((Spinner) screen.findViewById(id)).getSelectedItemPosition());
        }

        // Index 2, Salary Transfer, shows the bank section.
        pick(screen, R.id.spinnerServiceType, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutBankInfo).getVisibility());
        // Index 1, Email, hides the email field for this client.
        pick(screen, R.id.spinnerDeliveryMethod, 1);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutEmail).getVisibility());
        pick(screen, R.id.spinnerDeliveryMethod, 0);
        // Transfer target 0, Same Bank, is stored below as the description "Account in Same Bank".
        pick(screen, R.id.spinnerTransferTo, 0);
        screen.actionSubmit(null);

        // reply() waits for the progress dialog to close and then returns the alert's text.
        String message = reply();
        assertEquals(1, service.serviceRequests.size());
        StandInWebService.ServiceRequest stored = service.serviceRequests.get(0);
        assertEquals("Your request " + stored.requestId + " has been submitted", message);
        assertEquals("E1001", stored.empNo);
        // 103 is the service type id sent for the third entry, Salary Transfer.
        assertEquals(103, stored.serviceTypeId);
        assertEquals("Collect from Office", stored.deliveryMethod);
        assertEquals("Account in Same Bank", stored.description);
        // With Collect from Office and no email field shown, an empty string is sent.
        assertEquals("", stored.email);
        assertEquals(LocalDate.now(), stored.requestDate);
        tapOk();
        // Tapping OK on the confirmation closes the screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void missingChoicesAreRefused() throws Exception {
        signIn("SHR002", "employee", "emp123");
        ServiceReqActivity screen = open(ServiceReqActivity.class);
        // Every incomplete submit below must show this same message.
        String enterAll = screen.getString(R.string.sEnterAllInformations);

        // Three submits follow, each with one more choice: nothing, then a type, then a type and a
        // delivery method with the transfer target still unpicked.
        screen.actionSubmit(null);
        assertEquals(enterAll, alertMessage());
        tapOk();
        pick(screen, R.id.spinnerServiceType, 2);
        screen.actionSubmit(null);
        assertEquals(enterAll, alertMessage());
        tapOk();
        pick(screen, R.id.spinnerDeliveryMethod, 1);
        screen.actionSubmit(null);
        assertEquals(enterAll, alertMessage());
        tapOk();
        // No request reached the service, so each refusal happened before any call.
        assertEquals(0, service.serviceRequests.size());
    }

    @Test
    public void arabicRequestIsSentWithALatinDigitDate() throws Exception {
        prefs().edit().putString("LANG", "ar").commit();
        signIn("SHR002", "employee", "emp123");
        ServiceReqActivity screen = open(ServiceReqActivity.class);
        pick(screen, R.id.spinnerServiceType, 0);
        pick(screen, R.id.spinnerDeliveryMethod, 0);
        screen.actionSubmit(null);
        reply();
        assertEquals(LocalDate.now(), service.serviceRequests.get(0).requestDate);
    }

    @Test
    public void emailIsShownAndCheckedOnlyForTheClientThatWantsIt() throws Exception {
        // For client SWI018 the screen shows the email field and checks its address.
        signIn("SWI018", "employee", "emp123");
        ServiceReqActivity screen = open(ServiceReqActivity.class);
        String incorrect = screen.getString(R.string.IncorrectEmailAddress);
        pick(screen, R.id.spinnerServiceType, 0);
        pick(screen, R.id.spinnerDeliveryMethod, 0);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutEmail).getVisibility());

        // An empty address is refused, and so is "sara@" below.
        screen.actionSubmit(null);
        assertEquals(incorrect, alertMessage());
        tapOk();
        type(screen, R.id.txtEmail, "sara@");
        screen.actionSubmit(null);
        assertEquals(incorrect, alertMessage());
        tapOk();
        // Delivery index 1 hides the email field and index 2 (Both) shows it again.
        pick(screen, R.id.spinnerDeliveryMethod, 1);
        assertEquals(View.GONE, screen.findViewById(R.id.layoutEmail).getVisibility());
        pick(screen, R.id.spinnerDeliveryMethod, 2);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layoutEmail).getVisibility());
        type(screen, R.id.txtEmail, "sara@example.com");
        screen.actionSubmit(null);

        reply();
        assertEquals(1, service.serviceRequests.size());
        // The delivery method is stored as its label text.
        assertEquals("Both", service.serviceRequests.get(0).deliveryMethod);
        assertEquals("sara@example.com", service.serviceRequests.get(0).email);
        // 101 is the type id sent for the first entry.
        assertEquals(101, service.serviceRequests.get(0).serviceTypeId);
    }

    @Test
    public void statusListShowsTranslatedRequestsReloadsOnADateAndHighlightsThePushedOne() throws Exception {
        // At first only the 3-day-old request is listed, so the screen's default date range leaves
        // out the 45-day-old one.
        StandInWebService.ServiceRequest recent = request(1501, 102, "Collect from Office", "Approved", LocalDate.now().minusDays(3));
        request(1502, 101, "Email", "Pending", LocalDate.now().minusDays(45));
        prefs().edit().putString("LANG", "ar").commit();
        DashboardActivity dashboard = signIn("SHR002", "employee", "emp123");
        tapTile(dashboard, "4");
        pickMenuItem(R.id.two);
        ServiceReqStatusActivity screen = next(dashboard, ServiceReqStatusActivity.class);

        // The rows are joined with " | " because the Arabic labels contain ": ".
        waitUntil(() -> rows(screen, " | ").size() == 1);
        // The type, delivery and status are shown in Arabic, while the date is printed in
        // LocalDate.toString form.
        assertEquals("[شهادة راتب (رقم الطلب :1501)"
                + " | طريقة الاستلام: الاستلام من المكتب | التاريخ: " + recent.requestDate
                + " | الحالة: موافق عليه]", rows(screen, " | ").toString());

        // pickDate opens the picker for date1; choosing 60 days back widens the range and the list
        // reloads.
        screen.pickDate(screen.findViewById(R.id.date1));
        chooseDate(LocalDate.now().minusDays(60));
        waitUntil(() -> rows(screen, " | ").size() == 2);
        // The second row is the older, pending request, now inside the range.
        assertTrue(rows(screen, " | ").get(1).endsWith("الحالة: قيد الانتظار"));

        // The ReqIdNo extra is the one a push carries; only 1501 is in the default range.
        ServiceReqStatusActivity pushed = open(ServiceReqStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceReqStatusActivity.class).putExtra("ReqIdNo", "1501"));
        waitUntil(() -> rows(pushed, " | ").size() == 1);
        ListView list = (ListView) pushed.findViewById(R.id.listView);
        // getChildAt needs rows that are laid out; the highlighted row's background is a
        // TransitionDrawable.
        assertTrue(list.getChildAt(0).getBackground() instanceof android.graphics.drawable.TransitionDrawable);
    }

    @Test
    public void pushedRequestStaysHighlightedAfterTheScreenIsRecreated() throws Exception {
        request(1501, 102, "Collect from Office", "Approved", LocalDate.now().minusDays(3));
        request(1502, 101, "Email", "Pending", LocalDate.now().minusDays(2));
        signIn("SHR002", "employee", "emp123");
        // setup() runs the activity through create, start and resume; the controller is kept so
        // recreate() can be called.
        ActivityController<ServiceReqStatusActivity> screen = Robolectric.buildActivity(ServiceReqStatusActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ServiceReqStatusActivity.class).putExtra("ReqIdNo", "1501")).setup();
        waitUntil(() -> rows(screen.get()).size() == 2);

        // As on rotation: the screen is rebuilt from its saved state and loads again.
        screen.recreate();
        // After recreate, get() returns the new activity, so the list is looked up only now.
        ListView list = (ListView) screen.get().findViewById(R.id.listView);
        waitUntil(() -> list.getChildCount() == 2);
        // Child 0 is request 1501 and keeps the highlight, while the other row does not get one.
        assertTrue(list.getChildAt(0).getBackground() instanceof TransitionDrawable);
        assertFalse(list.getChildAt(1).getBackground() instanceof TransitionDrawable);
    }

    @Test
    public void statusParserStartsAFreshRecordAtEachRequestId() throws Exception {
        // The parser takes the raw reply and the method name, which selects how the elements are
        // read.
        DataWrapper wrapper = (DataWrapper) FAIXMLParser.parseXMLFromResponseString(
                "<ServiceRequestDisplayResult>"
                        + "<SERVICEREQUEST><REQUESTID>7</REQUESTID><REQUESTDATE>2024-05-02</REQUESTDATE><SERVICETYPEID>103</SERVICETYPEID>"
                        + "<DESCRIPTION>Account in Same Bank</DESCRIPTION><DELIVERYMETHOD>Email</DELIVERYMETHOD><REQUESTSTATUS>Pending</REQUESTSTATUS></SERVICEREQUEST>"
                        + "<SERVICEREQUEST><REQUESTID>8</REQUESTID><SERVICETYPEID>101</SERVICETYPEID><REQUESTSTATUS>Approved</REQUESTSTATUS></SERVICEREQUEST>"
                        + "<STATUS>True</STATUS><MSG>done</MSG></ServiceRequestDisplayResult>",
                "ServiceRequestDisplay");

        // STATUS goes to DataMember2 and MSG to DataMember1 of the wrapper.
        assertEquals("True", wrapper.DataMember2);
        assertEquals("done", wrapper.DataMember1);
        // Each SERVICEREQUEST element produces one record.
        assertEquals(2, wrapper.myObjects.size());
        UnknownDataMembers first = wrapper.myObjects.get(0);
        // REQUESTID, REQUESTDATE, SERVICETYPEID, DESCRIPTION, DELIVERYMETHOD and REQUESTSTATUS
        // fill DataMember1 to DataMember6 in that order.
        assertEquals("7|2024-05-02|103|Account in Same Bank|Email|Pending", first.DataMember1 + "|" + first.DataMember2 + "|"
                + first.DataMember3 + "|" + first.DataMember4 + "|" + first.DataMember5 + "|" + first.DataMember6);
        // The second record has no DESCRIPTION or DELIVERYMETHOD; the nulls show that the first
        // record's values did not carry over.
        UnknownDataMembers second = wrapper.myObjects.get(1);
        assertEquals("8", second.DataMember1);
        assertEquals("101", second.DataMember3);
        assertNull(second.DataMember4);
        assertNull(second.DataMember5);
    }

    /**
     * Stores a request of E1001 with an empty description and email and "0" location and
     * department codes, for the status screen to load.
     */
    private StandInWebService.ServiceRequest request(int id, int typeId, String delivery, String status, LocalDate date) {
        StandInWebService.ServiceRequest s = new StandInWebService.ServiceRequest();
        s.requestId = id; s.empNo = "E1001"; s.serviceTypeId = typeId; s.description = ""; s.deliveryMethod = delivery;
        s.email = ""; s.locCode = "0"; s.deptCode = "0"; s.status = status; s.requestDate = date;
        service.serviceRequests.add(s);
        return s;
    }

    /**
     * Lists every adapter entry by its toString, giving "[a, b]" form for a direct string
     * comparison.
     */
    private static String items(Activity screen, int spinnerId) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            items.add(spinner.getAdapter().getItem(i).toString());
        }
        return items.toString();
    }
}
