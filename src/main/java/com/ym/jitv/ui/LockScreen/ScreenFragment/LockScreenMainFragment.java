/*
 * Builds the main lock-screen page, a TV remote control that sends key codes through TvConnector
 * and shows one of two child control fragments. initView wires the buttons, the volume slider, the
 * popup and the unlock animation, and it stores the host LockScreenActivity. initData then shows
 * the control fragment for the stored control type. Touch handling has two jobs: a touch-down in
 * the unlock area switches off the host pager's control flag, and onStart switches it back on.
 * Home, back and menu touch-downs also give a short vibration when that setting is on.
 */
package com.ym.jitv.ui.LockScreen.ScreenFragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Model.VibratorManager;
import com.ym.jitv.R;
import com.ym.jitv.View.AppListControlPop;
import com.ym.jitv.View.BasePopupWindow;
import com.ym.jitv.View.ControlVolumeMove;
import com.ym.jitv.View.ControlVolumeSlide;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.ui.Fragment.CtrlSlideFragment;
import com.ym.jitv.ui.Fragment.CtrlTraditionFragment;
import com.ym.jitv.ui.LockScreen.LockScreenActivity;
import com.ym.jitv.ui.base.BaseFragment;

/**
 * 锁屏的主界面
 */
public class LockScreenMainFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener, BasePopupWindow.PopupStateListener {
    /**
     * The values compared against the control type stored in RemindStatePrefs; 0 selects the
     * traditional pad, and any other value selects the slide pad.
     */
    public static final int CTRL_TYPE_SLIDE = 1;
    public static final int CTRL_TYPE_TRADITION = 0;
    private RelativeLayout titleBarLayout;
    private View titleBarLine;
    private RelativeLayout slideVoiceLayout;
    private ImageView slideVoicePoint;
    /**
     * Read once in initView from the saved preference; the slider handler reads it but never
     * changes it.
     */
    private boolean isVoicePointHidden;

    private LockScreenActivity lockScreenActivity;
    private FragmentManager fragmentManager;
    private Fragment traditionFragment;
    private Fragment slideFragment;
    private boolean vibrateEnabled;
    private SearchControlPop popupHelper;

    @Override
    public void onStart() {
        // Needs lockScreenActivity to have been assigned in initView. The pager control is
        // switched back on each time the page becomes visible again after an unlock touch turned
        // it off.
        lockScreenActivity.setControlEnabled(true);
        // The vibration setting is re-read on each start, so changes made elsewhere apply the next
        // time this page is shown.
        vibrateEnabled = SwitchPrefs.isVibratorEnabled();
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected int getBaseLayoutId() {
        return R.layout.lock_screen_main_fr;
    }

    @Override
    protected void readArguments(Bundle savedInstanceState) {

    }

    @Override
    protected void initView() {
        lockScreenActivity = (LockScreenActivity) getActivity();
        BaseApplication.launchFlag = 1;
        slideVoiceLayout = (RelativeLayout) findView(R.id.rl_slide_voice_control_ac);
        slideVoicePoint = (ImageView) findView(R.id.iv_slide_voice_point_control_ac);
        // A true value in the preference means the user has already used the slider, so the hint
        // dot is hidden right away.
        isVoicePointHidden = RemindStatePrefs.isControlVolumeEnabled(getActivity());
        if (isVoicePointHidden) {
            slideVoicePoint.setVisibility(View.GONE);
        }
        findView(R.id.iv_switch_control_ac).setOnClickListener(this);
        findView(R.id.iv_show_app_list_control_ac).setOnClickListener(this);
        findView(R.id.iv_volume_up_control_ac).setOnClickListener(this);
        findView(R.id.iv_volume_down_control_ac).setOnClickListener(this);
        final ImageView volumeLeftIcon = (ImageView) findView(R.id.iv_volume_left_ctrl_ac);
        final ImageView volumeRightIcon = (ImageView) findView(R.id.iv_volume_right_ctrl_ac);
        final TextView volumeInfoText = (TextView) findView(R.id.tv_voice_info_new_control_ac);
        ControlVolumeSlide volumeSlide = (ControlVolumeSlide) findView(R.id.view_slide_voice_control_ac);
        // The slider is linked to the moving icon view before its touch listener is added.
        volumeSlide.bindMoveView((ControlVolumeMove) findView(R.id.view_icon_voice_control_ac));
        volumeSlide.addListener(new ControlVolumeSlide.VolumeTouchListener() {
            @Override
            public void onVolumeEvent(MotionEvent event, int progress) {
                // On ACTION_DOWN, the flag is saved and the dot hidden only if the dot was visible
                // when this view was built, and the touched look is applied. ACTION_UP always
                // restores the untouched look.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!isVoicePointHidden) {
                        RemindStatePrefs.setControlVolume(getActivity(), true);
                        slideVoicePoint.setVisibility(View.GONE);
                    }
                    volumeLeftIcon.setImageResource(R.mipmap.icon_new_control_voice_left);
                    volumeRightIcon.setImageResource(R.mipmap.icon_new_control_voice_righr);
                    volumeInfoText.setTextColor(getResources().getColor(R.color.slide_volume_info_touch));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    volumeLeftIcon.setImageResource(R.mipmap.ic_volume_left_no_touch);
                    volumeRightIcon.setImageResource(R.mipmap.ic_volume_right_no_touch);
                    volumeInfoText.setTextColor(getResources().getColor(R.color.slide_volume_info_no_touch));
                }
            }
        });
        ImageView controlHome = (ImageView) findView(R.id.iv_control_home_control_ac);
        controlHome.setOnClickListener(this);
        // Home, back and menu get both a click listener, which sends the key, and a touch
        // listener, which gives haptic feedback on touch-down.
        controlHome.setOnTouchListener(this);

