/*
 * Base RecyclerView adapter that holds optional click and long-click listeners. onBindViewHolder
 * attaches them to each bound row and then hands over to the subclass's bindItem. A listener set
 * after rows are bound reaches those rows only when they are bound again.
 */
package com.ym.jitv.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Description : RecyclerView基类，点击事件，长按事件
 */
public abstract class BaseRecyclerAdapter<T extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A null listener means rows get no handler of that kind at bind time.
     */
    protected OnItemClickListener itemClickListener = null;
    protected OnItemLongClickListener itemLongClickListener = null;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * 监听之后绑定Item
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The listener field is read when the click happens, but position is the one captured at
        // bind time, so rows must be rebound after items move.
        if (itemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(viewHolder, position);
                }
            });
        }

        if (itemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClickListener.onItemLongClick(viewHolder, position);
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });
        }
        // Binding runs after the listeners are attached, so a subclass can replace them in
        // bindItem, as DeviceAdapter does with the click listener.
        bindItem(viewHolder, position);
    }

    public abstract void bindItem(RecyclerView.ViewHolder v, int position);

    /**
     * 局部刷新：只重新绑定该位置的Item
     */
    public void refreshItem(int position) {
        // notifyItemChanged rebinds the row through onBindViewHolder, so its listeners are
        // attached again with the current position.
        notifyItemChanged(position);
    }
}
