/*
 * Checks MainActivity's update check at start against BackendServer. When the backend has a higher
 * version, APK is downloaded and an UpdateDialog is shown. Its positive button starts an
 * ACTION_VIEW intent for the saved package, and its negative button leaves the next start with
 * neither a new offer nor a new download. With version code 1, nothing is offered or downloaded.
 * setUp resets the backend; tearDown stops the activity without destroying it, restores UpdateData
 * and deletes the saved package so each test downloads afresh.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;

import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.View.dialog.UpdateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/**
 * Self-update at start: MainActivity asks for the latest version; on Wi-Fi a higher one
 * is downloaded from the backend and then offered in the update dialog, the same one is not.
 */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    /** The data's download of the latest phone app (backend.json's mobileApp apk). */
    private static final String APK = "/download/jitv-2.5.0.apk";

    private BackendServer backend;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        backend.reset();
    }

    @After
    public void tearDown() {
        // Not destroyed: MainActivity's onDestroy ends the process (System.exit).
        if (main != null) {
            main.pause().stop();
        }
        UpdateData.restore();
        // a valid download is kept and offered at the next start without downloading: each test starts without one
        new File(FileManager.getDownloadDir(RuntimeEnvironment.getApplication()), "com.ym.jitv25.apk").delete();
    }

    @Test
    public void higherVersionOnWifiIsDownloadedAndOffered() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Up to 15 seconds, because the dialog shows only after both the version request and the
        // download have finished.
        assertTrue("update dialog", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog instanceof UpdateDialog && dialog.isShowing();
            }
        }, 15000));
        // Proves the package was actually fetched from the backend, not found on disk.
        assertFalse(backend.requests(APK).isEmpty());
    }

    @Test
    public void updateOnWifiInstallsTheDownloadedPackage() throws Exception {
        // Granted before the dialog appears, for the install path that reads the downloaded file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Reuses the first test to reach a showing dialog; it also sets main, which tearDown
        // stops.
        higherVersionOnWifiIsDownloadedAndOffered();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The package handed to the installer is the same file tearDown deletes.
        assertEquals("com.ym.jitv25.apk", install.getData().getLastPathSegment());
    }

    @Test
    public void laterPostponesTheOfferAtTheNextStart() throws Exception {
        higherVersionOnWifiIsDownloadedAndOffered();
        Dialog offered = ShadowDialog.getLatestDialog();
        offered.findViewById(R.id.negativeButton).performClick();
        assertFalse(offered.isShowing());
        // Stopped but not destroyed, for the same reason as in tearDown.
        main.pause().stop();

        // Downloads so far; the second start must not add any.
        int downloads = backend.requests(APK).size();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Two version requests in all, one per start, show that the second start checked again.
        assertTrue(backend.awaitRequests("/getLatestVersion.action", 2, 5000));
        TestEnv.settle(1500);
        // assertSame shows that no new dialog was created at the second start: the latest one is
        // still the dismissed offer.
        assertSame(offered, ShadowDialog.getLatestDialog());
        assertEquals(downloads, backend.requests(APK).size());
    }

    @Test
    public void sameVersionShowsNothing() throws Exception {
        // Makes the backend report version code 1, which the test treats as the app's own version.
        UpdateData.latestVersionCode(1);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(backend.awaitRequests("/getLatestVersion.action", 1, 5000));
        TestEnv.settle(1500);
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog);
        assertTrue(backend.requests(APK).isEmpty());
    }
}
