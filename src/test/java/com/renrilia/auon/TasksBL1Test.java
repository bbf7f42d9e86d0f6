/*
 * Exercises the task screens used when the current client's businessLogic is 1, reached by signing
 * in, overwriting that field on CentralOperator.currentClient and tapping a dashboard tile. The
 * employee path goes from the list to the details, submits, and comes back through a pause and
 * resume that reloads the list. The manager path creates a task through the createOrViewTask view
 * and deletes it. Checks read the service's task records to see what was sent, and rows,
 * shownMessage and reply for what the screen shows. The last test checks that a task-insert push
 * resolves to TasksActivity under this logic.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.Spinner;

import auon.stub.StandInWebService;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The businessLogic 1 task screens, which no client selects: started with that logic set after signing in. */
public class TasksBL1Test extends ScreenTestBase {

    @Test
    public void employeeListsAndUpdatesTask() throws Exception {
        // Keeping the service's own record lets the test watch the update arrive.
        StandInWebService.Task task = service.tasks.get(0);
        ActivityController<TasksActivity> controller = openEmployeeTasks();
        TasksActivity tasks = controller.get();
        // The list loads in the background, so the test waits for the row of the one seeded task.
        waitUntil(() -> rows(tasks).size() == 1);
        assertEquals("Prepare monthly report / Deadline: " + task.dueDate + " / Assigned by: Omar Khalid / Status: Not Started",
                rows(tasks).get(0));

        tapRow(tasks, 0);
        TaskDetailsActivity details = next(tasks, TaskDetailsActivity.class);
        assertEquals("Omar Khalid", text(details, R.id.lblAssignee));
        // Status index 1 shows the progress bar, and the submit sends In Progress with the bar's
        // 60.
        pick((Spinner) details.findViewById(R.id.spinnerTaskStatus), 1);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layoutProgress).getVisibility());
        ((SeekBar) details.findViewById(R.id.seekBar1)).setProgress(60);
        details.actionSubmit(null);
        waitUntil(() -> task.status.equals("In Progress"));
        assertEquals(60, task.percComplete);
        assertEquals("Task " + task.id + " updated", shownMessage());

        // Pausing and resuming reloads the list, and the row then ends with the status and
        // percent.
        controller.pause().resume();
        waitUntil(() -> rows(tasks).get(0).endsWith("Status: In Progress - 60%"));
    }

    @Test
    public void employeeListEmptiesWhenAReloadFindsNoTasks() throws Exception {
        ActivityController<TasksActivity> controller = openEmployeeTasks();
        TasksActivity tasks = controller.get();
        waitUntil(() -> rows(tasks).size() == 1);

        // With no tasks left, the reload shows the service's reply text.
        service.tasks.clear();
        controller.pause().resume();
        assertEquals("No tasks in this period", reply());
        // A row left on screen would open an entry of the new, empty list.
        assertEquals(0, rows(tasks).size());
    }

    @Test
    public void managerAssignsAndDeletesTask() throws Exception {
        TasksManagerActivity screen = openManagerTasks();
        // A filled EmployeeList shows the manager screen has loaded.
        waitUntil(() -> !screen.EmployeeList.isEmpty());
        assertEquals(1, rows(screen).size());

        screen.createTask(null);
        // Employee index 0 is the one assignable employee, and priority index 1 is stored as
        // Medium.
        pick((Spinner) screen.createOrViewTask.findViewById(R.id.spinnerEmployees), 0);
        pick((Spinner) screen.createOrViewTask.findViewById(R.id.spinnerPriority), 1);
        type(screen.createOrViewTask, R.id.txtTitle, "Renew the lease");
        type(screen.createOrViewTask, R.id.txtDetails, "Ask the landlord for the new terms.");
        screen.createTaskSubmit(null);
        waitUntil(() -> rows(screen).size() == 2);
        StandInWebService.Task stored = service.tasks.get(1);
        assertEquals("Renew the lease", stored.subject);
        assertEquals("Medium", stored.priority);
        assertEquals("E1001", stored.assignedTo);
        // No deadline is picked in this test, and the stored due date is today.
        assertEquals(LocalDate.now(), stored.dueDate);
        assertEquals("Task " + stored.id + " assigned to Sara Ahmed", shownMessage());
        // The manager's row puts the task id in parentheses after the subject and the employee
        // number after the name.
        assertEquals("Renew the lease(" + stored.id + ") / Assigned to: Sara Ahmed (E1001) / Deadline: " + LocalDate.now()
                + " / Status: Not Started", rows(screen).get(1));

        tapRow(screen, 1);
        // After a row tap, the same id holds a Button showing the stored priority, where creating
        // used a Spinner.
        assertEquals("Medium", ((Button) screen.createOrViewTask.findViewById(R.id.spinnerPriority)).getText().toString());
        screen.deleteTaskSubmit(null);
        waitUntil(() -> rows(screen).size() == 1);
        assertFalse(service.tasks.contains(stored));
    }

    @Test
    public void managerCannotSubmitATaskWhenTheEmployeesDidNotLoad() throws Exception {
        // Listing failing this operation leaves the manager screen with no employees and an
        // sServerError reply.
        service.failing.add("Display_Employees_ManagerTask");
        TasksManagerActivity screen = openManagerTasks();
        assertEquals(screen.getString(R.string.sServerError), reply());

        screen.createTask(null);
        type(screen.createOrViewTask, R.id.txtTitle, "Renew the lease");
        type(screen.createOrViewTask, R.id.txtDetails, "Ask the landlord for the new terms.");
        // Submitting with no employees loaded is stopped with EmployeeEmpty, and the service keeps
        // only its seeded task.
        screen.createTaskSubmit(null);
        assertEquals(screen.getString(R.string.EmployeeEmpty), shownMessage());
        assertEquals(1, service.tasks.size());
    }

    @Test
    public void taskInsertPushOpensTasksActivityForLogicOne() throws Exception {
        signInRemembered("SHR002", "employee", "emp123");
        // Signing in sets currentClient, so the logic is overwritten only afterwards.
        CentralOperator.currentClient.businessLogic = 1;

        Map<String, String> push = new HashMap<>();
        push.put("Type", "TaskIns");
        push.put("EmpNo", "E1001");
        // ReqIdNo carries the seeded task's id as a string.
        push.put("ReqIdNo", String.valueOf(service.tasks.get(0).id));
        assertEquals(TasksActivity.class.getName(), CentralOperator.getIntentForPushNotification(push,
                RuntimeEnvironment.getApplication()).getComponent().getClassName());
    }

    /** Signs the employee in under logic 1 and opens the tasks tile. */
    private ActivityController<TasksActivity> openEmployeeTasks() throws Exception {
        DashboardActivity dashboard = signInSettled("SHR002", "employee", "emp123", "E1001");
        // Overwritten after sign-in and before the tile tap, so the tile opens the logic 1 screen.
        CentralOperator.currentClient.businessLogic = 1;
        tapTile(dashboard, "1");
        return nextController(dashboard, TasksActivity.class);
    }

    /** Signs the manager in under logic 1 and opens the manager's tasks. */
    private TasksManagerActivity openManagerTasks() throws Exception {
        DashboardActivity dashboard = signInSettled("SHR002", "manager", "mgr123", "M2001");
        CentralOperator.currentClient.businessLogic = 1;
        tapTile(dashboard, "6");
        // Tile 6 opens a menu, and item one leads to the manager's task list.
        pickMenuItem(R.id.one);
        return next(dashboard, TasksManagerActivity.class);
    }
}
