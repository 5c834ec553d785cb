/*
 * Supplies the shared frame for fragments. onCreateView inflates base_fragment once and caches it
 * in rootView. Setup runs only on that first call, in the order readArguments, inflateLayouts,
 * initView, onContentReady, initData, addTitleBarView. Later calls, such as when the fragment's
 * view is recreated from the back stack, return the same root without repeating setup. findView
 * searches rootView, so it only works once the root has been inflated.
 */
package com.ym.jitv.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.litesuits.a.c_2;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.R;

public abstract class BaseFragment extends Fragment {
	protected FragmentActivity activity;
	protected c_2 liteHttp;
	protected ViewStub titleBarStub;
	protected View contentView;
	protected View titleBarView;
	protected View rootView;
	protected RelativeLayout containerLayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Guards against rebuilding the view and rerunning every setup hook each time onCreateView
		// is called.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.base_fragment, container, false);
			liteHttp = BaseApplication.getInstance().getLiteHttp();
			// Set before readArguments so every hook after it can use the host activity.
			activity = getActivity();
			readArguments(savedInstanceState);
			inflateLayouts();
			initView();
			onContentReady();// 界面加载完毕
			initData();
			addTitleBarView();
		}
		return rootView;
	}

	/**
	 * 界面加载完毕
	 */
	protected void onContentReady() {
	}

	/**
	 * 布置布局
	 */
	protected void inflateLayouts() {
		titleBarStub = findView(R.id.vb_titlebar_base_fr);
		ViewStub contentStub = findView(R.id.vb_content_base_fr);//内容部分
		// Unlike the activity, the layout id comes from getBaseLayoutId, which a subclass may fix
		// (BaseNonetFragment does) and then nest its own layout inside.
		contentStub.setLayoutResource(getBaseLayoutId());
		contentView = contentStub.inflate();
		containerLayout = findView(R.id.rl_base_base_fr);
	}

	/**
	 * 添加到title
	 */
	protected void addTitleBarView() {
		// The result is kept in a field so subclasses can use it as an anchor later; it stays null
		// when no title bar is made.
		titleBarView = createTitleBarView();
		if (titleBarView != null) {
			RelativeLayout rl_titlebar_view = (RelativeLayout) titleBarStub.inflate();
			rl_titlebar_view.addView(titleBarView);
		}
	}

	//获取子布局id
	protected abstract int getBaseLayoutId();

	//读取参数
	protected abstract void readArguments(Bundle savedInstanceState);

	//绑定view
	protected abstract void initView();

	//初始化
	protected abstract void initData();

	/**
	 * 设置titlebar
	 */
	protected abstract View createTitleBarView();

	/**
	 * 作为操作View的入口统一调用
	 */
	protected <T extends View> T findView(int id) {
		// Called before rootView is assigned, this would throw a NullPointerException.
		return (T) rootView.findViewById(id);
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
