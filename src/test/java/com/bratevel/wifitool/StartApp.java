package com.bratevel.wifitool;

import static com.bratevel.wifitool.AppDriver.connectWifi;
import static com.bratevel.wifitool.AppDriver.idle;
import static com.bratevel.wifitool.AppDriver.percentage;
import static com.bratevel.wifitool.AppDriver.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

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
        connectWifi("HomeNetwork", -55);
        // HTTPS is redirected only when -DupdateServerPort is given; otherwise no proxy is set
        // here.
        String updateServerPort = System.getProperty("updateServerPort");
        if (updateServerPort != null) { // the update server replacement runs beside the app
            AppDriver.useUpdateServer(updateServerPort);
        }

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int sample = 1; sample <= 5; sample++) {
            // Real sleeps let the 2 s timer fire on its own thread; idle then runs what it posted
            // to the main looper.
            Thread.sleep(2000);
            idle();
            System.out.println("sample " + sample + ": " + text(activity, R.id.running_step)
                    + " | lower bar " + percentage(activity, R.id.clevel_progress)
                    + "% | upper bar " + percentage(activity, R.id.alevel_progress) + "%");
        }
        // Only a dialog still showing is printed, such as the network or update prompt.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {
            System.out.println("dialog: " + shadowOf(prompt).getTitle() + " - " + shadowOf(prompt).getMessage());
        }

        View screen = activity.getWindow().getDecorView();
        // Takes the decor view's laid-out size; NATIVE graphics mode makes the drawing produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target/ must already exist, as FileOutputStream creates no folders.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
