/*
 * Walks the employee task screens of businessLogic 2: the TasksBL2Activity list with its filter
 * spinner and the TaskDetailsBL2Activity update form, reached from dashboard tile 1 after signing
 * in. Extra tasks are added to the service with addTask before the screens load. The tests compare
 * the rows shown with the service's task records after an update. The first test then signs in as
 * the manager to find the employee's change in the manager's list, and the last opens a completed,
 * reviewed task that cannot be edited.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import auon.stub.StandInWebService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The employee's task screens of businessLogic 2 (every client): my tasks, filter, update. */
public class TasksEmployeeTest extends ScreenTestBase {

    @Test
    public void employeeFiltersOpensAndUpdatesTaskAndManagerSeesIt() throws Exception {
        StandInWebService.Task task = service.tasks.get(0);
        addTask("Update supplier list", "In Progress", 20, "Low", "", "");
        DashboardActivity dashboard = signInSettled("SHR002", "employee", "emp123", "E1001");
        tapTile(dashboard, "1");
        ActivityController<TasksBL2Activity> controller = nextController(dashboard, TasksBL2Activity.class);
        TasksBL2Activity tasks = controller.get();
        // Two rows: the seeded task and the added one.
        waitUntil(() -> rows(tasks).size() == 2);

        // Filter index 1 is Not Started, which leaves only the seeded task.
        pick((Spinner) tasks.findViewById(R.id.spinnerFilter), 1);
        assertEquals(Arrays.asList("Prepare monthly report / Start date: " + task.startDate + ", Due date: " + task.dueDate
                + " / Assigned by: Omar Khalid / Status: Not Started"), rows(tasks));
        tapRow(tasks, 0);
        TaskDetailsBL2Activity details = next(tasks, TaskDetailsBL2Activity.class);
        assertEquals("Prepare monthly report", text(details, R.id.lblTaskTitle));
        // The assignee shows the manager's name with the employee number in parentheses.
        assertEquals("Omar Khalid (M2001)", text(details, R.id.lblAssignee));
        assertEquals("High", text(details, R.id.lblPriority));

        pick((Spinner) details.findViewById(R.id.spinnerTaskStatus), 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutProgress).getVisibility());
        ((SeekBar) details.findViewById(R.id.seekBar1)).setProgress(40);
        details.findViewById(R.id.btnUpdate).performClick();
        waitUntil(() -> task.status.equals("In Progress"));
        assertEquals(40, task.percComplete);
        // The alert is taken before its message is read, and its negative button then closes the
        // details screen.
        AlertDialog done = shownAlert();
        assertEquals("Task " + task.id + " updated", shownMessage());
        done.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(details.isFinishing());

        controller.pause().resume();
        // The reload keeps both rows, and the updated task's row now ends with status and percent.
        waitUntil(() -> rows(tasks).size() == 2 && rows(tasks).get(0).endsWith("Status: In Progress - 40%"));

