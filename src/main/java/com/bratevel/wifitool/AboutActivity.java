/*
 * Shows the About screen and sends each of its three buttons, and Back, to another screen through
 * one helper that starts the target and finishes this activity. About finishes itself on every
 * exit, so it never stays under the screen it opens, and coming back to it starts a new instance.
 */
package com.bratevel.wifitool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

/**
 * About screen opened from MainActivity; it leads to the feedback form and the agreement, which
 * both come back here. Return and Back go to MainActivity.
 */
public class AboutActivity extends Activity {

    /**
     * Back does not pop the task's stack. Like the return icon, it starts MainActivity anew.
     */
    @Override
    public void onBackPressed() {
        openAndFinish(MainActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((ImageView) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAndFinish(MainActivity.class);
            }
        });
        ((Button) findViewById(R.id.about_feedback)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAndFinish(FeedbackActivity.class);
            }
        });
        ((Button) findViewById(R.id.about_agreement)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAndFinish(AgreementTwoActivity.class);
            }
        });
    }

    private void openAndFinish(Class<?> screen) {
        Intent intent = new Intent();
        intent.setClass(AboutActivity.this, screen);
        startActivity(intent);
        // Finishing right after starting keeps About from being left under the screen it opened.
        AboutActivity.this.finish();
    }
}
