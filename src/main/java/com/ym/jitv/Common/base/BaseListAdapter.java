/*
 * Abstract list adapter that keeps its rows in a single owned list. The mutators replace, extend
 * or clear that list and then call notifyDataSetChanged, and subclasses build each row view in
 * getItemView.
 */
package com.ym.jitv.Common.base;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * @param <T>
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * data items
     */
    public List<T> items = new ArrayList<>();

    public List<T> getItems() {
        return items;
    }

    /**
     * Copies the caller's elements into the adapter's own list instead of keeping the caller's
     * list, so later changes to the argument do not show up here. A null argument makes addAll
     * throw.
     */
    public void setItems(List<T> items) {
        this.items.clear();
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * add a group of items in the end
     */
    public void addItems(List<T> items) {
        // Null or empty input returns early without a refresh. appendItems behaves the same way.
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * add a group of items in the end
     */
    public void appendItems(List<T> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    /**
     * clear all items
     */
    public void clear() {
        this.items.clear();
        this.notifyDataSetChanged();
    }

    /**
     * 空，null
     */
    public boolean isStringEmpty(String s) {
        return TextUtils.isEmpty(s);
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        // An index past the end returns null, for example i = 3 with 3 items. A negative index
        // still reaches items.get and throws.
        return i > items.size() - 1 ? null : items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids change whenever items shift.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        return getItemView(i, convertView, viewGroup);
    }

    /**
     * 具体实现由子类设置
     */
    protected abstract View getItemView(int position, View convertView, ViewGroup viewGroup);

}
