/*
 * Collects a contact address and feedback text, checks only their lengths and returns to
 * AboutActivity. On submit, a too-short contact (under 8 characters) or a too-short message (under
 * 10 characters) shows a toast and keeps the screen open. Otherwise a confirmation toast is shown
 * and AboutActivity starts. Within this file, the entered text is not stored or sent. The back
 * key, the return arrow and a successful submit all start AboutActivity and finish this activity.
 */
package com.bratevel.wifitool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class FeedbackActivity extends Activity 
{
    @Override
    public void onBackPressed()
    {
        // The back key opens AboutActivity explicitly rather than relying on the previous task
        // entry.
        Intent intent = new Intent();
        
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
        this.finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before setContentView, or Android throws when the feature
        // is requested after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feedback);
        
        ImageView btnReturn = (ImageView)findViewById(R.id.btn_return);
        btnReturn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                
                intent.setClass(FeedbackActivity.this, AboutActivity.class);
                startActivity(intent);
                FeedbackActivity.this.finish();
            }
        });
        
        Button btnFinish = (Button)findViewById(R.id.btn_feedback);
        btnFinish.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    EditText etEmail = (EditText)findViewById(R.id.feedback_email);
                    EditText etFeedbackContent = (EditText)findViewById(R.id.feedback_content);
                    if (etEmail.length() < 8)
                    {
                        Toast.makeText(FeedbackActivity.this,
                                getString(R.string.str_feedback_incomplete_contact),
                                                  Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Exactly 10 characters pass; 9 are rejected.
                    if (etFeedbackContent.length() < 10)
                    {
                        Toast.makeText(FeedbackActivity.this,
                                getString(R.string.str_feedback_content_at_least_10_words), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    
                    Toast.makeText(FeedbackActivity.this,
                            getString(R.string.str_feedback_submitted),
                                              Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    
                    intent.setClass(FeedbackActivity.this, AboutActivity.class);
                    startActivity(intent);
                    FeedbackActivity.this.finish();
                }
                catch (Exception e)
                {
                }
            }
        });
    }
}
