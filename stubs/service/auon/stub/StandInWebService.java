/*
 * Stand-in for the company's SOAP web service (.NET style, namespace http://tempuri.org/), which can't
 * be had here. It answers every operation the app calls, at any <module>.asmx path, dispatching on the
 * operation element inside soap:Body, and serves images/<EMPNO>.png|.jpg as a plain solid-colour image.
 * Its data lives in memory, in the public fields below, seeded at start (employees, leave types, leaves,
 * attendance punches, payslips, a task, announcements); every answer is computed from that data and
 * the request. Replies are shaped for the app's FAIXMLParser: unprefixed text-only leaves in the order
 * each parser needs, no soap:Header.
 *
 * Run: java stubs/service/auon/stub/StandInWebService.java [port]   (default 8089, binds 127.0.0.1)
 * Tests: StandInWebService s = StandInWebService.start(0); s.url(); ... s.stop();
 */
package auon.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StandInWebService {

    public static class Employee {
        public String empNo, login, passwordMd5, name, designation, deptCode, deptName, locCode, locName,
                secCode, secName, managerNo, sessionId = "";
        public LocalDate joinDate;
        public boolean isManager, isAdmin;
        public int lastYearBalance = 5;
        public Map<String, Integer> entitlements = new LinkedHashMap<>();
    }

    public static class LeaveType {
        public String id, nameEn, nameAr;
        public LeaveType(String id, String nameEn, String nameAr) { this.id = id; this.nameEn = nameEn; this.nameAr = nameAr; }
    }

    /** status: "Pending", "Approved" or "Rejected". */
    public static class LeaveApplication {
        public int applicationNo, days;
        public String empNo, typeId, regRemark = "", handOverTo = "", recomBy = "", status = "Pending", managerRemarks = "", decidedBy = "";
        public LocalDate from, to, appDate;
    }

    /** One day's punches; inTime/outTime "HH:mm:ss" or "" when missing. */
    public static class AttendanceDay {
        public String empNo, inTime, outTime, officeIn = "08:00:00", officeOut = "16:00:00";
        public LocalDate date;
        public int graceIn = 15, graceOut = 15;
        public AttendanceDay(String empNo, LocalDate date, String inTime, String outTime) {
            this.empNo = empNo; this.date = date; this.inTime = inTime; this.outTime = outTime;
        }
    }

    /** tCode is the app's key dd/MM/yyyy/IN|OUT/EMPNO; status "Pending", "Approved" or "Rejected". */
    public static class AttendanceException {
        public int tranId;
        public String tCode, empNo, attStatus, justification, attachment, status = "Pending";
        public LocalDate attDate;
        public LocalDateTime filedAt;
    }

    public static class Payslip {
        public String empNo;
        public int month, year;
        public BigDecimal basic, overtime, extraDays;
        public Map<String, BigDecimal> allowances = new LinkedHashMap<>(), additions = new LinkedHashMap<>(), deductions = new LinkedHashMap<>();
        public BigDecimal gross() { return basic.add(sum(allowances)).add(sum(additions)).add(extraDays).add(overtime); }
        public BigDecimal totalDeductions() { return sum(deductions); }
        public BigDecimal net() { return gross().subtract(totalDeductions()); }
    }

    /** status "Pending" on insert. */
    public static class ServiceRequest {
        public int requestId, serviceTypeId;
        public String empNo, description, deliveryMethod, email, locCode, deptCode, status = "Pending";
        public LocalDate requestDate;
    }

    /** assignedByRemarks "" until the manager reviews, then "Manager Approved|text" / "Manager Rejected|text". */
    public static class Task {
        public int id, percComplete;
        public String subject, details, status, priority, assignedBy, assignedTo, assignedByRemarks = "", assignedToRemarks = "";
        public LocalDate startDate, dueDate, completionDate;
    }

    public static class Expense {
        public int id, expenseTypeId;
        public String empNo, amount, currencyId, remarks, costCenterCode, createdBy, imageBase64;
        public LocalDate requestDate;
    }

    public static class Announcement {
        public int id;
        public String title, textEn, textAr, status = "Active", createdBy;
        public LocalDate startDate, endDate, createdDate;
    }

    public final List<Employee> employees = new ArrayList<>();
    public final List<LeaveType> leaveTypes = new ArrayList<>();
    public final List<LeaveApplication> leaves = new ArrayList<>();
    public final List<AttendanceDay> attendance = new ArrayList<>();
    public final List<AttendanceException> exceptions = new ArrayList<>();
    public final List<Payslip> payslips = new ArrayList<>();
    public final List<ServiceRequest> serviceRequests = new ArrayList<>();
    public final List<Task> tasks = new ArrayList<>();
    public final List<Expense> expenses = new ArrayList<>();
    public final List<Announcement> announcements = new ArrayList<>();
    /** EMPNO -> push token (RegisterDevice). */
    public final Map<String, String> devices = new LinkedHashMap<>();
    /** EMPNO -> last SMS pass code sent (SendSMSPassCode). */
    public final Map<String, String> passCodes = new LinkedHashMap<>();
    /** Operations answered with a server fault, as when the service fails for them. */
    public final Set<String> failing = new HashSet<>();

    private int nextId = 1001;
    private final Random random = new Random();
    private HttpServer server;

    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd", Locale.ENGLISH);
    static final DateTimeFormatter ATTDATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH);
    static final DateTimeFormatter SLASHED = DateTimeFormatter.ofPattern("dd/MM/yyyy", Locale.ENGLISH);
    static final String[][] ITEM_TITLES = {
        {"HOUSING", "Housing Allowance", "بدل سكن"}, {"TRANSPORT", "Transport Allowance", "بدل نقل"},
        {"BONUS", "Bonus", "مكافأة"}, {"LOAN", "Loan", "قرض"}, {"ABSENCE", "Absence", "غياب"}};

    public static void main(String[] args) throws IOException {
        StandInWebService s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("Stand-in web service listening on " + s.url());
    }

    public static StandInWebService start(int port) throws IOException {
        StandInWebService s = new StandInWebService();
        s.seed();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/"; }

    public void stop() { server.stop(0); }

    // ---- seed data -------------------------------------------------------------------------------

    private void seed() {
        LocalDate today = LocalDate.now();
        leaveTypes.add(new LeaveType("01", "Annual Leave", "إجازة سنوية"));
        leaveTypes.add(new LeaveType("02", "Sick Leave", "إجازة مرضية"));
        leaveTypes.add(new LeaveType("03", "Emergency Leave", "إجازة طارئة"));
        leaveTypes.add(new LeaveType("04", "Unpaid Leave", "إجازة بدون راتب"));
        addEmployee("E1001", "employee", "emp123", "Sara Ahmed", "Accountant", "FIN", "Finance", "2019-03-10", "M2001", false, false);
        addEmployee("M2001", "manager", "mgr123", "Omar Khalid", "Finance Manager", "FIN", "Finance", "2015-06-01", "", true, false);
        addEmployee("A3001", "admin", "adm123", "Layla Hassan", "HR Administrator", "HR", "Human Resources", "2017-01-15", "", false, true);

        LeaveApplication past = new LeaveApplication();
        past.applicationNo = nextId++; past.empNo = "E1001"; past.typeId = "01";
        past.from = today.minusDays(60); past.to = today.minusDays(58); past.days = 3; past.appDate = today.minusDays(70);
        past.regRemark = "Family visit"; past.status = "Approved"; past.decidedBy = "M2001";
        leaves.add(past);

        // Newest first: present, late, early exit, absent, not signed out, not signed in, then present.
        String[][] pattern = {{"07:55:00", "16:05:00"}, {"08:40:00", "16:00:00"}, {"07:58:00", "15:10:00"}, {"", ""},
                {"08:02:00", ""}, {"", "16:01:00"}};
        for (Employee e : employees) {
            int n = 0;
            for (int back = 1; back <= 10; back++) {
                LocalDate d = today.minusDays(back);
                if (d.getDayOfWeek() == DayOfWeek.FRIDAY) continue;
                String[] times = n < pattern.length ? pattern[n] : new String[] {"07:50:00", "16:00:00"};
                attendance.add(new AttendanceDay(e.empNo, d, times[0], times[1]));
                n++;
            }
            for (int back = 3; back >= 1; back--) {
                YearMonth ym = YearMonth.from(today).minusMonths(back);
                Payslip p = new Payslip();
                p.empNo = e.empNo; p.month = ym.getMonthValue(); p.year = ym.getYear();
                p.basic = money("5000"); p.overtime = money("120"); p.extraDays = money("0");
                p.allowances.put("HOUSING", money("1500")); p.allowances.put("TRANSPORT", money("500"));
                p.additions.put("BONUS", money("250"));
                p.deductions.put("LOAN", money("300")); p.deductions.put("ABSENCE", money("100"));
                payslips.add(p);
            }
        }

        Task t = new Task();
        t.id = nextId++; t.subject = "Prepare monthly report"; t.details = "Prepare the finance report for last month and share it with the team.";
        t.startDate = today.minusDays(1); t.dueDate = today.plusDays(6); t.status = "Not Started"; t.priority = "High";
        t.assignedBy = "M2001"; t.assignedTo = "E1001";
        tasks.add(t);

        addAnnouncement("Office hours", "Office hours during the holiday period are 8:00 to 14:00.",
                "ساعات العمل خلال فترة العطلة من 8:00 إلى 14:00.", today.minusDays(5), today.plusDays(25));
        addAnnouncement("Health check", "The annual health check takes place in the main building next week.",
                "يقام الفحص الصحي السنوي في المبنى الرئيسي الأسبوع القادم.", today.minusDays(2), today.plusDays(10));
    }

    private void addEmployee(String no, String login, String password, String name, String designation, String deptCode,
                             String deptName, String joined, String manager, boolean isManager, boolean isAdmin) {
        Employee e = new Employee();
        e.empNo = no; e.login = login; e.passwordMd5 = md5(password); e.name = name; e.designation = designation;
        e.deptCode = deptCode; e.deptName = deptName; e.locCode = "HO"; e.locName = "Head Office"; e.secCode = deptCode;
        e.secName = deptName; e.joinDate = LocalDate.parse(joined); e.managerNo = manager; e.isManager = isManager; e.isAdmin = isAdmin;
        e.entitlements.put("01", 30); e.entitlements.put("02", 15); e.entitlements.put("03", 5); e.entitlements.put("04", 30);
        employees.add(e);
    }

    private Announcement addAnnouncement(String title, String en, String ar, LocalDate start, LocalDate end) {
        Announcement a = new Announcement();
        a.id = nextId++; a.title = title; a.textEn = en; a.textAr = ar; a.startDate = start; a.endDate = end;
        a.createdBy = "A3001"; a.createdDate = LocalDate.now();
        announcements.add(a);
        return a;
    }

    // ---- HTTP ------------------------------------------------------------------------------------

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "text/xml; charset=utf-8";
        byte[] body;
        try {
            String path = ex.getRequestURI().getPath();
            Matcher img = Pattern.compile(".*/images/([^/]+)\\.(png|jpg)").matcher(path);
            if ("GET".equals(ex.getRequestMethod()) && img.matches() && employee(img.group(1)) != null) {
                boolean png = img.group(2).equals("png");
                body = image(img.group(1), png ? "png" : "jpg");
                // Sent as plain bytes: the app reads them with URL.getContent(), which must hand back a
                // stream (a JVM host maps image/* types to its own image objects).
                type = "application/octet-stream";
            } else if ("POST".equals(ex.getRequestMethod()) && path.endsWith(".asmx")) {
                Map<String, String> p = new LinkedHashMap<>();
                String op = parseRequest(ex.getRequestBody(), p);
                String result = failing.contains(op) ? null : answer(op, p);
                if (result == null) {
                    code = 500;
                    body = fault("Server did not recognize the operation " + op);
                } else {
                    body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                            + "<soap:Body><" + op + "Response xmlns=\"http://tempuri.org/\"><" + op + "Result>" + result
                            + "</" + op + "Result></" + op + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
                }
            } else {
                code = 404;
                type = "text/plain; charset=utf-8";
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            code = 500;
            body = fault(String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** Reads the SOAP body: returns the operation's local name and puts each child's local name and text in p. */
    private static String parseRequest(InputStream in, Map<String, String> p) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Node soapBody = f.newDocumentBuilder().parse(in).getElementsByTagNameNS("*", "Body").item(0);
        Element op = null;
        for (Node n = soapBody.getFirstChild(); n != null && op == null; n = n.getNextSibling()) {
            if (n instanceof Element) op = (Element) n;
        }
        for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) p.put(n.getLocalName(), n.getTextContent());
        }
        return op.getLocalName();
    }

    private static byte[] fault(String text) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + clean(text) + "</faultstring></soap:Fault>"
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] image(String empNo, String format) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x404040 | (empNo.hashCode() & 0xBFBFBF)));
        g.fillRect(0, 0, 64, 64);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    // ---- reply builder ---------------------------------------------------------------------------

    /**
     * Text-only leaves in the order added. The app's parser escapes a bare '&' before parsing, so
     * '&' is sent as it is and '<' as "&lt;".
     */
    static final class Xml {
        final StringBuilder b = new StringBuilder();
        Xml leaf(String name, Object value) {
            b.append('<').append(name).append('>').append(clean(value == null ? "" : String.valueOf(value))).append("</").append(name).append('>');
            return this;
        }
        Xml open(String name) { b.append('<').append(name).append('>'); return this; }
        Xml close(String name) { b.append("</").append(name).append('>'); return this; }
        Xml status(boolean ok, String msg) { return leaf("STATUS", ok ? "True" : "False").leaf("MSG", msg); }
        public String toString() { return b.toString(); }
    }

    static String clean(String s) { return s.replace("<", "&lt;"); }

    // ---- operations ------------------------------------------------------------------------------

    /** The inner XML of <OP>Result, or null for an unknown operation. */
    String answer(String op, Map<String, String> p) {
        LocalDate today = LocalDate.now();
        String lang = first(p, "Lang", "lang", "LanguageOption", "plang");
        boolean ar = "ar".equals(lang);
        Xml r = new Xml();
        switch (op) {
            case "LoginCheck": {
                Employee e = null;
                for (Employee x : employees) if (x.login.equalsIgnoreCase(v(p, "LoginName").trim())) e = x;
                if (e == null || !e.passwordMd5.equalsIgnoreCase(v(p, "Password"))) return r.status(false, "Invalid user name or password").toString();
                e.sessionId = String.valueOf(10000000 + random.nextInt(90000000));
                return r.leaf("EMPNO", e.empNo).leaf("LOGINNAME", e.login).status(true, "Login successful")
                        .leaf("DEVICESTATUS", "True").leaf("SESSIONID", e.sessionId).toString();
            }
            case "ChangePassword": {
                Employee e = employee(v(p, "EmpNo"));
                if (e == null || !e.passwordMd5.equalsIgnoreCase(v(p, "OldPassword"))) return r.status(false, "The current password is wrong").toString();
                if (v(p, "NewPassword").length() != 32) return r.status(false, "The new password is not valid").toString();
                e.passwordMd5 = v(p, "NewPassword").toLowerCase(Locale.ENGLISH);
                return r.status(true, "Your password has been changed").toString();
            }
            case "ForgotPassword": {
                for (Employee e : employees) {
                    if (e.login.equalsIgnoreCase(v(p, "LoginName").trim())) return r.status(true, "Password reset instructions have been sent to your registered e-mail.").toString();
                }
                return r.status(false, "Unknown user name").toString();
            }
            case "LeaveRegHeaderDisplay": {
                Employee e = employee(v(p, "EmpNo"));
                if (e == null) return r.status(false, "Unknown employee").toString();
                String typeId = v(p, "LeaveTypeCode");
                return r.leaf("EMPNO", e.empNo).leaf("EMPNAME", e.name).leaf("DESIGNATION", e.designation).leaf("LOCCODE", e.locCode)
                        .leaf("LOCNAME", e.locName).leaf("DEPTCODE", e.deptCode).leaf("DEPTNAME", e.deptName).leaf("SECCODE", e.secCode)
                        .leaf("SECNAME", e.secName).leaf("JOINDATE", ISO.format(e.joinDate)).leaf("LEAVEBALANCE", eligible(e, typeId))
                        .leaf("LEAVEDAYSPENDFORAPPR", leaveDays(e.empNo, typeId, "Pending")).leaf("REJOINDATE", "")
                        .leaf("EMPTYPE", "Staff").status(true, "").toString();
            }
            case "CheckTypeLogin": {
                Employee e = employee(v(p, "Empno"));
                if (e == null) return r.status(false, "Unknown employee").toString();
                return r.status(true, "").leaf("isManager", e.isManager ? "True" : "False").leaf("isAdmin", e.isAdmin ? "True" : "False").toString();
            }
            case "TotalNotification": {
                Employee e = employee(v(p, "Empno"));
                if (e == null) return r.status(false, "Unknown employee").toString();
                int total = 0;
                for (LeaveApplication l : leaves) if (l.status.equals("Pending") && isManagerOf(e.empNo, l.empNo)) total++;
                for (AttendanceException x : exceptions) if (x.status.equals("Pending") && isManagerOf(e.empNo, x.empNo)) total++;
                int open = 0;
                for (Task t : tasks) {
                    if (t.assignedTo.equals(e.empNo) && !t.status.equals("Completed") && !t.status.equals("Uncompleted") && !t.status.equals("Cancelled")) open++;
                }
                return r.status(true, "").leaf("TOTAL", total).leaf("TOTALTASKS", open).toString();
            }
            case "AnnouncementFunc": {
                List<Announcement> active = new ArrayList<>();
                for (Announcement a : announcements) {
                    if (a.status.equals("Active") && !today.isBefore(a.startDate) && !today.isAfter(a.endDate)) active.add(a);
                }
                // True with no ANNOUNCEMENT would make the dashboard read an empty list.
                r.status(!active.isEmpty(), active.isEmpty() ? "No announcements" : "");
                for (Announcement a : active) {
                    r.open("ANNOUNCEMENT").leaf("ID", a.id).leaf("TITLE", a.title).leaf("DESCRIPTION", ar ? a.textAr : a.textEn)
                            .leaf("STARTDATE", SLASHED.format(a.startDate)).leaf("ENDDATE", SLASHED.format(a.endDate)).close("ANNOUNCEMENT");
                }
                return r.toString();
            }
            case "SendSMSPassCode": {
                if (employee(v(p, "EmpNo")) == null) return "False";
                passCodes.put(v(p, "EmpNo"), String.valueOf(1000 + random.nextInt(9000)));
                return "True";
            }
            case "VerifyPassCode": {
                String sent = passCodes.get(v(p, "EmpNo"));
                return r.leaf("EMPNO", v(p, "EmpNo")).leaf("PASSCODESTATUS", sent != null && sent.equals(v(p, "PassCode")) ? "True" : "False").toString();
            }
            case "ShowEmpImage":
                return employee(v(p, "EmpNo")) != null ? r.status(true, "").toString() : r.status(false, "No photo").toString();
            case "RegisterDevice": {
                if (employee(v(p, "EmpNo")) == null || v(p, "DeviceId").isEmpty()) return r.status(false, "Unknown employee or device").toString();
                devices.put(v(p, "EmpNo"), v(p, "DeviceId"));
                return r.status(true, "Device registered").toString();
            }
            case "LeaveType": {
                r.status(true, "");
                for (LeaveType t : leaveTypes) r.open("LEAVE").leaf("ID", t.id).leaf("NAME", ar ? t.nameAr : t.nameEn).close("LEAVE");
                return r.toString();
            }
            case "OtherLeaveBalanceCheck":
            case "AnnualLeaveBalanceCheck": {
                Employee e = employee(v(p, "EmpNo"));
                String typeId = v(p, "LeaveTypeCode");
                if (e == null || leaveType(typeId) == null) return r.status(false, "Unknown employee or leave type").toString();
                int current = e.entitlements.containsKey(typeId) ? e.entitlements.get(typeId) - leaveDays(e.empNo, typeId, "Approved") : 0;
                // STATUS and MSG come last: the balance parser does not read them.
                return r.leaf("EMPNO", e.empNo).leaf("CURRYRBAL", current).leaf("LASTYRBAL", lastYear(e, typeId))
                        .leaf("TOTELIGIBLEDAYS", eligible(e, typeId)).leaf("LEAVEDAYSPENDFORAPPR", leaveDays(e.empNo, typeId, "Pending"))
                        .leaf("REJOINDATE", "").status(true, "").toString();
            }
            case "LeaveInsert": {
                Employee e = employee(v(p, "EmpNo"));
                LeaveType t = leaveType(v(p, "LeaveTypeCode"));
                LocalDate from = date(v(p, "FromDate")), to = date(v(p, "ToDate"));
                if (e == null || t == null || from == null || to == null || to.isBefore(from)) {
                    return r.leaf("APPLICATIONNO", "0").status(false, "Invalid leave request").toString();
                }
                for (LeaveApplication l : leaves) {
                    if (l.empNo.equals(e.empNo) && !l.status.equals("Rejected") && !l.from.isAfter(to) && !l.to.isBefore(from)) {
                        return r.leaf("APPLICATIONNO", "-1").status(false, "A leave request already exists for these dates").toString();
                    }
                }
                int days = (int) ChronoUnit.DAYS.between(from, to) + 1;
                int available = eligible(e, t.id) - leaveDays(e.empNo, t.id, "Pending");
                if (!t.id.equals("02") && !t.id.equals("04") && days > available) {
                    return r.leaf("APPLICATIONNO", "0").status(false, "The request exceeds your balance of " + available + " days").toString();
                }
                LeaveApplication l = new LeaveApplication();
                l.applicationNo = nextId++; l.empNo = e.empNo; l.typeId = t.id; l.from = from; l.to = to; l.days = days; l.appDate = today;
                l.regRemark = v(p, "RegRemark"); l.handOverTo = v(p, "HandOverTo"); l.recomBy = v(p, "RecomBy");
                leaves.add(l);
                return r.leaf("APPLICATIONNO", l.applicationNo).status(true, "Your leave request " + l.applicationNo + " has been sent for approval").toString();
            }
            case "LeaveReport": {
                LocalDate from = date(v(p, "DateFrom")), to = date(v(p, "DateTo"));
                int n = 0;
                for (LeaveApplication l : leaves) {
                    if (l.empNo.equals(v(p, "EmpNo")) && (to == null || !l.from.isAfter(to)) && (from == null || !l.to.isBefore(from))) {
                        leaveRecord(r, l);
                        n++;
                    }
                }
                return r.status(true, n == 0 ? "No leave requests in this period" : "").toString();
            }
            case "GetPendingLeavesForApproval": {
                for (LeaveApplication l : leaves) {
                    if (l.status.equals("Pending") && isManagerOf(v(p, "UserEmpNo"), l.empNo)) leaveRecord(r, l);
                }
                return r.status(true, "").toString();
            }
            case "GetLeaveApplicationDetails": {
                LeaveApplication l = leave(v(p, "ApplicationNo"));
                if (l == null || !(l.empNo.equals(v(p, "UserEmpNo")) || isManagerOf(v(p, "UserEmpNo"), l.empNo))) {
                    return r.status(false, "Leave application not found").toString();
                }
                Employee e = employee(l.empNo), recom = employee(l.recomBy), relief = employee(l.handOverTo);
                return r.leaf("APPLICATIONNO", l.applicationNo).leaf("EMPNO", e.empNo).leaf("EMPNAME", e.name).leaf("JOBTITLE", e.designation)
                        .leaf("LOCNAME", e.locName).leaf("DEPTNAME", e.deptName).leaf("SECNAME", e.secName).leaf("LEAVENAME", leaveType(l.typeId).nameEn)
                        .leaf("HANDOVERTO", l.handOverTo).leaf("HANDOVERTOEMPNAME", relief == null ? l.handOverTo : relief.name)
                        .leaf("RECOMBY", l.recomBy).leaf("RECOMBYEMPNAME", recom == null ? l.recomBy : recom.name)
                        .leaf("FROMDATE", ISO.format(l.from)).leaf("TODATE", ISO.format(l.to)).leaf("APPDATE", ISO.format(l.appDate))
                        .leaf("ADDRESSWHILEONLEAVE", "").leaf("REGREMARK", l.regRemark).leaf("SECONDAPPRREMARK", l.managerRemarks)
                        .leaf("SECONDAPPRSTATUS", l.status).leaf("THIRDAPPRREMARK", "").leaf("THIRDAPPRSTATUS", "")
                        .leaf("NOOFDAYS", l.days).leaf("ATTACHMETURL", "").status(true, "").toString();
            }
            case "LeaveApprovalByManager": {
                LeaveApplication l = leave(v(p, "ApplicationNo"));
                String decision = v(p, "ApprovalStatus");
                r.leaf("APPLICATIONNO", v(p, "ApplicationNo"));
                if (l == null || !isManagerOf(v(p, "UserEmpNo"), l.empNo)) return r.status(false, "Leave application not found").toString();
                if (!l.status.equals("Pending")) return r.status(false, "This leave application is already " + l.status).toString();
                if (!decision.equals("Approved") && !decision.equals("Rejected")) return r.status(false, "Unknown decision " + decision).toString();
                if (decision.equals("Rejected") && v(p, "ManagerRemarks").trim().isEmpty()) return r.status(false, "Please enter remarks").toString();
                l.status = decision;
                l.managerRemarks = v(p, "ManagerRemarks");
                l.decidedBy = v(p, "UserEmpNo");
                return r.status(true, "Leave application " + l.applicationNo + " " + decision.toLowerCase(Locale.ENGLISH)).toString();
            }
            case "EmpAttendance": {
                LocalDate from = date(v(p, "FromDate")), to = date(v(p, "ToDate"));
                int n = 0;
                for (AttendanceDay a : attendance) {
                    if (!a.empNo.equals(v(p, "EmpNo")) || (from != null && a.date.isBefore(from)) || (to != null && a.date.isAfter(to))) continue;
                    boolean sent = false;
                    for (AttendanceException x : exceptions) sent |= x.empNo.equals(a.empNo) && a.date.equals(x.attDate);
                    String hours = "";
                    if (!a.inTime.isEmpty() && !a.outTime.isEmpty()) {
                        long minutes = ChronoUnit.MINUTES.between(LocalTime.parse(a.inTime), LocalTime.parse(a.outTime));
                        hours = String.format(Locale.ENGLISH, "%d:%02d", minutes / 60, minutes % 60);
                    }
                    r.open("ATTENDANCE").leaf("ATTDATE", ATTDATE.format(a.date)).leaf("INTIME", a.inTime).leaf("OUTTIME", a.outTime)
                            .leaf("ATTHOURS", hours).leaf("OFFICEINTIME", a.officeIn).leaf("OFFICEOUTTIME", a.officeOut)
                            .leaf("EXCEPTION", sent ? "1" : "0").leaf("EXCEPTIONIN", a.graceIn).leaf("EXCEPTIONOUT", a.graceOut).close("ATTENDANCE");
                    n++;
                }
                return r.status(true, n == 0 ? "No attendance records in this period" : "").toString();
            }
            case "Insert_Exception": {
                String key = v(p, "T_Code");
                Employee e = employee(v(p, "pEmpno"));
                LocalDate day = date(v(p, "pAtt_date"));
                if (e == null || day == null || key.isEmpty()) return r.status(false, "Invalid exception request").toString();
                if (v(p, "pT_Just").trim().isEmpty()) return r.status(false, "Please enter a justification").toString();
                for (AttendanceException x : exceptions) {
                    if (x.tCode.equals(key) && !x.status.equals("Rejected")) return r.status(false, "An exception for this day has already been sent").toString();
                }
                AttendanceException x = new AttendanceException();
                x.tranId = nextId++; x.tCode = key; x.empNo = e.empNo; x.attDate = day; x.attStatus = v(p, "pStatus");
                x.justification = v(p, "pT_Just"); x.attachment = v(p, "pAttachment"); x.filedAt = LocalDateTime.now().withNano(0);
                exceptions.add(x);
                return r.status(true, "Your exception request " + x.tranId + " has been sent").toString();
            }
            case "Exception_Req_Status": {
                LocalDate from = date(v(p, "pDatefrom")), to = date(v(p, "pDateto"));
                int n = 0;
                for (AttendanceException x : exceptions) {
                    LocalDate filed = x.filedAt.toLocalDate();
                    if (!x.empNo.equals(v(p, "pEmpno")) || (from != null && filed.isBefore(from)) || (to != null && filed.isAfter(to))) continue;
                    r.open("RECORD").leaf("TRANID", x.tranId).leaf("EMPNO", x.empNo).leaf("AttendanceDate", ISO.format(x.attDate))
                            .leaf("LStatus", x.attStatus).leaf("Justification", x.justification).leaf("TransactionDate", ISO.format(filed))
                            .leaf("TransactionTime", x.filedAt.toLocalTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")))
                            .leaf("TransactionStatus", x.status).close("RECORD");
                    n++;
                }
                return r.status(true, n == 0 ? "No exception requests in this period" : "").toString();
            }
            case "Exception_Req_Status_Manager": {
                for (AttendanceException x : exceptions) {
                    if (!x.status.equals("Pending") || !isManagerOf(v(p, "ManagerEmpno"), x.empNo)) continue;
                    Employee e = employee(x.empNo);
                    r.open("RECORD").leaf("TCODE", x.tCode).leaf("ATTENDDATE", ISO.format(x.attDate)).leaf("EMPNAME", e.name)
                            .leaf("EMPNO", e.empNo).leaf("JOBNAME", e.designation).leaf("JUSTIFICATION", x.justification)
                            .leaf("AttSTATUS", x.attStatus).leaf("TransactionDate", ISO.format(x.filedAt.toLocalDate())).close("RECORD");
                }
                return r.status(true, "").toString();
            }
            case "Exception_Action_Manager": {
                String decision = v(p, "pStatus").equals("MngApproved") ? "Approved" : v(p, "pStatus").equals("MngRejected") ? "Rejected" : null;
                for (AttendanceException x : exceptions) {
                    if (x.tCode.equals(v(p, "pT_Code")) && x.status.equals("Pending") && decision != null) {
                        x.status = decision;
                        return r.status(true, "Exception request " + x.tranId + " " + decision.toLowerCase(Locale.ENGLISH)).toString();
                    }
                }
                return r.status(false, "No pending exception request for this day").toString();
            }
            case "PayslipMonth": {
                int n = 0;
                for (int i = payslips.size() - 1; i >= 0; i--) {
                    Payslip s = payslips.get(i);
                    if (!s.empNo.equals(v(p, "EmpNo"))) continue;
                    r.open("PAYMONTHLIST").leaf("PAYMONTH", s.month).leaf("PAYYEAR", s.year).close("PAYMONTHLIST");
                    n++;
                }
                return r.status(n > 0, n == 0 ? "No payslips available" : "").toString();
            }
            case "PaySlipDisplay": {
                Payslip s = payslip(p);
                if (s == null) return r.status(false, "No payslip for " + v(p, "PayMonth") + "/" + v(p, "PayYear")).toString();
                // One reply for both payslip logics. Logic 1's parser returns at the first end tag it does
                // not read, i.e. at </SUMMARY>, after its flat leaves (ALLOWANCE and ADDITION as totals).
                // Logic 2's parser reads the whole document: it takes STATUS, BASICSALARY, OTAMOUNT,
                // GROSSSALARY and NETSALARY from SUMMARY, ignores ADDITION and TOTDED, sees the leaf ALLOWANCE
                // as an empty section, and lists the items of the ALLOWANCE, TOTADDCTION and TOTDEDACTION
                // sections that follow. Extra days (logic 2's own row) are folded into logic 1's ADDITION.
                r.open("SUMMARY").status(true, "").leaf("EMPNO", s.empNo).leaf("BASICSALARY", money(s.basic))
                        .leaf("ALLOWANCE", money(sum(s.allowances))).leaf("OTAMOUNT", money(s.overtime))
                        .leaf("ADDITION", money(sum(s.additions).add(s.extraDays))).leaf("GROSSSALARY", money(s.gross()))
                        .leaf("TOTDED", money(s.totalDeductions())).leaf("NETSALARY", money(s.net())).close("SUMMARY");
                r.leaf("EXTRADAYSAMOUNT", money(s.extraDays));
                section(r, "ALLOWANCE", s.allowances);
                section(r, "TOTADDCTION", s.additions);
                section(r, "TOTDEDACTION", s.deductions);
                return r.toString();
            }
            case "EmpPaySlip": {
                Payslip s = payslip(p);
                if (s == null) return r.status(false, "No payslip for " + v(p, "PayMonth") + "/" + v(p, "PayYear")).toString();
                r.status(true, "").leaf("EmpNo", s.empNo);
                item(r, "Basic Salary", "الراتب الأساسي", "3", money(s.basic));
                for (Map.Entry<String, BigDecimal> m : s.allowances.entrySet()) item(r, m.getKey(), null, "3", money(m.getValue()));
                item(r, "Overtime", "العمل الإضافي", "3", money(s.overtime));
                item(r, "Extra Days", "أيام إضافية", "5", money(s.extraDays));
                for (Map.Entry<String, BigDecimal> m : s.additions.entrySet()) item(r, m.getKey(), null, "3", money(m.getValue()));
                item(r, "Gross Salary", "إجمالي الراتب", "2", money(s.gross()));
                for (Map.Entry<String, BigDecimal> m : s.deductions.entrySet()) item(r, m.getKey(), null, "4", money(m.getValue()));
                item(r, "Total Deductions", "إجمالي الخصومات", "2", money(s.totalDeductions()));
                item(r, "Net Salary", "صافي الراتب", "2", money(s.net()));
                YearMonth ym = YearMonth.of(s.year, s.month);
                int leaveDays = 0;
                for (LeaveApplication l : leaves) {
                    if (!l.empNo.equals(s.empNo) || !l.status.equals("Approved")) continue;
                    for (LocalDate d = l.from; !d.isAfter(l.to); d = d.plusDays(1)) if (YearMonth.from(d).equals(ym)) leaveDays++;
                }
                item(r, "Leave", "إجازة", "3", String.valueOf(leaveDays));
                return r.toString();
            }
            case "ServiceRequestInsert": {
                Employee e = employee(v(p, "EmpNo"));
                int typeId = number(v(p, "ServiceTypeID"));
                if (e == null || typeId < 101) return r.status(false, "Invalid service request").toString();
                if (v(p, "DeliveryMethod").trim().isEmpty()) return r.status(false, "Please choose a delivery method").toString();
                LocalDate requested = date(v(p, "RequestDate"));
                if (requested == null) return r.status(false, "Invalid request date").toString();
                ServiceRequest s = new ServiceRequest();
                s.requestId = nextId++; s.empNo = e.empNo; s.serviceTypeId = typeId; s.description = v(p, "Description");
                s.deliveryMethod = v(p, "DeliveryMethod"); s.email = v(p, "Email"); s.locCode = v(p, "LocCode"); s.deptCode = v(p, "DeptCode");
                s.requestDate = requested;
                serviceRequests.add(s);
                return r.status(true, "Your request " + s.requestId + " has been submitted").toString();
            }
            case "ServiceRequestDisplay": {
                LocalDate from = date(v(p, "DateFrom")), to = date(v(p, "DateTo"));
                int n = 0;
                for (ServiceRequest s : serviceRequests) {
                    if (!s.empNo.equals(v(p, "EmpNo")) || (from != null && s.requestDate.isBefore(from)) || (to != null && s.requestDate.isAfter(to))) continue;
                    r.open("SERVICEREQUEST").leaf("REQUESTID", s.requestId).leaf("REQUESTDATE", ISO.format(s.requestDate))
                            .leaf("SERVICETYPEID", s.serviceTypeId).leaf("DESCRIPTION", s.description).leaf("DELIVERYMETHOD", s.deliveryMethod)
                            .leaf("REQUESTSTATUS", s.status).close("SERVICEREQUEST");
                    n++;
                }
                return r.status(true, n == 0 ? "No service requests in this period" : "").toString();
            }
            case "AssignedTask": {
                LocalDate from = date(v(p, "DateFrom")), to = date(v(p, "DateTo"));
                int n = 0;
                for (Task t : tasks) {
                    if (!t.assignedTo.equals(v(p, "AssignedTo")) || (to != null && t.startDate.isAfter(to)) || (from != null && t.dueDate.isBefore(from))) continue;
                    Employee by = employee(t.assignedBy);
                    r.open("TASK").leaf("ID", t.id).leaf("SUBJECT", t.subject).leaf("DETAILS", t.details).leaf("STARTDATE", ISO.format(t.startDate))
                            .leaf("DUEDATE", ISO.format(t.dueDate)).leaf("TASKSTATUS", t.status).leaf("PRIORITY", t.priority)
                            .leaf("PERCCOMPLETE", t.percComplete).leaf("COMPLETIONDATE", t.completionDate == null ? "" : ISO.format(t.completionDate))
                            .leaf("ASSIGNEDBY", t.assignedBy).leaf("ASSIGNEDBYNAME", by == null ? t.assignedBy : by.name)
                            .leaf("ASSIGNEDBY_REMARKS", t.assignedByRemarks).leaf("ASSIGNEDTO_REMARKS", t.assignedToRemarks)
                            .leaf("ASSIGNEDTO", t.assignedTo).close("TASK");
                    n++;
                }
                return r.status(true, n == 0 ? "No tasks in this period" : "").toString();
            }
            case "TaskUpdate": {
                Task t = task(v(p, "TaskID"));
                if (t == null) return r.status(false, "Task not found").toString();
                String status = v(p, "TaskStatus");
                if (status.trim().isEmpty()) return r.status(false, "Please choose a status").toString();
                t.status = status;
                t.percComplete = status.equals("Completed") ? 100 : Math.max(0, Math.min(100, number(v(p, "PercComplete"))));
                t.completionDate = status.equals("Completed") ? today : null;
                t.assignedToRemarks = v(p, "AssignedTo_Remarks");
                return r.status(true, "Task " + t.id + " updated").toString();
            }
            case "TaskDisplay": {
                int n = 0;
                for (Task t : tasks) {
                    if (!t.assignedBy.equals(v(p, "EmpNo"))) continue;
                    Employee to = employee(t.assignedTo);
                    r.open("RECORD").leaf("TASKID", t.id).leaf("SUBJECT", t.subject).leaf("DETAILS", t.details)
                            .leaf("STARTDATE", ISO.format(t.startDate)).leaf("DUEDATE", ISO.format(t.dueDate)).leaf("PRIORITY", t.priority)
                            .leaf("STATUStask", t.status).leaf("ASSIGNEDTO", t.assignedTo).leaf("EMPNAME", to == null ? t.assignedTo : to.name)
                            .leaf("ASSIGNEDTO_REMARKS", t.assignedToRemarks).leaf("ASSIGNEDBY_REMARKS", t.assignedByRemarks)
                            .leaf("PERCCOMPLETE", t.percComplete).close("RECORD");
                    n++;
                }
                return r.status(n > 0, n == 0 ? "No tasks assigned by you" : "").toString();
            }
            case "Display_Employees_ManagerTask": {
                int n = 0;
                for (Employee e : employees) {
                    if (!isManagerOf(v(p, "EmpNo"), e.empNo)) continue;
                    r.open("RECORD").leaf("ID", e.empNo).leaf("EMPLOYEENAME", e.name).close("RECORD");
                    n++;
                }
                return r.status(n > 0, n == 0 ? "No employees report to you" : "").toString();
            }
            case "TaskInsert": {
                Employee to = employee(v(p, "Assign_To"));
                LocalDate start = date(v(p, "StartDate")), due = date(v(p, "DuetDate"));
                if (to == null || !isManagerOf(v(p, "Assignby"), to.empNo)) return r.status(false, "You can assign tasks only to your employees").toString();
                if (v(p, "subject").trim().isEmpty() || start == null || due == null || due.isBefore(start)) {
                    return r.status(false, "Please enter a subject and valid dates").toString();
                }
                Task t = new Task();
                t.id = nextId++; t.subject = v(p, "subject"); t.details = v(p, "details"); t.startDate = start; t.dueDate = due;
                t.status = v(p, "status").isEmpty() ? "Not Started" : v(p, "status"); t.priority = v(p, "priority");
                t.assignedBy = v(p, "Assignby"); t.assignedTo = to.empNo;
                tasks.add(t);
                return r.status(true, "Task " + t.id + " assigned to " + to.name).toString();
            }
            case "TaskDelete": {
                Task t = task(v(p, "TaskID"));
                if (t == null) return r.status(false, "Task not found").toString();
                tasks.remove(t);
                return r.status(true, "Task " + t.id + " deleted").toString();
            }
            case "TaskApprovalByManager": {
                Task t = task(v(p, "TaskID"));
                String remarks = v(p, "AssignedbyRemarks");
                if (t == null) return r.status(false, "Task not found").toString();
                if (!remarks.startsWith("Manager Approved|") && !remarks.startsWith("Manager Rejected|")) return r.status(false, "Invalid review").toString();
                t.assignedByRemarks = remarks;
                return r.status(true, "Task " + t.id + " reviewed").toString();
            }
            case "ExpenseRegistrationInsert": {
                Employee e = employee(v(p, "EmpNo"));
                if (e == null) return r.status(false, "Unknown employee").toString();
                try {
                    if (new BigDecimal(v(p, "Amount").trim()).signum() <= 0) throw new NumberFormatException();
                } catch (NumberFormatException bad) {
                    return r.status(false, "Please enter a valid amount").toString();
                }
                Expense x = new Expense();
                x.id = nextId++; x.empNo = e.empNo; x.expenseTypeId = number(v(p, "ExpenseID")); x.amount = v(p, "Amount").trim();
                x.currencyId = v(p, "CurrencyID"); x.remarks = v(p, "Remarks"); x.costCenterCode = v(p, "CostCenterCode");
                x.createdBy = v(p, "CreatedBy"); x.imageBase64 = v(p, "ImageString");
                x.requestDate = date(v(p, "RequestDate")) != null ? date(v(p, "RequestDate")) : today;
                expenses.add(x);
                return r.status(true, "Your expense " + x.id + " has been registered").toString();
            }
            case "AnnouncementDisplay": {
                for (Announcement a : announcements) {
                    r.open("RECORD").leaf("ID", a.id).leaf("TITLE", a.title).leaf("DESCRIPTION", a.textEn).leaf("DESCRIPTION_ar", a.textAr)
                            .leaf("STARTDATE", SLASHED.format(a.startDate)).leaf("DUEDATE", SLASHED.format(a.endDate))
                            .leaf("ANNOSTATUS", a.status).leaf("CREATEDBY", a.createdBy).leaf("CREATEDDATE", ISO.format(a.createdDate)).close("RECORD");
                }
                return r.status(true, announcements.isEmpty() ? "No announcements" : "").toString();
            }
            case "AnnouncementInsert":
            case "AnnouncementUpdate": {
                boolean insert = op.equals("AnnouncementInsert");
                Announcement a = insert ? null : announcement(v(p, "ID"));
                String en = v(p, insert ? "txt_en" : "Description"), arText = v(p, insert ? "txt_ar" : "DescriptionAr");
                LocalDate start = date(v(p, "StartDate")), end = date(v(p, "EndDate"));
                if (!insert && a == null) return r.status(false, "Announcement not found").toString();
                if (en.trim().isEmpty() || start == null || end == null || end.isBefore(start)) return r.status(false, "Please enter the text and valid dates").toString();
                if (insert) {
                    a = addAnnouncement(v(p, "Title"), en, arText, start, end);
                    a.createdBy = v(p, "EmpNo");
                } else {
                    a.textEn = en; a.textAr = arText; a.startDate = start; a.endDate = end;
                    a.status = v(p, "AnnoStatus").isEmpty() ? a.status : v(p, "AnnoStatus");
                }
                return r.status(true, "Announcement " + a.id + (insert ? " added" : " updated")).toString();
            }
            case "AnnouncementDelete": {
                Announcement a = announcement(v(p, "ID"));
                if (a == null) return r.status(false, "Announcement not found").toString();
                announcements.remove(a);
                return r.status(true, "Announcement " + a.id + " deleted").toString();
            }
            default:
                return null;
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private void leaveRecord(Xml r, LeaveApplication l) {
        Employee e = employee(l.empNo);
        r.open("LEAVE").leaf("EMPNO", l.empNo).leaf("EMPNAME", e.name).leaf("JOBTITLE", e.designation).leaf("LEAVENAME", leaveType(l.typeId).nameEn)
                .leaf("FROMDATE", ISO.format(l.from)).leaf("TODATE", ISO.format(l.to)).leaf("APPDATE", ISO.format(l.appDate))
                .leaf("NOOFDAYS", l.days).leaf("APPLICATIONNO", l.applicationNo).leaf("REGREMARK", l.regRemark)
                .leaf("STATUSFORUSER", l.status).close("LEAVE");
    }

    private static void section(Xml r, String name, Map<String, BigDecimal> items) {
        r.open(name);
        for (Map.Entry<String, BigDecimal> m : items.entrySet()) r.leaf(m.getKey(), money(m.getValue()));
        r.close(name);
    }

    /** A BL3 payslip line; a null Arabic title means en is an item code looked up in ITEM_TITLES. */
    private static void item(Xml r, String en, String ar, String style, String value) {
        if (ar == null) {
            String code = en;
            ar = code;
            for (String[] t : ITEM_TITLES) if (t[0].equals(code)) { en = t[1]; ar = t[2]; }
        }
        r.open("item").leaf("title", en).leaf("title_ar", ar).leaf("style", style).leaf("value", value).close("item");
    }

    Employee employee(String empNo) {
        for (Employee e : employees) if (e.empNo.equalsIgnoreCase(empNo == null ? "" : empNo.trim())) return e;
        return null;
    }

    LeaveType leaveType(String id) {
        for (LeaveType t : leaveTypes) if (t.id.equals(id)) return t;
        return null;
    }

    LeaveApplication leave(String no) {
        for (LeaveApplication l : leaves) if (String.valueOf(l.applicationNo).equals(no.trim())) return l;
        return null;
    }

    Task task(String id) {
        for (Task t : tasks) if (String.valueOf(t.id).equals(id.trim())) return t;
        return null;
    }

    Announcement announcement(String id) {
        for (Announcement a : announcements) if (String.valueOf(a.id).equals(id.trim())) return a;
        return null;
    }

    Payslip payslip(Map<String, String> p) {
        for (Payslip s : payslips) {
            if (s.empNo.equals(v(p, "EmpNo")) && s.month == number(v(p, "PayMonth")) && s.year == number(v(p, "PayYear"))) return s;
        }
        return null;
    }

    boolean isManagerOf(String managerNo, String empNo) {
        Employee e = employee(empNo);
        return e != null && !e.managerNo.isEmpty() && e.managerNo.equalsIgnoreCase(managerNo == null ? "" : managerNo.trim());
    }

    /** Days of the employee's leaves of that type with that status. */
    int leaveDays(String empNo, String typeId, String status) {
        int days = 0;
        for (LeaveApplication l : leaves) if (l.empNo.equals(empNo) && l.typeId.equals(typeId) && l.status.equals(status)) days += l.days;
        return days;
    }

    static int lastYear(Employee e, String typeId) { return "01".equals(typeId) ? e.lastYearBalance : 0; }

    /** Entitlement minus approved days, plus last year's balance for annual leave. */
    int eligible(Employee e, String typeId) {
        Integer entitled = e.entitlements.get(typeId);
        return entitled == null ? 0 : entitled - leaveDays(e.empNo, typeId, "Approved") + lastYear(e, typeId);
    }

    static String v(Map<String, String> p, String key) { return p.containsKey(key) ? p.get(key) : ""; }

    static String first(Map<String, String> p, String... keys) {
        for (String k : keys) if (p.containsKey(k)) return p.get(k);
        return "en";
    }

    static int number(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** yyyy-MM-dd, dd-MM-yyyy or d/M/yyyy; null when none fits. */
    static LocalDate date(String s) {
        for (String f : new String[] {"yyyy-MM-dd", "dd-MM-yyyy", "d/M/yyyy"}) {
            try {
                return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern(f, Locale.ENGLISH));
            } catch (RuntimeException e) {
                // try the next form
            }
        }
        return null;
    }

    static BigDecimal money(String s) { return new BigDecimal(s).setScale(3, RoundingMode.HALF_UP); }

    static String money(BigDecimal b) { return b.setScale(3, RoundingMode.HALF_UP).toPlainString(); }

    static BigDecimal sum(Map<String, BigDecimal> m) {
        BigDecimal total = BigDecimal.ZERO;
        for (BigDecimal b : m.values()) total = total.add(b);
        return total;
    }

    static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
