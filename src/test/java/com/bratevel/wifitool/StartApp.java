package com.bratevel.wifitool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Starts the app in its host, Robolectric, as Android starts the launcher: MainActivity runs its
 * timer for a few samples of the device's Wi-Fi, prints what the screen shows and saves a
 * screenshot to target/main-screen.png. Run with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("HomeNetwork");
        shadowOf(wifi).setRssi(-55);
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(wifi);

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int sample = 1; sample <= 5; sample++) {
            Thread.sleep(2000);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("sample " + sample + ": " + text(activity, R.id.running_step)
                    + " | lower bar " + percentage(activity, R.id.clevel_progress)
                    + " | upper bar " + percentage(activity, R.id.alevel_progress));
        }
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {
            System.out.println("dialog: " + shadowOf(prompt).getTitle() + " - " + shadowOf(prompt).getMessage());
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String percentage(Activity activity, int bar) {
        return ((TextView) activity.findViewById(bar).findViewById(R.id.tv_percentage)).getText().toString();
    }
}
