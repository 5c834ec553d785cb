/*
 * These tests check which fragment TiroConnSuccessActivity shows, chosen by the connected box
 * type, and which screen it opens next. Box 1 gets the "can_push" fragment. It opens the
 * programme's detail page when a PhonePlayInfo is passed as "test", and the main screen otherwise.
 * Box 7 gets the "no_push" fragment with its install guide and remote. The last test checks that
 * playing a programme on the box writes the tiro.txt marker, after which the splash screen goes to
 * the main screen instead of the recommendations. nextStarted runs the main looper until any
 * activity is started.
 */
package com.ym.jitv.ui.tiro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.google.gson.Gson;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Model.PhonePlayInfo;
import com.ym.jitv.a.d.message.PlayEntryMessage;
import com.ym.jitv.connection.ConnectionManager;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.MovieDetailActivity;
import com.ym.jitv.ui.NewControlActivity;
import com.ym.jitv.ui.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

/** The connected screen picks its fragment by box type and leads on. */
@RunWith(RobolectricTestRunner.class)
public class TiroConnSuccessTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.startHosts();
        BoxServer.start(1);
        TestEnv.wifiOn();
        TiroSearchTest.leaveBox();
        // Drops activities started by earlier tests, so nextStarted sees only what this test
        // starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        TiroSearchTest.leaveBox();
        // Tests that switch the server to id 7 would otherwise leave it for the next test.
        BoxServer.start(1);
    }

    @Test
    public void aPushBoxOpensThePickedProgrammesPage() throws Exception {
        TiroSearchTest.ensureBoxTypes();
        TestEnv.connectBox();
        PhonePlayInfo programme = new Gson().fromJson("{\"name\":\"山河故事\",\"url\":"
                + "\"https://www.tvportal.example/jitvui/detail.html?id=3001\"}", PhonePlayInfo.class);
        TiroConnSuccessActivity success = Robolectric.buildActivity(TiroConnSuccessActivity.class,
                new Intent().putExtra("test", programme)).setup().get();
        assertNotNull(fragment(success, "can_push"));

        // The success screen goes on after a delay, so the looper has to keep running until it
        // starts an activity.
        Intent next = nextStarted(10000);
        assertEquals(MovieDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(programme.getUrl(), next.getStringExtra("url"));
    }

    @Test
    public void withNoProgrammePickedThePushBoxLeadsToTheMainScreen() throws Exception {
        TiroSearchTest.ensureBoxTypes();
        TestEnv.connectBox();
        TiroConnSuccessActivity success = Robolectric.buildActivity(TiroConnSuccessActivity.class).setup().get();
        assertNotNull(fragment(success, "can_push"));

        assertEquals(MainActivity.class.getName(), nextStarted(10000).getComponent().getClassName());
    }

    @Test
    public void aBoxThatTakesNoPushesGetsItsOwnInstallGuideAndTheRemote() throws Exception {
        BoxServer.start(7);
        // The search reports the box as it is now running, so its box id is 7.
        SearchDeviceManager.currentBox = TiroSearchTest.findBox();
        assertEquals(7, SearchDeviceManager.currentBox.getBoxId());
        TiroConnSuccessActivity success = Robolectric.buildActivity(TiroConnSuccessActivity.class).setup().get();
        Fragment noPush = fragment(success, "no_push");
        assertNotNull(noPush);
        // Only one of the two fragments is added, depending on the box type.
        assertNull(fragment(success, "can_push"));

        noPush.getView().findViewById(R.id.tv_top6_tiro_conn_success_ac).performClick();
        Intent guide = shadowOf(success).getNextStartedActivity();
        assertEquals(TiroInstallForDevActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(7, guide.getIntExtra("boxId", -1));

        noPush.getView().findViewById(R.id.tv_to_control_tiro_no_push_fr).performClick();
        assertEquals(NewControlActivity.class.getName(),
                shadowOf(success).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onceAProgrammeHasPlayedOnTheTvTheNextStartSkipsTheGuide() throws Exception {
        // Reads the box server's shared "playing" map through a system property, and keeps a copy
        // so the finally block can restore it after the play below changes it.
        @SuppressWarnings("unchecked")
        Map<String, Object> playing = (Map<String, Object>) ((Map<String, Object>) System.getProperties()
                .get("stub.box.shared")).get("playing");
        Map<String, Object> playingBefore = new HashMap<>(playing);
        try {
            playProgrammeThenStartAgain();
        } finally {
            playing.clear();
            playing.putAll(playingBefore);
        }
    }

    private void playProgrammeThenStartAgain() throws Exception {
        // Granting these permissions lets the splash screen reach its choice of next screen
        // without stopping to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The marker is removed after the splash is set up but before nextStarted runs the looper;
        // with no marker the first start leads to the recommendations.
        delete(tiroFile());
        assertEquals(TiroRecommendActivity.class.getName(), nextStarted(10000).getComponent().getClassName());

        TestEnv.connectBox();
        PlayEntryMessage play = new PlayEntryMessage();
        play.appId = "501";
        play.packageName = "com.rendara.video";
        play.videoId = "3001-1";
        play.videoType = "1";
        // Asks the connected box to play an episode; the box's report of the play is what makes
        // the app write the marker file.
        ConnectionManager.getInstance().send(play);
        assertTrue("the box reports the programme playing", TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return tiroFile().exists();
            }
        }, 10000));
        // Drops activities started while playing, so the check below sees only what the second
        // splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(MainActivity.class.getName(), nextStarted(10000).getComponent().getClassName());
    }

    /** The marker the start screen reads, where the app keeps it now. */
    private static File tiroFile() {
        return new File(FileManager.getNotesDir(RuntimeEnvironment.getApplication()), "tiro.txt");
    }

    /**
     * Deletes a directory tree depth-first. listFiles returns null for a plain file or a missing
     * path, so those are just deleted; a failed delete is ignored.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static Fragment fragment(TiroConnSuccessActivity activity, String tag) {
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The next activity the app starts (from any screen), waiting with the looper running. */
    static Intent nextStarted(long timeoutMillis) throws Exception {
        final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // A one-element array, because the anonymous Callable cannot assign a local variable of
        // this method.
        final Intent[] started = new Intent[1];
        // runUntil moves the looper's clock forward, so delayed starts happen; a plain wait would
        // leave them pending.
        assertTrue("an activity is started", TiroSearchTest.runUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = app.getNextStartedActivity();
                return started[0] != null;
            }
        }, timeoutMillis));
        return started[0];
    }
}
