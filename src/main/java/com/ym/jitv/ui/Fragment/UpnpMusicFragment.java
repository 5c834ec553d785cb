/*
 * Lists local music grouped by folder in a RecyclerView, loading the groups on an AsyncTask, and
 * casts the chosen tracks over UPnP. Multi-select mode and the current page index come from static
 * fields on FragmentUpnpPhone, and the selection flags live on the items in the static
 * musicGroups. A start click collects the selection and fetches the phone page's title bar. With
 * no box connected, it shows a connect dialog whose confirm opens a control popup under that bar.
 * Otherwise it configures UPnPManager and opens the music player.
 */
package com.ym.jitv.ui.Fragment;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.util.UpnpMusicLoader;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.Model.bean.UpnpRecyclerBean;
import com.ym.jitv.R;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.MainActivity;
import com.ym.jitv.ui.adapter.UpnpFolderAdapter;
import com.ym.jitv.ui.universal.UpnpShowMusicActivity;
import com.ym.jitv.upnp.ConnectionListener;
import com.ym.jitv.upnp.UPnPManager;

import java.util.ArrayList;

public class UpnpMusicFragment extends Fragment implements View.OnClickListener, DialogUpnpConnect.ConfirmListener, ConnectionListener {
	private View view;
	/**
	 * Static, so it outlives this fragment instance. hasSelectedItem and collectSelectedItems read
	 * the per-item selected flags from it.
	 */
	public static ArrayList<UpnpRecyclerBean> musicGroups;
	private RecyclerView musicRecyclerView;
	private  TextView emptyView;
	private TextView startUpnpButton;
	private UpnpFolderAdapter musicAdapter;
	/**
	 * Emptied and refilled on each start click.
	 */
	private ArrayList<IconifiedText> selectedItems = new ArrayList<>();
	private DialogUpnpConnect connectDialog;
	private Context mContext;
	private SearchControlPop popupHelper;
	private View upnpControlView;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_upnp_video_music, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// initView must run before loadMusicList, because onPostExecute writes to the views it
		// looks up. mContext is only used later, on click.
		initView();
		loadMusicList();
		mContext = getContext();
		popupHelper = new SearchControlPop(mContext);
	}

	private void initView() {
		musicRecyclerView = (RecyclerView) view.findViewById(R.id.rcv_upup_video_music);
		musicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		emptyView = (TextView) view.findViewById(R.id.tv_npnp_nothing);
		startUpnpButton = (TextView) view.findViewById(R.id.tv_upnp_startUpnp);
		startUpnpButton.setOnClickListener(this);

	}

	@Override
	public void onStart() {
		super.onStart();
		// Registered here and cleared in onDestroy.
		UPnPManager.getInstance().setConnectionListener(this);
		// Refreshes the button only when FragmentUpnpPhone.currentIndex is 2, the music page.
		if (FragmentUpnpPhone.currentIndex == 2) refreshStartButton();
	}

	@Override
	public void onDestroy() {
		UPnPManager.getInstance().setConnectionListener(null);
		super.onDestroy();
	}

	/**
	 * 刷新开始投屏按钮的显示，去多选时，只有多选模式下可见
	 * 并且激活状态时，则必须有一个或多个条目被选中
	 */
	public void refreshStartButton() {
		if (startUpnpButton == null) return;
		//如果是多选模式
		if (FragmentUpnpPhone.multiSelectMode) {
			//开始投屏按钮显示出来
			startUpnpButton.setVisibility(View.VISIBLE);
			//只有选中至少一个条目的时候才激活按钮
			if (hasSelectedItem()) {
				startUpnpButton.setSelected(true);
				startUpnpButton.setClickable(true);
			} else {
				startUpnpButton.setSelected(false);
				startUpnpButton.setClickable(false);
			}
		} else {
			//否则，不显示按钮
			startUpnpButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取是否有选中的条目的标识，只有有一个或多个条目被选中的情况下才返回true
	 */
	public boolean hasSelectedItem() {
		// Still null until the first load has finished.
		if (musicGroups == null) return false;
		for (int i = 0; i < musicGroups.size(); i++) {
			for (int j = 0; j < musicGroups.get(i).getPathList().size(); j++) {
				if (musicGroups.get(i).getPathList().get(j).selected) return true;
			}
		}
		return false;
	}

	private  void loadMusicList() {
		new AsyncTask<Void, Void, ArrayList<UpnpRecyclerBean> >(){
			@Override
			protected ArrayList<UpnpRecyclerBean> doInBackground(Void... params) {
				// Runs off the main thread and uses the app-wide context.
				return UpnpMusicLoader.loadMusicGroups(AppConfig.mContext);
			}

			@Override
			protected void onPostExecute(ArrayList<UpnpRecyclerBean> upnpRecyclerBeen) {
				super.onPostExecute(upnpRecyclerBeen);
				// A null result keeps any earlier list. An empty list shows the placeholder text
				// instead of an adapter.
				if (upnpRecyclerBeen == null) return;
				musicGroups = upnpRecyclerBeen;
				if (musicGroups == null || musicGroups.size()==0) {
					//没有音乐数据，那么显示提点提示文字
					emptyView.setVisibility(View.VISIBLE);
					emptyView.setText("空空如也~没有发现音乐");
				} else {
					musicAdapter =new UpnpFolderAdapter(getContext(),musicGroups,startUpnpButton);
					musicRecyclerView.setAdapter(musicAdapter);
				}
			}
		}.execute();
	}


	public void refreshList() {
		if(musicAdapter != null)
			musicAdapter.notifyDataSetChanged();
	}

	@Override
	public void onConnectionChanged(boolean connect) {
		if (connect) {
			// On connection, restarts with an empty uid and points the server at the Wi-Fi IP on
			// port 10001, the same port that playSelected uses.
			UPnPManager.getInstance().startWithUid("");
			UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(), 10001);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_upnp_startUpnp:
				playSelected(0);
				break;
		}
	}

	/**
	 * @param position 开始播放的位置
	 */
	private void playSelected(int position) {
		// The selection and the title bar are both gathered before the box check, whichever branch
		// follows.
		collectSelectedItems();
		findUpnpView();
		// With no box, the dialog's confirm calls back into onDialogClick.
		if (!SearchDeviceManager.isBoxConnected()) {
			connectDialog = new DialogUpnpConnect();
			connectDialog.setHighlightRight(true);
			connectDialog.setCallback(this);
			connectDialog.show(getActivity().getSupportFragmentManager(), "");
		} else{
			// Steps in order: playlist, renderer address, local server address, then start.
			UPnPManager.getInstance().setPlaylist(selectedItems,position);
			UPnPManager.getInstance().setRenderUuid(SearchDeviceManager.currentBox.getIp());
			UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(),10001);
			UPnPManager.getInstance().start();
			UpnpShowMusicActivity.isMusicMode = true;
			Intent intent=new Intent(mContext, UpnpShowMusicActivity.class);
			intent.putExtra("list",selectedItems);
			intent.putExtra("currentPosition",position);
			mContext.startActivity(intent);
		}
	}

	private void collectSelectedItems() {
		selectedItems.clear();
		for (int i = 0; i < musicGroups.size(); i++) {
			//如果整个分类被选中,那么把所有item放到集合中
			if (musicGroups.get(i).selectAll) {
				if(i==0){
					selectedItems.addAll(musicGroups.get(i).getPathList());
					return;
				}
				selectedItems.addAll(musicGroups.get(i).getPathList());
				continue;
			}
			for (int j = 0; j < musicGroups.get(i).getPathList().size(); j++) {
				if (musicGroups.get(i).getPathList().get(j).selected) {
					//如果分类中的某个条目选中了，那么把当前条目放入
					selectedItems.add(musicGroups.get(i).getPathList().get(j));
				}
			}
		}
	}

	/**
	 * 获取投屏页面的标题栏
	 */
	private void findUpnpView() {
		// Requires the host to be MainActivity with FragmentUpnpPhone at index 1, otherwise the
		// casts throw.
		FragmentUpnpPhone fragmentUpnpPhone = (FragmentUpnpPhone) ((MainActivity) getActivity()).getFragment(1);
		upnpControlView = fragmentUpnpPhone.getTitleBar();
	}

	@Override
	public void onDialogClick(View view) {
		// The popup is shown only once findUpnpView has found the title bar.
		if (upnpControlView != null) {
			showPopup(upnpControlView);
		}
	}

	/**
	 * 显示控制面板
	 *
	 * @param view 要显示到该控件之下偏移一定点的位置
	 */
	protected void showPopup(View view) {
		if (popupHelper != null) {
			// The popup is also told whether Wi-Fi is connected.
			popupHelper.showAt(view, 0, 0, NetworkUtils.isWifiConnected(mContext));
		}
	}

}
