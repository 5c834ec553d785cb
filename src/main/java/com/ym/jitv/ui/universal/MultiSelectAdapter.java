package com.ym.jitv.ui.universal;

import android.os.Bundle;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;

/** An adapter for RecyclerView that supports multiple item selection. */
public abstract class MultiSelectAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    /** A listener to attach to the adapter, fired when an item is selected or unselected. */
    public interface OnSelectionChangedListener {
        /** Fired when the number of selected items has changed. */
        void onSelectionChanged(int numSelected);
    }

    /**
     * Holds adapter positions in the order they were selected. The contains checks in setSelected
     * and toggleSelection keep each position in the list at most once.
     */
    private ArrayList<Integer> selectedIndices;
    private OnSelectionChangedListener listener;
    /**
     * Starts at -1 so the first notifySelectionChanged fires even when the count is 0.
     */
    private int lastNotifiedCount;
    /**
     * -1 means no limit. Callers such as selectAll and readFromBundle bypass the limit.
     */
    private int maxSelection;

    /** Creates a new {@code MultiSelectAdapter}. */
    protected MultiSelectAdapter() {
        selectedIndices = new ArrayList<Integer>();
        maxSelection = -1;
        lastNotifiedCount = -1;
    }

    /** Notify the listener if the selection count has changed. */
    private void notifySelectionChanged() {
        // Fires only when the size differs from the last size reported. Swapping one selection for
        // another keeps the size the same, so the listener is not called.
        if (lastNotifiedCount != selectedIndices.size()) {
            lastNotifiedCount = selectedIndices.size();
            if (listener != null) {
                listener.onSelectionChanged(lastNotifiedCount);
            }
        }
    }

    /** Sets the maximum number of items that can be simultaneously selected. */
    public void setMaxSelection(int max) {
        this.maxSelection = max;
    }

    /** Registers a listener to be called when the number of selected items changes. */
    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.listener = listener;
    }

    /** Saves the adapter state into a bundle. */
    public void saveState(Bundle saveInstanceState) {
        writeToBundle("selected_indices", saveInstanceState);
    }

    /** Saves the adapter state into a bundle with the given id. */
    public void writeToBundle(String bundleKey, Bundle bundle) {
        bundle.putSerializable(bundleKey, selectedIndices);
    }

    /** Restores the adapter state from a bundle. */
    public void restoreState(Bundle savedInstanceState) {
        readFromBundle("selected_indices", savedInstanceState);
    }

    /** Sets the adapter state from a bundle. */
    public void readFromBundle(String bundleKey, Bundle bundle) {
        if (bundle != null && bundle.containsKey(bundleKey)) {
            // The stored list replaces the current one, with no maxSelection check. If the key
            // maps to null, an empty list is installed without notifying the listener.
            selectedIndices = (ArrayList<Integer>) bundle.getSerializable(bundleKey);
            if (selectedIndices == null) {
                selectedIndices = new ArrayList<Integer>();
            } else {
                notifySelectionChanged();
            }
        }
    }

    /** Sets the specified item as selected. */
    public final void setSelected(int index, boolean value) {
        // An unselectable item is always routed to the deselect branch, so asking to select it
        // clears any existing selection.
        if (!isSelectable(index)) {
            value = false;
        }

        if (value) {
            // Once maxSelection is reached, the request is ignored and the row is not redrawn.
            if (!selectedIndices.contains(index) &&
                    (maxSelection == -1 || selectedIndices.size() < maxSelection)) {
                selectedIndices.add(index);
                notifyItemChanged(index);
            }
        } else {
            if (selectedIndices.contains(index)) {
                // Boxing selects remove(Object). A plain int would call remove(int) and drop
                // whatever sits at that list index.
                selectedIndices.remove(Integer.valueOf(index));
                notifyItemChanged(index);
            }
        }
        notifySelectionChanged();
    }

    /** Toggles the selected state of an item. */
    public final boolean toggleSelection(int index) {
        boolean value = false;
        if (isSelectable(index)) {
            if (selectedIndices.contains(index)) {
                selectedIndices.remove(Integer.valueOf(index));
            } else if (maxSelection == -1 || selectedIndices.size() < maxSelection) {
                selectedIndices.add(index);
                value = true;
            }
            // The row is redrawn even when the cap blocked the add.
            notifyItemChanged(index);
        }
        notifySelectionChanged();
        // True only when the item was newly added. False after a removal, a capped add or an
        // unselectable item.
        return value;
    }

    /** Returns {@code true} if an item can be selected, {@code false} if not. */
    protected boolean isSelectable(int position) {
        return true;
    }

    /**
     * Selects the items between anchor and pos and deselects the other visible items.
     *
     * @param anchor always the item that was first pressed to start the selection range
     * @param pos the target of the selection range; may be lower or higher than the anchor
     * @param visibleBegin the first currently visible item
     * @param visibleEnd the last currently visible item
     */
    public final void selectRange(int anchor, int pos, int visibleBegin, int visibleEnd) {
        // Clears every visible item except the anchor and leaves the anchor's own state unchanged.
        if (anchor == pos) {
            for (int i = visibleBegin; i <= visibleEnd; i++) {
                if (i != anchor) {
                    setSelected(i, false);
                }
            }
            notifySelectionChanged();
        } else if (pos < anchor) {
            //go up

            for (int i = pos; i <= anchor; i++) {
                setSelected(i, true);
            }

            //unselect
            if (visibleBegin > -1 && visibleBegin < pos) {
                for (int i = visibleBegin; i < pos; i++) {
                    if (i != anchor)
                        setSelected(i, false);
                }
            }
            if (visibleEnd > -1) {
                for (int i = anchor + 1; i <= visibleEnd; i++) {
                    setSelected(i, false);
                }
            }
            notifySelectionChanged();
        } else {
         //go down
            for (int i = anchor; i <= pos; i++) {
                setSelected(i, true);
            }
            //unselect
            if (visibleEnd > -1 && visibleEnd > pos) {
                for (int i = pos + 1; i <= visibleEnd; i++) {
                    if (i != anchor)
                        setSelected(i, false);
                }
            }

            if (visibleBegin > -1) {
                for (int i = visibleBegin; i < anchor; i++) {
                    setSelected(i, false);
                }
            }
            notifySelectionChanged();
        }
    }

    /** Selects all items. */
    public final void selectAll() {
        int itemCount = getItemCount();

        // Ignores maxSelection.
        selectedIndices.clear();
        for (int i = 0; i < itemCount; i++) {
            if (isSelectable(i)) {
                selectedIndices.add(i);
            }
        }
        // Many rows may change, so every bound view is refreshed.
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /** Deselects all items. */
    public final void clearSelection() {
        selectedIndices.clear();
        notifyDataSetChanged();
        notifySelectionChanged();
    }

    /** Returns the number of distinct selected items. */
    public final int getSelectedCount() {
        return selectedIndices.size();
    }

    /** Returns an array containing the indices of the selected items. */
    public final Integer[] getSelectedIndices() {
        // Returns a copy in selection order, not sorted.
        return selectedIndices.toArray(new Integer[selectedIndices.size()]);
    }

    /** Returns {@code true} if the item at the specified index is selected, {@code false} if not. */
    public final boolean isSelected(int position) {
        return selectedIndices.contains(position);
    }

    @Override
    @CallSuper
    public void onBindViewHolder(VH holder, int pos) {
        // Subclasses that override this keep the holder tag on itemView only if they call super.
        holder.itemView.setTag(holder);
    }
}
