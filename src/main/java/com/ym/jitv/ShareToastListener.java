/*
 * For each share outcome, shows a short toast on the application context with the platform
 * argument's string form followed by a success, failure or cancel text.
 */
package com.ym.jitv;

import android.widget.Toast;

import com.umeng.socialize.UMShareListener;
import com.ym.jitv.Common.base.BaseApplication;

/**
 * 分享listener
 * Toast
 */

public class ShareToastListener implements  UMShareListener{
    
    @Override
    public void onResult(com.umeng.socialize.b.c platform) {
        Toast.makeText(BaseApplication.getInstance(), platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onError(com.umeng.socialize.b.c platform, Throwable t) {
        // The Throwable is neither shown nor logged; only the platform and the failure text
        // appear.
        Toast.makeText(BaseApplication.getInstance(), platform + " 失败", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCancel(com.umeng.socialize.b.c platform) {
        Toast.makeText(BaseApplication.getInstance(), platform + " 取消", Toast.LENGTH_SHORT).show();
    }
}
