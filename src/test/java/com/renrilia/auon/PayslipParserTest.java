/*
 * Feeds SOAP envelopes to FAIXMLParser.parseXMLFromResponseString and checks the payslip parsers.
 * For PaySlipDisplay, the result type depends on the payslipLogic of
 * CentralOperator.currentClient. payslipLogic sets that client before a parse, and forgetClient
 * clears it after each test. The PayslipMonth and EmpPaySlip tests parse without setting a client.
 * The items helper turns a SalaryObject list into "description=amount" strings so a whole list
 * compares in one assertion.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules of the payslip replies' parsers in FAIXMLParser that the payslip screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class PayslipParserTest {

    /**
     * The wrapper names do not carry the operation; only the second argument of parse picks the
     * parser.
     */
    private static final String OPEN = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope"
            + " xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><R xmlns=\"http://tempuri.org/\"><Result>";
    private static final String CLOSE = "</Result></R></soap:Body></soap:Envelope>";

    @After
    public void forgetClient() {
        // currentClient is static, so without this a logic set in one test would reach the next.
        CentralOperator.currentClient = null;
    }

    private static Object parse(String data, String operation) {
        return FAIXMLParser.parseXMLFromResponseString(OPEN + data + CLOSE, operation);
    }

    private static void payslipLogic(int logic) {
        // Only the payslip logic argument varies between tests; the other constructor values stay
        // fixed.
        CentralOperator.currentClient = new Client("T", "http://127.0.0.1/", "", "", 2, 1, logic, false,
                new String[0], new String[0], new String[0], true);
    }

    private static List<String> items(List<SalaryObject> list) {
        List<String> texts = new ArrayList<>();
        for (SalaryObject item : list) {
            texts.add(item.DescriptionEn + "=" + item.Amount);
        }
        return texts;
    }

    @Test
    public void paySlipDisplayIsReadByTheParserOfTheClientsPayslipLogic() {
        String reply = "<STATUS>True</STATUS><BASICSALARY>1000</BASICSALARY>";
        payslipLogic(1);
        // Logic 1 gives UnknownDataMembers with the basic salary in DataMember1, and logic 2 gives
        // PayslipObject.Basic.
        assertEquals("1000", ((UnknownDataMembers) parse(reply, "PaySlipDisplay")).DataMember1);
        payslipLogic(2);
        assertEquals("1000", ((PayslipObject) parse(reply, "PaySlipDisplay")).Basic);
        payslipLogic(3);
        // Logic 3 has no parser here, and the result is null.
        assertNull(parse(reply, "PaySlipDisplay"));
    }

    @Test
    public void flatPayslipStopsAtTheFirstEndTagItDoesNotRead() {
        payslipLogic(1);
        // Result closes right after NETSALARY and a second NETSALARY of 1 follows. The parser
        // stops at that end tag, so the net stays 6970.
        UnknownDataMembers whole = (UnknownDataMembers) parse("<STATUS>True</STATUS><MSG/><EMPNO>E1</EMPNO>"
                + "<BASICSALARY>5000</BASICSALARY><ALLOWANCE>2000</ALLOWANCE><OTAMOUNT>120</OTAMOUNT>"
                + "<ADDITION>250</ADDITION><GROSSSALARY>7370</GROSSSALARY><TOTDED>400</TOTDED>"
                + "<NETSALARY>6970</NETSALARY></Result><NETSALARY>1</NETSALARY><Result>", "PaySlipDisplay");
        // DataMember7 holds status, 1 basic, 2 allowance, 3 overtime, 4 gross, 5 total deductions,
        // 6 net, and 8 addition.
        assertEquals("True 5000 2000 120 7370 400 6970 250", whole.DataMember7 + " " + whole.DataMember1 + " "
                + whole.DataMember2 + " " + whole.DataMember3 + " " + whole.DataMember4 + " " + whole.DataMember5 + " "
                + whole.DataMember6 + " " + whole.DataMember8);

        // The end tag of OTHER stops the read, so BASICSALARY after it is never taken; status,
        // read before it, is.
        UnknownDataMembers cut = (UnknownDataMembers) parse("<STATUS>True</STATUS><OTHER>x</OTHER>"
                + "<BASICSALARY>5000</BASICSALARY>", "PaySlipDisplay");
        assertEquals("True", cut.DataMember7);
        assertNull(cut.DataMember1);
    }

    @Test
    public void itemisedPayslipListsEachSectionsChildrenByTag() {
        payslipLogic(2);
        // OTAMOUNT inside ALLOWANCE goes to Overtime, not to the allowance list. OTHER outside any
        // section is dropped.
        PayslipObject payslip = (PayslipObject) parse("<STATUS>True</STATUS><MSG>ok</MSG><EMPNO>E1</EMPNO>"
                + "<BASICSALARY>1000</BASICSALARY><ALLOWANCE><HOUSING>500</HOUSING><OTAMOUNT>10</OTAMOUNT>"
                + "<TRANSPORT>200</TRANSPORT></ALLOWANCE><EXTRADAYSAMOUNT>3</EXTRADAYSAMOUNT><OTHER>9</OTHER>"
                + "<TOTADDCTION><BONUS>5</BONUS></TOTADDCTION><GROSSSALARY>1718</GROSSSALARY>"
                + "<TOTDEDACTION><LOAN>100</LOAN><ABSENCE>0.000</ABSENCE></TOTDEDACTION><NETSALARY>1618</NETSALARY>",
                "PaySlipDisplay");
        assertEquals("True ok 1000 10 3 1718 1618", payslip.Status + " " + payslip.MSG + " " + payslip.Basic + " "
                + payslip.Overtime + " " + payslip.ExtraDays + " " + payslip.GrossSalary + " " + payslip.NetSalary);
        // List entries are named by their element tag, and amounts stay as text, so 0.000 keeps
        // its zeros.
        assertEquals("[HOUSING=500, TRANSPORT=200]", items(payslip.AllowancesArray).toString());
        assertEquals("[BONUS=5]", items(payslip.AdditionsArray).toString());
        assertEquals("[LOAN=100, ABSENCE=0.000]", items(payslip.DeductionsArray).toString());
    }

    @Test
    public void closingAnySectionEndsAllSections() {
        payslipLogic(2);
        // ALLOWANCE closes with text, so HOUSING after it is outside every section. TOTDEDACTION
        // opens while additions are still open, and LOAN stays in additions. Its end tag closes
        // everything, so FINE is lost.
        PayslipObject payslip = (PayslipObject) parse("<STATUS>True</STATUS><ALLOWANCE>2000</ALLOWANCE>"
                + "<HOUSING>500</HOUSING><TOTADDCTION><BONUS>5</BONUS><TOTDEDACTION><LOAN>100</LOAN></TOTDEDACTION>"
                + "<FINE>7</FINE></TOTADDCTION>", "PaySlipDisplay");
        assertTrue(payslip.AllowancesArray.isEmpty());
        assertEquals("[BONUS=5, LOAN=100]", items(payslip.AdditionsArray).toString());
        assertTrue(payslip.DeductionsArray.isEmpty());
    }

    @Test
    public void eachPayMonthListGivesOnePeriodFromItsLastMonthAndYear() {
        // The second list has two month-year pairs, and only the last one (5/2021) is kept. The
        // pair outside any PAYMONTHLIST gives no entry.
        DataWrapper months = (DataWrapper) parse("<STATUS>True</STATUS><MSG>ok</MSG>"
                + "<PAYMONTHLIST><PAYMONTH>3</PAYMONTH><PAYYEAR>2020</PAYYEAR></PAYMONTHLIST>"
                + "<PAYMONTHLIST><PAYMONTH>4</PAYMONTH><PAYYEAR>2020</PAYYEAR><PAYMONTH>5</PAYMONTH><PAYYEAR>2021</PAYYEAR></PAYMONTHLIST>"
                + "<PAYMONTH>6</PAYMONTH><PAYYEAR>2022</PAYYEAR>", "PayslipMonth");
        assertEquals("True", months.DataMember2);
        assertEquals("ok", months.DataMember1);
        List<String> periods = new ArrayList<>();
        for (UnknownDataMembers m : months.myObjects) {
            periods.add(m.DataMember1 + "/" + m.DataMember2);
        }
        // DataMember1 holds the month and DataMember2 the year.
        assertEquals("[3/2020, 5/2021]", periods.toString());
    }

    @Test
    public void empPaySlipItemsStartAtTitleAndEndAtItem() {
        // Both item and ITEM end an entry. title starts it, and EmpNo does not become an entry.
        DataWrapper payslip = (DataWrapper) parse("<STATUS>True</STATUS><MSG/><EmpNo>E1</EmpNo>"
                + "<item><title>Basic Salary</title><title_ar>الراتب</title_ar><style>3</style><value>5000.000</value></item>"
                + "<ITEM><title>Net Salary</title><style>2</style><value>6970.000</value></ITEM>", "EmpPaySlip");
        assertEquals("True", payslip.DataMember2);
        assertEquals(2, payslip.salaryObjects.size());
        SalaryObject basic = payslip.salaryObjects.get(0);
        assertEquals("Basic Salary|الراتب|3|5000.000", basic.DescriptionEn + "|" + basic.DescriptionAr + "|"
                + basic.Style + "|" + basic.Amount);
        SalaryObject net = payslip.salaryObjects.get(1);
        // The second item has no title_ar, so its Arabic description stays null.
        assertEquals("Net Salary|null|2|6970.000", net.DescriptionEn + "|" + net.DescriptionAr + "|" + net.Style + "|" + net.Amount);
    }
}
