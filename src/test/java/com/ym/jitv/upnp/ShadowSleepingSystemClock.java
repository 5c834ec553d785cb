package com.ym.jitv.upnp;

import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

/**
 * Robolectric's clock, except that SystemClock.sleep off the main thread really sleeps. Robolectric's
 * own sleep only moves its clock on, so a background loop that paces itself with SystemClock.sleep
 * (UPnPManager's playback loop, the app's watchdogs) spins without pause. On the main thread sleep
 * stays Robolectric's.
 */
@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class ShadowSleepingSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long ms) {
        if (Looper.getMainLooper() == null || Looper.getMainLooper().getThread() == Thread.currentThread()) {
            ShadowPausedSystemClock.sleep(ms);
            return;
        }
        // Like SystemClock.sleep: the whole time, interrupts are kept for later.
        long end = System.nanoTime() + ms * 1000000L;
        boolean interrupted = false;
        while (true) {
            long left = (end - System.nanoTime()) / 1000000L;
            if (left <= 0) {
                break;
            }
            try {
                Thread.sleep(left);
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }
}
