/*
 * Robolectric tests of the admin announcements screen against the test web service. They cover
 * listing, adding through a form dialog, updating and deleting, and what an employee's next
 * sign-in receives. Each step acts through views and dialogs, then uses waitUntil until the list
 * adapter or the service's announcement list reaches the expected state, and only then checks
 * texts. The seeded data starts with two announcements and an admin whose creator id is checked on
 * the new one.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import auon.stub.StandInWebService;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Issue 9: the admin's announcements screen, and what the next sign-in shows of it. */
public class AnnouncementsAdminTest extends ScreenTestBase {

    @Test
    public void adminAddsUpdatesDeletesAndTheNextSignInShowsTheCurrentOnesInTheUsersLanguage() throws Exception {
        AnnouncementsAdminActivity admin = openAdmin();
        ListView list = (ListView) admin.findViewById(R.id.listView);
        // The list is filled by a background call, so the row count is polled rather than read
        // once.
        waitUntil(() -> rows(admin) == 2);
        assertEquals("English Text: Office hours during the holiday period are 8:00 to 14:00.", rowText(list, 0, R.id.lblDeliveryMethod));

        // Add: the empty-text checks answer first, then the texts and an end date picked 10 days ahead go.
        admin.createAnnouncement(null);
        Dialog form = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(admin.getString(R.string.TextEnglishEmpty), shownMessage());
        type(form.getWindow().getDecorView(), R.id.txtEnglish, "Staff meeting on Sunday");
        form.findViewById(R.id.btnSubmit).performClick();
        assertEquals(admin.getString(R.string.TextArabicEmpty), shownMessage());
        type(form.getWindow().getDecorView(), R.id.txtArabic, "اجتماع الموظفين يوم الأحد");
        // The end date is 10 days from today, so the expected button text and the stored endDate
        // depend on the run date, while the start date is expected to be today.
        LocalDate end = LocalDate.now().plusDays(10);
        form.findViewById(R.id.date2).performClick();
        chooseDate(end);
        settle();
        // The button shows a two-digit day, the short English month name and the year, so day 5
        // shows as "05".
        assertEquals(String.format(Locale.ENGLISH, "%02d", end.getDayOfMonth()) + " "
                        + end.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " " + end.getYear(),
                ((Button) form.findViewById(R.id.date2)).getText().toString());
        form.findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> rows(admin) == 3);
        // A new announcement is appended, so after the two seeded ones it sits at index 2 in the
        // service and at row 2 on screen.
        StandInWebService.Announcement added = service.announcements.get(2);
        assertEquals("Announcement " + added.id + " added", shownMessage());
        assertFalse(form.isShowing());
        assertEquals("اجتماع الموظفين يوم الأحد", added.textAr);
        assertEquals(LocalDate.now(), added.startDate);
        assertEquals(end, added.endDate);
        assertEquals("A3001", added.createdBy);
        assertEquals("English Text: Staff meeting on Sunday", rowText(list, 2, R.id.lblDeliveryMethod));

        // Open the new row: it shows its texts, Delete and Update; update its English text.
        Dialog view = tapRow(admin, 2);
        // Tapping a row opens the same form in view mode: Submit becomes Delete and a separate
        // Update button appears.
        assertEquals(admin.getString(R.string.lblViewAnnouncement), ((TextView) view.findViewById(R.id.lblTopTitleText)).getText().toString());
        assertEquals("اجتماع الموظفين يوم الأحد", ((EditText) view.findViewById(R.id.txtArabic)).getText().toString());
        assertEquals(admin.getString(R.string.btnDelete), ((Button) view.findViewById(R.id.btnSubmit)).getText().toString());
        type(view.getWindow().getDecorView(), R.id.txtEnglish, "Staff meeting moved to Monday");
        view.findViewById(R.id.btnUpdate).performClick();
        waitUntil(() -> rowText(list, 2, R.id.lblDeliveryMethod).equals("English Text: Staff meeting moved to Monday"));
        assertEquals("Announcement " + added.id + " updated", shownMessage());
        assertEquals("Staff meeting moved to Monday", added.textEn);
        // Updating the text leaves the end date that was picked earlier unchanged.
        assertEquals(end, added.endDate);

        // Delete the first (seeded) one.
        int firstId = service.announcements.get(0).id;
        // On a row's form btnSubmit is Delete, so this removes the first seeded announcement.
        tapRow(admin, 0).findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> rows(admin) == 2);
        assertEquals("Announcement " + firstId + " deleted", shownMessage());
        assertEquals(2, service.announcements.size());
        assertEquals("English Text: The annual health check takes place in the main building next week.",
                rowText(list, 0, R.id.lblDeliveryMethod));

        // The employee's next sign-in, in Arabic, gets the current ones (the ones it rotates) in Arabic.
        admin.getSharedPreferences("WWPref", 0).edit().putString("LANG", "ar").commit();
        DashboardActivity next = signIn("SHR002", "employee", "emp123");
        List<String> shown = new ArrayList<>();
        // DataMember3 holds each announcement's text in the signed-in language, in the service's
        // order after the deletion.
        for (UnknownDataMembers a : CentralOperator.announcements) {
            shown.add(a.DataMember3);
        }
        assertEquals(Arrays.asList("يقام الفحص الصحي السنوي في المبنى الرئيسي الأسبوع القادم.", "اجتماع الموظفين يوم الأحد"), shown);
        // The dashboard shows the first of them first.
        assertEquals(shown.get(0), text(next, R.id.lblAnnouncement));
        assertEquals("أخبار شركة ساندهيل", text(next, R.id.lblAnnouncementCaption));
    }

    @Test
    public void deletingTheLastAnnouncementEmptiesTheList() throws Exception {
        AnnouncementsAdminActivity admin = openAdmin();
        waitUntil(() -> rows(admin) == 2);
        tapRow(admin, 1).findViewById(R.id.btnSubmit).performClick();
        waitUntil(() -> rows(admin) == 1);
        tapRow(admin, 0).findViewById(R.id.btnSubmit).performClick();
        // Deleting the last announcement makes the screen report that there are none, so the wait
        // needs both the empty service list and that message.
        waitUntil(() -> service.announcements.isEmpty() && "No announcements".equals(shownMessage()));
        settle();
        // The rows must really leave the screen, not keep the last row's view.
        assertEquals("rows still on screen", 0, ((ListView) admin.findViewById(R.id.listView)).getChildCount());
    }

    /** Signs the admin in and opens the announcements screen. */
    private static AnnouncementsAdminActivity openAdmin() throws Exception {
        // Tile 7 and then menu item one lead from the admin's dashboard to the announcements
        // screen.
        DashboardActivity dashboard = signIn("SHR002", "admin", "adm123");
        tapTile(dashboard, "7");
        pickMenuItem(R.id.one);
        return next(dashboard, AnnouncementsAdminActivity.class);
    }

    private static int rows(AnnouncementsAdminActivity admin) {
        ListAdapter adapter = ((ListView) admin.findViewById(R.id.listView)).getAdapter();
        // Before an adapter is set, the count is taken as zero.
        return adapter == null ? 0 : adapter.getCount();
    }

    /** Taps a row and returns the form it opens. */
    private static Dialog tapRow(AnnouncementsAdminActivity admin, int position) {
        ListView list = (ListView) admin.findViewById(R.id.listView);
        // Passes the row's view, its position and that same position as the id, as a user's tap
        // would.
        list.performItemClick(row(list, position), position, position);
        return ShadowDialog.getLatestDialog();
    }
}
