/*
 * Drives FAIXMLParser.parseXMLFromResponseString with complete SOAP envelopes for the leave
 * operations and checks how the reply is split into records and where each field lands. Each test
 * wraps a result body with parse and casts the returned object to the type that operation yields:
 * DataWrapper, LeavesWrapper or Employee. It then compares the fields joined into one string. The
 * balance test also reads values back through CentralOperator's static getters. clearSession
 * therefore runs before each test, so no test sees what an earlier one left there.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The record rules of the leave replies' parsers, fed whole SOAP replies as the service sends them. */
@RunWith(RobolectricTestRunner.class)
public class LeaveParserTest {

    @Before
    public void clearSession() {
        // Runs before every test, so each test starts after destroySession and not with the
        // balances the previous test parsed into CentralOperator.
        CentralOperator.destroySession();
    }

    /**
     * The operation name is used twice: once for the wrapper elements (op "LeaveType" gives
     * LeaveTypeResponse and LeaveTypeResult around the body) and once as the second argument,
     * which picks the parser.
     */
    private static Object parse(String op, String result) {
        return FAIXMLParser.parseXMLFromResponseString("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + result + "</" + op + "Result>"
                + "</" + op + "Response></soap:Body></soap:Envelope>", op);
    }

    @Test
    public void leaveTypesStartAtIdAndAreAddedWhenTheRecordCloses() {
        // STATUS and MSG come before the records here. The third record has an ID and no NAME.
        DataWrapper types = (DataWrapper) parse("LeaveType", "<STATUS>True</STATUS><MSG></MSG>"
                + "<LEAVE><ID>01</ID><NAME>Annual Leave</NAME></LEAVE><LEAVE><ID>02</ID><NAME>Sick Leave</NAME></LEAVE>"
                + "<LEAVE><ID>05</ID></LEAVE>");
        // For this reply DataWrapper holds STATUS in DataMember2 and MSG in DataMember1; an empty
        // MSG element gives an empty string.
        assertEquals("True", types.DataMember2);
        assertEquals("", types.DataMember1);
        // The third record counts even though it has only an ID.
        assertEquals(3, types.myObjects.size());
        assertEquals("01 Annual Leave|02 Sick Leave", types.myObjects.get(0).DataMember1 + " " + types.myObjects.get(0).DataMember2
                + "|" + types.myObjects.get(1).DataMember1 + " " + types.myObjects.get(1).DataMember2);
        assertEquals("05", types.myObjects.get(2).DataMember1);
        assertNull(types.myObjects.get(2).DataMember2); // a new entry at each ID, nothing carried over

        // A refusal with no LEAVE records still returns a DataWrapper: status False, the message,
        // and an empty list.
        DataWrapper refused = (DataWrapper) parse("LeaveType", "<STATUS>False</STATUS><MSG>Service closed</MSG>");
        assertEquals("False Service closed 0", refused.DataMember2 + " " + refused.DataMember1 + " " + refused.myObjects.size());
    }

    @Test
    public void leaveReportRecordsStartAtEmpnoAndKeepOnlyTheShownFields() {
        String record = "<LEAVE><EMPNO>E1001</EMPNO><EMPNAME>Sara Ahmed</EMPNAME><JOBTITLE>Accountant</JOBTITLE>"
                + "<LEAVENAME>Sick Leave</LEAVENAME><FROMDATE>2030-01-05</FROMDATE><TODATE>2030-01-06</TODATE>"
                + "<APPDATE>2030-01-01</APPDATE><NOOFDAYS>2</NOOFDAYS><APPLICATIONNO>1002</APPLICATIONNO>"
                + "<REGREMARK>Flu</REGREMARK><STATUSFORUSER>Pending</STATUSFORUSER></LEAVE>";
        // Here the records come before STATUS and MSG, and the status is still read.
        DataWrapper report = (DataWrapper) parse("LeaveReport", record + record.replace("1002", "1003").replace("Pending", "Approved")
                + "<STATUS>True</STATUS><MSG></MSG>");
        assertEquals("True", report.DataMember2);
        ArrayList<UnknownDataMembers> rows = report.myObjects;
        assertEquals(2, rows.size());
        // Each record gets its own object, so the second record does not overwrite the first.
        assertNotSame(rows.get(0), rows.get(1));
        UnknownDataMembers r = rows.get(0);
        // Of the eleven fields only six are kept: DataMember1 leave name, 2 from date, 3 to date,
        // 4 application number, 5 days, 6 user status. DataMember7 and 8 stay null, and employee
        // number, name, job title, application date and remark are dropped.
        assertEquals("Sick Leave|2030-01-05|2030-01-06|1002|2|Pending|null|null",
                r.DataMember1 + "|" + r.DataMember2 + "|" + r.DataMember3 + "|" + r.DataMember4 + "|" + r.DataMember5 + "|"
                        + r.DataMember6 + "|" + r.DataMember7 + "|" + r.DataMember8);
        assertEquals("1003 Approved", rows.get(1).DataMember4 + " " + rows.get(1).DataMember6);
    }

