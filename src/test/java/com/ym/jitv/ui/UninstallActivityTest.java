/*
 * Opens UninstallActivity against the connected box, waits for the box's four apps to be listed,
 * and taps the third. It then checks that the box removed that package and the list lost that row.
 * The box's app state is saved with TvAppsBox.snapshot before the test and restored in finally, so
 * later tests see the four apps again.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.R;
import com.ym.jitv.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {

    @Test
    public void tappingAnAppRemovesItFromTheBoxAndTheList() throws Exception {
        TestEnv.connectBox();
        Object[] boxState = TvAppsBox.snapshot();
        ActivityController<UninstallActivity> controller = Robolectric.buildActivity(UninstallActivity.class).setup();
        try {
            final RecyclerView list = (RecyclerView) controller.get().findViewById(R.id.rv_uninstall_ac);
            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Waits up to 15000 ms for all four rows to be laid out.
                    return list.getChildCount() == 4;
                }
            }, 15000));
            assertEquals("[九视影视, 电视浏览器, 极速赛车, 射击大师]", names(list).toString());

            // Child 2 is the third row, 极速赛车 in the list above.
            list.getChildAt(2).performClick();

            assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return list.getChildCount() == 3;
                }
            }, 15000));
            assertEquals("[九视影视, 电视浏览器, 射击大师]", names(list).toString());
            assertFalse(BoxServer.installedPackages().contains("com.rendara.racing"));
            // The first body the box received under 19 must name the removed package.
            assertTrue(BoxServer.received(19).get(0).contains("com.rendara.racing"));
        } finally {
            controller.pause().stop().destroy();
            // Restored only after the activity is destroyed.
            TvAppsBox.restore(boxState);
        }
    }

    /**
     * Reads the name of each laid-out child in order; rows not yet laid out are not counted.
     */
    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_name_uninstall_item)).getText().toString());
        }
        return names;
    }
}
