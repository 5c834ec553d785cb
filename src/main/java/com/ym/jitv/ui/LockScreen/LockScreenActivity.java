/*
 * Shows a full-screen activity over the keyguard that hosts a two-page pager, with a blank page at
 * index 0 and the lock-screen control page at index 1. It opens on page 1, and swiping fully onto
 * the blank page finishes the activity. The lifecycle callbacks keep the static isVisible, isAlive
 * and isLockEnabled flags current for other code to read. The hosted main fragment calls
 * setControlEnabled to pass a flag on to the pager. Back and menu key presses are swallowed, so
 * the only way out shown here is the swipe to the blank page.
 */
package com.ym.jitv.ui.LockScreen;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.litesuits.a.d.c;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.SwitchPrefs;
import com.ym.jitv.Http.callback.HttpCallback;
import com.ym.jitv.R;
import com.ym.jitv.View.ScreenViewPager;
import com.ym.jitv.ui.Fragment.ScreenBlankFragment;
import com.ym.jitv.ui.LockScreen.ScreenFragment.LockScreenMainFragment;

/**
 * 自定义锁屏界面
 *
 */
public class LockScreenActivity extends FragmentActivity implements View.OnClickListener, HttpCallback {
    /**
     * Intent extra key; ScreenReceiver puts this extra on the intent it uses to start this
     * activity.
     */
    public final static String EXTRA_TYPE = "LockScreen_type";
    public final static String EXTRA_IS_BACKGROUND = "LockScreen_isBackground";
    public final static int STATE_ONE = 1;
    public final static int STATE_TWO = 2;
    public final static int STATE_THREE = 3;
    public final static int STATE_FOUR = 4;
    /**
     * 判断当前锁屏界面是否可见
     */
    public static boolean isVisible = false;
    /**
     * True from the first onStart until onDestroy; unlike isVisible, onStop does not clear it.
     */
    public static boolean isAlive;
    /**
     * Snapshot of the lock-screen preference, refreshed on every onStart.
     */
    public static boolean isLockEnabled;
    /**
     * 空白页在ViewPager中的位置
     */
    public final static int PAGE_BLANK = 0;
    /**
     * Tag for this class's log output.
     */
    private final String LOG_TAG = LockScreenActivity.class.getSimpleName();
    private ScreenPagerAdapter pagerAdapter;
    private ScreenViewPager viewPager;
    private ScreenBlankFragment blankFragment;
    private LockScreenMainFragment mainFragment;
    private boolean isBackground;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status and navigation flags exist only from API 19 (KITKAT), so they are
        // added only on those releases and before super.onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Log.e("SDK_INT", "SDK_INT: " + Build.VERSION.SDK_INT);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        super.onCreate(savedInstanceState);
        // FLAG_SHOW_WHEN_LOCKED lets the window appear on top of the keyguard, and
        // FLAG_DISMISS_KEYGUARD asks the system to dismiss a keyguard that is not secure.
        getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_lock_screen);
        initData();

        // This runs after setContentView and initData; the window is told to hide the navigation
        // bar, and SYSTEM_UI_FLAG_IMMERSIVE keeps it hidden until the user swipes from the edge.
        Window _window = getWindow();
        WindowManager.LayoutParams params = _window.getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE;
        _window.setAttributes(params);
    }

    @Override
    protected void onStart() {
        isVisible = true;
        isAlive = true;
        // The application is given this activity each time it becomes visible again, not only on
        // creation.
        BaseApplication.getInstance().setActivity(this);
        isLockEnabled = SwitchPrefs.isLockScreenEnabled();
        super.onStart();
    }

    @Override
    protected void onStop() {
        isVisible = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        isAlive = false;
        super.onDestroy();
    }

    private void initData() {
        // When the extra is missing the activity treats itself as started in the background
        // (true).
        isBackground = getIntent().getBooleanExtra(EXTRA_IS_BACKGROUND, true);
        // Both pages are built once here, and the adapter hands back these same instances.
        blankFragment = new ScreenBlankFragment();
        mainFragment = new LockScreenMainFragment();
        initView();
    }

    private void initView() {
        viewPager = (ScreenViewPager) findViewById(R.id.vp_lock_screen_ac);
        pagerAdapter = new ScreenPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The pager starts on the main page (index 1), so the blank page at PAGE_BLANK sits to its
        // left.
        viewPager.setCurrentItem(1);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The callback reports position 0 with zero offset pixels only when the blank page
                // fills the screen, and at that point the activity closes.
                if (positionOffsetPixels == 0 && position == 0) {
                    finish();
                }
            }

            @Override
            public void onPageSelected(int value) {
            }

            @Override
            public void onPageScrollStateChanged(int value) {

            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Forwards the flag to ScreenViewPager.setControl. LockScreenMainFragment passes true in its
     * onStart and false on a touch-down in its unlock area.
     */
    public void setControlEnabled(boolean controlEnabled) {
        viewPager.setControl(controlEnabled);
    }

    @Override
    public void onSuccess(int id, String result) {

    }

    @Override
    public void onFailure(int id, c error, int retry) {

    }

    /**
     * Left empty so the back button does not finish the activity.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and menu are reported as handled (true), so they never reach the default handling;
        // all other keys fall through to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class ScreenPagerAdapter extends FragmentPagerAdapter {

        public ScreenPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than PAGE_BLANK maps to the main fragment. FragmentPagerAdapter
            // calls this only when it has no fragment stored for that position.
            return position == PAGE_BLANK ? blankFragment : mainFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
