/*
 * Tests MyAppsActivity's grid of the apps that the stub box reports as installed. Before each test
 * the box is connected and TvAppsBox's state is snapshotted. After each test the activity is
 * destroyed, if one was built, and the snapshot is restored, so an uninstall does not carry over
 * into later tests. A tap on an app makes the box receive packet 18 with its package, and shows a
 * toast. A confirmed batch uninstall makes the box receive packet 41 and shrinks the grid.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.ym.jitv.R;
import com.ym.jitv.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stub.box.BoxServer;

@RunWith(RobolectricTestRunner.class)
public class MyAppsActivityTest {

    private Object[] boxState;
    private ActivityController<MyAppsActivity> controller;

    @Before
    public void connect() throws Exception {
        TestEnv.connectBox();
        boxState = TvAppsBox.snapshot();
    }

    @After
    public void restoreBox() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        TvAppsBox.restore(boxState);
    }

    @Test
    public void listsTheBoxAppsAndATapOpensOneOnTheTv() throws Exception {
        controller = Robolectric.buildActivity(MyAppsActivity.class).setup();
        final RecyclerView grid = showGrid();
        // One grid item per package the box reports.
        assertEquals(BoxServer.installedPackages().size(), grid.getAdapter().getItemCount());
        // The second child is expected to show 九视影视.
        TextView name = (TextView) grid.getChildAt(1).findViewById(R.id.tv_name_item_batch_uninstall);
        assertEquals("九视影视", name.getText().toString());

        grid.getChildAt(1).performClick();

        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "正在电视上打开九视影视".equals(ShadowToast.getTextOfLatestToast());
            }
        }, 15000));
        // Packet 18 names the tapped app's package. The test also expects the activity to start
        // NewControlActivity, the remote.
        assertTrue(BoxServer.received(18).get(0).contains("\"packageName\":\"com.rendara.video\""));
        assertEquals(NewControlActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /** Long press, pick another, confirm in the dialog: 41 removes both from the box and the grid. */
    @Test
    public void batchUninstallRemovesTheChosenAppsFromBoxAndGrid() throws Exception {
        controller = Robolectric.buildActivity(MyAppsActivity.class).setup();
        final RecyclerView grid = showGrid();
        final int before = grid.getAdapter().getItemCount();
        // A long press enters selection mode with child 2 chosen, and the tap on child 3 adds it.
        grid.getChildAt(2).performLongClick();
        TestEnv.settle(100);
        grid.getChildAt(3).performClick();
        TestEnv.settle(100);
        // The view with id 100 opens the confirmation dialog, which the next lines find under an
        // empty tag.
        controller.get().findViewById(100).performClick();
        TestEnv.settle(100);
        android.support.v4.app.Fragment dialog = controller.get().getSupportFragmentManager().findFragmentByTag("");
        dialog.getView().findViewById(R.id.tv_right_com_dialog).performClick();

        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid is expected to shrink by exactly the two chosen apps once the box has
                // answered.
                return grid.getAdapter().getItemCount() == before - 2;
            }
        }, 15000));
        // The request names at least the browser package, and afterwards the box no longer lists
        // either chosen package.
        assertTrue(BoxServer.received(41).get(0).contains("com.rendara.browser"));
        assertFalse(BoxServer.installedPackages().contains("com.rendara.browser"));
        assertFalse(BoxServer.installedPackages().contains("com.rendara.racing"));
    }

    private RecyclerView showGrid() throws Exception {
        final RecyclerView grid = (RecyclerView) controller.get().findViewById(R.id.rv_my_apps_ac);
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both counts are checked because children are laid out after the data arrives,
                // and getChildAt would return null until then.
                return grid.getAdapter().getItemCount() > 0 && grid.getChildCount() > 0;
            }
        }, 15000));
        return grid;
    }
}
