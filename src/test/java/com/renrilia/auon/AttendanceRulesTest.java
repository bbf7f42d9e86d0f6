/*
 * Checks the attendance rules through Attendance.generateStatus on hand-built days, through the
 * parser turning an EmpAttendance SOAP reply into a DataWrapper, and through the date ranges the
 * two attendance screens load first. The day and record helpers fix office hours at 08:00 to 16:00
 * with 15 minutes' grace, so the cases differ only in their punches and flags. Tests that expect a
 * key set CentralOperator.currentEmployee first, because each key ends in its EMPNO. The range
 * test fills the service's lists before signing in, so each screen's first load sees them.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import auon.stub.StandInWebService;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the attendance screens rest on: the day's status, the reply's records, the default ranges. */
public class AttendanceRulesTest extends ScreenTestBase {

    /**
     * Day, abbreviated month, year: the form of ATTDATE in the service's records and of the
     * attendance screen's date fields; Locale.ENGLISH keeps month names English whatever the JVM
     * default locale.
     */
    private static final DateTimeFormatter ATTDATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);

    @Test
    public void statusKeyAndWhetherAnExceptionCanBeFiled() {
        // generateStatus builds the key from this employee number, so it has to be set before any
        // case runs.
        CentralOperator.currentEmployee = new Employee();
        CentralOperator.currentEmployee.EMPNO = "E1001";
        // in, out, status, id, key; office 08:00-16:00 with 15 minutes' grace each way, a past day.
        String[][] cases = {
            {"", "", "Absent", "2", ""},
            {"", "16:01:00", "Not signed in", "7", "28/08/2017/IN/E1001"},
            {"08:02:00", "", "Not signed out", "6", "28/08/2017/OUT/E1001"},
            {"08:15:00", "15:45:00", "Present", "1", ""},
            {"08:16:00", "16:00:00", "Late comer", "4", "28/08/2017/IN/E1001"},
            {"07:58:00", "15:44:00", "Early exit", "5", "28/08/2017/OUT/E1001"},
            {"08:40:00", "15:10:00", "Late comer", "4", "28/08/2017/IN/E1001"},
        };
        // Grace edges as traced: 08:15 in is exactly 08:00 plus 15 and counts as Present, 08:16 is
        // one minute over and gives Late comer; 15:44 out is one minute before 15:45 and gives
        // Early exit; with both late in and early out the IN case wins.
        for (String[] c : cases) {
            Attendance a = day("28 Aug 2017", c[0], c[1]);
            a.generateStatus();
            String what = c[0] + "-" + c[1];
            assertEquals(what, c[2], a.STATUS);
            // The case table holds ids as text, so each is parsed before comparing.
            assertEquals(what, Integer.valueOf(c[3]), a.STATUSID);
            assertEquals(what, c[4], a.KEY);
            // An exception can be filed exactly when the status produced a key.
            assertEquals(what, !c[4].isEmpty(), a.canWriteException);
            // The row and the form show the status by this resource name (the form has no fallback).
            assertNotEquals(what, 0, RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(a.STATUS.replace(" ", "_"), "string", "com.renrilia.auon"));
        }
        // A day with a sign-out but no sign-in counts no hours at all.
        Attendance noIn = day("28 Aug 2017", "", "16:01:00");
        noIn.generateStatus();
        assertEquals("0", noIn.ATTHOURS);

        // Today, before office hours end, a missing sign-out is not due yet.
        Attendance today = day(LocalDate.now().format(ATTDATE), "07:55:00", "");
        // Pushing office out-time to the last second of the day keeps the check independent of the
        // clock at run time.
        today.OFFICEOUTTIME = "23:59:59";
        today.generateStatus();
        assertEquals("Present", today.STATUS);
        assertFalse(today.canWriteException);
    }

    @Test
    public void attendanceReplyRecordsReadSentFlagAndGraceAndGetTheirStatus() {
        CentralOperator.currentEmployee = new Employee();
        CentralOperator.currentEmployee.EMPNO = "E1001";
        // Three records differ only in the EXCEPTION flag ("0", "1", empty) and the in-grace
        // (empty or 15); all sign in at 08:10.
        String reply = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><EmpAttendanceResponse>"
                + "<EmpAttendanceResult>"
                + record("27 Aug 2017", "08:10:00", "0", "")
                + record("28 Aug 2017", "08:10:00", "1", "15")
                + record("29 Aug 2017", "08:10:00", "", "15")
                + "<STATUS>True</STATUS><MSG>OK</MSG></EmpAttendanceResult></EmpAttendanceResponse></soap:Body></soap:Envelope>";
        // The method name picks the reply's element names; the result comes back as an Object and
        // is cast.
        DataWrapper wrapper = (DataWrapper) FAIXMLParser.parseXMLFromResponseString(reply, "EmpAttendance");

        // The reply's STATUS lands in DataMember2 and its MSG in DataMember1.
        assertEquals("True", wrapper.DataMember2);
        assertEquals("OK", wrapper.DataMember1);
        assertEquals(3, wrapper.attendanceList.size());
        // An empty EXCEPTIONIN reads as 0, so 08:10 is ten minutes late; with 15 minutes' grace
        // the same time is Present.
        Attendance noGrace = wrapper.attendanceList.get(0);
        assertEquals(0, noGrace.EXCEPTIONIN);
        assertEquals("Late comer", noGrace.STATUS);
        assertFalse(noGrace.ISEXCEPTIONSENT);
        Attendance sent = wrapper.attendanceList.get(1);
        assertEquals("Present", sent.STATUS);
        assertTrue(sent.ISEXCEPTIONSENT);
        // Only "0" reads as not sent.
        assertTrue(wrapper.attendanceList.get(2).ISEXCEPTIONSENT);
    }

    @Test
    public void defaultRangesAreTheLastSevenAndTheLastThirtyOneDays() throws Exception {
        LocalDate today = LocalDate.now();
        service.attendance.clear();
        // Punches today, 7 and 8 days back: the seven-day range includes its first day, so two of
        // the three rows show.
        for (int back : new int[] {0, 7, 8}) {
            service.attendance.add(new StandInWebService.AttendanceDay("E1001", today.minusDays(back), "07:55:00", "16:00:00"));
        }
        // attDate lies a day before filedAt, so the expected two rows come out only when the range
        // is matched against the filing day: filed 0 and 31 days back fall inside, 32 does not.
        for (int back : new int[] {0, 31, 32}) {
            StandInWebService.AttendanceException x = new StandInWebService.AttendanceException();
            x.tranId = 100 + back;
            x.empNo = "E1001";
            x.attDate = today.minusDays(back + 1);
            x.tCode = x.attDate.format(DateTimeFormatter.ofPattern("dd/MM/yyyy")) + "/IN/E1001";
            x.attStatus = "Late comer (IN-08:40)";
            x.justification = "Bus was late";
            x.filedAt = LocalDateTime.of(today.minusDays(back), java.time.LocalTime.NOON);
            service.exceptions.add(x);
        }
        // Both screens load for the signed-in employee, so sign-in comes before opening either.
        signIn("SHR002", "employee", "emp123");

        AttendanceActivity attendance = open(AttendanceActivity.class);
        ListView rows = (ListView) attendance.findViewById(R.id.listView);
        // The adapter is set only once the load has answered.
        waitUntil(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals(today.minusDays(7).format(ATTDATE), text(attendance, R.id.date1));
        assertEquals(today.format(ATTDATE), text(attendance, R.id.date2));

        ExceptionReqStatusActivity exceptions = open(ExceptionReqStatusActivity.class);
        ListView requests = (ListView) exceptions.findViewById(R.id.listView);
        waitUntil(() -> requests.getAdapter() != null);
        assertEquals(2, requests.getAdapter().getCount());
        // The exception screen shows its range in the long weekday form, unlike the attendance
        // screen.
        DateTimeFormatter shown = DateTimeFormatter.ofPattern("EEEE, dd MMMM yyyy", Locale.ENGLISH);
        assertEquals(today.minusDays(31).format(shown), text(exceptions, R.id.date1));
        assertEquals(today.format(shown), text(exceptions, R.id.date2));
    }

    /**
     * Builds an unparsed day with the fixed office hours and 15 minutes' grace both ways.
     */
    private static Attendance day(String date, String in, String out) {
        Attendance a = new Attendance();
        a.ATTDATE = date;
        a.INTIME = in;
        a.OUTTIME = out;
        a.OFFICEINTIME = "08:00:00";
        a.OFFICEOUTTIME = "16:00:00";
        a.EXCEPTIONIN = 15;
        a.EXCEPTIONOUT = 15;
        return a;
    }

    /**
     * Each record has out-time 16:00 and out-grace 15; only date, in-time, EXCEPTION flag and
     * in-grace vary.
     */
    private static String record(String date, String in, String exception, String graceIn) {
        return "<ATTENDANCE><ATTDATE>" + date + "</ATTDATE><INTIME>" + in + "</INTIME><OUTTIME>16:00:00</OUTTIME>"
                + "<ATTHOURS>7:50</ATTHOURS><OFFICEINTIME>08:00:00</OFFICEINTIME><OFFICEOUTTIME>16:00:00</OFFICEOUTTIME>"
                + "<EXCEPTION>" + exception + "</EXCEPTION><EXCEPTIONIN>" + graceIn + "</EXCEPTIONIN>"
                + "<EXCEPTIONOUT>15</EXCEPTIONOUT></ATTENDANCE>";
    }
}
