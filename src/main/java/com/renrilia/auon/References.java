/*
 * Collects constants shared across the app: testing account values, the SOAP namespace and login
 * action, SOAP operation names, alert type codes, module names and permission request codes. It
 * also holds analytics screen names, FCM keys and target codes. The payslip screen shows how
 * several fit together: an operation name becomes the SoapObject name inside NAMESPACE, a module
 * name goes to Job.createJob, an alert code goes to CentralOperator.showAlertView, and a screen
 * name goes to the analytics calls.
 */
package com.renrilia.auon;

public class References {

    public final static String TESTINGUSERNAME = "21P17";
    public final static String TESTINGCLIENTCODE = "pfd008";
    public final static String TESTINGPASSWORD = "TESTING_PASSWORD_PLACEHOLDER";
    public final static String PrefName = "WWPref";

    /**
     * The namespace given to the SoapObject requests built in the payslip screen; the operation
     * names below become the request names inside it.
     */
    public static final String NAMESPACE = "http://tempuri.org/";
    /**
     * The full action string for the login call: the namespace followed by the loginMethodName
     * value.
     */
    public static final String SOAP_ACTION = "http://tempuri.org/LoginCheck";

    public static final String kNAME = "NAME";
    public static final String kID = "ID";
    public static final Boolean SMSValidationEnabled = false;
    public static final Integer MAXSESSIONTIMEINMINUTES = 10;

    /**
     * SOAP operation names. Each is sent as the SoapObject name and also compared with equals to
     * route replies, so it must match the service operation exactly, case included.
     */
    public static final String loginMethodName = "LoginCheck";
    public static final String checkTypeLoginMethodName = "CheckTypeLogin";
    public static final String verifyCodeMethodName = "VerifyPassCode";
    public static final String registrationValidationMethodName = "VerifyPassCodeForUserReg";
    public static final String registrationMethodName = "SendPassCodeForUserReg";
    public static final String sendSMSMethodName = "SendSMSPassCode";
    public static final String showImageMethodName = "ShowEmpImage";
    public static final String totalNotificationsMethodName = "TotalNotification";
    public static final String bankDetailsMethodName = "Bank_Details";
    public static final String forgotPasswordMethodName = "ForgotPassword";
    public static final String changePasswordMethodName = "ChangePassword";
    public static final String empInfoMethodName = "EmpInfoDisplay";
    public static final String attendanceMethodName = "EmpAttendance";
    /**
     * PayslipMonth returns the months that have payslips; EmpPaySlip returns one month's lines for
     * the month and year sent with it.
     */
    public static final String payslipMonthMethodName = "PayslipMonth";
    public static final String paySlipBL3MethodName = "EmpPaySlip";
    public static final String payslipDetailsMethodName = "PaySlipDisplay";
    public static final String detailsMethodName = "LeaveRegHeaderDisplay";
    public static final String leaveTypeMethodName = "LeaveType";
    public static final String leaveInsertMethodName = "LeaveInsert";
    public static final String annualLeaveBalanceMethodName = "AnnualLeaveBalanceCheck";
    public static final String leaveBalanceMethodName = "OtherLeaveBalanceCheck";
    public static final String leaveReqStatusMethodName = "LeaveReport";
    public static final String leaveDetailsMethodName = "GetLeaveApplicationDetails";
    public static final String leaveApprovalMethodName = "LeaveApprovalByManager";
    public static final String pendingLeavesForApprovalMethodName = "GetPendingLeavesForApproval";

    /**
     * Further operation names, grouped as attendance exceptions, service requests, tasks, expenses
     * and announcements.
     */
    public static final String exceptionStatusMethodName = "Exception_Req_Status";
    public static final String exceptionPendingListMethodName = "Exception_Req_Status_Manager";
    public static final String exceptionApproveRejectMethodName = "Exception_Action_Manager";
    public static final String insertExceptionMethodName = "Insert_Exception";

    public static final String serviceRequestMethodName = "ServiceRequestInsert";
    public static final String serviceRequestStatusMethodName = "ServiceRequestDisplay";

    public static final String assignedTaskMethodName = "AssignedTask";
    public static final String taskApprovalByManagerMethodName = "TaskApprovalByManager";
    public static final String taskDeleteMethodName = "TaskDelete";
    public static final String taskDisplayMethodName = "TaskDisplay";
    public static final String taskUpdateMethodName = "TaskUpdate";
    public static final String taskInsertMethodName = "TaskInsert";
    public static final String display_employees_managerTaskMethodName = "Display_Employees_ManagerTask";

    public static final String expenseRegistrationMethodName = "ExpenseRegistrationInsert";

