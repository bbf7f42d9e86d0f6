/*
 * Robolectric tests that drive the account screens through their public action methods, against
 * the test web service in ScreenTestBase's service field and the app's shared preferences. They
 * check view visibility, alert texts, whether a screen is finishing and which preferences are
 * stored. They rely on the service's seeded data: the employee and admin accounts of client
 * SHR002, their passwords, and the first employee's stored md5. Preference keys such as TERMS,
 * LANG, USERNAME, EMPNO and CLIENTCODE are read directly, so renaming them in the app breaks these
 * checks.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Terms, forgot and change password, about us, tutorial, language and the settings screen. */
public class AccountScreensTest extends ScreenTestBase {

    /**
     * Returns true when any view in the window's tree shows the text. FIND_VIEWS_WITH_TEXT matches
     * a case-insensitive substring, so a longer label that contains the text also counts.
     */
    private static boolean shows(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    @Test
    public void termsAreAskedAtFirstStartAndReadOnlyFromSettings() throws Exception {
        // An empty TERMS value makes the login screen open the terms screen at start.
        prefs().edit().putString("TERMS", "").commit();
        LoginActivity login = open(LoginActivity.class);
        TermsOfServicesActivity terms = next(login, TermsOfServicesActivity.class);
        assertEquals(View.VISIBLE, terms.findViewById(R.id.bottomButtons).getVisibility());
        assertEquals(View.GONE, terms.findViewById(R.id.btnBack).getVisibility());
        // Disagreeing closes the screen and leaves TERMS empty, so the next login start asks
        // again, as the second open below shows.
        terms.disagreeAction(null);
        assertTrue(terms.isFinishing());
        assertEquals("", prefs().getString("TERMS", ""));

        terms = next(open(LoginActivity.class), TermsOfServicesActivity.class);
        terms.agreeAction(null);
        assertTrue(terms.isFinishing());
        assertEquals("Agreed", prefs().getString("TERMS", ""));
        // With TERMS set to Agreed, the login screen starts nothing once pending work has run.
        LoginActivity again = open(LoginActivity.class);
        settle();
        assertNull(shadowOf(again).getNextStartedActivity());

        // Opened from settings, the terms screen replaces its agree and disagree buttons with a
        // back button.
        SettingsActivity settings = open(SettingsActivity.class);
        settings.actionTermsofServices(null);
        TermsOfServicesActivity readOnly = next(settings, TermsOfServicesActivity.class);
        assertEquals(View.GONE, readOnly.findViewById(R.id.bottomButtons).getVisibility());
        assertEquals(View.VISIBLE, readOnly.findViewById(R.id.btnBack).getVisibility());
        assertTrue(shows(readOnly, readOnly.getString(R.string.terms_of_services_text)));
    }

    @Test
    public void forgotPasswordAsksTheServiceForTheLoginName() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.actionForgotPassword(null);
        ForgotActivity forgot = next(login, ForgotActivity.class);
        // A lowercase client code is accepted, so the client code check ignores case. The unknown
        // login name still reaches the service, and the service's message is shown as sent.
        type(forgot, R.id.txtClientCode, "shr002");
        type(forgot, R.id.txtLoginID, "nobody");
        forgot.actionSendPassword(null);
        assertEquals("Unknown user name", alertMessage());
        tapOk();
        // A failed request leaves the screen open; only the success message closes it after OK.
        assertFalse(forgot.isFinishing());

        type(forgot, R.id.txtLoginID, "employee");
        forgot.actionSendPassword(null);
        assertEquals("Password reset instructions have been sent to your registered e-mail.", alertMessage());
        tapOk();
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordChecksItsFields() throws Exception {
        ForgotActivity forgot = open(ForgotActivity.class);
        type(forgot, R.id.txtLoginID, "employee");
        forgot.actionSendPassword(null);
        assertEquals(forgot.getString(R.string.sClientCodeEmpty), alertMessage());
        tapOk();

        type(forgot, R.id.txtClientCode, "SHR002");
        type(forgot, R.id.txtLoginID, "");
        forgot.actionSendPassword(null);
        assertEquals(forgot.getString(R.string.sUsernameEmpty), alertMessage());
        tapOk();

        // An unrecognised client code gets the same message as a missing one.
        type(forgot, R.id.txtClientCode, "ABC123");
        type(forgot, R.id.txtLoginID, "employee");
        forgot.actionSendPassword(null);
        assertEquals(forgot.getString(R.string.sClientCodeEmpty), alertMessage());
        tapOk();
        assertFalse(forgot.isFinishing());
    }

    /**
     * Reaches the screen the way a user does: sign in, then dashboard settings, then Change
     * Password.
     */
    private ChangePasswordActivity changePasswordScreen() throws Exception {
        DashboardActivity dashboard = signIn("SHR002", "employee", "emp123");
        dashboard.settingsAction(null);
        SettingsActivity settings = next(dashboard, SettingsActivity.class);
        settings.actionChangePassword(null);
        return next(settings, ChangePasswordActivity.class);
    }

    private static void submit(ChangePasswordActivity screen, String old, String fresh, String confirm) {
        type(screen, R.id.txtOldPassword, old);
        type(screen, R.id.txtNewPassword, fresh);
        type(screen, R.id.txtConfirmPassword, confirm);
        screen.actionSubmit(null);
    }

    @Test
    public void changedPasswordReplacesTheOldOne() throws Exception {
        ChangePasswordActivity screen = changePasswordScreen();
        submit(screen, "emp123", "n3wSecret", "n3wSecret");
        assertEquals("Your password has been changed", alertMessage());
        tapOk();
        assertTrue(screen.isFinishing());

        // The old password must now fail, and the new one must sign in to the same employee.
        typedLogin("SHR002", "employee", "emp123").actionLogin(null);
        assertEquals("Invalid user name or password", alertMessage());
        assertEquals("Sara Ahmed", text(signIn("SHR002", "employee", "n3wSecret"), R.id.txtEmpName));
    }

    @Test
    public void changePasswordChecksItsFieldsAndTheOldPassword() throws Exception {
        ChangePasswordActivity screen = changePasswordScreen();
        // The stored hash is read first so the end of the test can prove none of the rejected
        // submissions changed it.
        String stored = service.employees.get(0).passwordMd5;
        submit(screen, "emp123", "", "");
        assertEquals(screen.getString(R.string.change_password_empty), alertMessage());
        tapOk();
        // These differ only in the case of the last letter, so this proves the match is
        // case-sensitive.
        submit(screen, "emp123", "n3wSecret", "n3wSecreT");
        assertEquals(screen.getString(R.string.change_password_mismatch), alertMessage());
        tapOk();
        // A wrong old password passes the local checks and is rejected by the service with its own
        // message.
        submit(screen, "emp124", "n3wSecret", "n3wSecret");
        assertEquals("The current password is wrong", alertMessage());
        tapOk();
        assertFalse(screen.isFinishing());
        assertEquals(stored, service.employees.get(0).passwordMd5);
    }

    @Test
    public void aboutUsAndTutorialOpenFromLogin() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        login.actionAboutUs(null);
        AboutUsActivity about = next(login, AboutUsActivity.class);
        assertTrue(shows(about, about.getString(R.string.about_us_text)));
        about.backAction(null);
        assertTrue(about.isFinishing());

        login.actionVideoTutorial(null);
        TutorialActivity tutorial = next(login, TutorialActivity.class);
        assertTrue(shows(tutorial, tutorial.getString(R.string.tutorial_text)));
    }

