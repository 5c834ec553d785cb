/*
 * Drives MovieDetailActivity's web page bridge to share a programme. The page's video info is
 * handed to the JitvAppClass interface, its share call opens ShareSelectDialog, and tapping the
 * WeChat row delivers a message into ShareOutbox. The test then checks the delivered title,
 * description, page link and thumbnail, the success toast, and that the dialog is gone. setUp
 * clears ShareOutbox so ShareOutbox.last reflects only this test.
 */
package com.ym.jitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.ShareOutbox;
import com.umeng.socialize.b.c;
import com.ym.jitv.Http.JS.JitvAppClass;
import com.ym.jitv.R;
import com.ym.jitv.TestEnv;
import com.ym.jitv.ui.Dialog.ShareSelectDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.concurrent.Callable;

/** MovieDetail's programme shared to WeChat through the share dialog. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void setUp() throws Exception {
        TestEnv.startHosts();
        TestEnv.wifiOn();
        ShareOutbox.clear();
    }

    @Test
    public void sharingToWechatDeliversWeixinMessageAndToastsTheResult() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class);
        intent.putExtra("url", "https://www.portal.example/webui/page/Play/VideoDetails.html?id=3001");
        ActivityController<MovieDetailActivity> controller = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup();
        final MovieDetailActivity activity = controller.get();
        WebView web = (WebView) activity.findViewById(R.id.web_re_play_detail_ac);
        final String pageUrl = shadowOf(web).getLastLoadedUrl();
        // The same object the page's script reaches under the name JitvAppClass.
        JitvAppClass bridge = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");

        String info = "{\"videoId\":\"3001\",\"type\":\"1\",\"name\":\"山河故事\",\"info\":\"一条河和两岸的人\","
                + "\"imgUrl\":\"https://www.portal.example/webui/img/poster-3001.png\"}";
        // The JSON is URL-encoded as UTF-8, and that result is then Base64-encoded; this is the
        // form in which videoInfo receives it here.
        bridge.videoInfo(Base64.getEncoder().encodeToString(URLEncoder.encode(info, "UTF-8").getBytes("UTF-8")));
        bridge.share("");
        TestEnv.settle(200);
        // The dialog that share("") added is expected to be the first fragment in the manager.
        final ShareSelectDialog dialog = (ShareSelectDialog) activity.getSupportFragmentManager().getFragments().get(0);
        // the share content is ready once the poster is fetched
        assertTrue(TestEnv.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Clicks again on every poll, because a click before the poster is ready delivers
                // nothing. The loop retries for up to 10000 ms until a delivery appears.
                dialog.getView().findViewById(R.id.rl_we_chat_sel_share_dialog).performClick();
                return ShareOutbox.last() != null;
            }
        }, 10000));

        ShareOutbox.Delivery delivery = ShareOutbox.last();
        assertEquals(c.WEIXIN, delivery.platform);
        WXMediaMessage message = (WXMediaMessage) delivery.payload;
        assertEquals("山河故事", message.title);
        assertEquals("一条河和两岸的人", message.description);
        // The page URL already carries "?id=3001", so the share marker is appended with "&",
        // giving …VideoDetails.html?id=3001&isShare=1.
        assertEquals(pageUrl + "&isShare=1", ((WXWebpageObject) message.mediaObject).webpageUrl);
        // The poster fetched for imgUrl must have become a non-empty thumbnail.
        assertTrue(message.thumbData.length > 0);
        TestEnv.settle(100);
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
        // Every remaining fragment is checked, so the dialog must have dismissed itself after
        // sharing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            assertTrue(!(f instanceof ShareSelectDialog));
        }
        controller.pause().stop().destroy();
    }
}
