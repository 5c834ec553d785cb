/*
 * Casts Camera pictures from the phone to a connected box and checks the viewer, the slideshow
 * interval and the queue editor against what the renderer reports. castPicture goes the user's
 * way: it opens the cast tab and taps the Camera folder and a picture. It then builds
 * UpnpShowImagesActivity from the recorded intent and waits until the renderer plays that picture.
 * takeOut opens UpnpImageListActivity from the viewer, deletes one picture and hands the result
 * back to the viewer. tearDown ends whatever cast the test left in the shared UPnPManager.
 */
package com.ym.jitv.ui.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.Dialog.DialogUpnpSelectTime;
import com.ym.jitv.ui.adapter.FragmentAdapter;
import com.ym.jitv.ui.universal.UpnpImageActivity;
import com.ym.jitv.ui.universal.UpnpImageListActivity;
import com.ym.jitv.ui.universal.UpnpShowImagesActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CastPicturesTest {

    /**
     * A picture's URL is its phone path without the leading /storage/ appended to this base, so
     * CAMERA + IMG_x.jpg becomes SERVER + emulated/0/DCIM/Camera/IMG_x.jpg.
     */
    private static final String SERVER = "http://127.0.0.1:10001/";

    @After
    public void tearDown() throws Exception {
        // UPnPManager is a shared instance with a playback thread, so a slideshow or renderer
        // state left running would carry into the next test.
        CastEnv.stopCast();
    }

    @Test
    public void aTappedPictureGoesToTheTvTheNextFollowsAndTheQueueEditorTakesOneOut() throws Exception {
        // A tap casts the picture: the renderer gets its URL on the phone's media server.
        ActivityController<UpnpShowImagesActivity> screen = castPicture(0, "emulated/0/DCIM/Camera/IMG_20260502_183000.jpg");
        // Index 0 is the newest Camera picture, so the viewer starts at position 1 of three.
        final UpnpShowImagesActivity viewer = screen.get();
        assertEquals("127.0.0.1", CastEnv.renderer().get("render"));
        assertEquals("1", text(viewer, R.id.tv_current_position));
        assertEquals("/3", text(viewer, R.id.tv_upnp_count));

        // A 3-second interval and auto play: the next picture follows.
        viewer.findViewById(R.id.iv_upnp_next_time).performClick();
        TestEnv.settle(100);
        // shownDialog fails the test if the interval picker is not on screen after the settle.
        DialogFragment times = shownDialog(viewer, DialogUpnpSelectTime.class);
        ListView choices = (ListView) times.getDialog().findViewById(R.id.lv_upnp_select_time);
        // The first choice is the 3-second interval; performItemClick fires the list's item
        // listener as a tap would.
        choices.performItemClick(choices.getChildAt(0), 0, 0);
        viewer.findViewById(R.id.tv_upnp_play_auto).performClick();
        assertEquals("暂停播放", text(viewer, R.id.tv_upnp_play_auto));
        // With a 3-second interval, the next picture should reach the renderer about 3000 ms after
        // auto play starts; the check allows 2000 to 4700 ms for looper and thread timing.
        long start = System.currentTimeMillis();
        assertTrue(CastEnv.awaitRenderer(SERVER + "emulated/0/DCIM/Camera/IMG_20260501_101500.jpg", "PLAYING", 8000));
        long shown = System.currentTimeMillis() - start;
        assertTrue("after " + shown + " ms", shown >= 2000 && shown < 4700);
        // The renderer can change before the viewer's counter does, so the position label is
        // polled separately until it reads 2.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2".equals(text(viewer, R.id.tv_current_position));
            }
        }, 3000));

        // Auto play off; the queue editor takes the picture on the TV out of the cast, and the
        // TV goes back to the first one left.
        viewer.findViewById(R.id.tv_upnp_play_auto).performClick();
        assertEquals("自动播放", text(viewer, R.id.tv_upnp_play_auto));
        // Index 1 is the picture now on the TV; removing it leaves two.
        takeOut(screen, 1);
        assertEquals("/2", text(viewer, R.id.tv_upnp_count));
        assertEquals("1", text(viewer, R.id.tv_current_position));
        assertTrue(CastEnv.awaitRenderer(SERVER + "emulated/0/DCIM/Camera/IMG_20260502_183000.jpg", "PLAYING", 3000));
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_showing_images);
        // The viewer's pager follows the shortened queue and so holds two pages.
        assertEquals(2, pager.getAdapter().getCount());
    }

    @Test
    public void takingOutAPictureBeforeTheShownOneKeepsThePhoneOnThePictureOnTheTv() throws Exception {
        // Starting at index 1 puts the viewer on position 2, with the second newest picture on the
        // TV.
        ActivityController<UpnpShowImagesActivity> screen = castPicture(1, "emulated/0/DCIM/Camera/IMG_20260501_101500.jpg");
        UpnpShowImagesActivity viewer = screen.get();
        assertEquals("2", text(viewer, R.id.tv_current_position));

        // The queue editor takes out the first picture, the one before the picture on the TV.
        takeOut(screen, 0);

        // The phone shows the TV's picture, now the first of two.
        assertEquals("1", text(viewer, R.id.tv_current_position));
        // Removing an earlier picture moves the shown one from page 1 to page 0, and the URL check
        // shows that the TV was not sent another picture.
        assertEquals(0, ((ViewPager) viewer.findViewById(R.id.vp_showing_images)).getCurrentItem());
        assertEquals(SERVER + "emulated/0/DCIM/Camera/IMG_20260501_101500.jpg", CastEnv.renderer().get("url"));
    }

    @Test
    public void afterSelectAllTakingOneOffStillOffersToDeleteTheRest() throws Exception {
        UpnpShowImagesActivity viewer = castPicture(0, "emulated/0/DCIM/Camera/IMG_20260502_183000.jpg").get();
        viewer.findViewById(R.id.iv_upnp_to_list).performClick();
        UpnpImageListActivity editor = Robolectric.buildActivity(UpnpImageListActivity.class,
                shadowOf(viewer).getNextStartedActivity()).setup().get();
        TestEnv.settle(100);
        // Select all marks all three pictures, and tapping cell 0 then unmarks it, so the delete
        // label counts 2.
        editor.findViewById(R.id.tv_upnp_list_selectAll).performClick();
        cell(editor, R.id.rv_upnp_images_videos, 0).findViewById(R.id.iv_item_recycler_images_videos).performClick();
        assertEquals("删除(2)", text(editor, R.id.tv_upnp_list_delete));
    }

    @Test
    public void withNoBoxATapAsksToConnectAndLeadsToTheDevicePopup() throws Exception {
        CastEnv.fillPhoneMedia();
        // noBox sets the current box to a new DeviceInfo, the state before any box is connected.
        CastEnv.noBox();
        UpnpImageActivity grid = openCameraFolder();

        cell(grid, R.id.rv_upnp_images_videos, 0).findViewById(R.id.iv_item_recycler_images_videos).performClick();
        TestEnv.settle(100);
        DialogFragment ask = shownDialog(grid, DialogUpnpConnect.class);
        assertEquals("还没有连接电视，连接电视后才能投屏",
                ((TextView) ask.getDialog().findViewById(R.id.tv_upnp_connect_message)).getText().toString());
        // The tap shows a dialog instead of starting the viewer, so no intent is recorded.
        assertEquals(null, shadowOf(grid).getNextStartedActivity());

        ask.getDialog().findViewById(R.id.tv_upnp_connect_right).performClick();
        TestEnv.settle(100);
        // The shadow application records the latest popup window, which the dialog's right-hand
        // button should have shown.
        assertNotNull(shadowOf(grid.getApplication()).getLatestPopupWindow());
        assertTrue(shadowOf(grid.getApplication()).getLatestPopupWindow().isShowing());
    }

    /**
     * With the box connected, a tap on the Camera folder's picture at index opens the viewer;
     * returns it once the renderer shows that picture (its path on the phone's media server).
     */
    private static ActivityController<UpnpShowImagesActivity> castPicture(int index, String picture) throws Exception {
        CastEnv.fillPhoneMedia();
        TestEnv.connectBox();
        // connectBox comes before the grid is opened, so the tap casts instead of asking to
        // connect.
        UpnpImageActivity grid = openCameraFolder();
        cell(grid, R.id.rv_upnp_images_videos, index).findViewById(R.id.iv_item_recycler_images_videos).performClick();
        Intent show = shadowOf(grid).getNextStartedActivity();
        assertEquals(UpnpShowImagesActivity.class.getName(), show.getComponent().getClassName());
        ActivityController<UpnpShowImagesActivity> screen = Robolectric.buildActivity(UpnpShowImagesActivity.class, show).setup();
        // Waits up to 5000 ms, polling through CastEnv.awaitRenderer, for the renderer to play the
        // picture.
        assertTrue(CastEnv.awaitRenderer(SERVER + picture, "PLAYING", 5000));
        return screen;
    }

    /** The viewer's queue editor takes out the picture at index, and the viewer gets the result. */
    private static void takeOut(ActivityController<UpnpShowImagesActivity> screen, int index) throws Exception {
        UpnpShowImagesActivity viewer = screen.get();
        viewer.findViewById(R.id.iv_upnp_to_list).performClick();
        Intent edit = shadowOf(viewer).getNextStartedActivity();
        assertEquals(UpnpImageListActivity.class.getName(), edit.getComponent().getClassName());
        // The viewer is paused and stopped before the editor is built, as when one activity covers
        // another.
        screen.pause().stop();
        UpnpImageListActivity editor = Robolectric.buildActivity(UpnpImageListActivity.class, edit).setup().get();
        TestEnv.settle(100);
        cell(editor, R.id.rv_upnp_images_videos, index).findViewById(R.id.iv_item_recycler_images_videos).performClick();
        // One tapped cell marks one picture, so the label counts 1 before deleting.
        assertEquals("删除(1)", text(editor, R.id.tv_upnp_list_delete));
        editor.findViewById(R.id.tv_upnp_list_delete).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(UpnpImageListActivity.resultCode, shadowOf(editor).getResultCode());
        // Back on the viewer in the platform's order: restart, start, the result, resume.
        screen.restart();
        // The editor's recorded result code and intent reach the viewer as the answer to the edit
        // request.
        shadowOf(viewer).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        screen.resume();
        TestEnv.settle(100);
    }

    /** The cast tab's first picture folder (Camera), opened with a tap as the user does. */
    private static UpnpImageActivity openCameraFolder() throws Exception {
        CastEnv.TabHost host = Robolectric.buildActivity(CastEnv.TabHost.class).setup().get();
        final ViewPager pager = (ViewPager) host.tab.getView().findViewById(R.id.flt_upnp_content);
        // Waits up to 5000 ms for page 0's fragment view to exist and show at least one folder.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = ((FragmentAdapter) pager.getAdapter()).getItem(0).getView();
                return page != null && ((RecyclerView) page.findViewById(R.id.rcv_upup_video)).getChildCount() > 0;
            }
        }, 5000));
        View page = ((FragmentAdapter) pager.getAdapter()).getItem(0).getView();
        // Cell 0 of the picture page is Camera, listed before Screenshots because its pictures are
        // newer.
        cell(page, R.id.rcv_upup_video, 0).findViewById(R.id.iv_item_recycler).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        UpnpImageActivity grid = Robolectric.buildActivity(UpnpImageActivity.class, open).setup().get();
        TestEnv.settle(100);
        return grid;
    }

    private static View cell(AppCompatActivity activity, int listId, int index) {
        // Searches from the window's decor view so that any list in the activity's layout is
        // found.
        return cell(activity.getWindow().getDecorView(), listId, index);
    }

    private static View cell(View root, int listId, int index) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // findViewByPosition gives null for a position that is not laid out, so the assert names
        // the missing index instead of failing later on a null.
        View child = list.getLayoutManager().findViewByPosition(index);
        assertNotNull("no cell " + index, child);
        return child;
    }

    private static String text(AppCompatActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static DialogFragment shownDialog(AppCompatActivity activity, Class<?> type) {
        // Only a dialog of that type whose dialog exists and is showing counts; one that is
        // dismissed or not yet shown is skipped.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
