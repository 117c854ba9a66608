package com.bratevel.wifitool;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWifiInfo;

import updateserver.UpdateServer;

/** Drives the app in tests: starts MainActivity and takes its timer's samples one at a time. */
class AppDriver {

    /**
     * Makes the shadow WifiManager report this SSID and RSSI; a later call replaces it, so a test
     * can change the signal between samples.
     */
    static WifiInfo connectWifi(String ssid, int rssi) {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setRssi(rssi);
        shadowOf(wifiManager()).setConnectionInfo(wifi);
        return wifi;
    }

    static WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    /** Starts MainActivity as the launcher does; its 2 s timer is stopped so samples come from sample(). */
    static ActivityController<MainActivity> startMain() {
        return stopTimer(Robolectric.buildActivity(MainActivity.class).setup());
    }

    /**
     * Cancels the activity's private timer so no sample runs on its own, then idles to flush what
     * start posted.
     */
    static ActivityController<MainActivity> stopTimer(ActivityController<MainActivity> controller) {
        ((Timer) field(controller.get(), "timer")).cancel();
        idle();
        return controller;
    }

    /** One tick of the timer: the RSSI task reads Wi-Fi and the handler updates the screen. */
    static void sample(MainActivity activity) {
        ((TimerTask) field(activity, "rssiTask")).run();
        idle();
    }

    /**
     * Sends the app's HTTPS requests to the update server replacement behind the given proxy port,
     * and trusts its certificate, as a device trusts its update server's.
     */
    static void useUpdateServer(String port) throws Exception {
        // Trusts only the update server's keystore. The socket factory and proxy are JVM-wide and
        // outlast this call; UpdateCheckTest clears the proxy properties after each test.
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(KeyStore.getInstance(UpdateServer.KEYSTORE, UpdateServer.PASSWORD.toCharArray()));
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(null, trust.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The percentage a NumProgressBar shows, as a number. */
    static int percentage(android.app.Activity activity, int bar) {
        String shown = ((TextView) activity.findViewById(bar).findViewById(R.id.tv_percentage)).getText().toString();
        // The bar shows e.g. "64%"; the sign is stripped before parsing.
        return Integer.parseInt(shown.replace("%", ""));
    }

    static Object field(Object target, String name) {
        try {
            // A Class reads a static field, an object an instance field; the field must be
            // declared on that exact class, not a superclass.
            Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field becomes a test failure.
            throw new AssertionError(e);
        }
    }
}
