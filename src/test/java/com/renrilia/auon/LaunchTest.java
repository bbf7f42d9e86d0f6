/*
 * Launches the app from its package launcher intent under a plain Robolectric runner and checks
 * that it lands on the login screen with its fields and version label. It then checks that logging
 * in with nothing entered is refused with the `sUsernameEmpty` message shown in an alert dialog.
 */
package com.renrilia.auon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launcherOpensLoginAndEmptyLoginIsRefused() {
        // The "TERMS" preference in "WWPref" is set to "Agreed" before launch, so the launch is
        // tested with the terms already accepted.
        RuntimeEnvironment.getApplication().getSharedPreferences("WWPref", 0).edit().putString("TERMS", "Agreed").commit();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.renrilia.auon");
        assertEquals(LoginActivity.class.getName(), launcher.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();

        assertEquals("Client code", ((EditText) login.findViewById(R.id.txtClientCode)).getHint().toString());
        assertNotNull(login.findViewById(R.id.txtUserName));
        assertNotNull(login.findViewById(R.id.txtPassword));
        assertNotNull((Switch) login.findViewById(R.id.rememberMeSwitch));
        assertEquals("v1.0", ((TextView) login.findViewById(R.id.lblVersionCode)).getText().toString());

        login.actionLogin(null);
        // The message is read from the alert's `android.R.id.message` view, the platform id for an
        // `AlertDialog`'s message text.
        assertEquals(login.getString(R.string.sUsernameEmpty),
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString());
    }
}
