/*
 * Signs in, opens each payslip screen and compares its rows, read back as text by lines(), and its
 * period spinner, read by periods(), with payslips held by `service`. held finds E1001's payslip a
 * given number of months back, so a test can change or remove it before the screen loads it. label
 * and money build the expected spinner text and amounts. Client ALG001 reaches PayslipBL3Activity
 * through tile "3" and SHR002 reaches PayslipBL2Activity. Logic 1 is set on the current client and
 * PayslipActivity is opened directly.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import auon.stub.StandInWebService;

import java.math.BigDecimal;
import java.time.YearMonth;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The three payslip screens, each chosen by the client's payslipLogic, against the stand-in service. */
public class PayslipTest extends ScreenTestBase {

    @Test
    public void logic3ShowsPeriodsHeaderAndStyledItemsOfTheChosenPeriod() throws Exception {
        DashboardActivity dashboard = signIn("ALG001", "employee", "emp123");
        // settle runs before the tile is tapped, so the dashboard has finished its own calls.
        settle();
        // The first period shown is one month back. These edits to the payslip two months back
        // appear only once index 1 is picked.
        StandInWebService.Payslip older = held(2);
        older.basic = new BigDecimal("5500.000");
        older.extraDays = new BigDecimal("200.000");
        tapTile(dashboard, "3");
        PayslipBL3Activity screen = next(dashboard, PayslipBL3Activity.class);
        // Rows are filled by a service call, so the test waits until some exist.
        waitUntil(() -> lines(screen).size() > 0);

        // Three periods, newest first: one, two and three months back.
        assertEquals(Arrays.asList(label(1), label(2), label(3)), periods(screen));
        assertEquals("Sara Ahmed (E1001)", text(screen, R.id.lblEmployeeName));
        assertEquals("Finance", text(screen, R.id.lblDepartment));
        // The first period's Extra Days row has only a title, while after extraDays is set the
        // older one shows a value. Deductions are prefixed with "- ", and logic 3 adds a Total
        // Deductions row.
        assertEquals(Arrays.asList("Basic Salary : 5000.000", "Housing Allowance : 1500.000",
                "Transport Allowance : 500.000", "Overtime : 120.000", "Extra Days", "Bonus : 250.000",
                "Gross Salary : 7370.000", "- Loan : 300.000", "- Absence : 100.000",
                "Total Deductions : 400.000", "Net Salary : 6970.000"), lines(screen));
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linearRowLayout);
        // Child 6 is the gross row. Its colored background and white value text are what mark it
        // out.
        LinearLayout gross = (LinearLayout) rows.getChildAt(6);
        assertEquals(Color.parseColor("#eea801"), ((ColorDrawable) gross.getBackground()).getColor());
        assertEquals(screen.getResources().getColor(R.color.White), ((TextView) gross.getChildAt(2)).getCurrentTextColor());
        // Deduction values, here the loan at child 7, are shown in red.
        TextView loan = (TextView) ((LinearLayout) rows.getChildAt(7)).getChildAt(2);
        assertEquals(screen.getResources().getColor(R.color.Red), loan.getCurrentTextColor());

