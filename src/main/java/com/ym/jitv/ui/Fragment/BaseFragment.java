/*
 * Wraps whatever view a subclass builds in a new FrameLayout and keeps that frame as the
 * fragment's root view. Subclasses supply only createContentView. getView returns the frame, and
 * onDestroyView drops the reference so the old hierarchy is not held after destruction.
 */
package com.ym.jitv.ui.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public abstract class BaseFragment extends Fragment {

    View rootLayout;

    /**
     * This is called once per onCreateView, and its result becomes the frame's only child.
     */
    public abstract View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FragmentActivity ctx = getActivity();
        FrameLayout rlRoot = new FrameLayout(ctx);
        View contentView = createContentView(inflater,container,savedInstanceState);
        rlRoot.addView(contentView);
        rootLayout = rlRoot;
        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ensureViewCreated();
    }

    @Override
    public void onDestroyView() {
        rootLayout = null;
        super.onDestroyView();
    }

    @Override
    public View getView() {
        ensureViewCreated();
        return rootLayout;
    }

    private void ensureViewCreated() {
        if (rootLayout == null) {
            getView();
        }
    }
}
