/*
 * Unit tests for CentralOperator's static helpers, run under Robolectric because
 * getFormattedJoiningDate takes a Context. The joining-date cases are built relative to today, so
 * they hold on any run day. The key test sets currentEmployee, since the key embeds its EMPNO, and
 * clears it afterwards.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.ParseException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** CentralOperator's md5, joining-date and date/time helpers. */
@RunWith(RobolectricTestRunner.class)
public class CentralOperatorRulesTest {

    /**
     * ISO is the input form getFormattedJoiningDate accepts, SHOWN the form it returns.
     */
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("dd-MM-yyyy", Locale.ENGLISH);

    private static String joined(LocalDate date) throws ParseException {
        Context c = RuntimeEnvironment.getApplication();
        return CentralOperator.getFormattedJoiningDate(ISO.format(date), c);
    }

    @Test
    public void md5IsLowerCaseHexOfTheUtf8Bytes() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", CentralOperator.md5("abc"));
        // Leading zero bytes keep their two digits.
        assertEquals("0000000018e6137ac2caab16074784a6", CentralOperator.md5("jk8ssl"));
        // The expected hash for non-ASCII text comes from the JDK's own MD5 over the UTF-8 bytes,
        // so the check pins the encoding.
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest("كلمة123".getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        assertEquals(hex.toString(), CentralOperator.md5("كلمة123"));
    }

    @Test
    public void joiningDateShowsYearsAndMonthsServed() throws Exception {
        LocalDate today = LocalDate.now();
        // Leftover days are dropped: 3 years 5 months 2 days reads "3 Years 5 Months".
        LocalDate d = today.minusYears(3).minusMonths(5).minusDays(2);
        assertEquals(SHOWN.format(d) + " (3 Years 5 Months)", joined(d));
        // Counts of one take the singular word.
        d = today.minusYears(1).minusMonths(1);
        assertEquals(SHOWN.format(d) + " (1 Year 1 Month)", joined(d));
        // A zero month count is left out.
        d = today.minusYears(2).minusDays(3);
        assertEquals(SHOWN.format(d) + " (2 Years)", joined(d));
        d = today.minusMonths(7).minusDays(1);
        assertEquals(SHOWN.format(d) + " (7 Months)", joined(d));
        // Under a month, and a date in the future, both read "0 Month".
        d = today.minusDays(20);
        assertEquals(SHOWN.format(d) + " (0 Month)", joined(d));
        d = today.plusDays(10);
        assertEquals(SHOWN.format(d) + " (0 Month)", joined(d));
        try {
            // A slashed date is not in the ISO form and makes the helper throw.
            CentralOperator.getFormattedJoiningDate("10/03/2019", RuntimeEnvironment.getApplication());
            fail("an unreadable date must throw, the dashboard then shows it as it came");
        } catch (ParseException expected) {
            // the dashboard's fallback
        }
    }

    @Test
    public void timesAndDatesForTheScreensAndTheService() {
        assertEquals("13:02", CentralOperator.getTimeString4Display4mWS("13:02:00"));
        // An empty time shows as "-".
        assertEquals("-", CentralOperator.getTimeString4Display4mWS(""));

        assertEquals(40, CentralOperator.getTimeDiff("08:00:00", "08:40:00"));
        // -1 when either time is empty.
        assertEquals(-1, CentralOperator.getTimeDiff("", ""));
        assertEquals(-1, CentralOperator.getTimeDiff("08:00:00", ""));

        // The month argument counts from zero, so 7 gives month 08.
        assertEquals("2017-08-01", CentralOperator.getDateStringFromVariables(2017, 7, 1));
        assertEquals("01-08-2017", CentralOperator.getDateStringFromVariables4Hatim(2017, 7, 1));

        // The short day form gains its weekday; other forms come back unchanged.
        assertEquals("Monday, 28 August 2017", CentralOperator.getDateStringExtended("28 Aug 2017"));
        assertEquals("2017-08-28", CentralOperator.getDateStringExtended("2017-08-28"));
    }

    @Test
    public void attendanceKeyIsDateCaseAndEmployee() {
        CentralOperator.currentEmployee = new Employee();
        CentralOperator.currentEmployee.EMPNO = "E1001";
        assertEquals("28/08/2017/IN/E1001", CentralOperator.getKeyForCaseAndAttDate("IN", "28 Aug 2017"));
        // A day that does not exist gives an empty key.
        assertEquals("", CentralOperator.getKeyForCaseAndAttDate("IN", "31 Feb 2018"));
        // Resets the shared static so other tests start without an employee.
        CentralOperator.currentEmployee = null;
    }
}
