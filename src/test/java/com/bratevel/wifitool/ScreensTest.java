/*
 * Checks the screens MainActivity leads to. Each test clicks a view, takes the intent the click
 * started, builds the target activity from that intent, and asserts what the screen shows and
 * where its exits go. Exits are checked by the next started component and by the leaving screen
 * finishing itself, so no screen is expected to stay stacked.
 */
package com.bratevel.wifitool;

import static com.bratevel.wifitool.AppDriver.connectWifi;
import static com.bratevel.wifitool.AppDriver.startMain;
import static com.bratevel.wifitool.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The screens the app opens from MainActivity, each started with the intent the app sent. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** Clicks the view and starts the screen that the click asked for. */
    private static Activity open(Activity from, int viewId, Class<? extends Activity> expected) {
        from.findViewById(viewId).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the sent intent hands the target any extras the click put in it; setup
        // runs it through resume.
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    private static void assertLeadsTo(Activity from, Class<? extends Activity> expected) {
        assertEquals(expected.getName(), shadowOf(from).getNextStartedActivity().getComponent().getClassName());
        // isFinishing shows the screen closed itself rather than staying under the one it started.
        assertTrue(from.isFinishing());
    }

    @Test
    public void wifiDetailsShowTheConnectionAndReturnToMain() {
        connectWifi("HomeNet", -61);
        Activity details = open(startMain().get(), R.id.btn_wifi_detail, WifiInfoActivity.class);
        // The SSID is expected with surrounding quotes, and the RSSI as bare digits.
        assertEquals("\"HomeNet\"", text(details, R.id.wifi_SSID));
        assertEquals("-61", text(details, R.id.wifi_Rssi));
        details.findViewById(R.id.btn_return).performClick();
        assertLeadsTo(details, MainActivity.class);

        // Without connection info, the details screen shows the not-connected text in the SSID
        // field.
        shadowOf(AppDriver.wifiManager()).setConnectionInfo(null);
        details = Robolectric.buildActivity(WifiInfoActivity.class).setup().get();
        assertEquals(details.getString(R.string.str_not_connect_wifi), text(details, R.id.wifi_SSID));
        details.onBackPressed();
        assertLeadsTo(details, MainActivity.class);
    }

    @Test
    public void wifiListShowsTheScannedNetworks() {
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.level = -48;
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        cafe.level = -80;
        shadowOf(AppDriver.wifiManager()).setScanResults(Arrays.asList(home, cafe));

        Activity list = open(startMain().get(), R.id.btn_wifi_list, WifiListActivity.class);
        ListView networks = list.findViewById(R.id.wifi_list);
        // Rows keep the scan order, each as SSID, four spaces, level and dBm.
        assertEquals(2, networks.getAdapter().getCount());
        assertEquals("HomeNet    -48 dBm", networks.getAdapter().getItem(0));
        assertEquals("Cafe    -80 dBm", networks.getAdapter().getItem(1));
        list.onBackPressed();
        assertLeadsTo(list, MainActivity.class);
    }

    @Test
    public void aboutLeadsToFeedbackAndAgreementAndBackToMain() {
        MainActivity main = startMain().get();
        // About finishes on every exit, so each further step opens a fresh About from the same
        // main activity.
        Activity about = open(main, R.id.btn_about, AboutActivity.class);
        open(about, R.id.about_feedback, FeedbackActivity.class);
        about = open(main, R.id.btn_about, AboutActivity.class);
        open(about, R.id.about_agreement, AgreementTwoActivity.class);
        about = open(main, R.id.btn_about, AboutActivity.class);
        about.findViewById(R.id.btn_return).performClick();
        assertLeadsTo(about, MainActivity.class);
    }

    @Test
    public void feedbackChecksContactAndContentLengths() {
        Activity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        EditText contact = feedback.findViewById(R.id.feedback_email);
        EditText content = feedback.findViewById(R.id.feedback_content);
        View submit = feedback.findViewById(R.id.btn_feedback);

        // A contact of seven characters is refused and eight passes. Content of 9 characters ("too
        // short") is refused and 10 ("ten chars!") passes.
        contact.setText("1234567");
        content.setText("long enough text");
        submit.performClick();
        assertEquals(feedback.getString(R.string.str_feedback_incomplete_contact), ShadowToast.getTextOfLatestToast());

        contact.setText("12345678");
        content.setText("too short");
        submit.performClick();
        assertEquals(feedback.getString(R.string.str_feedback_content_at_least_10_words), ShadowToast.getTextOfLatestToast());
        // A refused submit must leave the form open.
        assertFalse(feedback.isFinishing());

        content.setText("ten chars!");
        submit.performClick();
        assertEquals(feedback.getString(R.string.str_feedback_submitted), ShadowToast.getTextOfLatestToast());
        // An accepted submit shows a toast and returns to About.
        assertLeadsTo(feedback, AboutActivity.class);
    }

    @Test
    public void agreeIsStoredAndBothWaysReturnToAbout() {
        Activity agreement = Robolectric.buildActivity(AgreementTwoActivity.class).setup().get();
        // The exit button is expected to be hidden here.
        assertEquals(View.GONE, agreement.findViewById(R.id.id_btn_exit).getVisibility());
        agreement.findViewById(R.id.id_btn_agree).performClick();
        // Agreeing stores true under Is_Agree_Agreement in the user_info_xz preferences before
        // returning to About.
        assertTrue(agreement.getSharedPreferences("user_info_xz", Activity.MODE_PRIVATE)
                .getBoolean("Is_Agree_Agreement", false));
        assertLeadsTo(agreement, AboutActivity.class);

        agreement = Robolectric.buildActivity(AgreementTwoActivity.class).setup().get();
        // The return icon also goes to About, without agreeing.
        agreement.findViewById(R.id.btn_return).performClick();
        assertLeadsTo(agreement, AboutActivity.class);
    }
}
