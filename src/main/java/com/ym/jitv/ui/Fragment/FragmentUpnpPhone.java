/*
 * Screen for casting phone media to a TV, split into picture, video and music pages in a ViewPager
 * with matching tab labels. The page order (0 picture, 1 video, 2 music) is the index used by
 * onClick, updateTabSelection and refreshCurrentPage, so all three must change together. The
 * select-more button toggles the static multiSelectMode. While that mode is on, tab clicks no
 * longer switch pages, only the current tab stays enabled, and the current page redraws its list
 * and start button. Swiping the pager changes only which tab label is selected.
 */
package com.ym.jitv.ui.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.adapter.FragmentAdapter;
import com.ym.jitv.ui.base.BaseFragment;

import java.util.ArrayList;

/**
 * 投屏Fragment
 */
public class FragmentUpnpPhone extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Static, so its value is shared by every instance and is visible to other classes; initData
     * resets it to false each time the pages are built.
     */
    public static boolean multiSelectMode = false;
    private TitleBar titleBar;
    private Context mContext;
    private LinearLayout titleLayout;
    private ViewPager viewPager;
    private FragmentAdapter pagerAdapter;
    private ArrayList<Fragment> pageFragments;
    private UpnpPictureFragment pictureFragment;
    private UpnpMusicFragment musicFragment;
    private UpnpVideoFragment videoFragment;
    private TextView selectMoreButton;
    private TextView musicTab;
    private TextView videoTab;
    private TextView pictureTab;
    private SearchControlPop popupHelper;
    /**
     * Static index of the page last refreshed; it is written only in refreshCurrentPage, not on
     * every page change.
     */
    public static int currentIndex;

    @Override
    protected int getBaseLayoutId() {
        return R.layout.activity_upnp_tv;
    }

    @Override
    protected void readArguments(Bundle bundle) {

    }

    @Override
    protected void initView() {
        // createTitleBarView builds the title bar from mContext, so it depends on this assignment
        // having happened first.
        mContext = getContext();
        popupHelper = new SearchControlPop(mContext);
        viewPager = (ViewPager) rootView.findViewById(R.id.flt_upnp_content);
        titleLayout = (LinearLayout) rootView.findViewById(R.id.upnp_title);
        selectMoreButton = (TextView) rootView.findViewById(R.id.tv_upnp_select_more);
        musicTab = (TextView) rootView.findViewById(R.id.tv_upnp_music);
        videoTab = (TextView) rootView.findViewById(R.id.tv_upnp_video);
        pictureTab = (TextView) rootView.findViewById(R.id.tv_upnp_picture);
        musicTab.setOnClickListener(this);
        videoTab.setOnClickListener(this);
        pictureTab.setOnClickListener(this);
        selectMoreButton.setOnClickListener(this);
        // Matches the pager starting at item 0, which initData sets.
        pictureTab.setSelected(true);
    }

    @Override
    protected void initData() {
        multiSelectMode = false;
        pageFragments = new ArrayList<>();
        pictureFragment = new UpnpPictureFragment();
        musicFragment = new UpnpMusicFragment();
        videoFragment = new UpnpVideoFragment();
        pageFragments.add(pictureFragment);
        pageFragments.add(videoFragment);
        // The add order fixes the page indices: picture 0, video 1, music 2.
        pageFragments.add(musicFragment);

        pagerAdapter = new FragmentAdapter(getChildFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // With three pages, a limit of two keeps every page alive whichever one is shown, so the
        // fragments held in the fields stay usable for refreshCurrentPage.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected View createTitleBarView() {
        titleBar = new TitleBar.Builder(mContext)
                .withTitle("电视投屏")
                .withBackground(R.color.titlebar_bg)
                .build();
        return titleBar;
    }

    @Override
    public void onStart() {
        super.onStart();
        titleBar.hideLeftImage();
        // Restores the button label from the static flag, which may have changed while this
        // fragment was stopped.
        if (multiSelectMode) {
            selectMoreButton.setText("取消");
        } else {
            selectMoreButton.setText("多选");
        }
    }

    /**
     * 刷新当前页面
     */
    private void refreshCurrentPage() {
        // Any index other than 0 or 1 is treated as the music page, which refreshes its list
        // through refreshList rather than notifyAdapter.
        currentIndex = viewPager.getCurrentItem();
        if (currentIndex == 0) {
            pictureFragment.notifyAdapter();
            pictureFragment.refreshStartButton();
            updateTabEnabled(0);
        } else if (currentIndex == 1) {
            videoFragment.notifyAdapter();
            videoFragment.refreshStartButton();
            updateTabEnabled(1);
        } else {
            musicFragment.refreshList();
            musicFragment.refreshStartButton();
            updateTabEnabled(2);
        }
    }

    /**
     * 更新切换按钮状态
     */
    private void updateTabEnabled(int index) {
        // In multi-select mode only the tab of the current page stays enabled; for example, index
        // 1 leaves only the video tab usable. Outside that mode all three tabs are enabled.
        if (multiSelectMode) {
            if (index == 0) {
                pictureTab.setEnabled(true);
                videoTab.setEnabled(false);
                musicTab.setEnabled(false);
            } else if (index == 1) {
                videoTab.setEnabled(true);
                musicTab.setEnabled(false);
                pictureTab.setEnabled(false);
            } else {
                videoTab.setEnabled(false);
                musicTab.setEnabled(true);
                pictureTab.setEnabled(false);
            }
        } else {
            videoTab.setEnabled(true);
            musicTab.setEnabled(true);
            pictureTab.setEnabled(true);
        }
    }

    /**
     * 在指定View处显示弹窗
     */
    protected void showPopup(View v) {
        if (popupHelper != null) {
            // The popup is told whether Wi-Fi is connected at the moment it opens.
            popupHelper.showAt(v, 0, 0, NetworkUtils.isWifiConnected(getContext()));
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        updateTabSelection(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * 更新切换按钮选择状态
     */
    private void updateTabSelection(int index) {
        pictureTab.setSelected(false);
        videoTab.setSelected(false);
        musicTab.setSelected(false);
        switch (index) {
            case 0:
                pictureTab.setSelected(true);
                break;
            case 1:
                videoTab.setSelected(true);
                break;
            case 2:
                musicTab.setSelected(true);
                break;
            default:
                // An index outside 0 to 2 falls back to the picture tab.
                pictureTab.setSelected(true);
        }
    }

    public TitleBar getTitleBar() {
        return titleBar != null ? titleBar : null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upnp_music:
                // Tab clicks are ignored in multi-select mode, so the page cannot change through
                // the tabs during a selection.
                if (!multiSelectMode) {
                    viewPager.setCurrentItem(2);
                }
                break;
            case R.id.tv_upnp_picture:
                if (!multiSelectMode) {
                    viewPager.setCurrentItem(0);
                }
                break;
            case R.id.tv_upnp_video:
                if (!multiSelectMode) {
                    viewPager.setCurrentItem(1);
                }
                break;
            case R.id.tv_upnp_select_more:
                // Toggling flips the shared flag and updates the label. It then refreshes the
                // current page and the tab states so they follow the new mode.
                multiSelectMode = !multiSelectMode;
                if (multiSelectMode) {
                    selectMoreButton.setText("取消");
                } else {
                    selectMoreButton.setText("多选");
                }
                refreshCurrentPage();
                break;
        }
    }
}
