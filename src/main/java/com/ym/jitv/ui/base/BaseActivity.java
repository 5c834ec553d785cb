/*
 * Builds every subclass screen inside the shared activity_base layout. onCreate locks portrait,
 * registers the activity with BaseApplication, keeps the saved state and the shared HTTP client,
 * then calls handleIntent, inflateLayouts, initData and addTitleBarView in that order. Because
 * inflateLayouts ends with initView, views are bound before initData runs, and the title bar is
 * added last. Clicks from any view that uses this activity as its listener are forwarded to
 * onClick(view, id). reload repeats intent handling and data loading without inflating again.
 */
package com.ym.jitv.ui.base;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;

import com.litesuits.a.c_2;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * Subclass simple name, for use as a log tag.
	 */
	protected final String LOG_TAG = getClass().getSimpleName();
	/**
	 * The Bundle passed to onCreate, kept so subclass hooks called later can read it; it is null
	 * on a fresh start.
	 */
	protected Bundle savedState;
	protected c_2 liteHttp;
	protected ViewStub titleBarStub;
	protected ViewStub contentStub;
	private View contentView;
	protected RelativeLayout containerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation is only set when it differs, so an activity already declared portrait is
		// left alone.
		if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// BaseApplication tracks the activity from creation until onDestroy removes it.
		BaseApplication.addActivity(this);
		liteHttp = BaseApplication.getInstance().getLiteHttp();
		savedState = savedInstanceState;
		// The base layout must be set before inflateLayouts, because the stubs it looks up live
		// inside it.
		setContentView(R.layout.activity_base);
		handleIntent(getIntent());
		inflateLayouts();
		initData();
		addTitleBarView();
	}

	@Override
	protected void onStart() {
		// The activity is handed to BaseApplication on every start, before super.onStart runs.
		BaseApplication.getInstance().setActivity(this);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.removeActivity(this);
	}

	protected void inflateLayouts() {
		titleBarStub = findView(R.id.vb_titlebar_base_ac);
		contentStub = findView(R.id.vb_content_base_ac);
		// The subclass layout replaces the content stub; getContentLayoutId must return a valid
		// layout or inflate throws.
		contentStub.setLayoutResource(getContentLayoutId());
		contentView = contentStub.inflate();
		containerLayout = findView(R.id.rl_base_base_ac);
		initView();
	}

	/**
	 * The title bar stub is inflated only when createTitleBarView returns a view; a null result
	 * leaves the stub uninflated.
	 */
	private void addTitleBarView() {
		View titleBarView = createTitleBarView();
		if (titleBarView != null) {
			RelativeLayout rl_titlebar_view = (RelativeLayout) titleBarStub.inflate();
			rl_titlebar_view.addView(titleBarView);
		}
	}

	/**
	 * Re-reads the current intent, reloads data and calls refresh, on the views that already
	 * exist.
	 */
	protected void reload() {
		handleIntent(getIntent());
		initData();
		refresh();
	}

	protected abstract void initData();

	protected abstract int getContentLayoutId();

	protected abstract View createTitleBarView();

	/** 作为操作View的入口统一调用 */
	protected <T extends View> T findView(@IdRes int id) {
		// The cast is unchecked, so a wrong target type fails at the caller's assignment, not
		// here.
		return (T) findViewById(id);
	}

	@Override
	public void onClick(View view) {
		// Passes the id along so subclasses can switch on it directly.
		onClick(view, view.getId());
	}

	protected abstract void initView();

	/** 点击事件,附带被点击view的id */
	protected abstract void onClick(View view, int id);

	protected abstract void handleIntent(Intent intent);

	protected abstract void refresh();
}
