/*
 * Lists the boxes from BoxRegistry in a two-column grid followed by one extra "其他" cell. initData
 * loads the SparseArray, which the adapter reads on every count and bind, so it must be loaded
 * before the list is laid out. Tapping a box opens TiroInstallForDevActivity with that box's key
 * as "boxId"; tapping the extra cell opens TiroOtherDevActivity.
 */
package com.ym.jitv.ui.tiro;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ym.jitv.Common.BoxRegistry;
import com.ym.jitv.Model.BoxListServer;
import com.ym.jitv.R;
import com.ym.jitv.View.titlebar.TitleBar;
import com.ym.jitv.ui.adapter.BaseRecyclerAdapter;
import com.ym.jitv.ui.base.BaseActivity;

public class TiroConnGuideActivity extends BaseActivity {

    private RecyclerView boxList;
    /**
     * Keyed by box id; list position i maps to keyAt(i) and valueAt(i), which follow ascending key
     * order.
     */
    private SparseArray<BoxListServer.BoxInfo> boxes;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_tiro_conn_guide;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initView() {
        boxList = (RecyclerView) findView(R.id.rv_box_tiro_conn_guide_ac);
        // Two cells per row.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        boxList.setLayoutManager(manager);
        BoxAdapter adapter = new BoxAdapter();
        boxList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // Position boxes.size() is the extra cell "其他": it has no box and opens the
                // brand input screen.
                if (position == boxes.size()) {
                    startActivity(new Intent(TiroConnGuideActivity.this, TiroOtherDevActivity.class));
                } else {
                    Intent intent = new Intent(TiroConnGuideActivity.this, TiroInstallForDevActivity.class);
                    // Example: with keys {1, 3, 7}, position 1 sends boxId 3, and position 3,
                    // which equals the size, is the extra cell.
                    intent.putExtra("boxId", boxes.keyAt(position));
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected View createTitleBarView() {
        return new TitleBar.Builder(this)
                .withTitle("连接通用方法")
                .withBackground(R.color.titlebar_bg)
                .build();
    }

    @Override
    protected void onClick(View view, int id) {

    }

    @Override
    protected void initData() {
        boxes = BoxRegistry.getBoxes();
    }

    private class BoxAdapter extends BaseRecyclerAdapter<BoxAdapter.BoxViewHolder> {

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position) {
            BoxAdapter.BoxViewHolder boxViewHolder = (BoxViewHolder) holder;
            // Same boundary as the click handler: the last position has no registry entry.
            if (position == boxes.size()) {
                boxViewHolder.nameText.setText("其他");
                // Colour given as ARGB with alpha 0xff, so fully opaque.
                boxViewHolder.nameText.setTextColor(0xffff5000);
            } else {
                boxViewHolder.nameText.setText(boxes.valueAt(position).name);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // With a null parent the item's root layout params are not applied.
            return new BoxViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tiro_conn_guide_ac, null));
        }

        @Override
        public int getItemCount() {
            // One more than the registry size for the extra cell, so an empty registry still shows
            // "其他" alone.
            return boxes.size() + 1;
        }

        public class BoxViewHolder extends RecyclerView.ViewHolder {

            private TextView nameText;

            public BoxViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.tv_box_name_tiro_conn_guide_Ac);
            }
        }
    }
}
