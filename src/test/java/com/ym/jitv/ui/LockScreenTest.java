/*
 * Checks that a screen-off broadcast opens LockScreenActivity, and that the lock screen's keys
 * reach the box. setUp connects the box and starts JIService, whose receiver handles the
 * broadcast. It then clears the activities recorded so far, so screenOff returns only what the
 * broadcast itself started, or null when nothing was started. The two tests each turn off one of
 * two SwitchPrefs switches, to show that only the lock-screen switch decides whether the screen
 * opens.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.LockScreen.LockScreenActivity;
import com.ym.jitv.ui.Service.JIService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.connectBox();
        app = RuntimeEnvironment.getApplication();
        // JIService keeps the screen receiver registered (started by SplashActivity and MainActivity)
        Robolectric.buildService(JIService.class).create().startCommand(0, 1);
        // Without this, the service's own start-up launches could be returned by screenOff as if
        // the broadcast had caused them.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent screenOff() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Gives the receiver 100 ms to run before the started activity is read.
        TestEnv.settle(100);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void screenOffOpensTheLockScreenRemoteAndItsKeysReachTheBox() throws Exception {
        // The vibration switch is off, yet the lock screen still opens, so it does not depend on
        // that switch.
        SwitchPrefs.putBoolSetting(SwitchPrefs.vibratorKey, false);
        Intent started = screenOff();
        assertNotNull(started);
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());

        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class, started).setup();
        try {
            // the lock follows the lock-screen switch, not the vibration switch
            assertTrue(LockScreenActivity.isLockEnabled);
            lock.get().findViewById(R.id.iv_control_home_control_ac).performClick();
            // One press of that button makes the box receive exactly one key, 5.
            assertEquals(Arrays.asList(5), RemoteControlTest.awaitKeys(1));
        } finally {
            lock.pause().stop().destroy();
        }
    }

    @Test
    public void screenOffWithTheLockScreenSwitchOffOpensNothing() throws Exception {
        SwitchPrefs.putBoolSetting(SwitchPrefs.lockScreenKey, false);
        assertNull(screenOff());
    }
}
