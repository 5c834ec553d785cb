/*
 * Drives the phone's cast tab under Robolectric. CastEnv fills MediaStore and hosts the tab in
 * CastEnv.TabHost; the test then reads the folder lists on the pager's three pages, clicks the tab
 * buttons and folders, and checks the intent each folder sends. Each recorded intent is replayed
 * into a real activity build, so the picture grid and song list can be checked once they are laid
 * out. The page and folders helpers reach a page's fragment view through the pager's
 * FragmentAdapter, and folders polls the main looper until the list is complete.
 */
package com.ym.jitv.ui.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.View.LetterBar;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.adapter.FragmentAdapter;
import com.ym.jitv.ui.universal.UpnpImageActivity;
import com.ym.jitv.ui.universal.UpnpMusicActivity;
import com.ym.jitv.ui.universal.UpnpVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CastBrowseTest {

    /**
     * Kept as a field so tearDown can take the activity through pause, stop and destroy; it stays
     * null if the test fails before the build.
     */
    private ActivityController<CastEnv.TabHost> host;

    @After
    public void tearDown() {
        // multiSelectMode is static, so leaving it on would start the next test with the other tab
        // buttons disabled; it is reset whether the test passed or not.
        FragmentUpnpPhone.multiSelectMode = false;
        if (host != null) {
            host.pause().stop().destroy();
        }
    }

    @Test
    public void eachTabListsThePhonesFoldersAndAFolderOpensItsScreen() throws Exception {
        // All three are prepared before the host is built, so whatever the tab reads while
        // starting already exists.
        CastEnv.fillPhoneMedia();
        TestEnv.startHosts();
        TestEnv.wifiOn();
        host = Robolectric.buildActivity(CastEnv.TabHost.class).setup();
        final CastEnv.TabHost activity = host.get();
        final View tab = activity.tab.getView();
        final ViewPager pager = (ViewPager) tab.findViewById(R.id.flt_upnp_content);

        // Pictures by folder, newest first; videos and songs with "all" as group 0.
        assertEquals(Arrays.asList("Camera", "Screenshots"), folders(pager, 0, R.id.rcv_upup_video, R.id.tv_item_fileName));
        // Camera comes before Movies because its video was taken one day before the base time in
        // fillPhoneMedia, while the Movies videos were taken five and six days before.
        assertEquals(Arrays.asList("全部视频", "Camera", "Movies"), folders(pager, 1, R.id.rcv_upup_video_music, R.id.tv_item__video_recycler_name));
        // Download's song was added one day before the base time and Music's newest two days
        // before, so Download is listed first after the group at index 0.
        assertEquals(Arrays.asList("全部音乐", "Download", "Music"), folders(pager, 2, R.id.rcv_upup_video_music, R.id.tv_item__video_recycler_name));

        // Tab buttons move the pager; the multi-select toggle keeps the others from moving it.
        tab.findViewById(R.id.tv_upnp_music).performClick();
        // Lets the pager's page change run on the main looper before its current item is read.
        TestEnv.settle(100);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tab.findViewById(R.id.tv_upnp_music).isSelected());
        TextView more = (TextView) tab.findViewById(R.id.tv_upnp_select_more);
        more.performClick();
        assertEquals("取消", more.getText().toString());
        // While multi-select is on, the picture tab button is disabled, and that keeps the pager
        // on page 2.
        assertFalse(tab.findViewById(R.id.tv_upnp_picture).isEnabled());
        more.performClick();
        assertEquals("多选", more.getText().toString());
        // With the toggle off again, the picture button works and returns the pager to page 0.
        tab.findViewById(R.id.tv_upnp_picture).performClick();
        TestEnv.settle(100);
        assertEquals(0, pager.getCurrentItem());

        // A picture folder opens the 4-column grid of its pictures.
        RecyclerView pictures = (RecyclerView) page(pager, 0).findViewById(R.id.rcv_upup_video);
        // Child 0 is the Camera folder; Robolectric records the intent its tap starts instead of
        // launching the activity.
        pictures.getChildAt(0).findViewById(R.id.iv_item_recycler).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpnpImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Camera", open.getStringExtra("title"));
        assertEquals(0, open.getIntExtra("listPosition", -1));
        // The list holds the Camera pictures newest first: taken one, two and three days before
        // the base time.
        assertEquals(Arrays.asList(CastEnv.CAMERA + "IMG_20260502_183000.jpg", CastEnv.CAMERA + "IMG_20260501_101500.jpg",
                CastEnv.CAMERA + "IMG_20260430_081000.jpg"),
                paths(open.<IconifiedText>getParcelableArrayListExtra("list")));
        // Replaying the intent into a real build lets the grid's item count be checked against the
        // three pictures sent.
        UpnpImageActivity grid = Robolectric.buildActivity(UpnpImageActivity.class, open).setup().get();
        TestEnv.settle(100);
        RecyclerView cells = (RecyclerView) grid.findViewById(R.id.rv_upnp_images_videos);
        assertEquals(3, cells.getAdapter().getItemCount());

        // A video folder opens its list.
        RecyclerView videos = (RecyclerView) page(pager, 1).findViewById(R.id.rcv_upup_video_music);
        // Child 2 on the video page is Movies, after the group at 0 and Camera at 1, which is why
        // listPosition is 2 and the list holds Movies' two videos.
        videos.getChildAt(2).findViewById(R.id.rlt_item__video_recycler).performClick();
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpnpVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Movies", open.getStringExtra("title"));
        assertEquals(2, open.getIntExtra("listPosition", -1));
        assertEquals(2, open.getParcelableArrayListExtra("list").size());

        // The music group "all" opens the songs A-Z by their titles' pinyin.
        RecyclerView music = (RecyclerView) page(pager, 2).findViewById(R.id.rcv_upup_video_music);
        // Child 0 is the group of all songs, so the intent carries the songs from both folders.
        music.getChildAt(0).findViewById(R.id.rlt_item__video_recycler).performClick();
        open = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpnpMusicActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(0, open.getIntExtra("listPosition", -1));
        UpnpMusicActivity songs = Robolectric.buildActivity(UpnpMusicActivity.class, open).setup().get();
        ListView list = (ListView) songs.findViewById(R.id.rv_upnp_music);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((IconifiedText) list.getAdapter().getItem(i)).getText());
        }
        // The sort keys are the pinyin initials D and Q, then Y for the Latin title.
        assertEquals(Arrays.asList("稻香", "晴天", "Yesterday"), titles);

        // Touching "Y" in the letter bar jumps to Yesterday, and the bar draws "Y" highlighted.
        LetterBar bar = (LetterBar) songs.findViewById(R.id.letter_bar);
        // The touch y is height × 24.5 / 26, the middle of row 24 (counting from 0) if the bar is
        // split into 26 equal rows A to Z, which is Y.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, bar.getHeight() * 24.5f / 26, 0));
        // Yesterday is item 2 of the sorted list, so the jump selects position 2.
        assertEquals(2, list.getSelectedItemPosition());
        final List<String> highlighted = new ArrayList<String>();
        // The Canvas subclass records text drawn in the highlight colour instead of painting it,
        // so the marked letters are found without reading pixels.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                if (paint.getColor() == 0xFF13B636) {
                    highlighted.add(text);
                }
            }
        });
        assertEquals(Arrays.asList("Y"), highlighted);
    }

    /**
     * getItem gives the adapter's fragment for that page; its view is null until the fragment is
     * created, which folders checks for.
     */
    private static View page(ViewPager pager, int index) {
        return ((FragmentAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Runs the main looper until the page lists its folders; returns their names as shown. */
    private static List<String> folders(final ViewPager pager, final int index, final int listId, final int nameId)
            throws Exception {
        final List<String> names = new ArrayList<String>();
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cleared on each try so that a partial read from an earlier poll is dropped.
                names.clear();
                if (page(pager, index) == null) {
                    return false;
                }
                RecyclerView list = (RecyclerView) page(pager, index).findViewById(listId);
                for (int i = 0; i < list.getChildCount(); i++) {
                    names.add(((TextView) list.getChildAt(i).findViewById(nameId)).getText().toString());
                }
                // Done only once the adapter exists and every item has a laid-out child; a list
                // with more items than fit on screen would never match, and the wait would run to
                // its 5000 ms limit.
                return list.getAdapter() != null && names.size() == list.getAdapter().getItemCount();
            }
        }, 5000);
        return names;
    }

    /**
     * Maps the parcelled items to their file paths so the list can be compared with plain strings.
     */
    private static List<String> paths(List<IconifiedText> items) {
        List<String> paths = new ArrayList<String>();
        for (IconifiedText item : items) {
            paths.add(item.getPath());
        }
        return paths;
    }
}