    @Test
    public void pendingLeavesMakeOneLeavePerRecord() {
        // The second record has no EMPNO and an empty APPLICATIONNO; STATUS and MSG follow the
        // records.
        LeavesWrapper pending = (LeavesWrapper) parse("GetPendingLeavesForApproval", "<LEAVE><EMPNO>E1001</EMPNO>"
                + "<EMPNAME>Sara Ahmed</EMPNAME><JOBTITLE>Accountant</JOBTITLE><LEAVENAME>Annual Leave</LEAVENAME>"
                + "<FROMDATE>2030-01-05</FROMDATE><TODATE>2030-01-07</TODATE><APPDATE>2030-01-01</APPDATE><NOOFDAYS>3</NOOFDAYS>"
                + "<APPLICATIONNO>1004</APPLICATIONNO><REGREMARK>Trip</REGREMARK></LEAVE>"
                + "<LEAVE><LEAVENAME>Sick Leave</LEAVENAME><APPLICATIONNO></APPLICATIONNO></LEAVE>"
                + "<STATUS>True</STATUS><MSG>2 pending</MSG>");
        // This parser exposes status and message through getters instead of DataMember fields.
        assertEquals("True 2 pending", pending.getSTATUS() + " " + pending.getMSG());
        assertEquals(2, pending.getMyLeaves().size());
        Leave l = pending.getMyLeaves().get(0);
        assertEquals("E1001|Sara Ahmed|Accountant|Annual Leave|2030-01-05|2030-01-07|2030-01-01|3|1004|Trip",
                l.getEMPNO() + "|" + l.getEMPNAME() + "|" + l.getJOBTITLE() + "|" + l.getLEAVENAME() + "|" + l.getFROMDATE() + "|"
                        + l.getTODATE() + "|" + l.getAPPDATE() + "|" + l.getDAYS() + "|" + l.getAPPLICATIONNO() + "|" + l.getREGREMARK());
        // A record gets a new Leave at its start tag, even without EMPNO; its empty number is what the screen drops.
        Leave second = pending.getMyLeaves().get(1);
        // The missing EMPNO comes back null, while the empty APPLICATIONNO comes back as an empty
        // string, hence the trailing space in the expected text.
        assertEquals("null Sick Leave ", second.getEMPNO() + " " + second.getLEAVENAME() + " " + second.getAPPLICATIONNO());
    }

    @Test
    public void balanceIsReadUpToTheFirstLeafItDoesNotKnow() {
        // Only EMPNO stays on the returned Employee; the balance figures go into CentralOperator's
        // static state.
        Employee e = (Employee) parse("AnnualLeaveBalanceCheck", "<EMPNO>E1001</EMPNO><CURRYRBAL>27</CURRYRBAL>"
                + "<LASTYRBAL>5</LASTYRBAL><TOTELIGIBLEDAYS>32</TOTELIGIBLEDAYS><LEAVEDAYSPENDFORAPPR>3</LEAVEDAYSPENDFORAPPR>"
                + "<REJOINDATE>2030-02-01</REJOINDATE><STATUS>True</STATUS><MSG></MSG>");
        assertEquals("E1001", e.EMPNO);
        // CURRYRBAL maps to getCURRYRBALANCE, LASTYRBAL to getLASTYRBALANCE, TOTELIGIBLEDAYS to
        // getLEAVEBALANCE, LEAVEDAYSPENDFORAPPR to getPENDINGFORAPPROVAL, and REJOINDATE to
        // getREJOINDATE.
        assertEquals("27 5 32 3 2030-02-01", CentralOperator.getCURRYRBALANCE() + " " + CentralOperator.getLASTYRBALANCE() + " "
                + CentralOperator.getLEAVEBALANCE() + " " + CentralOperator.getPENDINGFORAPPROVAL() + " " + CentralOperator.getREJOINDATE());

        // STATUS before the balance ends the parse: the earlier balance stays.
        parse("OtherLeaveBalanceCheck", "<EMPNO>E1001</EMPNO><CURRYRBAL>15</CURRYRBAL><STATUS>True</STATUS>"
                + "<TOTELIGIBLEDAYS>15</TOTELIGIBLEDAYS><LEAVEDAYSPENDFORAPPR>0</LEAVEDAYSPENDFORAPPR>");
        // CURRYRBAL 15 came before STATUS and is taken. The 15 and 0 after STATUS are not, so 32
        // and 3 remain from the first parse.
        assertEquals("15 32 3", CentralOperator.getCURRYRBALANCE() + " " + CentralOperator.getLEAVEBALANCE() + " "
                + CentralOperator.getPENDINGFORAPPROVAL());

        try {
            // The value 12.5 is not a whole number; the NumberFormatException propagates out of
            // parse instead of being caught there.
            parse("OtherLeaveBalanceCheck", "<EMPNO>E1001</EMPNO><TOTELIGIBLEDAYS>12.5</TOTELIGIBLEDAYS>");
            fail("a balance that is not a whole number reaches the caller");
        } catch (NumberFormatException expected) {
            // The failed value does not replace the stored balance, which is still 32 from the
            // first parse.
            assertEquals(32, CentralOperator.getLEAVEBALANCE());
        }
    }
}
