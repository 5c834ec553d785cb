/*
 * Shows a popup menu with five rows, and each click opens one screen of the app and then closes
 * the popup. It plugs into BasePopupWindow by returning its layout id and wiring the row listeners
 * in initView; initData is left empty. A long press on the message row is handled separately. It
 * deletes the new-user guide marker file and clears the guide flags in RemindStatePrefs, so the
 * guide shows again.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.storage.FileManager;
import com.ym.jitv.Common.util.ImageUtils;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.R;
import com.ym.jitv.ui.CollectDramaActivity;
import com.ym.jitv.ui.ComWebActivity;
import com.ym.jitv.ui.MyAppsActivity;
import com.ym.jitv.ui.PushMessageActivity;
import com.ym.jitv.ui.SetActivity;

import java.io.File;

/**
 * 更多菜单的popup
 */
public class MoreMenuPopup extends BasePopupWindow implements View.OnClickListener {

    public MoreMenuPopup(Context context){
        super(context);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.more_menu_ppw;
    }

    @Override
    protected void initView() {
        LinearLayout llMsg = (LinearLayout)findView(R.id.ll_msg_more_menu_ppw);
        llMsg.setOnClickListener(this);
        findView(R.id.ll_collection_more_menu_ppw).setOnClickListener(this);
        findView(R.id.ll_apps_more_menu_ppw).setOnClickListener(this);
        findView(R.id.ll_feedback_more_menu_ppw).setOnClickListener(this);
        findView(R.id.ll_set_more_menu_ppw).setOnClickListener(this);
        // The listener returns false, so the long press is not consumed. The platform then still
        // performs a normal click when the finger lifts, which opens the push message screen after
        // the reset.
        llMsg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                File file = new File(FileManager.getNotesDir(BaseApplication.getInstance()), "tiro.txt");
                if (file.exists())
                    file.delete();//删除新手引导标记文件

                RemindStatePrefs.setControlVolume(mContext, false);
                RemindStatePrefs.setPlayDetailGuide(mContext, false);
                // Storing null as the last MAC clears the saved value, alongside the two guide
                // flags reset just above.
                RemindStatePrefs.saveLastMac(mContext, null);
                Toast.makeText(mContext, "成功开启重新体验新手引导！",Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {
        // One Intent serves every branch that calls setClass. The apps branch builds its own
        // Intent instead, so any extras added here never reach MyAppsActivity.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.ll_msg_more_menu_ppw://消息推送
                intent.setClass(mContext, PushMessageActivity.class);
                // The push and favourite screens read their page from the "url" extra, passed
                // through ImageUtils.appendUniqueId. The help screen instead uses "extra_url" and
                // "extra_title_name", so the keys must match the target activity.
                intent.putExtra("url", ImageUtils.appendUniqueId("https://www.tvportal.example/jitvui/page/my/push.html"));
                mContext.startActivity(intent);
                break;
            case R.id.ll_collection_more_menu_ppw://收藏
                intent.setClass(mContext, CollectDramaActivity.class);
                intent.putExtra("url",ImageUtils.appendUniqueId( "https://www.tvportal.example/jitvui/page/my/favorite.html"));
                mContext.startActivity(intent);
                break;
            case R.id.ll_apps_more_menu_ppw://应用管理
                mContext.startActivity(new Intent(mContext, MyAppsActivity.class));
                break;
            case R.id.ll_feedback_more_menu_ppw://帮助与反馈
                intent.setClass(mContext, ComWebActivity.class);
                intent.putExtra("extra_url","https://www.tvportal.example/jitvui/page/deviceConnectionUseHelp/useHelp.html");
                intent.putExtra("extra_title_name", mContext.getString(R.string.title_help_and_feedback));
                mContext.startActivity(intent);
                break;
            case R.id.ll_set_more_menu_ppw://设置中心
                intent.setClass(mContext, SetActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
        // The popup is dismissed after every click, including an id that matches no case.
        dismiss();
    }
}
