/*
 * Lists the music tracks of one group, received by intent, and either plays from a tapped track
 * or, in FragmentUpnpPhone's multi-select mode, lets the user mark tracks and cast only those.
 * listPosition picks the group in UpnpMusicFragment.musicGroups. Every selection change is written
 * both to items and to that group's path list at the same index, so both lists must hold the same
 * tracks in the same order. sort orders both lists by letter key, which the letter bar uses to
 * jump to a section. Playback needs a connected box; otherwise a dialog leads to the device search
 * popup.
 */
package com.ym.jitv.ui.universal;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ym.jitv.Common.util.NetworkUtils;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.util.PinyinConverter;
import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.View.LetterBar;
import com.ym.jitv.View.SearchControlPop;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.Fragment.FragmentUpnpPhone;
import com.ym.jitv.ui.Fragment.UpnpMusicFragment;
import com.ym.jitv.ui.adapter.UpnpMusicListAdapter;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.jitv.upnp.ConnectionListener;
import com.ym.jitv.upnp.UPnPManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UpnpMusicActivity extends BaseActivity implements AdapterView.OnItemClickListener, LetterBar.LetterSelectedListener, ClickFilter, DialogUpnpConnect.ConfirmListener, ConnectionListener {

    /**
     * Static, so every instance shares it. handleIntent resets it, and toggleSelectAll inverts it
     * before applying it to every track.
     */
    public static boolean allSelected = false;

    private ArrayList<IconifiedText> items;
    /**
     * Marked tracks taken from the group's path list. collectSelectedItems rebuilds this list just
     * before multi-select playback.
     */
    private ArrayList<IconifiedText> selectedItems = new ArrayList<>();
    private TitleBar titleBar;
    private DialogUpnpConnect connectDialog;
    private UpnpMusicListAdapter adapter;
    private ListView mListView;
    private TextView selectAllView;
    private TextView startUpnpView;
    private LetterBar letterBar;
    private RelativeLayout selectAllLayout;
    /**
     * Static index into UpnpMusicFragment.musicGroups, set from the intent and defaulting to 0.
     */
    private static int listPosition;
    private SearchControlPop popupMenu;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_select_video_music;
    }

    @Override
    protected void handleIntent(Intent intent) {
        items = intent.getParcelableArrayListExtra("list");
        listPosition = intent.getIntExtra("listPosition", 0);
        allSelected = false;
        // Sorting also reorders the group's path list, so it is skipped when the groups are
        // absent; items then stay in intent order.
        if(UpnpMusicFragment.musicGroups!=null){
            sort();
        }
    }

    @Override
    protected void initView() {
        popupMenu = new SearchControlPop(this);
        mListView = (ListView) findViewById(R.id.rv_upnp_music);
        mListView.setOnItemClickListener(this);
        selectAllLayout = (RelativeLayout) findViewById(R.id.llt_top_selectAll);
        selectAllView = (TextView) findViewById(R.id.tv_upnp_list_selectAll);
        letterBar = (LetterBar) findViewById(R.id.letter_bar);
        letterBar.setOnLetterSelectedListener(this);
        letterBar.setVisibility(View.VISIBLE);
        startUpnpView = (TextView) findViewById(R.id.tv_upnp_startUpnp);
        startUpnpView.setOnClickListener(this);
        selectAllView.setOnClickListener(this);
        UPnPManager.getInstance().setConnectionListener(this);

        //视频的list界面在此布局中隐藏
        if (FragmentUpnpPhone.multiSelectMode) {
            letterBar.setVisibility(View.GONE);
            selectAllLayout.setVisibility(View.VISIBLE);
        } else {
            letterBar.setVisibility(View.VISIBLE);
            selectAllLayout.setVisibility(View.GONE);
        }
        findViewById(R.id.rv_upnp_video).setVisibility(View.GONE);
        findViewById(R.id.rv_upnp_music).setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        adapter = new UpnpMusicListAdapter(this, items);
        mListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the start button from the item flags. When the group is marked select-all, it
        // shows the cancel label and sets allSelected so the next tap clears the marks.
        if (FragmentUpnpPhone.multiSelectMode) {
            startUpnpView.setVisibility(View.VISIBLE);
            startUpnpView.setSelected(hasAnySelected());
            if (UpnpMusicFragment.musicGroups.get(listPosition).selectAll) {
                selectAllView.setText("取消全选");
                setStartButtonEnabled(true);
                allSelected = true;
            }
        } else {
            startUpnpView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void setStartButtonEnabled(boolean flag) {
        if (flag) {
            startUpnpView.setSelected(true);
            startUpnpView.setClickable(true);

        } else {
            startUpnpView.setSelected(false);
            startUpnpView.setClickable(false);
        }
    }

    private void syncSelectionToFragment() {
        // Copies each flag to the group's track at the same index, then rebuilds selectedItems
        // from the group, so selectedItems holds the group's objects in group order.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                UpnpMusicFragment.musicGroups.get(listPosition).getPathList().get(i).selected = true;
            } else {
                UpnpMusicFragment.musicGroups.get(listPosition).getPathList().get(i).selected = false;
            }
        }
        collectSelectedItems();
    }

    private void collectSelectedItems() {
        selectedItems.clear();
        for (int i = 0; i < UpnpMusicFragment.musicGroups.get(listPosition).getPathList().size(); i++) {
            if (UpnpMusicFragment.musicGroups.get(listPosition).getPathList().get(i).selected) {
                selectedItems.add(UpnpMusicFragment.musicGroups.get(listPosition).getPathList().get(i));
            }
        }
    }

    @Override
    protected View createTitleBarView() {
        ImageView tvIcon = new ImageView(this);
        tvIcon.setVisibility(View.GONE);
        titleBar = new TitleBar.Builder(this)
                .withTitle("音乐")
                .addTaggedView(tvIcon, "TV")
                .withBackground(R.color.titlebar_bg)
                .withClickFilter(this)
                .build();
        return titleBar;
    }

    private boolean hasAnySelected() {
        boolean flag = false;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    @Override
    protected void refresh() {
    }


    @Override
    protected void onClick(View v, int position) {
        switch (v.getId()) {
            case R.id.tv_upnp_list_selectAll: {
                toggleSelectAll();
            }
            break;
            case R.id.tv_upnp_startUpnp: {
                startUpnpPlay(0);
            }
            break;
        }
    }

    private void toggleSelectAll() {
        // Flips the flag first, then applies the new value to every track in both lists. The start
        // button shows as selected only if the list is not empty.
        allSelected = !allSelected;
        if (allSelected) {
            selectAllView.setText("取消全选");
        } else {
            selectAllView.setText("全选");
        }
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = allSelected;
            UpnpMusicFragment.musicGroups.get(listPosition).getPathList().get(i).selected = allSelected;
        }
        adapter.setData(items);
        startUpnpView.setSelected(hasAnySelected());
    }

    private void startUpnpPlay(int listIndex) {
        // Without a connected box, the dialog comes up and nothing plays.
        if (!SearchDeviceManager.isBoxConnected()) {
            connectDialog = new DialogUpnpConnect();
            connectDialog.setHighlightRight(true);
            connectDialog.setCallback(this);
            connectDialog.show(getSupportFragmentManager(), "");
        } else {
            // Points the renderer at the box's IP and serves media from this phone's Wi-Fi address
            // on port 10001 before starting the manager.
            UPnPManager.getInstance().setRenderUuid(SearchDeviceManager.currentBox.getIp());
            UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(), 10001);
            UPnPManager.getInstance().start();
            UpnpShowMusicActivity.isMusicMode=true;
            Intent intent = new Intent(this, UpnpShowMusicActivity.class);
            // Multi-select mode plays the marked tracks from index listIndex, which the start
            // button passes as 0. With none marked, the manager is still started but no screen
            // opens. Otherwise the whole list plays from the tapped position.
            if (FragmentUpnpPhone.multiSelectMode) {
                syncSelectionToFragment();
                if (selectedItems.size() != 0) {
                    intent.putExtra("list", selectedItems);
                    UPnPManager.getInstance().setPlaylist(selectedItems, listIndex);
                    intent.putExtra("currentPosition", listIndex);

                    startActivity(intent);
                }
            } else {
                intent.putExtra("list", items);
                UPnPManager.getInstance().setPlaylist(items, listIndex);
                intent.putExtra("currentPosition", listIndex);

                startActivity(intent);
            }
        }
    }

    @Override
    public boolean allowClick(int id) {
        switch (id) {
            case 53: {
                finish();
            }
            break;
        }
        return false;
    }

    protected void showPopup(View view) {
        if (popupMenu != null)
            popupMenu.showAt(view, 0, 0, NetworkUtils.isWifiConnected(this));

    }

    @Override
    public void onConnectionChanged(boolean connected) {
        // On connect, the manager is started again and the server address is set again from the
        // current Wi-Fi IP and port 10001.
        if (connected) {
            UPnPManager.getInstance().startWithUid("");
            UPnPManager.getInstance().setServerAddress(NetworkUtils.getWifiIp(), 10001);
        }
    }

    @Override
    public void onLetterSelected(int position, String letter) {
        // Scrolls to the first track whose key matches. sort has grouped tracks by key, so this is
        // the start of that section; a letter with no tracks leaves the list where it is.
        for (int i = 0; i < items.size(); i++) {
            if (letter.equals(getLetterKey(items.get(i).getText()))) {
                mListView.setSelection(i);
                break;
            }
        }
    }

    public String getLetterKey(String letter) {
        String letterKey;

        // The key is the upper-case first letter of the pinyin of the title's first character, so
        // pinyin zhou gives Z. An empty title, a leading digit, no pinyin, or a result outside A
        // to Z all give 3, which compares before A and so sorts these tracks first.
        if (TextUtils.isEmpty(letter))
            letterKey = "3";
        else if (Character.isDigit(letter.toLowerCase().charAt(0))) {
            letterKey = "3";
        } else {

            ArrayList<PinyinConverter.Token> pinyinUtil = PinyinConverter.getInstance().convert(letter.substring(0, 1));
            if (pinyinUtil == null || pinyinUtil.size() <= 0 || pinyinUtil.get(0).pinyin.length() <= 0)
                letterKey = "3";
            else {
                letterKey = pinyinUtil.get(0).pinyin.substring(0, 1).toUpperCase();
                char ch = letterKey.charAt(0);
                if (!(ch >= 'A' && ch <= 'Z')) {
                    letterKey = "3";
                }
            }
        }
        return letterKey;
    }

    public void sort() {

        // Both lists are sorted with the same key. Collections.sort is stable, so tracks with
        // equal keys keep their relative order, and the two lists stay aligned by index if they
        // were aligned before.
        Collections.sort(items, new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                IconifiedText item1 = (IconifiedText) arg0;
                IconifiedText item2 = (IconifiedText) arg1;

                return compareItems(item1, item2);
            }

            public int compareItems(IconifiedText item1, IconifiedText item2) {
                String s1 = getLetterKey(item1.getText());
                String s2 = getLetterKey(item2.getText());

                return s1.compareTo(s2);
            }
        });

        Collections.sort(UpnpMusicFragment.musicGroups.get(listPosition).getPathList(), new Comparator() {
            @Override
            public int compare(Object arg0, Object arg1) {
                IconifiedText item1 = (IconifiedText) arg0;
                IconifiedText item2 = (IconifiedText) arg1;

                return compareItems(item1, item2);
            }

            public int compareItems(IconifiedText item1, IconifiedText item2) {
                String s1 = getLetterKey(item1.getText());
                String s2 = getLetterKey(item2.getText());

                return s1.compareTo(s2);
            }
        });
    }

    @Override
    public void onDialogClick(View view) {
        // Confirming the dialog opens the device search popup under the title bar, falling back to
        // the clicked view; the popup is told whether Wi-Fi is connected.
        if (titleBar != null) {
            showPopup(titleBar);
        } else if (popupMenu != null) {
            popupMenu.showAt(view, 0, 0, NetworkUtils.isWifiConnected(this));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In multi-select mode a tap flips the track in both lists and refreshes the list;
        // otherwise it starts playback from that track.
        if (FragmentUpnpPhone.multiSelectMode) {
            items.get(position).selected = !items.get(position).selected;
            UpnpMusicFragment.musicGroups.get(listPosition).getPathList().get(position).selected =
                    items.get(position).selected;
            adapter.setData(items);
            adapter.notifyDataSetChanged();
            startUpnpView.setSelected(hasAnySelected());
        } else
            startUpnpPlay(position);
    }
}