        pick(screen, 1);
        // Gross and net are recomputed from the changed basic and extra days of the older payslip.
        assertEquals("Gross Salary : " + money(older.gross()), lines(screen).get(6));
        assertEquals("Extra Days : 200.000", lines(screen).get(4));
        assertEquals("Net Salary : " + money(older.net()), lines(screen).get(10));
    }

    @Test
    public void logic3RefusesAPeriodTheServiceNoLongerHoldsWithItsMessage() throws Exception {
        DashboardActivity dashboard = signIn("ALG001", "employee", "emp123");
        settle();
        tapTile(dashboard, "3");
        PayslipBL3Activity screen = next(dashboard, PayslipBL3Activity.class);
        waitUntil(() -> lines(screen).size() > 0);
        // Three months back is spinner index 2. It is removed after the periods loaded, so the
        // spinner still lists it.
        YearMonth gone = YearMonth.now().minusMonths(3);
        service.payslips.remove(held(3));

        ((Spinner) screen.findViewById(R.id.spinnerMonthYear)).setSelection(2);
        // Waits for the progress dialog to be replaced before reading the service's message.
        waitUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        assertEquals("No payslip for " + gone.getMonthValue() + "/" + gone.getYear(), alertMessage());
    }

    @Test
    public void logic2ShowsNamedItemsAndTotalsOfTheChosenPeriod() throws Exception {
        DashboardActivity dashboard = signIn("SHR002", "employee", "emp123");
        settle();
        // Raises housing and zeroes the loan on the payslip three months back.
        StandInWebService.Payslip older = held(3);
        older.allowances.put("HOUSING", new BigDecimal("1800.000"));
        older.deductions.put("LOAN", new BigDecimal("0.000"));
        tapTile(dashboard, "3");
        PayslipBL2Activity screen = next(dashboard, PayslipBL2Activity.class);
        waitUntil(() -> lines(screen).size() > 0);

        assertEquals(Arrays.asList(label(1), label(2), label(3)), periods(screen));
        // Unlike logic 3, Extra Days shows 0.000, deductions have no "- " prefix, and there is no
        // Total Deductions row.
        assertEquals(Arrays.asList("Basic Salary : 5000.000", "Housing Allowance : 1500.000",
                "Transport Allowance : 500.000", "Overtime : 120.000", "Extra Days : 0.000", "Bonus : 250.000",
                "Gross Salary : 7370.000", "Loan : 300.000", "Absence : 100.000", "Net Salary : 6970.000"), lines(screen));

        pick(screen, 2);
        // The loan, set to zero, is not listed here, while Absence still is.
        assertEquals(Arrays.asList("Basic Salary : 5000.000", "Housing Allowance : 1800.000",
                "Transport Allowance : 500.000", "Overtime : 120.000", "Extra Days : 0.000", "Bonus : 250.000",
                "Gross Salary : " + money(older.gross()), "Absence : 100.000",
                "Net Salary : " + money(older.net())), lines(screen));
    }

    @Test
    public void logic1ShowsTheFlatPayslipOfTheFirstPeriod() throws Exception {
        signIn("SHR002", "employee", "emp123");
        settle();
        // Logic 1 is set on the signed-in client, and the screen is opened directly instead of
        // through the tile.
        CentralOperator.currentClient.payslipLogic = 1;
        PayslipActivity screen = open(PayslipActivity.class);
        waitUntil(() -> lines(screen).size() > 0);

        assertEquals(Arrays.asList(label(1), label(2), label(3)), periods(screen));
        assertEquals("Sara Ahmed (E1001)", text(screen, R.id.lblEmployeeName));
        StandInWebService.Payslip shown = held(1);
        // The flat payslip shows allowances and deductions as single totals instead of named
        // items.
        assertEquals(Arrays.asList("Basic Salary : 5000.000", "Allowances : 2000.000", "Overtime : 120.000",
                "Additions : 250.000", "Gross Salary : " + money(shown.gross()), "Deductions : 400.000",
                "Net Salary : " + money(shown.net())), lines(screen));
    }

    /** E1001's payslip of the month that many months back, as the service holds it. */
    private StandInWebService.Payslip held(int monthsBack) {
        // Counts months back from the current month, matching how label builds the spinner text.
        YearMonth ym = YearMonth.now().minusMonths(monthsBack);
        for (StandInWebService.Payslip p : service.payslips) {
            if (p.empNo.equals("E1001") && p.month == ym.getMonthValue() && p.year == ym.getYear()) {
                return p;
            }
        }
        // A missing payslip fails the test here instead of returning null to the caller.
        throw new AssertionError("no payslip " + ym);
    }

    private static String label(int monthsBack) {
        YearMonth ym = YearMonth.now().minusMonths(monthsBack);
        // Gives the full English month name followed by the year.
        return ym.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + ym.getYear();
    }

    private static String money(BigDecimal amount) {
        // Pads to three decimals, so 7370 becomes "7370.000". Without a rounding mode, an amount
        // with more than three decimals would throw ArithmeticException.
        return amount.setScale(3).toPlainString();
    }

    private static List<String> periods(Activity screen) {
        Spinner spinner = (Spinner) screen.findViewById(R.id.spinnerMonthYear);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            labels.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return labels;
    }

    /** Picks the period at that position and waits for its rows to replace the shown ones. */
    private static void pick(Activity screen, int position) throws Exception {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linearRowLayout);
        // The current first row is kept so the wait can tell when the rows are rebuilt.
        View first = rows.getChildAt(0);
        ((Spinner) screen.findViewById(R.id.spinnerMonthYear)).setSelection(position);
        // Waits until a different first-row object appears; a change of text alone in the same
        // view would not end the wait.
        waitUntil(() -> rows.getChildAt(0) != first);
    }

    /** Each row as its title, separator and value, spaces trimmed and joined by one space. */
    private static List<String> lines(Activity screen) {
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.linearRowLayout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            StringBuilder b = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Each part is trimmed and inner space runs collapsed, so "Basic Salary", " : "
                // and "5000.000" join as "Basic Salary : 5000.000". Empty parts are skipped, so a
                // row with a blank value yields its title alone.
                String part = ((TextView) row.getChildAt(j)).getText().toString().trim().replaceAll(" +", " ");
                if (!part.isEmpty()) {
                    b.append(b.length() > 0 ? " " : "").append(part);
                }
            }
            texts.add(b.toString());
        }
        return texts;
    }
}
