/*
 * Shows one folder of phone pictures in a four-column grid and casts pictures to the connected box
 * over UPnP. The folder's list comes from the intent or, when the "list" extra is missing, from
 * UpnpPictureFragment.pictureList at a folder index kept in a static field. In multi-select mode,
 * horizontal drags, the select-all button and the adapter's selection callback set selected flags
 * on imageList and on the folder's entries in pictureList. The play button then casts the selected
 * pictures of every folder. Outside that mode, tapping a picture casts this folder from that
 * position. Playback needs SearchDeviceManager.isBoxConnected, and otherwise shows a connect
 * dialog.
 */
package com.ym.jitv.ui.universal;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.Fragment.UpnpPictureFragment;
import com.ym.jitv.ui.adapter.UpnpImageVideoAdapter;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.jitv.upnp.ConnectionListener;
import com.ym.jitv.upnp.UPnPManager;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;

import java.util.ArrayList;

public class UpnpImageActivity extends BaseActivity implements
        RecyclerView.OnItemTouchListener, ClickFilter, DialogUpnpConnect.ConfirmListener,
        UpnpImageVideoAdapter.ItemClickListener, ConnectionListener {

    /**
     * Static toggle for the select-all button: true means the next tap selects everything.
     * initData sets it to true, and onResume sets it to false when the folder is already fully
     * selected.
     */
    public static boolean selectAll;

    private RecyclerView recyclerView;
    private TextView deleteText, selectAllText;
    private ArrayList<IconifiedText> imageList;
    /**
     * Rebuilt from scratch by collectSelectedImages and holds the selected pictures of all
     * folders, not just this one.
     */
    private ArrayList<IconifiedText> selectedImages = new ArrayList<>();  //保存每次点击选择后选中的图片
    private String TAG, title;
    private UpnpImageVideoAdapter imageAdapter;
    private DialogUpnpConnect connectDialog;
    private int folderIndex;
    /**
     * Static, so an intent without a "list" extra reopens the folder shown last.
     */
    private static int lastListPosition = 0;

    /**
     * x and y hold where the last touch went down and are used to tell a horizontal drag from a
     * vertical scroll.
     */
    int x, y;
    /**
     * The grid position toggled most recently in the current gesture; -1 means none yet.
     */
    int lastTouchedIndex = -1;

    private SearchControlPop popupMenu;
    private TitleBar titleBar;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_list;
    }

    @Override
    protected void handleIntent(Intent intent) {
        imageList = intent.getParcelableArrayListExtra("list");
        title = intent.getStringExtra("title");
        folderIndex = intent.getIntExtra("listPosition", 0);
        // Fallback when the intent has no list: the folder data and title come from pictureList at
        // the remembered index.
        if (imageList == null) {
            folderIndex = lastListPosition;
            imageList = UpnpPictureFragment.pictureList.get(folderIndex).getPathList();
            title = UpnpPictureFragment.pictureList.get(folderIndex).getFolderName();
        }
        lastListPosition = folderIndex;
    }

    private int lastSelectedIndex = 0;

    @Override
    protected void initView() {
        popupMenu = new SearchControlPop(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_upnp_images_videos);
        // Four pictures per row.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
        deleteText = (TextView) findViewById(R.id.tv_upnp_list_delete);
        deleteText.setOnClickListener(this);
        // The delete view serves as the play button; setDeleteEnabled controls its state.
        deleteText.setText("开始播放");
        selectAllText = (TextView) findViewById(R.id.tv_upnp_list_selectAll);
        selectAllText.setOnClickListener(this);
        selectAllText.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        imageAdapter = new UpnpImageVideoAdapter(this, imageList);
        imageAdapter.setListener(this);
        recyclerView.setAdapter(imageAdapter);
        TAG = "UpnpImageActivity";
        // select-all starts in the "select everything" direction for each new activity.
        selectAll = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on each resume so UPnP connection changes reach this screen.
        UPnPManager.getInstance().setConnectionListener(this);
        if (FragmentUpnpPhone.multiSelectMode) {
            deleteText.setVisibility(View.VISIBLE);
            // Play is enabled only if this folder already has a selected picture.
            setDeleteEnabled(hasSelectedImage());
            findViewById(R.id.rlt_upnp_top).setVisibility(View.VISIBLE);
            // A folder marked as fully selected shows the cancel text and enables play, so the
            // next tap deselects all.
            if (UpnpPictureFragment.pictureList.get(folderIndex).selectAll) {
                selectAllText.setText("取消");
                setDeleteEnabled(true);
                selectAll = false;
            }
        } else {
            deleteText.setVisibility(View.GONE);
            findViewById(R.id.rlt_upnp_top).setVisibility(View.GONE);
        }
        recyclerView.addOnItemTouchListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * 确定选择了哪些图片
     */
    private void syncSelectionToFolder() {
        // Copies each flag from imageList to the same index in the folder's path list, so both
        // lists must be the same length, then rebuilds selectedImages.
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).selected) { //选择了
                UpnpPictureFragment.pictureList.get(folderIndex).getPathList().get(i).selected = true;
            } else { //没有被选择
                UpnpPictureFragment.pictureList.get(folderIndex).getPathList().get(i).selected = false;
            }
        }
        collectSelectedImages();
    }

    /**
     * Scans every folder in folder order and then index order; for example, item 2 of folder 0 and
     * item 0 of folder 1 selected give [folder0[2], folder1[0]].
     */
    private void collectSelectedImages() {
        selectedImages.clear();
        for (int i = 0; i < UpnpPictureFragment.pictureList.size(); i++) {
            for (int j = 0; j < UpnpPictureFragment.pictureList.get(i).getPathList().size(); j++) {
                if (UpnpPictureFragment.pictureList.get(i).getPathList().get(j).selected) {
                    selectedImages.add(UpnpPictureFragment.pictureList.get(i).getPathList().get(j));
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected View createTitleBarView() {
        // The "TV" view is added to the title bar but hidden.
        ImageView search = new ImageView(this);

        search.setVisibility(View.GONE);
        titleBar = new TitleBar.Builder(this)
                .withTitle(title)
                .addTaggedView(search, "TV")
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
                // Both branches pass the current flag and then flip it: true selects all, enables
                // play and shows the cancel text, and false deselects all and disables play.
                if (selectAll) {
                    selectAllImages(selectAll);
                    selectAll = !selectAll;
                    selectAllText.setText("取消");
                    setDeleteEnabled(true);
                } else {
                    selectAllImages(selectAll);
                    selectAll = !selectAll;
                    selectAllText.setText("全选");
                    setDeleteEnabled(false);
                }
                break;
            case R.id.tv_upnp_list_delete:
                // The play button casts from the first picture.
                playImages(0);
                break;
            default:
                break;
        }
    }

    /**
     * 设置播放按钮的状态
     * @param enable true: 可用 false：不可用
     */
    private void setDeleteEnabled(boolean enable) {
        // The selected state gives the button its enabled look, and clickable false makes it
        // ignore taps.
        if (enable) {
            deleteText.setSelected(true);
            deleteText.setClickable(true);
        } else {
            deleteText.setSelected(false);
            deleteText.setClickable(false);
        }
    }

    /**
     * 全选功能
     *
     * @param selected true: 全选 false：全不选
     */
    private void selectAllImages(boolean selected) {
        // Sets the flag at each index in both lists, then hands the list back to the adapter and
        // redraws the grid.
        for (int i = 0; i < imageList.size(); i++) {
            imageList.get(i).selected = selected;
            UpnpPictureFragment.pictureList.get(folderIndex).getPathList().get(i).selected = selected;
        }
        imageAdapter.setData(imageList);
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean allowClick(int id) {
        // Id 53 finishes the activity; returning false applies to every id.
        switch (id) {
            case 53:
                finish();
                break;
            default:
                break;
        }
        return false;
    }

    protected void showPopup(View ancor) {
        if (popupMenu != null) {
            popupMenu.showAt(ancor, 0, 0, NetworkUtils.isWifiConnected(this));
        }
    }

    @Override
    public void onConnectionChanged(boolean success) {
        // On a successful connection UPnP starts with an empty uid, and the server address is set
        // to the phone's Wi-Fi IP on port 10001.
        if (success) {
            UPnPManager.getInstance().startWithUid("");
            UPnPManager.getInstance().setServerAddress(
                    NetworkUtils.getWifiIp(), 10001);
        }
    }

    /**
     * 未连接盒子时弹出连接对话框，否则开始投屏播放图片
     * @param currentPosition 当前播放图片的位置
     */
    private void playImages(int currentPosition) {
        // When no box is connected only the dialog appears, and its callback in onDialogClick
        // opens the device popup.
        if (!SearchDeviceManager.isBoxConnected()) {
            connectDialog = new DialogUpnpConnect();
            connectDialog.setHighlightRight(true);
            connectDialog.setCallback(this);
            connectDialog.show(getSupportFragmentManager(), "");
        } else {
            if (FragmentUpnpPhone.multiSelectMode) {
                syncSelectionToFolder();
                // A copy of selectedImages is passed, so later rebuilds of that list do not change
                // the playlist already given to UPnPManager.
                UPnPManager.getInstance().setPlaylist(new ArrayList<>(selectedImages), currentPosition);
            } else {
                UPnPManager.getInstance().setPlaylist(imageList, currentPosition);
            }
            // The render target is set to the connected box's IP before the server starts.
            UPnPManager.getInstance().setRenderUuid(SearchDeviceManager.currentBox.getIp());
            UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(), 10001);
            UPnPManager.getInstance().start();
            Intent upnpIntent = new Intent(this, UpnpShowImagesActivity.class);
            // In multi-select mode the shown list comes from every folder's selection, synced
            // from this folder above.
            if (FragmentUpnpPhone.multiSelectMode) {
                upnpIntent.putExtra("list", selectedImages);
            } else {
                upnpIntent.putExtra("list", imageList);
            }
            upnpIntent.putExtra("currentPosition", currentPosition);
            startActivity(upnpIntent);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent event) {
        if (FragmentUpnpPhone.multiSelectMode) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchedIndex = -1;
                    x = (int) event.getX();
                    y = (int) event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float tx = event.getX();
                    float ty = event.getY();
                    int dsx = (int) (tx - x + 0.5f);
                    int dsy = (int) (ty - y + 0.5f);
                    if (Math.abs(dsx) - Math.abs(dsy) > 0)
                        return true;
                    break;
            }
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent event) {
        // The adapter position of the cell under the finger, or -1 when no cell is there.
        int position = view.getChildAdapterPosition(view.findChildViewUnder(event.getX(),
                event.getY()));
        // A cell toggles once while the finger stays on it; leaving it and coming back toggles it
        // again.
        if (lastTouchedIndex != position && position != -1) {
            lastTouchedIndex = position;
            imageList.get(position).selected = !imageList.get(position).selected;
            UpnpPictureFragment.pictureList.get(folderIndex).getPathList().get(position).selected = !UpnpPictureFragment.pictureList.get(folderIndex).getPathList().get(position).selected;
            imageAdapter.setData(imageList);
            imageAdapter.notifyItemChanged(position);
            // Selecting a cell always enables play, while deselecting one rescans for any
            // selection left.
            if (imageList.get(position).selected) {
                deleteText.setSelected(true);
                deleteText.setClickable(true);
            } else {
                setDeleteEnabled(hasSelectedImage());
            }
        }
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public void onItemSelected(int index, boolean selected, IconifiedText icon) {
        // Stores the adapter's choice in both lists; a deselect enables play only if another
        // picture is still selected.
        imageList.get(index).selected = selected;
        UpnpPictureFragment.pictureList.get(folderIndex).getPathList().get(index).selected = selected;
        if (selected) {
            setDeleteEnabled(selected);
        } else {
            setDeleteEnabled(hasSelectedImage());
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        // Starts casting from the tapped picture.
        playImages(position);
    }

    /**
     * Stops at the first selected picture; an empty list gives false.
     */
    private boolean hasSelectedImage() {
        boolean hasSelected = false;
        for (int i = 0; i < imageList.size(); i++) {
            if (imageList.get(i).selected) {
                hasSelected = true;
                break;
            }
        }
        return hasSelected;
    }

    @Override
    public void onDialogClick(View view) {
        // The dialog's button opens the device popup under the title bar when one was built, and
        // otherwise under the clicked view.
        if (titleBar != null) {
            showPopup(titleBar);
        } else if (popupMenu != null) {
            popupMenu.showAt(view, 0, 0, NetworkUtils.isWifiConnected(this));
        }
    }
}
