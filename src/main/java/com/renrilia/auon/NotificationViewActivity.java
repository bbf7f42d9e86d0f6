/*
 * Shows the title and body extras of the intent that started it, with blank text for a missing
 * extra, and closes on back. Fonts come through the Calligraphy context wrapper.
 */
package com.renrilia.auon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the title and text of a custom push message (type CustNot).
 */
public class NotificationViewActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_view);

        Intent thisIntent = getIntent();
        String title = thisIntent.getStringExtra(References.kFCM_Title);
        String body = thisIntent.getStringExtra(References.kFCM_Body);

        ((TextView) findViewById(R.id.lblTitle)).setText(title == null ? "" : title);
        ((TextView) findViewById(R.id.lblBody)).setText(body == null ? "" : body);
    }

    public void backAction(View v) {
        finish();
    }
}
