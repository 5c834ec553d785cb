/*
 * Shows a list of pictures and videos in a swipeable pager with a horizontal thumbnail strip below
 * it, and keeps both in step with the playlist held by the UPnPManager singleton. A swipe, a
 * thumbnail tap or a track change reported by the manager each update the selection, the counter
 * and the seek bar, and move the manager's current item. The buttons switch among three play
 * modes, start or pause the slideshow, set the slide interval and open a list screen whose result
 * can replace the whole list. Leaving the screen stops the manager and clears its slideshow flags
 * before finishing.
 */
package com.ym.jitv.ui.universal;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.util.ThumbnailLoader;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.View.UpnpRecyclerView;
import com.ym.jitv.View.UpnpSeekBar;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.Dialog.DialogUpnpSelectTime;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.adapter.ShowPictureAdapter;
import com.ym.jitv.ui.adapter.ShowPictureViewPagerAdapter;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.jitv.upnp.ConnectionListener;
import com.ym.jitv.upnp.UPnPManager;

import java.util.ArrayList;

public class UpnpShowImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener,
        UpnpRecyclerView.OnItemScrollChangeListener, DialogUpnpConnect.ConfirmListener,
        DialogUpnpSelectTime.TimeSelectListener, ShowPictureAdapter.OnItemClickListener, ConnectionListener, UPnPManager.PlaybackListener {

    public static final int REQUEST_CODE = 53;

    /**
     * Shared by both adapters and passed to UPnPManager as the playlist; onActivityResult replaces
     * it with the list the list screen returns.
     */
    private ArrayList<IconifiedText> imageList;
    private ArrayList<ImageView> imageViews = new ArrayList<>();

    private UpnpRecyclerView recyclerView;
    private ViewPager viewPager;
    private ShowPictureViewPagerAdapter pagerAdapter;
    private ShowPictureAdapter listAdapter;
    private DialogUpnpConnect connectDialog;
    /**
     * Request code for the list screen; onActivityResult only handles results that carry this
     * code.
     */
    private int listRequestCode = 3030;

    private ImageView nextTimeButton, toListButton, recycleButton;
    private TextView autoPlayText, positionText, countText;
    /**
     * 0 plays with sequential and shuffle both off, 1 plays sequentially, 2 shuffles;
     * switchPlayMode steps through them in the order 0, 1, 2, 0.
     */
    private int playMode;
    private UpnpSeekBar seekBar;
    private ImageView backButton;

    /**
     * Index into imageList of the item shown now, used for the pager, the strip selection, the
     * counter and the manager's current item.
     */
    private int currentPosition;
    private boolean ignoreScroll = false;
    /**
     * Set by onActivityResult and consumed by refreshLists, so the adapters reload once after the
     * list screen returns.
     */
    private boolean needsRefresh = false;
    /**
     * Defaults to 5 and is replaced by the value from the time dialog, which is also passed to the
     * manager.
     */
    private int interval = 5;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_show_images;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // The same two extra keys are used when this screen starts the list screen, so both
        // screens share the list and position format; without a position extra, the first item is
        // shown.
        imageList = intent.getParcelableArrayListExtra("list");
        currentPosition = intent.getIntExtra("currentPosition", 0);
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_showing_images);
        viewPager.addOnPageChangeListener(this);

        recyclerView = (UpnpRecyclerView) findViewById(R.id.rv_npnp_show_image);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

        nextTimeButton = (ImageView) findViewById(R.id.iv_upnp_next_time);
        toListButton = (ImageView) findViewById(R.id.iv_upnp_to_list);
        autoPlayText = (TextView) findViewById(R.id.tv_upnp_play_auto);
        recycleButton = (ImageView) findViewById(R.id.iv_upnp_music_recycle);
        recycleButton.setOnClickListener(this);
        nextTimeButton.setOnClickListener(this);
        toListButton.setOnClickListener(this);
        autoPlayText.setOnClickListener(this);

        seekBar = (UpnpSeekBar) findViewById(R.id.upnp_seekbar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        positionText = (TextView) findViewById(R.id.tv_current_position);
        countText = (TextView) findViewById(R.id.tv_upnp_count);
    }

    @Override
    protected void initData() {
        // The pager adapter receives the pager's measured width and height as they are at this
        // moment.
        pagerAdapter = new ShowPictureViewPagerAdapter(this, imageList, viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());
        viewPager.setAdapter(pagerAdapter);

        listAdapter = new ShowPictureAdapter(this, imageList);
        recyclerView.setAdapter(listAdapter);

        // The selection is set before the pager and strip move, so the first drawn thumbnail is
        // already highlighted.
        listAdapter.setSelectedPosition(currentPosition);
        listAdapter.setOnItemClickListener(this);
        recyclerView.setOnItemScrollChangeListener(this);

        viewPager.setCurrentItem(currentPosition);
        recyclerView.scrollToPosition(currentPosition);

        // Each time this screen changes the manager's item or playlist, it wraps the change in
        // requestSkip before and requestClear after.
        UPnPManager.getInstance().requestSkip();
        UPnPManager.getInstance().setPlaylist(imageList, currentPosition);
        UPnPManager.getInstance().requestClear();

        // In multi-select mode the slideshow starts right away and the button offers pause;
        // otherwise the slideshow is off and the button offers auto-play.
        if (FragmentUpnpPhone.multiSelectMode) {
            UPnPManager.getInstance().enableSlideshow();
            UPnPManager.getInstance().sequential = true;
            UPnPManager.getInstance().shuffle = false;
            autoPlayText.setText("暂停播放");
        } else {
            UPnPManager.getInstance().slideshow = false;
            UPnPManager.getInstance().sequential = true;
            UPnPManager.getInstance().shuffle = false;
            autoPlayText.setText("自动播放");
        }


        // Matches the sequential-on, shuffle-off flags set above, so the play mode and the manager
        // agree from the start.
        playMode = 1;

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The listeners are registered on every resume and cleared only in onDestroy, so manager
        // callbacks keep arriving while the screen is paused.
        UPnPManager.getInstance().setConnectionListener(this);
        UPnPManager.getInstance().setPlaybackListener(this);
        refreshLists();
        updateForPosition(currentPosition);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        UPnPManager.getInstance().setConnectionListener(null);
        UPnPManager.getInstance().setPlaybackListener(null);
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        BaseApplication.getInstance().setActivity(this);
        refreshLists();
    }

    /**
     * Called from onStart and onResume: older platforms hand the list screen's result over before
     * onStart, newer ones between onStart and onResume.
     */
    private void refreshLists() {
        if (needsRefresh) {
            needsRefresh = false;
            // Pages are removed before the adapter is notified, so pages built from the old list
            // are not left in the pager.
            viewPager.removeAllViews();
            pagerAdapter.setData(imageList);
            pagerAdapter.notifyDataSetChanged();

            listAdapter.setData(imageList);
            listAdapter.notifyDataSetChanged();
            viewPager.setCurrentItem(currentPosition);
        }
    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View view, int id) {
        switch (id) {
            case R.id.iv_back:
                back();
                break;
            case R.id.iv_upnp_music_recycle:
                switchPlayMode();
                break;
            case R.id.tv_upnp_play_auto:
                toggleAutoPlay();
                break;
            case R.id.iv_upnp_next_time:
                showTimeDialog();
                break;
            case R.id.iv_upnp_to_list:
                // The list screen gets the current list and position; its result comes back
                // through onActivityResult with listRequestCode.
                Intent intent = new Intent(this, UpnpImageListActivity.class);
                intent.putExtra("list", imageList);
                intent.putExtra("currentPosition", currentPosition);
                startActivityForResult(intent, listRequestCode);
                break;
            default:
                break;
        }
    }

    private void toggleAutoPlay() {
        // Whenever the slideshow starts, the sequential and shuffle flags are set again from
        // playMode, so the manager plays in the mode the button last showed.
        if (UPnPManager.getInstance().slideshow) {
            UPnPManager.getInstance().disableSlideshow();
            autoPlayText.setText("自动播放");
        } else {
            UPnPManager.getInstance().enableSlideshow();
            if (playMode == 0) {
                UPnPManager.getInstance().sequential = false;
                UPnPManager.getInstance().shuffle = false;
            } else if (playMode == 1) {
                UPnPManager.getInstance().sequential = true;
                UPnPManager.getInstance().shuffle = false;
            } else if (playMode == 2) {
                UPnPManager.getInstance().sequential = false;
                UPnPManager.getInstance().shuffle = true;
            }
            autoPlayText.setText("暂停播放");
        }
    }

    private void showTimeDialog() {
        DialogUpnpSelectTime time=new DialogUpnpSelectTime();
        time.setCallback(this);
        time.show(getSupportFragmentManager(),"");
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This handles swipes and setCurrentItem calls; the old and new rows are both notified so
        // the old highlight goes away and the new one appears.
        if (!ignoreScroll) {
            listAdapter.setSelectedPosition(position);
            listAdapter.notifyItemChanged(currentPosition);
            currentPosition = position;
            listAdapter.notifyItemChanged(currentPosition);
            recyclerView.scrollToPosition(currentPosition);

            UPnPManager.getInstance().requestSkip();
            UPnPManager.getInstance().setCurrentItem(imageList.get(position), position);
            UPnPManager.getInstance().requestClear();
        }
        // Runs even when ignoreScroll is set, so the counter and seek bar follow every page
        // change.
        updateForPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void switchPlayMode() {
        // If the slideshow is running, a skip and clear are sent before the mode flags change.
        if (UPnPManager.getInstance().slideshow) {//播放自动播放中
            UPnPManager.getInstance().requestSkip();
            UPnPManager.getInstance().requestClear();
        }

        // Example: from mode 1 (sequential) a tap sets mode 2, turns shuffle on, shows the random
        // icon and a random-play toast.
        if (playMode == 0) {
            playMode = 1;
            UPnPManager.getInstance().sequential = true;
            UPnPManager.getInstance().shuffle = false;
            recycleButton.setImageResource(R.mipmap.icon_upnp_model);
            Toast.makeText(this, "列表播放", Toast.LENGTH_SHORT).show();

        } else if (playMode == 1) {
            playMode = 2;
            UPnPManager.getInstance().sequential = false;
            UPnPManager.getInstance().shuffle = true;
            recycleButton.setImageResource(R.mipmap.icon_upnp_model_random);
            Toast.makeText(this, "随机播放", Toast.LENGTH_SHORT).show();

        } else if (playMode == 2) {
            playMode = 0;
            UPnPManager.getInstance().sequential = false;
            UPnPManager.getInstance().shuffle = false;
            recycleButton.setImageResource(R.mipmap.icon_upnp_model_one);
            Toast.makeText(this, "重复播放", Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * isExit chooses between the exit prompt and the playback-finished prompt; both use this
     * screen as callback, and confirming leads to onDialogClick.
     */
    private void showExitDialog(boolean isExit) {
        connectDialog = new DialogUpnpConnect();
        if (isExit) {
            connectDialog.setContent("退出提示", "是否退出当前电视投屏？",
                    "取消", "确定");
        } else {
            connectDialog.setContent("结束投屏", "已播放完毕，是否结束投屏？",
                    "取消", "确定");
        }
        connectDialog.setCallback(this);
        connectDialog.show(getSupportFragmentManager(),"");

    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // On reconnection the manager is restarted and given this device's Wi-Fi address with port
        // 10001.
        if (connected) {
            UPnPManager.getInstance().startWithUid("");
            UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(), 10001);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // The manager moves to the tapped item before the pager does, and the pager's move then
        // triggers onPageSelected.
        listAdapter.setSelectedPosition(position);
        listAdapter.notifyItemChanged(currentPosition);
        currentPosition = position;

        UPnPManager.getInstance().requestSkip();
        UPnPManager.getInstance().setCurrentItem(imageList.get(position), position);
        UPnPManager.getInstance().requestClear();

        listAdapter.notifyItemChanged(currentPosition);
        viewPager.setCurrentItem(position);
        updateForPosition(position);
    }

    private void updateForPosition(int position) {
        final IconifiedText item = imageList.get(position);
        // Only items whose MIME type contains "video/mp4" show the seek bar; all other items hide
        // it.
        final boolean isVideo = item.getMimeType().contains("video/mp4");

        updateCounter(currentPosition);
        setSeekBarVisible(isVideo);
    }

    @Override
    public void onItemScrollChanged(View view, int position) {

    }

    @Override
    public void onProgress(final int progress, final int max) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seekBar != null) {
                    seekBar.updateProgress(progress, max);
                }
            }
        });
    }

    @Override
    public void onTrackChanged(int position) {
        // A final copy is needed so the anonymous Runnable can read the position.
        final int position1 = position;
        // Set on the UI thread just before the setCurrentItem call below, which fires
        // onPageSelected, so that it skips sending the same item back to UPnPManager. It is
        // cleared only at the end of the runnable.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listAdapter.setSelectedPosition(position1);
                listAdapter.notifyItemChanged(currentPosition);
                currentPosition = position1;
                listAdapter.notifyItemChanged(currentPosition);
                ignoreScroll = true;
                viewPager.setCurrentItem(currentPosition);
                recyclerView.scrollToPosition(currentPosition);
                updateCounter(currentPosition);
                ignoreScroll = false;
            }
        });
    }

    private void updateCounter(int position) {
        // Example: with 5 items and position 2, the counter reads "3" followed by "/5".
        countText.setText("/" + imageList.size());
        positionText.setText((position + 1) + "");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the list screen started with listRequestCode are handled. The adapters
        // are reloaded later in onStart or onResume through needsRefresh.
        if (requestCode == listRequestCode && resultCode == UpnpImageListActivity.resultCode) {
            // The shown item's path is read before imageList is replaced, so the item can be found
            // again in the new list.
            String shownPath = imageList.get(currentPosition).getPath();
            imageList = data.getParcelableArrayListExtra("list");
            boolean deleted = data.getBooleanExtra("deleted", false);
            needsRefresh = true;

            // After a deletion of the shown picture, playback restarts from index 0. Without one,
            // the shown picture keeps playing at its place in the returned list.
            if (deleted) {
                currentPosition = 0;
                UPnPManager.getInstance().requestSkip();
                UPnPManager.getInstance().setPlaylist(imageList, 0);
                UPnPManager.getInstance().requestClear();
            } else {
                // If the path occurs more than once, the last match wins; if it is not found,
                // currentPosition keeps its old value.
                for (int i = 0; i < imageList.size(); i++) {
                    if (imageList.get(i).getPath().equals(shownPath)) {
                        currentPosition = i;
                    }
                }
                // Unlike the deleted case, this playlist update is not wrapped in requestSkip and
                // requestClear.
                UPnPManager.getInstance().setPlaylist(imageList, currentPosition);
            }
        }
    }


    public void setSeekBarVisible(boolean isVisible) {
        // The seek bar is removed from layout with GONE, not INVISIBLE, when hidden.
        if (isVisible) {
            seekBar.setVisibility(View.VISIBLE);
        } else {
            seekBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDialogClick(View view) {
        //结束投屏或者退出当前电视投屏都直接返回上级列表
        back();
    }

    private void back() {
        // The back button, the system back key and the dialog confirmation all end here, so remote
        // playback stops and the slideshow flags reset on every exit path.
        UPnPManager.getInstance().stop();

        UPnPManager.getInstance().slideshow = false;
        UPnPManager.getInstance().sequential = false;
        // The thumbnail cache is cleared before finish so its thumbnails are dropped when this
        // screen is left.
        ThumbnailLoader.getInstance().clearCache();
        finish();
    }

    @Override
    public void onTimeSelected(int interval) {
        // The new interval goes to the manager, and resetCount is called after it.
        this.interval = interval;
        UPnPManager.getInstance().setImageDuration(this.interval);
        UPnPManager.getInstance().resetCount();
    }

}
