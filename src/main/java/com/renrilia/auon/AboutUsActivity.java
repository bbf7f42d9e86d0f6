/*
 * Shows a fixed about page, logs one analytics screen view when created and closes on back. The
 * base context is wrapped by Calligraphy so its fonts apply.
 */
package com.renrilia.auon;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Read-only screen about the app, opened from the login screen.
 */
public class AboutUsActivity extends Activity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The wrap has to happen here, before onCreate inflates the layout, for the fonts to reach
        // the views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        CentralOperator.sendAnalyticsForScreen(this, References.kGAScreenAboutRenrilia);
    }

    public void backAction(View v) {
        finish();
    }
}
