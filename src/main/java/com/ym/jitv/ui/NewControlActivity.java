/*
 * Runs a remote-control screen that sends integer key codes to a connected box through
 * TvConnector, and opens a device-search popup instead whenever no box is connected. initView
 * finds the views and wires the listeners. initData then registers with Notifier, sets the arrow
 * next to connNameView (which initView assigns, so initView must run first) and loads the fragment
 * for the stored control type. Notifier connection events and onResume keep the device-name label
 * current, and the popup's state callback flips the label's arrow. The vibrate switch is read in
 * onStart and used by onTouch for haptic feedback on the home, back and menu buttons.
 */
package com.ym.jitv.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.observer.DataListener;
import com.ym.jitv.Common.observer.Notifier;
import com.ym.jitv.Common.util.RemindStatePrefs;
import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.Model.VibratorManager;
import com.ym.jitv.R;
import com.ym.jitv.View.AppListControlPop;
import com.ym.jitv.View.ControlVolumeMove;
import com.ym.jitv.View.ControlVolumeSlide;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.BasePopupWindow.PopupStateListener;
import com.ym.jitv.ui.Fragment.CtrlSlideFragment;
import com.ym.jitv.ui.Fragment.CtrlTraditionFragment;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.util.DensityUtil;
import com.ym.jitv.Common.util.NetworkUtils;

/**
 * Acts as the touch listener for the three navigation buttons, as a Notifier observer for
 * connection changes, and as the state listener for the search popup.
 */
