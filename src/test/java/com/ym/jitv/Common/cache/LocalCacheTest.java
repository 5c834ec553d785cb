/*
 * Exercises the two LiteOrm-backed caches through their singletons: UserLoginCache for saving,
 * switching and reading logins, and PlayRecordCache for the record written when the box starts a
 * programme and removed by the web page's delete answer. The caches keep their rows across tests
 * in the same JVM, so each test first deletes whatever it finds through forgetLogins or
 * forgetRecords before asserting on counts. The record test also needs the hosts, box server 1 and
 * a fresh box connection, and it resets the ConnectionManager afterwards so later tests do not
 * start connected.
 */
package com.ym.jitv.Common.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Http.ApiUrls;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.Model.User.PlayRecord;
import com.ym.jitv.Model.User.UserLogin;
import com.ym.jitv.TestEnv;
import com.ym.jitv.a.d.message.PlayListMessage;
import com.ym.jitv.connection.BoxConnectionTest;
import com.ym.jitv.connection.ConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.box.BoxServer;

/**
 * The logins (user.db) and the play history (record.db) kept through LiteOrm.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalCacheTest {

    @Test
    public void aSavedLoginIsReadBackAsTheCurrentLogin() {
        // Cleared first, otherwise a login left by an earlier test could be the one reported as
        // current.
        forgetLogins();
        UserLogin login = login("13800000001", "token-10001");
        login.nickName = "测试用户";

        UserLoginCache.getInstance().saveLogin(login);

        UserLogin current = UserLoginCache.getInstance().getCurrentLogin();
        assertEquals("13800000001", current.mobile);
        assertEquals("token-10001", current.token);
        assertEquals("测试用户", current.nickName);
        assertTrue(current.login);
    }

    @Test
    public void switchingAccountsMakesTheNewOneCurrentAndKeepsAtMostFour() {
        forgetLogins();
        // Five switches with mobiles ending 1 to 5; with a limit of four, 13800000001 must be gone
        // and 13800000005 must be the only one still flagged as logged in.
        for (int i = 1; i <= 5; i++) {
            UserLoginCache.getInstance().switchLogin(login("1380000000" + i, "token-" + i));
        }

        List<String> mobiles = new ArrayList<String>();
        for (Object o : UserLoginCache.getInstance().getAllLogins()) {
            UserLogin stored = (UserLogin) o;
            mobiles.add(stored.mobile);
            // The flag must be true only for the last mobile switched in, so switchLogin has to
            // clear it on every other stored login.
            assertEquals(stored.mobile + " logged in", stored.mobile.equals("13800000005"), stored.login);
        }
        assertEquals(4, mobiles.size());
        assertFalse("the oldest is dropped", mobiles.contains("13800000001"));
        assertEquals("13800000005", UserLoginCache.getInstance().getCurrentLogin().mobile);
    }

    @Test
    public void aProgrammeTheBoxStartsIsRecordedAndTheWebPageDeletesItById() throws Exception {
        // Order matters: the hosts and box server 1 run before leaveBox drops a box left connected
        // by another test and connectBox connects anew.
        TestEnv.startHosts();
        BoxServer.start(1);
        BoxConnectionTest.leaveBox();
        TestEnv.connectBox();
        // Earlier records and received packets are cleared so the size checks below count only
        // this play.
        forgetRecords();
        BoxServer.clearReceived();
        try {
            // The web page's play button, with the play list answer handled as the play pages do.
            JitvAppClass bridge = new JitvAppClass(RuntimeEnvironment.getApplication(), new HttpCallback() {
                @Override
                public void onSuccess(int requestCode, String data) {
                    // Only the answer carrying request code ApiUrls.typeCode1 is passed to
                    // PlayListMessage; other codes are ignored here.
                    if (requestCode == ApiUrls.typeCode1) {
                        new PlayListMessage().playFromJson(data);
                    }
                }

                @Override
                public void onFailure(int requestCode, c exception, int statusCode) {
                }
            });
            // Set before appPlay is called, so the play list request goes out through the
            // application's LiteHttp instance.
            bridge.setLiteHttp(BaseApplication.getInstance().getLiteHttp());
            bridge.appPlay("{\"id\":\"3001\",\"type\":\"1\",\"videoNum\":\"2\",\"appId\":\"4\"}");

            // The record appears only after the play has gone through the backend and the box, so
            // the test polls for up to 10000 ms instead of reading at once.
            assertTrue("packet 13 recorded the programme", TestEnv.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return PlayRecordCache.getInstance().getAllRecords().size() == 1;
                }
            }, 10000));
            PlayRecord record = (PlayRecord) PlayRecordCache.getInstance().getAllRecords().get(0);
            assertEquals("3001", record.id);
            assertEquals("2", record.videoNum);
            assertEquals("山河故事", record.movieName);
            assertEquals("https://www.tvportal.example/jitvui/video/3001/2.m3u8", record.url);
            // Exactly one play list reached box 1 under number 1.
            assertEquals(1, BoxServer.received(1).size());

            // A delete result of "1" for id 3001 must remove the record with that id, leaving the
            // cache empty.
            bridge.deleteRecordResult("{\"result\":\"1\",\"id\":\"3001\"}");

            assertTrue(PlayRecordCache.getInstance().getAllRecords().isEmpty());
        } finally {
            // Runs even when an assertion fails, so a connected box does not carry over into later
            // tests.
            ConnectionManager.getInstance().resetAll();
        }
    }

    /**
     * Builds a login flagged as logged in; nickName is left unset.
     */
    private static UserLogin login(String mobile, String token) {
        UserLogin login = new UserLogin();
        login.mobile = mobile;
        login.token = token;
        login.login = true;
        return login;
    }

    /** Logins left by earlier tests in this JVM. */
    private static void forgetLogins() {
        for (Object o : UserLoginCache.getInstance().getAllLogins()) {
            UserLoginCache.getInstance().deleteLogin((UserLogin) o);
        }
    }

    /**
     * Removes each play record left by earlier tests in this JVM.
     */
    private static void forgetRecords() {
        for (Object o : PlayRecordCache.getInstance().getAllRecords()) {
            PlayRecordCache.getInstance().deleteRecord((PlayRecord) o);
        }
    }
}
