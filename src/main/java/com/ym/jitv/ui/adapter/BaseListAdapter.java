/*
 * Base for ListView-style adapters over an untyped list. Subclasses supply newView and bindView,
 * and getView joins them by creating a row only when no recycled row is given, then binding it.
 * hasData records whether a list is set. With no list, the count is 0, items are null and ids are
 * 0. swapData and replaceData install a new list and send the matching change notification.
 */
package com.ym.jitv.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter extends BaseAdapter {

    protected boolean hasData;
    protected Context mContext;
    protected List<?> data;


    public BaseListAdapter(Context context) {
        init(context, null);
    }

    /**
     * The public constructor passes null here, so a new adapter starts empty with hasData false
     * until swapData or replaceData supplies a list.
     */
    void init(Context context, List<?> list) {

        this.data = list;
        this.hasData = data != null;
        this.mContext = context;

    }

    public List<?> getData() {
        return data;
    }


    @Override
    public int getCount() {
        return hasData && data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return hasData && data != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return hasData && data != null ? position : 0;
    }

    public abstract View newView(Context context, ViewGroup parent, int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With no data getCount returns 0, so a list view should not ask for rows; reaching this
        // point means the adapter was used without a list.
        if (!hasData) {
            throw new IllegalStateException("this should only be called when the data is valid");
        } else {
            View view = convertView != null ? convertView : newView(mContext, parent, position);
            bindView(view, mContext, position);
            return view;
        }
    }

    public abstract void bindView(View view, Context context, int position);

    /**
     * After the swap the previous list is emptied in place, so any other holder of that list sees
     * it cleared; passing the current list again clears nothing, because swapData then returns
     * null.
     */
    public void replaceData(List<?> list) {
        List<?> oldData = swapData(list);
        if (oldData != null) {
            oldData.clear();
        }
    }

    /**
     * Returns the previous list, or null when the same list is passed again. A null list marks the
     * adapter empty and invalidates it; any other list triggers a normal data change.
     */
    public List<?> swapData(List<?> list) {

        List<?> oldList = null;
        if (list == data) {
            return oldList;
        }
        oldList = data;
        data = list;
        if (data != null) {
            hasData = true;
            notifyDataSetChanged();
        } else {
            hasData = false;
            notifyDataSetInvalidated();
        }
        return oldList;
    }
}