    @Test
    public void languageSwitchesToArabicAndBackAndSurvivesARestart() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // From English one tap switches to Arabic. The test checks the restart intent and LANG,
        // not the new screen.
        login.changeLanguage(null);
        Intent restart = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals("ar", prefs().getString("LANG", ""));

        // A new start of the app: the device is English, the saved choice is Arabic.
        Locale.setDefault(Locale.ENGLISH);
        // Forcing both the default locale and the resources back to English shows that the Arabic
        // texts below come from the saved LANG and not from the device.
        Configuration english = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        english.setLocale(Locale.ENGLISH);
        RuntimeEnvironment.getApplication().getResources().updateConfiguration(english, null);
        LoginActivity arabic = open(LoginActivity.class);
        EditText clientCode = (EditText) arabic.findViewById(R.id.txtClientCode);
        assertEquals("رمز العميل", clientCode.getHint().toString());
        // Arabic also right-aligns the text fields while keeping vertical centring.
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, clientCode.getGravity());
        assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, ((EditText) arabic.findViewById(R.id.txtPassword)).getGravity());

        type(arabic, R.id.txtClientCode, "SHR002");
        type(arabic, R.id.txtUserName, "employee");
        type(arabic, R.id.txtPassword, "emp123");
        arabic.actionLogin(null);
        DashboardActivity dashboard = next(arabic, DashboardActivity.class);
        // The caption and the announcement are the client's Arabic caption and the Arabic text of
        // the first seeded announcement.
        assertEquals("أخبار شركة ساندهيل", text(dashboard, R.id.lblAnnouncementCaption));
        assertEquals(service.announcements.get(0).textAr, text(dashboard, R.id.lblAnnouncement));
        // Only the horizontal gravity bits are compared, so the vertical gravity may be anything.
        assertEquals(Gravity.RIGHT, ((TextView) dashboard.findViewById(R.id.txtEmpNo)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

        SettingsActivity settings = open(SettingsActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.btnCheckArabic).getVisibility());
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.btnCheckEnglish).getVisibility());
        // Choosing English finishes settings and starts a fresh login screen in English.
        settings.btnEnglishAction(null);
        assertTrue(settings.isFinishing());
        assertEquals("en", prefs().getString("LANG", ""));
        LoginActivity englishLogin = next(settings, LoginActivity.class);
        assertEquals("Client code", ((EditText) englishLogin.findViewById(R.id.txtClientCode)).getHint().toString());
        assertEquals("en", CentralOperator.getAppLanguage());
    }

    @Test
    public void settingsLogoutForgetsTheRememberedUser() throws Exception {
        // A remembered sign-in stores USERNAME, which logout has to clear.
        DashboardActivity dashboard = signInRemembered("SHR002", "employee", "emp123");
        assertEquals("employee", prefs().getString("USERNAME", ""));

        dashboard.settingsAction(null);
        SettingsActivity settings = next(dashboard, SettingsActivity.class);
        settings.btnLogoutAction(null);
        Intent back = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP makes the login screen replace the activities above it in the task.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(settings.isFinishing());
        // The default of "x" makes a missing key fail the check, so logout must write empty
        // strings rather than remove the keys.
        assertEquals("", prefs().getString("USERNAME", "x"));
        assertEquals("", prefs().getString("EMPNO", "x"));
        assertEquals("", prefs().getString("CLIENTCODE", "x"));
        assertFalse(CentralOperator.isManager);

        // After logout nothing is remembered, so the login screen starts nothing on its own.
        LoginActivity afterLogout = open(LoginActivity.class);
        settle();
        assertNull(shadowOf(afterLogout).getNextStartedActivity());
    }
}
