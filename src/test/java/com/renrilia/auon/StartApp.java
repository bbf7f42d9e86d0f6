package com.renrilia.auon;


import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: opens the launcher activity against the stand-in web service and saves a PNG of each
 * screen it opens under target/screens. With -Dauon.client, -Dauon.user and -Dauon.password it
 * signs in and goes on to the dashboard. See the README.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ScreenTestBase {

    @Test
    public void start() throws Exception {
        prefs().edit().clear().commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        TermsOfServicesActivity terms = next(login, TermsOfServicesActivity.class);
        System.out.println("Screen: " + screenshot(terms, "01-terms"));
        terms.agreeAction(null);
        System.out.println("Screen: " + screenshot(login, "02-login"));

        String client = System.getProperty("auon.client");
        if (client == null || client.isEmpty()) {
            return;
        }
        type(login, R.id.txtClientCode, client);
        type(login, R.id.txtUserName, System.getProperty("auon.user", ""));
        type(login, R.id.txtPassword, System.getProperty("auon.password", ""));
        login.actionLogin(null);
        DashboardActivity dashboard;
        try {
            dashboard = next(login, DashboardActivity.class);
        } catch (AssertionError e) {
            System.out.println("Sign-in refused: " + alertMessage());
            System.out.println("Screen: " + screenshot(login, "03-login-refused"));
            throw e;
        }
        settle();
        System.out.println("Screen: " + screenshot(dashboard, "03-dashboard"));
    }
}
