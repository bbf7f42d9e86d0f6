/*
 * Feeds FAIXMLParser.parseXMLFromResponseString hand-built SOAP envelopes and checks the
 * DataWrapper it returns for the AssignedTask and TaskDisplay operations. parse wraps a result
 * fragment in a fixed envelope, and assigned and displayed each build one record in the tag set
 * that one operation reads. The tests pin down where a record begins, which tags fill which Task
 * fields, STATUS and MSG landing in DataMember2 and DataMember1, and how each operation treats a
 * PERCCOMPLETE that is not a number.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.util.List;

import org.junit.Test;

/** FAIXMLParser's two task parsers: AssignedTask (employee) and TaskDisplay (manager). */
public class TaskParserTest {

    /**
     * Every test uses these same wrapper tags whatever op it names; only the op argument and the
     * record tags change between tests.
     */
    private static final String OPEN = "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
            + "<OPResponse xmlns=\"http://tempuri.org/\"><OPResult>";
    private static final String CLOSE = "</OPResult></OPResponse></soap:Body></soap:Envelope>";

    private static DataWrapper parse(String op, String result) {
        return (DataWrapper) FAIXMLParser.parseXMLFromResponseString(OPEN + result + CLOSE, op);
    }

    /**
     * Builds one employee-side TASK record with ID first; percent goes in unchecked so tests can
     * pass empty or non-numeric values.
     */
    private static String assigned(String id, String subject, String percent) {
        return "<TASK><ID>" + id + "</ID><SUBJECT>" + subject + "</SUBJECT><DETAILS>d</DETAILS><STARTDATE>2024-05-01</STARTDATE>"
                + "<DUEDATE>2024-05-09</DUEDATE><TASKSTATUS>In Progress</TASKSTATUS><PRIORITY>High</PRIORITY>"
                + "<PERCCOMPLETE>" + percent + "</PERCCOMPLETE><COMPLETIONDATE></COMPLETIONDATE><ASSIGNEDBY>M2001</ASSIGNEDBY>"
                + "<ASSIGNEDBYNAME>Omar Khalid</ASSIGNEDBYNAME><ASSIGNEDBY_REMARKS>Manager Approved|Good</ASSIGNEDBY_REMARKS>"
                + "<ASSIGNEDTO_REMARKS>Done</ASSIGNEDTO_REMARKS><ASSIGNEDTO>E1001</ASSIGNEDTO></TASK>";
    }

    /**
     * Manager-side record: TASKID, STATUStask and EMPNAME take the place of ID, TASKSTATUS and
     * ASSIGNEDBYNAME.
     */
    private static String displayed(String id, String percent) {
        return "<RECORD><TASKID>" + id + "</TASKID><SUBJECT>Audit</SUBJECT><DETAILS>d</DETAILS><STARTDATE>2024-05-01</STARTDATE>"
                + "<DUEDATE>2024-05-09</DUEDATE><PRIORITY>Low</PRIORITY><STATUStask>Completed</STATUStask>"
                + "<ASSIGNEDTO>E1001</ASSIGNEDTO><EMPNAME>Sara Ahmed</EMPNAME><ASSIGNEDTO_REMARKS>Posted</ASSIGNEDTO_REMARKS>"
                + "<ASSIGNEDBY_REMARKS></ASSIGNEDBY_REMARKS><PERCCOMPLETE>" + percent + "</PERCCOMPLETE></RECORD>";
    }

    @Test
    public void assignedTaskRecordsStartAtIdAndCloseAtTask() {
        // The second record's TASK tags are lower-cased and the third puts SUBJECT before ID, yet
        // three tasks come out, so records are split at ID rather than at TASK.
        DataWrapper w = parse("AssignedTask", "<STATUS>True</STATUS><MSG>ok</MSG>" + assigned("7", "First", "37.5")
                + assigned("8", "Second", "0").replace("TASK>", "task>")
                + "<TASK><SUBJECT>Third</SUBJECT><ID>9</ID><PERCCOMPLETE>1</PERCCOMPLETE></TASK>");

        assertEquals("True", w.DataMember2);
        assertEquals("ok", w.DataMember1);
        List<Task> tasks = w.myTasks;
        assertEquals(3, tasks.size());
        Task first = tasks.get(0);
        assertEquals("7", first.ID);
        assertEquals("First", first.SUBJECT);
        assertEquals("In Progress", first.TASKSTATUS);
        assertEquals("High", first.PRIORITY);
        // A delta of 0 demands that 37.5 come back exactly.
        assertEquals(37.5f, first.PERCCOMPLETE, 0f);
        // An empty COMPLETIONDATE element gives an empty string, not null.
        assertEquals("", first.COMPLETIONDATE);
        assertEquals("Omar Khalid", first.ASSIGNEDBYNAME);
        // The pipe in the remarks is kept as it is.
        assertEquals("Manager Approved|Good", first.ASSIGNEDBY_REMARKS);
        assertEquals("Done", first.ASSIGNEDTO_REMARKS);
        assertEquals("E1001", first.ASSIGNEDTO);
        assertEquals("8", tasks.get(1).ID);
        // A field before ID lands in the task before (ID must come first).
        assertEquals("Third", tasks.get(1).SUBJECT);
        assertEquals("9", tasks.get(2).ID);
        // Task 9 has no SUBJECT because its SUBJECT was read before its ID opened the record.
        assertNull(tasks.get(2).SUBJECT);
    }

    @Test
    public void taskDisplayRecordsStartAtTaskIdWithTheirOwnTags() {
        // STATUS and MSG may come after the records, and an empty MSG is accepted.
        DataWrapper w = parse("TaskDisplay", displayed("12", "100") + "<STATUS>True</STATUS><MSG></MSG>");

        assertEquals("True", w.DataMember2);
        assertEquals(1, w.myTasks.size());
        Task t = w.myTasks.get(0);
        assertEquals("12", t.ID);
        assertEquals("Completed", t.TASKSTATUS);
        assertEquals("E1001", t.ASSIGNEDTO);
        assertEquals("Sara Ahmed", t.ASSIGNEDTONAME);
        assertEquals("Posted", t.ASSIGNEDTO_REMARKS);
        // An empty ASSIGNEDBY_REMARKS element also gives an empty string.
        assertEquals("", t.ASSIGNEDBY_REMARKS);
        assertEquals(100f, t.PERCCOMPLETE, 0f);
    }

    @Test
    public void percentMustBeANumberForEmployeeButFallsBackToZeroForManager() {
        // Both an empty and a non-numeric percent are tried against each operation.
        for (String bad : new String[] {"", "half"}) {
            try {
                // AssignedTask lets the NumberFormatException escape the parser.
                parse("AssignedTask", "<STATUS>True</STATUS>" + assigned("7", "First", bad));
                fail("AssignedTask accepted PERCCOMPLETE '" + bad + "'");
            } catch (NumberFormatException expected) {
                // reaches the screen's worker thread
            }
            // TaskDisplay turns the same inputs into 0.
            assertEquals(0f, parse("TaskDisplay", "<STATUS>True</STATUS>" + displayed("12", bad)).myTasks.get(0).PERCCOMPLETE, 0f);
        }
        // A valid decimal such as 62.5 still parses on the manager side.
        assertEquals(62.5f, parse("TaskDisplay", "<STATUS>True</STATUS>" + displayed("12", "62.5")).myTasks.get(0).PERCCOMPLETE, 0f);
    }
}
