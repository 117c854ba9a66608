/*
 * Runs MainActivity's update check against a local UpdateServer that serves a random release file,
 * with AppDriver setting the JVM's HTTPS proxy and trust to reach it. Each test waits for the
 * check thread, then for the download thread of the static UpdateChecker, and compares the
 * downloaded file, the progress bar and the install intent with the release served. The proxy
 * properties and the server are cleared after each test so they do not carry into later tests.
 */
package com.bratevel.wifitool;

import static com.bratevel.wifitool.AppDriver.field;
import static com.bratevel.wifitool.AppDriver.idle;
import static com.bratevel.wifitool.AppDriver.startMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import updateserver.UpdateServer;

/** The update check at start, against the update server replacement reached through the JVM's HTTPS proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    /**
     * Opened by startWithRelease and closed after each test.
     */
    private ServerSocket server;
    /**
     * The bytes the download is compared with; the resume test zeroes their kept prefix.
     */
    private byte[] release;

    /** Serves a release of the given size and starts the app; the update check has run when this returns. */
    private MainActivity startWithRelease(int size, int versionCode, int force) throws Exception {
        release = new byte[size];
        // Seeding with the size gives the same bytes on every run of a test.
        new Random(size).nextBytes(release);
        File apk = File.createTempFile("release", ".apk");
        Files.write(apk.toPath(), release);
        // Port 0 lets the system pick a free port, which is read back for the proxy setting.
        server = UpdateServer.start(0, apk, versionCode, "2.0", force);
        AppDriver.useUpdateServer(String.valueOf(server.getLocalPort()));

        MainActivity activity = startMain().get();
        ((Thread) field(activity, "updateThread")).join();
        // Idling the main looper after joining the check thread runs what the check posted, such
        // as the prompt, before the test looks.
        idle();
        return activity;
    }

    /** Waits for the download and checks that it ends in the install intent for the whole file. */
    private void assertDownloadedAndInstalled(MainActivity activity) throws Exception {
        ((Thread) field(field(MainActivity.class, "updateChecker"), "thread")).join();
        idle();
        // The path comes from UpdateChecker's static field; comparing the canonical form makes an
        // indirect path still resolve into the cache folder.
        File downloaded = new File((String) field(UpdateChecker.class, "apkPath"));
        assertEquals(RuntimeEnvironment.getApplication().getCacheDir(), downloaded.getCanonicalFile().getParentFile());
        assertArrayEquals(release, Files.readAllBytes(downloaded.toPath()));
        // Progress must reach 100 once the whole file is in.
        assertEquals(100, ((ProgressBar) field(UpdateChecker.class, "progressBar")).getProgress());

        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        // The install intent must carry a content URI under the app's FileProvider authority, not
        // a file path.
        assertEquals("com.bratevel.wifitool.fileproviderxingxing", install.getData().getAuthority());
    }

    @Before
    public void forgetTheLastTestsFolders() {
        // FileProvider keeps the folders it first resolves, as a device keeps its app's folders;
        // Robolectric gives each test new ones.
        ((Map<?, ?>) field(FileProvider.class, "sCache")).clear();
    }

    /**
     * Clearing the proxy properties keeps later tests in the same JVM from being routed to a
     * closed server.
     */
    @After
    public void stopServer() throws Exception {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        server.close();
    }

    @Test
    public void newerReleasePromptsAndUpgradeDownloadsAndInstalls() throws Exception {
        // Version code 2 is above the installed one, since code 1 gives no prompt below; force 0
        // asks first.
        MainActivity activity = startWithRelease(50_000, 2, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Later", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(prompt.isShowing());
        assertDownloadedAndInstalled(activity);
    }

    @Test
    public void sameVersionGivesNoPrompt() throws Exception {
        startWithRelease(10_000, 1, 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedReleaseDownloadsWithoutAsking() throws Exception {
        MainActivity activity = startWithRelease(30_000, 2, 1);
        // With force 1, the dialog shows the progress view at once and offers no choice.
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.progress));
        assertDownloadedAndInstalled(activity);
    }

    @Test
    public void unfinishedDownloadResumesWithRange() throws Exception {
        // An unfinished file of 7,000 bytes (zeros here, to tell them from the release's) is kept,
        // and only the rest of the release is fetched.
        File partial = new File(RuntimeEnvironment.getApplication().getCacheDir(), "UpdateWifiToolRelease.apk");
        Files.write(partial.toPath(), new byte[7_000]);
        // Setting fileSize and downloadedBytes before start makes the checker treat the kept 7,000
        // bytes as already done.
        setStatic("fileSize", 20_000);
        setStatic("downloadedBytes", 7_000);

        MainActivity activity = startWithRelease(20_000, 2, 1);
        // Of the 20,000 served bytes only the last 13,000 are fetched, so the expected file begins
        // with the 7,000 kept zeros.
        Arrays.fill(release, 0, 7_000, (byte) 0);
        assertDownloadedAndInstalled(activity);
    }

    private static void setStatic(String name, int value) throws Exception {
        Field field = UpdateChecker.class.getDeclaredField(name);
        field.setAccessible(true);
        field.setInt(null, value);
    }
}
