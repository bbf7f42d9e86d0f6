package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Issue 9: a push message reaching MyFirebaseMessagingService. */
public class PushMessageTest extends ScreenTestBase {

    @Test
    public void taskPushPostsANotificationThatOpensTheTaskAndRunsTheJob() throws Exception {
        signInRemembered("SHR002", "employee", "emp123");
        // The first stored task's id becomes the push's ReqIdNo, so the screen the tap opens can
        // find that task.
        String taskId = String.valueOf(service.tasks.get(0).id);

        receive(data("TaskIns", "E1001", taskId), "New task", "You have a new task");

        // notification() reads the notification posted under id 0, the only one after a single
        // push.
        Notification n = notification();
        assertEquals("New task", shadowOf(n).getContentTitle().toString());
        assertEquals("You have a new task", shadowOf(n).getContentText().toString());
        Intent target = tap(n);
        assertEquals(TasksBL2Activity.class.getName(), target.getComponent().getClassName());
        assertEquals(taskId, target.getStringExtra("ReqIdNo"));

        // The data payload scheduled the job: its service was started; it runs and stops itself.
        Application app = RuntimeEnvironment.getApplication();
        // getNextStartedService pops the queue of started services, so the first entry must be the
        // job this push caused.
        Intent job = shadowOf(app).getNextStartedService();
        assertEquals(MyJobService.class.getName(), job.getComponent().getClassName());
        // Building the service from the captured intent and delivering one start command (flags 0,
        // startId 1) runs the job; isStoppedBySelf then shows it ended itself.
        MyJobService jobService = Robolectric.buildService(MyJobService.class, job).create().startCommand(0, 1).get();
        assertTrue(shadowOf(jobService).isStoppedBySelf());

        // The screen it opens lists the pushed task.
        TasksBL2Activity tasks = open(TasksBL2Activity.class, target);
        ListView list = (ListView) tasks.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 1);
        assertEquals("Prepare monthly report", text(list.getChildAt(0), R.id.lblServiceType));
    }

    @Test
    public void aSecondPushOfTheSameTypeOpensItsOwnRequest() throws Exception {
        signInRemembered("SHR002", "employee", "emp123");
        receive(data("TaskIns", "E1001", "5001"), "New task", "You have a new task");
        // Both messages share Type and EmpNo and differ only in ReqIdNo, 5001 against 5002.
        receive(data("TaskIns", "E1001", "5002"), "New task", "You have a new task");

        // The second message replaced the first notification: its tap opens the second task.
        Intent target = tap(notification());
        assertEquals(TasksBL2Activity.class.getName(), target.getComponent().getClassName());
        // "5002" shows that the notification under id 0 now carries the later message's intent.
        assertEquals("5002", target.getStringExtra("ReqIdNo"));
    }

    @Test
    public void customPushOpensTheNotificationScreenWithItsTitleAndBody() throws Exception {
        signInRemembered("SHR002", "employee", "emp123");
        // The request id is left empty because a CustNot push carries its content in the Title and
        // Body keys added below.
        Map<String, String> data = data("CustNot", "E1001", "");
        data.put("Title", "Office closed");
        data.put("Body", "The office is closed on Thursday.");

        receive(data, "Office closed", "The office is closed on Thursday.");

        Intent target = tap(notification());
        // The Title and Body extras routed into the intent are what this screen displays.
        NotificationViewActivity screen = open(NotificationViewActivity.class, target);
        assertEquals("Office closed", text(screen, R.id.lblTitle));
        assertEquals("The office is closed on Thursday.", text(screen, R.id.lblBody));
    }

    @Test
    public void pushWithNoScreenOfItsOwnOpensTheAppAndDataOnlyPostsNothing() throws Exception {
        // Signed in without Remember-me: the routing has no screen for it; tapping opens the app.
        signIn("SHR002", "employee", "emp123");
        // Plain signIn remembers no employee, so routing finds no screen and the tap falls back to
        // LoginActivity.
        receive(data("TaskIns", "E1001", "1002"), "New task", "You have a new task");
        assertEquals(LoginActivity.class.getName(), tap(notification()).getComponent().getClassName());
        // A notification with no data (e.g. sent from the console) likewise.
        manager().cancelAll();
        receive(new HashMap<>(), "Hello", "From the console");
        assertEquals(LoginActivity.class.getName(), tap(notification()).getComponent().getClassName());

        // Data only: the job is scheduled, nothing is posted.
        manager().cancelAll();
        // The empty body is deliberate: each call pops one started service until none is left, so
        // the assertion below sees only the job of the next push.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            // drop jobs scheduled before
        }
        // Null title and body make a data-only message.
        receive(data("TaskIns", "E1001", "1002"), null, null);
        // A size of 0 means nothing was posted to the notification manager.
        assertEquals(0, notificationManager().size());
        assertEquals(MyJobService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    /** Taps the notification and returns the screen it starts. */
    private static Intent tap(Notification n) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each call pops one started activity until the queue is empty, so the activity read after
        // send() is the tap's.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop screens started before
        }
        // Sending the PendingIntent is what Robolectric records as the started activity.
        n.contentIntent.send();
        return shadowOf(app).getNextStartedActivity();
    }

    private static Map<String, String> data(String type, String empNo, String reqIdNo) {
        Map<String, String> data = new HashMap<>();
        data.put("Type", type);
        data.put("EmpNo", empNo);
        data.put("ReqIdNo", reqIdNo);
        return data;
    }

    private static void receive(Map<String, String> data, String title, String body) {
        // A fresh service instance is created for every message; create() runs its onCreate first.
        MyFirebaseMessagingService push = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The test calls onMessageReceived directly, as happens when a message is delivered.
        push.onMessageReceived(new RemoteMessage("sender", data, title, body));
    }

    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notificationManager() {
        return shadowOf(manager());
    }

    private static Notification notification() {
        // The lookup is by notification id 0 with no tag; a later post under the same id replaces
        // the earlier one, which the second test relies on.
        return notificationManager().getNotification(0);
    }
}
