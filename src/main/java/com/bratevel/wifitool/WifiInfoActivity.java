/*
 * Shows the fields of the current Wi-Fi connection, one per TextView, read once from
 * WifiManager.getConnectionInfo in onCreate. Because the values are read only once, they do not
 * refresh while the screen stays open. Both the system back action and the on-screen return image
 * start MainActivity and then finish this activity.
 */
package com.bratevel.wifitool;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 当前连接wifi信息
 */

public class WifiInfoActivity extends Activity{
    private String logTag = "WifiInfoActivity";
    /**
     * Holds the snapshot taken in onCreate; nothing updates it later.
     */
    private WifiInfo wifiInfo;
    private WifiManager wifiManager;

    @Override
    public void onBackPressed() {
        // Replaces the default back handling, so back always lands on a fresh MainActivity,
        // whichever screen opened this one.
        Intent intent = new Intent();
        intent.setClass(WifiInfoActivity.this, MainActivity.class);
        startActivity(intent);
        WifiInfoActivity.this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_connected_info);
        ((ImageView) findViewById(R.id.btn_return)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does the same as onBackPressed, so the return image and the back key behave
                // alike.
                Intent intent = new Intent();
                intent.setClass(WifiInfoActivity.this, MainActivity.class);
                startActivity(intent);
                WifiInfoActivity.this.finish();
            }
        });
        TextView WifiSSID=(TextView)this.findViewById(R.id.wifi_SSID);
        TextView WifiBSSID=(TextView)this.findViewById(R.id.wifi_BSSID);
        TextView WifiHiddenSSID=(TextView)this.findViewById(R.id.wifi_HiddenSSID);
        TextView WifiLinkSpeed=(TextView)this.findViewById(R.id.wifi_LinkSpeed);
        TextView WifiMacAddress=(TextView)this.findViewById(R.id.wifi_MacAddress);
        TextView WifiNetworkId=(TextView)this.findViewById(R.id.wifi_NetworkId);
        TextView WifiRssi=(TextView)this.findViewById(R.id.wifi_Rssi);
        TextView WifiSupplicantState=(TextView)this.findViewById(R.id.wifi_SupplicantState);
        TextView WifiDetailedStateOf=(TextView)this.findViewById(R.id.wifi_DetailedStateOf);

        // The WifiManager is taken from the application context rather than the activity, so the
        // service does not hold this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiInfo = wifiManager.getConnectionInfo();
        // Both the info object and its SSID must be non-null, and the SSID not the "<unknown ssid>"
        // that API 17 and later report without a connection, before any field is read. Otherwise
        // only the SSID view gets the not-connected message and the other views keep their layout
        // text.
        if (wifiInfo!=null&&wifiInfo.getSSID()!=null&&!WifiManager.UNKNOWN_SSID.equals(wifiInfo.getSSID())){
            String info ="getSSID()="+wifiInfo.getSSID()+"\n"
                    +"getBSSID()="+wifiInfo.getBSSID()+"\n"
                    +"getHiddenSSID()="+wifiInfo.getHiddenSSID()+"\n"
                    +"getLinkSpeed()="+wifiInfo.getLinkSpeed()+"\n"
                    +"getMacAddress()="+wifiInfo.getMacAddress()+"\n"
                    +"getNetworkId()="+wifiInfo.getNetworkId()+"\n"
                    +"getRssi()="+wifiInfo.getRssi()+"\n"
                    +"getSupplicantState()="+wifiInfo.getSupplicantState()+"\n"
                    +"getDetailedStateOf()="+ WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState())+"";
            // Appending "" turns each value into text; a null BSSID, for example, shows as the
            // word null instead of throwing.
            WifiSSID.setText(wifiInfo.getSSID()+"");
            WifiBSSID.setText(wifiInfo.getBSSID()+"");
            WifiHiddenSSID.setText(wifiInfo.getHiddenSSID()+"");
            WifiLinkSpeed.setText(wifiInfo.getLinkSpeed()+"");
            WifiMacAddress.setText(wifiInfo.getMacAddress()+"");
            WifiNetworkId.setText(wifiInfo.getNetworkId()+"");
            WifiRssi.setText(wifiInfo.getRssi()+"");
            WifiSupplicantState.setText(wifiInfo.getSupplicantState()+"");
            // The supplicant state is passed through getDetailedStateOf, so this view shows the
            // mapped network state, not the raw supplicant value.
            WifiDetailedStateOf.setText(WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState())+"");
        }else {
            WifiSSID.setText(getString(R.string.str_not_connect_wifi));
        }
        // Logged on both branches, so the log shows whether the radio was on even when no network
        // is connected.
        Log.i(logTag, "iswifiEnable = " + wifiManager.isWifiEnabled());
    }
}
