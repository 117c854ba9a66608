/*
 * Shows the agreement screen and always leads back to AboutActivity. The back arrow and the agree
 * button each start AboutActivity and finish this activity. Only the agree button first stores the
 * consent flag in the private "user_info_xz" preferences. The exit button from the shared layout
 * is hidden, so these two are the only ways out besides the system back key.
 */
package com.bratevel.wifitool;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class AgreementTwoActivity extends Activity {

    private SharedPreferences userInfoPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_agreement);
        userInfoPreferences = getSharedPreferences("user_info_xz", MODE_PRIVATE);
        ImageView back = (ImageView)findViewById(R.id.btn_return);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(AgreementTwoActivity.this, AboutActivity.class);
                startActivity(i);
                AgreementTwoActivity.this.finish();
            }
        });
        Button btnAgree = (Button)findViewById(R.id.id_btn_agree);
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes the flag asynchronously. The value is already in the in-memory
                // preferences before AboutActivity starts, so a read there sees true.
                userInfoPreferences.edit().putBoolean("Is_Agree_Agreement", true).apply();
                Intent i = new Intent();
                i.setClass(AgreementTwoActivity.this, AboutActivity.class);
                startActivity(i);
                AgreementTwoActivity.this.finish();
            }
        });
        Button btnExit = (Button)findViewById(R.id.id_btn_exit);
        // GONE rather than INVISIBLE, so the hidden exit button takes no layout space.
        btnExit.setVisibility(View.GONE);
    }
}
