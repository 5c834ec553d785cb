/*
 * Dialog fragment base with no title and a transparent window. onCreateView assigns rootView first
 * and then calls initView and bindData, so both can use findView, and bindData can fill the views
 * that initView found.
 */
package com.ym.jitv.ui.Dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ym.jitv.R;

/**
 * 对话框基类：无标题、透明背景；子类提供布局，在 initView 中查找控件，在 bindData 中填充数据
 */
public abstract class BaseDialog extends DialogFragment {

    protected View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null) {
            // The title feature has to be requested before content is added.
            getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Applied only when a dialog exists; when shown as an embedded fragment, the view is
            // inflated without these window changes.
            getDialog().getWindow().setBackgroundDrawableResource(R.color.Transparent);
        }
        rootView = inflater.inflate(getLayoutId(), container, false);
        initView();
        bindData();
        return rootView;
    }

    /** 对话框布局id */
    protected abstract int getLayoutId();

    /** 查找控件、设置监听 */
    protected abstract void initView();

    /** 填充数据 */
    protected abstract void bindData();

    /** 在对话框布局中查找控件，onCreateView 之后有效 */
    protected View findView(int id) {
        return rootView.findViewById(id);
    }
}