        DashboardActivity managerDashboard = signInSettled("SHR002", "manager", "mgr123", "M2001");
        tapTile(managerDashboard, "6");
        pickMenuItem(R.id.one);
        TasksManagerBL2Activity managerList = next(managerDashboard, TasksManagerBL2Activity.class);
        waitUntil(() -> rows(managerList).size() == 2);
        // The fourth " / " part of the manager's row holds the status and percent set by the
        // employee.
        assertEquals("Status: In Progress - 40%", rows(managerList).get(0).split(" / ")[3]);
    }

    @Test
    public void filterOffersStatusesThenPrioritiesAndListLoadRefreshesOpenTaskCount() throws Exception {
        DashboardActivity dashboard = signInSettled("ALG001", "employee", "emp123", "E1001");
        // Before the list opens, the count covers only the seeded task.
        assertEquals(1, CentralOperator.TotalTasksOpen);
        addTask("Update supplier list", "In Progress", 20, "Low", "", "");
        addTask("Close the books", "Completed", 100, "High", "All entries are posted.", "");
        tapTile(dashboard, "1");
        TasksBL2Activity tasks = next(dashboard, TasksBL2Activity.class);
        waitUntil(() -> rows(tasks).size() == 3);
        // Loading the list recounts open tasks: the Not Started and In Progress ones give 2, and
        // the Completed one is left out.
        waitUntil(() -> CentralOperator.TotalTasksOpen == 2);

        Spinner filter = (Spinner) tasks.findViewById(R.id.spinnerFilter);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < filter.getAdapter().getCount(); i++) entries.add(filter.getAdapter().getItem(i).toString());
        assertEquals(Arrays.asList("All", "Not Started", "In Progress", "Completed", "Priority - High", "Priority - Low"), entries);

        // Index 2, In Progress, matches only the added supplier task.
        pick(filter, 2);
        assertEquals(1, rows(tasks).size());
        assertTrue(rows(tasks).get(0).startsWith("Update supplier list / "));
        // Index 4, Priority - High, keeps the seeded High task and the High books task in list
        // order.
        pick(filter, 4);
        assertEquals(2, rows(tasks).size());
        assertTrue(rows(tasks).get(0).startsWith("Prepare monthly report / "));
        assertTrue(rows(tasks).get(1).startsWith("Close the books / "));
        pick(filter, 0);
        assertEquals(3, rows(tasks).size());
    }

    @Test
    public void uncompletedNeedsTenCharactersOfRemarks() throws Exception {
        StandInWebService.Task task = service.tasks.get(0);
        TaskDetailsBL2Activity details = openFirstTask();

        // Status index 3 hides the progress bar and shows the remarks field; its update is stored
        // as Uncompleted.
        pick((Spinner) details.findViewById(R.id.spinnerTaskStatus), 3);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutRemakrs).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.layoutProgress).getVisibility());
        // "Too short" has nine characters, one fewer than the test's name requires.
        type(details, R.id.txtRemarks, "Too short");
        details.findViewById(R.id.btnUpdate).performClick();
        assertEquals(details.getString(R.string.remarksValidation), shownMessage());
        // The refused update leaves the service's status unchanged.
        assertEquals("Not Started", task.status);

        type(details, R.id.txtRemarks, "The ledger was locked all week.");
        details.findViewById(R.id.btnUpdate).performClick();
        waitUntil(() -> task.status.equals("Uncompleted"));
        assertEquals("The ledger was locked all week.", task.assignedToRemarks);
        // Uncompleted is sent with 0 percent.
        assertEquals(0, task.percComplete);
    }

    @Test
    public void finishedTaskOpensReadOnlyWithManagersReview() throws Exception {
        service.tasks.clear();
        // The manager's remarks hold a verdict before the first pipe and free text after it; a
        // later pipe stays inside the text.
        StandInWebService.Task task = addTask("Close the books", "Completed", 100, "Medium", "All entries are posted.",
                "Manager Rejected|Two entries lack receipts | see notes");
        TaskDetailsBL2Activity details = openFirstTask();

        Spinner status = (Spinner) details.findViewById(R.id.spinnerTaskStatus);
        assertFalse(status.isEnabled());
        // The verdict "Manager Rejected" turns into the status text "Completed - Rejected by
        // manager".
        assertEquals("Completed - Rejected by manager", status.getSelectedItem().toString());
        assertEquals("All entries are posted.", ((EditText) details.findViewById(R.id.txtRemarks)).getText().toString());
        assertFalse(details.findViewById(R.id.txtRemarks).isEnabled());
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutManagerRemarks).getVisibility());
        assertEquals("Two entries lack receipts | see notes", ((EditText) details.findViewById(R.id.txtManagerRemarks)).getText().toString());
        Button update = (Button) details.findViewById(R.id.btnUpdate);
        // The update button is relabelled with taskReadonly, and a tap leaves the stored status
        // and remarks as they were.
        assertEquals(details.getString(R.string.taskReadonly), update.getText().toString());
        update.performClick();
        settle();
        assertEquals("Completed", task.status);
        assertEquals("All entries are posted.", task.assignedToRemarks);
    }

    // ---- helpers ----

    /** Signs in as the employee and opens the first task of the list (tile 1, row tap). */
    private TaskDetailsBL2Activity openFirstTask() throws Exception {
        DashboardActivity dashboard = signInSettled("SHR002", "employee", "emp123", "E1001");
        tapTile(dashboard, "1");
        TasksBL2Activity tasks = next(dashboard, TasksBL2Activity.class);
        // Waiting for as many rows as the service holds tasks fits any number of seeded tasks.
        waitUntil(() -> rows(tasks).size() == service.tasks.size());
        tapRow(tasks, 0);
        return next(tasks, TaskDetailsBL2Activity.class);
    }
}
