/*
 * Shows the queued images and videos passed in by intent as a four-column grid and lets the user
 * mark entries for removal, by tapping a cell or by dragging sideways across cells. Each item's
 * selected flag holds the selection, while selectedCount tracks how many are set and drives the
 * delete button's label and clickability. Deleting some entries returns the remaining list through
 * setResult, with whether the entry at currentPosition was removed, and then finishes. Marking
 * every entry instead asks whether to stop casting. onResume rebuilds the adapter and clears every
 * mark, so marks do not survive leaving the screen.
 */
package com.ym.jitv.ui.universal;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ym.jitv.Model.IconifiedText;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.ClickFilter;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.Dialog.DialogUpnpConnect;
import com.ym.jitv.ui.adapter.ImageListAdapter;
import com.ym.jitv.ui.base.BaseActivity;
import com.ym.jitv.upnp.UPnPManager;

import java.util.ArrayList;
import java.util.Iterator;

public class UpnpImageListActivity extends BaseActivity implements RecyclerView.OnItemTouchListener, ClickFilter, DialogUpnpConnect.ConfirmListener, ImageListAdapter.OnItemSelectedListener {

    /**
     * Result code that deleteSelected sends back with the trimmed list.
     */
    public static int resultCode = 3031;
    /**
     * Static, so every instance shares it. When true, the next tap on selectAllView selects
     * everything. initView and onResume set it back to true.
     */
    public static boolean selectAll;
    private ArrayList<IconifiedText> items = new ArrayList<>();
    private TitleBar titleBar;
    private TextView selectAllView;
    private TextView deleteView;
    private RecyclerView imageRecycler;
    /**
     * Index from the intent, defaulting to 0; deleteSelected reports whether the item at this
     * index was removed.
     */
    private int currentPosition;
    private DialogUpnpConnect connectDialog;
    private ImageListAdapter adapter;
    /**
     * Number of items currently marked. setAllSelected and updateSelection keep it in step instead
     * of recounting the flags.
     */
    private int selectedCount = 0;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_list;
    }

    @Override
    protected void handleIntent(Intent intent) {
        // Clearing first keeps a repeated intent from appending a second copy of the list.
        items.clear();
        ArrayList<IconifiedText> list = intent.getParcelableArrayListExtra("list");
        items.addAll(list);
        currentPosition = intent.getIntExtra("currentPosition", 0);
    }

    @Override
    protected void initView() {
        imageRecycler = (RecyclerView) findViewById(R.id.rv_upnp_images_videos);
        // Four cells per row. The swipe handling below maps touch points to these cells through
        // findChildViewUnder.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        deleteView = (TextView) findViewById(R.id.tv_upnp_list_delete);
        deleteView.setOnClickListener(this);
        selectAllView = (TextView) findViewById(R.id.tv_upnp_list_selectAll);
        selectAllView.setOnClickListener(this);
        TextView tv = (TextView) findViewById(R.id.tv_upnp_top_text);
        tv.setText("选择项目移出投屏队列(滑动可多选)");
        selectAll = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh adapter is made on every resume and wired to this activity for tap callbacks and
        // swipe selection.
        adapter = new ImageListAdapter(this, items);
        imageRecycler.setAdapter(adapter);
        imageRecycler.addOnItemTouchListener(this);
        adapter.setOnItemSelectedListener(this);

        /*清除所有选中状态*/
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = false;
        }
        selectedCount = 0;
        updateDeleteButton(false, 0);
        selectAll = true;
        selectAllView.setText("全选");
    }

    /*更新删除按钮状态*/
    private void updateDeleteButton(boolean enable, int num) {
        // When enabled, the label shows the count, so 3 marked gives 删除(3). Disabling also stops
        // clicks from reaching deleteSelected.
        if (enable) {
            deleteView.setSelected(true);
            deleteView.setClickable(true);
            deleteView.setText("删除" + "(" + num + ")");
        } else {
            deleteView.setSelected(false);
            deleteView.setClickable(false);
            deleteView.setText("删除");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void initData() {
    }

    @Override
    protected View createTitleBarView() {
        ImageView tvIcon = new ImageView(this);
        tvIcon.setVisibility(View.GONE);

        titleBar = new TitleBar.Builder(this)
                .withTitle("投屏队列")
                .addTaggedView(tvIcon, "TV")
                .withBackground(R.color.titlebar_bg)
                .withClickFilter(this)
                .build();
        return titleBar;
    }

    @Override
    protected void refresh() {
    }

    @Override
    protected void onClick(View v, int position) {
        switch (v.getId()) {
            case R.id.tv_upnp_list_selectAll: {
                // Both branches pass the current flag to setAllSelected and then invert it, so
                // taps alternate between select-all and clear-all. The label names what the next
                // tap will do.
                if (selectAll) {
                    setAllSelected(selectAll);
                    selectAll = selectAll ? false : true;
                    selectAllView.setText("取消");
                } else {
                    setAllSelected(selectAll);
                    selectAll = selectAll ? false : true;
                    selectAllView.setText("全选");
                }
            }
            break;
            case R.id.tv_upnp_list_delete: {
                deleteSelected();
            }
            break;
        }

    }

    /*全选或取消全选*/
    private void setAllSelected(boolean boo) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = boo;
        }
        adapter.setData(items);
        adapter.notifyDataSetChanged();
        // The count is set outright rather than adjusted, so it matches the flags whatever was
        // marked before.
        selectedCount = boo ? items.size() : 0;
        updateDeleteButton(selectedCount > 0, selectedCount);
    }

    /*删除选中的项目并返回结果；全部选中时提示退出投屏*/
    private void deleteSelected() {
        int count = 0;
        boolean isCurrentPositionSelect = false;

        // Counts the marked entries and notes whether currentPosition is among them before
        // anything is removed, because removal shifts indices.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                count++;
                if (i == currentPosition) {
                    isCurrentPositionSelect = true;
                }
            }
        }

        // Removing every entry would leave nothing to return, so a dialog offers to stop casting
        // instead. With an empty list the count 0 also equals the size, so the dialog appears then
        // too.
        if (count == items.size()) {
            connectDialog = new DialogUpnpConnect();
            connectDialog.setContent("退出提示", "是否退出当前电视投屏", "取消", "确定");
            connectDialog.setCallback(this);
            connectDialog.show(getSupportFragmentManager(), "");
        } else {
            // Iterator removal avoids skipping elements as the list shrinks. Example: five items,
            // currentPosition 2, items 1 and 2 marked gives count 2, deleted true and three items
            // returned.
            for (Iterator<IconifiedText> iterator = items.iterator(); iterator.hasNext(); ) {
                IconifiedText item = iterator.next();
                if (item.selected) {
                    iterator.remove();
                }
            }
            Intent intent = new Intent();
            intent.putExtra("list", items);
            intent.putExtra("deleted", isCurrentPositionSelect);
            setResult(resultCode, intent);
            Toast.makeText(this, "已删除" + count + "个队列项目", Toast.LENGTH_SHORT).show();

            finish();
        }

    }

    @Override
    public boolean allowClick(int id) {
        switch (id) {
            // Id 53 closes the screen; the method returns false for every id.
            case 53: {
                finish();
            }
            break;
        }
        return false;
    }

    @Override
    public void onItemSelected(int position, boolean isSelected, IconifiedText item) {
        // Tap callback from the adapter. It stores the new state on the item and lets
        // updateSelection adjust the count by one.
        items.get(position).selected = isSelected;
        updateSelection(position);
    }

    private boolean hasNoSelection() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) {
                return false;
            }
        }
        return true;
    }

    int downX;
    int downY;

    /*横向滑动时拦截触摸事件，用于滑动多选*/
    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                // Rounds the offset from the down point. A move that is more horizontal than
                // vertical is claimed, for example dX 30 and dY 10, so the rest of the gesture
                // reaches onTouchEvent here. Mostly vertical drags still scroll the grid.
                int dX = (int) (moveX - downX + 0.5F);
                int dY = (int) (moveY - downY + 0.5F);

                if (Math.abs(dX) - Math.abs(dY) > 0) {
                    return true;
                }

                break;
            default:
                break;
        }
        return false;
    }

    int lastTouchedIndex = -1;

    /*滑动经过的项目切换选中状态*/
    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent event) {

        float moveX = event.getX();
        float moveY = event.getY();
        // Finds the cell under the pointer; -1 means no cell was found there.
        int position = recyclerView.getChildAdapterPosition(recyclerView.findChildViewUnder(moveX, moveY));
        // lastTouchedIndex stops the cell under the finger from flipping again on every move
        // event. Entering a different cell flips that cell, so dragging back over a cell undoes
        // its mark.
        if (lastTouchedIndex != position && position != -1) {

            items.get(position).selected = !items.get(position).selected;
            adapter.setData(items);
            adapter.notifyItemChanged(position);
            lastTouchedIndex = position;

            updateSelection(position);
        }
        // Reset on lift so the next gesture can flip the cell it starts on.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            lastTouchedIndex = -1;
        }
    }

    /*每完成一次选择，通过count数来确定删除按钮是否可以选择*/
    private void updateSelection(int position) {
        // Relies on the item already holding its new state: a mark adds one and an unmark
        // subtracts one. The button is enabled only for counts from 1 to the list size, so going
        // from 0 to 1 gives 删除(1) and going from 1 to 0 disables it.
        if (items.get(position).selected) {
            selectedCount++;
            if (selectedCount <= 0 || selectedCount > items.size()) {
                updateDeleteButton(false, 0);
            } else {
                updateDeleteButton(true, selectedCount);
            }
        } else {
            selectedCount--;
            if (selectedCount <= 0 || selectedCount > items.size()) {
                updateDeleteButton(false, 0);
            } else {
                updateDeleteButton(true, selectedCount);
            }
        }
    }

    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public void onSelectModeChanged(boolean showCheckBox) {

    }

    @Override
    public void onDialogClick(View view) {
        // Confirming stops the UPnP session, clears its slideshow and sequential flags and opens
        // UpnpImageActivity. This screen itself is not finished here.
        UPnPManager.getInstance().stop();
        UPnPManager.getInstance().slideshow=false;
        UPnPManager.getInstance().sequential = false;
        startActivity(new Intent(this, UpnpImageActivity.class));
    }
}
