/*
 * Robolectric tests that drive the UPnP cast screens the way a user does and check what CastEnv's
 * renderer reports as its url, state and position. Each test fills the phone's media, connects the
 * box, opens a folder from the cast tab, then starts the player either by tapping a song or by
 * casting selected videos, and presses its controls. The helpers chain: openFolder builds the tab
 * host and launches the folder screen, tapSong launches the player from it, and shownDialog finds
 * the playlist sheet. Because Robolectric only records started activities, each helper builds the
 * next screen from the recorded intent itself.
 */
package com.ym.jitv.ui.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Dialog.DialogUpnplist;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.adapter.FragmentAdapter;
import com.ym.jitv.ui.universal.UpnpMusicActivity;
import com.ym.jitv.ui.universal.UpnpShowMusicActivity;
import com.ym.jitv.ui.universal.UpnpVideoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CastVideosAndMusicTest {

    private static final String MUSIC = "http://127.0.0.1:10001/emulated/0/Music/";
    private static final String MOVIES = "http://127.0.0.1:10001/emulated/0/Movies/";

    /**
     * multiSelectMode is static, so a test that turns it on would leak into later tests without
     * this reset; stopCast ends any cast still running between tests.
     */
    @After
    public void tearDown() throws Exception {
        FragmentUpnpPhone.multiSelectMode = false;
        CastEnv.stopCast();
    }

    @Test
    public void aTappedSongPlaysOnTheTvAndTheControlsDriveTheRenderer() throws Exception {
        CastEnv.fillPhoneMedia();
        TestEnv.connectBox();
        // Page 2 is the music page and row 0 its first folder; openFolder returns a plain
        // Activity, so the cast picks the music screen's type.
        UpnpMusicActivity songs = (UpnpMusicActivity) openFolder(2, 0);

        // 稻香, 晴天, Yesterday: a tap on 晴天 casts it and it plays on.
        UpnpShowMusicActivity player = tapSong(songs, 1);
        assertTrue(CastEnv.awaitRenderer(MUSIC + "晴天.mp3", "PLAYING", 5000));
        // With 1200, playsOn waits until the position reaches 1200 ms, the url changes, or 4200 ms
        // pass, and holds only if 晴天 is still the url.
        assertTrue(playsOn(MUSIC + "晴天.mp3", 1200));

        // Next and previous change what the renderer plays.
        player.findViewById(R.id.iv_upnp_music_next).performClick();
        assertTrue(CastEnv.awaitRenderer(MUSIC + "Yesterday.mp3", "PLAYING", 5000));
        player.findViewById(R.id.iv_upnp_music_last).performClick();
        assertTrue(CastEnv.awaitRenderer(MUSIC + "晴天.mp3", "PLAYING", 5000));

        // Pause pauses it, play resumes it.
        player.findViewById(R.id.iv_upnp_music_play).performClick();
        assertTrue(CastEnv.awaitRenderer(MUSIC + "晴天.mp3", "PAUSED", 2000));
        player.findViewById(R.id.iv_upnp_music_play).performClick();
        assertTrue(CastEnv.awaitRenderer(MUSIC + "晴天.mp3", "PLAYING", 2000));

        // The seek bar follows the renderer's position, and a drag moves the renderer there.
        final TextView time = (TextView) player.findViewById(R.id.tv_upnp_current_time);
        // Polls up to 4000 ms until the elapsed-time label reads between 1 and 4 seconds, so the
        // label is following the renderer rather than staying at zero.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return time.getText().toString().matches("00:00:0[1-4]");
            }
        }, 4000));
        SeekBar bar = (SeekBar) player.findViewById(R.id.upnp_seekbar_video_music);
        // The listener is taken from the shadow, so the drag makes the same start-tracking,
        // progress and stop-tracking calls, in that order, that a touch would.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(4000);
        drag.onStopTrackingTouch(bar);
        // The renderer reports its position as a string of milliseconds; progress 4000 is expected
        // to move it to at least 4000.
        assertTrue(Long.parseLong(CastEnv.renderer().get("position")) >= 4000);

        // It plays through (5 s) and the next song follows.
        assertTrue(CastEnv.awaitRenderer(MUSIC + "Yesterday.mp3", "PLAYING", 4000));

        // Back stops the cast.
        player.onBackPressed();
        assertTrue(player.isFinishing());
        assertEquals("STOPPED", CastEnv.renderer().get("state"));
    }

    @Test
    public void aSecondCastPlaysTheTappedSongNotTheOneAfterIt() throws Exception {
        CastEnv.fillPhoneMedia();
        TestEnv.connectBox();
        UpnpMusicActivity songs = (UpnpMusicActivity) openFolder(2, 0);
        UpnpShowMusicActivity player = tapSong(songs, 1);
        assertTrue(CastEnv.awaitRenderer(MUSIC + "晴天.mp3", "PLAYING", 5000));
        player.onBackPressed();
        // Leaves the player's background work time to wind down after back before the second tap.
        TestEnv.settle(1500);

        // The playback thread idles on; the new screen's start must not skip the tapped song.
        tapSong(songs, 2);
        assertTrue(CastEnv.awaitRenderer(MUSIC + "Yesterday.mp3", "PLAYING", 5000));
        assertTrue(playsOn(MUSIC + "Yesterday.mp3", 1200));
    }

    @Test
    public void selectedVideosPlayOnTheTvAndTheirPlaylistDropsARemovedOne() throws Exception {
        CastEnv.fillPhoneMedia();
        TestEnv.connectBox();
        // Set before the folder opens so the video screen starts in selecting mode; tearDown turns
        // it off again.
        FragmentUpnpPhone.multiSelectMode = true;
        // Page 1 is the video page, and row 2 its third folder, the Movies one.
        UpnpVideoActivity videos = (UpnpVideoActivity) openFolder(1, 2);

        // Movies: 旅行, birthday (3 s each), both selected and cast from the video screen.
        RecyclerView list = (RecyclerView) videos.findViewById(R.id.rv_upnp_video);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.rlt_item__video_recycler).performClick();
        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.rlt_item__video_recycler).performClick();
        videos.findViewById(R.id.tv_upnp_startUpnp).performClick();
        // The screen only records the intent it starts, so the test checks the intent's target and
        // list, then builds the player from it.
        Intent show = shadowOf(videos).getNextStartedActivity();
        assertEquals(UpnpShowMusicActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(2, show.getParcelableArrayListExtra("list").size());
        UpnpShowMusicActivity player = Robolectric.buildActivity(UpnpShowMusicActivity.class, show).setup().get();
        assertEquals(View.VISIBLE, player.findViewById(R.id.iv_upnp_show_video_image).getVisibility());
        assertTrue(CastEnv.awaitRenderer(MOVIES + "旅行.mp4", "PLAYING", 5000));
        player.findViewById(R.id.iv_upnp_music_next).performClick();
        assertTrue(CastEnv.awaitRenderer(MOVIES + "birthday.mp4", "PLAYING", 5000));

        // The playlist sheet removes 旅行; closing it hands the shorter list to the player.
        player.findViewById(R.id.iv_upnp_music_list).performClick();
        // Gives the sheet's DialogFragment time to be committed and shown before it is looked up.
        TestEnv.settle(100);
        Dialog sheet = shownDialog(player, DialogUpnplist.class);
        assertEquals("(2)", ((TextView) sheet.findViewById(R.id.tv_upnp_dialog_count)).getText().toString());
        RecyclerView rows = (RecyclerView) sheet.findViewById(R.id.upnp_music_video_list);
        // Row 0 is 旅行; its cancel icon removes it, and the count drops from (2) to (1).
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_upnp_dialog_list_cancle).performClick();
        assertEquals("(1)", ((TextView) sheet.findViewById(R.id.tv_upnp_dialog_count)).getText().toString());
        sheet.findViewById(R.id.tv_upnp_dialog_close).performClick();
        TestEnv.settle(100);
        assertFalse(sheet.isShowing());

        // birthday plays through and, alone in the list now, starts again; 旅行 does not come back.
        final long until = System.currentTimeMillis() + 5000;
        // A one-element array, because the anonymous Callable may not assign a captured local;
        // each poll ORs in whether the renderer is on 旅行.
        final boolean[] removedPlayed = {false};
        // The Callable returns true only after the 5000 ms mark, so this samples the renderer for
        // the whole window; waitFor's result is not checked.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                removedPlayed[0] |= CastEnv.renderer().get("url").endsWith("旅行.mp4");
                return System.currentTimeMillis() > until;
            }
        }, 6000);
        assertFalse(removedPlayed[0]);
        assertEquals(MOVIES + "birthday.mp4", CastEnv.renderer().get("url"));
    }

    @Test
    public void afterTakingOutASongBeforeThePlayingOneNextPlaysTheSongAfterIt() throws Exception {
        UpnpShowMusicActivity player = pausedOnTheSecondSong();
        // Paused, so only next starts a song; the sheet takes out 稻香, the song before 晴天.
        player.findViewById(R.id.iv_upnp_music_list).performClick();
        TestEnv.settle(100);
        Dialog sheet = shownDialog(player, DialogUpnplist.class);
        RecyclerView rows = (RecyclerView) sheet.findViewById(R.id.upnp_music_video_list);
        // Row 0 of the sheet is 稻香, the song before the paused 晴天.
        rows.getLayoutManager().findViewByPosition(0).findViewById(R.id.iv_upnp_dialog_list_cancle).performClick();
        sheet.findViewById(R.id.tv_upnp_dialog_close).performClick();

        player.findViewById(R.id.iv_upnp_music_next).performClick();
        // Waits on the state alone and checks the url afterwards, so a wrong next song fails on
        // the url assert instead of timing out.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "PLAYING".equals(CastEnv.renderer().get("state"));
            }
        }, 5000));
        assertEquals(MUSIC + "Yesterday.mp3", CastEnv.renderer().get("url"));
    }

    @Test
    public void afterPauseAndNextOneTapPauses() throws Exception {
        UpnpShowMusicActivity player = pausedOnTheSecondSong();
        player.findViewById(R.id.iv_upnp_music_next).performClick();
        assertTrue(CastEnv.awaitRenderer(MUSIC + "Yesterday.mp3", "PLAYING", 5000));

        // One tap must pause the song that next started, not first toggle some stale play state.
        player.findViewById(R.id.iv_upnp_music_play).performClick();
        assertTrue(CastEnv.awaitRenderer(MUSIC + "Yesterday.mp3", "PAUSED", 2000));
    }

    /** The box connected, the phone's songs listed, 晴天 (the second) cast and then paused. */
    private static UpnpShowMusicActivity pausedOnTheSecondSong() throws Exception {
        CastEnv.fillPhoneMedia();
        TestEnv.connectBox();
        UpnpShowMusicActivity player = tapSong((UpnpMusicActivity) openFolder(2, 0), 1);
        assertTrue(CastEnv.awaitRenderer(MUSIC + "晴天.mp3", "PLAYING", 5000));
        player.findViewById(R.id.iv_upnp_music_play).performClick();
        assertTrue(CastEnv.awaitRenderer(MUSIC + "晴天.mp3", "PAUSED", 2000));
        return player;
    }

    /**
     * Taps the row with index as both position and id; getChildAt counts visible rows, so index
     * must be among the rows laid out.
     */
    private static UpnpShowMusicActivity tapSong(UpnpMusicActivity songs, int index) {
        ListView list = (ListView) songs.findViewById(R.id.rv_upnp_music);
        list.performItemClick(list.getChildAt(index), index, index);
        Intent show = shadowOf(songs).getNextStartedActivity();
        assertEquals(UpnpShowMusicActivity.class.getName(), show.getComponent().getClassName());
        return Robolectric.buildActivity(UpnpShowMusicActivity.class, show).setup().get();
    }

    /** The song or video still playing after its position passed this many ms. */
    private static boolean playsOn(final String url, final long ms) throws Exception {
        // The wait ends once the url differs or the position reaches ms, and gives up after ms
        // plus 3000; the result is whether url is still the one playing.
        TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Map<String, String> r = CastEnv.renderer();
                return !url.equals(r.get("url")) || Long.parseLong(r.get("position")) >= ms;
            }
        }, ms + 3000);
        return url.equals(CastEnv.renderer().get("url"));
    }

    /** A folder of the cast tab's video (1) or music (2) page, opened with a tap as the user does. */
    private static android.app.Activity openFolder(final int pageIndex, int row) throws Exception {
        // TabHost's tab fragment holds the ViewPager whose adapter hands out the video and music
        // pages.
        CastEnv.TabHost host = Robolectric.buildActivity(CastEnv.TabHost.class).setup().get();
        final ViewPager pager = (ViewPager) host.tab.getView().findViewById(R.id.flt_upnp_content);
        // Waits up to 5000 ms until the page's view exists and its grid lays out more than two
        // children, so the folder rows are there to tap.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View page = ((FragmentAdapter) pager.getAdapter()).getItem(pageIndex).getView();
                return page != null && ((RecyclerView) page.findViewById(R.id.rcv_upup_video_music)).getChildCount() > 2;
            }
        }, 5000));
        View page = ((FragmentAdapter) pager.getAdapter()).getItem(pageIndex).getView();
        RecyclerView groups = (RecyclerView) page.findViewById(R.id.rcv_upup_video_music);
        groups.getChildAt(row).findViewById(R.id.rlt_item__video_recycler).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        // Page 2 opens the music screen; any other index is taken to open the video screen.
        Class<? extends android.app.Activity> screen = pageIndex == 2 ? UpnpMusicActivity.class : UpnpVideoActivity.class;
        android.app.Activity activity = Robolectric.buildActivity(screen, open).setup().get();
        // Lets the new screen settle for 100 ms before the test reads its views.
        TestEnv.settle(100);
        return activity;
    }

    /**
     * Returns the first fragment of the given type whose dialog exists and is showing, and fails
     * the test if none is.
     */
    private static Dialog shownDialog(UpnpShowMusicActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null
                    && ((DialogFragment) f).getDialog().isShowing()) {
                return ((DialogFragment) f).getDialog();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }
}