    public static final String announcementMethodName = "AnnouncementFunc";
    public static final String announcementDisplayMethodName = "AnnouncementDisplay";
    public static final String announcementInsertMethodName = "AnnouncementInsert";
    public static final String announcementUpdateMethodName = "AnnouncementUpdate";
    public static final String announcementDeleteMethodName = "AnnouncementDelete";

    //For Dialog Boxes
    public static final Integer normalAlertType = 0;
    /**
     * Alert type codes 0 to 3 are passed as the type argument of CentralOperator.showAlertView.
     * The payslip screen uses normal for a failed month list, warning for a failed payslip and
     * error for a server failure.
     */
    public static final Integer successAlertType = 1;
    public static final Integer warningAlertType = 2;
    public static final Integer errorAlertType = 3;


    //Modules that will be called via SOAP Services
    public static final String EmpInfoModule = "EmpInfo";
    /**
     * Module names passed to Job.createJob together with each request; the payslip calls use
     * EmpInfoModule, declared just above.
     */
    public static final String LeaveModule = "Leave";
    public static final String AttendanceExceptionModule = "Attendance_Exception";
    public static final String ServiceRequestModule = "ServiceRequest";
    public static final String TaskModule = "Task";
    public static final String ExpenseModule = "Expense";
    public static final String AnnouncementModule = "Announcement";
    public static final String SMSModule = "SMS";
    public static final String CompanyInfos = "CompanyInfos";
    public static final String HUDA_AUON_WS0001_Module = "Huda_Auon_WS001";
    public static final String AttendanceServiceModule = "AttendanceService";
    public static final String UserProcessModule = "UserProcess";

    /**
     * Request codes for runtime permission prompts; their distinct values let a permission result
     * be matched to the prompt that asked for it.
     */
    public static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE=2;
    public static final int PERMISSIONS_REQUEST_CAMERA_RW_EXTERNAL_STORAGE=3;

    /**
     * Screen names sent to analytics. The payslip screen sends kGAScreenPayslip both as a screen
     * view and, after a successful payslip, as an event.
     */
    public static final String kGAScreenLogin = "Login";
    public static final String kGAScreenDashboard = "Dashboard";
    public static final String kGAScreenLeaveRequestStatus = "Leave Request Status";
    public static final String kGAScreenAttendance = "Attendance";
    public static final String kGAScreenAboutRenrilia = "About Renrilia";
    public static final String kGAScreenSettings = "Settings";
    public static final String kGAScreenEmployeeTasks = "Employee Tasks";
    public static final String kGAScreenVideoTutorial = "Video Tutorial";
    public static final String kGAScreenEmployeeTaskDetails = "Employee Task Details";
    public static final String kGAScreenManagerTasks = "Manager: Tasks";
    public static final String kGAScreenLeaveRequest = "Leave Request";
    public static final String kGAScreenManagerApprovals = "Manager: Approvals";
    public static final String kGAScreenPayslip = "Payslip";
    public static final String kGAScreenServiceRequest = "Service Request";
    public static final String kGAScreenServiceRequestStatus = "Service Request Status";
    public static final String kGAScreenManagerLeaveReqDetails = "Manager: Leave Req. Details";
    public static final String kGAScreenManagerExemptionReqDetails = "Manager: Exemption Req. Details";
    public static final String kGAScreenAdminAnnouncements = "Admin: Announcements";
    public static final String kGAScreenTerms = "Terms of Service Agreement";

    /**
     * Keys grouped under the FCM prefix: type, employee number, request id, title and body.
     */
    public static final String kFCM_Type = "Type";
    public static final String kFCM_EmpNo = "EmpNo";
    public static final String kFCM_ReqIdNo = "ReqIdNo";
    public static final String kFCM_Title = "Title";
    public static final String kFCM_Body = "Body";

    /**
     * Short target codes, each a distinct string, grouped under kFCMTarget_ for service status,
     * leave and exemption updates and approvals, task views, and custom notifications.
     */
    public static final String kFCMTarget_ServiceStatus = "Service";
    public static final String kFCMTarget_LeaveStatus = "LeaveUpd";
    public static final String kFCMTarget_ExemptionStatus = "AttExcUpd";
    public static final String kFCMTarget_LeaveApproval = "LeaveIns";
    public static final String kFCMTarget_ExemptionApproval = "AttExcIns";
    public static final String kFCMTarget_TaskViewManager = "TaskUpd";
    public static final String kFCMTarget_TaskViewAfterApproval = "TaskApr";
    public static final String kFCMTarget_TaskViewSelf = "TaskIns";
    public static final String kFCMTarget_CustomNotification = "CustNot";


}
