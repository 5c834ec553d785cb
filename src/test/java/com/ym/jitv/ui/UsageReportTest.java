/*
 * These tests check the usage reports the app uploads to the backend server. The first test leaves
 * the main screen and waits for the recording upload and then the network upload. The second test
 * sets a position before start and waits for the device-info post. Both tests check that each
 * "info" value decodes to whole 128-byte RSA blocks. The first test also checks that the device id
 * does not appear in the ciphertext.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/**
 * Usage reports: leaving the main screen records its use and uploads the records
 * (daily) and the network results (every 21 days), RSA-encrypted, as "info".
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportTest {

    @Test
    public void usageRecordsReachTheBackendEncrypted() throws Exception {
        final BackendServer backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        // Clears requests from earlier tests, so every request checked below was caused by this
        // test.
        backend.reset();
        // What SplashActivity reads at start once it may read the phone's state.
        PhoneInfo.init(RuntimeEnvironment.getApplication());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Pausing the main screen is the step that writes the usage record and starts the uploads;
        // the activity is not destroyed.
        main.pause();
        final File records = new File(Environment.getExternalStorageDirectory(), "record_result.txt");
        // Both conditions are needed: the request alone could arrive before the app has handled
        // the reply and deleted the file.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The app deletes its record file once the backend accepted it.
                return !backend.requests("/insertRecording.action").isEmpty() && !records.exists();
            }
        }, 10000));
        // The network upload can come later than the recording upload, so it gets its own, longer
        // wait of 20 seconds.
        assertTrue(backend.awaitRequests("/insertNetwork.action", 1, 20000));
        // Not destroyed: MainActivity's onDestroy ends the process (System.exit).
        main.stop();

        for (String endpoint : new String[]{"/insertRecording.action", "/insertNetwork.action"}) {
            Map<String, String> posted = backend.lastRequest(endpoint);
            assertEquals("POST", posted.get(BackendServer.METHOD));
            assertEquals("200", posted.get(BackendServer.STATUS));
            // The MIME decoder accepts line breaks inside the Base64 text, which a plain decoder
            // would reject.
            byte[] cipher = Base64.getMimeDecoder().decode(posted.get("info"));
            // 1024-bit RSA blocks, no plain text.
            assertTrue(cipher.length > 0 && cipher.length % 128 == 0);
            // ISO-8859-1 maps each byte to one character, so any plain-text copy of the device id
            // would show up as a substring.
            assertFalse(new String(cipher, StandardCharsets.ISO_8859_1).contains(PhoneInfo.deviceId));
        }
    }

    @Test
    public void withAPositionTheStartPostsTheDeviceInfo() throws Exception {
        final BackendServer backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        backend.reset();
        PhoneInfo.init(RuntimeEnvironment.getApplication());
        // The property is cleared in the finally block, so later tests start with no position even
        // if this one fails.
        System.setProperty("jitv.location", "31.2304,121.4737");
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !backend.posted("/addOrUpDeviceRegisterByDeviceId.action").isEmpty();
                }
            }, 10000));
            main.pause().stop();
        } finally {
            System.clearProperty("jitv.location");
        }
        Map<String, String> posted = backend.posted("/addOrUpDeviceRegisterByDeviceId.action").get(0);
        // The device id is sent in plain text next to the encrypted info, unlike the usage uploads
        // above.
        assertEquals(PhoneInfo.deviceId, posted.get("deviceId"));
        assertTrue(Base64.getMimeDecoder().decode(posted.get("info")).length % 128 == 0);
    }
}
