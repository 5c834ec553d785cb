/*
 * Builds an alert whose two buttons have empty listeners, so either button only closes it. The
 * alert is shown about four seconds later through the Handler passed in. It is created as a
 * system-alert window because a Service has no activity window to attach a dialog to.
 */
package com.ym.jitv.ui.Service;

import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;

public class GetOffService extends Service{
    private Handler handler;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void showGetOffDialog(Handler handler) {
        // Stored in the field because the delayed post goes through this field, so the caller's
        // Handler decides which thread shows the dialog.
        this.handler = handler;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("该下车了");
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        final AlertDialog dialog = builder.create();

        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The four-second wait runs on its own thread so the caller is not blocked. show() is then
        // posted back, because a dialog has to be shown from a thread with a Looper, such as the
        // Handler's.
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(4*1000);//线程休眠4秒钟
                // With a null Handler the dialog is built but never shown.
                if (handler != null) {
                    // 通过 Handler 显示对话框
                    GetOffService.this.handler.post(new Runnable() {
                        @Override
                        public void run() {
                            dialog.show();
                        }
                    });
                }
            }
        }.start();
    }
}
