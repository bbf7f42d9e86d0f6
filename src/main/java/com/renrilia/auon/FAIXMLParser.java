/*
 * Converts XML response strings from the server into the app's model objects.
 * parseXMLFromResponseString escapes stray ampersands, gives the text to an XmlPull parser with
 * namespace processing off, and picks one private parser by request id. Each parser walks the
 * event stream, copying element text read with nextText into a User, Employee, Leave,
 * UnknownDataMembers, DataWrapper, LeavesWrapper, PayslipObject or plain String. Most
 * single-record parsers return at the first end tag the loop sees; the list parsers and parseXML
 * walk to END_DOCUMENT, starting a record at a marker tag and appending it when a record tag
 * closes. The leave-balance parser writes its values into static CentralOperator state, and the
 * PaySlipDisplay branch reads CentralOperator.currentClient.payslipLogic to choose a payslip
 * layout.
 */
package com.renrilia.auon;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Has only static methods and no fields, so no state is kept between calls; all per-response state
 * lives in locals of each parse method, apart from what the leave-balance parser pushes into
 * CentralOperator.
 */
public class FAIXMLParser {
	

	/**
	 * Callers pass the raw response text and the request id they sent, then cast the returned
	 * Object to what the chosen branch builds: a User for LoginCheck, an Employee for
	 * LeaveRegHeaderDisplay and the balance checks, a String for SendSMSPassCode and
	 * VerifyPassCode, a Leave, LeavesWrapper or PayslipObject for their ids, and
	 * UnknownDataMembers or DataWrapper for the rest. A null xmlstring or requestid throws
	 * NullPointerException before parsing starts, and that exception is not caught here.
	 */
	public static Object parseXMLFromResponseString(String xmlstring,String requestid){

		// Stays null unless a branch completes, so a caught parse or read failure comes back as
		// null rather than as a half-filled object.
		Object response = null;
		
		XmlPullParserFactory pullParserFactory;

		try {

			pullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser parser = pullParserFactory.newPullParser();
			
			// With namespace processing off, a prefixed element name is reported exactly as
			// written, for example "soap:Envelope", which is the form the payslip parsers compare
			// against; the feature is set before any input is attached.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			
			// This runs before setInput. A bare '&' is rewritten, while one that already starts an
			// entity is kept, so an incoming "&lt;" is still read back as '<'.
			xmlstring=xmlstring.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;"); //Escape a bare '&' so the parser does not fail on it.

			// Only the input is attached here; each parse method starts from the START_DOCUMENT
			// event through getEventType and pulls every later event itself, so the parser must
			// not be advanced before the dispatch below.
			parser.setInput(new StringReader(xmlstring));
			// Request ids are compared exactly and case-sensitively; an id matching no branch
			// falls through to the generic parseXML at the end, which only gathers status, message
			// and totals.
			if(requestid.equals("LoginCheck"))
			{
				response = parseLoginXML(parser);
			}
			else if(requestid.equals("ChangePassword"))
			{
				response = parseChangePasswordXML(parser);
			}
			else if(requestid.equals("LeaveRegHeaderDisplay"))
			{
				response = parseDetailsXML(parser);
			}
			else if(requestid.equals("AnnouncementFunc"))
			{
				response = parseAnnouncementsXML(parser);
			}
			else if(requestid.equals("SendSMSPassCode"))
			{
				response = parseSendSMSXML(parser);
			}
			else if(requestid.equals("VerifyPassCode"))
			{
				response = parseVerifyCodeXML(parser);
			}
			else if(requestid.equals("OtherLeaveBalanceCheck") || requestid.equals("AnnualLeaveBalanceCheck"))
			{
				// Both balance checks share one parser, because the balance figures are written
				// into CentralOperator instead of the returned Employee, so the two responses need
				// no separate result types.
				response = parseLeaveBalanceXML(parser);
			}
			else if(requestid.equals("LeaveInsert"))
			{
				response = parseLeaveInsertXML(parser);
			}
			else if(requestid.equals("SendPassCodeForUserReg"))
			{
				response = parseRegistrationXML(parser);
			}
			else if(requestid.equals("VerifyPassCodeForUserReg"))
			{
				response = parseRegistrationValidationXML(parser);
			}
			else if(requestid.equals("ForgotPassword"))
			{
				response = parseForgotPasswordXML(parser);
			}
			else if(requestid.equals("GetPendingLeavesForApproval"))
			{
				response = pendingLeavesForApprovalXML(parser);
			}
			else if(requestid.equals("GetLeaveApplicationDetails"))
			{
				response = parseLeaveDetailsXML(parser);
			}
			else if(requestid.equals("LeaveApprovalByManager"))
			{
				response = parseLeaveApprovalXML(parser);
			}
			else if(requestid.equals("EmpAttendance"))
			{
				response = parseAttendanceXML(parser);
			}
			else if(requestid.equals("PayslipMonth"))
			{
				response = parsePayslipMonthXML(parser);
			}
			else if(requestid.equals("PaySlipDisplay"))
			{
				// The payslip layout depends on the current client: 1 selects the flat layout and
				// 2 the sectioned one. Any other value runs neither parser and leaves response
				// null, with the input never read.
				if(CentralOperator.currentClient.payslipLogic == 1)
				{
					response = parsePayslipDetailsXML(parser);
				}
				else if(CentralOperator.currentClient.payslipLogic == 2)
				{
					response = parsePayslipDetailsBL2XML(parser);
				}
				
			}
			else if(requestid.equals("EmpPaySlip"))
			{
				// EmpPaySlip always uses the item-list layout, whatever payslipLogic holds.
				response = parsePayslipDetailsBL3XML(parser);
			}
			else if(requestid.equals("ServiceRequestDisplay"))
			{
				response = parseServiceRequestStatusXML(parser);
			}
			else if(requestid.equals("LeaveReport"))
			{
				response = parseLeaveRequestStatusXML(parser);
			}
			else if(requestid.equals("AssignedTask"))
			{
				response = parseAssignedTaskStatusXML(parser);
			}
			else if(requestid.equals("Exception_Req_Status"))
			{
				response = parseExceptionRequestStatusXML(parser);
			}
			else if(requestid.equals("TaskDisplay"))
			{
				response = parseTasksDisplayXML(parser);
			}
			else if(requestid.equals("Display_Employees_ManagerTask"))
			{
				response = parseManagerEmployeeListXML(parser);
			}
			else if(requestid.equals("Exception_Req_Status_Manager"))
			{
				response = parseExceptionPendingForApprovalXML(parser);
			}
			else if(requestid.equals("AnnouncementDisplay"))
			{
				response = parseAnnouncementsDisplayXML(parser);
			}			
			else if(requestid.equals("CheckTypeLogin"))
			{
				response = parseCheckTypeLoginXML(parser);
			}			
			else if(requestid.equals("LeaveType"))
			{
				response = parseLeaveTypeListXML(parser);
			}			
			
			else if(requestid.equals("TotalNotification"))
			{
				response = parseTotalNotificationsXML(parser);
			}
			
			
			else
			{
				// Fallback for every request id not listed above.
				response = parseXML(parser);

			}

		} catch (XmlPullParserException e) {


			// Both handlers only print the trace and let the method return the null response, so
			// every caller has to handle null. Unchecked exceptions thrown by the parsers, such as
			// NumberFormatException, are not caught here and reach the caller.
			e.printStackTrace();
		}

		catch (IOException e){

			e.printStackTrace();

		}
		return response;
		
	}

	
	
	//Default method for all other requests, parses the status and msg..

	private static Object parseXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		// Walks the whole document without returning early, so a tag that appears more than once
		// keeps its last value. Result slots: DataMember1 = MSG, DataMember2 = STATUS, DataMember3
		// = TOTAL, DataMember4 = TOTALTASKS. A tag that never appears leaves its slot as the new
		// UnknownDataMembers had it.
		int eventType = parser.getEventType();
		
