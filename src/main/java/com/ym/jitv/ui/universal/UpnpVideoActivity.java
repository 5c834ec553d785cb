/*
 * Lists the videos of one group passed in the intent, starts casting them to the connected box
 * through UPnPManager, and opens UpnpShowMusicActivity in video mode. In multi-select mode
 * (FragmentUpnpPhone.multiSelectMode) a tap toggles an item's selected flag, the select-all bar
 * and cast button are shown, and casting sends the selected items starting at index 0. Otherwise a
 * tap casts the whole list starting at the tapped item. Each selection is written both to
 * videoItems and, at the same index, to the path list of UpnpVideoFragment.videoList at
 * listPosition, so the two lists must match in length and order.
 */
package com.ym.jitv.ui.universal;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.Fragment.UpnpVideoFragment;
import com.ym.jitv.ui.adapter.UpnpVideoAdapter;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.jitv.upnp.ConnectionListener;
import com.ym.jitv.upnp.UPnPManager;

import java.util.ArrayList;

public class UpnpVideoActivity extends BaseActivity implements ClickFilter,
        DialogUpnpConnect.ConfirmListener, UpnpVideoAdapter.VideoSelectListener,
        ConnectionListener {

    private TitleBar titleBar;
    /**
     * Rebuilt by collectSelectedItems from the fragment's path list rather than from videoItems;
     * it becomes the playlist for multi-select casts.
     */
    private ArrayList<IconifiedText> selectedItems = new ArrayList<>();
    private RecyclerView videoList;
    private UpnpVideoAdapter videoAdapter;
    private TextView selectAllButton;
    /**
     * Static, reset to false in initView; onResume sets it to true when the fragment marks this
     * group as selectAll.
     */
    public static boolean allSelected = false;
    private RelativeLayout selectAllLayout;
    private TextView castButton;
    private DialogUpnpConnect connectDialog;
    private SearchControlPop popupMenu;

    private String title;
    private ArrayList<IconifiedText> videoItems;
    /**
     * Index of this screen's group in UpnpVideoFragment.videoList; every selection write and read
     * goes through it.
     */
    private int listPosition;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_select_video_music;
    }

    @Override
    protected void handleIntent(Intent intent) {
        videoItems = intent.getParcelableArrayListExtra("list");
        listPosition = intent.getIntExtra("listPosition", 0);
        title = intent.getStringExtra("title");
    }

    @Override
    protected void initView() {
        popupMenu = new SearchControlPop(this);
        videoList = (RecyclerView) findViewById(R.id.rv_upnp_video);
        videoList.setLayoutManager(new LinearLayoutManager(this));
        selectAllLayout = (RelativeLayout) findViewById(R.id.llt_top_selectAll);
        selectAllButton = (TextView) findViewById(R.id.tv_upnp_list_selectAll);
        castButton = (TextView) findViewById(R.id.tv_upnp_startUpnp);

        castButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        // Registered in initView and never cleared by this activity; UpnpShowMusicActivity sets
        // itself in its own onResume.
        UPnPManager.getInstance().setConnectionListener(this);
        allSelected = false;

        // The select-all bar appears only in multi-select mode; onResume sets the cast button's
        // visibility.
        if (FragmentUpnpPhone.multiSelectMode) {
            selectAllLayout.setVisibility(View.VISIBLE);
        } else {
            selectAllLayout.setVisibility(View.GONE);
        }

        // The shared layout also holds a music list and a letter bar, which this video screen
        // hides.
        findViewById(R.id.rv_upnp_video).setVisibility(View.VISIBLE);
        findViewById(R.id.rv_upnp_music).setVisibility(View.GONE);
        findViewById(R.id.letter_bar).setVisibility(View.GONE);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onResume() {
        super.onResume();
        if (FragmentUpnpPhone.multiSelectMode) {
            castButton.setVisibility(View.VISIBLE);
            // First enables the cast button from the per-item flags, then the group's selectAll
            // flag overrides that with the enabled state and the cancel-all label.
            setCastEnabled(hasSelection());
            if (UpnpVideoFragment.videoList.get(listPosition).selectAll) {
                selectAllButton.setText("取消全选");
                setCastEnabled(true);
                allSelected = true;
            }
        } else {
            castButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilt on each start from videoItems, so flags changed by toggleSelectAll or by item
        // taps show after returning.
        videoAdapter = new UpnpVideoAdapter(this, videoItems);
        videoAdapter.setListener(this);
        videoList.setAdapter(videoAdapter);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Both flags move together: selected gives the highlighted look, and clickable decides whether
     * a tap reaches onClick at all.
     */
    private void setCastEnabled(boolean enabled) {
        if (enabled) {
            castButton.setSelected(true);
            castButton.setClickable(true);
        } else {
            castButton.setSelected(false);
            castButton.setClickable(false);
        }
    }

    private void syncSelectionToFragment() {
        // Copies each item's flag to the fragment entry with the same index, then rebuilds
        // selectedItems from those entries; with 3 videos where only index 1 is selected,
        // selectedItems ends up holding just the fragment's entry 1.
        for (int i=0; i<videoItems.size(); i++) {
            if (videoItems.get(i).selected) {
                UpnpVideoFragment.videoList.get(listPosition).getPathList().get(i)
                        .selected = true;
            } else {
                UpnpVideoFragment.videoList.get(listPosition).getPathList().get(i)
                        .selected = false;
            }
        }
        collectSelectedItems();
    }

    private void collectSelectedItems() {
        selectedItems.clear();
        for (int i=0; i<UpnpVideoFragment.videoList.get(listPosition).getPathList().size(); i++) {
            if (UpnpVideoFragment.videoList.get(listPosition).getPathList().get(i).selected) {
                selectedItems.add(UpnpVideoFragment.videoList.get(listPosition).getPathList().get(i));
            }
        }
    }

    /**
     * Stops at the first selected item; an empty list gives false.
     */
    private boolean hasSelection() {
        boolean hasSelected = false;
        for (int i=0; i<videoItems.size(); i++) {
            if (videoItems.get(i).selected) {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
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
        switch (v.getId()) {
            case R.id.tv_upnp_list_selectAll:
                toggleSelectAll();
                break;

            case R.id.tv_upnp_startUpnp:
                startCast(0);
                break;
        }
    }

    private void toggleSelectAll() {
        // Flips the shared flag, applies it to every item in both lists, and hands the list back
        // to the adapter; the cast button ends up enabled only when everything is selected.
        allSelected = !allSelected;
        if (allSelected) {
            selectAllButton.setText("取消全选");
            setCastEnabled(true);
        } else {
            selectAllButton.setText("全选");
            setCastEnabled(false);
        }
        for (int i=0; i<videoItems.size(); i++) {
            videoItems.get(i).selected = allSelected;
            UpnpVideoFragment.videoList.get(listPosition).getPathList().get(i).selected = allSelected;
        }
        videoAdapter.setData(videoItems);
    }

    private void startCast(int targetPosition) {
        // Without a connected box nothing is cast and the connect dialog appears; confirming it
        // leads to onDialogClick.
        if (!SearchDeviceManager.isBoxConnected()) {
            connectDialog = new DialogUpnpConnect();
            connectDialog.setHighlightRight(true);
            connectDialog.setCallback(this);
            connectDialog.show(getSupportFragmentManager(), "");
        } else {
            // The box's IP is passed as the render id, and the local Wi-Fi address is given to the
            // manager before start().
            UPnPManager.getInstance().setRenderUuid(SearchDeviceManager.currentBox.getIp());
            UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(), 10001);
            UPnPManager.getInstance().start();

            Intent intent = new Intent(UpnpVideoActivity.this, UpnpShowMusicActivity.class);
            // Set before startActivity so that the next screen's initView picks video mode.
            UpnpShowMusicActivity.isMusicMode = false;

            if (FragmentUpnpPhone.multiSelectMode) {
                syncSelectionToFragment();
                // If nothing ends up selected, no screen is opened, although the manager has
                // already been started.
                if (selectedItems.size() != 0) {
                    intent.putExtra("list", selectedItems);
                    // Multi-select casts begin at index 0, the only value onClick passes.
                    UPnPManager.getInstance().setPlaylist(selectedItems, targetPosition);
                    intent.putExtra("currentPosition", targetPosition);
                    startActivity(intent);
                }
            } else {
                intent.putExtra("list", videoItems);
                // A single tap casts the full list, starting at the tapped index.
                UPnPManager.getInstance().setPlaylist(videoItems, targetPosition);
                intent.putExtra("currentPosition", targetPosition);
                startActivity(intent);
            }
        }
    }

    @Override
    public boolean allowClick(int id) {
        // Id 53 finishes this screen and id 100 opens the popup menu below the title bar; false is
        // returned for every id.
        switch (id) {
            case 53:
                finish();
                break;
            case 100:
                showMenu(titleBar);
                break;
        }
        return false;
    }

    protected void showMenu(View anchor) {
        if (popupMenu != null) {
            popupMenu.showAt(anchor, 0, 0, NetworkUtils.isWifiConnected(this));
        }
    }

    @Override
    public void onConnectionChanged(boolean isConnected) {
        if (isConnected) {
            UPnPManager.getInstance().startWithUid("");
            UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(), 10001);
        }
    }

    @Override
    public void onDialogClick(View view) {
        // The menu is anchored to the title bar when one exists, and otherwise to the clicked
        // dialog view.
        if (titleBar != null) {
            showMenu(titleBar);
        } else if (popupMenu != null) {
            popupMenu.showAt(view, 0, 0, NetworkUtils.isWifiConnected(this));
        }
    }

    @Override
    public void onItemSelectChanged(int position, boolean selected) {
        // In multi-select mode a tap only updates the flag at that index in both lists and
        // rechecks the cast button; otherwise it casts from that position at once.
        if (FragmentUpnpPhone.multiSelectMode) {
            videoItems.get(position).selected = selected;
            UpnpVideoFragment.videoList.get(listPosition).getPathList().get(position).selected = selected;
            setCastEnabled(hasSelection());
        } else {
            startCast(position);
        }
    }
}
