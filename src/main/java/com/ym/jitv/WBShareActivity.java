/*
 * Subclasses l without adding members, so all behavior is inherited.
 */
package com.ym.jitv;

import com.umeng.socialize.media.l;

public class WBShareActivity extends l {
}
