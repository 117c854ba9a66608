/*
 * Lists the networks from the Wi-Fi service's latest scan as plain text rows. The return icon and
 * Back both send the user to MainActivity and finish this screen.
 */
package com.bratevel.wifitool;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi networks of the last scan, each with its SSID and signal level. Return and Back go to
 * MainActivity.
 */
public class WifiListActivity extends Activity {

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.setClass(WifiListActivity.this, MainActivity.class);
        startActivity(intent);
        WifiListActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_list);
        ((ImageView) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon reuses onBackPressed, so both exits behave the same.
                onBackPressed();
            }
        });

        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        List<String> networks = new ArrayList<String>();
        // Results are read once, in onCreate, and no scan is started here. The list does not
        // change while the screen is open, and an empty result gives an empty list.
        for (ScanResult result : wifiManager.getScanResults()) {
            // Four spaces separate SSID and level: a network Cafe at -80 gives "Cafe    -80 dBm".
            networks.add(result.SSID + "    " + result.level + " dBm");
        }
        ((ListView) findViewById(R.id.wifi_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, networks));
    }
}
