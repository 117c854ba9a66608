/*
 * Tests MainActivity under Robolectric through AppDriver. Each test sets the shadowed Wi-Fi
 * connection, starts the activity with its timer stopped, and calls sample() to run single timer
 * ticks, so every bar and status change is driven by the test. Assertions read the screen texts,
 * the bars' percentage labels, the arc's private progress field, shadow toasts, dialogs, started
 * intents, posted notifications, and ad requests counted from log lines. Preferences carry over
 * between the activities one test starts, which the later-launch test relies on.
 */
package com.bratevel.wifitool;

import static com.bratevel.wifitool.AppDriver.connectWifi;
import static com.bratevel.wifitool.AppDriver.field;
import static com.bratevel.wifitool.AppDriver.percentage;
import static com.bratevel.wifitool.AppDriver.sample;
import static com.bratevel.wifitool.AppDriver.startMain;
import static com.bratevel.wifitool.AppDriver.stopTimer;
import static com.bratevel.wifitool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import common.util.helper.SharedPreferenceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Looks up the app's own string resources, so assertions follow the text the activity itself
     * uses.
     */
    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * ArcProgressBar's value is read from its private progress field by reflection, because the
     * arc has no label to parse.
     */
    private static int arcProgress(MainActivity activity) {
        return (Integer) field(activity.findViewById(R.id.progressbar), "progress");
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Counts log entries under that tag whose message starts with kind, such as "banner" or
     * "interstitial"; each entry counts as one ad request.
     */
    private static int adRequests(String kind) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdsStandIn")) {
            count += item.msg.startsWith(kind) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void startShowsMainScreenAndASampleMovesBarsAndStatus() {
        connectWifi("HomeNet", -50);
        MainActivity activity = startMain().get();

        assertNotNull(activity.findViewById(R.id.content).findViewById(R.id.progressbar));
        // Starting asks for one banner and one interstitial before any sample is taken.
        assertEquals(1, adRequests("banner"));
        assertEquals(1, adRequests("interstitial"));

        sample(activity);
        assertTrue(text(activity, R.id.running_step).startsWith(string(R.string.str_launching)));
        // At -50 dBm, one sample puts the upper bar between 60 and 69.
        int upper = percentage(activity, R.id.alevel_progress);
        assertTrue(upper >= 60 && upper <= 69);
    }

    @Test
    public void signalRunClimbsTo100WithItsToasts() {
        connectWifi("HomeNet", -40); // level 60
        MainActivity activity = startMain().get();

        sample(activity);
        assertTrue(ShadowToast.showedToast(string(R.string.str_running_please_wait)));
        // Samples at most 200 times until the status reaches the finished text, so a run that
        // never finishes fails at the assertion below instead of looping. At level 60, every step
        // keeps the lower bar between 41 and 50, and the status ends with the arc's value and a
        // percent sign.
        for (int i = 0; i < 200 && !text(activity, R.id.running_step).equals(string(R.string.str_ok_enhancer)); i++) {
            int lower = percentage(activity, R.id.clevel_progress);
            assertTrue(lower >= 41 && lower <= 50);
            assertTrue(text(activity, R.id.running_step).endsWith(" " + arcProgress(activity) + " %"));
            sample(activity);
        }
        assertEquals(string(R.string.str_ok_enhancer), text(activity, R.id.running_step));
        assertEquals(100, arcProgress(activity));
        assertEquals(string(R.string.str_has_enhanced_signal), ShadowToast.getTextOfLatestToast());
        // The toast count is taken after the run ends, so one more sample can show that the
        // finished toast is not repeated.
        int toasts = ShadowToast.shownToastCount();
        sample(activity);
        // At the end both bars show the upper value, and the "enhanced" toast is not shown again.
        assertEquals(percentage(activity, R.id.alevel_progress), percentage(activity, R.id.clevel_progress));
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void rssiMapsTo0To100AndBarsClamp() {
        connectWifi("HomeNet", 20); // above 0 dBm: level 100, upper bar clamped
        MainActivity activity = startMain().get();
        sample(activity);
        assertEquals(100, percentage(activity, R.id.alevel_progress));
        // A delta of 9 accepts a lower bar from 81 to 99, while the upper bar is capped at 100.
        assertEquals(90, percentage(activity, R.id.clevel_progress), 9);

        // The same activity is sampled again after the connection changes, so each tick must read
        // the connection afresh.
        connectWifi("HomeNet", -127); // below -100 dBm: level 0, lower bar clamped
        sample(activity);
        assertEquals(0, percentage(activity, R.id.clevel_progress));
        // A delta of 5 accepts 10 to 20 for the upper bar, while the lower bar stops at 0.
        assertEquals(15, percentage(activity, R.id.alevel_progress), 5);
    }

    @Test
    public void switchTurnsTheEnhancerOffAndOn() {
        connectWifi("HomeNet", -50);
        MainActivity activity = startMain().get();
        ImageView appSwitch = activity.findViewById(R.id.app_switch);
        sample(activity);

        // Turning the switch off shows the closed toast, swaps to the plain switch drawable and
        // stores "off" under app_switch. The next tick then shows the tap-to-launch text with the
        // arc at 0.
        appSwitch.performClick();
        assertEquals(string(R.string.str_has_enhanced_closed), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.selector_app_switch, shadowOf(appSwitch.getDrawable()).getCreatedFromResId());
        assertEquals("off", SharedPreferenceUtil.get(activity, "app_switch", ""));
        sample(activity);
        assertEquals(string(R.string.str_tap_button_to_launch), text(activity, R.id.running_step));
        assertEquals(0, arcProgress(activity));

        // Turning it on stores "on", and the next tick brings back the launching status.
        appSwitch.performClick();
        assertEquals(string(R.string.str_starting_enhancer), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.selector_app_switch_ok, shadowOf(appSwitch.getDrawable()).getCreatedFromResId());
        assertEquals("on", SharedPreferenceUtil.get(activity, "app_switch", ""));
        sample(activity);
        assertTrue(text(activity, R.id.running_step).startsWith(string(R.string.str_launching)));
    }

    @Test
    public void offlineShowsTheNetworkDialogAndResetsTheBars() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the dialog is expected during start, before any sample.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        connectWifi("HomeNet", -50);

        MainActivity activity = startMain().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.str_network_status), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // While offline, a tick shows the invalid-network text and resets both bars to 0.
        sample(activity);
        assertEquals(string(R.string.str_network_is_invalid), text(activity, R.id.running_step));
        assertEquals(0, percentage(activity, R.id.clevel_progress));
        assertEquals(0, percentage(activity, R.id.alevel_progress));

        // A second start makes a new activity with its own dialog, which becomes the latest; its
        // neutral button only has to dismiss it.
        startMain();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareOpensAChooserForTheShareText() {
        MainActivity activity = startMain().get();
        activity.findViewById(R.id.btn_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the plain-text send intent, whose text is the share string, a space
        // and the app's store page address.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(string(R.string.str_share_content)
                        + " https://play.google.com/store/apps/details?id=com.bratevel.wifitool",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void notificationIsPostedWhenLeavingAndRemovedOnReturn() {
        ActivityController<MainActivity> controller = startMain();
        MainActivity activity = controller.get();

        activity.findViewById(R.id.id_close).performClick();
        // The notification is looked up by id 250. Closing must post it as an ongoing event whose
        // tap reopens MainActivity, and must move the task to the back.
        Notification notification = shadowOf(notifications()).getNotification(250);
        assertEquals(Notification.FLAG_ONGOING_EVENT, notification.flags);
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // Coming back through pause and resume must cancel it.
        controller.pause().resume();
        assertNull(shadowOf(notifications()).getNotification(250));

        // Back and the Home key each post it again, stopping keeps it, and destroy removes it.
        activity.onBackPressed();
        assertNotNull(shadowOf(notifications()).getNotification(250));
        controller.pause().resume();
        activity.onKeyDown(KeyEvent.KEYCODE_HOME, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME));
        assertNotNull(shadowOf(notifications()).getNotification(250));
        controller.pause().resume();
        controller.pause().stop();
        assertNotNull(shadowOf(notifications()).getNotification(250));
        controller.destroy();
        assertNull(shadowOf(notifications()).getNotification(250));
    }

    @Test
    public void destroyStopsTheTimer() {
        // Only create runs here, so AppDriver never cancels this timer and only destroy can have
        // stopped it.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        Timer timer = (Timer) field(controller.get(), "timer");
        controller.destroy();
        // Timer.schedule throws IllegalStateException once the timer has been cancelled.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }

    @Test
    public void laterLaunchShowsTheNotificationOrLeadsToItsSettings() {
        startMain(); // the first run only records its time
        assertNull(shadowOf(notifications()).getNotification(250));

        // The second create in the same test finds the recorded first run and posts the
        // notification at once.
        stopTimer(Robolectric.buildActivity(MainActivity.class).create());
        assertNotNull(shadowOf(notifications()).getNotification(250));

        // With notifications disabled, the launch must instead show a toast and a dialog whose
        // positive button opens this app's notification settings.
        shadowOf(notifications()).setNotificationsEnabled(false);
        MainActivity activity = stopTimer(Robolectric.buildActivity(MainActivity.class).create()).get();
        assertEquals(string(R.string.str_please_enable_notification_permissions), ShadowToast.getTextOfLatestToast());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void interstitialIsAskedForOnResumes4And8And12() {
        // resumeCount is static, so it is reset to make the count start with this test's first
        // resume.
        MainActivity.resumeCount = 0;
        ActivityController<MainActivity> controller = startMain();
        assertEquals(1, adRequests("interstitial")); // initAds asks once at start
        for (int resume = 2; resume <= 13; resume++) {
            controller.pause().resume();
            // The first resume comes from setup. One more interstitial is expected at resumes 4, 8
            // and 12, for example 3 in all at resume 8 and 4 from resume 12 on.
            int expected = 1 + (resume >= 4 ? 1 : 0) + (resume >= 8 ? 1 : 0) + (resume >= 12 ? 1 : 0);
            assertEquals("after resume " + resume, expected, adRequests("interstitial"));
        }
        // After 13 resumes the counter is 1, so it starts over after the twelfth.
        assertEquals(1, MainActivity.resumeCount);
    }

    @Test
    public void progressBarsClampTheirValues() {
        MainActivity activity = startMain().get();
        NumProgressBar bar = activity.findViewById(R.id.clevel_progress);
        // NumProgressBar keeps shown values within 0 to 100: 150 shows 100 and -5 shows 0.
        bar.setProgress(150);
        assertEquals(100, percentage(activity, R.id.clevel_progress));
        bar.setProgress(-5);
        assertEquals(0, percentage(activity, R.id.clevel_progress));
        // A bar built in code rather than from XML must also inflate its percentage label.
        NumProgressBar madeInCode = new NumProgressBar(activity);
        madeInCode.setProgress(40);
        assertEquals("40%", ((TextView) madeInCode.findViewById(R.id.tv_percentage)).getText().toString());

        ArcProgressBar arc = activity.findViewById(R.id.progressbar);
        arc.setProgress(150);
        assertEquals(100, arcProgress(activity));
        arc.setProgress(-1); // ignored
        assertEquals(100, arcProgress(activity));
        // Lowering the maximum below the current 100 pulls progress down to 40.
        arc.setMax(40);
        assertEquals(40, arcProgress(activity));
    }
}
