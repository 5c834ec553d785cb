// Part of the stand-in for the Umeng share SDK (com.umeng.socialize): it plays the receiving apps
// (QQ, WeChat, Weibo) that are not here. ShareAction delivers each share to it; it keeps them in
// memory, in order, so a run or a test can see what was shared. Nothing leaves the process.
package com.umeng.socialize;

import com.umeng.socialize.b.c;

import java.util.ArrayList;
import java.util.List;

/**
 * 已分享的内容: the platform and what its handler delivered (a WXMediaMessage for the WeChat
 * platforms, a ShareContent for the others).
 */
public final class ShareOutbox {

    public static final class Delivery {
        public final c platform;
        public final Object payload;

        Delivery(c platform, Object payload) {
            this.platform = platform;
            this.payload = payload;
        }
    }

    private static final List<Delivery> deliveries = new ArrayList<Delivery>();

    private ShareOutbox() {
    }

    static synchronized void deliver(c platform, Object payload) {
        deliveries.add(new Delivery(platform, payload));
    }

    /** Every delivery so far, oldest first. */
    public static synchronized List<Delivery> getDeliveries() {
        return new ArrayList<Delivery>(deliveries);
    }

    /** The newest delivery, or null. */
    public static synchronized Delivery last() {
        return deliveries.isEmpty() ? null : deliveries.get(deliveries.size() - 1);
    }

    public static synchronized void clear() {
        deliveries.clear();
    }
}
