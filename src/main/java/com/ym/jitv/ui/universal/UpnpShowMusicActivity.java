/*
 * Casts a playlist to a UPnP renderer through the UPnPManager singleton and shows its controls,
 * either as a music list or, when the static isMusicMode flag is false, as a video cover with its
 * title on a black background. The list and starting index come from the intent. Each track change
 * made here (next, previous, a list tap, or an edit from the list dialog) calls the manager as
 * requestSkip, then setPlaylist or setCurrentItem, then requestClear. It then brings the seek bar
 * and the list or cover in line with currentPosition. Progress and track callbacks are registered
 * in onResume, cleared in onDestroy, and posted to the UI thread, and back() stops playback,
 * clears the thumbnail cache and finishes.
 */
package com.ym.jitv.ui.universal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.util.ThumbnailLoader;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.View.UpnpSeekBar;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.Dialog.DialogUpnplist;
import com.ym.jitv.ui.adapter.MusicAdapter;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.jitv.upnp.ConnectionListener;
import com.ym.jitv.upnp.UPnPManager;

import java.util.ArrayList;

public class UpnpShowMusicActivity extends BaseActivity implements ClickFilter,
        DialogUpnpConnect.ConfirmListener, DialogUpnplist.ResultListener,
        MusicAdapter.MusicClickListener, ConnectionListener,
        UPnPManager.PlaybackListener {

    /**
     * Index into playlist of the item shown as playing; setDuration, refreshCoverAndTitle and the
     * list dialog all read it, so it must stay a valid index for the current playlist.
     */
    private int currentPosition;
    private TitleBar titleBar;
    private RecyclerView musicList;
    private MusicAdapter musicAdapter;
    private DialogUpnpConnect connectDialog;

    /**
     * Static, so the launching screen sets it before startActivity (UpnpVideoActivity sets it to
     * false) and it keeps its last value for later launches; initView and each track change branch
     * on it.
     */
    public static boolean isMusicMode = true;

    private ImageView listButton;
    private ImageView nextButton;
    private ImageView playButton;
    private ImageView lastButton;
    private ImageView modeButton;

    /**
     * Replaced by the intent list in handleIntent and by dialog results in onResult; it is what
     * the adapter, the list dialog and UPnPManager are given.
     */
    private ArrayList<IconifiedText> playlist = new ArrayList<>();

    private LinearLayout rootLayout;
    private ImageView videoImage;
    private ImageView videoImageMini;
    /**
     * Tracks whether the renderer should be playing and starts as true; togglePlayPause flips it,
     * and each skip or item tap sets it back to true along with the stop icon.
     */
    private boolean isPlaying = true;

    private String title;
    private UpnpSeekBar seekBar;

    /**
     * initData and togglePlayMode keep this in step with the manager's slideshow, sequential and
     * shuffle flags.
     */
    private int playMode; // 0 重复 1 列表 2 随机

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_show_musics;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Every later playlist.get call runs without a check, so the launcher has to pass a
        // non-empty list under this key.
        playlist = intent.getParcelableArrayListExtra("list");
        // Defaults to 0 when absent; it must index into the list, because initData reads that
        // item's duration right away.
        currentPosition = intent.getIntExtra("currentPosition", 0);
    }

    @Override
    protected void initView() {
        musicList = (RecyclerView) findViewById(R.id.rv_upnp_show_music);
        musicList.setLayoutManager(new LinearLayoutManager(this));

        listButton = (ImageView) findViewById(R.id.iv_upnp_music_list);
        nextButton = (ImageView) findViewById(R.id.iv_upnp_music_next);
        playButton = (ImageView) findViewById(R.id.iv_upnp_music_play);
        lastButton = (ImageView) findViewById(R.id.iv_upnp_music_last);
        modeButton = (ImageView) findViewById(R.id.iv_upnp_music_recycle);
        seekBar = (UpnpSeekBar) findViewById(R.id.upnp_seekbar);

        listButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        modeButton.setOnClickListener(this);
        rootLayout = (LinearLayout) findViewById(R.id.rv_upnp_show_music_boss);
        videoImage = (ImageView) findViewById(R.id.iv_upnp_show_video_image);
        videoImageMini = (ImageView) findViewById(R.id.iv_upnp_show_video_image_mini);
        // The mode is chosen once here, and the title picked in each branch is what
        // createTitleBarView puts into the title bar.
        if (isMusicMode) {
            musicList.setVisibility(View.VISIBLE);
            videoImage.setVisibility(View.GONE);
            videoImageMini.setVisibility(View.GONE);
            title = "音乐";
            rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            rootLayout.setBackgroundColor(Color.parseColor("#000000"));
            musicList.setVisibility(View.GONE);
            videoImage.setVisibility(View.VISIBLE);
            videoImageMini.setVisibility(View.VISIBLE);
            title = "视频";
        }
    }

    @Override
    protected void initData() {
        // Seeds the seek bar with the starting item's duration before any progress callback
        // arrives.
        setDuration(currentPosition);
        // Starts in mode 1, with slideshow and sequential on and shuffle off, the same flags
        // togglePlayMode writes when it enters mode 1, so the mode button's cycle begins from
        // there.
        playMode = 1;
        UPnPManager.getInstance().slideshow = true;
        UPnPManager.getInstance().sequential = true;
        UPnPManager.getInstance().shuffle = false;

        // Nothing is set between skip and clear here, since UpnpVideoActivity calls setPlaylist
        // before it starts this activity.
        UPnPManager.getInstance().requestSkip();
        UPnPManager.getInstance().requestClear();
    }

    /** 视频模式下刷新封面和标题 */
    private void refreshCoverAndTitle() {
        // The bitmap returned now is shown at once, and the callback shows one delivered later;
        // both paths fall back to the placeholder shape when the bitmap is null.
        Bitmap bitmap = ThumbnailLoader.getInstance().loadVideoThumbnail(playlist.get(currentPosition).getPath(),
                videoImage.getLayoutParams().width,
                videoImage.getLayoutParams().height, new ThumbnailLoader.ThumbnailCallback() {

                    @Override
                    public void onThumbnailLoaded(Bitmap bitmap, String path) {
                        if (bitmap != null) {
                            videoImage.setImageBitmap(bitmap);
                        } else {
                            videoImage.setImageResource(R.drawable.shape_upnp_image_bg);
                        }
                    }
                });
        if (bitmap != null) {
            videoImage.setImageBitmap(bitmap);
        } else {
            videoImage.setImageResource(R.drawable.shape_upnp_image_bg);
        }
        // In video mode the title bar follows the current item's text; in music mode it keeps the
        // title chosen in initView.
        titleBar.setTitle(playlist.get(currentPosition).getText());
    }

    private void setDuration(int position) {
        // Fails if position is out of range for playlist; callers pass currentPosition after it
        // has been wrapped or set.
        seekBar.setDuration(playlist.get(position).getDuration());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and cleared only in onDestroy, so callbacks still arrive
        // while the activity is paused.
        UPnPManager.getInstance().setConnectionListener(this);
        UPnPManager.getInstance().setPlaybackListener(this);
        if (isMusicMode) {
            // A new adapter is built on each resume, so the list shows playlist as it is then,
            // including any replacement made by onResult.
            musicAdapter = new MusicAdapter(this, playlist);
            musicList.setAdapter(musicAdapter);
            musicAdapter.setOnItemClickListener(this);
        } else {
            refreshCoverAndTitle();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the singleton stops calling into this destroyed activity.
        UPnPManager.getInstance().setConnectionListener(null);
        UPnPManager.getInstance().setPlaybackListener(null);
        super.onDestroy();
    }

    @Override
    protected View createTitleBarView() {
        ImageView reserve = new ImageView(this);
        reserve.setVisibility(View.GONE);

        titleBar = new TitleBar.Builder(this)
                .withTitle(title)
                .addTaggedView(reserve, "TV")
                .withBackground(R.color.titlebar_bg)
                .withClickFilter(this)
                .build();

        return titleBar;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.iv_upnp_music_list:
                DialogUpnplist dialogUpnplist = new DialogUpnplist();
                // The dialog gets the current list and index, and its result comes back through
                // onResult.
                dialogUpnplist.setData(playlist, currentPosition, this);
                dialogUpnplist.setResultListener(this);
                dialogUpnplist.show(getSupportFragmentManager(), "");
                break;

            case R.id.iv_upnp_music_next:
                skipTrack(1);
                break;

            case R.id.iv_upnp_music_play:
                togglePlayPause();
                break;

            case R.id.iv_upnp_music_last:
                skipTrack(-1);
                break;

            case R.id.iv_upnp_music_recycle:
                togglePlayMode();
                break;
        }
    }

    /**
     * Cycles 0 → 1 → 2 → 0. Each step writes all three manager flags, so no flag carries over from
     * the previous mode: 1 is slideshow plus sequential, 2 is slideshow plus shuffle, and 0 turns
     * all three off.
     */
    private void togglePlayMode() {
        if (playMode == 0) {
            // 重复->列表
            playMode = 1;
            UPnPManager.getInstance().slideshow = true;
            UPnPManager.getInstance().sequential = true;
            UPnPManager.getInstance().shuffle = false;
            modeButton.setImageResource(R.mipmap.icon_upnp_model);
            Toast.makeText(this, "列表播放", Toast.LENGTH_SHORT).show();

        } else if (playMode == 1) {
            // 列表 -> 随机
            playMode = 2;
            UPnPManager.getInstance().slideshow = true;
            UPnPManager.getInstance().sequential = false;
            UPnPManager.getInstance().shuffle = true;
            modeButton.setImageResource(R.mipmap.icon_upnp_model_random);
            Toast.makeText(this, "随机播放", Toast.LENGTH_SHORT).show();

        } else if (playMode == 2) {
            // 随机 -> 重复
            playMode = 0;
            UPnPManager.getInstance().slideshow = false;
            UPnPManager.getInstance().sequential = false;
            UPnPManager.getInstance().shuffle = false;
            modeButton.setImageResource(R.mipmap.icon_upnp_model_one);
            Toast.makeText(this, "重复播放", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the list goes into the bundle; currentPosition, playMode and isPlaying are not
        // saved.
        outState.putParcelableArrayList("list", playlist);
    }

    private void skipTrack(int diff) {
        // Wraps at both ends. With 5 items, +1 from index 4 gives 5 ≥ 5, so it goes to 0; −1 from
        // index 0 gives −1, so it goes to 4.
        int targetPosition = currentPosition + diff;
        if (targetPosition < 0) {
            currentPosition = playlist.size() - 1;
        } else if (targetPosition >= playlist.size()) {
            currentPosition = 0;
        } else {
            currentPosition = currentPosition + diff;
        }
        UPnPManager.getInstance().requestSkip();
        // Resends the whole list with the new index between skip and clear, where onItemClick
        // sends only the single item.
        UPnPManager.getInstance().setPlaylist(playlist, currentPosition);
        UPnPManager.getInstance().requestClear();
        setDuration(currentPosition);
        // A skip leaves the renderer playing, so the button shows the stop icon even if playback
        // had been paused.
        isPlaying = true;
        playButton.setImageResource(R.mipmap.icon_upnp_stop);
        if (isMusicMode) {
            // Music mode jumps the list without animation here, while onTrackChanged scrolls
            // smoothly.
            musicList.scrollToPosition(currentPosition);
        } else {
            refreshCoverAndTitle();
        }
    }

    private void togglePlayPause() {
        // The icon shows what the next tap will do: play while paused, stop while playing.
        if (isPlaying) {
            playButton.setImageResource(R.mipmap.icon_upnp_play);
            try {
                UPnPManager.getInstance().pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playButton.setImageResource(R.mipmap.icon_upnp_stop);
            try {
                UPnPManager.getInstance().resume();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        isPlaying = !isPlaying;
    }

    @Override
    public void onBackPressed() {
        back();
        super.onBackPressed();
    }

    private void showExitDialog() {
        connectDialog = new DialogUpnpConnect();
        connectDialog.setContent("退出提示", "是否退出当前电视投屏？", "取消", "确定");
        connectDialog.setCallback(this);
        connectDialog.show(getSupportFragmentManager(), "");
    }

    @Override
    public boolean allowClick(int id) {
        switch (id) {
            case 53:
                back();
                break;
        }
        return false;
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        // Only a new connection restarts the manager and gives it this device's Wi-Fi address; a
        // lost connection is ignored.
        if (isConnected) {
            UPnPManager.getInstance().startWithUid("");
            UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(), 10001);
        }
    }

    @Override
    public void onDialogClick(View view) {
        // Confirming the dialog built in showExitDialog ends the session the same way as the back
        // key.
        back();
    }

    private void back() {
        // Stops the manager before finishing, so leaving this screen ends playback on the
        // renderer.
        UPnPManager.getInstance().stop();
        ThumbnailLoader.getInstance().clearCache();
        finish();
    }

    @Override
    public void onProgress(final int position, final int duration) {
        // Called on the manager's playback thread, so the views are updated on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seekBar != null) {
                    seekBar.updateProgress(position, duration);
                }
            }
        });
    }

    String TAG = "UpnpShowMusicActivity";

    /**
     * currentPosition is assigned on the UI thread along with the view work, both posted with
     * runOnUiThread, so this callback may arrive off the main thread.
     */
    @Override
    public void onTrackChanged(final int position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                currentPosition = position;
                Log.e(TAG, "currentPosition back " + currentPosition);
                // The index comes from the renderer, so music mode scrolls to it smoothly and
                // video mode reloads the cover and title for it.
                if (isMusicMode) {
                    musicList.smoothScrollToPosition(position);
                } else {
                    refreshCoverAndTitle();
                }
            }
        });
    }

    @Override
    public void onResult(ArrayList<IconifiedText> files, boolean slideShow) {
        // An empty result ends the session through back(), because nothing is left to play.
        if (files.size() > 0) {
            // Captured before playlist is replaced so the same item can be found again in the new
            // list.
            IconifiedText playing = playlist.get(currentPosition);
            playlist = files;
            // With slideShow, playback restarts at the first item of the new list using the same
            // skip, set and clear sequence as skipTrack.
            if (slideShow) {
                currentPosition = 0;
                UPnPManager.getInstance().requestSkip();
                UPnPManager.getInstance().setPlaylist(playlist, 0);
                UPnPManager.getInstance().requestClear();
            } else {
                // The playing item was kept, so it goes on at its place in the new list.
                currentPosition = playlist.indexOf(playing);
                UPnPManager.getInstance().setPlaylist(playlist, currentPosition);
            }

            if (isMusicMode) {
                // Updates the adapter created in onResume; video mode never creates one, so it
                // takes the other branch.
                musicAdapter.setData(playlist);
                musicAdapter.notifyDataSetChanged();
            } else {
                refreshCoverAndTitle();
            }
        } else {
            back();
        }
    }

    @Override
    public void onItemClick(int position) {
        // Hands the manager only the tapped item and its index, instead of resending the whole
        // list as skipTrack does.
        currentPosition = position;
        UPnPManager.getInstance().requestSkip();
        UPnPManager.getInstance().setCurrentItem(playlist.get(position), position);
        UPnPManager.getInstance().requestClear();
        isPlaying = true;
        playButton.setImageResource(R.mipmap.icon_upnp_stop);
        Log.e(TAG, "currentPosition onItemClick " + currentPosition);
    }
}