        ImageView controlBack = (ImageView) findView(R.id.iv_control_back_control_ac);
        controlBack.setOnClickListener(this);
        controlBack.setOnTouchListener(this);

        ImageView controlMenu = (ImageView) findView(R.id.iv_control_menu_control_ac);
        controlMenu.setOnClickListener(this);
        controlMenu.setOnTouchListener(this);

        titleBarLayout = (RelativeLayout) findView(R.id.rl_titleBar_control_ac);
        titleBarLine = findView(R.id.view_titleBar_line);


        popupHelper = new SearchControlPop(getActivity());
        // This fragment is registered as the popup's state listener under the tag "mSearchPop";
        // onStateChanged ignores the callbacks.
        popupHelper.setListenerAndTag(this, "mSearchPop");

        // This fragment also handles touches on the unlock area; see onTouch.
        findView(R.id.rl_unlock_lock_screen_main_fr).setOnTouchListener(this);
        ImageView unlockButton = (ImageView) findView(R.id.iv_unlock_screen_fr);
        // The unlock button's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable drawable = (AnimationDrawable) unlockButton.getBackground();
        drawable.start();

    }

    @Override
    protected void initData() {
        // Control pads are child fragments, so they are placed with the child manager inside
        // content_new_control_ac.
        fragmentManager = getChildFragmentManager();
        switchControlFragment(RemindStatePrefs.getControlType(getActivity()));
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_switch_control_ac:
                toggleControlType();
                break;
            case R.id.iv_show_app_list_control_ac:
                // The app list popup opens only while SearchDeviceManager reports a connected box;
                // otherwise the tap does nothing.
                if (SearchDeviceManager.isBoxConnected()) {
                    new AppListControlPop().show(getChildFragmentManager(), "");
                }
                break;
            case R.id.iv_volume_up_control_ac:
                // Each button sends its own fixed code to TvConnector.sendKey.
                sendKeyEvent(7);
                break;
            case R.id.iv_volume_down_control_ac:
                sendKeyEvent(8);
                break;
            case R.id.iv_control_home_control_ac:
                sendKeyEvent(5);
                break;
            case R.id.iv_control_back_control_ac:
                sendKeyEvent(6);
                break;
            case R.id.iv_control_menu_control_ac:
                sendKeyEvent(10);
                break;
        }
    }

    /**
     * Each pad is created on first use and cached, so switching back and forth reuses the same
     * instance. For example, 0 shows the traditional pad, and 1 or any other value shows the slide
     * pad, replacing whatever the container held before.
     */
    private void switchControlFragment(int controlType) {
        Fragment ctrlFragment;
        if (controlType == CTRL_TYPE_TRADITION) {
            if (traditionFragment == null) {
                traditionFragment = CtrlTraditionFragment.newInstance();
            }
            ctrlFragment = traditionFragment;
        } else {
            if (slideFragment == null) {
                slideFragment = CtrlSlideFragment.newInstance();
            }
            ctrlFragment = slideFragment;
        }
        fragmentManager.beginTransaction()
                .replace(R.id.content_new_control_ac, ctrlFragment)
                .commit();
    }

    /**
     * The target is chosen from the stored preference, not from the fragment on screen. A stored 0
     * shows the slide pad, and any other stored value shows the traditional pad.
     */
    private void toggleControlType() {
        int controlType = RemindStatePrefs.getControlType(getActivity());
        switchControlFragment(controlType == CTRL_TYPE_TRADITION ? CTRL_TYPE_SLIDE : CTRL_TYPE_TRADITION);
    }

    private void sendKeyEvent(int keyCode) {
        TvConnector.getInstance().sendKey(keyCode);
    }

    @Override
    public void onStateChanged(String tag, int state) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN is acted on; move and up events are ignored.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.rl_unlock_lock_screen_main_fr:
                    lockScreenActivity.setControlEnabled(false);
                    break;
                case R.id.iv_control_home_control_ac:
                case R.id.iv_control_back_control_ac:
                case R.id.iv_control_menu_control_ac:
                    if (vibrateEnabled) {
                        // A 70 ms vibration, given only when the setting read in onStart is on.
                        VibratorManager.getInstace(AppConfig.mContext).vibrate(70L);
                    }
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the click listeners on the same views
        // still receive their clicks.
        return false;
    }

}