		UnknownDataMembers myStatusMessage = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				// Each start tag, and further down each end tag, is logged to stderr; all the
				// other parsers repeat this logging.
				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("STATUS")) {
					
						// nextText returns the element's text and leaves the parser on that
						// element's END_TAG. It requires a text-only element: an element with
						// child elements makes it throw XmlPullParserException, which aborts the
						// whole parse and gives the caller null.
						myStatusMessage.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("MSG")) {
						
						myStatusMessage.DataMember1 = parser.nextText();

					}
					else if (tagname.equals("REQUESTID")) {
						
						// REQUESTID, PHOTO, EMPNO and TASKID are read only to consume their text;
						// the values are dropped and no slot changes.
						parser.nextText();

					}
					
					
					else if(tagname.equals("PHOTO")){

						parser.nextText();
					}
					else if(tagname.equals("EMPNO")){

						parser.nextText();
						
					}
					else if(tagname.equals("TASKID")){

						parser.nextText();
					}
					else if(tagname.equals("TOTAL")){
						
						myStatusMessage.DataMember3 = parser.nextText();

					}
					else if(tagname.equals("TOTALTASKS")){

						myStatusMessage.DataMember4 = parser.nextText();
					}

				
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);

				break;

			default:

				break;
			}

			// After a nextText call the current event is that element's END_TAG, so next() moves
			// past it and the END_TAG case below never sees elements read this way.
			eventType = parser.next();

		}
		
		return myStatusMessage;
	}
	
	
	/**
	 * Same walk and the same slot mapping as parseXML, including the discarded tags; it differs
	 * only in the default applied after the loop.
	 */
	private static Object parseTotalNotificationsXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		UnknownDataMembers myStatusMessage = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("STATUS")) {
					
						myStatusMessage.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("MSG")) {
						
						myStatusMessage.DataMember1 = parser.nextText();

					}
					else if (tagname.equals("REQUESTID")) {
						
						parser.nextText();

					}
					
					
					else if(tagname.equals("PHOTO")){

						parser.nextText();
					}
					else if(tagname.equals("EMPNO")){

						parser.nextText();
						
					}
					else if(tagname.equals("TASKID")){

						parser.nextText();
					}
					else if(tagname.equals("TOTAL")){
						
						myStatusMessage.DataMember3 = parser.nextText();

					}
					else if(tagname.equals("TOTALTASKS")){

						myStatusMessage.DataMember4 = parser.nextText();
					}

				
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);

				break;

			default:

				break;
			}

			eventType = parser.next();

		}
		
		// A response without TOTALTASKS yields the string "0" here instead of null, so DataMember4
		// is never null on return. Example: a body holding only <TOTAL>5</TOTAL> gives DataMember3
		// "5" and DataMember4 "0".
		if(myStatusMessage.DataMember4 == null)
		{
			myStatusMessage.DataMember4 = "0";
		}
		
		return myStatusMessage;
	}
	
	

	/**
	 * Fills a User from its six login tags. Each value is kept as the text the server sent, with
	 * no conversion or check.
	 */
	private static Object parseLoginXML(XmlPullParser parser) throws XmlPullParserException, IOException{

		int eventType = parser.getEventType();
		
		User myUser = new User();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("EMPNO")) {
					
						myUser.EMPNO = parser.nextText();

					} 
					else if (tagname.equals("LOGINNAME")) {
						
						myUser.LOGINNAME = parser.nextText();

					} 
					else if (tagname.equals("STATUS")) {
					
						myUser.STATUS = parser.nextText();

				
					} 
					else if (tagname.equals("MSG")) {
						
						myUser.MSG = parser.nextText();
						
					} 
					else if (tagname.equals("DEVICESTATUS")){
						
						myUser.DEVICESTATUS = parser.nextText();

					} 
					else if (tagname.equals("SESSIONID")){
					
						myUser.SESSIONID = parser.nextText();

					} 


				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
			
				// Returns at the first END_TAG the loop itself reaches. End tags of the six read
				// elements are consumed by nextText, so the walk goes on through them and stops
				// when an unread element or an enclosing element closes. Example:
				// <R><EMPNO>7</EMPNO><X>a</X><MSG>m</MSG></R> gives EMPNO "7" and returns at </X>,
				// leaving MSG unset.
				return myUser;

			default:

				break;
			}

			eventType = parser.next();

		}
		// Reached only when END_DOCUMENT comes before any END_TAG reaches the loop, for example
		// when the root element itself is one read by nextText.
		return myUser;
	}
	
	
	/**
	 * Uses the parseXML slots, MSG in DataMember1 and STATUS in DataMember2, but returns at the
	 * first end tag reaching the loop, so only tags read before some other element closes are
	 * captured.
	 */
	private static Object parseChangePasswordXML(XmlPullParser parser) throws XmlPullParserException, IOException{

		int eventType = parser.getEventType();
		
		UnknownDataMembers myChangePasswordMessage = new UnknownDataMembers();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("STATUS")) {
					
						myChangePasswordMessage.DataMember2 = parser.nextText();

					} 

					else if (tagname.equals("MSG")) {
					
						myChangePasswordMessage.DataMember1 = parser.nextText();

					} 



				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				// Returns here as soon as any end tag reaches this case; an unread element's
				// closing tag is enough to end the walk.
				return myChangePasswordMessage;

			default:

				break;
			}

			eventType = parser.next();

		}
		return myChangePasswordMessage;
	}
	
	/**
	 * Copies the employee header fields into a new Employee, storing each as the text the server
	 * sent. STATUS and MSG are read but kept nowhere, so a failure message cannot be recovered
	 * from the result.
	 */
	private static Employee parseDetailsXML(XmlPullParser parser) throws XmlPullParserException, IOException{

		int eventType = parser.getEventType();
		
		Employee employee = new Employee();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("EMPNO")) {
					
						employee.EMPNO = parser.nextText();

					} 

					else if (tagname.equals("EMPNAME")) {
					
						employee.EMPNAME = parser.nextText();

					} 

					else if (tagname.equals("DESIGNATION")) {
					
						employee.DESIGNATION = parser.nextText();

					} 
					else if (tagname.equals("LOCCODE")) {
						
						employee.LOCCODE = parser.nextText();

					} 
					else if (tagname.equals("LOCNAME")) {
						
						employee.LOCNAME = parser.nextText();

					} 
					else if (tagname.equals("DEPTCODE")) {
						
						employee.DEPTCODE = parser.nextText();

					} 
					else if (tagname.equals("DEPTNAME")) {
					
						employee.DEPTNAME = parser.nextText();

					} 
					else if (tagname.equals("SECCODE")) {

						employee.SECCODE = parser.nextText();

					} 
					else if (tagname.equals("SECNAME")) {
						
						employee.SECNAME = parser.nextText();

					} 
					else if (tagname.equals("JOINDATE")) {
						
						employee.JOINDATE = parser.nextText();

					} 
					else if (tagname.equals("LEAVEBALANCE")) {
						
						employee.LEAVEBALANCE = parser.nextText();

					} 

					else if (tagname.equals("LEAVEDAYSPENDFORAPPR")) {
					
						employee.LEAVEDAYSPENDFORAPPR = parser.nextText();

					} 
					else if (tagname.equals("REJOINDATE")) {
					
						employee.REJOINDATE = parser.nextText();

					} 
					else if (tagname.equals("EMPTYPE")) {
						
						employee.EMPTYPE = parser.nextText();
						

					} 

					else if (tagname.equals("STATUS")) {
					
						// Reading STATUS and MSG with nextText, though their text is dropped,
						// consumes their end tags; otherwise each would reach the END_TAG case
						// below and return the Employee before any later fields were read.
						parser.nextText();

					} 

					else if (tagname.equals("MSG")) {
					
						parser.nextText();

					} 



				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();
				
				

				System.err.println("ENDTAG=" + ftagname);
				// Any end tag reaching the loop ends the parse with whatever fields are set so
				// far.
				return employee;

			default:

				break;
			}

			eventType = parser.next();

		}
		return employee;
	}
	
	/**
	 * Builds a DataWrapper carrying MSG and STATUS in DataMember1 and DataMember2, and in
	 * myObjects one UnknownDataMembers per ANNOUNCEMENT element, with ID, TITLE, DESCRIPTION,
	 * STARTDATE and ENDDATE in DataMember1 to DataMember5.
	 */
	private static Object parseAnnouncementsXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		DataWrapper wrapper = new DataWrapper();
		
		ArrayList<UnknownDataMembers> announcements = new ArrayList<UnknownDataMembers>();
		
		// Initial placeholder, so that field tags seen before any ANNOUNCEMENT start tag still
		// have an object to write into; it joins the list only if an ANNOUNCEMENT end tag follows.
		UnknownDataMembers announcement = new UnknownDataMembers();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("ANNOUNCEMENT")) {
						
						// A fresh object for each ANNOUNCEMENT start keeps records apart; reusing
						// one instance would leave every list entry pointing at the same object
						// holding only the last record's values.
						announcement = new UnknownDataMembers();

					}
					else if (tagname.equals("MSG")) {
					
						wrapper.DataMember1 = parser.nextText();

					} 

					else if (tagname.equals("STATUS")) {
					
						wrapper.DataMember2 = parser.nextText();

					} 
					
					else if (tagname.equals("ID")) {
					
						announcement.DataMember1 = parser.nextText();

					} 
					else if (tagname.equals("TITLE")) {
					
						announcement.DataMember2 = parser.nextText();

					} 
					else if (tagname.equals("DESCRIPTION")) {
					
						announcement.DataMember3 = parser.nextText();

					} 
					else if (tagname.equals("STARTDATE")) {
					
						announcement.DataMember4 = parser.nextText();

					} 
					else if (tagname.equals("ENDDATE")) {
					
						announcement.DataMember5 = parser.nextText();

					} 

				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				// The record is appended on its own end tag, after all its fields are filled.
				// Unlike the single-record parsers, this case does not return, and with no break
				// it falls into default, which only breaks, so the walk continues to END_DOCUMENT.
				if (ftagname.equalsIgnoreCase("ANNOUNCEMENT") ){ 
					
				if(announcement != null)
					announcements.add(announcement); 
			} 
				

			default:

				break;
			}

			eventType = parser.next();

		}
		
		// When no ANNOUNCEMENT elements appear, myObjects gets an empty list rather than null.
		wrapper.myObjects = announcements;
		
		return wrapper;
	}
	
	
	/**
	 * Returns the text of SendSMSPassCodeResult as a plain String, or "" when that element is not
	 * read before the first end tag reaches the loop.
	 */
	private static String parseSendSMSXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		String Status = "";

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {
					
					if (tagname.equals("SendSMSPassCodeResult")) {
						
						Status = parser.nextText();
					}
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();
				
				

				System.err.println("ENDTAG=" + ftagname);
				
				// SendSMSPassCodeResult's own end tag is consumed by nextText, so the walk ends
				// when its enclosing element or any unread element closes.
				return Status;
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		
		
		return Status;
	}
	
	
	/**
	 * Returns the PASSCODESTATUS text as a plain String, or "" when that element does not appear
	 * before the first end tag reaches the loop.
	 */
	private static String parseVerifyCodeXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		String Status = "";

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {
					
					if(tagname.equals("EMPNO")){
						
						// EMPNO is read only to consume its end tag; without this, that tag would
						// reach the END_TAG case and return "" before PASSCODESTATUS was read.
						parser.nextText();
						
					}
					
					else if (tagname.equals("PASSCODESTATUS")) {
						
						Status = parser.nextText();
					}
					
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();
				
				

				System.err.println("ENDTAG= " + ftagname);
				
				return Status;

				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		
		
		return Status;
	}
	
	/**
	 * Unlike the other parsers, this one writes most values into static CentralOperator state
	 * through its setters; only EMPNO lands in the returned Employee, so the balances are not in
	 * the result object.
	 */
	private static Employee parseLeaveBalanceXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		Employee employee = new Employee();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("EMPNO")) {
					
						employee.EMPNO = parser.nextText();

					} 
					
					else if (tagname.equals("CURRYRBAL")) {
						
						// CURRYRBAL, LASTYRBAL, TOTELIGIBLEDAYS and LEAVEDAYSPENDFORAPPR must hold
						// whole numbers. Text such as "" or "2.5" makes Integer.parseInt throw
						// NumberFormatException, which neither this method nor the dispatcher
						// catches. Setters already called before that point keep their new values.
						CentralOperator.setCURRYRBALANCE(Integer.parseInt(parser.nextText()));

					} 
					
					else if (tagname.equals("LASTYRBAL")) {
						
						CentralOperator.setLASTYRBALANCE(Integer.parseInt(parser.nextText()));

					} 
					
					
					else if (tagname.equals("TOTELIGIBLEDAYS")) {
						
						// TOTELIGIBLEDAYS is stored through setLEAVEBALANCE; REJOINDATE below is
						// stored as text with no conversion.
						CentralOperator.setLEAVEBALANCE(Integer.parseInt(parser.nextText()));

					} 

					else if (tagname.equals("LEAVEDAYSPENDFORAPPR")) {
					
						CentralOperator.setPENDINGFORAPPROVAL(Integer.parseInt(parser.nextText()));
						
						

					} 
					else if (tagname.equals("REJOINDATE")) {
					
						CentralOperator.setREJOINDATE(parser.nextText());
						
						

					} 
					

				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				// Returns on the first end tag reaching the loop; all handled tags are consumed by
				// nextText, so the walk stops when an unread or enclosing element closes.
				return employee;

			default:

				break;
			}

			eventType = parser.next();

		}
		return employee;
	}
	
	
	
	/**
	 * The slot order differs from parseXML: APPLICATIONNO goes to DataMember1, MSG to DataMember2
	 * and STATUS to DataMember3, so STATUS must be read from DataMember3 for this request.
	 */
	private static Object parseLeaveInsertXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		UnknownDataMembers myLeaveStatusMessage = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					
					if (tagname.equals("STATUS")) {
						
						myLeaveStatusMessage.DataMember3 = parser.nextText();

					}
					else if (tagname.equals("APPLICATIONNO")) {
						
						myLeaveStatusMessage.DataMember1 = parser.nextText();

					}
					else if (tagname.equals("MSG")) {
					
						myLeaveStatusMessage.DataMember2 = parser.nextText();

					}

				
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);

				// Like the other single-record parsers, returns when the first end tag not
				// consumed by nextText arrives.
				return myLeaveStatusMessage;
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		return myLeaveStatusMessage;
	}
	
	/**
	 * Slots: EMPNO in DataMember1, MSG in DataMember2, STATUS in DataMember3. Returns when an
	 * element other than these three closes.
	 */
	private static Object parseRegistrationXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		UnknownDataMembers myRegistrationMessage = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("EMPNO")) {
						
						myRegistrationMessage.DataMember1 = parser.nextText();

					}
					
					
					else if (tagname.equals("MSG")) {
						
						myRegistrationMessage.DataMember2 = parser.nextText();

					}

					else if (tagname.equals("STATUS")) {

						myRegistrationMessage.DataMember3 = parser.nextText();
						

					}



				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);

				// Early return, so tags placed after any other element closes are ignored.
				return myRegistrationMessage;
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		return myRegistrationMessage;
	}
	
	/**
	 * Same slot mapping and the same early-return rule as parseRegistrationXML, applied to the
	 * VerifyPassCodeForUserReg response.
	 */
	private static Object parseRegistrationValidationXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		UnknownDataMembers myRegistrationMessage = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("EMPNO")) {
						myRegistrationMessage.DataMember1 = parser.nextText();

					} 

					else if (tagname.equals("MSG")) {
						myRegistrationMessage.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("STATUS")) {

						myRegistrationMessage.DataMember3 = parser.nextText();
						

					}



				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);

				return myRegistrationMessage;
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		return myRegistrationMessage;
	}
	

	/**
	 * Uses the parseXML slots, MSG in DataMember1 and STATUS in DataMember2, and returns at the
	 * first end tag reaching the loop.
	 */
	private static Object parseForgotPasswordXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		UnknownDataMembers myForgotPasswordMessage = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {
					
					if (tagname.equals("MSG")) {
						myForgotPasswordMessage.DataMember1 = parser.nextText();

					} 

					else if (tagname.equals("STATUS")) {
						myForgotPasswordMessage.DataMember2 = parser.nextText();

					}
					

				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);

				return myForgotPasswordMessage;
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		return myForgotPasswordMessage;
	}
	
	
	/**
	 * Collects LEAVE records into a LeavesWrapper. MSG and STATUS are first held in a scratch
	 * UnknownDataMembers and copied onto the wrapper once the loop ends.
	 */
	private static Object pendingLeavesForApprovalXML(XmlPullParser parser) throws XmlPullParserException, IOException{

		int eventType = parser.getEventType();
		
		UnknownDataMembers myLeavesInformation = new UnknownDataMembers();
		
		LeavesWrapper myResponse = new LeavesWrapper();
		
		ArrayList<Leave>myLeaves = new ArrayList<Leave>();
		
		// Placeholder so field tags before the first LEAVE start have a target; it is added only
		// if a LEAVE end tag follows.
		Leave leave = new Leave();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("LEAVE")) {
						
						// A new Leave for each LEAVE start keeps the list entries separate
						// objects.
						leave = new Leave();

					}
					else if (tagname.equals("MSG")) {
					
						myLeavesInformation.DataMember1 = parser.nextText();

					} 

					else if (tagname.equals("STATUS")) {
					
						myLeavesInformation.DataMember2 = parser.nextText();

					} 

					else if (tagname.equals("EMPNO")) {
					
						leave.setEMPNO(parser.nextText());

					} 
					else if (tagname.equals("EMPNAME")) {
						
						leave.setEMPNAME(parser.nextText());

					} 
					else if (tagname.equals("LEAVENAME")) {
						
						leave.setLEAVENAME(parser.nextText());

					} 
					else if (tagname.equals("FROMDATE")) {
						
						leave.setFROMDATE(parser.nextText());

					} 

					else if (tagname.equals("TODATE")) {
					
						leave.setTODATE(parser.nextText());

					} 
					else if (tagname.equals("APPDATE")) {
					
						leave.setAPPDATE(parser.nextText());

					} 


					else if (tagname.equals("REGREMARK")) {
						
						leave.setREGREMARK(parser.nextText());

					} 

					else if (tagname.equals("JOBTITLE")) {
					
						leave.setJOBTITLE(parser.nextText());

					} 

					else if (tagname.equals("NOOFDAYS")) {
						
						// NOOFDAYS is stored through setDAYS; all values stay as text.
						leave.setDAYS(parser.nextText());

					} 

					else if (tagname.equals("APPLICATIONNO")) {
						
						leave.setAPPLICATIONNO(parser.nextText());

					} 


				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);

				//This is what closes the tag and proceeds.

				if ((ftagname.equalsIgnoreCase("LEAVE") ) && leave != null){

					// Appending on the LEAVE end tag captures the record after all its child tags
					// are read. The case then falls into default and keeps walking, so every LEAVE
					// in the document is collected.
					myLeaves.add(leave); 
				}

			default:

				break;
			}

			eventType = parser.next();

		}
		
		// Set after the loop, so the wrapper carries the last MSG and STATUS seen even when the
		// list is empty.
		myResponse.setMyLeaves(myLeaves);
		myResponse.setMSG(myLeavesInformation.DataMember1);
		myResponse.setSTATUS(myLeavesInformation.DataMember2);
		
		return myResponse;
		
	}
	
	/**
	 * Fills a single Leave with the application details. It returns at the first end tag reaching
	 * the loop, so a field is set only if its tag comes before any unread element closes.
	 */
	private static Object parseLeaveDetailsXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		Leave leave = new Leave();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("APPLICATIONNO")) {
						
						leave.setAPPLICATIONNO(parser.nextText());

					}
					
					else if (tagname.equals("EMPNO")) {
					
						leave.setEMPNO(parser.nextText());

					} 

					else if (tagname.equals("EMPNAME")) {
					
						leave.setEMPNAME(parser.nextText());


					} 
					else if (tagname.equals("JOBTITLE")) {
						
						leave.setJOBTITLE(parser.nextText());

					} 
					else if (tagname.equals("LOCNAME")) {
					
						leave.setLOCNAME(parser.nextText());

					} 
					else if (tagname.equals("DEPTNAME")) {
					
						leave.setDEPTNAME(parser.nextText());

					} 

					else if (tagname.equals("SECNAME")) {
					
						leave.setSECNAME(parser.nextText());

					} 
					else if (tagname.equals("LEAVENAME")) {
					
						leave.setLEAVENAME(parser.nextText());

					} 
					else if (tagname.equals("HANDOVERTO")) {
					
						// Tags whose values are not kept still go through nextText so their end
						// tags are consumed; otherwise the first such tag to close would reach the
						// END_TAG case and return the Leave before the remaining fields were read.
						parser.nextText();

					} 



					else if (tagname.equals("HANDOVERTOEMPNAME")) {
					
						parser.nextText();

					} 


					else if (tagname.equals("RECOMBY")) {
						
						leave.setRECOMBY(parser.nextText());

					} 


					else if (tagname.equals("RECOMBYEMPNAME")) {
						
						leave.setRECOMBYEMPNAME(parser.nextText());

					} 



					else if (tagname.equals("FROMDATE")) {
						
						leave.setFROMDATE(parser.nextText());

					} 

					else if (tagname.equals("TODATE")) {
					
						leave.setTODATE(parser.nextText());

					} 

					else if (tagname.equals("APPDATE")) {


						leave.setAPPDATE(parser.nextText());

					} 

					else if (tagname.equals("ADDRESSWHILEONLEAVE")) {
						
					parser.nextText();
					
					} 

					else if (tagname.equals("REGREMARK")) {
						
						leave.setREGREMARK(parser.nextText());

					} 

					else if (tagname.equals("SECONDAPPRREMARK")) {
						
						leave.setSECONDAPPRREMARK(parser.nextText());

					} 

					else if (tagname.equals("SECONDAPPRSTATUS")) {
						
						leave.setSECONDAPPRSTATUS(parser.nextText());

					} 

					else if (tagname.equals("THIRDAPPRREMARK")) {
						
						parser.nextText();
						

					} 

					else if (tagname.equals("THIRDAPPRSTATUS")) {
						
						leave.setTHIRDAPPRSTATUS(parser.nextText());

					} 

					else if (tagname.equals("NOOFDAYS")) {

						leave.setDAYS(parser.nextText());

					} 

					else if (tagname.equals("MSG")) {
					
						parser.nextText();

					} 

					else if (tagname.equals("STATUS")) {
					
						parser.nextText();

					} 
					else if (tagname.equals("ATTACHMETURL")) {
						
						leave.setATTACHMENTURL(parser.nextText());

					} 

				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				// Returns the Leave with whatever fields were set before this end tag.
				return leave;
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		return leave;
	}
	
	/**
	 * Same slots as parseLeaveInsertXML: APPLICATIONNO in DataMember1, MSG in DataMember2 and
	 * STATUS in DataMember3. Returns when an element other than these closes.
	 */
	private static Object parseLeaveApprovalXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		UnknownDataMembers myLeaveApprovalStatusMessage = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {
					
					if (tagname.equals("APPLICATIONNO")) {
						
						myLeaveApprovalStatusMessage.DataMember1 = parser.nextText();

					}
					
					else if (tagname.equals("MSG")) {
						
						myLeaveApprovalStatusMessage.DataMember2 = parser.nextText();

					}

					else if (tagname.equals("STATUS")) {

						myLeaveApprovalStatusMessage.DataMember3 = parser.nextText();

					}



				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				return myLeaveApprovalStatusMessage;
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		return myLeaveApprovalStatusMessage;
	}
	
	/**
	 * Builds a DataWrapper with MSG and STATUS in DataMember1 and DataMember2 and one Attendance
	 * per ATTENDANCE element, stored in attendanceList rather than myObjects.
	 */
	private static Object parseAttendanceXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		DataWrapper wrapper = new DataWrapper();
		ArrayList<Attendance> attendanceRecords = new ArrayList<Attendance>();
		
		// Placeholder target for fields seen before the first ATTENDANCE start; it is appended
		// only if an ATTENDANCE end tag follows.
		Attendance myRecord = new Attendance();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {
					//<ATTENDANCE>
					if (tagname.equals("ATTENDANCE")){
						myRecord = new Attendance();
					}
					else if (tagname.equals("MSG")){
						wrapper.DataMember1 = parser.nextText();
					}
					else if (tagname.equals("STATUS")){
						wrapper.DataMember2 = parser.nextText();
					}
					else if (tagname.equals("ATTDATE")){
						myRecord.ATTDATE = parser.nextText();
					}
					else if (tagname.equals("INTIME")){
						myRecord.INTIME = parser.nextText();
					}
					else if (tagname.equals("OUTTIME")){
						myRecord.OUTTIME = parser.nextText();
					}
					else if (tagname.equals("ATTHOURS")){
						myRecord.ATTHOURS = parser.nextText();
					}
					else if (tagname.equals("OFFICEINTIME")){
						myRecord.OFFICEINTIME = parser.nextText();
					}
					else if (tagname.equals("OFFICEOUTTIME")){
						myRecord.OFFICEOUTTIME = parser.nextText();
					}
					else if (tagname.equals("EXCEPTION")){
						// Only the exact text "0" means false: "0" gives false, while "1", "" and
						// " 0" all give true.
						myRecord.ISEXCEPTIONSENT = !(parser.nextText().equals("0"));
					}
					else if (tagname.equals("KEY")){
						myRecord.KEY = parser.nextText();
					}
					else if (tagname.equals("EXCEPTIONIN")){
						
						// An empty value is treated as "0" before conversion: "" gives 0 and "3"
						// gives 3. Other non-numeric text such as "x" throws
						// NumberFormatException, which neither this parser nor the dispatcher
						// catches.
						String exceptionIn = parser.nextText();
						if(exceptionIn.equals(""))
							exceptionIn = "0";
						
						myRecord.EXCEPTIONIN = Integer.valueOf(exceptionIn);
					}
					else if (tagname.equals("EXCEPTIONOUT")){
						String exceptionOut = parser.nextText();
						if(exceptionOut.equals(""))
							exceptionOut = "0";
						
						myRecord.EXCEPTIONOUT = Integer.valueOf(exceptionOut);
					}

				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				if ((ftagname.equalsIgnoreCase("ATTENDANCE") ) && myRecord != null){
					
					// generateStatus runs once per record, after all its fields are read and
					// before it is appended, so it sees the complete record.
					myRecord.generateStatus();
					attendanceRecords.add(myRecord); 
				} 
								
			default:

				break;
			}

			eventType = parser.next();

		}
		// Empty list when no ATTENDANCE elements appear.
		wrapper.attendanceList = attendanceRecords;
		return wrapper;
	}
	
	/**
	 * Collects month and year pairs into a DataWrapper: each PAYMONTH starts a new
	 * UnknownDataMembers holding the month in DataMember1, and PAYYEAR fills DataMember2 of the
	 * latest one.
	 */
	private static Object  parsePayslipMonthXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		DataWrapper wrapper = new DataWrapper();
		
		ArrayList<UnknownDataMembers> monthList = new ArrayList<UnknownDataMembers>();
		
		UnknownDataMembers myPayMonth = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				// No element is current at START_DOCUMENT, so getName gives null and this logs
				// "TAG=null".
				System.err.println("TAG=" + parser.getName());

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname.equals("STATUS")) {
					wrapper.DataMember2 = parser.nextText();
				}else if (tagname.equals("MSG")) {
					wrapper.DataMember1 = parser.nextText();
				}else if(tagname.equals("PAYMONTH")){
					// PAYMONTH must come before PAYYEAR in each pair; a PAYYEAR seen first writes
					// into the previous pair or the initial placeholder.
					myPayMonth = new UnknownDataMembers();
					myPayMonth.DataMember1 = parser.nextText();
				}else if(tagname.equals("PAYYEAR")){
					myPayMonth.DataMember2 = parser.nextText();
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				// A pair is appended only when an element named PAYMONTHLIST (any case) closes,
				// and that pair is whichever was last started, so each PAYMONTHLIST close adds one
				// entry.
				if((ftagname.equalsIgnoreCase("PAYMONTHLIST")) && myPayMonth != null){
					
					monthList.add(myPayMonth);
				}

			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myObjects = monthList;
		
		return wrapper;
	}
	
	/**
	 * Flat payslip layout (payslipLogic 1). Amounts stay as text in slots: BASICSALARY 1,
	 * ALLOWANCE 2, OTAMOUNT 3, GROSSSALARY 4, TOTDED 5, NETSALARY 6, STATUS 7, ADDITION 8. Here
	 * ALLOWANCE is a single text value, unlike in the sectioned layout.
	 */
	private static Object parsePayslipDetailsXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		UnknownDataMembers myPayslip = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				System.err.println("TAG=" + parser.getName());

				break;

			case XmlPullParser.START_TAG:

								String tagname = parser.getName();
								System.err.println("TAG=" + tagname);

								if (tagname.equals("EMPNO")) {
								
									// EMPNO and MSG are read only to consume their end tags, so
									// that they do not end the walk early.
									parser.nextText();
				
								}else 					
								if (tagname.equals("STATUS")) {
									myPayslip.DataMember7 = parser.nextText();
								}
								else if (tagname.equals("MSG")) {
									parser.nextText();
								}
								else if(tagname.equals("BASICSALARY")){
									myPayslip.DataMember1 = parser.nextText();
								}
								else if(tagname.equals("ALLOWANCE")){
									myPayslip.DataMember2 = parser.nextText();
								}
								else if(tagname.equals("OTAMOUNT")){
									myPayslip.DataMember3 = parser.nextText();
								}
								else if(tagname.equals("GROSSSALARY")){
									myPayslip.DataMember4 = parser.nextText();
								}
								else if(tagname.equals("TOTDED")){
									myPayslip.DataMember5 = parser.nextText();
								}
								else if(tagname.equals("NETSALARY")){
									myPayslip.DataMember6 = parser.nextText();
								}
								else if(tagname.equals("ADDITION")){
									myPayslip.DataMember8 = parser.nextText();
								}	
								

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				// With namespace processing off, the root closes as "soap:Envelope"; only that tag
				// is logged, yet any end tag reaching this case returns the payslip.
				if(ftagname.equals("soap:Envelope")){
					System.err.println("ENDTAG=" + ftagname);
				}
					
				return myPayslip;

			default:

				break;
			}

			eventType = parser.next();

		}
		
		return myPayslip;
	}
	
	/**
	 * Sectioned payslip layout (payslipLogic 2): fixed amounts go to named PayslipObject fields,
	 * and line items inside ALLOWANCE, TOTADDCTION and TOTDEDACTION become SalaryObject entries.
	 * This parser does not return on end tags; it walks to END_DOCUMENT.
	 */
	private static Object parsePayslipDetailsBL2XML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		PayslipObject myPaySlip = new PayslipObject();
		
		// These flags record which list the next unrecognised tag belongs to; they are set by a
		// section's start tag and cleared by a section's end tag.
		boolean inAllowance = false;
		boolean inAddition = false;
		boolean inDeduction = false;
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				System.err.println("TAG=" + parser.getName());

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname.equals("EMPNO")) {

					parser.nextText();

				}else 					
					if (tagname.equals("STATUS")) {
						myPaySlip.Status = parser.nextText();
					}
					else if (tagname.equals("MSG")) {
						
						myPaySlip.MSG = parser.nextText();
						
					}
					else if(tagname.equals("BASICSALARY")){
						myPaySlip.Basic = parser.nextText();
					}
					else if(tagname.equals("ALLOWANCE")){
						
						// Here ALLOWANCE is a container and is not read with nextText, so its
						// children arrive later as their own START_TAG events.
						inAllowance = true;
					}
					else if(tagname.equals("TOTADDCTION")){
						
						inAddition = true;
					}
					else if(tagname.equals("TOTDEDACTION")){
						
						inDeduction = true;
					}
					else if(tagname.equals("OTAMOUNT")){

						myPaySlip.Overtime = parser.nextText();
					}
					
					else if(tagname.equals("EXTRADAYSAMOUNT")){

						myPaySlip.ExtraDays = parser.nextText();
					}
					else if(tagname.equals("GROSSSALARY")){
						
						myPaySlip.GrossSalary = parser.nextText();
						
					}
					else if(tagname.equals("NETSALARY")){

						myPaySlip.NetSalary = parser.nextText();
						
					}
					
					else if(inAllowance || inAddition || inDeduction){
						
						//get name , descriptionEN , Amount
						
						SalaryObject item = new SalaryObject();
						
						// A line item has no name element of its own, so the tag name itself
						// becomes DescriptionEn and DescriptionAr is set empty. Example:
						// <TOTDEDACTION><LOAN>150</LOAN></TOTDEDACTION> adds an item with
						// DescriptionEn "LOAN", DescriptionAr "" and Amount "150" to
						// DeductionsArray.
						item.DescriptionEn = tagname;
						item.DescriptionAr = "";
						
						// The item is added before its Amount is set; the list holds the same
						// object, so the amount assigned just after still shows in it. If more
						// than one flag were set, the allowance list is checked first.
						if(inAllowance)
							myPaySlip.AllowancesArray.add(item);
						else if (inAddition)
							myPaySlip.AdditionsArray.add(item);
						else if (inDeduction)
							myPaySlip.DeductionsArray.add(item);
						
						item.Amount = parser.nextText();
								
						
					}


				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				if(ftagname.equals("soap:Envelope")){
					System.err.println("ENDTAG=" + ftagname);
				}
				
				else if(ftagname.equals("ALLOWANCE") || ftagname.equals("TOTADDCTION") || ftagname.equals("TOTDEDACTION"))
					{
					// Closing any of the three sections clears all three flags, so tags after a
					// section closes are matched only against the fixed names above.
					inAllowance = false; 
					inAddition = false;
					inDeduction = false;
					}


			default:

				break;
			}

			eventType = parser.next();

		}
		
		return myPaySlip;
	}
	
	
	/**
	 * Each REQUESTID starts a new record holding the id in DataMember1, and REQUESTDATE,
	 * SERVICETYPEID, DESCRIPTION, DELIVERYMETHOD and REQUESTSTATUS fill DataMember2 to
	 * DataMember6. Records are appended when SERVICEREQUEST closes.
	 */
	private static Object parseServiceRequestStatusXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();

		DataWrapper wrapper = new DataWrapper();
		
		ArrayList<UnknownDataMembers> myServiceRequests = new ArrayList<UnknownDataMembers>();
		
		UnknownDataMembers myRequest = new UnknownDataMembers();

		
		
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					// An ATTENDANCE start also resets the current record, but a later REQUESTID
					// replaces it again, so fields written between the two are dropped.
					if (tagname.equals("ATTENDANCE")){
						myRequest = new UnknownDataMembers();
					}
					else if (tagname.equals("MSG")){
						wrapper.DataMember1 = parser.nextText();
					}
					else if (tagname.equals("STATUS")){
						wrapper.DataMember2 = parser.nextText();
					}
					else if (tagname.equals("REQUESTID")){
						myRequest = new UnknownDataMembers();
						myRequest.DataMember1 = parser.nextText();
					}
					else if (tagname.equals("REQUESTDATE")){
						myRequest.DataMember2 = parser.nextText();
					}
					else if (tagname.equals("SERVICETYPEID")){
						myRequest.DataMember3 = parser.nextText();
					}
					else if (tagname.equals("DESCRIPTION")){
						myRequest.DataMember4 = parser.nextText();
					}
					else if (tagname.equals("DELIVERYMETHOD")){
						myRequest.DataMember5 = parser.nextText();
					}
					else if (tagname.equals("REQUESTSTATUS")){
						myRequest.DataMember6 = parser.nextText();
					}

				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				
				
				// Matched ignoring case; the walk then continues to END_DOCUMENT, collecting every
				// SERVICEREQUEST.
				if ((ftagname.equalsIgnoreCase("SERVICEREQUEST") ) && myRequest != null){
					
					myServiceRequests.add(myRequest); 
				} 
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myObjects = myServiceRequests;
		return wrapper;
	}
	
	/**
	 * EMPNO marks the start of each record, so it must come first inside every LEAVE; LEAVENAME,
	 * FROMDATE, TODATE, APPLICATIONNO, NOOFDAYS and STATUSFORUSER fill DataMember1 to DataMember6,
	 * and records are appended when LEAVE closes.
	 */
	private static Object parseLeaveRequestStatusXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();

		DataWrapper wrapper = new DataWrapper();
		
		ArrayList<UnknownDataMembers> myLeaveRequests = new ArrayList<UnknownDataMembers>();
		
		
		UnknownDataMembers myRequest = new UnknownDataMembers();		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if(tagname.equals("LEAVE"))
					{
						// a new record starts at EMPNO
					}
					else if (tagname.equals("MSG")) {
						wrapper.DataMember1 = parser.nextText();

					} 
					else if (tagname.equals("STATUS")) {
						wrapper.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("EMPNO")) {
						
						myRequest = new UnknownDataMembers();
						// The employee number itself is dropped; only its position serves as the
						// record boundary.
						parser.nextText();
					}
					else if (tagname.equals("EMPNAME")) {
						
						parser.nextText();

					}

					else if (tagname.equals("LEAVENAME")) {

						myRequest.DataMember1 = parser.nextText();				

					} 
					else if (tagname.equals("FROMDATE")) {

						myRequest.DataMember2 = parser.nextText();				

					} 
					else if (tagname.equals("TODATE")) {

						myRequest.DataMember3 = parser.nextText();				

					} 
					else if (tagname.equals("APPDATE")) {

						parser.nextText();				

					} 
					else if (tagname.equals("APPLICATIONNO")) {
						
						myRequest.DataMember4 = parser.nextText();
					} 
					else if (tagname.equals("REGREMARK")) {

						parser.nextText();				

					} 
					else if (tagname.equals("JOBTITLE")) {

						parser.nextText();				

					} 
					else if (tagname.equals("NOOFDAYS")) {

						myRequest.DataMember5 = parser.nextText();				

					} 
					else if (tagname.equals("STATUSFORUSER")) {

						myRequest.DataMember6 = parser.nextText();				

					} 
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				if ((ftagname.equalsIgnoreCase("LEAVE") ) && myRequest != null){
					
					myLeaveRequests.add(myRequest); 
				} 
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myObjects = myLeaveRequests;
		
		return wrapper;
	}
	
	/**
	 * TRANID starts each record in DataMember1, and LStatus, TransactionDate and TransactionStatus
	 * fill DataMember2, DataMember3 and DataMember4. Records are appended when RECORD closes.
	 * Several tag names here are mixed-case and, like all start tags, are matched
	 * case-sensitively.
	 */
	private static Object parseExceptionRequestStatusXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();

		DataWrapper wrapper = new DataWrapper();
		
		ArrayList<UnknownDataMembers> myExceptionRequests = new ArrayList<UnknownDataMembers>();
		
		
		UnknownDataMembers myRequest = new UnknownDataMembers();

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("MSG")) {
						wrapper.DataMember1 = parser.nextText();

					} 
					else if (tagname.equals("STATUS")) {
						wrapper.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("TRANID")) {
						
						// A new object for each TRANID keeps the appended records separate.
						myRequest = new UnknownDataMembers();
						myRequest.DataMember1 = parser.nextText();
						
						

					}
					else if (tagname.equals("EMPNO")) {
						
						parser.nextText();

					}
					else if (tagname.equals("TransactionTime")) {
						
						parser.nextText();

					}
				
					else if (tagname.equals("TransactionDate")) {

						myRequest.DataMember3 = parser.nextText();				

					} 
					
					else if (tagname.equals("LStatus")) {

						myRequest.DataMember2 = parser.nextText();				

					} 
					else if (tagname.equals("AttendanceDate")) {

						parser.nextText();				

					} 
					else if (tagname.equals("Justification")) {
						parser.nextText();
					} 
					else if (tagname.equals("TransactionStatus")) {

						myRequest.DataMember4 = parser.nextText();				

					} 
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				if ((ftagname.equalsIgnoreCase("RECORD") ) && myRequest != null){
					
					myExceptionRequests.add(myRequest); 
				} 

				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myObjects = myExceptionRequests;

		return wrapper;
	}
	
	/**
	 * Builds Task objects into wrapper.myTasks rather than myObjects; each ID starts a new Task,
	 * and records are appended when TASK closes.
	 */
	private static Object parseAssignedTaskStatusXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();	
		
		DataWrapper wrapper = new DataWrapper();
		ArrayList<Task> myTasks = new ArrayList<Task>();
		
		Task myTask = new Task();

		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("MSG")) {
						wrapper.DataMember1 = parser.nextText();

					} 
					else if (tagname.equals("STATUS")) {
						wrapper.DataMember2 = parser.nextText();

					}
					
					
					
					
					
					else if (tagname.equals("ID")) {
						
						myTask = new Task();
						myTask.ID = parser.nextText();

					}
					else if (tagname.equals("SUBJECT")) {
						
						myTask.SUBJECT = parser.nextText();

					}

					else if (tagname.equals("DETAILS")) {

						myTask.DETAILS = parser.nextText();			

					} 
					else if (tagname.equals("STARTDATE")) {

						myTask.STARTDATE = parser.nextText();				

					} 
					else if (tagname.equals("DUEDATE")) {

						myTask.DUEDATE = parser.nextText();				

					} 
					else if (tagname.equals("TASKSTATUS")) {

						myTask.TASKSTATUS = parser.nextText();				

					} 
					else if (tagname.equals("PRIORITY")) {

						myTask.PRIORITY = parser.nextText();				

					} 
					else if (tagname.equals("PERCCOMPLETE")) {
						
						// PERCCOMPLETE must parse as a float here: "" or "abc" throws
						// NumberFormatException, which the dispatcher does not catch, whereas
						// parseTasksDisplayXML falls back to 0.
						myTask.PERCCOMPLETE = Float.parseFloat(parser.nextText());
					} 
					else if (tagname.equals("COMPLETIONDATE")) {
						
						myTask.COMPLETIONDATE = parser.nextText();
					} 
					else if (tagname.equals("ASSIGNEDBY")) {
						
						myTask.ASSIGNEDBY = parser.nextText();
					} 

					else if (tagname.equals("ASSIGNEDBYNAME")) {


						myTask.ASSIGNEDBYNAME  = parser.nextText();				

					}

					else if (tagname.equals("ASSIGNEDBY_REMARKS")) {

						myTask.ASSIGNEDBY_REMARKS  = parser.nextText();				

					}
					else if (tagname.equals("ASSIGNEDTO_REMARKS")) {

						myTask.ASSIGNEDTO_REMARKS    = parser.nextText();				

					}
					else if (tagname.equals("ASSIGNEDTO")) {


						myTask.ASSIGNEDTO  = parser.nextText();				

					}

				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				// Matched ignoring case; the walk carries on, so every TASK element becomes a list
				// entry.
				if ((ftagname.equalsIgnoreCase("TASK") ) && myTask != null){
					
					myTasks.add(myTask); 
				} 

			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myTasks = myTasks;
		return wrapper;

	}
	
	/**
	 * Same Task target as parseAssignedTaskStatusXML, but records start at TASKID, close on
	 * RECORD, take their status from STATUStask, and fill ASSIGNEDTONAME from EMPNAME.
	 */
	private static Object parseTasksDisplayXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();	
		
		DataWrapper wrapper = new DataWrapper();
		ArrayList<Task> myTasks = new ArrayList<Task>();
		
		Task myTask = new Task();

		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("MSG")) {
						wrapper.DataMember1 = parser.nextText();

					} 
					else if (tagname.equals("STATUS")) {
						wrapper.DataMember2 = parser.nextText();

					}
					
					else if (tagname.equals("TASKID")) {
						
						myTask = new Task();
						myTask.ID = parser.nextText();

					}
					else if (tagname.equals("SUBJECT")) {
						
						myTask.SUBJECT = parser.nextText();

					}

					else if (tagname.equals("DETAILS")) {

						myTask.DETAILS = parser.nextText();			

					} 
					else if (tagname.equals("STARTDATE")) {

						myTask.STARTDATE = parser.nextText();				

					} 
					else if (tagname.equals("DUEDATE")) {

						myTask.DUEDATE = parser.nextText();

					} 
					else if (tagname.equals("PRIORITY")) {

						myTask.PRIORITY = parser.nextText();

					} 
					
					
					
					else if (tagname.equals("STATUStask")) {

						myTask.TASKSTATUS  = parser.nextText();

					} 
					else if (tagname.equals("ASSIGNEDTO")) {



						myTask.ASSIGNEDTO = parser.nextText();

					} 
					else if (tagname.equals("EMPNAME")) {


						myTask.ASSIGNEDTONAME = parser.nextText();

					} 

					else if (tagname.equals("ASSIGNEDTO_REMARKS")) {

						myTask.ASSIGNEDTO_REMARKS = parser.nextText();

					}
					else if (tagname.equals("ASSIGNEDBY_REMARKS")) {

						myTask.ASSIGNEDBY_REMARKS  = parser.nextText();

					}
					else if (tagname.equals("PERCCOMPLETE")) {

						// A missing or non-numeric percentage becomes 0 instead of aborting the
						// parse: "40" gives 40.0 and "" gives 0.
						try
						{
							myTask.PERCCOMPLETE = Float.parseFloat(parser.nextText());
						}
						catch(Exception ex)
						{
							
							myTask.PERCCOMPLETE = 0;
						}


					}
					
					

				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				// Records are appended when RECORD closes, in the order they appear in the
				// document.
				if ((ftagname.equalsIgnoreCase("RECORD") ) && myTask != null){
					
					myTasks.add(myTask); 
				} 

			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myTasks = myTasks;
		return wrapper;

	}
	
	/**
	 * ID starts each employee record in DataMember1, EMPLOYEENAME fills DataMember2, and records
	 * are appended when RECORD closes.
	 */
	private static Object parseManagerEmployeeListXML(XmlPullParser parser) throws XmlPullParserException, IOException{

		int eventType = parser.getEventType();	

		DataWrapper wrapper = new DataWrapper();
		ArrayList<UnknownDataMembers> myEmployees = new ArrayList<UnknownDataMembers>();
		
		UnknownDataMembers myEmployee = new UnknownDataMembers();


		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("ID")) {

						// A new object per ID keeps each appended employee distinct.
						myEmployee = new UnknownDataMembers();						
						
						myEmployee.DataMember1 = parser.nextText();
					}
					else if (tagname.equals("MSG")) {
						wrapper.DataMember1 = parser.nextText();

					} 
					else if (tagname.equals("STATUS")) {
						wrapper.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("EMPLOYEENAME")) {
						
						myEmployee.DataMember2 = parser.nextText();

					}

				
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				if ((ftagname.equalsIgnoreCase("RECORD") ) && myEmployee != null){
					
					myEmployees.add(myEmployee); 
					
				}

			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myObjects = myEmployees;
		return wrapper;
		
	}
	
	/**
	 * TCODE starts each record and is kept in DataMember6; the other slots are ATTENDDATE 1,
	 * EMPNAME 2, EMPNO 3, JUSTIFICATION 4 and AttSTATUS 5. Records are appended when RECORD
	 * closes.
	 */
	private static Object parseExceptionPendingForApprovalXML(XmlPullParser parser) throws XmlPullParserException, IOException{

		int eventType = parser.getEventType();	

		DataWrapper wrapper = new DataWrapper();
		ArrayList<UnknownDataMembers> myExceptions = new ArrayList<UnknownDataMembers>();
		
		UnknownDataMembers myException = new UnknownDataMembers();



		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("MSG")) {
						
						wrapper.DataMember1 = parser.nextText();
					}
					else if (tagname.equals("STATUS")) {
						wrapper.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("TCODE")) {
					
						// TCODE must come first within each record, since the fields after it go
						// into this new object.
						myException = new UnknownDataMembers();	
						
						myException.DataMember6 = parser.nextText();

					} 
					else if (tagname.equals("EMPNO")) {


						myException.DataMember3  = parser.nextText();				

					} 
					
					else if (tagname.equals("ATTENDDATE")) {

						myException.DataMember1 = parser.nextText();				

					}
					else if (tagname.equals("AttSTATUS")) {
						
						myException.DataMember5 = parser.nextText();
					} 
					
					else if (tagname.equals("JUSTIFICATION")) {

						myException.DataMember4 = parser.nextText();				

					}
					
					else if (tagname.equals("EMPNAME")) {

						myException.DataMember2 = parser.nextText();	

					}
					
					else if (tagname.equals("JOBNAME")) {

						// JOBNAME and TransactionDate are read and dropped, so no slot changes.
						parser.nextText();
					}
					
					else if (tagname.equals("TransactionDate")) {

						parser.nextText();

					}

					
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				if ((ftagname.equalsIgnoreCase("RECORD") ) && myException != null){
					
					myExceptions.add(myException); 
					
				}

			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myObjects = myExceptions;
		return wrapper;
		
	}
	
