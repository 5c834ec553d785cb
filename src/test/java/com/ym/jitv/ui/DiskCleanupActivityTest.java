/*
 * Checks the disk cleanup screen against the box. One test reads the box's memory figures from a
 * TvAppsBox snapshot, waits for the used percentage, starts a clean, and checks the freed and
 * remaining sizes and the result code. The other leaves the box unconnected and advances the main
 * looper six seconds to see the link error. Each test builds the activity with a controller and
 * tears it down in finally. The first also restores the snapshot, so the box state it changed does
 * not reach other tests.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.connection.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class DiskCleanupActivityTest {

    @SuppressWarnings("unchecked")
    @Test
    public void showsTheBoxMemoryBeforeAndAfterCleaning() throws Exception {
        TestEnv.connectBox();
        // The snapshot's second item is the memory map read below; restore puts the whole state
        // back afterwards.
        Object[] boxState = TvAppsBox.snapshot();
        final ActivityController<DiskCleanupActivity> controller = Robolectric.buildActivity(DiskCleanupActivity.class).setup();
        try {
            final DiskCleanupActivity activity = controller.get();
            final TextView percent = (TextView) activity.findViewById(R.id.tv_percent_clean_fg);
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return percent.getVisibility() == View.VISIBLE;
                }
            }, 15000));
            Map<String, Object> memory = (Map<String, Object>) boxState[1];
            long total = (Long) memory.get("totalMemory");
            long before = (Long) memory.get("usedMemory");
            // Used over total, to one decimal in US locale: 1000 used of 4000 total gives 1000 *
            // 100.0 / 4000 = 25.0, shown as "25.0%".
            assertEquals("内存已用\n" + String.format(Locale.US, "%.1f", before * 100.0 / total) + "%",
                    percent.getText().toString());

            activity.findViewById(R.id.tv_start_clean_fg).performClick();
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Each poll moves the main looper's clock 200 ms, so posts delayed on the main
                    // thread get to run while the test waits.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                    return activity.findViewById(R.id.ok_finish).getVisibility() == View.VISIBLE;
                }
            }, 15000));
            assertEquals(1, BoxServer.received(22).size());
            assertEquals("清理完成!", ((TextView) activity.findViewById(R.id.tv_prompt_clean_fg)).getText().toString());
            // A third of the used memory counts as freed: with 900 MB used, 300 MB is freed and
            // 600 MB is left. Integer division keeps the two parts summing to before.
            assertEquals(Formatter.formatFileSize(activity, before / 3),
                    ((TextView) activity.findViewById(R.id.tv_clean_total_clean_fg)).getText().toString());
            assertEquals(Formatter.formatFileSize(activity, before - before / 3),
                    ((TextView) activity.findViewById(R.id.tv_last_mem_clean_fg)).getText().toString());

            activity.findViewById(R.id.ok_finish).performClick();
            assertEquals(DiskCleanupActivity.resultCode, shadowOf(activity).getResultCode());
            assertTrue(activity.isFinishing());
        } finally {
            controller.pause().stop().destroy();
            TvAppsBox.restore(boxState);
        }
    }

    /** No box answers: after 6 s the page says the link to the TV has a problem. */
    @Test
    public void withoutAnAnswerFromTheBoxShowsTheLinkErrorAfterSixSeconds() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        // Resets the connection manager so the activity starts with no box session.
        ConnectionManager.getInstance().resetAll();
        ActivityController<DiskCleanupActivity> controller = Robolectric.buildActivity(DiskCleanupActivity.class).setup();
        try {
            TextView prompt = (TextView) controller.get().findViewById(R.id.tv_prompt_clean_fg);
            // Moves the looper clock six seconds ahead with no real wait, reaching the screen's
            // timeout.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertEquals("跟电视的链接有点问题\n请稍后再清理", prompt.getText().toString());
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
