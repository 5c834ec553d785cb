/*
 * Holds one permission-name constant nested under PushPermissions.
 */
package com.ym.jitv;

/**
 * 推送配置
 */

public final class PushConfig {
    /** 权限配置 */
	public static final class PushPermissions {

	    public final static String GETUI_PERMISSION = "getui.permission.GetuiService.com.ym.jitv";
	}
}
