/*
 * Shows the terms of service and records the user's answer. When started with calling-activity
 * 101, it shows the agree and disagree buttons and hides the back button; otherwise the layout's
 * default visibility is kept. Agreeing stores TERMS as "Agreed" in the private WWPref preferences
 * and closes the screen. Disagreeing sends the whole task to the background and then closes the
 * screen.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class TermsOfServicesActivity extends Activity {

    public static final String PrefName = "WWPref";

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms_of_services);
        CentralOperator.sendAnalyticsForScreen(TermsOfServicesActivity.this,"Terms of Service Agreement");
        RelativeLayout bottomButtons = (RelativeLayout)findViewById(R.id.bottomButtons);
        Button backButton = (Button)findViewById(R.id.btnBack);
        Intent thisIntent = getIntent();
        int callingActivityID = thisIntent.getIntExtra("calling-activity",0);
        if(callingActivityID==101){
            bottomButtons.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }
    }

    public void backAction(View v){
        finish();
    }
    public void agreeAction(View v){
        SharedPreferences mypref = getSharedPreferences(PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mypref.edit();
        editor.putString("TERMS","Agreed");
        // commit writes synchronously, so the value is stored before finish runs.
        editor.commit();
        finish();
    }
    public void disagreeAction(View v){
        moveTaskToBack(true);
        finish();
    }
}