/**
 * ID starts each announcement; TITLE, DESCRIPTION, DESCRIPTION_ar, STARTDATE, DUEDATE and
 * ANNOSTATUS fill DataMember2 to DataMember7. Unlike parseAnnouncementsXML, records start at ID
 * and close on RECORD rather than ANNOUNCEMENT.
 */
private static Object parseAnnouncementsDisplayXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		
		
	int eventType = parser.getEventType();	
	

	DataWrapper wrapper = new DataWrapper();
	ArrayList<UnknownDataMembers> myAnnouncements = new ArrayList<UnknownDataMembers>();
	
	UnknownDataMembers myAnnouncement = new UnknownDataMembers();



	while (eventType != XmlPullParser.END_DOCUMENT) {

		switch (eventType) {

		case XmlPullParser.START_DOCUMENT:

			break;

		case XmlPullParser.START_TAG:

			String tagname = parser.getName();

			System.err.println("TAG=" + tagname);

			if (tagname != null && !tagname.isEmpty()) {

				if (tagname.equals("MSG")) {
					
					wrapper.DataMember1 = parser.nextText();
				}
				else if (tagname.equals("STATUS")) {
					wrapper.DataMember2 = parser.nextText();

				}else if (tagname.equals("ID")) {
				
					myAnnouncement = new UnknownDataMembers();	
					
					myAnnouncement.DataMember1 = parser.nextText();

				} 
				
				else if (tagname.equals("TITLE")) {


					myAnnouncement.DataMember2 = parser.nextText();				

				} 
				
				else if (tagname.equals("DESCRIPTION")) {

					
					myAnnouncement.DataMember3 = parser.nextText();		

				}
				else if (tagname.equals("DESCRIPTION_ar")) {
					
					myAnnouncement.DataMember4 = parser.nextText();
				} 
				else if (tagname.equals("STARTDATE")) {
					
					myAnnouncement.DataMember5 = parser.nextText();
					
					

				}
					
				
				else if (tagname.equals("DUEDATE")) {

					myAnnouncement.DataMember6 = parser.nextText();
				}
				
				else if (tagname.equals("ANNOSTATUS")) {

					myAnnouncement.DataMember7 = parser.nextText();
				}
				else if (tagname.equals("CREATEDBY")) {
					
					parser.nextText();
				}
				else if (tagname.equals("CREATEDDATE")) {
					
					parser.nextText();
				}

				
			}

			break;

		case XmlPullParser.END_TAG:

			String ftagname = parser.getName();

			System.err.println("ENDTAG=" + ftagname);
			
			// Appended on each RECORD end tag; CREATEDBY and CREATEDDATE were read and dropped.
			if ((ftagname.equalsIgnoreCase("RECORD") ) && myAnnouncement != null){
				
				myAnnouncements.add(myAnnouncement); 
				
			}

		default:

			break;
		}

		eventType = parser.next();

	}
	
	wrapper.myObjects = myAnnouncements;
	return wrapper;
	
	}
	
	/**
	 * MSG and STATUS go to DataMember1 and DataMember2, isManager to DataMember3 and isAdmin to
	 * DataMember4, all left as text; the walk stops at the first end tag reaching the loop.
	 */
	private static Object parseCheckTypeLoginXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		
		int eventType = parser.getEventType();
		
		UnknownDataMembers checkLoginResponse = new UnknownDataMembers();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					
					if (tagname.equals("STATUS")) {
						
						checkLoginResponse.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("MSG")) {
					
						checkLoginResponse.DataMember1 = parser.nextText();

					}
					else if (tagname.equals("isManager")) {
					
						checkLoginResponse.DataMember3 = parser.nextText();

					}else if (tagname.equals("isAdmin")) {
					
						checkLoginResponse.DataMember4 = parser.nextText();

					}

				
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);

				return checkLoginResponse;
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		return checkLoginResponse;
	}
	
	
	/**
	 * ID starts each leave type in DataMember1, NAME fills DataMember2, and records are appended
	 * when LEAVE closes; MSG and STATUS go on the wrapper.
	 */
	private static Object parseLeaveTypeListXML(XmlPullParser parser) throws XmlPullParserException, IOException{
		
		int eventType = parser.getEventType();
		
		DataWrapper wrapper = new DataWrapper();
		ArrayList<UnknownDataMembers> myLeaveTypes = new ArrayList<UnknownDataMembers>();
		UnknownDataMembers myLeaveType=new UnknownDataMembers();
		
		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {
					
					if (tagname.equals("ID")) {
					
						myLeaveType=new UnknownDataMembers();
						
						myLeaveType.DataMember1 = parser.nextText();

					}else if (tagname.equals("NAME")) {
					
						myLeaveType.DataMember2 = parser.nextText();

					}
					else if (tagname.equals("MSG")) {
						
						wrapper.DataMember1 = parser.nextText();

					} 
					else if (tagname.equals("STATUS")) {
						
						wrapper.DataMember2 = parser.nextText();

					}

				
				}

				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				if ((ftagname.equalsIgnoreCase("LEAVE") ) && myLeaveType != null){
					
					myLeaveTypes.add(myLeaveType); 
				} 
				
			default:

				break;
			}

			eventType = parser.next();

		}
		
		wrapper.myObjects = myLeaveTypes;
		
		return wrapper;
	}
	
	/**
	 * Item-list payslip layout: each title starts a SalaryObject, and title_ar, style and value
	 * fill its other fields; items go into wrapper.salaryObjects, with MSG and STATUS on the
	 * wrapper.
	 */
	private static Object  parsePayslipDetailsBL3XML(XmlPullParser parser) throws XmlPullParserException, IOException{
		int eventType = parser.getEventType();
		
		DataWrapper wrapper = new DataWrapper();
		
		ArrayList<SalaryObject> list = new ArrayList<SalaryObject>();
		
		SalaryObject currentItem = new SalaryObject();
		

		while (eventType != XmlPullParser.END_DOCUMENT) {

			switch (eventType) {

			case XmlPullParser.START_DOCUMENT:

				break;

			case XmlPullParser.START_TAG:

				String tagname = parser.getName();

				System.err.println("TAG=" + tagname);

				if (tagname != null && !tagname.isEmpty()) {

					if (tagname.equals("EmpNo")) {
						
						parser.nextText();
						
					}else if (tagname.equals("title")) {
						
						// title must be the first field of each item, since the fields after it
						// are written into this new object.
						currentItem = new SalaryObject();
						currentItem.DescriptionEn = parser.nextText();
						
						
						
					}else if (tagname.equals("title_ar")) {
					
						currentItem.DescriptionAr = parser.nextText();
						
						
						
					}
					
					else if (tagname.equals("style")) {
					
						currentItem.Style = parser.nextText();
						

					}else if (tagname.equals("value")) {
					
						currentItem.Amount = parser.nextText();
						

					}
					
					else if (tagname.equals("MSG")) {
						
						wrapper.DataMember1 = parser.nextText();

					} 
					
					else if (tagname.equals("STATUS")) {
						
						wrapper.DataMember2 = parser.nextText();

					}

				}
				break;

			case XmlPullParser.END_TAG:

				String ftagname = parser.getName();

				System.err.println("ENDTAG=" + ftagname);
				
				// Unlike the other list parsers there is no null check; currentItem is assigned at
				// its declaration and on each title, so it is never null here.
				if ((ftagname.equalsIgnoreCase("item") ) ){
					
					list.add(currentItem);
				} 

			default:

				break;
			}

			eventType = parser.next();

		}
		
		// Empty list when no item element closes.
		wrapper.salaryObjects = list;
		
		return wrapper;
	}
	
	
}
