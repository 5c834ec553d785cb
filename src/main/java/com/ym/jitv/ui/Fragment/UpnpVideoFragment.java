/*
 * Lists local video folders in a single-column grid and sends the ticked videos to the connected
 * box over UPnP. When the view is created, the layout is bound and an AsyncTask loads the folders
 * off the main thread into the static videoList, which backs the adapter. Tapping the start button
 * collects the selection. With a box connected, UPnPManager is configured and
 * UpnpShowMusicActivity is opened with isMusicMode false; otherwise a connect dialog leads to the
 * search popup at the parent's title bar. From onStart until onDestroy, the fragment is
 * UPnPManager's connection listener.
 */
package com.ym.jitv.ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.util.TimeFormatter;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.Model.bean.UpnpRecyclerBean;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.adapter.VideoAdapter;
import com.ym.jitv.ui.universal.UpnpShowMusicActivity;
import com.ym.jitv.upnp.ConnectionListener;
import com.ym.jitv.upnp.UPnPManager;

import java.util.ArrayList;

public class UpnpVideoFragment extends Fragment implements View.OnClickListener, DialogUpnpConnect.ConfirmListener,ConnectionListener {
    private RecyclerView recyclerView;
    /**
     * Static, so it survives fragment instances and is reachable by class name. It is null until a
     * load returns a non-null list.
     */
    public static ArrayList<UpnpRecyclerBean> videoList;
    private VideoAdapter videoAdapter;
    private TextView emptyText;
    private TextView startUpnpButton;
    /**
     * Cleared and refilled on each start tap; the same object goes to UPnPManager and into the
     * intent.
     */
    private ArrayList<IconifiedText> selectedItems=new ArrayList<>();
    private DialogUpnpConnect connectDialog;
    private SearchControlPop popup;
    private Context mContext;
    private View targetView;
    private View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the root's layout_* attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.fragment_upnp_video_music, null);
        this.view=view;
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        initView();
        // The result is posted to the main thread, which is running this method, so mContext and
        // popup are assigned before showResult runs.
        loadVideos();
        mContext = getContext();
        popup = new SearchControlPop(mContext);

    }

    private void initView() {
        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_upup_video_music);
        // A span count of 1 makes the grid a one-item-per-row list.
        recyclerView.setLayoutManager( new GridLayoutManager(getActivity(),1));
        emptyText = (TextView) view.findViewById(R.id.tv_npnp_nothing);
        startUpnpButton = (TextView) view.findViewById(R.id.tv_upnp_startUpnp);
        startUpnpButton.setOnClickListener(this);
    }

    private void loadVideos() {
        new AsyncTask() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadInBackground((Void[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                showResult((ArrayList<UpnpRecyclerBean>) o);
            }

            protected ArrayList<UpnpRecyclerBean> loadInBackground(Void... params) {
                // Uses the app-wide AppConfig.mContext rather than the fragment's context.
                return TimeFormatter.loadVideoFolders(AppConfig.mContext);
            }

            protected void showResult(ArrayList<UpnpRecyclerBean> data) {
                super.onPostExecute(data);
                // A null result changes nothing. An empty list shows the empty-state message and
                // installs no adapter.
                if (data != null) {
                    videoList = data;
                    if (videoList != null && videoList.size() != 0) {
                        videoAdapter = new VideoAdapter(getContext(), videoList,startUpnpButton);
                        recyclerView.setAdapter(videoAdapter);
                    } else {
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("空空如也~没有发现视频");
                    }
                }
            }
        }.execute(new Void[0]);
    }

    @Override
    public void onStart() {
        super.onStart();
        UPnPManager.getInstance().setConnectionListener(this);
        // Refreshes only when FragmentUpnpPhone's currentIndex is 1; the picture fragment checks
        // for 0.
        if(FragmentUpnpPhone.currentIndex==1){
            refreshStartButton();
        }
    }

    @Override
    public void onDestroy() {
        // Set in onStart but cleared only here, so a stopped fragment stays registered.
        UPnPManager.getInstance().setConnectionListener(null);
        super.onDestroy();
    }

    /**
     * Redraws the list after selection flags change elsewhere. It is a no-op before the load has
     * created the adapter.
     */
    public void notifyAdapter() {
        if (videoAdapter != null)
            videoAdapter.notifyDataSetChanged();
    }

    /**
     * Visible only in multi-select mode, and selected and clickable only while some video is
     * ticked. The null check covers calls made before initView.
     */
    public void refreshStartButton() {
        if (startUpnpButton != null) {
            if (FragmentUpnpPhone.multiSelectMode) {
                startUpnpButton.setVisibility(View.VISIBLE);
                if (hasSelectedItem()) {
                    startUpnpButton.setSelected(true);
                    startUpnpButton.setClickable(true);
                } else {
                    startUpnpButton.setSelected(false);
                    startUpnpButton.setClickable(false);
                }
            } else {
                startUpnpButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only per-item flags are read; an empty list simply falls through the loops to false.
     */
    public boolean hasSelectedItem(){
        boolean selected = false;
        if (videoList == null)
            return selected;
        for (int i = 0; i < videoList.size(); i++) {
            for (int j = 0; j < videoList.get(i).getPathList().size(); j++) {
                if (videoList.get(i).getPathList().get(j).selected)
                    return true;
            }
        }
        return selected;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_upnp_startUpnp:
                // Playback always starts at index 0 of the collected items.
                startUpnpPlay(0);
                break;
        }
    }
    private void startUpnpPlay(int position){
        // Collection and the title-bar lookup happen before the connection check, so targetView is
        // ready if the dialog is shown.
        collectSelected();
        bindTargetView();
        if (SearchDeviceManager.isBoxConnected()) {
            UPnPManager.getInstance().setPlaylist(selectedItems,position);
            UPnPManager.getInstance().setRenderUuid(SearchDeviceManager.currentBox.getIp());
            UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(),10001);
            UPnPManager.getInstance().start();
            // The static flag is set before the activity is launched, so it is already in place
            // when that activity starts.
            UpnpShowMusicActivity.isMusicMode=false;
            Intent intent = new Intent(mContext, UpnpShowMusicActivity.class);
            intent.putExtra("list", selectedItems);
            intent.putExtra("currentPosition",  position);
            mContext.startActivity(intent);
        }else {
            connectDialog = new DialogUpnpConnect();
            connectDialog.setHighlightRight(true);
            connectDialog.setCallback(this);
            connectDialog.show(getActivity().getSupportFragmentManager(), "");
        }
    }
    /**
     * Folders with selectAll are added whole, and other folders add only ticked items. Example: if
     * folder 0 has selectAll, only its items are returned even when folder 2 has ticked items; if
     * folder 1 has selectAll, it is added whole and scanning continues. It dereferences videoList,
     * which is set only after a non-null load.
     */
    private void collectSelected() {
        selectedItems.clear();
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i).selectAll) {
                // a fully selected first group is taken on its own
                if(i==0) {
                    selectedItems.addAll(videoList.get(i).getPathList());
                    break;
                }
                selectedItems.addAll(videoList.get(i).getPathList());
            } else {
                for (int j = 0; j < videoList.get(i).getPathList().size(); j++) {
                    if (videoList.get(i).getPathList().get(j).selected) {
                        selectedItems.add(videoList.get(i).getPathList().get(j));
                    }
                }
            }
        }
    }
    private void bindTargetView(){
        // The casts require MainActivity as host, with a FragmentUpnpPhone at index 1; anything
        // else throws ClassCastException.
        targetView = ((FragmentUpnpPhone) ((MainActivity) getActivity()).getFragment(1)).getTitleBar();
    }

    @Override
    public void onConnectionChanged(boolean connected) {
        if(connected){
            // On connecting, the manager is started through startWithUid, then the server address
            // is reset to the current Wi-Fi IP. Disconnection is ignored.
            UPnPManager.getInstance().startWithUid("");
            UPnPManager.getInstance().setServerAddress( NetworkUtils.getWifiIp(), 10001);
        }
    }

    @Override
    public void onDialogClick(View view) {
        // targetView comes from the last startUpnpPlay; without one, nothing is shown.
        if (targetView != null)
            showPopup(targetView);
    }

    protected void showPopup(View anchor) {
        if (popup != null) {
            // The last argument passes the current Wi-Fi state to the popup.
            popup.showAt(anchor, 0, 0, NetworkUtils.isWifiConnected(mContext));
        }
    }
}
