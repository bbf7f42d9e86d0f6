package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Read-only screen that explains, step by step, how to use the app. Opened from the login screen.
 */
public class TutorialActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        CentralOperator.sendAnalyticsForScreen(this, References.kGAScreenVideoTutorial);
    }

    public void backAction(View v) {
        finish();
    }
}
