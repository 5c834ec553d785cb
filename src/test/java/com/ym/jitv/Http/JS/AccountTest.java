/*
 * Drives the JitvAppClass bridge taken from an activity's WebView, calling it as the page's script
 * would, and checks which page login loads, which token the backend validates, what postToken
 * stores and what loginSuccess and getIdentify hand back. Each test opens its activity with a page
 * URL, calls bridge methods in a fixed order and polls the WebView's last loaded URL, since the
 * page loads only after the backend answers. setUp starts the hosts with Wi-Fi on and resets the
 * backend's request log.
 */
package com.ym.jitv.Http.JS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.ym.jitv.Common.cache.UserLoginCache;
import com.ym.jitv.Model.User.UserLogin;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.LoginActivity;
import com.ym.jitv.ui.NextUrlActivity;
import com.ym.jitv.ui.PlayDetailActivity;
import com.ym.util.DeviceIdUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stub.backend.BackendServer;

/** The page's login, the personal page's login/logout and the token the pages keep. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Login arguments naming my.html for a valid token and logout.html for a missing or invalid
     * one; the tests expect login to append the token to my.html as userToken.
     */
    private static final String LOGIN_JSON =
            "{\"changeaccounts\":0,\"hasToken\":\"/page/my/my.html\",\"noToken\":\"/page/my/logout.html\",\"showLogin\":0}";

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = TestEnv.startHosts();
        TestEnv.wifiOn();
        backend.reset();
    }

    /**
     * Switches to a logged-in account with a fixed mobile and the given token, making it the
     * current login that bridge.login validates.
     */
    private static void storeLogin(String token) {
        UserLogin user = new UserLogin();
        user.mobile = "13800000001";
        user.token = token;
        user.login = true;
        UserLoginCache.getInstance().switchLogin(user);
    }

    /**
     * True once the WebView's last loaded URL equals url, polled for up to 10000 ms.
     */
    private static boolean waitForUrl(final WebView web, final String url) throws Exception {
        return TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return url.equals(shadowOf(web).getLastLoadedUrl());
            }
        }, 10000);
    }

    @Test
    public void loginValidatesTheCachedTokenAndLoadsTheMatchingPage() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextUrlActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/my/my.html");
        ActivityController<NextUrlActivity> controller = Robolectric.buildActivity(NextUrlActivity.class, intent).setup();
        WebView web = controller.get().getWebView();
        // The bridge is fetched by the name JitvAppClass, the name it is registered under on the
        // WebView.
        JitvAppClass bridge = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");

        storeLogin("token-10001");
        // The stored token is sent to /validateToken.action; a valid answer loads my.html with
        // ?userToken=token-10001.
        bridge.login(LOGIN_JSON);
        assertTrue(waitForUrl(web, "https://www.portal.example/webui/page/my/my.html?userToken=token-10001"));
        assertEquals("token-10001", backend.lastRequest("/validateToken.action").get("userToken"));
        assertTrue(UserLoginCache.getInstance().getCurrentLogin().login);

        // An unknown token must fail validation: the page falls back to logout.html and the cached
        // login's flag is cleared.
        storeLogin("token-unknown");
        bridge.login(LOGIN_JSON);
        assertTrue(waitForUrl(web, "https://www.portal.example/webui/page/my/logout.html"));
        assertFalse("an invalid token is no longer a login", UserLoginCache.getInstance().getCurrentLogin().login);
        // Each activity is destroyed at the end so its WebView does not linger into later tests.
        controller.pause().stop().destroy();
    }

    @Test
    public void aPostedTokenIsTheLoginThatLoginValidatesUntilLogout() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NextUrlActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/my/my.html");
        ActivityController<NextUrlActivity> controller = Robolectric.buildActivity(NextUrlActivity.class, intent).setup();
        WebView web = controller.get().getWebView();
        JitvAppClass bridge = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");

        // No login is stored here, so the token posted by the page alone must be enough for login
        // to load my.html.
        bridge.postToken("token-10001");
        bridge.login(LOGIN_JSON);
        assertTrue(waitForUrl(web, "https://www.portal.example/webui/page/my/my.html?userToken=token-10001"));

        CookieSyncManager.createInstance(RuntimeEnvironment.getApplication()); // a device's WebView allows it
        // After logout the same login call must land on logout.html, so logging out has to drop
        // the posted token.
        bridge.loginOutUser("");
        bridge.login(LOGIN_JSON);
        assertTrue(waitForUrl(web, "https://www.portal.example/webui/page/my/logout.html"));
        controller.pause().stop().destroy();
    }

    @Test
    public void postTokenKeepsTheTokenAndLoginSuccessHandsItToAnOpenDetailPage() throws Exception {
        // A detail page is opened first so loginSuccess has an open page to return the token to.
        Intent detail = new Intent(RuntimeEnvironment.getApplication(), PlayDetailActivity.class);
        detail.putExtra("url", "https://www.portal.example/webui/page/tv/live.html?selectchannel=zhibotai&id=3003");
        ActivityController<PlayDetailActivity> detailController = Robolectric.buildActivity(PlayDetailActivity.class, detail).setup();
        WebView detailWeb = detailController.get().getWebView();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/my/personalDetail.html");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        LoginActivity login = controller.get();
        JitvAppClass bridge = (JitvAppClass) shadowOf(login.getWebView()).getJavascriptInterface("JitvAppClass");

        // postToken must store the token under the key "token" in the default shared preferences.
        bridge.postToken("token-10002");
        assertEquals("token-10002", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("token", null));
        // loginSuccess must finish the login activity and make the detail page's WebView run
        // tokenReturn with the stored token.
        bridge.loginSuccess("https://www.portal.example/webui/page/my/my.html");
        TestEnv.settle(100);
        assertTrue(login.isFinishing());
        assertEquals("javascript: tokenReturn('token-10002')", shadowOf(detailWeb).getLastLoadedUrl());

        storeLogin("token-10002");
        // A callback is set before getIdentify is called; this one ignores the result.
        bridge.setIdentifyResponse(new com.ym.jitv.Http.callback.IdentifyCallback() {
            @Override
            public void onIdentifyResult(String result) {
            }
        });
        // getIdentify must return JSON with the device id as id and the current login's token as
        // userId.
        JSONObject identify = new JSONObject(bridge.getIdentify(""));
        assertEquals(DeviceIdUtil.getDeviceId(RuntimeEnvironment.getApplication()), identify.getString("id"));
        assertEquals("token-10002", identify.getString("userId"));
        detailController.pause().stop().destroy();
    }
}
