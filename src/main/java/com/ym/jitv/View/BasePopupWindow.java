/*
 * Provides a base for full-screen popup windows. The constructor inflates the subclass layout,
 * configures the window, then calls the subclass hooks initView and initData in that order. An
 * optional listener, registered together with a string tag, hears STATE_SHOW before either
 * showAsDropDown overload displays the window and STATE_DISMISS before each dismiss call.
 * showAtLocation is not overridden, so it sends no event.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * popupWindow基类
 */
public abstract class BasePopupWindow extends PopupWindow {

    public static final int STATE_SHOW = 0;
    public static final int STATE_DISMISS = 1;

    public String tag = "";
    protected Context mContext;
    protected final View contentView;

    public BasePopupWindow(Context context) {
        super(context);

        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is inflated with no parent, so the root view's own layout_ attributes are not
        // applied. getLayoutId runs here, before any subclass field initializers have run.
        contentView = inflater.inflate(getLayoutId(), null);
        setupWindow();
        // initView runs from this constructor, so subclass fields with initializers still hold
        // their defaults. findView already works here because contentView has been assigned.
        initView();
        initData();
    }

    protected abstract void initData();

    protected abstract int getLayoutId();

    protected abstract void initView();

    public PopupStateListener listener;

    public String getTag() {
        return tag;
    }

    public void setListenerAndTag(PopupStateListener listener, String tag) {
        this.listener = listener;
        // A null tag is stored as an empty string, so getTag never returns null.
        this.tag = tag == null ? "" : tag;
    }

    private void setupWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        setFocusable(true);
        setOutsideTouchable(true);
        update();
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //点back键和其他地方使其消失（设置setOutsideTouchable）
        setBackgroundDrawable(dw);
    }

    protected <T extends View> T findView(int id) {
        return (T) contentView.findViewById(id);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        if (listener != null) {
            listener.onStateChanged(getTag(), STATE_SHOW);
        }
        super.showAsDropDown(anchor, xoff, yoff);
    }

    @Override
    public void showAsDropDown(View anchor) {
        if (listener != null) {
            listener.onStateChanged(getTag(), STATE_SHOW);
        }
        super.showAsDropDown(anchor);
    }

    @Override
    public void dismiss() {
        if (listener != null) {
            listener.onStateChanged(getTag(), STATE_DISMISS);
        }
        super.dismiss();
    }

    public interface PopupStateListener {
        void onStateChanged(String tag, int state);
    }
}
