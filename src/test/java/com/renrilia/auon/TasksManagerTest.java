package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import auon.stub.StandInWebService;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

/** The manager's task screen of businessLogic 2 (every client): assign, review, delete. */
public class TasksManagerTest extends ScreenTestBase {

    @Test
    public void managerAssignsTaskFromDashboard() throws Exception {
        TasksManagerBL2Activity screen = openManagerTasks("SHR002");
        // The seeded task is the only one M2001 assigned, so TaskDisplay gives a single row.
        assertEquals(1, rows(screen).size());

        screen.createTask(null);
        View form = screen.createOrViewTask;
        Spinner employees = (Spinner) form.findViewById(R.id.spinnerEmployees);
        // Only E1001 names M2001 as manager in the seed, so Display_Employees_ManagerTask returns
        // one record, shown as name then number in parentheses.
        assertEquals(1, employees.getAdapter().getCount());
        assertEquals("Sara Ahmed(E1001)", employees.getAdapter().getItem(0).toString());
        pick(employees, 0);
        // Priority index 2 is what ends up stored as "High", as the later assertion shows.
        pick((Spinner) form.findViewById(R.id.spinnerPriority), 2);
        type(form, R.id.txtTitle, "Audit petty cash");
        type(form, R.id.txtDetails, "Count the petty cash and reconcile it with the ledger.");
        LocalDate due = LocalDate.now().plusDays(5);
        form.findViewById(R.id.date2).performClick();
        chooseDate(due);
        settle();
        // The date button shows the picked day as two-digit day, English three-letter month and
        // four-digit year.
        assertEquals(due.format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.ENGLISH)),
                ((Button) form.findViewById(R.id.date2)).getText().toString());

        screen.createTaskSubmit(null);
        waitUntil(() -> rows(screen).size() == 2);

        // TaskInsert appends, so the new task follows the seeded one at index 1.
        StandInWebService.Task stored = service.tasks.get(1);
        assertEquals("Audit petty cash", stored.subject);
        assertEquals("Count the petty cash and reconcile it with the ledger.", stored.details);
        assertEquals("High", stored.priority);
        assertEquals("E1001", stored.assignedTo);
        // assignedBy is the signed-in manager's number, not anything chosen on the form.
        assertEquals("M2001", stored.assignedBy);
        assertEquals(LocalDate.now(), stored.startDate);
        assertEquals(due, stored.dueDate);
        assertEquals("Not Started", stored.status);
        assertEquals("Task " + stored.id + " assigned to Sara Ahmed", shownMessage());
        // A row joins subject(id), assignee, start and due dates in ISO form and status with " /
        // ".
        assertEquals("Audit petty cash(" + stored.id + ") / Assigned to: Sara Ahmed (E1001) / Start date: "
                + LocalDate.now() + ", Due date: " + due + " / Status: Not Started", rows(screen).get(1));
    }

    @Test
    public void createFormRefusesEmptyTitleAndDetails() throws Exception {
        TasksManagerBL2Activity screen = openManagerTasks("ALG001");
        screen.createTask(null);

        screen.createTaskSubmit(null);
        assertEquals(screen.getString(R.string.TitleEmpty), shownMessage());
        type(screen.createOrViewTask, R.id.txtTitle, "Audit petty cash");
        screen.createTaskSubmit(null);
        assertEquals(screen.getString(R.string.DetailsEmpty), shownMessage());
        // The seeded task is still the only one, so neither refused submit stored a task.
        assertEquals(1, service.tasks.size());
    }

    @Test
    public void createFormRefusesSubmitWhenTheEmployeesDidNotLoad() throws Exception {
        service.failing.add("Display_Employees_ManagerTask");
        // The screen is opened by hand because openManagerTasks would wait for an employee list
        // that never fills.
        DashboardActivity dashboard = signInSettled("SHR002", "manager", "mgr123", "M2001");
        tapTile(dashboard, "6");
        pickMenuItem(R.id.one);
        TasksManagerBL2Activity screen = next(dashboard, TasksManagerBL2Activity.class);
        assertEquals(screen.getString(R.string.sServerError), reply());

        screen.createTask(null);
        type(screen.createOrViewTask, R.id.txtTitle, "Audit petty cash");
        type(screen.createOrViewTask, R.id.txtDetails, "Count the petty cash and reconcile it with the ledger.");
        screen.createTaskSubmit(null);
        // Title and details are filled, so the refusal comes only from having no employee to pick.
        assertEquals(screen.getString(R.string.EmployeeEmpty), shownMessage());
        assertEquals(1, service.tasks.size());
    }

    @Test
    public void managerReviewsAndDeletesTasksAndEmployeeListFollows() throws Exception {
        StandInWebService.Task open = service.tasks.get(0);
        // A completed task carrying employee remarks and no manager review yet.
        StandInWebService.Task done = addTask("Close the books", "Completed", 100, "Medium", "All entries are posted.", "");
        TasksManagerBL2Activity screen = openManagerTasks("SHR002");
        assertEquals(2, rows(screen).size());

        // Row 1 is the completed task; with no review stored, its form shows the footer holding
        // the accept and reject actions.
        tapRow(screen, 1);
        View review = screen.createOrViewTask;
        assertEquals("All entries are posted.", ((EditText) review.findViewById(R.id.txtAssignedTo_Remarks)).getText().toString());
        assertEquals(View.VISIBLE, review.findViewById(R.id.layoutFooter).getVisibility());
        type(review, R.id.txtAssignedBy_Remarks, "Well done");
        screen.actionAccept(null);
        waitUntil(() -> rows(screen).size() == 2 && rows(screen).get(1).endsWith("Approved by manager"));
        assertEquals("Manager Approved|Well done", done.assignedByRemarks);
        assertEquals("Task " + done.id + " reviewed", shownMessage());
        // Splitting on " / " puts the status in part 3, with the review outcome appended.
        assertEquals("Status: Completed - Approved by manager", rows(screen).get(1).split(" / ")[3]);

        tapRow(screen, 1);
        review = screen.createOrViewTask;
        // Once a review is stored the footer is hidden, and the remarks field shows only the text
        // after the '|'.
        assertEquals(View.GONE, review.findViewById(R.id.layoutFooter).getVisibility());
        assertEquals("Well done", ((EditText) review.findViewById(R.id.txtAssignedBy_Remarks)).getText().toString());
        screen.closeAlertDialogt(null);

        tapRow(screen, 0);
        // For an existing task the employee field is a Button showing "name (number)" in place of
        // the create form's spinner.
        assertEquals("Sara Ahmed (E1001)", ((Button) screen.createOrViewTask.findViewById(R.id.spinnerEmployees)).getText().toString());
        screen.deleteTaskSubmit(null);
        waitUntil(() -> rows(screen).size() == 1);
        assertFalse(service.tasks.contains(open));
        assertEquals("Task " + open.id + " deleted", shownMessage());

        DashboardActivity dashboard = signInSettled("SHR002", "employee", "emp123", "E1001");
        tapTile(dashboard, "1");
        TasksBL2Activity employeeList = next(dashboard, TasksBL2Activity.class);
        waitUntil(() -> rows(employeeList).size() == 1);
        // The row text is passed as the failure message so a mismatch shows what was listed.
        assertTrue(rows(employeeList).get(0), rows(employeeList).get(0).startsWith("Close the books / "));
        assertTrue(rows(employeeList).get(0).endsWith("Status: Completed - Approved by manager"));
    }

    @Test
    public void rejectionNeedsTenCharactersOfRemarks() throws Exception {
        StandInWebService.Task failed = addTask("Call the auditors", "Uncompleted", 0, "Low", "They were not reachable this week.", "");
        TasksManagerBL2Activity screen = openManagerTasks("SHR002");

        tapRow(screen, 1);
        // "Try again" has nine characters; the screen refuses it before anything is sent, so the
        // stored remarks stay "".
        type(screen.createOrViewTask, R.id.txtAssignedBy_Remarks, "Try again");
        screen.actionReject(null);
        assertEquals(screen.getString(R.string.remarksValidationManager), shownMessage());
        assertEquals("", failed.assignedByRemarks);

        // Nineteen characters are accepted, and the rejection is stored with the "Manager
        // Rejected|" prefix.
        type(screen.createOrViewTask, R.id.txtAssignedBy_Remarks, "Try again next week");
        screen.actionReject(null);
        waitUntil(() -> rows(screen).get(1).endsWith("Rejected by manager"));
        assertEquals("Manager Rejected|Try again next week", failed.assignedByRemarks);
    }

    // ---- helpers ----

    private TasksManagerBL2Activity openManagerTasks(String client) throws Exception {
        DashboardActivity dashboard = signInSettled(client, "manager", "mgr123", "M2001");
        tapTile(dashboard, "6");
        pickMenuItem(R.id.one);
        TasksManagerBL2Activity screen = next(dashboard, TasksManagerBL2Activity.class);
        // Waits for Display_Employees_ManagerTask to fill employeeList, so the create form opened
        // next has an employee.
        waitUntil(() -> !screen.employeeList.isEmpty());
        return screen;
    }
}
