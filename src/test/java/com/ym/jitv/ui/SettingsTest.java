/*
 * Opens SetActivity against BackendServer and checks two settings. Each tap on the push switch
 * sends one updateStatus.action request carrying the new status and the device id. "Check version"
 * fetches getLatestVersion.action and shows a DialogSeting whose text reports either a newer
 * version or that the app is current. PhoneInfo.init runs before the activity is built so that
 * deviceId is filled in before any request. tearDown destroys the activity and restores UpdateData
 * after latestVersionCode has changed it.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.ym.jitv.Common.PhoneInfo;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Dialog.DialogSeting;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/**
 * Settings: the push switch reaches updateStatus.action; "check version" compares the
 * backend's latest version with the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendServer backend;
    private ActivityController<SetActivity> settings;

    @Before
    public void setUp() throws Exception {
        backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        backend.reset();
        // What SplashActivity reads at start once it may read the phone's state.
        PhoneInfo.init(RuntimeEnvironment.getApplication());
        settings = Robolectric.buildActivity(SetActivity.class).setup();
    }

    @After
    public void tearDown() {
        settings.pause().stop().destroy();
        UpdateData.restore();
    }

    @Test
    public void pushSwitchStoresTheChoiceInTheBackend() throws Exception {
        settings.get().findViewById(R.id.iv_newNotice_tooggen).performClick();
        // The first request is awaited before the second tap, so the recorded order matches the
        // tap order.
        assertTrue(backend.awaitRequests("/updateStatus.action", 1, 5000));
        settings.get().findViewById(R.id.iv_newNotice_tooggen).performClick();
        assertTrue(backend.awaitRequests("/updateStatus.action", 2, 5000));
        List<Map<String, String>> sent = backend.requests("/updateStatus.action");
        // On by default: the first tap turns push off, the second on again.
        assertEquals("noPush", sent.get(0).get("status"));
        assertEquals("Push", sent.get(1).get("status"));
        // Each request carries the device id that PhoneInfo.init set up before the activity was
        // built.
        assertEquals(PhoneInfo.deviceId, sent.get(1).get("deviceId"));
        assertEquals("200", sent.get(1).get(BackendServer.STATUS));
    }

    @Test
    public void checkVersionReportsANewerVersion() throws Exception {
        assertEquals("检查到最新版本2.5.0", checkVersion());
    }

    @Test
    public void checkVersionReportsUpToDateForTheSameVersion() throws Exception {
        UpdateData.latestVersionCode(1);
        assertEquals("已经是最新版本", checkVersion());
    }

    /** Taps "check version" and returns the text of the dialog that answers. */
    private String checkVersion() throws Exception {
        settings.get().findViewById(R.id.rlt_set_version).performClick();
        // Advances the main looper's clock by 1100 ms so that work the tap posted with a delay up
        // to that length runs; only then is the version request awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertTrue(backend.awaitRequests("/getLatestVersion.action", 1, 5000));
        // A one-element array lets the anonymous Callable hand the text back, since it can only
        // capture effectively final locals.
        final String[] text = new String[1];
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Fragment> fragments = settings.get().getSupportFragmentManager().getFragments();
                // The newest fragment is the last in the list; an empty list means no dialog has
                // appeared yet.
                Fragment last = fragments.isEmpty() ? null : fragments.get(fragments.size() - 1);
                // The dialog's view is null until it has been created, so the text is read only
                // once the view exists.
                if (last instanceof DialogSeting && last.getView() != null) {
                    text[0] = ((TextView) last.getView().findViewById(R.id.tv_text_dialog_seting)).getText().toString();
                }
                // The dialog first shows a checking message; waiting stops once its text is
                // replaced by the answer.
                return text[0] != null && !text[0].startsWith("正在检查");
            }
        }, 5000));
        assertNotNull(text[0]);
        return text[0];
    }
}
