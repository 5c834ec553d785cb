/*
 * Dialog fragment base whose window, once shown, is laid out as a full-width, content-height strip
 * at the bottom with a transparent background. onCreateView inflates the subclass layout and keeps
 * it in rootView so findView works. onViewCreated then calls initView before loadShareData, so
 * data loading can rely on the views already found. getDialog() is checked each time because the
 * fragment may have no dialog.
 */
package com.ym.jitv.ui.Dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 底部弹出的对话框: the subclass's layout (getLayoutId) fills the screen width at the bottom.
 * After the view is created, initView() finds the views (findView) and loadShareData() loads what
 * the dialog shows. context is the host activity while the dialog is attached.
 */
public abstract class BaseBottomDialog extends DialogFragment {

    protected Activity context;
    private View rootView;

    protected abstract int getLayoutId();

    protected abstract void initView();

    protected abstract void loadShareData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the hosting activity rather than the Context argument.
        this.context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // Drops the title bar so that the layout alone fills the dialog.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        loadShareData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set after super.onStart, which shows the dialog, so the gravity and size apply to the
        // shown window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
    }

    protected View findView(int id) {
        // Returns null, instead of throwing, before onCreateView has run.
        return rootView == null ? null : rootView.findViewById(id);
    }
}
