/*
 * Drives the app's push receiver with broadcasts shaped like the push SDK's pass-through messages
 * and checks what each message type does. A system message with a url posts one notification whose
 * content intent opens MovieDetailActivity on that url, and one without a url posts none. A
 * cleanCookies message blanks the stored token and sets FragmentMy.reinitOnResume. Each test
 * builds its JSON and hands it to push, which broadcasts it to the app's own package and idles the
 * main looper so the receiver has run before the assertions.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Fragment.FragmentMy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

/**
 * Push messages: what Getui delivers to MyPushReceiver (action 10001 with a JSON
 * payload), sent the way the Getui stand-in sends its broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * The opened activity's url is checked with startsWith, so text the app adds after this page
     * still passes.
     */
    private static final String PAGE = "https://www.tvportal.example/jitvui/page/my/push.html";

    private Application app;

    @Before
    public void setUp() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void systemMessagePostsANotificationThatOpensItsPage() throws Exception {
        push("{\"type\":\"system\",\"name\":\"山河故事\",\"info\":\"第3集已更新\",\"ticker\":\"山河故事更新了\","
                + "\"img\":\"https://www.tvportal.example/jitvui/img/poster-3001.png\",\"url\":\"" + PAGE + "\"}");
        final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls for up to 10 seconds because the notification is not necessarily posted by the
        // time push returns; exactly one must appear, so a duplicate post also fails.
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(manager).size() == 1;
            }
        }, 10000));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("山河故事更新了", String.valueOf(notification.tickerText));

        // Sending the content intent starts the activity it wraps, and Robolectric records that
        // start on the application, which is why the started intent is read from app.
        notification.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MovieDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("url").startsWith(PAGE));
    }

    @Test
    public void systemMessageWithoutAUrlPostsNothing() throws Exception {
        push("{\"type\":\"system\",\"name\":\"山河故事\",\"info\":\"第3集已更新\",\"ticker\":\"山河故事更新了\"}");
        // The absence of a notification only means something after a wait, so the receiver gets a
        // second for any late work before the count is read.
        TestEnv.settle(1000);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void cleanCookiesEmptiesTheToken() throws Exception {
        // commit writes synchronously, so the token is stored before the push arrives.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("token", "token-10001").commit();
        // Cleared first so that finding it true afterwards proves the cleanCookies message set it.
        FragmentMy.reinitOnResume = false;
        push("{\"type\":\"cleanCookies\"}");
        TestEnv.settle(100);
        // The default passed is null, so this passes only if the key still exists with an empty
        // value; a removed key would return null and fail.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("token", null));
        assertTrue("My reloads", FragmentMy.reinitOnResume);
    }

    /** A pass-through message as Getui broadcasts it. */
    private void push(String json) {
        Bundle extras = new Bundle();
        // The receiver tells pass-through messages apart by action 10001 and reads the JSON from
        // the payload bytes, which are encoded as UTF-8.
        extras.putInt("action", 10001);
        extras.putByteArray("payload", json.getBytes(StandardCharsets.UTF_8));
        Intent intent = new Intent("com.igexin.sdk.action.pushmessage");
        // Limits the broadcast to this app's receivers.
        intent.setPackage(app.getPackageName());
        intent.putExtras(extras);
        app.sendBroadcast(intent);
        // Robolectric delivers broadcasts through the main looper, so idling it runs the
        // receiver's onReceive before push returns.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