public class NewControlActivity extends BaseActivity implements View.OnTouchListener,
    DataListener, PopupStateListener {

    /**
     * Values of the stored control type; showFragment treats any value other than MODE_TRADITION
     * as slide mode.
     */
    public static final int MODE_TRADITION = 0;
    public static final int MODE_SLIDE = 1;
    /**
     * Intent extra keys read in handleIntent; senders must use these constants, since the stored
     * strings are spelled exactly as given.
     */
    public static final String EXTRA_INIT = "extra_init";
    public static final String EXTRA_FROM = "extar_from";
    public static final String EXTRA_TOAST = "extar_toast";
    public static final int DEFAULT_DELAY_MS = 150;

    /**
     * Created lazily by showFragment and then reused, so each mode has at most one instance per
     * activity.
     */
    private Fragment slideFragment, traditionFragment;
    private FragmentManager fragmentManager;

    private ImageView voicePointView;
    private RelativeLayout titleBarLayout;
    private View titleBarLine;// 标题下面线条，作为弹出connect窗口的定位
    private SearchControlPop searchPop;
    private TextView connNameView;

    /**
     * Refreshed in every onStart, so a settings change made while this screen was stopped takes
     * effect on return.
     */
    private boolean vibrateEnabled;
    private Drawable searchIconUp, searchIconDown;
    private boolean voiceSlideEnabled;
    private RelativeLayout voiceSlideLayout;
    /**
     * When true, onDestroy starts MainActivity.
     */
    private boolean fromSource;
    /**
     * When true, showDevicePop only shows a toast and the device popup stays closed.
     */
    private boolean initializing;
    private boolean active;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_new_control;
    }

    @Override
    protected void handleIntent(Intent intent) {
        fromSource = intent.getBooleanExtra(EXTRA_FROM, false);
        initializing = intent.getBooleanExtra(EXTRA_INIT, false);
        String toast = intent.getStringExtra(EXTRA_TOAST);
        if (!TextUtils.isEmpty(toast)) {
            Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void initView() {

        // Set to 1 while this screen is in use; onPause sets it to 2.
        BaseApplication.launchFlag = 1;
        connNameView = (TextView) findView(R.id.tv_conn_name_control_ac);//设备名称

        voiceSlideLayout = (RelativeLayout) findView(R.id.rl_slide_voice_control_ac);//音量滑动layout
        voicePointView = (ImageView) findView(R.id.iv_slide_voice_point_control_ac);//每次进入是否需要显示光点 点

        // The preference is set the first time the slider is touched, so on later visits the hint
        // dot starts hidden.
        voiceSlideEnabled = RemindStatePrefs.isControlVolumeEnabled(this);
        if (voiceSlideEnabled) {
            voicePointView.setVisibility(View.GONE);
        }

        //这里统一做监听
        findView(R.id.iv_back_control_ac).setOnClickListener(this);
        findView(R.id.iv_switch_control_ac).setOnClickListener(this);
        connNameView.setOnClickListener(this);
        findView(R.id.iv_show_app_list_control_ac).setOnClickListener(this);
        findView(R.id.iv_volume_up_control_ac).setOnClickListener(this);
        findView(R.id.iv_volume_down_control_ac).setOnClickListener(this);

        // 音量滑动区域
        final ImageView volumeLeftView = (ImageView) findView(R.id.iv_volume_left_ctrl_ac);
        final ImageView volumeRightView = (ImageView) findView(R.id.iv_volume_right_ctrl_ac);
        final TextView voiceInfoView = (TextView) findView(R.id.tv_voice_info_new_control_ac);
        ControlVolumeSlide slide = (ControlVolumeSlide) findView(R.id.view_slide_voice_control_ac);
        ControlVolumeMove icon = (ControlVolumeMove) findView(R.id.view_icon_voice_control_ac);
        slide.bindMoveView(icon);
        // On ACTION_DOWN the first use is recorded and the side icons and info text switch to
        // their touched look; on ACTION_UP they revert. Move and other actions change nothing
        // here.
        slide.addListener(new ControlVolumeSlide.VolumeTouchListener() {

            @Override
            public void onVolumeEvent(MotionEvent event, int vol) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!voiceSlideEnabled) {
                        RemindStatePrefs.setControlVolume(NewControlActivity.this, true);
                        voicePointView.setVisibility(View.GONE);
                    }
                    volumeLeftView.setImageResource(R.mipmap.icon_new_control_voice_left);
                    volumeRightView.setImageResource(R.mipmap.icon_new_control_voice_righr);
                    voiceInfoView.setTextColor(getResources().getColor(R.color.slide_volume_info_touch));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    volumeLeftView.setImageResource(R.mipmap.ic_volume_left_no_touch);
                    volumeRightView.setImageResource(R.mipmap.ic_volume_right_no_touch);
                    voiceInfoView.setTextColor(getResources().getColor(R.color.slide_volume_info_no_touch));
                }
            }
        });

        // Home, back and menu each get a click listener that sends the key and a touch listener
        // that vibrates on press.
        ImageView homeView = (ImageView) findView(R.id.iv_control_home_control_ac);
        homeView.setOnClickListener(this);
        homeView.setOnTouchListener(this);
        ImageView backView = (ImageView) findView(R.id.iv_control_back_control_ac);
        backView.setOnClickListener(this);
        backView.setOnTouchListener(this);
        ImageView menuView = (ImageView) findView(R.id.iv_control_menu_control_ac);
        menuView.setOnClickListener(this);
        menuView.setOnTouchListener(this);
        titleBarLayout = (RelativeLayout) findView(R.id.rl_titleBar_control_ac);
        titleBarLine = findView(R.id.view_titleBar_line);
        searchPop = new SearchControlPop(this);
        // The tag set here is what onStateChanged compares against, so popup callbacks from other
        // popups are ignored.
        searchPop.setListenerAndTag(this, "mSearchPop");
    }

    @Override
    protected View createTitleBarView() {
        // Returns null because the layout already contains its own title bar, found in initView.
        return null;
    }

    @Override
    protected void initData() {
        // Paired with unregisterObserver in onDestroy.
        Notifier.getInstance().registerObserver(this);

        // 图片资源
        setupSearchIcons();

        // Must be assigned before showFragment, which commits its transaction through it.
        fragmentManager = getSupportFragmentManager();
        showFragment(RemindStatePrefs.getControlType(this));
    }

    @TargetApi(21)
    private void setupSearchIcons() {
        // Both arrows get fixed 10 by 6 dp bounds because setCompoundDrawables draws a drawable
        // with the bounds already set on it.
        int width = DensityUtil.dp2px(this, 10.0F);
        int height = DensityUtil.dp2px(this, 6.0F);
        // Uses the theme-aware getDrawable overload on API 21 and later and the older overload
        // below it.
        if (Build.VERSION.SDK_INT >= 21) {
            searchIconUp = getResources().getDrawable(R.mipmap.icon_control_search_dev_up, null);
            searchIconDown = getResources().getDrawable(R.mipmap.icon_control_search_dev_down, null);
        } else {
            searchIconUp = getResources().getDrawable(R.mipmap.icon_control_search_dev_up);
            searchIconDown = getResources().getDrawable(R.mipmap.icon_control_search_dev_down);
        }
        searchIconUp.setBounds(0, 0, width, height);
        searchIconDown.setBounds(0, 0, width, height);
        // The label starts with the up arrow; onStateChanged swaps it while the popup changes
        // state.
        connNameView.setCompoundDrawables(null, null, searchIconUp, null);
    }

    @Override
    protected void refresh() {

    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so this exit animation replaces the default transition.
        overridePendingTransition(R.anim.push_static_out, R.anim.push_control_out);
    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.iv_back_control_ac://关闭遥控器
                finish();
                break;
            case R.id.tv_conn_name_control_ac:
                showDevicePop();
                break;
            case R.id.iv_switch_control_ac:
                toggleFragment();
                break;
            case R.id.iv_show_app_list_control_ac:
                // The app list needs a connected box; without one the device picker opens instead.
                if (SearchDeviceManager.isBoxConnected()) {
                    new AppListControlPop().show(getSupportFragmentManager(), "");
                } else {
                    showDevicePop();
                }
                break;
            case R.id.iv_volume_up_control_ac:
                // The hardware volume keys in onKeyDown send these same codes, 7 and 8.
                sendKey(7);
                break;
            case R.id.iv_volume_down_control_ac:
                sendKey(8);
                break;
            case R.id.iv_control_home_control_ac:
                sendKey(5);
                break;
            case R.id.iv_control_back_control_ac:
                sendKey(6);
                break;
            case R.id.iv_control_menu_control_ac:
                sendKey(10);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart() {
        // Read before super.onStart so the value is current before the screen becomes visible.
        vibrateEnabled = SwitchPrefs.isVibratorEnabled();
        super.onStart();
    }

    /**
     * 发送指令
     */
    private void sendKey(int keyCode) {
        // All on-screen and hardware key paths pass through here, so pressing a key while
        // disconnected opens the device picker and sends nothing.
        if (!SearchDeviceManager.isBoxConnected()) {
            showDevicePop();
        } else {
            TvConnector.getInstance().sendKey(keyCode);
        }
    }

    public void showDevicePop() {
        // While the app is still initializing, device switching is blocked and only a toast is
        // shown.
        if (initializing) {
            Toast.makeText(this, "正在初始化应用，暂时无法切换设备", Toast.LENGTH_SHORT).show();
        } else {
            // Anchored at the line under the title bar with no offset; the current Wi-Fi state is
            // passed to the popup.
            searchPop.showAt(titleBarLine, 0, 0, NetworkUtils.isWifiConnected(this));
        }
    }

    @Override
    public void onDestroy() {

        Notifier.getInstance().unregisterObserver(this);

        // Closing this screen when EXTRA_FROM was true returns the user to MainActivity by
        // starting it.
        if (fromSource) {
            startActivity(new Intent(this, MainActivity.class));
        }
        active = false;
        super.onDestroy();

    }

    @Override
    protected void onResume() {
        // Re-read on every resume because the connection may have changed while paused; currentBox
        // is read only when a box is reported connected.
        if (SearchDeviceManager.isBoxConnected()) {
            connNameView.setText(SearchDeviceManager.currentBox.getBoxName());
        } else {
            connNameView.setText("未连接设备");
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        BaseApplication.launchFlag = 2;
        active = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the hardware volume keys, so they control the box rather than
        // the phone; all other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                sendKey(7);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                sendKey(8);
                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    /**
     * For example type 0 selects the tradition fragment, while 1 or any other value selects the
     * slide fragment; replace removes whatever fragment the container held.
     */
    private void showFragment(int type) {
        Fragment f;
        if (type == MODE_TRADITION) {
            if (traditionFragment == null) {
                traditionFragment = CtrlTraditionFragment.newInstance();
            }
            f = traditionFragment;
        } else {
            if (slideFragment == null) {
                slideFragment = CtrlSlideFragment.newInstance();
            }
            f = slideFragment;
        }
        fragmentManager.beginTransaction().replace(R.id.content_new_control_ac, f).commit();
    }

    private void toggleFragment() {
        // Shows the mode opposite to the stored one: a stored 0 shows slide, anything else shows
        // tradition.
        int type = RemindStatePrefs.getControlType(this);
        showFragment(type == MODE_TRADITION ? MODE_SLIDE : MODE_TRADITION);
    }

    @Override
    public void onConnectStateChanged(Object data) {
        // The data must be a non-null Boolean, otherwise the cast and unboxing throw.
        final boolean connected = (boolean) data;
        // The view update is posted to the UI thread so this callback can be delivered from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (connected) {
                    connNameView.setText(SearchDeviceManager.currentBox.getBoxName());
                } else {
                    connNameView.setText("未连接设备");
                }
            }
        });
    }

    @Override
    public void onStateChanged(String tag, int status) {// popup回调[切换盒子]
        // Only events tagged with the search popup's tag are handled; status 0 shows the down
        // arrow and any other status shows the up arrow.
        if (tag.equals(searchPop.getTag())) {
            if (status == 0) {
                connNameView.setCompoundDrawables(null, null, searchIconDown, null);
            } else {
                connNameView.setCompoundDrawables(null, null, searchIconUp, null);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Vibrates only on press and returns false, so the click listener still receives the tap
        // and sends the key.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            switch (v.getId()) {
                case R.id.iv_control_home_control_ac:
                case R.id.iv_control_back_control_ac:
                case R.id.iv_control_menu_control_ac:
                    if (vibrateEnabled) {
                        VibratorManager.getInstace(AppConfig.mContext).vibrate(70);
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }

}
