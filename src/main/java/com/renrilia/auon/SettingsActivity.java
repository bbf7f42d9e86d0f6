/*
 * Settings screen for language, password, terms of service and logout. A check mark is shown next
 * to the current language, as reported by CentralOperator.isArabic. Choosing the other language
 * saves it under "LANG" in the WWPref preferences, sets it as the default locale and resource
 * configuration, then restarts at LoginActivity so screens are rebuilt in that language. Logout
 * ends the session, blanks the stored login values, clears the role flags and returns to
 * LoginActivity.
 */
package com.renrilia.auon;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Preferences file that holds the language choice and the login values blanked on logout.
     */
    public static final String PrefName = "WWPref";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        CentralOperator.sendAnalyticsForScreen(this, "Settings");

        if(CentralOperator.isArabic(this)){
            final ImageButton englishCheckButton = (ImageButton) findViewById(R.id.btnCheckEnglish);
            // INVISIBLE keeps the hidden check mark's space in the layout.
            englishCheckButton.setVisibility(View.INVISIBLE);
            final ImageButton arabicCheckButton = (ImageButton) findViewById(R.id.btnCheckArabic);
            arabicCheckButton.setVisibility(View.VISIBLE);
        }else{
            final ImageButton englishCheckButton = (ImageButton) findViewById(R.id.btnCheckEnglish);
            englishCheckButton.setVisibility(View.VISIBLE);
            final ImageButton arabicCheckButton = (ImageButton) findViewById(R.id.btnCheckArabic);
            arabicCheckButton.setVisibility(View.INVISIBLE);
        }
    }

    public void backAction(View v){
        finish();
    }

    public void actionChangePassword(View v){
        Intent i = new Intent(this, ChangePasswordActivity.class);
        startActivity(i);
    }

    public void actionTermsofServices(View v){
        Intent i = new Intent(this, TermsOfServicesActivity.class);
        startActivity(i);
    }

    public void btnEnglishAction(View v){
        // Does nothing when English is already active, so tapping the current language causes no
        // restart.
        if(CentralOperator.isArabic(this)) {

            SharedPreferences.Editor editor = getSharedPreferences(PrefName, MODE_PRIVATE).edit();
            editor.putString("LANG", "en");
            editor.apply();

            // Sets both the JVM default locale and the resource configuration, so formatted text
            // and loaded strings switch together.
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

            // CLEAR_TOP closes screens above an existing LoginActivity, and this screen finishes
            // itself, so the user starts over in the new language with no transition animation.
            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }
    }

    public void btnArabicAction(View v){
        // Same steps as btnEnglishAction with "ar"; they run only when Arabic is not already
        // active.
        if(!CentralOperator.isArabic(this)) {
            SharedPreferences.Editor editor = getSharedPreferences(PrefName, MODE_PRIVATE).edit();
            editor.putString("LANG", "ar");
            editor.apply();

            Locale locale = new Locale("ar");
            Locale.setDefault(locale);
            Configuration config = new Configuration();
            config.locale = locale;
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());

            Intent i = new Intent(this, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            finish();
        }
    }

    public void btnLogoutAction(View v){
        // Stored values are overwritten with empty strings, not removed, so later reads of these
        // keys get "".
        CentralOperator.destroySession();

        SharedPreferences.Editor editor = getSharedPreferences(PrefName, MODE_PRIVATE).edit();
        editor.putString("EMPNO", "");
        editor.putString("USERNAME", "");
        editor.putString("SESSIONID", "");
        editor.putString("CLIENTCODE", "");
        editor.apply();

        CentralOperator.isManager = false;
        CentralOperator.isAdmin = false;

        Intent i = new Intent(this, LoginActivity.class);
        // With CLEAR_TOP, SINGLE_TOP lets an existing LoginActivity receive this intent without
        // being recreated once the screens above it are closed.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }
}
